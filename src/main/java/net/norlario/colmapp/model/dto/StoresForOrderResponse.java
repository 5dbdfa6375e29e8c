/*
 * Response read by Jackson with a "success" flag and the store list under "colmados"; unknown keys
 * are skipped.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import net.norlario.colmapp.model.entities.Colmado;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoresForOrderResponse {

    /**
     * A Boolean wrapper that is null when the key is missing, so callers should not unbox it
     * directly.
     */
    @JsonProperty(value = "success")
    private Boolean success;

    @JsonProperty(value = "colmados")
    private List<Colmado> stores;

    public List<Colmado> getStores() {
        return stores;
    }

    public void setStores(List<Colmado> stores) {
        this.stores = stores;
    }


    /**
     * Prints the success flag and the store list, with each Colmado shown through its own
     * toString.
     */
    @Override
    public String toString() {
        return "StoresCheckinResponse{" +
                "success=" + success +
                ", colmados=" + stores +
                '}';
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
