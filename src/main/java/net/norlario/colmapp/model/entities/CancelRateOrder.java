/*
 * Serialized by Jackson as an order feedback request: order_id is written, and in place of the
 * ignored questions list a "feedback" array is built from the answers marked selected. questions
 * must be non-null when the object is serialized.
 */
package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CancelRateOrder {

    @JsonProperty("order_id")
    public int order_id;
    /**
     * Hidden from Jackson, and reaches the output only through the feedback getter.
     */
    @JsonIgnore
    public List<FeedbackQuestion> questions;


    /**
     * For each question that has answers, collects the selected ones as integer id and value pairs
     * under the parsed question id. For example, question "3" with answer "10" (value "4")
     * selected and answer "11" unselected gives question_id 3 with one response, id 10 and value
     * 4. A question with answers but none selected is still sent, with an empty response list.
     */
    @JsonGetter("feedback")
    private List<FeedbackQuestionRequest> feedback() {
        List<FeedbackQuestionRequest> feedback = new ArrayList<>();

        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).hasAnswers())  //si tiene respuestas?
            {
                JSONObject json = new JSONObject();
                List<JSONObject> responses = new ArrayList<>(questions.get(i).getAnswers().size());

                // A non-numeric id or value throws inside this try. Because the add comes last,
                // that whole question is dropped, while the other questions are still sent.
                try {
                    FeedbackQuestionRequest feedbackQuestionRequest = new FeedbackQuestionRequest();

                    List<FeedbackAnswerRequest> feedbackAnswerRequests = new ArrayList<>();

                    for (int s = 0; s < questions.get(i).getAnswers().size(); s++) {
                        FeedbackAnswerRequest feedbackAnswerRequest = new FeedbackAnswerRequest();
                        if (questions.get(i).getAnswers().get(s).isSelected()) {
                            feedbackAnswerRequest.setResponse_value(Integer.parseInt(questions.get(i).getAnswers().get(s).getValue()));
                            feedbackAnswerRequest.setResponse_id(Integer.parseInt(questions.get(i).getAnswers().get(s).getId()));
                            feedbackAnswerRequests.add(feedbackAnswerRequest);
                        }
                    }
                    feedbackQuestionRequest.setQuestion_id(Integer.parseInt(questions.get(i).getId()));
                    feedbackQuestionRequest.setResponse(feedbackAnswerRequests);

                    feedback.add(feedbackQuestionRequest);
                } catch (Exception e) {
                    e.printStackTrace();

                }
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


    public List<FeedbackQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<FeedbackQuestion> questions) {
        this.questions = questions;
    }
}
