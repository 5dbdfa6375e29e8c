package net.norlario.colmapp.core

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.optimizely.ab.android.sdk.OptimizelyClient
import com.optimizely.ab.android.sdk.OptimizelyManager
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.clean.usecases.location.LocationTracker
import net.norlario.colmapp.model.services.background.ApplicationLifecycleHandler
import net.norlario.colmapp.model.services.rest.RestHandler
import net.norlario.colmapp.utils.SharePreferenceEncryptor
import net.norlario.colmapp.utils.services.HttpScheme

class ColmappApplication : Application() {

    /**
     * Home variants: A is the map home (HomeMapFragment, activity_shopping_cart_a), B the
     * category home (HomeFragment, activity_shopping_cart).
     */
    enum class FlowState { A, B }

    override fun onCreate() {
        super.onCreate()
        application = this
        locationTracker = LocationTracker(this)
        // Both registrations are needed: onTrimMemory marks the app as hidden, which makes the
        // next resume start location updates again.
        val lifecycleHandler = ApplicationLifecycleHandler(locationTracker)
        registerActivityLifecycleCallbacks(lifecycleHandler)
        registerComponentCallbacks(lifecycleHandler)
        tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKER_NAME)
        optimizelyClient = OptimizelyManager.builder().withSDKKey(TRACKER_NAME).build(this).optimizely
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
    }

    companion object {
        const val NOTIFICATION_CHANNEL_ID = "colmapp_notifications"

        /**
         * Names the app to the analytics and feature-flag services.
         */
        private const val TRACKER_NAME = "colmapp"

        /**
         * The server the legacy RestHandler calls use, unless the colmapp.server setting names another.
         */
        private const val REST_BASE_URL = "https://api.shop.example/api/index.php/v1"

        @JvmStatic
        lateinit var application: Application

        /**
         * Set by the splash screen (and the deep-link dispatcher); while false, any resumed activity
         * sends the user back to the splash screen.
         */
        @JvmStatic
        @get:JvmName("isOpen")
        var open = false

        @JvmField
        var initLoadPerformed = false

        var persistentMessageClosed = false

        var locationTracker: LocationTracker? = null

        lateinit var optimizelyClient: OptimizelyClient

        private lateinit var tracker: Tracker

        @JvmStatic
        fun getPreferences(): SharePreferenceEncryptor =
            SharePreferenceEncryptor.getInstance(application, PreferenceManager.getDefaultSharedPreferences(application))

        @JvmStatic
        fun getColmappAPI(): RestHandler {
            val server = System.getProperty("colmapp.server")
            val url = if (server == null) REST_BASE_URL else server + "/api/index.php/v1"
            val scheme = if (url.startsWith("http://")) HttpScheme.HTTP else HttpScheme.HTTPS
            return RestHandler.Builder().setBaseUrl(url.substringAfter("://")).setScheme(scheme).build()
        }

        @JvmStatic
        fun getFlowState(): FlowState = FlowState.B

        /**
         * The Facebook logger, or null while the Facebook SDK is not initialised.
         */
        fun getLogger(): AppEventsLogger? =
            if (FacebookSdk.isInitialized()) AppEventsLogger.newLogger(application) else null

        fun getTracker(): Tracker = tracker

        /**
         * Starts the app again from the splash screen in a new task and closes the given activity.
         */
        fun doRestart(activity: Activity) {
            val intent = Intent(activity, SplashScreenActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
