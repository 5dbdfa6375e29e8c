/*
 * Holds the benefit categories read from a response payload, with a flag telling whether they
 * loaded; any other key is skipped.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import net.norlario.colmapp.model.entities.BenefitCategory;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BenefitResponse {

    /**
     * Null when the "categories" key is missing.
     */
    @JsonProperty(value = "categories")
    private List<BenefitCategory> categories;

    /**
     * A primitive, so it reads false when "loaded" is missing.
     */
    @JsonProperty(value = "loaded")
    private boolean loaded;

    public List<BenefitCategory> getCategories() {
        return categories;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
