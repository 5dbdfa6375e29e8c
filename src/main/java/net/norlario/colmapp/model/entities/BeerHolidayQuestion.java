package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A beer-holiday survey question. It arrives in the settings with its text and goes back in the
 * survey with the chosen answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BeerHolidayQuestion {

    @JsonProperty("question")
    private String question;

    /**
     * The text of the option the user chose.
     */
    @JsonProperty("answer")
    private String answer;

    /**
     * Screen state only; never sent.
     */
    @JsonIgnore
    private boolean questionAnswered;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isQuestionAnswered() {
        return questionAnswered;
    }

    public void setQuestionAnswered(boolean questionAnswered) {
        this.questionAnswered = questionAnswered;
    }
}
