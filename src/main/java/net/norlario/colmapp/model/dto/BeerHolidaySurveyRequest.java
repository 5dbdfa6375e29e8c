/*
 * Request body that Jackson writes with the keys "respuestas", "cnd_code" and "comment"; fields
 * left null are omitted from the JSON, and unknown keys are ignored if it is ever read back.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import net.norlario.colmapp.model.entities.BeerHolidayQuestion;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BeerHolidaySurveyRequest {

    /**
     * Each BeerHolidayQuestion is written by its own mapping; an empty list is still sent as []
     * because NON_NULL drops only nulls.
     */
    @JsonProperty(value = "respuestas")
    private List<BeerHolidayQuestion> answers;

    @JsonProperty(value = "cnd_code")
    private String cndCode;

    @JsonProperty(value = "comment")
    private String comment;

    public String getCndCode() {
        return cndCode;
    }

    public void setCndCode(String cndCode) {
        this.cndCode = cndCode;
    }

    public List<BeerHolidayQuestion> getAnswers() {
        return answers;
    }

    public void setAnswers(List<BeerHolidayQuestion> answers) {
        this.answers = answers;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
