/*
 * Shared base for interactors that turns failures into user-facing dialog messages and reads
 * server error bodies and stored deep-link actions. It takes the application context from the app
 * singleton. Every string lookup goes through that nullable context, so a missing context gives
 * null titles and contents rather than an exception.
 */
package net.norlario.colmapp.clean.base

import android.content.Context

import java.net.ConnectException
import java.util.concurrent.TimeoutException

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.remote.ServerTimeoutException
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.utils.Utility

import okhttp3.ResponseBody

abstract class BaseInteractor {

    val context: Context? = ColmappApplication.application.applicationContext

    /*
    This method return the error message when an exception is raised
     */
    fun getErrorMessageFromException(exception: Throwable): DialogMessage {

        // Refused connections, timeouts and server timeouts all map to the timeout message; any
        // other throwable gets the generic try-again message.
        return when(exception) {

            is ConnectException -> getTimeoutErrorMessage()
            is TimeoutException ->  getTimeoutErrorMessage()
            is ServerTimeoutException ->  getTimeoutErrorMessage()
            else -> getGenericErrorMessage()

        }

    }

    private fun getTimeoutErrorMessage(): DialogMessage {

        val title = context?.getString(R.string.alert_label_error_apology)
        val message = context?.getString(R.string.alert_label_error_server_timeout)

        return DialogMessage(message, title)
    }

    private fun getGenericErrorMessage(): DialogMessage {

        val title = context?.getString(R.string.alert_label_error_apology)
        val message = context?.getString(R.string.alert_label_error_try_again)

        return DialogMessage(message, title)
    }

    /**
     * This method have the responsability to parse
     * the error message
     * @param errorResponseBody the errorBody Response that comes from the server
     * */
    fun parseErrorMessage(errorResponseBody: ResponseBody?): String {

        errorResponseBody?.apply {
            // string() reads the whole body and closes it, so the body can be parsed only once;
            // the parsed message field is returned.
            val response = Utility.parseError(this.string())
            return response.message
        }


        // A null body yields an empty string.
        return ""
    }

    fun getDeepLinkAction(): Action? {
        // Null when no context is available.
        return context?.let { PreferencesManager(it).getDeepLinkAction() }
    }



}
