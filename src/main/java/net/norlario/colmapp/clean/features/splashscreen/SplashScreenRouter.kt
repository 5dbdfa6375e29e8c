/*
 * Turns splash outcomes into activity launches, most of them logging the elapsed splash time just
 * before starting the target screen. Reset-password links are read from the launch intent's URI.
 * Deep-link actions are handed to a dispatcher, and an action with no dispatcher falls back to the
 * pre-home screen.
 */
package net.norlario.colmapp.clean.features.splashscreen

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.util.Log
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.confirmationlocation.LocationConfirmationActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcherFactory
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.view.forgot_password.ResetPasswordActivity

class SplashScreenRouter(val activity: SplashScreenActivity) :
        SplashScreenContract.Router {

    private val TAG = SplashScreenRouter::class.java.simpleName
    /**
     * Delay in milliseconds, used only by goToFirstScreen.
     */
    private val SPLASH_DISPLAY_LENGTH = 1500

    override fun getUriData(): Uri? {
        return activity.intent.data
    }


    override fun goToResetPassword(elapsedTime: Long) {
        try {
            val uriData = getUriData()
            // Only URIs whose host is "reset" start the reset screen, and any other URI does
            // nothing.
            if (uriData != null && "reset" == uriData.host) {
                val id = uriData.getQueryParameter("id") ?: ""
                val token = uriData.getQueryParameter("token") ?: ""
                Log.d(TAG, "reset id : $id")
                val intent = Intent(activity, ResetPasswordActivity::class.java)
                // A missing id becomes "", and parseInt then throws NumberFormatException, which
                // the catch below swallows, so no screen opens.
                intent.putExtra("id", Integer.parseInt(id))
                // The last character of the token is dropped
                intent.putExtra("token", token.substring(0, token.length - 1))
                LogEventUtility.logSplashScreenFinished(elapsedTime)
                UIUtility.startSubActivity(activity, intent)
            }
        } catch (exception: Exception) {
            Log.i(TAG, "id and token not found....")
        }

    }

    override fun goToFirstScreen(elapsedTime: Long) {
        // A Handler with no Looper argument binds to the calling thread's looper, and the launch
        // runs after 1500 ms.
        Handler().postDelayed({
            LogEventUtility.logSplashScreenFinished(elapsedTime)
            UIUtility.startActivity(activity, LocationConfirmationActivity::class.java)

        }, SPLASH_DISPLAY_LENGTH.toLong())
    }

    override fun goToAddressView(elapsedTime: Long) {
        LogEventUtility.logSplashScreenFinished(elapsedTime)
        val intent = Intent(activity, AddressListActivity::class.java)
        intent.putExtra("isFromAddressConfirmation", true)
        UIUtility.startActivity(activity, intent)
    }

    override fun goToPreHome(elapsedTime: Long) {
        LogEventUtility.logSplashScreenFinished(elapsedTime)
        UIUtility.startActivity(activity, PreHomeActivity::class.java)
    }

    override fun goToDeepLinkAction(action: Action, elapsedTime: Long) {
        val actionDispatcher = ActionDispatcherFactory.fromAction(action)
        if(actionDispatcher == null){
            goToPreHome(elapsedTime)
        }
        else{
            // The dispatcher path does not log the splash-finished event, and elapsedTime goes
            // unused there.
            actionDispatcher.performAction(action, activity)

        }
    }

}
