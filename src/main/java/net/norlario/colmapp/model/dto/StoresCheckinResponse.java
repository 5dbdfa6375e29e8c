/*
 * Response read by Jackson with a "can_list" flag and the store list under "colmados"; unknown
 * keys are skipped.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import net.norlario.colmapp.model.entities.Colmado;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoresCheckinResponse {

    /**
     * A Boolean wrapper that is null when the key is absent.
     */
    @JsonProperty(value = "can_list")
    private Boolean canList;

    @JsonProperty(value = "colmados")
    private List<Colmado> stores;

    public Boolean getCanList() {
        return canList;
    }

    public void setCanList(Boolean canList) {
        this.canList = canList;
    }

    public List<Colmado> getStores() {
        return stores;
    }

    public void setStores(List<Colmado> stores) {
        this.stores = stores;
    }


    /**
     * Prints both fields; the list is printed through List.toString, so each Colmado appears
     * through its own toString.
     */
    @Override
    public String toString() {
        return "StoresCheckinResponse{" +
                "canList=" + canList +
                ", stores=" + stores +
                '}';
    }
}
