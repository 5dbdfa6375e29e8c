/*
 * Pairs a response id with a chosen value under the JSON keys response_id and response_value.
 * These are the keys FeedbackAnswer reads, but here they are typed as Integer rather than String.
 * Unknown keys are skipped on reading, and both fields stay null until set.
 */
package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackAnswerRequest {
    @JsonProperty("response_id")
    private Integer response_id;
    @JsonProperty("response_value")
    private Integer response_value;

    public Integer getResponse_id() {
        return response_id;
    }

    public void setResponse_id(Integer response_id) {
        this.response_id = response_id;
    }

    public Integer getResponse_value() {
        return response_value;
    }

    public void setResponse_value(Integer response_value) {
        this.response_value = response_value;
    }
}
