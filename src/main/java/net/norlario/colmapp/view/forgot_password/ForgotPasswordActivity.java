/*
 * Shows the password-recovery screen. onCreate inflates the layout, attaches a new presenter, sets
 * the toolbar title and prefills the email-or-phone field from the launching intent, then wires
 * the listeners and logs a page view. The reset button reads the trimmed field and either shows a
 * required-field error or passes the value, with this activity, to the static
 * ForgotPasswordPresenter.resetPassword. The back button only finishes the screen.
 */
package net.norlario.colmapp.view.forgot_password;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.core.ColmappFullScreenActivity;
import net.norlario.colmapp.presenter.ForgotPasswordPresenter;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.Utility;

public class ForgotPasswordActivity extends ColmappFullScreenActivity<ForgotPasswordPresenter> {

    @BindView(R.id.emailPhoneNumberEditText)
    public EditText emailPhoneNumberEditText;
    @BindView(R.id.resetPasswordButton)
    public Button resetPasswordButton;
    @BindView(R.id.ib_back)
    public ImageButton backButton;
    @BindView(R.id.tv_toolbar_title)
    public TextView toolbarTitle;

    /**
     * Intent extra key whose string value prefills the input field; a caller that omits it makes
     * getStringExtra return null.
     */
    public static final String FORGOT_PASSWORD_EMAIL_PHONE_INTENT = "FORGOT_PASSWORD_EMAIL_PHONE_INTENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        presenter = new ForgotPasswordPresenter();
        setupPresenter();
        toolbarTitle.setText(getResources().getString(R.string.forgot_password_screen_title));
        String emailPhoneNumberText = getIntent().getStringExtra(FORGOT_PASSWORD_EMAIL_PHONE_INTENT);
        emailPhoneNumberEditText.setText(emailPhoneNumberText);
        setupEvents();
        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.RECOVER_PASSWORD);
    }

    private void setupEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordActivity.this.finish();
            }
        });
        // Consumes the Enter key-down event so pressing Enter in the field does nothing; other
        // keys, and the Enter key-up, fall through to default handling.
        emailPhoneNumberEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogEventUtility.logEvent("Clicked Recover Password");
                String email = emailPhoneNumberEditText.getText().toString().trim();
                if (email.isEmpty()) {
                    Utility.showNotValidError(ForgotPasswordActivity.this, emailPhoneNumberEditText, getResources(), R.string.forgot_password_phone_required_error_msg);
                    return;
                }
                // Goes through the static presenter method rather than the presenter field set in
                // onCreate.
                ForgotPasswordPresenter.resetPassword(email, ForgotPasswordActivity.this);
            }
        });
    }
}
