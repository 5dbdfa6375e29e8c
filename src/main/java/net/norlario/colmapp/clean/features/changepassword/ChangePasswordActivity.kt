/*
 * Runs the change-password screen: it binds views with ButterKnife, attaches a
 * ChangePasswordPresenter and checks the input locally before passing it to the presenter. A click
 * first rejects a new password equal to the current one, then a mismatched confirmation, and only
 * after both checks pass tests for network access. Each field error is cleared as soon as that
 * field gains focus again. The overridden View methods expose a non-cancelable progress dialog and
 * a closing alert to the presenter.
 */
package net.norlario.colmapp.clean.features.changepassword

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.google.android.material.textfield.TextInputLayout
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.UIUtility

class ChangePasswordActivity : BaseActivity(), ChangePasswordContract.View {

    /**
     * Set in onCreate; a click that arrived before that would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: ChangePasswordPresenter

    lateinit var progressDialog: ProgressDialog

    @BindView(R.id.toolbar_title)
    @JvmField
    var toolbarTitle: TextView? = null

    @BindView(R.id.currentPassword)
    @JvmField
    var currentPasswordEditText: EditText? = null

    @BindView(R.id.newPassword)
    @JvmField
    var newPasswordEditText: EditText? = null

    @BindView(R.id.confirmNewPassword)
    @JvmField
    var confirmNewPasswordEditText: EditText? = null

    @BindView(R.id.newPasswordTextInputLayout)
    @JvmField
    var newPasswordTextInputLayout: TextInputLayout? = null

    @BindView(R.id.confirmNewPasswordTextInputLayout)
    @JvmField
    var confirmNewPasswordTextInputLayout: TextInputLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_change_password)

        // The bound fields stay null until this runs, so it has to come after setContentView and
        // before setupViews, whose ?. calls would otherwise do nothing.
        setupViewBinds()

        progressDialog = setUpProgressDialog()

        presenter = ChangePasswordPresenter()
        presenter.attach(this)

        setupViews()
    }


    private fun setupViews() {
        toolbarTitle?.setText(R.string.account_screen_title)

        // Gaining focus clears an earlier error so the user can retype without a stale message.
        newPasswordEditText?.setOnFocusChangeListener(object: android.view.View.OnFocusChangeListener{
            override fun onFocusChange(view: android.view.View, hasFocus: Boolean) {
                if(hasFocus) {
                    showNewPasswordValidationError(false)
                }
            }
        })

        confirmNewPasswordEditText?.setOnFocusChangeListener(object: android.view.View.OnFocusChangeListener{
            override fun onFocusChange(view: android.view.View, hasFocus: Boolean) {
                if(hasFocus) {
                    showConfirmPasswordValidationError(false)
                }
            }
        })

    }

    @OnClick(R.id.changePassword)
    fun changePassword() {
        val newPassword = newPasswordEditText?.text.toString()
        val currentPassword = currentPasswordEditText?.text.toString()
        val confirmNewPassword = confirmNewPasswordEditText?.text.toString()

        // Order matters: with current "abc", new "abc" and confirm "xyz", only the new-password
        // error appears, and a mismatch is reported only once the new password differs from the
        // current one.
        if(newPassword == currentPassword) {
            showNewPasswordValidationError(true)
        } else if(newPassword != confirmNewPassword) {
            showConfirmPasswordValidationError(true)
        } else {

            val isNetworkAvailable = ErrorMessagesUIHelper.isInternetAvailable(this)

            if(isNetworkAvailable) {
                // The confirmation is passed along even though it has already been checked equal
                // to the new password.
                presenter.changePassword(newPassword, currentPassword, confirmNewPassword)
            } else {
                ErrorMessagesUIHelper.showNoInternetMessage(this)
            }
        }
    }

    @OnClick(R.id.back_button)
    fun backButton() {
        finish()
    }

    private fun showNewPasswordValidationError(show: Boolean) {
        if(show) {
            // The error text and the enabled flag are set together, and clearing both also removes
            // the space the error line took up.
            newPasswordTextInputLayout?.error = getString(R.string.change_password_new_password_validation)
            newPasswordTextInputLayout?.isErrorEnabled = true
        } else {
            newPasswordTextInputLayout?.error = null
            newPasswordTextInputLayout?.isErrorEnabled = false
        }

    }

    private fun showConfirmPasswordValidationError(show: Boolean) {
        if(show) {
            confirmNewPasswordTextInputLayout?.error = getString(R.string.change_password_confirm_password_validation)
            confirmNewPasswordTextInputLayout?.isErrorEnabled = true
        } else {
            confirmNewPasswordTextInputLayout?.error = null
            confirmNewPasswordTextInputLayout?.isErrorEnabled = false
        }

    }


    private fun setUpProgressDialog(): ProgressDialog {
        val progressDialog = ProgressDialog(this)
        // Neither back nor an outside touch dismisses it, so it stays up until hideLoadingDialog
        // is called.
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setMessage(getString(R.string.change_password_loading_dialog))
        return progressDialog
    }

    override fun showLoadingDialog() {
        progressDialog.show()
    }

    override fun hideLoadingDialog() {
        progressDialog.dismiss()
    }

    override fun showMessageAndClose(message: String) {
        UIUtility.showAlertWithoutTheme(this, message,
            getString(R.string.alert_label_information), object : Callback {
                override fun execute(params: Map<String, Any>) {
                    // The screen closes only once the alert's callback runs, not when the message
                    // is first shown.
                    finish()
                }
            })
    }
}
