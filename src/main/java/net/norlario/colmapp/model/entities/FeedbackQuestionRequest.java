package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One answered question in the "feedback" list of a rating or cancel request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackQuestionRequest {
    @JsonProperty("question_id")
    private Integer question_id;
    @JsonProperty("response")
    private List<FeedbackAnswerRequest> response;

    public void setQuestion_id(Integer question_id) {
        this.question_id = question_id;
    }

    public void setResponse(List<FeedbackAnswerRequest> response) {
        this.response = response;
    }
}
