/*
 * Represents a stored payment card that can be read from JSON and passed between Android
 * components as a Parcelable. Jackson fills the fields through the no-argument constructor and
 * ignores unknown keys. The Parcel constructor and writeToParcel move the same nine fields in one
 * fixed order, and CREATOR rebuilds instances from a Parcel.
 */
package net.norlario.colmapp.clean.data.models.order

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class CreditCardInfo() : Parcelable {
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

    @JsonProperty("created_at")
    var createdAt: String? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one side must be
     * mirrored in the other, or every later field is misread.
     */
    constructor(parcel: Parcel) : this() {
        entityId = parcel.readString()
        // readValue pairs with writeValue so that a null Int comes back as null; the as? cast also
        // yields null for any value that is not an Int.
        paymentProfileId = parcel.readValue(Int::class.java.classLoader) as? Int
        brand = parcel.readString()
        type = parcel.readString()
        cardOwner = parcel.readString()
        token = parcel.readString()
        expiration = parcel.readString()
        lastFour = parcel.readValue(Int::class.java.classLoader) as? Int
        createdAt = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(entityId)
        parcel.writeValue(paymentProfileId)
        parcel.writeString(brand)
        parcel.writeString(type)
        parcel.writeString(cardOwner)
        parcel.writeString(token)
        parcel.writeString(expiration)
        parcel.writeValue(lastFour)
        parcel.writeString(createdAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreditCardInfo> {
        override fun createFromParcel(parcel: Parcel): CreditCardInfo {
            return CreditCardInfo(parcel)
        }

        override fun newArray(size: Int): Array<CreditCardInfo?> {
            return arrayOfNulls(size)
        }
    }
}
