/*
 * Response holding the store list under "colmados" and a canList flag; unknown keys are skipped.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import net.norlario.colmapp.model.entities.Colmado;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoresByProductsResponse {

    @JsonProperty(value = "colmados")
    private List<Colmado> stores;

    /**
     * Bound by its property name, so Jackson reads the key "canList", not "can_list" as
     * StoresCheckinResponse does.
     */
    private Boolean canList;

    public List<Colmado> getStores() {
        return stores;
    }

    public void setStores(List<Colmado> stores) {
        this.stores = stores;
    }

    public Boolean getCanList() {
        return canList;
    }

    public void setCanList(Boolean canList) {
        this.canList = canList;
    }


    /**
     * Prints only the stores; canList is left out.
     */
    @Override
    public String toString() {
        return "StoresByProductsResponse{" +
                "stores=" + stores +
                '}';
    }
}
