/*
 * Reads the "valid_cc" key into a Boolean exposed through getValidCC; it is null when the key is
 * absent, so callers must check it before unboxing.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidateCardResponse {

    @JsonProperty(value = "valid_cc")
    private Boolean isValidCC;


    public Boolean getValidCC() {
        return isValidCC;
    }

    public void setValidCC(Boolean validCC) {
        isValidCC = validCC;
    }
}
