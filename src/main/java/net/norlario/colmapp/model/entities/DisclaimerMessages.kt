/*
 * Holds three optional disclaimer texts that Jackson fills from snake_case JSON keys, skipping any
 * unknown keys, and lets them travel between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the three strings in one shared order, or values land
 * in the wrong fields.
 */
package net.norlario.colmapp.model.entities

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class DisclaimerMessages() : Parcelable {

    @JsonProperty("credit_card_not_charged")
    var creditCardNotCharged: String? = null

    @JsonProperty("credit_card_payment_failed")
    var creditCardPaymentFailed: String? = null

    @JsonProperty("order_successfully_charged")
    var orderSuccessfullyCharged: String? = null

    /**
     * Reads the strings in the same order writeToParcel wrote them; a null written there comes
     * back as null.
     */
    constructor(parcel: Parcel) : this() {
        creditCardNotCharged = parcel.readString()
        creditCardPaymentFailed = parcel.readString()
        orderSuccessfullyCharged = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<DisclaimerMessages> {

        override fun createFromParcel(parcel: Parcel): DisclaimerMessages {
            return DisclaimerMessages(parcel)
        }

        override fun newArray(size: Int): Array<DisclaimerMessages?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(creditCardNotCharged)
        parcel.writeString(creditCardPaymentFailed)
        parcel.writeString(orderSuccessfullyCharged)
    }

    override fun describeContents(): Int {
        return 0
    }
}
