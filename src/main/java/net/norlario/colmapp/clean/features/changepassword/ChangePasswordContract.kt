/*
 * Defines the password-change contract: the view adds showMessageAndClose to the base
 * loading-dialog and message abilities, and the presenter takes all three field values.
 */
package net.norlario.colmapp.clean.features.changepassword

import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable

interface ChangePasswordContract {

    interface View: IView, LoadingDialogable, MessageShowable {

        fun showMessageAndClose(message: String)

    }

    interface Presenter {

        fun changePassword(newPassword: String, currentPassword: String, confirmNewPassword: String)

    }

}
