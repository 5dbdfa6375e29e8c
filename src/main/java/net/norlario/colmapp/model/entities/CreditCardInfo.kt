/*
 * Carries a card's brand, owner name, expiration and last four digits, mapped from the JSON keys
 * brand, card_owner, expiration and last_four. It is passed between Android components as a
 * Parcelable made of four nullable strings, written and read back in one fixed order. Unknown JSON
 * keys are ignored.
 */
package net.norlario.colmapp.model.entities

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class CreditCardInfo : Parcelable {
    var brand: String? = null

    @JsonProperty("card_owner")
    var owner: String? = null

    @JsonProperty("expiration")
    var expirationDate: String? = null

    @JsonProperty("last_four")
    var lastFourDigits: String? = null

    constructor() {

    }

    /**
     * Reads brand, owner, expirationDate and lastFourDigits in the order writeToParcel writes them.
     * All four fields are restored after unparcelling.
     */
    constructor(parcel: Parcel) : this() {
        brand = parcel.readString()
        owner = parcel.readString()
        expirationDate = parcel.readString()
        lastFourDigits = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString also stores null, so fields left unset come back null.
        parcel.writeString(brand)
        parcel.writeString(owner)
        parcel.writeString(expirationDate)
        parcel.writeString(lastFourDigits)
    }

    override fun describeContents(): Int {
        // No file descriptors are carried, so this returns 0.
        return 0
    }

    /**
     * Named CREATOR so the framework finds it as the static Parcelable creator.
     */
    companion object CREATOR : Parcelable.Creator<CreditCardInfo> {
        override fun createFromParcel(parcel: Parcel): CreditCardInfo {
            return CreditCardInfo(parcel)
        }

        override fun newArray(size: Int): Array<CreditCardInfo?> {
            return arrayOfNulls(size)
        }
    }
}
