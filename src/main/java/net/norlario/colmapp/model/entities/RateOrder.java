/*
 * Builds the body of an order rating request: order id, rating, comment, and a feedback list that
 * Jackson produces from the user's answers at serialization time. The questions list itself is
 * kept out of the JSON and only feeds the feedback getter.
 */
package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RateOrder {
    //vars json
    @JsonIgnore public List<FeedbackQuestion> questions;
    @JsonProperty("order_id") public int order_id;
    @JsonProperty("rating") public float rating;
    @JsonProperty("comment") public String comment;

    /**
     * Jackson calls this private method to emit the "feedback" key. Questions with no selected
     * answer are dropped, and each kept question lists only its selected answers, with ids and
     * values parsed to int. Example: question "7" with answer id "3" value "5" selected and answer
     * id "4" unselected yields question_id 7 with one response of id 3 and value 5. questions must
     * be set, and a non-numeric id or value throws NumberFormatException.
     */
    @JsonGetter("feedback")
    private List<FeedbackQuestionRequest> feedback() {
        List<FeedbackQuestionRequest> feedback = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).hasAnswers()) {
                FeedbackQuestionRequest questionRequest = new FeedbackQuestionRequest();
                List<FeedbackAnswerRequest> feedbackAnswers = new ArrayList<>();
                for (int j = 0; j < questions.get(i).getAnswers().size(); j++) {
                    FeedbackAnswerRequest feedbackAnswer = new FeedbackAnswerRequest();
                    if (questions.get(i).getAnswers().get(j).isSelected()) {
                        feedbackAnswer.setResponse_value(Integer.parseInt(questions.get(i).getAnswers().get(j).getValue()));
                        feedbackAnswer.setResponse_id(Integer.parseInt(questions.get(i).getAnswers().get(j).getId()));
                        feedbackAnswers.add(feedbackAnswer);
                    }
                }
                questionRequest.setQuestion_id(Integer.parseInt(questions.get(i).getId()));
                questionRequest.setResponse(feedbackAnswers);
                feedback.add(questionRequest);
            }
        }
        return feedback;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<FeedbackQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<FeedbackQuestion> questions) {
        this.questions = questions;
    }
}
