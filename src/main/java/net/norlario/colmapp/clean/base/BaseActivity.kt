/*
 * Common activity base that shows dialog messages, runs work only when connected, and listens for
 * local logout broadcasts. onCreate builds the receiver, onResume registers it for the logout
 * action, and onPause unregisters it, so it only listens while the activity is in the foreground.
 * Subclasses call setupViewBinds once their views exist so that ButterKnife can bind fields.
 */
package net.norlario.colmapp.clean.base

import android.content.IntentFilter
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import butterknife.ButterKnife

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.clean.usecases.user.LogoutBroadcastReceiver
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.UIUtility

abstract class BaseActivity: AppCompatActivity(), MessageShowable {

    private var logoutBroadcastReceiver: LogoutBroadcastReceiver? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logoutBroadcastReceiver = LogoutBroadcastReceiver(this)
    }

    fun setupViewBinds() {
        ButterKnife.setDebug(true)
        ButterKnife.bind(this)
    }

    override fun showDialogMessage(message: DialogMessage) {
        // A null title falls back to the generic information label.
        val title = message.title ?: getString(R.string.alert_label_information)
        UIUtility.showAlertWithoutTheme(this, message.content, title)
    }

    /**
     * @param body method that will be executed when there is internet connection
     * */
    fun whenInternetAvailable(body: () -> Unit) {

        if (ErrorMessagesUIHelper.isInternetAvailable(this)) {
            body()
        } else {
            // When offline, body is skipped and only the no-connection message is shown.
            ErrorMessagesUIHelper.showNoInternetMessage(this)
        }

    }

    override fun onResume() {
        super.onResume()
        logoutBroadcastReceiver?.apply {
            LocalBroadcastManager.getInstance(this@BaseActivity).registerReceiver(this, IntentFilter(ColmappPreferences.LOGOUT_BROADCAST.property))
        }

    }

    override fun onPause() {
        logoutBroadcastReceiver?.apply {
            // Pairs with the registration in onResume; without it the receiver would stay
            // registered after the activity pauses.
            LocalBroadcastManager.getInstance(this@BaseActivity).unregisterReceiver(this)
        }
        super.onPause()
    }




}
