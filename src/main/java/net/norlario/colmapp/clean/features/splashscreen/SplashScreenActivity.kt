/*
 * Runs the launch screen: it migrates a stored preference, walks the user through enabling GPS and
 * location permissions, then checks connectivity and Google Play Services before starting
 * notification registration and handing the login decision to the presenter. The presenter answers
 * through the View callbacks, which stop the tick timer and ask the router to navigate, passing
 * the elapsed count along. A background HandlerThread started in onCreate runs location startup
 * and the presenter's login off the main thread. The dialog callbacks re-enter
 * askForPermissionsAndStart, so the checks repeat until they pass or the user exits.
 */
package net.norlario.colmapp.clean.features.splashscreen

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.preference.PreferenceManager
import android.util.Log
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Timer
import java.util.TimerTask
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.services.notifications.RegistrationIntentService
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.SharePreferenceEncryptor
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.location.LocationUtility
import net.norlario.colmapp.utils.login.LoginHelper
import net.norlario.colmapp.utils.product.ProductHelper

class SplashScreenActivity : BaseActivity(), SplashScreenContract.View {

    private val TAG = SplashScreenActivity::class.java.name
    private val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    private val router: SplashScreenContract.Router = SplashScreenRouter(this)
    /**
     * Cancelled in goToPreHome, goToFirstScreen, goToAddressView and onDestroy; a cancelled Timer
     * cannot be rescheduled, so startTimer runs only once per instance.
     */
    private var timer: Timer = Timer()
    @Volatile
    private var elapsedTime: Long = 0
    /**
     * Worker thread for location startup and presenter.startLoginProcess; it has a looper only
     * after start(), which onCreate calls before any path can post to it.
     */
    val handlerThread = HandlerThread("SplashScreenActivityThread")
    private lateinit var presenter: SplashScreenContract.Presenter<SplashScreenContract.View>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handlerThread.start()
        presenter = SplashScreenPresenter()
        presenter.attach(this)

        updatePreferencesIfNecessary()
        askForPermissionsAndStart()
        // The timer starts only after askForPermissionsAndStart returns, so a reset-password route
        // taken on that first pass receives elapsedTime 0.
        startTimer()

        setContentView(R.layout.activity_splashscreen)

        val target: ImageView = findViewById(R.id.background)

        Glide.with(this)
            .load(R.drawable.splash_screen)
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            )
            .into(target)

        this.setProductIdFromIntent()

        ColmappApplication.open = true

    }

    /**
     * Zero delay and a 1 ms period, so elapsedTime approximates milliseconds since onCreate; a
     * value of 1500 means about 1.5 s on the splash screen.
     */
    private fun startTimer() {
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                elapsedTime++

            }
        }, 0, 1)
    }


    /**
     * GPS off shows the enable alert. GPS on but permission missing either explains or requests
     * permissions. With both present it starts login, or takes the reset-password route when the
     * launch URI host is "reset" and falls back to login if the router throws. Declining in an
     * alert closes the whole task via finishAffinity.
     */
    private fun askForPermissionsAndStart() {
        if (LocationUtility.isLocationEnabled(this)) {
            if (LocationUtility.isLocationPermissionEnabled(this)) {
                if (router.getUriData()?.host == "reset") {
                    try {
                        router.goToResetPassword(elapsedTime)
                    } catch (e: Exception) {
                        Log.i(TAG, "id and token not found....")
                        this.startLoginProcess()
                    }
                } else {
                    this.startLoginProcess()
                }
            } else {
                // The branch depends only on Utility.checkPermissions for coarse, fine and
                // phone-state permissions: false shows the explanatory alert, true requests them
                // with code 9003.
                if (!Utility.checkPermissions(
                        this, arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE
                        )
                    )
                ) {
                    UIUtility.showGPSPermissionsAlert(this, Callback {
                        askForPermissionsAndStart()
                    }, Callback {
                        UIUtility.showAlertWithoutTheme(
                            this,
                            this.getString(R.string.permissions_error_must_be_activated),
                            this.getString(R.string.alert_label_information),
                            Callback {
                                finishAffinity()
                            })
                    })
                } else {
                    Utility.requestPermissions(
                        this, 9003,
                        arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE
                        )
                    )
                    // This runs right after the request call returns, without waiting for
                    // onRequestPermissionsResult; the load-location-dialog preference is set to
                    // "false" only if both location permissions already hold.
                    if (ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
                        val editor = prefs.edit()
                        editor.putString(ColmappPreferences.SHOWLOADLOCATIONDIALOG.property, "false")
                        editor.apply()
                    }
                }
            }

        } else {
            UIUtility.showGPSEnableAlert(this, Callback {
                askForPermissionsAndStart()
            }, Callback {
                UIUtility.showAlertWithoutTheme(
                    this,
                    this.getString(R.string.permissions_error_gps),
                    this.getString(R.string.alert_label_information),
                    Callback {
                        finishAffinity()
                    })
            })
        }
    }

    override fun onResume() {
        super.onResume()
        ProductHelper.setOneTimeRun(true)
        ProductHelper.cleanProductsbyCategory()
    }

    /**
     * Stops ticking, lets the worker thread finish its due messages before quitting, and detaches
     * the presenter before the base class tears down.
     */
    override fun onDestroy() {
        timer.cancel()
        handlerThread.quitSafely()
        presenter.detach()
        super.onDestroy()
    }


    /**
     * Start login process
     */
    private fun startLoginProcess() {
        if (ErrorMessagesUIHelper.isInternetAvailable(this)) {
            if (checkPlayServices()) {
                // Start IntentService to register this application for notifications.
                startRegistrationService()
            } else {
                UIUtility.showAlertWithoutTheme(this,
                    getString(R.string.google_play_is_needed),
                    getString(R.string.alert_label_information),
                    Callback {
                        System.exit(0)
                    })
            }
        } else {
            ErrorMessagesUIHelper.showNoInternetMessage(this)
        }
    }

    /**
     * Method to make sure the device has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from the Google Play Store.
     */
    private fun checkPlayServices(): Boolean {
        val availability = GoogleApiAvailability.getInstance()
        val resultCode = availability.isGooglePlayServicesAvailable(this)
        // Any non-SUCCESS code returns false: a user-resolvable one shows Google's resolution
        // dialog with request code 9000, and any other code logs and finishes this activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(resultCode)) {
                availability.getErrorDialog(
                    this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST
                ).show()
            } else {
                Log.i(TAG, "This device is not supported.")
                finish()
            }
            return false
        }
        return true
    }

    /**
     * Start the notification registration service, then ask for location permissions
     * or start listening for location updates and the login process
     */
    private fun startRegistrationService() {
        // Internet is checked again here. A failure to start RegistrationIntentService is printed
        // and reported to Crashlytics but does not stop the permission and login steps below.
        if (ErrorMessagesUIHelper.isInternetAvailable(this)) {
            try {
                val intent = Intent(this, RegistrationIntentService::class.java)
                startService(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            // A true result requests both location permissions with code 9003, so login resumes in
            // onRequestPermissionsResult; otherwise location updates and login start at once on
            // handlerThread.
            if (Utility.checkPermissions(
                    this, arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            ) {
                Utility.requestPermissions(
                    this, 9003,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            } else {
                val handler = Handler(handlerThread.looper)
                handler.post {
                    ColmappApplication.locationTracker!!.startListeningLocationUpdates()
                    presenter.startLoginProcess()
                }
            }
        } else {
            ErrorMessagesUIHelper.showNoInternetMessage(this)
        }
    }

    /**
     * Only request code 9003 is handled, and both permission requests in this class use it. The
     * grant results are not read, so granted or denied, location updates and login start, here on
     * the main thread rather than on handlerThread.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 9003) {
            ColmappApplication.locationTracker!!.startListeningLocationUpdates()
            presenter.startLoginProcess()
        }
    }

    private fun setProductIdFromIntent() {
        val appLinkData: Uri? = intent.data
        appLinkData?.let {
            try {
                // getQueryParameter throws UnsupportedOperationException for non-hierarchical URIs
                // such as mailto:, which is logged and skipped; a hierarchical link without a
                // product parameter passes null.
                val url = it.getQueryParameter("product")
                ProductHelper.setProductIdUrl(url)
            } catch (e: Exception) {
                Log.i(TAG, "product id not found in SplashScreen Intent")
            }
        }

    }

    /**
     * One-time migration keyed on "updatedAppLaunched": the first launch without that key removes
     * the encrypted customer entry and writes the key, so later launches skip both steps.
     */
    private fun updatePreferencesIfNecessary() {
        val sharedPreferences = SharePreferenceEncryptor.getInstance(
            this,
            PreferenceManager.getDefaultSharedPreferences(this)
        )

        if (!sharedPreferences.containsKey("updatedAppLaunched")) {
            sharedPreferences.removeDecryptedValue(LoginHelper.CUSTOMER_PREFERENCES_KEY)
            sharedPreferences.putBoolean("updatedAppLaunched", true)
        }
    }

    /**
     * Cancelling first freezes the elapsed count handed to the router.
     */
    override fun goToPreHome() {
        timer.cancel()
        router.goToPreHome(elapsedTime)
    }

    override fun goToFirstScreen() {
        timer.cancel()
        router.goToFirstScreen(elapsedTime)
    }

    override fun goToAddressView() {
        timer.cancel()
        router.goToAddressView(elapsedTime)
    }

    /**
     * UnknownHostException, SocketTimeoutException and SocketException are tested before the
     * IOException catch-all. A SocketTimeoutException gives code "101", and a ConnectException, as
     * a SocketException, gives "102". Any non-IO error falls back to the generic try-again text,
     * and dismissing the alert exits the process.
     */
    override fun showErrorMessageAndExit(throwable: Throwable) {
        val message = when (throwable) {
            is UnknownHostException ->
                java.lang.String.format(getString(R.string.alert_label_network_error), "100")
            is SocketTimeoutException ->
                java.lang.String.format(getString(R.string.alert_label_network_error), "101")
            is SocketException ->
                java.lang.String.format(getString(R.string.alert_label_network_error), "102")
            is IOException ->
                java.lang.String.format(getString(R.string.alert_label_network_error), "102")
            else -> null
        }
        UIUtility.showAlertWithoutTheme(this,
            message ?: getString(R.string.alert_label_error_try_again),
            getString(R.string.alert_label_information),
            Callback {
                System.exit(0)
            })
    }

    override fun goToDeepLinkAction(action: Action) {
        router.goToDeepLinkAction(action, elapsedTime)
    }


}
