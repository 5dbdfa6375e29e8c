/*
 * Runs the sign-up step for a user arriving from a social network login: it collects a phone
 * number and, when one is missing, an email, then hands the registration model to the presenter.
 * onCreate reads the customer, social network and registration model from the launching intent,
 * attaches the presenter and builds the router. Only then do setupViews and setupEvents run,
 * because both read those fields. The continue button validates input and calls the presenter,
 * which reports back through the View callbacks that forward to the router. A local
 * "user-did-register" broadcast closes the screen.
 */
package net.norlario.colmapp.clean.features.register

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import butterknife.BindView

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.PhoneUtil
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.login.LoginHelper
import net.norlario.colmapp.utils.user.UserUtility
import net.norlario.colmapp.view.custom_components.CustomEditView
import net.norlario.colmapp.view.custom_components.CustomTextView

/**
 * Serves as the View that RegisterPresenter drives; navigation requests from the presenter reach
 * RegisterRouter through this class.
 */
class SocialNetworkRegisterActivity : AbstractRegisterActivity(), RegisterContract.View {

    val TAG = SocialNetworkRegisterActivity::class.java.simpleName

    @JvmField
    @BindView(R.id.helpButton)
    var helpButton: ImageButton? = null

    @JvmField
    @BindView(R.id.txtPhone)
    var txtPhone: TextView? = null

    @JvmField
    @BindView(R.id.txtDoc)
    var txtDocument: TextView? = null

    @JvmField
    @BindView(R.id.welcomeBanner)
    var welcomeBanner: TextView? = null

    @JvmField
    @BindView(2131361953)
    var backButton: ImageButton? = null

    @JvmField
    @BindView(2131362203)
    var continueButton: Button? = null

    @JvmField
    @BindView(R.id.acceptCheckbok)
    var policiesLink: TextView? = null

    @JvmField
    @BindView(R.id.phoneEditText)
    var phoneEditText: EditText? = null

    @JvmField
    @BindView(R.id.identifier_input_framelayout)
    var identifierTextInputFrameLayout: FrameLayout? = null

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so the registration spans
     * the whole activity lifetime.
     */
    private lateinit var userDidRegisterReceiver: BroadcastReceiver

    lateinit var presenter: RegisterContract.Presenter<RegisterContract.View>

    lateinit var router: RegisterContract.Router

    lateinit var customer: Customer

    lateinit var socialNetwork: LoginHelper.SocialNetwork

    lateinit var registerModel: RegisterPresentationModel

    /**
     * Becomes true only in setupViews when an email is missing; the continue handler then
     * validates the email field and copies its value into both the model and the customer.
     */
    private var emailInputRequired: Boolean = false

    /**
     * A single dialog is shared by showLoadingDialog and hideLoadingDialog, and onDestroy
     * dismisses it.
     */
    private var dialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_social_network_register)
        setupViewBinds()
        dialog = ProgressDialog(this)
        // Because the dialog cannot be cancelled by back or by an outside touch, only
        // hideLoadingDialog or onDestroy closes it.
        dialog!!.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setMessage(getString(R.string.loading_dialog_label))
        findViewById<CustomTextView>(R.id.toolbarTitle).setText(R.string.register_title_label)
        // customer must be read here, before setupViews reads customer.email; reading a lateinit
        // field before assignment throws.
        customer = intent.getParcelableExtra("customer")
        socialNetwork = intent.getSerializableExtra("socialNetwork") as LoginHelper.SocialNetwork
        presenter = RegisterPresenter()
        // Attached before any user action can reach the presenter, and detached again in
        // onDestroy.
        presenter.attach(this)
        router = RegisterRouter(this)
        this.registerModel = intent.getParcelableExtra(REGISTER_REQUEST_EXTRA) as RegisterPresentationModel
        setupViews()
        setupEvents()
        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.REGISTER)
        // Any broadcast named "user-did-register" sent through LocalBroadcastManager finishes this
        // screen, whatever the content of the intent.
        userDidRegisterReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                finish()
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(userDidRegisterReceiver, IntentFilter("user-did-register"))
    }

    override fun goToSMSConfirmation(phoneNumber: String) {
        TODO("not implemented")
    }

    override fun onDestroy() {
        // Uses the same receiver instance that was registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userDidRegisterReceiver)
        dialog?.dismiss()
        super.onDestroy()
        presenter.detach()
    }

    private fun setupViews() {
        welcomeBanner?.let {
            it.text = getString(R.string.register_welcome_with_name_label, this.registerModel.firstName)
        }
        if (this.customer.email.isNullOrEmpty() || this.registerModel.email.isNullOrEmpty()) {
            findViewById<CustomEditView>(R.id.emailEditText).visibility = View.VISIBLE
            this.emailInputRequired = true
        }
        else {
            findViewById<CustomEditView>(R.id.emailEditText).visibility = View.GONE
        }
    }

    private fun setupEvents() {

        backButton?.apply {
            setOnClickListener {
                // Logs the abandoned registration with an empty parameter map before the screen
                // closes.
                LogEventUtility.logEvent("User Registration Incomplete", HashMap())
                finish()
            }
        }

        phoneEditText?.apply {
            // Inserts the separators for the current locale as the user types, so the text holds
            // formatting characters until the continue handler strips them.
            addTextChangedListener(PhoneNumberFormattingTextWatcher())
            // The label stays visible after focus leaves if the field has content, and hides only
            // when the field is empty.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    txtPhone?.visibility = View.VISIBLE
                } else {
                    if (phoneEditText?.text.toString().isEmpty())
                        txtPhone?.visibility = View.GONE
                }
            }
        }

        findViewById<CustomEditView>(R.id.emailEditText)?.apply {
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    this@SocialNetworkRegisterActivity.findViewById<TextView>(R.id.textViewEmail)?.visibility = View.VISIBLE
                } else {
                    if (this@SocialNetworkRegisterActivity.findViewById<CustomEditView>(R.id.emailEditText)?.text.toString().isEmpty())
                        this@SocialNetworkRegisterActivity.findViewById<TextView>(R.id.textViewEmail)?.visibility = View.GONE
                }
            }
        }

        continueButton?.apply {
            setOnClickListener {
                if (emailInputRequired) {
                    // A failed check leaves its error on the email field and stops the click
                    // before the phone is checked.
                    if (!validateEmail(this@SocialNetworkRegisterActivity.findViewById<CustomEditView>(R.id.emailEditText)))
                        return@setOnClickListener
                }
                val phone = phoneEditText?.text.toString()
                // Validation runs on the formatted text, before any separators are removed.
                if (!PhoneUtil.isValidPhoneNumber(this@SocialNetworkRegisterActivity, phone)) {
                    phoneEditText?.error = this@SocialNetworkRegisterActivity.resources.getString(R.string.validate_phone_not_valid)
                    phoneEditText?.isEnabled = true
                    return@setOnClickListener
                }
                // Keeps only the digits: for example, "(300) 123-4567" becomes "3001234567", which
                // is then stored in the model.
                val clearedPhoneNumber = phone.replace(Regex("\\D"), "")
                registerModel.phoneNumber = clearedPhoneNumber
                if (emailInputRequired) {
                    // The trim predicate drops every character up to the space at both ends, and
                    // the same value is written to registerModel and to customer.
                    registerModel.email = this@SocialNetworkRegisterActivity.findViewById<CustomEditView>(R.id.emailEditText)?.text.toString().trim { it <= ' ' }
                    customer.email = this@SocialNetworkRegisterActivity.findViewById<CustomEditView>(R.id.emailEditText)?.text.toString().trim { it <= ' ' }
                }
                // When offline, only a message is shown; the model already holds the new phone and
                // email, so a later tap sends them again.
                if (ErrorMessagesUIHelper.isInternetAvailable(this@SocialNetworkRegisterActivity)) {
                    // Any result returns asynchronously through the View callbacks such as
                    // showLoadingDialog, goSMSValidation and goToPreHome.
                    presenter.validatePersonalIdAndPhoneNumber(registerModel)
                } else {
                    ErrorMessagesUIHelper.showNoInternetMessage(this@SocialNetworkRegisterActivity)
                }
            }
        }

        policiesLink?.apply {
            setOnClickListener{
                // Opens the terms text from UserUtility in the HTML display screen, using the
                // title from resources.
                UIUtility.loadHtmlDisplayActivity(this@SocialNetworkRegisterActivity, this@SocialNetworkRegisterActivity.resources.getString(R.string.about_terms_and_conditions_title), UserUtility.getTermsText())
            }
        }

    }

    /**
     * Trims the text and returns false with a "required" error if it is empty, or with a "not
     * valid" error if Utility.isEmailValid rejects it; otherwise returns true.
     */
    private fun validateEmail(emailEditText: EditText?): Boolean {
        val email = emailEditText?.text.toString().trim { it <= ' ' }
        if (email.isEmpty()) {
            emailEditText?.setError(getString(R.string.register_email_required))
            return false
        }
        if (!Utility.isEmailValid(email)) {
            emailEditText?.setError(getString(R.string.register_email_not_valid))
            return false
        }
        return true
    }

    /**
     * Called by the presenter while a request is running.
     */
    override fun showLoadingDialog() {
        dialog?.show()
    }

    override fun hideLoadingDialog() {
        dialog?.dismiss()
    }

    /**
     * Passes the presenter's model to the router unchanged.
     */
    override fun goSMSValidation(routeParams: RegisterPresentationModel) {
        router.goSMSValidation(routeParams)
    }

    override fun goToPreHome() {
        router.goToPreHome()
    }

    override fun goToDeepLinkAction(action: Action) {
        router.goToDeepLinkAction(action)
    }

    override fun goToPhoneConfirmation(socialNetwork: LoginHelper.SocialNetwork?) {
        TODO("not implemented")
    }

    override fun goToAddressView() {
        TODO("not implemented")
    }

    override fun showSocialRegisterDialogConfirmation(message: String, model: RegisterPresentationModel, socialNetwork: LoginHelper.SocialNetwork) {
        TODO("not implemented")
    }

    override fun goToPhoneConfirmationScreen(routeParams: RegisterPresentationModel) {
    }

}
