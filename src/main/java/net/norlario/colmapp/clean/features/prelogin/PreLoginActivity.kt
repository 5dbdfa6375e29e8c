/*
 * Runs the pre-login screen, where a user signs in with identification and password, with Facebook
 * or with Google, or opens registration, password recovery or other screens. onCreate builds a
 * PreLoginRouter and a PreLoginPresenter, attaches the presenter to this view, and then wires the
 * listeners. Clicks and sign-in results go to the presenter. The presenter calls back through the
 * PreLoginContract.View methods here, which mostly just forward to the router. Social sign-in
 * results come back through onActivityResult and are handed on to Google Sign-In or the Facebook
 * callback manager.
 */
package net.norlario.colmapp.clean.features.prelogin

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import butterknife.BindView

import com.facebook.internal.CallbackManagerImpl
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.features.register.RegisterDialogFragment
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.presenter.LoginPresenter
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.login.FacebookLoginHelper
import net.norlario.colmapp.utils.login.LoginHelper

class PreLoginActivity : BaseActivity(), PreLoginContract.View, GoogleApiClient.OnConnectionFailedListener {
    private val TAG: String = PreLoginActivity::class.java.simpleName
    /**
     * Request code that onActivityResult matches before it reads a Google sign-in result from the
     * returned Intent.
     */
    private val RC_SIGN_IN = 9001

    var router: PreLoginContract.Router? = null
    var presenter: PreLoginContract.Presenter<PreLoginContract.View>? = null
    var dialog: ProgressDialog? = null

    @JvmField
    @BindView(R.id.txtDoc)
    var txtUser: TextView? = null

    @JvmField
    @BindView(R.id.txtPassword)
    var txtPassword: TextView? = null

    @JvmField
    @BindView(R.id.googleButton)
    var googleButton: LinearLayout? = null

    @JvmField
    @BindView(R.id.facebookButton)
    var facebookButton: LinearLayout? = null

    @JvmField
    @BindView(R.id.starRegisterScreenButton)
    var startRegisterScreenButton: Button? = null


    @JvmField
    @BindView(R.id.editTextUserCredential)
    var editUser: EditText? = null

    @JvmField
    @BindView(R.id.editTextUserPassword)
    var editPassword: EditText? = null

    /**
     * The order matters: the layout is set before binding and findViewById, and the presenter is
     * attached before the listeners and before showUpdateAppScreen and showWalkthrough. Otherwise
     * those calls would reach a presenter with no view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_login)
        router = PreLoginRouter(this)
        presenter = PreLoginPresenter()
        presenter?.attach(this)
        setupViewBinds()
        setupViews()
        setupEvents()
        presenter?.showUpdateAppScreen()
        presenter?.showWalkthrough()
    }

    /**
     * Detaching before super.onDestroy stops the presenter from calling back into a view that is
     * being destroyed.
     */
    override fun onDestroy() {
        presenter?.detach()
        super.onDestroy()
    }

    private fun setupViews() {
        setupLoadingDialog()
    }

    /**
     * The dialog can't be cancelled by back or by touching outside it, so it stays up until the
     * presenter calls hideLoadingDialog.
     */
    private fun setupLoadingDialog() {
        this.dialog = ProgressDialog(this)
        this.dialog!!.setCancelable(false)
        this.dialog!!.setCanceledOnTouchOutside(false)
        this.dialog!!.setMessage(this.getString(R.string.loading_dialog_label))
    }

    /**
     * Each listener is set only if its bound view is non-null, through the ?. calls. The sign-in
     * and forgot-password handlers look their views up by id instead.
     */
    private fun setupEvents() {
        // A floating label: on focus the label appears. On losing focus it hides only if the field
        // is empty. For example, leaving the field with "" hides the label, but leaving it with
        // "abc" keeps it visible.
        editUser?.setOnFocusChangeListener({ view, hasFocus ->
            if (hasFocus) {
                txtUser?.visibility = View.VISIBLE
            } else if (!hasFocus) {
                val texto = editUser?.text.toString()
                if (texto.isEmpty()) {
                    txtUser?.visibility = View.GONE
                }
            }
        })

        editPassword?.setOnFocusChangeListener({ view, hasFocus ->
            if (hasFocus) {
                txtPassword?.visibility = View.VISIBLE
            } else if (!hasFocus) {
                val texto = editPassword?.text.toString()
                if (texto.isEmpty()) {
                    txtPassword?.visibility = View.GONE
                }
            }
        })

        // Reads the same credential and password views that editUser and editPassword are bound
        // to. Without a connection, it shows a message and never calls the presenter.
        findViewById<Button>(R.id.signButton).setOnClickListener {
            val identification = findViewById<AppCompatEditText>(R.id.editTextUserCredential).text.toString()
            val password = findViewById<AppCompatEditText>(R.id.editTextUserPassword).text.toString()
            val context: Context = this
            if (ErrorMessagesUIHelper.isInternetAvailable(context)) {
                presenter?.login(identification, password)
            } else {
                ErrorMessagesUIHelper.showNoInternetMessage(context)
            }
        }

        findViewById<TextView>(R.id.forgotPasswordLink).setOnClickListener {
            UIUtility.hideKeyboard(this)
            // Passes whatever identification is typed, possibly an empty string, so the recovery
            // screen can prefill it.
            val identification = findViewById<AppCompatEditText>(R.id.editTextUserCredential).text.toString()
            goToForgotPasswordScreen(identification)
        }

        startRegisterScreenButton?.setOnClickListener {
            UIUtility.hideKeyboard(this)
            LogEventUtility.logEvent("Initiated Registration")
            val registerDialogFragment = RegisterDialogFragment()
            registerDialogFragment.show(supportFragmentManager, registerDialogFragment.tag)
        }

        facebookButton?.setOnClickListener {
            LogEventUtility.logFacebookSignInClick()
            UIUtility.hideKeyboard(this)

            // Connectivity is checked before the Facebook flow starts, and again on success before
            // the presenter is called, since it may drop in between.
            if (!Utility.isInternetAvailable(this)) {
                UIUtility.showNoInternetDialog(this)
                return@setOnClickListener
            }

            FacebookLoginHelper.getInstance().getCustomerInstance(this@PreLoginActivity, object : FacebookLoginHelper.FacebookCallBack {
                override fun onSuccess(customer: Customer, socialNetwork: LoginHelper.SocialNetwork) {
                    val context: Context = this@PreLoginActivity
                    if (ErrorMessagesUIHelper.isInternetAvailable(context)) {
                        presenter?.loginWithSocialNetwork(socialNetwork, customer)
                    } else {
                        ErrorMessagesUIHelper.showNoInternetMessage(context)
                    }
                }

                // A Facebook failure is reported to the presenter as a cancelled login, with no
                // error message shown here.
                override fun onError(e: Exception) {
                    presenter?.cancelLogin()
                }
            })
        }

        googleButton?.setOnClickListener {
            LogEventUtility.logGoogleSignInClick()
            // Any login in progress is cancelled before a new Google sign-in starts.
            presenter?.cancelLogin()
            UIUtility.hideKeyboard(this)
            LoginPresenter.loginWithGoogle(this)
        }
    }

    override fun goToLogin() {
        router?.goToLogin()
    }

    override fun goToRegister() {
        router?.goToRegister()
    }

    override fun goToSocialRegister(model: RegisterPresentationModel, socialNetwork: LoginHelper.SocialNetwork) {
        router?.goToSocialRegister(model, socialNetwork)
    }

    override fun goToPreHome() {
        router?.goToPreHome()
    }

    /**
     * OK continues to registration with the social profile in model, and Cancelar ends the login
     * attempt through cancelLogin.
     */
    override fun showSocialRegisterDialogConfirmation(message: String, model: RegisterPresentationModel, socialNetwork: LoginHelper.SocialNetwork) {
        UIUtility.showAlertWithTwoButtons(
            this,
            message,
            getString(R.string.alert_label_information),
            "OK",
            Callback {
                presenter?.registerWithSocialNetwork(model, socialNetwork)
            },
            "Cancelar",
            Callback {
                presenter?.cancelLogin()
            }
        )
    }

    override fun showLoadingDialog() {
        this.dialog?.show()
    }

    override fun hideLoadingDialog() {
        this.dialog?.dismiss()
    }

    override fun showWalkthrough() {
        router?.goToWalkthrough()
    }

    override fun goToPhoneConfirmation(socialNetwork: LoginHelper.SocialNetwork?) {
        router?.goToPhoneConfirmation(socialNetwork)
    }

    override fun onConnectionFailed(result: ConnectionResult) {
    }

    /**
     * The request code picks the handler: RC_SIGN_IN for Google, or the Facebook SDK login offset.
     * Any other code is ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            // A null result or a failed one is treated as cancellation. It logs the "User
            // Registration Incomplete" event with empty parameters and writes the status to the
            // debug log.
            if (result != null && result.isSuccess) {
                val context: Context = this
                if (ErrorMessagesUIHelper.isInternetAvailable(context)) {
                    presenter?.loginWithGoogle(result)
                } else {
                    ErrorMessagesUIHelper.showNoInternetMessage(context)
                }
            } else {
                presenter?.cancelLogin()
                LogEventUtility.logEvent("User Registration Incomplete", HashMap<String, String>())
                Log.d(TAG, """Google onActivityResult, not success login...,
                    |result code: $resultCode, result.getStatus():: ${result?.status}""".trimMargin())
            }
        } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            Log.d(TAG, "Facebook onActivityResult...")
            // Forwarding to the helper's callback manager is what lets the FacebookCallBack passed
            // in the click handler receive onSuccess or onError.
            FacebookLoginHelper.getInstance().callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun goToDeepLinkAction(action: Action) {
        router?.goToDeepLinkAction(action)
    }

    override fun showUpdateApp() {
        router?.goToUpdateAppDialog()
    }

    override fun goToForgotPasswordScreen(email: String) {
        router?.goToForgotPasswordScreen(email)
    }

    /**
     * Routes to the same destination as goToPreHome.
     */
    override fun goToPreHomeScreen() {
        router?.goToPreHome()
    }

    /**
     * Passes a null social network, so the router gets no provider for this path, unlike
     * goToPhoneConfirmation.
     */
    override fun goToPhoneConfirmationScreen() {
        router?.goToPhoneConfirmation(null)
    }

    override fun goToAddressView() {
        router?.goToAddressView()
    }
}
