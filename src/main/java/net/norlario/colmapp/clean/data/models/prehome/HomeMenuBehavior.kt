/*
 * Lists behaviors keyed by the type string that EventSession writes to and reads from parcels, so
 * each type should stay unique for that lookup.
 */
package net.norlario.colmapp.clean.data.models.prehome

// Configuration for Behavior and Flows

enum class HomeMenuBehavior(val type: String) {
    Ask(type = "ask"),

    AskStoreProducts(type = "ask_store_product"),

    Stores(type = "store"),

    Products(type = "product"),

    AskTakeOut(type = "ask_takeout"),

    TakeOut(type = "takeout"),

    Delivery(type = "delivery"),

    Checkin(type = "checkin"),

}
