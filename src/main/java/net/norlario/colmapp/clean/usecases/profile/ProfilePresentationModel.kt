/*
 * Mutable profile form values, of which updateProfile sends name, lastname, phone and socialId.
 */
package net.norlario.colmapp.clean.usecases.profile

import java.util.Date

class ProfilePresentationModel(
    var name: String = "",
    var lastname: String = "",
    var email: String = "",
    var phone: String = "",
    var profileDate: Date? = null,
    var socialId: String = "",
)
