/*
 * Carries three nullable strings across Android parcels. The parcel constructor reads them in the
 * order writeToParcel writes them, and CREATOR lets the platform rebuild instances.
 */
package net.norlario.colmapp.clean.data.models.prehome

import android.os.Parcel
import android.os.Parcelable

class ChannelBehavior(
    var channelName: String? = null,
    var channelId: String? = null,
    var behavior: String? = null,
) : Parcelable {

    /**
     * Starts from the all-null defaults, then reads in write order; reordering one side alone
     * would swap values between fields.
     */
    constructor(parcel: Parcel) : this() {
        channelName = parcel.readString()
        channelId = parcel.readString()
        behavior = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(channelName)
        parcel.writeString(channelId)
        parcel.writeString(behavior)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ChannelBehavior> {
        override fun createFromParcel(parcel: Parcel) = ChannelBehavior(parcel)

        override fun newArray(size: Int) = arrayOfNulls<ChannelBehavior?>(size)
    }
}
