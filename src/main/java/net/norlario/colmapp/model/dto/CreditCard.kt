/*
 * Holds one stored payment card, mapped by Jackson from snake_case JSON keys with unknown keys
 * ignored, and lets Android pass it between components as a Parcelable. writeToParcel flattens the
 * twelve fields in a fixed order, and the CREATOR companion rebuilds a card through the Parcel
 * constructor, which reads them back in that same order.
 */
package net.norlario.colmapp.model.dto

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class CreditCard() : Parcelable {

    @JsonProperty("id")
    var id: Int? = null

    @JsonProperty("entity_id")
    var entityId: String? = null

    @JsonProperty("payment_profile_id")
    var paymentProfileId: Int? = null

    @JsonProperty("brand")
    var brand: String? = null

    @JsonProperty("type")
    var type: String? = null

    @JsonProperty("card_owner")
    var cardOwner: String? = null

    @JsonProperty("token")
    var token: String? = null

    @JsonProperty("expiration")
    var expiration: String? = null

    @JsonProperty("last_four")
    var lastFour: Int? = null

    @JsonProperty("enabled")
    var enabled: Boolean? = null

    @JsonProperty("default_card")
    var defaultCard: Boolean? = null

    @JsonProperty("created_at")
    var createdAt: String? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or moving a field on
     * one side only would shift every later read. The as? casts give null both for a written null
     * and for a value of another type, rather than throwing.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        entityId = parcel.readString()
        paymentProfileId = parcel.readValue(Int::class.java.classLoader) as? Int
        brand = parcel.readString()
        type = parcel.readString()
        cardOwner = parcel.readString()
        token = parcel.readString()
        expiration = parcel.readString()
        lastFour = parcel.readValue(Int::class.java.classLoader) as? Int
        enabled = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        defaultCard = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        createdAt = parcel.readString()
    }

    /**
     * Nullable Int and Boolean fields go through writeValue, which tags each value's type and can
     * record null. Strings use writeString, which also accepts null. The flags argument is not
     * used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(entityId)
        parcel.writeValue(paymentProfileId)
        parcel.writeString(brand)
        parcel.writeString(type)
        parcel.writeString(cardOwner)
        parcel.writeString(token)
        parcel.writeString(expiration)
        parcel.writeValue(lastFour)
        parcel.writeValue(enabled)
        parcel.writeValue(defaultCard)
        parcel.writeString(createdAt)
    }

    /**
     * Returns 0 because no field holds a file descriptor, so no special contents are flagged.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android runtime finds it as the Parcelable creator. newArray returns an
     * array of the requested size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<CreditCard> {
        override fun createFromParcel(parcel: Parcel): CreditCard {
            return CreditCard(parcel)
        }

        override fun newArray(size: Int): Array<CreditCard?> {
            return arrayOfNulls(size)
        }
    }

}
