/*
 * Counts down the wait before a code can be resent: each timer run moves to the UI thread, lowers
 * the shared counter and shows it, then swaps the countdown label for the resend button once the
 * counter reaches zero.
 */
package net.norlario.colmapp.clean.features.smscodeconfirmation

import android.view.View

import java.util.TimerTask

import net.norlario.colmapp.R

class CounterTimerTask(private val activity: SMSCodeConfirmationActivity) : TimerTask() {
    var backwardsCounter = 30

    override fun run() {
        // The timer calls run on its own background thread, so the view changes are posted to the
        // UI thread.
        activity.runOnUiThread(CounterTickRunnable(this))
    }

    private class CounterTickRunnable(private val task: CounterTimerTask) : Runnable {
        override fun run() {
            task.backwardsCounter--
            task.activity.resendCounterText?.text = task.activity.getString(R.string.sms_confirmation_code_resend_label,task.backwardsCounter)
            task.activity.resendCounterText?.visibility = if (task.backwardsCounter <= 0) View.GONE else View.VISIBLE
            task.activity.resendCodeButton?.visibility = if (task.backwardsCounter > 0) View.GONE else View.VISIBLE
        }

    }
}
