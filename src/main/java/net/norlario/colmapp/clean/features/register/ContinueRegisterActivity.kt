/*
 * Drives the password step of registration, reading a RegisterPresentationModel from the intent
 * and marking the first two step indicators done and the third current. On a register click it
 * checks the two password fields, stores the password on that model and passes it to the
 * presenter's validatePhoneAndRegisterUser, but only while a connection is available. The
 * presenter is attached in onCreate and detached in onDestroy. Of the View callbacks it
 * implements, some forward navigation to a RegisterRouter, and others show or dismiss its one
 * ProgressDialog.
 */
package net.norlario.colmapp.clean.features.register

import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.login.LoginHelper
import net.norlario.colmapp.utils.user.UserUtility

class ContinueRegisterActivity : AbstractRegisterActivity(), RegisterContract.View {

    private val TAG = ContinueRegisterActivity::class.java.simpleName

    @JvmField
    @BindView(R.id.backButton)
    var backButton: ImageButton? = null

    @JvmField
    @BindView(R.id.toolbarTitle)
    var toolbarTitle: TextView? = null

    @JvmField
    @BindView(R.id.confirmPasswordTextView)
    var confirmPasswordTextView: EditText? = null

    @JvmField
    @BindView(R.id.passwordTextView)
    var passwordTextView: EditText? = null

    @JvmField
    @BindView(R.id.txtConfirmPassword)
    var txtConfirmPassword: TextView? = null

    @JvmField
    @BindView(R.id.passwordLinearLayout)
    var passwordLinearLayout: LinearLayout? = null

    @JvmField
    @BindView(R.id.txtPassword)
    var txtPassword: TextView? = null

    @JvmField
    @BindView(R.id.acceptCheckbok)
    var acceptCheckbok: TextView? = null

    @JvmField
    @BindView(R.id.registerButton)
    var registerButton: Button? = null

    /**
     * Assigned in onCreate before setupEvents, so the click handler and onDestroy can use it
     * without a null check.
     */
    private lateinit var presenter: RegisterContract.Presenter<RegisterContract.View>
    private lateinit var router: RegisterContract.Router
    /**
     * Null when the intent has no REGISTER_REQUEST_BUNDLE extra; the register click then passes
     * validation but skips the let block and does nothing more.
     */
    private var registerPresentationModel: RegisterPresentationModel? = null
    /**
     * Only showLoadingDialog, hideLoadingDialog and onDestroy touch it, and it is non-cancelable,
     * so back presses and outside touches cannot close it.
     */
    private var dialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_continue_register)
        // Must run before setupEvents, which attaches listeners through the @BindView fields;
        // while those fields are null the safe calls attach nothing.
        setupViewBinds()
        router = RegisterRouter(this)
        presenter = RegisterPresenter()
        // Attached before setupEvents, so the presenter is linked to this view before any register
        // click can call it.
        presenter.attach(this)
        registerPresentationModel = intent.getParcelableExtra("REGISTER_REQUEST_BUNDLE")
        dialog = ProgressDialog(this).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage(getString(R.string.loading_dialog_label))
        }
        setupEvents()

        toolbarTitle?.text = "Registro"


        // Steps one and two swap their number label for an image and take the dark description
        // color, while step three gets the round background and white text, marking it as the
        // current step.
        val firstSTep : TextView = findViewById(R.id.firstSTep)
        firstSTep.visibility = View.GONE

        val image1 : ImageView = findViewById(R.id.imageViewFirstStep)
        image1.visibility = View.VISIBLE

        val firstStepDes : TextView = findViewById(R.id.firstSTepDescription)
        firstStepDes.setTextColor(getResources().getColor(R.color.blueDarkTuCerveza));

        val secondSTep : TextView = findViewById(R.id.secondStep)
        secondSTep.visibility = View.GONE

        val image2 : ImageView = findViewById(R.id.imageViewSecondStep)
        image2.visibility = View.VISIBLE

        val secondStepDes : TextView = findViewById(R.id.secondStepDescription)
        secondStepDes.setTextColor(getResources().getColor(R.color.blueDarkTuCerveza));


        val thirdSTep : TextView = findViewById(R.id.thirdStep)
        thirdSTep.setBackgroundResource(R.drawable.greenround_shape)
        thirdSTep.setTextColor(Color.WHITE)

        val thirdStepDes : TextView = findViewById(R.id.thirdStepDescription)
        thirdStepDes.setTextColor(getResources().getColor(R.color.blueDarkTuCerveza));

    }

    private fun setupEvents(){

        // The label above the field appears on focus and is hidden on blur only when the field is
        // empty, so a filled field keeps its label.
        confirmPasswordTextView?.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    txtConfirmPassword?.visibility = View.VISIBLE
                }else if(!hasFocus){
                    if (confirmPasswordTextView?.text.toString().isEmpty()){
                        txtConfirmPassword?.visibility = View.GONE
                    }
                }
            }

        }

        // Same label behaviour for the password field.
        passwordTextView?.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    txtPassword?.visibility = View.VISIBLE
                }else if(!hasFocus){
                    if (passwordTextView?.text.toString().isEmpty()){
                        txtPassword?.visibility = View.GONE
                    }
                }
            }

        }

        registerButton?.setOnClickListener {
            LogEventUtility.logEvent("Click Register Button")
            // If this check fails, only the generic required-fields alert is shown and none of the
            // per-field errors below run.
            if(Utility.areFieldsFilled(passwordTextView,confirmPasswordTextView)){

                // both empty-field errors are shown before giving up
                var hasError = false

                // Trimming every char up to ' ' treats spaces and control characters as blank: "
                // " trims to "" and raises the required error.
                if(confirmPasswordTextView?.text.toString().trim { it <= ' ' }.isEmpty()){
                    Utility.showNotValidError(this@ContinueRegisterActivity,
                            confirmPasswordTextView,
                            resources,
                            R.string.register_password_confirm_required)
                    hasError = true
                }

                if(passwordTextView?.text.toString().trim { it <= ' ' }.isEmpty()){
                    Utility.showNotValidError(this@ContinueRegisterActivity,
                            passwordTextView,
                            resources,
                            R.string.register_password_required)
                    hasError = true
                }

                // The untrimmed texts are compared, and a mismatch returns before hasError is
                // checked: "abc " against "abc" fails here. Two equal blank fields pass this check
                // and stop at the hasError return instead.
                if(passwordTextView?.text.toString() != confirmPasswordTextView?.text.toString()){
                    Utility.showNotValidError(this@ContinueRegisterActivity,
                            passwordTextView,
                            resources,
                            R.string.register_password_not_same)
                    return@setOnClickListener
                }

                // Reached only when both texts match, so this catches the case where both are
                // blank.
                if (hasError){
                    return@setOnClickListener
                }

                this?.registerPresentationModel?.let {

                    // The untrimmed password is written onto the model before the connection
                    // check, so the model keeps it even when the request is not sent.
                    it.password = passwordTextView?.text.toString()
                    if (ErrorMessagesUIHelper.isInternetAvailable(this@ContinueRegisterActivity)) {
                        presenter.validatePhoneAndRegisterUser(it)
                    } else {
                        ErrorMessagesUIHelper.showNoInternetMessage(this@ContinueRegisterActivity)
                    }
                }




            }else{
                UIUtility.showAlertWithoutTheme(this@ContinueRegisterActivity,
                        this@ContinueRegisterActivity.getString(
                                R.string.validation_all_required_fields
                        ), this@ContinueRegisterActivity.getString(R.string.alert_label_information))
            }


        }

        // Opens the terms text from UserUtility in an HTML display screen with the terms title.
        acceptCheckbok?.setOnClickListener{
            UIUtility.loadHtmlDisplayActivity(this,this.resources.getString(R.string.about_terms_and_conditions_title),
                    UserUtility.getTermsText())
        }


    }

    /**
     * Navigation is delegated to the router created in onCreate.
     */
    override fun goToDeepLinkAction(action: Action){
        router.goToDeepLinkAction(action)
    }

    // region ::::::::. Router::::::::
    override fun goSMSValidation(routeParams: RegisterPresentationModel) {
    }

    override fun goToPreHome() {
        router.goToPreHome()
    }

    override fun goToPhoneConfirmationScreen(routeParams: RegisterPresentationModel) {
    }

    override fun goToPhoneConfirmation(socialNetwork: LoginHelper.SocialNetwork?) {
        TODO("not implemented")
    }

    override fun goToSMSConfirmation(phoneNumber: String) {
        TODO("not implemented")
    }

    override fun goToAddressView() {
        TODO("not implemented")
    }

    override fun showSocialRegisterDialogConfirmation(message: String, model: RegisterPresentationModel, socialNetwork: LoginHelper.SocialNetwork) {
        TODO("not implemented")
    }

    // endregion

    // region ::::::::. Implemented Methods::::::::
    override fun showLoadingDialog() {
        dialog?.show()
    }

    override fun hideLoadingDialog() {
        dialog?.dismiss()
    }
    // endregion

    override fun onDestroy() {
        // Detaching first ends the presenter link before teardown; dismissing the dialog keeps a
        // shown window from outliving the activity.
        presenter.detach()
        dialog?.dismiss()
        super.onDestroy()
    }

}
