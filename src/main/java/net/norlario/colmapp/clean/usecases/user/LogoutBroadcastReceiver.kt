package net.norlario.colmapp.clean.usecases.user

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import net.norlario.colmapp.clean.features.login.LoginActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.prelogin.PreLoginActivity
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.login.LoginHelper

class LogoutBroadcastReceiver(private val activity: Activity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // On the login screens (PreLoginActivity is the one the app opens) and the pre-home screen
        // nothing happens: they go on to confirm the phone. Any other host activity signs the
        // user out and returns to the splash screen.
        if ((activity !is LoginActivity) && (activity !is PreLoginActivity) && (activity !is PreHomeActivity)) {
            LoginHelper.signOut(activity)
            UIUtility.startActivity(activity, SplashScreenActivity::class.java)
        }
    }
}
