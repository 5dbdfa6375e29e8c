/*
 * Drives a six-digit SMS code screen: the phone number arrives through intent extras and is shown
 * formatted, and a once-a-second countdown runs before the resend button appears. Each digit field
 * moves focus forward when filled, and steps back when delete is pressed in an empty field. Every
 * text change re-checks whether all six fields hold one character; if so, the joined code goes to
 * the validateCode service. A successful validation is handed to the subclass through routeTo.
 * Resend calls validatePhone and restarts the countdown.
 */
package net.norlario.colmapp.view.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel;
import net.norlario.colmapp.client.TokenRefresherCallback;
import net.norlario.colmapp.client.WebServiceClient;
import net.norlario.colmapp.core.ColmappFullScreenActivity;
import net.norlario.colmapp.model.dto.BaseRequest;
import net.norlario.colmapp.model.dto.BaseResponse;
import net.norlario.colmapp.model.dto.ValidatePhoneCodeRequest;
import net.norlario.colmapp.model.dto.ValidatePhoneCodeResponse;
import net.norlario.colmapp.model.dto.ValidatePhoneRequest;
import net.norlario.colmapp.model.dto.ValidatePhoneResponse;
import net.norlario.colmapp.presenter.SmsCodePresenter;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.Utility;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Subclasses implement routeTo, which decides where a validated code leads.
 */
public abstract class AbstractSMSCodeConfirmationActivity extends ColmappFullScreenActivity<SmsCodePresenter> {
    private static final String TAG = AbstractSMSCodeConfirmationActivity.class.getName();
    /**
     * Background timer that drives the resend countdown. It is replaced by a new instance on each
     * successful resend, because a cancelled Timer takes no further tasks, and it is cancelled in
     * onDestroy.
     */
    private Timer timerCounter;
    @BindView(R.id.resendCounterText)
    public TextView resendCounterText;
    @BindView(R.id.changeNumberButton)
    public TextView changeNumberButton;
    @BindView(R.id.callMeButton)
    public Button callMeButton;

    @BindView(R.id.resendCodeButton)
    public Button resendCodeButton;

    @BindView(R.id.codeDigit0)
    public EditText codeDigit0;
    @BindView(R.id.codeDigit1)
    public EditText codeDigit1;
    @BindView(R.id.codeDigit2)
    public EditText codeDigit2;
    @BindView(R.id.codeDigit3)
    public EditText codeDigit3;
    @BindView(R.id.codeDigit4)
    public EditText codeDigit4;
    @BindView(R.id.codeDigit5)
    public EditText codeDigit5;
    /**
     * Field order here is the digit order of the code. The array is only filled in onResume, so
     * getCode expects onResume to have run; isInputComplete counts an unset field as empty.
     */
    private EditText[] editTexts = new EditText[6];
    @BindView(R.id.userPhoneNumberConfirmationInCode)
    public TextView userPhoneNumberConfirmationInCode;
    @BindView(R.id.toolbar_title)
    public TextView toolbarTitle;
    @BindView(R.id.backButton)
    public ImageButton backButton;
    /**
     * Number sent with the code in validate. It is the raw extra or the model's number, not the
     * formatted text shown on screen.
     */
    protected String phoneNumber;
    protected boolean isExistingCustomer;
    /**
     * Optional parcelable extra; when present, its phone number overrides the phoneNumber extra.
     */
    protected RegisterPresentationModel registerPresentationModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_code_validation);
        presenter = new SmsCodePresenter();
        setupPresenter();
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        isExistingCustomer = getIntent().getBooleanExtra("isExistingCustomer", false);
        registerPresentationModel = getIntent().getParcelableExtra("REGISTER_REQUEST_BUNDLE");

        // Example: the phoneNumber extra is 5551234567 but the model holds 5559876543, so
        // 5559876543 is shown and validated.
        if (registerPresentationModel != null) {
            phoneNumber = registerPresentationModel.getPhoneNumber();
        }

        // The first tick runs at once and later ticks follow every second; the task posts each
        // tick to the UI thread.
        timerCounter = new Timer();
        timerCounter.schedule(generateCounterTimerTask(), 0, 1000);
        toolbarTitle.setText(R.string.sms_confirmation_title);
        // The formatting watcher is attached before setText so the initial number is shown
        // formatted, and the resend handler depends on that formatted length.
        userPhoneNumberConfirmationInCode.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        userPhoneNumberConfirmationInCode.setText(phoneNumber);
        codeDigit0.requestFocus();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                UIUtility.hideKeyboard(AbstractSMSCodeConfirmationActivity.this);
                AbstractSMSCodeConfirmationActivity.this.finish();
            }
        });

        resendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "this is the phone number : " + userPhoneNumberConfirmationInCode.getText());
                String formattedPhone = userPhoneNumberConfirmationInCode.getText().toString();
                // Only a fully formatted ten-digit number passes: (555) 123-4567 has 14 characters
                // and strips to 5551234567. With any other length the click does nothing.
                if (!formattedPhone.isEmpty() && formattedPhone.length() == 14) {
                    String phone = formattedPhone.replaceAll("\\D", "");
                    // The dialog cannot be cancelled, so the screen stays blocked until the
                    // callback dismisses it.
                    ProgressDialog dialog = new ProgressDialog(AbstractSMSCodeConfirmationActivity.this);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage("Cargando...");


                    BaseRequest<ValidatePhoneRequest> baseRequest = new BaseRequest<>(new ValidatePhoneRequest());
                    baseRequest.getData().setImei(Utility.getDeviceImei(AbstractSMSCodeConfirmationActivity.this));
                    baseRequest.getData().setPhone(phone);
                    dialog.show();
                    WebServiceClient.getInstance().getColmappService().validatePhone(baseRequest).enqueue(new TokenRefresherCallback<BaseResponse<ValidatePhoneResponse>>() {

                        @Override
                        public void onResponseCompleted(Call<BaseResponse<ValidatePhoneResponse>> call, Response<BaseResponse<ValidatePhoneResponse>> response, String responseString) {
                            Log.d(TAG, " onResponse... this is the response body: " + response.body());
                            // Dismiss failures are logged and reported instead of thrown, so the
                            // rest of the callback still runs.
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                Log.e(TAG, "error dismissing dialog", e);
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                            if (response.isSuccessful()) {
                                // A cancelled Timer cannot take new tasks, so a fresh Timer and a
                                // fresh task restart the countdown from 30.
                                timerCounter.cancel();
                                timerCounter = new Timer();
                                timerCounter.schedule(generateCounterTimerTask(), 0, 1000);
                            } else {
                                // On a non-successful reply the running countdown is left as it is
                                // and only an alert is shown.
                                UIUtility.showAlertWithoutTheme(AbstractSMSCodeConfirmationActivity.this, "Ha ocurrido un error tratando de valildar su numero Telefonico", "");
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<ValidatePhoneResponse>> call, Throwable t) {
                            UIUtility.showAlertWithoutTheme(AbstractSMSCodeConfirmationActivity.this, "Ha ocurrido un error tratando de valildar su numero Telefonico", "");
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                Log.e(TAG, "error dismissing dialog", e);
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    });
                }
            }
        });

        // Completeness is checked before focus moves, so the keystroke that fills the last empty
        // field triggers validation from inside this callback.
        codeDigit0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                isInputComplete();
                if (codeDigit0.getText().toString().length() == 1) {
                    codeDigit1.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        codeDigit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                isInputComplete();
                if (codeDigit1.getText().toString().length() == 1) {
                    codeDigit2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        codeDigit1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Fires on the key press of delete, before the field handles it, and only when
                // this field is already empty.
                // It then steps back to the previous field and clears it, so backspace walks
                // through the digits.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && codeDigit1.getText().toString().isEmpty()) {
                    // Clearing codeDigit0 fires its watcher, which re-runs isInputComplete and
                    // finds the code incomplete.
                    codeDigit0.requestFocus();
                    codeDigit0.setText("");
                }
                // Returning false leaves the delete event to the field's default handling.
                return false;
            }
        });


        codeDigit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                isInputComplete();
                if (codeDigit2.getText().toString().length() == 1) {
                    codeDigit3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        codeDigit2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Same backstep as for codeDigit1, one field further along. codeDigit0 has no key
                // listener because there is no field before it.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && codeDigit2.getText().toString().isEmpty()) {
                    codeDigit1.requestFocus();
                    codeDigit1.setText("");
                }
                return false;
            }
        });

        codeDigit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                isInputComplete();
                if (codeDigit3.getText().toString().length() == 1) {
                    codeDigit4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        codeDigit3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && codeDigit3.getText().toString().isEmpty()) {
                    codeDigit2.requestFocus();
                    codeDigit2.setText("");
                }
                return false;
            }
        });

        codeDigit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                isInputComplete();
                if (codeDigit4.getText().toString().length() == 1) {
                    // Moving focus to the last field completes the forward chain that starts at
                    // codeDigit0.
                    codeDigit5.requestFocus();

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        codeDigit4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && codeDigit4.getText().toString().isEmpty()) {
                    codeDigit3.requestFocus();
                    codeDigit3.setText("");
                }
                return false;
            }
        });

        // The last field has no next field to focus, so filling it only re-checks the code.
        codeDigit5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                isInputComplete();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        codeDigit5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Delete in the empty last field clears codeDigit4 and moves there; repeated
                // presses walk back to codeDigit0.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && codeDigit5.getText().toString().isEmpty()) {
                    codeDigit4.requestFocus();
                    codeDigit4.setText("");
                }
                return false;
            }
        });

        changeNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen without a result, like the back button but without hiding the
                // keyboard.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The array is filled here, so isInputComplete and getCode see the bound fields only from
        // the first onResume onward.
        editTexts[0] = codeDigit0;
        editTexts[1] = codeDigit1;
        editTexts[2] = codeDigit2;
        editTexts[3] = codeDigit3;
        editTexts[4] = codeDigit4;
        editTexts[5] = codeDigit5;
        InputMethodManager imm;
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard state each time the screen resumes.
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onDestroy() {
        // Stops further scheduled ticks so the task no longer posts updates to the destroyed
        // screen.
        timerCounter.cancel();
        super.onDestroy();
    }

    /**
     * Counts filled fields from the first one and stops at the first that is null or not exactly
     * one character, so only an unbroken run of six counts. Example: 1, 2, empty, 4, 5, 6 gives
     * count 2 and no validation, while six single digits give 6 and call validate. Every watcher
     * calls this, so validation fires on each change that leaves all six filled.
     */
    private boolean isInputComplete() {
        int count = 0;
        for (EditText editText : editTexts) {
            if (editText != null && editText.getText().length() == 1) {
                count++;
            } else {
                break;
            }
        }
        boolean isComplete = count == editTexts.length;
        Log.d(TAG, "isInputComplete::" + isComplete);
        if (isComplete) {
            validate(getCode());
        }
        return isComplete;
    }

    /**
     * Joins the fields in array order. It reads every entry, so it is only called after
     * isInputComplete has seen all six as non-null.
     */
    private String getCode() {
        StringBuilder builder = new StringBuilder();
        for (EditText editText : editTexts) {
            builder.append(editText.getText().toString());
        }
        return builder.toString();
    }

    /**
     * Shows the no-internet dialog and stops when offline. Otherwise it shows a progress dialog
     * and posts the code, phone number and device id. Any exception while building or enqueuing
     * the request, such as a non-numeric code in Integer.valueOf, is logged and the dialog is
     * dismissed without an alert.
     */
    private void validate(final String code) {

        if (!Utility.isInternetAvailable(this)) {
            UIUtility.showNoInternetDialog(this);
            return;
        }

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Cargando...");

        try {
            if (!isFinishing()) {
                dialog.show();
            }

            BaseRequest<ValidatePhoneCodeRequest> params = new BaseRequest<>(new ValidatePhoneCodeRequest());
            // The code is sent as a number, so leading zeros are lost: 012345 is sent as 12345.
            params.getData().setCode(Integer.valueOf(code));
            params.getData().setPhone(phoneNumber);
            params.getData().setDeviceId(Utility.getDeviceImei(AbstractSMSCodeConfirmationActivity.this));
            WebServiceClient.getInstance().getColmappService().validateCode(params).enqueue(new TokenRefresherCallback<BaseResponse<ValidatePhoneCodeResponse>>() {
                @Override
                public void onResponseCompleted(Call<BaseResponse<ValidatePhoneCodeResponse>> call, Response<BaseResponse<ValidatePhoneCodeResponse>> response, String responseString) {
                    Log.d(TAG, "onResponse: " + response);
                    if (response.isSuccessful()) {
                        // On success the dialog is dismissed before routing, and the subclass
                        // picks the next step from the response data.
                        ValidatePhoneCodeResponse validatePhoneCodeResponse = response.body().getData();
                        dialog.dismiss();
                        routeTo(AbstractSMSCodeConfirmationActivity.this, validatePhoneCodeResponse, phoneNumber);
                    } else {
                        try {
                            // Reading the error body can throw IOException, which is logged,
                            // reported and shown in an alert. The dialog is dismissed in both cases.
                            BaseResponse baseResponse = Utility.parseError(response.errorBody().string());
                            // The server's error message fills both message arguments, with Error
                            // as the title.
                            UIUtility.showAlertWithoutTheme(AbstractSMSCodeConfirmationActivity.this, String.valueOf(baseResponse.getMessage()), baseResponse.getMessage(), "Error");

                        } catch (IOException e) {
                            Log.e(TAG, "Error parsing response from server", e);
                            FirebaseCrashlytics.getInstance().recordException(e);
                            UIUtility.showAlertWithoutTheme(AbstractSMSCodeConfirmationActivity.this, "Ha ocurrido un error tratando de valildar su numero Telefonico", "");
                        } finally {
                            dialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<ValidatePhoneCodeResponse>> call, Throwable t) {
                    // Network or conversion failures dismiss the dialog, show the generic alert,
                    // and are logged and reported.
                    dialog.dismiss();
                    UIUtility.showAlertWithoutTheme(AbstractSMSCodeConfirmationActivity.this, "Ha ocurrido un error tratando de valildar su numero Telefonico", "");
                    Log.e(TAG, " onFailure... there was an error...: ", t);
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            });
        } catch (final Exception e) {
            Log.e(TAG, "error trying to auto validate code", e);
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Called after a successful validation with the parsed response and the phone number that was
     * validated.
     */
    public abstract void routeTo(Activity activity, ValidatePhoneCodeResponse response, String phoneNumber);

    /**
     * Each call builds a task with its own counter starting at 30. Each tick decrements before
     * displaying, so the first tick at time zero shows 29. After 30 ticks the counter reaches 0,
     * which hides the label and shows the resend button. The counter then keeps going negative,
     * which leaves that state unchanged.
     */
    private TimerTask generateCounterTimerTask() {
        return new TimerTask() {

            private int backwardsCounter = 30;

            @Override
            public void run() {
                // Timer runs tasks on its own background thread, so the counter and the views are
                // touched only inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        --backwardsCounter;
                        resendCounterText.setText(getString(R.string.sms_confirmation_code_resend_label, backwardsCounter));
                        resendCounterText.setVisibility(backwardsCounter <= 0 ? View.GONE : View.VISIBLE);
                        resendCodeButton.setVisibility(backwardsCounter > 0 ? View.GONE : View.VISIBLE);
                    }
                });
            }
        };
    }

}
