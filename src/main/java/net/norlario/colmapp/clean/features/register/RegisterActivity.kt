/*
 * Runs a sign-up form. It binds the form views, fills in the name, last name and e-mail when the
 * screen is opened from a social login, and checks the input when the continue button is pressed.
 * Valid input is packed into a new RegisterPresentationModel and passed to the presenter's age
 * check. The presenter is attached with this activity as its view in onCreate and detached in
 * onDestroy. The View overrides at the end show or hide the progress dialog and pass navigation to
 * the router. Those that read registerPresentationModel need validateAndContinue to have built it
 * first.
 */
package net.norlario.colmapp.clean.features.register

import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.features.prelogin.PreLoginActivity
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.PhoneUtil
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.location.LocationUtility
import net.norlario.colmapp.utils.login.LoginHelper

class RegisterActivity : AbstractRegisterActivity(), RegisterContract.View {

    private val TAG: String = RegisterActivity::class.java.name
    @JvmField @BindView(R.id.ageAcceptCheckbox)
    var ageAcceptCheckbox: CheckBox? = null
    @JvmField @BindView(R.id.ageAcceptLinearLayout)
    var ageAcceptLinearLayout: LinearLayout? = null
    @JvmField @BindView(R.id.acceptCheckbok)
    var acceptCheckbok: TextView? = null
    @JvmField @BindView(R.id.lastnameEditText)
    var lastnameEditText: EditText? = null
    @JvmField @BindView(R.id.nameEditText)
    var nameEditText: EditText? = null
    @JvmField @BindView(R.id.phoneEditText)
    var phoneEditText: EditText? = null

    @JvmField @BindView(R.id.passwordTextView)
    var passwordTextView: EditText? = null
    @JvmField @BindView(R.id.passwordLinearLayout)
    var passwordLinearLayout: LinearLayout? = null
    @JvmField @BindView(R.id.confirmPasswordTextView)
    var confirmPasswordTextView: EditText? = null

    @JvmField @BindView(R.id.txtUsername)
    var txtUsername: TextView? = null
    @JvmField @BindView(R.id.txtLastName)
    var txtLastName: TextView? = null
    @JvmField @BindView(R.id.txtEmail)
    var txtEmail: TextView? = null
    @JvmField @BindView(R.id.txtPhone)
    var txtPhone: TextView? = null

    @JvmField @BindView(R.id.socialLoginRelativeLayout)
    var socialLoginRelativeLayout: RelativeLayout? = null
    @JvmField @BindView(R.id.googleButton)
    var googleButton: LinearLayout? = null
    @JvmField @BindView(R.id.facebookButton)
    var facebookButton: LinearLayout? = null
    @JvmField @BindView(R.id.continueRegisterButton)
    var continueRegisterButton: Button? = null

    @JvmField @BindView(R.id.backButton)
    var backButton: ImageButton? = null

    @JvmField @BindView(net.norlario.colmapp.R.id.emailEditText)
    var emailEditText: EditText? = null
    @JvmField @BindView(R.id.identifier_input_framelayout)
    var identifierTextInputFrameLayout: FrameLayout? = null

    @JvmField @BindView(net.norlario.colmapp.R.id.passportRadio)
    var passportRadio: RadioButton? = null
    @JvmField @BindView(net.norlario.colmapp.R.id.socialIdRadio)
    var socialIdRadio: RadioButton? = null

    @JvmField @BindView(R.id.helpButton)
    var helpButton: ImageButton? = null

    @JvmField @BindView(net.norlario.colmapp.R.id.toolbarTitle)
    var toolbarTitle: TextView? = null

    private  var identificationType: IdentificationType? = IdentificationType.CEDULA

    /**
     * The router is built with this activity when the activity is constructed, and every
     * navigation override below forwards to it.
     */
    private var router: RegisterContract.Router = RegisterRouter(this)

    /**
     * These stay null for a plain sign-up. Only fillOutFieldsFromSocialNetwork sets them, and
     * validateAndContinue copies them into the model.
     */
    private var socialNetworkToken: String? = null
    private var socialAuthenticationCode: String? = null
    private var socialNetwork: LoginHelper.SocialNetwork? = null

    /**
     * The customer is passed into the model as it is, so it is null unless the screen was opened
     * from a login.
     */
    private var customer: Customer? = null

    private lateinit var presenter: RegisterContract.Presenter<RegisterContract.View>
    /**
     * The dialog cannot be closed by back or by a touch outside it. Only hideLoadingDialog,
     * clearFields and onDestroy dismiss it.
     */
    private lateinit var dialog: ProgressDialog

    /**
     * Each valid press of continue builds a fresh model here. Reading it before the first one, as
     * goToSMSConfirmation does, throws UninitializedPropertyAccessException.
     */
    lateinit var registerPresentationModel: RegisterPresentationModel

    companion object {
        const val REGISTER_REQUEST_BUNDLE_KEY = "REGISTER_REQUEST_BUNDLE"
        const val REGISTER_SOCIAL_INTENT_KEY = "REGISTER_SOCIAL_INTENT_KEY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        setupViewBinds()

        presenter = RegisterPresenter()
        presenter.attach(this)

        // The dialog must exist before clearFields runs further down, because clearFields reads
        // dialog.isShowing on this lateinit field.
        dialog = ProgressDialog(this)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage(getString(R.string.loading_dialog_label))

        socialIdRadio?.setChecked(true)

        // On newer versions the formatter uses the fixed region code given here. The no-argument
        // constructor on older versions formats by the device locale's country instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            phoneEditText?.addTextChangedListener(PhoneNumberFormattingTextWatcher("DO"))
        } else {
            phoneEditText?.addTextChangedListener(PhoneNumberFormattingTextWatcher())
        }

        // The watcher is added before setText, so a phone number passed in by the caller is
        // formatted too. A missing extra leaves the field empty.
        phoneEditText?.setText(intent.getStringExtra("phoneNumber"))

        // Unlike the name and e-mail labels, the phone label hides whenever the field loses focus,
        // even if it holds text.
        phoneEditText?.setOnFocusChangeListener(object :View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if(hasFocus){
                    txtPhone?.setVisibility(View.VISIBLE)
                }
                else{
                    txtPhone?.setVisibility(View.GONE)
                }
            }
        })
        setupEvents()

        // Only when the launcher sets isNewFromLogin are the customer and social network extras
        // read. The password fields are then cleared and the form is filled from them.
        if (intent.getBooleanExtra("isNewFromLogin", false)) {
            clearFields()
            val customer = intent.getParcelableExtra("customer") as Customer
            val socialNetwork = intent.getSerializableExtra("socialNetwork") as LoginHelper.SocialNetwork
            fillOutFieldsFromSocialNetwork(customer, socialNetwork)
        }

        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.REGISTER)
        toolbarTitle?.setText(R.string.register_title_label)
    }

    /**
     * Detaching stops the presenter from using a destroyed view. Dismissing the dialog keeps it
     * from outliving its window.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
        dialog.dismiss()
    }

    private fun setupEvents() {

        // This does the same as onBackPressed: it logs the incomplete sign-up, opens
        // PreLoginActivity and finishes this screen.
        backButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                LogEventUtility.logEvent("User Registration Incomplete", HashMap())

                UIUtility.startActivity(this@RegisterActivity, PreLoginActivity::class.java)
                finish()
            }
        })

        // On focus the label appears. On blur it hides only if the field is empty. A lingering
        // error is cleared on blur once the trimmed text is not blank; the trim removes spaces and
        // control characters, so a field of only spaces keeps its error.
        nameEditText?.setOnFocusChangeListener(object :View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    txtUsername?.setVisibility(View.VISIBLE)
                } else if (!hasFocus) {
                    if (nameEditText?.text.toString().isEmpty()) {
                        txtUsername?.setVisibility(View.GONE)
                    }
                }

                if (!hasFocus) {
                    if (!nameEditText?.text.toString().trim { it <= ' ' }.isEmpty()) {
                        nameEditText?.error = null
                    }
                }
            }
        })

        // Same label and error rules as the first-name listener.
        lastnameEditText?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (hasFocus) {
                    txtLastName?.setVisibility(View.VISIBLE)
                } else if (!hasFocus) {
                    if (lastnameEditText?.text.toString().isEmpty()) {
                        txtLastName?.setVisibility(View.GONE)
                    }
                }

                if (!hasFocus) {
                    if (!lastnameEditText?.text.toString().trim { it <= ' ' }.isEmpty()) {
                        lastnameEditText?.error = null
                    }
                }
            }
        })

        // Same label and error rules as the first-name listener.
        emailEditText?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (hasFocus) {
                    txtEmail?.setVisibility(View.VISIBLE)
                } else if (!hasFocus) {
                    if (emailEditText?.text.toString().isEmpty()) {
                        txtEmail?.setVisibility(View.GONE)
                    }
                }

                if (!hasFocus) {
                    if (!emailEditText?.text.toString().trim { it <= ' ' }.isEmpty()) {
                        emailEditText?.error = null
                    }
                }
            }
        })

        continueRegisterButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                LogEventUtility.logEvent("Clicked Register Continue Button")

                validateAndContinue()
            }
        })
    }

    /**
     * Each blank field is flagged in its own check, and hasError gathers them, so one press marks
     * every blank field at once. The e-mail format is checked next. If it is invalid, an error is
     * shown and nothing further runs. If it is valid, the method still returns when any field was
     * blank. For example, a first name of only spaces and a valid e-mail shows the first-name
     * error and stops before the phone check.
     */
    private fun validateAndContinue() {
        var hasError = false
        if (Utility.areFieldsFilled(nameEditText, lastnameEditText, emailEditText)) {
            if (emailEditText?.text.toString().trim { it <= ' ' }.isEmpty()) {
                Utility.showNotValidError(this,emailEditText, resources, R.string.register_email_required)
                hasError = true
            }

            if(lastnameEditText?.text.toString().trim { it <= ' ' }.isEmpty()) {
                Utility.showNotValidError(this,lastnameEditText, resources, R.string.register_last_name_required)
                hasError = true
            }

            if(nameEditText!=null && nameEditText!!.text.toString().trim { it <= ' ' }.isEmpty()) {
                Utility.showNotValidError(this,nameEditText, resources, R.string.register_first_name_required)
                hasError = true
            }

            if (!Utility.isEmailValid(emailEditText?.text.toString().trim { it <= ' ' })) {

                Utility.showNotValidError(this,emailEditText, resources, R.string.register_email_not_valid)

            } else {

                if (hasError) return

                val phoneNumber = phoneEditText?.text.toString()

                // Validation sees the formatted text, and non-digits are removed only afterwards.
                // For example, (555) 123-4567 becomes 5551234567.
                if (PhoneUtil.isValidPhoneNumber(this, phoneNumber)) {

                    // keep only the digits of the formatted number
                    val cleanedPhoneNumber = phoneNumber.replace("\\D".toRegex(), "")

                    // First and last name are stored untrimmed, while the e-mail is trimmed.
                    registerPresentationModel = RegisterPresentationModel()
                    registerPresentationModel.firstName = nameEditText?.text.toString()
                    registerPresentationModel.lastName = lastnameEditText?.text.toString()
                    registerPresentationModel.email = emailEditText?.text.toString().trim { it <= ' ' }

                    // The social network is set only when present, which leaves the model's own
                    // default otherwise. The token falls back to an empty string.
                    if (socialNetwork != null) {
                        registerPresentationModel.socialNetwork = socialNetwork!!
                    }

                    registerPresentationModel.socialNetworkToken = socialNetworkToken ?: ""

                    // When no location is known, latitude and longitude are stored as the text
                    // "null", because toString on a null Double? returns that.
                    val currentLocation = LocationUtility.getCurrentLocation()
                    registerPresentationModel.latitude = currentLocation?.latitude.toString()
                    registerPresentationModel.longitude = currentLocation?.longitude.toString()
                    registerPresentationModel.customer = customer

                    registerPresentationModel.phoneNumber = cleanedPhoneNumber

                    // The model is already assigned before the connection check, so it stays set
                    // even when the presenter is not called.
                    val hasConnection = ErrorMessagesUIHelper.isInternetAvailable(this)
                    if (hasConnection) {
                        presenter.checkAgeAndContinue(registerPresentationModel)
                    } else {
                        ErrorMessagesUIHelper.showNoInternetMessage(this)
                    }
                } else {
                    // The field is enabled again so the user can correct the number that was
                    // rejected.
                    phoneEditText?.setError(resources.getString(R.string.validate_phone_not_valid))
                    phoneEditText?.setEnabled(true)
                }
            }
        } else {
            // This alert appears when Utility.areFieldsFilled reports the three fields as not
            // filled, and none of the later checks run.
            UIUtility.showAlertWithoutTheme(this@RegisterActivity, getString(R.string.validation_all_required_fields), getString(R.string.alert_label_information))
        }
    }

    /**
     * The visible fields are filled, and the token, auth code, network and customer are kept for
     * the model that validateAndContinue builds later.
     */
    private fun fillOutFieldsFromSocialNetwork(customer: Customer, socialNetwork: LoginHelper.SocialNetwork) {
        nameEditText?.setText(customer.firstname)
        lastnameEditText?.setText(customer.lastname)
        emailEditText?.setText(customer.email)

        this.socialNetwork = socialNetwork
        this.socialNetworkToken = customer.socialNetworkToken
        this.socialAuthenticationCode = customer.socialNetworkAuthCode
        this.customer = customer
    }

    /**
     * This needs dialog to be initialised. It closes a showing dialog, empties both password
     * fields and hides the social login block.
     */
    private fun clearFields() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        passwordTextView?.setText("")
        confirmPasswordTextView?.setText("")

        socialLoginRelativeLayout?.setVisibility(View.GONE)
    }

    // region override methods 2
    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    /**
     * The model is handed on unchanged, so the next screen receives exactly what
     * validateAndContinue built.
     */
    override fun goToPhoneConfirmationScreen(routeParams: RegisterPresentationModel) {
        router.goToPhoneConfirmation(routeParams)
    }

    override fun goToPreHome() {
        router.goToPreHome()
    }

    override fun goToSMSConfirmation(phoneNumber: String) {
        // The number comes from the caller, but the model is this activity's last built one,
        // together with a fixed false flag.
        router.goToSMSConfirmation(phoneNumber, false, registerPresentationModel)
    }

    override fun goSMSValidation(routeParams: RegisterPresentationModel) {
    }

    /**
     * The action is passed to the router without being inspected.
     */
    override fun goToDeepLinkAction(action: Action) {
        router.goToDeepLinkAction(action)
    }

    // The e-mail check passed: the number typed here is confirmed next.
    override fun goToPhoneConfirmation(socialNetwork: LoginHelper.SocialNetwork?) {
        goToPhoneConfirmationScreen(registerPresentationModel)
    }

    override fun goToAddressView() {
        TODO("not implemented")
    }

    override fun showSocialRegisterDialogConfirmation(message: String, model: RegisterPresentationModel, socialNetwork: LoginHelper.SocialNetwork) {
        TODO("not implemented")
    }

    // endregion

    override fun onBackPressed() {
        // Back is handled here, so the default back behaviour is not run. The screen logs the
        // incomplete sign-up with empty parameters, opens PreLoginActivity and finishes itself.
        LogEventUtility.logEvent("User Registration Incomplete", HashMap())

        UIUtility.startActivity(this@RegisterActivity, PreLoginActivity::class.java)
        finish()
    }
}
