/*
 * Holds a store-state value together with the store it refers to. Both fields can be changed after
 * construction, and the store may be null.
 */
package net.norlario.colmapp.utils.store;

import net.norlario.colmapp.model.entities.Colmado;

public class StoreState {

    private StoreStateEnum storeStateEnum;
    private Colmado store;

    public StoreState(StoreStateEnum storeStateEnum, Colmado store) {
        this.storeStateEnum = storeStateEnum;
        this.store = store;
    }

    public Colmado getStore() {
        return store;
    }

    public void setStore(Colmado store) {
        this.store = store;
    }

    public StoreStateEnum getStoreStateEnum() {
        return storeStateEnum;
    }

    public void setStoreStateEnum(StoreStateEnum storeStateEnum) {
        this.storeStateEnum = storeStateEnum;
    }

    /**
     * The five values are the states that a StoreState can take.
     */
    public enum StoreStateEnum {
        ALL_STORES,
        CHECKIN,
        IN_ONE_STORE,
        CHECKIN_BEER_HOLIDAY,
        CHECKIN_BASEBALL;
    }

}
