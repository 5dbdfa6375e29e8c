/*
 * Validates a phone number for a screen whose next step is left to subclasses through routeTo.
 * onCreate loads the layout, creates the presenter, reads the number and flags from the launching
 * intent, wires the handlers and fills the field. Confirming strips non-digits, needs exactly ten
 * digits, then posts the number with the device IMEI while a non-cancelable dialog blocks the
 * screen. Success passes the response and the digits-only number to routeTo. Errors show an alert
 * and re-enable the field. Toolbar back and system back both hide the keyboard and sign out, then
 * either open pre-login or finish.
 */
package net.norlario.colmapp.view.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.features.prelogin.PreLoginActivity;
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel;
import net.norlario.colmapp.client.TokenRefresherCallback;
import net.norlario.colmapp.client.WebServiceClient;
import net.norlario.colmapp.core.ColmappFullScreenActivity;
import net.norlario.colmapp.model.dto.BaseRequest;
import net.norlario.colmapp.model.dto.BaseResponse;
import net.norlario.colmapp.model.dto.ValidatePhoneRequest;
import net.norlario.colmapp.model.dto.ValidatePhoneResponse;
import net.norlario.colmapp.presenter.PhonePresenter;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.Utility;
import net.norlario.colmapp.utils.login.LoginHelper;

import retrofit2.Call;
import retrofit2.Response;

public abstract class AbstractPhoneConfirmationActivity extends ColmappFullScreenActivity<PhonePresenter> {

    private static final String TAG = AbstractPhoneConfirmationActivity.class.getName();
    /**
     * These four public fields are filled by the view binding class from the matching R ids.
     */
    @BindView(R.id.userPhoneNumber)
    public EditText userPhoneNumber;
    @BindView(R.id.phoneConfirmationButton)
    public Button confirmationButton;
    @BindView(R.id.toolbarTitle)
    public TextView toolbarTitle;
    @BindView(R.id.back_buttom)
    public ImageButton backButton;

    /**
     * Chooses the exit path in closeKeyboardAndFindish: reopen pre-login when true, finish when
     * false.
     */
    private boolean isSilentLogin;
    protected String phoneNumber;
    protected boolean isExistingCustomer;
    /**
     * Protected so subclasses can read it; this class only stores it.
     */
    protected RegisterPresentationModel registerPresentationModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_confirmation);
        this.presenter = new PhonePresenter();
        setupPresenter();
        this.toolbarTitle.setText(this.getResources().getString(R.string.validate_phone_title));
        // Missing extras give null for phoneNumber and registerPresentationModel, and false for
        // both flags.
        this.phoneNumber = getIntent().getStringExtra("phoneNumber");
        this.isExistingCustomer = getIntent().getBooleanExtra("isExistingCustomer", false);
        this.isSilentLogin = getIntent().getBooleanExtra("isSilentLogin", false);
        this.registerPresentationModel = getIntent().getParcelableExtra("REGISTER_REQUEST_BUNDLE");
        setUpEvents();
        userPhoneNumber.setText(phoneNumber);
        LogEventUtility.logEvent("Initiated Phone Validation");
    }

    private void setUpEvents() {
        // Asks for the soft keyboard to be shown when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        this.confirmationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(TAG, "this is the phone number : " + userPhoneNumber.getText());
                // The field stays disabled while a request is in flight. It is enabled again on
                // invalid input, on an error response, on failure, or in onResume. After success
                // it stays disabled until onResume.
                userPhoneNumber.setEnabled(false);

                // Example: "(809) 555-1234" strips to "8095551234", ten digits, and is sent. "+1
                // 809 555 1234" strips to eleven digits and is rejected.
                String phone = userPhoneNumber.getText().toString().replaceAll("\\D", "");

                // Non-digits are stripped first. Length is counted on the stripped value, and only
                // the stripped value is sent.
                if (!phone.isEmpty() && phone.length() == 10) {

                    // Neither back nor an outside touch can close the dialog, so only the dismiss
                    // calls below close it.
                    final ProgressDialog dialog = new ProgressDialog(AbstractPhoneConfirmationActivity.this);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage("Cargando...");
                    BaseRequest<ValidatePhoneRequest> validateRequest = new BaseRequest<>(new ValidatePhoneRequest());
                    validateRequest.getData().setImei(Utility.getDeviceImei(AbstractPhoneConfirmationActivity.this));
                    validateRequest.getData().setPhone(phone);
                    dialog.show();

                    Call<BaseResponse<ValidatePhoneResponse>> call = WebServiceClient.getInstance().getColmappService().validatePhone(validateRequest);

                    // The callback's onResponseCompleted receives the response; metaData is not
                    // used here.
                    call.enqueue(new TokenRefresherCallback<BaseResponse<ValidatePhoneResponse>>() {
                        @Override
                        public void onResponseCompleted(Call<BaseResponse<ValidatePhoneResponse>> call, Response<BaseResponse<ValidatePhoneResponse>> response, String metaData) {
                            Log.d(TAG, " onResponse... this is the response body: " + String.valueOf(response.body()));
                            // Both an HTTP success code and non-null data are needed for the
                            // success path; anything else goes to the error branch.
                            if (response.isSuccessful() && response.body().getData() != null) {
                                LogEventUtility.logEvent("Sent Phone Number");
                                ValidatePhoneResponse validatePhoneResponse = response.body().getData();
                                // The dialog is dismissed before routeTo so it does not stay over
                                // the next screen.
                                dialog.dismiss();
                                routeTo(AbstractPhoneConfirmationActivity.this, validatePhoneResponse, phone);
                            } else {
                                BaseResponse<ValidatePhoneResponse> baseResponse;
                                try {
                                    // The error body is parsed into a BaseResponse, and its
                                    // message is shown. If reading the body throws IOException, it
                                    // is logged and a generic message is shown. The finally block
                                    // still restores the field and the dialog.
                                    baseResponse = Utility.parseError(response.errorBody().string());
                                    String errorMessage = String.valueOf(baseResponse.getMessage());
                                    UIUtility.showAlertWithoutTheme(AbstractPhoneConfirmationActivity.this, errorMessage, baseResponse.getMessage(), "");
                                } catch (IOException e) {
                                    Log.e(TAG, "Error parsing response from server", e);
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    UIUtility.showAlertWithoutTheme(AbstractPhoneConfirmationActivity.this, "Ha ocurrido un error tratando de valildar su numero Telefonico", "");
                                } finally {
                                    userPhoneNumber.setEnabled(true);
                                    dialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<ValidatePhoneResponse>> call, Throwable throwable) {
                            // Network or conversion failures are reported, shown as a generic
                            // alert, and the field and dialog are restored as in the error branch.
                            FirebaseCrashlytics.getInstance().recordException(throwable);
                            UIUtility.showAlertWithoutTheme(AbstractPhoneConfirmationActivity.this, "Ha ocurrido un error tratando de valildar su numero Telefonico", "");
                            Log.e(TAG, " onError... this is the response body: " + String.valueOf(call), throwable);
                            userPhoneNumber.setEnabled(true);
                            dialog.dismiss();
                        }
                    });
                } else {
                    // The field was disabled before the check, so it is enabled again here along
                    // with the error hint.
                    userPhoneNumber.setError(getResources().getString(R.string.validate_phone_not_valid));
                    userPhoneNumber.setEnabled(true);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboardAndFindish(AbstractPhoneConfirmationActivity.this);
            }
        });
    }

    /**
     * Covers returning to this screen after routeTo, which leaves the field disabled on success.
     */
    @Override
    public void onResume() {
        super.onResume();
        userPhoneNumber.setEnabled(true);
    }

    /**
     * Receives this activity, the parsed response data and the digits-only number that was sent.
     */
    public abstract void routeTo(Activity currentActivity, ValidatePhoneResponse response, String phoneNumber);

    @Override
    public void onBackPressed() {
        // System back takes the same path as the toolbar back button.
        closeKeyboardAndFindish(this);
    }

    /**
     * Sign-out runs on both paths. With a silent login, PreLoginActivity is started through
     * UIUtility and this method does not finish the activity; otherwise the activity finishes. The
     * parameter is used only for hiding the keyboard.
     */
    private void closeKeyboardAndFindish(Activity activity) {
        UIUtility.hideKeyboard(activity);
        LoginHelper.INSTANCE.signOut(this);
        if (isSilentLogin) {
            UIUtility.startActivity(this, PreLoginActivity.class);
        } else {
            finish();
        }
    }
}
