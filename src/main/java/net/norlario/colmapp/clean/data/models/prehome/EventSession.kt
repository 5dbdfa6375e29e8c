/*
 * Bundles a home-menu event, its behavior, stores and channel settings into one Parcelable
 * session. Enums travel as their type strings and are mapped back by lookup, the boolean travels
 * as an int, and nested objects travel as parcelables. The parcel constructor must read in exactly
 * the order writeToParcel writes.
 */
package net.norlario.colmapp.clean.data.models.prehome

import android.os.Parcel
import android.os.Parcelable

import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.HomeMenu

class EventSession(
    var eventName: String? = null,
    var event: HomeMenuEvent? = null,
    var behavior: HomeMenuBehavior? = null,
    var store: Colmado? = null,
    // Optional channel behavior
    var channelBehavior: ChannelBehavior? = null,
    var automaticStoreSelection: Boolean = false,
    var preselectedDeliveryStore: Colmado? = null,
) : Parcelable {

    // An empty session starts with an empty event name
    constructor() : this("", null, null, null, null)

    constructor(parcel: Parcel) : this() {
        eventName = parcel.readString()
        val typeEvent = parcel.readString()
        // A null or unknown type string leaves event null instead of throwing, because firstOrNull
        // finds no match.
        event = HomeMenuEvent.values().firstOrNull { it.type == typeEvent }
        val typeBehavior = parcel.readString()
        behavior = HomeMenuBehavior.values().firstOrNull { it.type == typeBehavior }
        // The nested type's class loader lets readParcelable find its CREATOR.
        store = parcel.readParcelable(Colmado::class.java.classLoader)
        channelBehavior = parcel.readParcelable(ChannelBehavior::class.java.classLoader)
        // Only 1 means true, matching the 1 or 0 that writeToParcel writes.
        automaticStoreSelection = parcel.readInt() == 1
        preselectedDeliveryStore = parcel.readParcelable(Colmado::class.java.classLoader)
    }

    /**
     * Checkin and Ask give true; null and every other behavior give false.
     */
    fun isCheckinBehavior() = when (behavior) {
        HomeMenuBehavior.Checkin, HomeMenuBehavior.Ask -> true
        else -> false
    }

    fun isCarnival(): Boolean {
        return eventName == HomeMenu.IdEnum.MAIN_CARNIVAL.value
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventName)
        parcel.writeString(event?.type)
        parcel.writeString(behavior?.type)
        parcel.writeParcelable(store, flags)
        parcel.writeParcelable(channelBehavior, flags)
        parcel.writeInt(if (automaticStoreSelection) 1 else 0)
        parcel.writeParcelable(preselectedDeliveryStore, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<EventSession> {
        override fun createFromParcel(parcel: Parcel) = EventSession(parcel)

        override fun newArray(size: Int) = arrayOfNulls<EventSession?>(size)
    }
}
