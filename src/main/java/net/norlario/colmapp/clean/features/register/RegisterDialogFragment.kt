/*
 * Drives user sign-up from a full-height bottom sheet: it binds the form views, checks what the
 * user typed, and packs the result into a RegisterPresentationModel for the presenter. The
 * presenter is created and attached when the dialog is built. The router is created once the host
 * activity exists, and the presenter then calls back through the RegisterContract.View methods to
 * show progress, messages or the next screen. Social sign-in goes to the Facebook or Google
 * helpers instead of the form. A local "user-did-register" broadcast closes the sheet from
 * elsewhere in the app.
 */
package net.norlario.colmapp.clean.features.register

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.presenter.LoginPresenter
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.location.LocationUtility
import net.norlario.colmapp.utils.login.FacebookLoginHelper
import net.norlario.colmapp.utils.login.LoginHelper

/**
 * Both constructor flags are copied unchanged into every model built by validateAndContinue, so
 * the screens that follow know the user came from the cart and whether to return there.
 */
class RegisterDialogFragment(
    var isFromShoppingCart: Boolean = false,
    var shouldRedirectToShoppingCart: Boolean = false
): BottomSheetDialogFragment(), RegisterContract.View {

    /**
     * The bottom sheet takes this theme in place of the default one.
     */
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    /**
     * Created and attached in onCreateDialog, so it is usable from setupEvents onward.
     */
    private lateinit var presenter: RegisterContract.Presenter<RegisterContract.View>
    /**
     * Set in onActivityCreated and needs the host to be a BaseActivity; any navigation call made
     * before that would hit an uninitialized lateinit.
     */
    private lateinit var router: RegisterContract.Router

    /**
     * Non-cancelable progress dialog shown and hidden by the presenter through showLoadingDialog
     * and hideLoadingDialog.
     */
    private lateinit var dialog: ProgressDialog
    /**
     * Built fresh on each successful validateAndContinue; goToSMSConfirmation reads it directly
     * and so needs a validation pass to have completed first.
     */
    lateinit var registerPresentationModel: RegisterPresentationModel

    /**
     * Copied into the model only when non-null; within this class they keep their initial null
     * values.
     */
    private var socialNetwork: LoginHelper.SocialNetwork? = null
    private var socialNetworkToken : String? = null
    private var customer: Customer? = null

    @JvmField
    @BindView(R.id.nameEditText)
    var nameEditText: EditText? = null

    @JvmField
    @BindView(R.id.lastnameEditText)
    var lastnameEditText: EditText? = null

    @JvmField
    @BindView(R.id.ageEditText)
    var textAge : EditText? = null

    /**
     * The txt* labels sit above their edit texts and are shown on focus and hidden again when the
     * field is left empty.
     */
    @JvmField
    @BindView(R.id.txtUsername)
    var txtUsername: TextView? = null

    @JvmField
    @BindView(R.id.txtLastName)
    var txtLastName: TextView? = null

    @JvmField
    @BindView(R.id.textPassword)
    var txtPassword: TextView? = null

    @JvmField
    @BindView(R.id.txtEmail)
    var txtEmail: TextView? = null

    @JvmField
    @BindView(R.id.googleButton)
    var googleButton: LinearLayout? = null

    @JvmField
    @BindView(R.id.facebookButton)
    var facebookButton: LinearLayout? = null

    @JvmField
    @BindView(R.id.alreadyUserLink)
    var alreadyUserLink: TextView? = null

    @JvmField
    @BindView(R.id.emailEditText)
    var emailEditText: EditText? = null

    @JvmField
    @BindView(R.id.passwordEditText)
    var passwordTextView: EditText? = null

    @JvmField
    @BindView(R.id.genderSpinner)
    var genderSpinner: Spinner? = null

    @JvmField
    @BindView(R.id.continueRegisterButton)
    var continueRegisterButton: Button? = null

    @JvmField
    @BindView(R.id.phoneEditText)
    var phoneEditText: EditText? = null

    /**
     * Registered in onCreateDialog and unregistered in onDestroy, so its life spans the fragment,
     * not just the shown dialog.
     */
    private lateinit var userDidRegisterReceiver: BroadcastReceiver

    /**
     * Order matters here: the views must be bound before setupEvents touches them, and the
     * presenter must be attached before any listener can call it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val view = View.inflate(context, R.layout.register_bottom_sheet, null)
        dialog.setContentView(view)
        ButterKnife.bind(this, view)

        // Sizing waits for the show callback because the sheet's container view only exists once
        // the dialog is shown.
        dialog.setOnShowListener {
            setupFullHeight(it as BottomSheetDialog)
        }

        presenter = RegisterPresenter()
        presenter.attach(this)

        // The local `dialog` above is the bottom sheet; this progress dialog is kept in the
        // `dialog` field and cannot be closed by back or outside taps while work is running.
        val progressDialog = ProgressDialog(requireContext())
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setMessage(getString(R.string.loading_dialog_label))
        this.dialog = progressDialog

        userDidRegisterReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Allowing state loss lets the sheet close even if the broadcast arrives after the
                // host has saved its state.
                dismissAllowingStateLoss()
            }
        }

        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(userDidRegisterReceiver, IntentFilter("user-did-register"))

        // Listeners are wired last, once the presenter and progress dialog they use are ready.
        setupEvents()
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver added in onCreateDialog so the broadcast manager no longer
        // holds this fragment.
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(userDidRegisterReceiver)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws ClassCastException if the host is not a BaseActivity.
        router = RegisterRouter(activity as BaseActivity)
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    override fun goSMSValidation(routeParams: RegisterPresentationModel) {}

    override fun goToPhoneConfirmationScreen(routeParams: RegisterPresentationModel) {
        router.goToPhoneConfirmation(routeParams)
    }

    override fun goToPhoneConfirmation(socialNetwork: LoginHelper.SocialNetwork?) {
        // Before validateAndContinue has run (social sign-in) there is no model yet, so null is passed.
        router.goToPhoneConfirmation(socialNetwork, if (::registerPresentationModel.isInitialized) registerPresentationModel else null)
    }

    override fun goToPreHome() {
        router.goToPreHome()
    }

    /**
     * Reads registerPresentationModel, so it must only be called after validateAndContinue has
     * built one.
     */
    override fun goToSMSConfirmation(phoneNumber: String) {
        router.goToSMSConfirmation(phoneNumber, false, registerPresentationModel)
    }

    override fun goToAddressView() {
        router?.goToAddressView()
    }

    /**
     * OK continues social registration with the given model and network; Cancelar asks the
     * presenter to abandon the login.
     */
    override fun showSocialRegisterDialogConfirmation(
        message: String,
        model: RegisterPresentationModel,
        socialNetwork: LoginHelper.SocialNetwork
    ) {
        UIUtility.showAlertWithTwoButtons(
            requireContext(),
            message,
            getString(R.string.alert_label_information),
            "OK", Callback { router?.goToSocialRegister(model, socialNetwork) },
            "Cancelar", Callback { presenter?.cancelLogin() })
    }

    override fun goToDeepLinkAction(action: Action) {
        router.goToDeepLinkAction(action)
    }

    /**
     * Messages whose content contains the substring "correo" get a custom dialog with fixed HTML
     * text; all others go to a plain alert with their own content. The title falls back to the
     * generic information label when the message has none.
     */
    override fun showDialogMessage(message: DialogMessage) {
        var title = message.title ?: getString(R.string.alert_label_information)
        // The incoming content is only used as a match here; the dialog shows the email-in-use
        // string resource instead.
        if (message.content != null && message.content!!.contains("correo")) {
            val textView = TextView(requireContext()).apply {
                setText(Html.fromHtml(getString(R.string.register_email_in_use_error)))
            }

            val frameRowView: FrameLayout? = context?.let{
                FrameLayout(it).apply { addView(textView) }
            }

            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
            // Margins are raw pixels: top is 16 / 2 = 8, left and right are 48 each.
            params.topMargin = 16 / 2
            params.leftMargin = 48
            params.rightMargin = params.leftMargin

            frameRowView?.layoutParams = params

            // Wrapping the row in an outer frame lets the row's margins take effect inside the
            // alert's custom view.
            val frameView = context?.let { FrameLayout(it) }
            frameView?.addView(frameRowView)

            val myDialog = AlertDialog.Builder(ContextThemeWrapper(requireContext(), R.style.myDialog))

            myDialog.setTitle(title)
            myDialog.setView(frameView)
            myDialog.setCancelable(false)
            myDialog.setPositiveButton("OK",
                DialogInterface.OnClickListener { dialog, id ->
                    dialog.dismiss()
                })
            (activity?.takeIf { !it.isFinishing })?.run {
                // Shown only when the fragment still has an activity that is not finishing;
                // otherwise the built dialog is dropped.
                myDialog.show()
            }
        } else {
            UIUtility.showAlertWithoutTheme(
                requireContext(),
                message.content,
                title
            )
        }
    }

    /**
     * Wires the gender spinner, the floating-label focus behaviour of the text fields, and the
     * buttons for the form, login link, Facebook and Google.
     */
    private fun setupEvents() {
        // Spinner para géneros
        val genders: Array<String> = resources.getStringArray(R.array.genderArray)
        // The adapter reports one item fewer than the array, so the last entry can be set as the
        // initial selection without appearing in the dropdown. For example, with three entries the
        // dropdown lists indices 0 and 1, while index 2 stays selected as a prompt.
        val spinnerAdapter: ArrayAdapter<String> =
            object : ArrayAdapter<String>(
                requireContext(), android.R.layout.simple_spinner_item, genders
            ) {
                override fun getCount(): Int = genders.size - 1 // El último elemento no se muestra en la lista
            }
        spinnerAdapter.setDropDownViewResource(R.layout.gender_spinner_item)

        genderSpinner?.adapter = spinnerAdapter
        genderSpinner?.setSelection(genders.size - 1)

        genderSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Recolours the view the spinner shows as its current item. The cast assumes that
                // view is a TextView, as the simple_spinner_item layout provides.
                val itemText = parent?.getChildAt(0) as TextView

                // Position 2 is treated as the prompt and drawn in the hint colour taken from
                // nameEditText. This lines up with the initial selection of genders.size - 1 only
                // when the array has three entries.
                if (position == 2)
                    nameEditText?.let { itemText.setTextColor(it.currentHintTextColor) }
                else
                    itemText.setTextColor(ContextCompat.getColor(requireContext(), net.norlario.colmapp.R.color.SoftBlackish))

                itemText.setPadding(0, 0, 0, 20)
                itemText.setTextSize(18F)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // The name, last name and email listeners share one pattern. The floating label appears on
        // focus; on blur it hides only if the text is empty; a non-blank value clears any earlier
        // validation error.
        nameEditText?.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    txtUsername?.visibility = View.VISIBLE
                } else if (!hasFocus) {
                    val text = nameEditText?.text.toString()
                    if (text.isEmpty()) {
                        txtUsername?.visibility = View.GONE
                    }
                }

                if (!hasFocus) {
                    val text = nameEditText?.text.toString()
                    // Trimming with `<= ' '` removes spaces and control characters, so a field
                    // holding only spaces keeps its error.
                    if (text.trim { it <= ' ' }.isNotEmpty()) {
                        nameEditText?.error = null
                    }
                }
            }

        lastnameEditText?.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    txtLastName?.visibility = View.VISIBLE
                } else if (!hasFocus) {
                    val text = lastnameEditText?.text.toString()
                    if (text.isEmpty()) {
                        txtLastName?.visibility = View.GONE
                    }
                }

                if (!hasFocus) {
                    val text = lastnameEditText?.text.toString()
                    if (text.trim { it <= ' ' }.isNotEmpty()) {
                        lastnameEditText?.error = null
                    }
                }
            }

        emailEditText?.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    txtEmail?.visibility = View.VISIBLE
                } else if (!hasFocus) {
                    val text = emailEditText?.text.toString()
                    if (text.isEmpty()) {
                        txtEmail?.visibility = View.GONE
                    }
                }

                if (!hasFocus) {
                    val text = emailEditText?.text.toString()
                    if (text.trim { it <= ' ' }.isNotEmpty()) {
                        emailEditText?.error = null
                    }
                }
            }

        // The password listener only toggles its label and never clears an error; that error stays
        // until the next validation.
        passwordTextView?.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    txtPassword?.visibility = View.VISIBLE
                } else if (!hasFocus) {
                    val text = passwordTextView?.text.toString()
                    if (text.isEmpty()) {
                        txtPassword?.visibility = View.GONE
                    }
                }
            }

        // Each press logs the click before running validation.
        continueRegisterButton?.setOnClickListener {
            LogEventUtility.logEvent("Clicked Register Continue Button")

            validateAndContinue()
        }

        // Uses the router, so it works only after onActivityCreated has run.
        alreadyUserLink?.setOnClickListener { router.goToLogin() }

        //region facebookLink
        facebookButton?.setOnClickListener {
            // Connectivity is checked before starting the Facebook flow, and checked again in the
            // success callback, because the flow can take a while.
            LogEventUtility.logFacebookSignInClick()
            UIUtility.hideKeyboard(requireActivity())
            when {
                Utility.isInternetAvailable(requireContext()) ->
                    FacebookLoginHelper.getInstance().getCustomerInstance(requireActivity(), object: FacebookLoginHelper.FacebookCallBack{
                        override fun onSuccess(customer : Customer, socialNetwork: LoginHelper.SocialNetwork) {
                            whenInternetAvailable {
                                // Passes the customer and network from the Facebook callback to
                                // the presenter, which decides between logging in and registering.
                                presenter?.loginWithSocialNetwork(socialNetwork, customer)
                            }
                        }

                        override fun onError(e: Exception) {
                            // A Facebook failure only resets the presenter's login state; no
                            // message is shown here.
                            presenter?.cancelLogin()
                        }
                    })
                else -> UIUtility.showNoInternetDialog(requireActivity())
            }
        }
        //endregion facebookLink

        googleButton?.setOnClickListener{
            LogEventUtility.logGoogleSignInClick()
            // Any login in progress is cancelled before the Google flow starts on the activity,
            // and the sheet closes right away, so results go back to the activity rather than to
            // this fragment.
            presenter?.cancelLogin()
            UIUtility.hideKeyboard(requireActivity())
            LoginPresenter.loginWithGoogle(requireActivity())
            dismiss()
        }

    }

    //region aux methods
    private fun validateAndContinue(){
        // First gate: name, last name and email must be filled, as judged by
        // Utility.areFieldsFilled. If not, one general alert is shown instead of errors on each
        // field.
        val requiredFields: Array<TextView?> = arrayOf(
            nameEditText,
            lastnameEditText,
            emailEditText
        )

        if (Utility.areFieldsFilled(requiredFields)){
            // Blank-field checks set this flag rather than returning, so each blank field gets its
            // own error in a single pass.
            var error = false

            emailEditText?.let {
                if (it.text.toString().trim { c -> c <= ' ' }.isEmpty()) {
                    Utility.showNotValidError(
                        requireContext(),
                        emailEditText,
                        resources,
                        R.string.register_email_required
                    )
                    error = true
                }
            }
            lastnameEditText?.let {
                if (it.text.toString().trim { c -> c <= ' ' }.isEmpty()) {
                    Utility.showNotValidError(
                        requireContext(),
                        lastnameEditText,
                        resources,
                        R.string.register_last_name_required
                    )
                    error = true
                }
            }

            nameEditText?.let {
                if (it.text.toString().trim { c -> c <= ' ' }.isEmpty()) {
                    Utility.showNotValidError(
                        requireContext(),
                        nameEditText,
                        resources,
                        R.string.register_first_name_required
                    )
                    error = true
                }
            }

            // Unlike the blank checks, an invalid email returns at once, so the password checks
            // below do not run on that press.
            if(Utility.isEmailValid(emailEditText?.text.toString().trim { it <= ' ' }).not()){
                Utility.showNotValidError(requireContext(), emailEditText, resources,R.string.register_email_not_valid)
                return
            }

            // A password made only of whitespace is flagged but does not stop the length check
            // below.
            passwordTextView?.text?.let {
               if (passwordTextView?.text.toString().trim { c -> c <= ' ' }.isEmpty()){
                   Utility.showNotValidError(requireContext(), passwordTextView, resources, R.string.register_password_required)
                   error = true
               }
            }

            // Length is counted on the untrimmed text: "12345" has 5 characters and is rejected,
            // while six spaces pass this check but were flagged above.
            if (passwordTextView?.text.toString().length < 6){
                Utility.showNotValidError(requireContext(), passwordTextView, resources, R.string.register_password_6_characters)
                return
            }

            if (error.not()){
                // A new model replaces any earlier one, so values from a failed earlier attempt
                // are not carried over.
                registerPresentationModel = RegisterPresentationModel()

                genderSpinner?.let { spinner ->
                    if (spinner.selectedItemPosition == 2) {
                        (spinner.selectedView as TextView).error = requireContext().getString(R.string.register_gender_error)
                        return
                    }
                }
                // The gender is stored as a one-element array holding the selected index; for
                // example, picking the second entry stores [1].
                registerPresentationModel.gender = genderSpinner?.let { spinner -> intArrayOf(spinner.selectedItemPosition) }

                // Age is optional. An empty field leaves model.age unset. "17" shows the underage
                // error and stops. Text that cannot be parsed as an Int is ignored, and
                // registration goes on without an age.
                textAge?.let {
                    if (it.text.toString().isNotEmpty()) {
                        try {
                            val age = it.text.toString().toInt()
                            if (age < 18) {
                                Utility.showNotValidError(
                                    requireContext(),
                                    textAge,
                                    resources,
                                    R.string.register_underage_error
                                )
                                return
                            }
                            registerPresentationModel.age = age
                        } catch (e: NumberFormatException) { }
                    }
                }

                registerPresentationModel.isFromShoppingCart = isFromShoppingCart
                registerPresentationModel.shouldRedirectToShopingCart = shouldRedirectToShoppingCart
                registerPresentationModel.address = getAddressFromPreferences()
                registerPresentationModel.firstName = nameEditText?.text.toString()
                registerPresentationModel.lastName = lastnameEditText?.text.toString()
                // Only the email is trimmed; first and last name keep any surrounding spaces the
                // user typed.
                registerPresentationModel.email = emailEditText?.text.toString().trim { it <= ' ' }
                socialNetwork?.let { registerPresentationModel.socialNetwork = it }
                // A missing token becomes an empty string rather than null.
                registerPresentationModel.socialNetworkToken = socialNetworkToken ?: ""
                // If no location is available, the Kotlin safe call makes both coordinates the
                // string "null", not an empty value.
                val currentLocation = LocationUtility.getCurrentLocation()
                registerPresentationModel.latitude = currentLocation?.latitude.toString()
                registerPresentationModel.longitude = currentLocation?.longitude.toString()
                registerPresentationModel.password = passwordTextView?.text.toString()
                registerPresentationModel.customer = customer
                // The adult flag comes from the stored guest-user preference, not from the age
                // typed in this form.
                registerPresentationModel.isAdult = customerIsAdult()

                // The presenter takes over from here and replies through the view callbacks, such
                // as the phone or SMS confirmation routes.
                presenter?.checkAgeAndContinue(registerPresentationModel)
            }
        } else
            UIUtility.showAlertWithoutTheme(requireContext(), getString(R.string.validation_all_required_fields), getString(R.string.alert_label_information))
    }

    /**
     * Configura el Bottom sheet para ocupar toda la pantalla
     */
    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        // Resizes the sheet's container to the full window height and expands it, so the form
        // opens at full height instead of half-collapsed. If the container view is not found, it
        // throws NullPointerException.
        val bottomSheet: FrameLayout? = bottomSheetDialog.findViewById(R.id.design_bottom_sheet)
        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            // Se obtiene la altura de la pantalla y se actualiza la altura del frame layout
            val layoutParams = bottomSheet.layoutParams
            val windowHeight = getWindowHeight()
            layoutParams?.height = windowHeight

            bottomSheet.layoutParams = layoutParams
            // Setting the height alone is not enough; without the expanded state the sheet would
            // still open at its peek height.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED

        } ?: throw NullPointerException()
    }

    /**
     * Reads the display height in pixels through the window manager. The cast requires the
     * fragment's context to be an Activity.
     */
    private fun getWindowHeight(): Int {
        // Calculo la altura total de la pantalla
        val displayMetrics = DisplayMetrics()
        val windowManager = (context as Activity).windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    //endregion aux methods

    fun whenInternetAvailable(body: () -> Unit){
        // Runs body only when connected; otherwise it shows the no-internet message. When the
        // fragment is detached and has no context, it returns and does nothing.
        val currentContext = context ?: return
        if(ErrorMessagesUIHelper.isInternetAvailable(currentContext)){
            body()
        } else {
            ErrorMessagesUIHelper.showNoInternetMessage(currentContext)
        }
    }

    /**
     * Builds an Address from the saved preferences, with each missing key becoming an empty
     * string. If the fragment has no activity, the preferences manager is null and every field is
     * left null instead.
     */
    private fun getAddressFromPreferences(): Address{
        val address = Address()

        val preferenceManager =
            activity?.applicationContext?.let { PreferencesManager(it) }
        address.address_label =
            preferenceManager?.getPreference(ColmappPreferences.ADDRESS_LABEL.property, "")
        address.help_delivery =
            preferenceManager?.getPreference(ColmappPreferences.HELP_DELIVERY.property, "")
        address.latitude =
            preferenceManager?.getPreference(ColmappPreferences.LATITUDE.property, "")
        address.longitude =
            preferenceManager?.getPreference(ColmappPreferences.LONGITUDE.property, "")
        address.street0 =
            preferenceManager?.getPreference(ColmappPreferences.STREET0.property, "")
        address.edificio =
            preferenceManager?.getPreference(ColmappPreferences.EDIFICIO.property, "")
        address.building =
            preferenceManager?.getPreference(ColmappPreferences.BUILDING.property, "")
        address.numero_casa =
            preferenceManager?.getPreference(ColmappPreferences.NUMERO_CASA.property, "")
        address.city =
            preferenceManager?.getPreference(ColmappPreferences.CITY.property, "")

        return address
    }

    /**
     * Builds a new PreferencesManager on each call and needs the fragment to be attached, because
     * requireContext throws otherwise.
     */
    private fun customerIsAdult(): Boolean {
        return PreferencesManager(requireContext()).guestUserIsAdult()
    }

}
