/*
 * Email login screen wired to a presenter and a router. onCreate attaches a LoginPresenter,
 * creates a LoginRouter, binds the views, prepares a progress dialog that cannot be cancelled, may
 * start the notification registration service and sets the listeners. The start-session click
 * checks that both fields are filled and that the internet is reachable before it calls
 * presenter.login. The View methods here, reached through the contract, show or hide the dialog
 * and pass navigation to the router.
 */
package net.norlario.colmapp.clean.features.login

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import butterknife.BindView
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.model.services.notifications.RegistrationIntentService
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility

class LoginActivity : BaseActivity(), LoginContract.View {

    private lateinit var presenter: LoginContract.Presenter<LoginContract.View>
    private lateinit var router: LoginContract.Router
    private var dialog: ProgressDialog? = null

    @BindView(R.id.btnBack)
    @JvmField
    var backButton: ImageButton? = null

    @BindView(R.id.editTxtEmail)
    @JvmField
    var emailEditText: EditText? = null

    @BindView(R.id.passwordTextView)
    @JvmField
    var passwordTextView: EditText? = null

    @BindView(R.id.startSessionButton)
    @JvmField
    var startSessionButton: Button? = null

    @BindView(R.id.forgotPasswordButton)
    @JvmField
    var forgotPasswordButton: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_main)

        presenter = LoginPresenter()
        // Attached before startRegistrationService and setupEvents, since both of them call into
        // the presenter.
        presenter.attach(this)
        router = LoginRouter(this)

        setupViewBinds()

        // Back presses and outside touches cannot dismiss the dialog, so only hideLoadingDialog or
        // onDestroy closes it.
        dialog = ProgressDialog(this)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setMessage(getString(R.string.loading_dialog_label))

        startRegistrationService()
        setupEvents()

        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.LOGIN)
    }

    override fun onDestroy() {
        // The dialog is dismissed here so it is not left showing once the activity is gone; the
        // presenter is detached afterwards.
        dialog?.dismiss()
        super.onDestroy()
        presenter.detach()
    }

    private fun setupEvents() {
        backButton?.setOnClickListener {
            UIUtility.hideKeyboard(this)
            finish()
        }

        startSessionButton?.setOnClickListener {
            LogEventUtility.logClickedLogIn()
            UIUtility.hideKeyboard(this)

            // The email is trimmed, so input made only of whitespace counts as empty; the password
            // is checked exactly as typed.
            val userName: String = emailEditText?.text.toString().trim()
            if (userName.isEmpty()) {
                // Validation stops at the first empty field, so an empty email is reported even
                // when the password is also empty.
                Utility.validateField(emailEditText, resources, R.string.login_sign_in_hint_user_name, R.string.is_required_text_m)
                return@setOnClickListener
            }

            val password: String = passwordTextView?.text.toString()
            if (password.isEmpty()) {
                Utility.validateField(passwordTextView, resources, R.string.login_sign_in_hint_password, R.string.is_required_text_f)
                return@setOnClickListener
            }

            // login runs only when both fields are non-empty and a connection is available;
            // otherwise the no-internet message is shown.
            if (ErrorMessagesUIHelper.isInternetAvailable(this)) {
                presenter.login(userName, password)
            } else {
                ErrorMessagesUIHelper.showNoInternetMessage(this)
            }
        }
        passwordTextView?.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER
                ) {
                UIUtility.hideKeyboard(this)
                startSessionButton?.performClick()
                true
            } else {
                false
            }
        }

        forgotPasswordButton?.setOnClickListener {
            LogEventUtility.logEvent("Clicked Forget Password")
            goToForgotPasswordScreen()
        }
    }

    override fun goToPreHomeScreen() {
        UIUtility.hideKeyboard(this)
        router.goToPreHomeScreen()
    }

    override fun goToPhoneConfirmationScreen() {
        UIUtility.hideKeyboard(this)
        // Passes an empty phone and no social network.
        router.goToPhoneConfirmationScreen("", null)
    }

    override fun goToForgotPasswordScreen() {
        UIUtility.hideKeyboard(this)
        // Hands over whatever is typed in the email field, which may be empty.
        router.goToForgotPasswordScreen(emailEditText?.text.toString())
    }

    override fun showLoadingDialog() {
        dialog?.show()
    }

    override fun hideLoadingDialog() {
        dialog?.dismiss()
    }

    override fun goToDeepLinkAction(action: Action) {
        router.goToDeepLinkAction(action)
    }

    private fun startRegistrationService() {
        // The service starts only when the presenter reports that the notification token is saved.
        if (presenter.isNotificationTokenSaved()) {
            val intent = Intent(this@LoginActivity, RegistrationIntentService::class.java)
            startService(intent)
        }
    }

}
