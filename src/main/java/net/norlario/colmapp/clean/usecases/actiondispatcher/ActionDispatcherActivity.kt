/*
 * Entry screen for incoming links. It shows a white spinner, resolves the launching intent through
 * Firebase Dynamic Links, and hands the deep link to the first dispatcher that claims it. If there
 * is no link, no dispatcher matches, or resolution fails, it goes to the splash screen instead.
 * Both listeners are registered with this activity as their scope, so the activity, not the task,
 * decides how long they stay attached.
 */
package net.norlario.colmapp.clean.usecases.actiondispatcher

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.widget.ProgressBar
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.utils.UIUtility

class ActionDispatcherActivity : Activity() {

    private val TAG = ActionDispatcherActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Marks the application as open as soon as this screen is created, before the link is
        // resolved.
        ColmappApplication.open = true
        setContentView(R.layout.activity_action_dispatcher)
        // SRC_IN tints the spinner with opaque white.
        findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)


        // Resolution is asynchronous: either the success listener or the failure listener below
        // decides where the user goes next.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this, object : OnSuccessListener<PendingDynamicLinkData> {
                    override fun onSuccess(pendingDynamicLinkData: PendingDynamicLinkData?) {
                        // Get deep link from result (may be null if no link is found)
                        val deepLink = pendingDynamicLinkData?.link
                        // Logs an empty string when there is no link.
                        Log.d(TAG, deepLink?.path ?: "")

                        if (deepLink != null) {
                            // Dispatchers are tried in the factory's order, and the first whose
                            // matchLink accepts the URL is used.
                            val actionDispatcher = ActionDispatcherFactory.fromLink(deepLink)

                            if (actionDispatcher != null) {
                                // Passes this activity as the context; CategoryActionDispatcher,
                                // for one, only navigates when the context is an Activity.
                                actionDispatcher.dispatch(deepLink, this@ActionDispatcherActivity)
                            } else {
                                goToSplashScreenScreen()
                            }
                        } else {
                            goToSplashScreenScreen()
                        }
                    }
                })
                .addOnFailureListener(this, object : OnFailureListener {
                    override fun onFailure(e: Exception) {
                        Log.w(TAG, e.message, e)
                        goToSplashScreenScreen()
                    }
                })
    }

    private fun goToSplashScreenScreen() {
        UIUtility.startActivity(this, SplashScreenActivity::class.java)
    }
}
