/*
 * Lets a user set a new password, using an id and a token delivered as intent extras. onCreate
 * builds the view and presenter and stores those extras. onResume makes sure a guest token exists
 * and starts an asynchronous generation when it is missing. The reset button checks length and
 * confirmation locally and only then passes id, token and password to the presenter, while the
 * back button goes to PreLoginActivity.
 */
package net.norlario.colmapp.view.forgot_password;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.features.prelogin.PreLoginActivity;
import net.norlario.colmapp.core.ColmappFullScreenFirstActivity;
import net.norlario.colmapp.presenter.ResetPasswordPresenter;
import net.norlario.colmapp.utils.ColmappCallBack;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.Utility;
import net.norlario.colmapp.utils.login.LoginHelper;
import net.norlario.colmapp.utils.user.UserUtility;

public class ResetPasswordActivity extends ColmappFullScreenFirstActivity<ResetPasswordPresenter> {

    @BindView(R.id.newPasswordEditText)
    public EditText newPasswordEditText;
    @BindView(R.id.confirmPasswordEditText)
    public EditText confirmPasswordEditText;
    @BindView(R.id.ib_back)
    public ImageButton backButton;
    @BindView(R.id.tv_toolbar_title)
    public TextView toolbarTitle;
    @BindView(R.id.resetPasswordButton)
    public Button resetPasswordButton;

    /**
     * Both stay null when the intent has no extras; if extras exist but lack "id", Bundle.getInt
     * yields 0.
     */
    private Integer mId;
    private String mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        presenter = new ResetPasswordPresenter();
        setupPresenter();
        toolbarTitle.setText(getResources().getString(R.string.forgot_password_screen_title));
        if (getIntent().getExtras() !=null){
            mId = getIntent().getExtras().getInt("id");
            mToken = getIntent().getExtras().getString("token");
        }
        setupEvents();
        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.RECOVER_PASSWORD);
    }

    @Override
    public void onResume() {
        if (UserUtility.getGuestLoginToken() == null || UserUtility.getGuestLoginToken().isEmpty()) {
            // Generation is asynchronous: the callback parses the guest customer from the stored
            // auth token later, so super.onResume and the rest of the screen proceed without
            // waiting.
            UserUtility.generateGuestToken(this, new ColmappCallBack<Boolean>() {
                @Override
                public void onReady(Boolean data) {
                    LoginHelper.INSTANCE.parseGuestCustomerFromToken(UserUtility.getCustomer(), UserUtility.getAuthToken());
                }
            });
        }
        super.onResume();
    }

    private void setupEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts PreLoginActivity and then finishes this one, so back does not simply pop
                // this screen.
                UIUtility.startSubActivity(ResetPasswordActivity.this, PreLoginActivity.class);
                ResetPasswordActivity.this.finish();
            }
        });

        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is not trimmed, so spaces count toward the six-character minimum:
                // "abc12" (5) is rejected and "abc123" (6) passes.
                String password = newPasswordEditText.getText().toString();
                if (password.length() < 6) {
                    Utility.showNotValidError(ResetPasswordActivity.this, newPasswordEditText, getResources(), R.string.register_password_not_valid);
                    return;
                }
                if (!password.equals(confirmPasswordEditText.getText().toString())) {
                    // A mismatch is reported on the new-password field, not on the confirmation
                    // field.
                    Utility.showNotValidError(ResetPasswordActivity.this, newPasswordEditText, getResources(), R.string.register_password_not_same);
                    return;
                }
                presenter.confirmPassword(mId,mToken,password);
            }
        });
    }
}
