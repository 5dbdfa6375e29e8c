/*
 * Describes a past order as text fields plus a strike count, and makes it Parcelable so it can be
 * passed between Android components. The Parcel constructor reads back the values that
 * writeToParcel wrote, in the same order.
 */
package net.norlario.colmapp.clean.data.models.order

import android.os.Parcel
import android.os.Parcelable

data class RecentOrder(
        val id: String?,
        val entityId: String?,
        var incrementId: String?,
        var date: String?,
        var time: String?,
        var address: String?,
        var amount: String?,
        var store: String?,
        var strikes: Int): Parcelable {

    /**
     * Arguments follow both the primary constructor's order and the write order below. strikes is
     * a plain Int, so it is read with readInt rather than as a nullable value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(entityId)
        parcel.writeString(incrementId)
        parcel.writeString(date)
        parcel.writeString(time)
        parcel.writeString(address)
        parcel.writeString(amount)
        parcel.writeString(store)
        parcel.writeInt(strikes)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecentOrder> {
        override fun createFromParcel(parcel: Parcel): RecentOrder {
            return RecentOrder(parcel)
        }

        override fun newArray(size: Int): Array<RecentOrder?> {
            return arrayOfNulls(size)
        }
    }

}
