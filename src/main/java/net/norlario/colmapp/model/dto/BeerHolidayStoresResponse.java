/*
 * Jackson-bound response holding the store list under the JSON key "colmados"; unknown keys are
 * skipped on reading, and a null list is left out when written.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import net.norlario.colmapp.model.entities.Colmado;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BeerHolidayStoresResponse {

    /**
     * Stays null if the key is missing from the response.
     */
    @JsonProperty(value = "colmados")
    private List<Colmado> stores;

    public List<Colmado> getStores() {
        return stores;
    }

    public void setStores(List<Colmado> stores) {
        this.stores = stores;
    }
}
