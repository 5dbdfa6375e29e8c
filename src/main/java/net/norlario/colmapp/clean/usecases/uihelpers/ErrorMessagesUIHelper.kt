/*
 * Shows a localized alert for two error cases, a server timeout and no internet, under a shared
 * apology title. Each public show method looks up its message string and passes it to the private
 * helper, which adds the title. The connectivity check is passed straight to Utility.
 */
package net.norlario.colmapp.clean.usecases.uihelpers

import android.content.Context

import net.norlario.colmapp.R
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility

object ErrorMessagesUIHelper {

    fun isInternetAvailable(context: Context): Boolean {

        return Utility.isInternetAvailable(context)
    }

    fun showTimeoutExceptionMessage(context: Context) {
        val message = context.getString(R.string.alert_label_error_server_timeout)
        showErrorMessage(context, message)
    }

    fun showNoInternetMessage(context: Context) {
        val message = context.getString(R.string.alert_label_error_no_internet)
        showErrorMessage(context, message)
    }

    private fun showErrorMessage(context: Context, message: String) {
        val title = context.getString(R.string.alert_label_error_apology)
        UIUtility.showAlertWithoutTheme(
            context,
            message,
            title
        )
    }
}
