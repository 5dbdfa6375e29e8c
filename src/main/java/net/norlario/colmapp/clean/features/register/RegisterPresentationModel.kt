/*
 * Carries the registration form between Android components as a Parcelable and tells whether the
 * sign-up goes through a social network. The secondary constructor reads fields in exactly the
 * order writeToParcel writes them, so the two must change together. CREATOR rebuilds instances
 * through that constructor.
 */
package net.norlario.colmapp.clean.features.register

import android.os.Parcel
import android.os.Parcelable
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.utils.login.LoginHelper

class RegisterPresentationModel(
    var firstName: String? = "",
    var lastName: String? = "",
    var email: String? = "",
    var phoneNumber: String? = "",
    var password: String? = "",
    var socialNetwork: LoginHelper.SocialNetwork? = null,
    var socialNetworkToken: String? = "",
    var socialNetworkServerAuthCode: String? = "",
    var latitude: String? = "",
    var longitude: String? = "",
    var isValidated: Boolean? = false,
    var customer: Customer? = null,
    var isFromShoppingCart: Boolean? = false,
    var shouldRedirectToShopingCart: Boolean? = false,
    var address: Address? = null,
    var isAdult: Boolean? = false,
    var age: Int? = null,
    var gender: IntArray? = null
) : Parcelable {
    /**
     * Nullable Booleans round-trip as 1 or 0, so null comes back as false. A null age is written
     * as 0 and comes back as 0, not null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readSerializable() as LoginHelper.SocialNetwork?,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() == 1,
        parcel.readParcelable(Customer::class.java.classLoader),
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        parcel.readParcelable(Address::class.java.classLoader),
        parcel.readInt() == 1,
        parcel.readInt(),
        parcel.createIntArray()) {
    }

    /**
     * A null parcel makes this write nothing.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.apply {
            writeString(firstName)
            writeString(lastName)
            writeString(email)
            writeString(phoneNumber)
            writeString(password)
            // Read back with readSerializable and a nullable cast, so a null network round-trips
            // as null.
            writeSerializable(socialNetwork)
            writeString(socialNetworkToken)
            writeString(socialNetworkServerAuthCode)
            writeString(latitude)
            writeString(longitude)
            writeInt(if (isValidated == true)1 else 0)
            writeParcelable(customer, flags)
            writeInt(if (isFromShoppingCart == true) 1 else 0)
            writeInt(if (shouldRedirectToShopingCart == true) 1 else 0)
            writeParcelable(address, flags)
            writeInt(if (isAdult == true)1 else 0)
            writeInt(age ?: 0)
            writeIntArray(gender)
        }
    }

    fun isSocialNetworkRegister(): Boolean {
        // Needs both a non-blank token and a network: for example, FACEBOOK with a token of only
        // spaces gives false.
        return !socialNetworkToken.isNullOrBlank() && socialNetwork != null
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RegisterPresentationModel> {
        override fun createFromParcel(parcel: Parcel?): RegisterPresentationModel {
            // A null parcel yields a form with all default values instead of failing.
            return if (parcel != null) {
                RegisterPresentationModel(parcel)
            } else {
                RegisterPresentationModel()
            }
        }

        override fun newArray(size: Int): Array<RegisterPresentationModel?> {
            return arrayOfNulls(size)
        }
    }
}
