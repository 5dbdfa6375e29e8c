/*
 * Response holding a phone format string under "format" and a list of area codes under "array". It
 * has no ignoreUnknown annotation, so extra keys follow the ObjectMapper's own setting for unknown
 * properties.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PhoneAreaCodesResponse {
    @JsonProperty(value = "format")
    private String phoneFormat;

    @JsonProperty(value = "array")
    private List<String> areaCodesArray;

    public String getPhoneFormat() {
        return phoneFormat;
    }

    public void setPhoneFormat(String phoneFormat) {
        this.phoneFormat = phoneFormat;
    }

    public List<String> getAreaCodesArray() {
        return areaCodesArray;
    }

    public void setAreaCodesArray(List<String> areaCodesArray) {
        this.areaCodesArray = areaCodesArray;
    }
}
