/*
 * Carries a chat's name, unread message count and URL between Android components as a Parcelable.
 * The Parcel constructor must read the fields in the same order that writeToParcel writes them,
 * and CREATOR uses that constructor to rebuild instances.
 */
package net.norlario.colmapp.model.entities

import android.os.Parcel
import android.os.Parcelable

class ChatPreview : Parcelable {
    var name: String? = null
    var unreadMessageCount: Int = 0
    var url: String? = null


    constructor()

    /**
     * Reads name, count and url in that order, matching writeToParcel; changing one order without
     * the other mixes up the fields.
     */
    constructor(parcel: Parcel) : this(){
            name = parcel.readString()
        unreadMessageCount = parcel.readInt()
        url = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(unreadMessageCount)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatPreview> {
        override fun createFromParcel(parcel: Parcel): ChatPreview {
            return ChatPreview(parcel)
        }

        override fun newArray(size: Int): Array<ChatPreview?> {
            return arrayOfNulls(size)
        }
    }


}
