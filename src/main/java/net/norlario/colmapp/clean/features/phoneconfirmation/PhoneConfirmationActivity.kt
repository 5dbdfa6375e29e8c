/*
 * Screen that collects a phone number, checks its format and connectivity locally, then passes the
 * digits to the presenter, with the router supplying the launch data and carrying out the
 * navigation. onCreate binds the views, attaches the presenter and builds the router before
 * reading the phone number, customer flag, silent-login flag and register model from it. The
 * presenter answers through the View methods to show or hide the loading dialog, re-enable the
 * field or navigate. A local "user-did-register" broadcast closes the screen, and onDestroy
 * unregisters it and detaches the presenter.
 */
package net.norlario.colmapp.clean.features.phoneconfirmation

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import butterknife.BindView

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.login.LoginHelper

class PhoneConfirmationActivity: BaseActivity(), PhoneConfirmationContract.View {

    private val TAG = PhoneConfirmationActivity::class.java.name

    @JvmField
    @BindView(R.id.userPhoneNumber)
    var userPhoneNumber: EditText? = null

    @JvmField
    @BindView(R.id.phoneConfirmationButton)
    var confirmationButton: Button?=null

    @JvmField
    @BindView(R.id.imageButtonBack)
    var backButton: ImageButton?=null

    @JvmField
    @BindView(R.id.txtToolbarTitle)
    var toolbarTitle: TextView? = null

    private lateinit var dialog: ProgressDialog

    /**
     * Created with the activity but attached to this view only in onCreate and detached in
     * onDestroy.
     */
    private var presenter: PhoneConfirmationContract.Presenter<PhoneConfirmationContract.View> = PhoneConfirmationPresenter()
    /**
     * Built in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var router: PhoneConfirmationContract.Router

    private var  phoneNumber: String? = null
    private var isExistingCustomer: Boolean = false
    private var isSilentLogin: Boolean = false
    private var registerPresentationModel: RegisterPresentationModel ?= null
    private lateinit var userDidRegisterReceiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_phone_confirmation)

        setupViewBinds()

        presenter.attach(this)
        // The router must exist before the next lines read the launch values from it.
        router = PhoneConfirmationRouter(this)

        toolbarTitle?.text = resources.getString(R.string.validate_phone_title)
        phoneNumber = router.getPhoneNumber()
        isExistingCustomer = router.isExistingCustomer()
        isSilentLogin = router.isSilentLogin()
        registerPresentationModel = router.getRegisterPresentationModel()

        // Builds the lateinit dialog before the click handler that leads to the presenter is
        // wired.
        setupDialog()
        setUpEvents()


        // userDidRegisterReceiver
        userDidRegisterReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
               finish()
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(userDidRegisterReceiver,
                IntentFilter("user-did-register"));

        userPhoneNumber?.setText(phoneNumber)
        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.VALIDATE_PHONE_NUMBER)
    }

    private fun setUpEvents() {

        // Shows the keyboard when the window opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        confirmationButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Log.d(TAG, "this is the phone number : " + userPhoneNumber?.text)
                LogEventUtility.logEvent("Click Send Phone Validation")
                // The field is locked while a request runs; each local failure branch below
                // unlocks it, and otherwise the presenter can unlock it through
                // enablePhoneNumberField.
                userPhoneNumber?.isEnabled = false
                val phone = userPhoneNumber?.text.toString()
                // Strips every non-digit. For example "(555) 123-4567" becomes "5551234567", 10
                // digits, and passes; "+1 555 123 4567" becomes 11 digits and fails.
                val phoneNum = phone.replace("\\D".toRegex(), "")
                // The 10-digit rule applies to the number once non-digits are stripped.
                if (phone.isNotBlank() && phoneNum.length == 10) {
                    // Connectivity is checked only once the format passes; without a connection
                    // the field is unlocked so the user can retry.
                    if (ErrorMessagesUIHelper.isInternetAvailable(this@PhoneConfirmationActivity)) {
                        presenter.validatePhone(phoneNum)
                    } else {
                        ErrorMessagesUIHelper.showNoInternetMessage(this@PhoneConfirmationActivity)
                        userPhoneNumber?.isEnabled = true
                    }
                } else {
                    // Shows the error inline on the field instead of in a dialog.
                    userPhoneNumber?.error = resources.getString(R.string.validate_phone_not_valid)
                    userPhoneNumber?.isEnabled = true
                }
            }
        })

        // The toolbar back button takes the same exit path as the system back key.
        backButton?.setOnClickListener { closeKeyboardAndFinish(this@PhoneConfirmationActivity) }
    }

    private fun setupDialog() {
        dialog = ProgressDialog(this).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage(getString(R.string.loading_dialog_label))
        }
    }

    override fun onResume() {
        super.onResume()
        // Unlocks the field when returning to this screen, for example after it was locked by a
        // click.
        userPhoneNumber?.isEnabled = true
    }

    /**
     * super is not called, so the default finish does not run; leaving is left to
     * closeKeyboardAndFinish.
     */
    override fun onBackPressed() {
        closeKeyboardAndFinish(this)
    }

    /**
     * Both back paths end here: hide the keyboard, sign out through LoginHelper, then go to
     * pre-home for a silent login or let the router go back otherwise.
     */
    private fun closeKeyboardAndFinish(activity: Activity) {
        UIUtility.hideKeyboard(activity)
        LoginHelper.signOut(this)

        if (isSilentLogin) {
            router.goToPreHome()
        } else {
            router.goBack()
        }

    }

    /**
     * PhoneConfirmation Contract functions
     */
    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    override fun enablePhoneNumberField(isEnabled: Boolean) {
        userPhoneNumber?.isEnabled = isEnabled
    }

    override fun goToSMSConfirmation(phoneNumber: String) {
        // Reads the register model from the router again rather than using the value cached in
        // onCreate.
        val registerModel = router.getRegisterPresentationModel()
        router.goToSMSConfirmation(phoneNumber, isExistingCustomer, registerModel)
    }

    override fun goToPreLogin() {
        router.goToPreLogin()
    }

    override fun goToPreHome() {
        router.goToPreHome()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userDidRegisterReceiver)
        presenter.detach()
    }

    override fun goToDeepLinkAction(action: Action) {
        router.goToDeepLinkAction(action)
    }
}
