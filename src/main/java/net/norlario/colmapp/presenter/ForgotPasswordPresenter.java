/*
 * Asks the server to send a password-reset email for an address and shows the outcome in alert
 * dialogs. The single static method checks connectivity, shows a non-cancelable progress dialog,
 * enqueues the service call and dismisses the dialog in whichever callback runs. A response
 * without an error body shows the server's message and finishes the activity once that alert's
 * callback fires. An error body is parsed, and its message is shown only for codes 412 or 404. A
 * transport failure shows a generic try-again alert and is recorded in Crashlytics.
 */
package net.norlario.colmapp.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Map;

import net.norlario.colmapp.R;
import net.norlario.colmapp.client.TokenRefresherCallback;
import net.norlario.colmapp.client.WebServiceClient;
import net.norlario.colmapp.core.Presenter;
import net.norlario.colmapp.model.dto.BaseResponse;
import net.norlario.colmapp.model.dto.ForgotPasswordResponse;
import net.norlario.colmapp.utils.Callback;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.Utility;
import net.norlario.colmapp.view.forgot_password.ForgotPasswordActivity;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotPasswordPresenter extends Presenter<ForgotPasswordActivity> {

    private static final String TAG = ForgotPasswordPresenter.class.getName();

    /**
     * Static and given its own activity, so it can be called without a presenter instance; that
     * activity hosts every dialog and is the one finished on success.
     */
    public static void resetPassword(final String email, final Activity activity) {
        if (Utility.isInternetAvailable(activity)) {
            // The dialog can't be dismissed by the back key or by touching outside it, so the user
            // stays on the screen until the request answers.
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Cargando...");

            Call<BaseResponse<ForgotPasswordResponse>> callApi = WebServiceClient.getInstance().getColmappService().requestPasswordReset(email);

            // Shown only after the call object is built and just before enqueue, so every path
            // that reaches a callback also reaches a dismiss.
            progressDialog.show();
            callApi.enqueue(new TokenRefresherCallback<BaseResponse<ForgotPasswordResponse>>() {
                @Override
                public void onResponseCompleted(Call<BaseResponse<ForgotPasswordResponse>> call, Response<BaseResponse<ForgotPasswordResponse>> response, String errorJson) {
                    // Dismissed before any alert is built, so the alert is not drawn under the
                    // spinner.
                    progressDialog.dismiss();
                    Log.d(TAG, " onResponse... this is the response body: " + response.body());

                    // A missing error body is taken as success, and the body's message is the text
                    // the user reads.
                    if (response.errorBody() == null) {

                        UIUtility.showAlertWithoutTheme(activity, response.body().getMessage(), activity.getResources().getString(R.string.alert_label_information), new Callback() {
                            @Override
                            public void execute(Map<String, Object> map) {
                                // The screen closes only after the user acknowledges the alert,
                                // not as soon as the response arrives.
                                activity.finish();
                            }
                        });
                    } else {

                        try {
                            // The error body's JSON is turned into a BaseResponse to get the
                            // server's own code and message; the raw body can be consumed only
                            // once.
                            BaseResponse baseResponse = Utility.parseError(response.errorBody().string());
                            // The branch is chosen by the code inside the parsed body, not by the
                            // HTTP status; any other code shows no alert, so the user only sees
                            // the spinner vanish.
                            if (BaseResponse.CODE_412.equals(baseResponse.getCode()) || BaseResponse.CODE_404.equals(baseResponse.getCode())) {
                                UIUtility.showAlertWithoutTheme(activity, null, baseResponse.getMessage(), activity.getResources().getString(R.string.alert_label_information));
                            }
                        } catch (IOException e) {
                            // Reached when reading the error body fails: the exception is reported
                            // and the generic try-again text is shown instead of a server message.
                            FirebaseCrashlytics.getInstance().recordException(e);
                            UIUtility.showAlertWithoutTheme(activity, null, activity.getResources().getString(R.string.alert_label_error_try_again), activity.getResources().getString(R.string.alert_label_information));
                            Log.e(TAG, "error trying to reset password", e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<ForgotPasswordResponse>> call, Throwable t) {
                    // Covers network errors and conversion failures, where no response exists; the
                    // user gets the same generic try-again alert.
                    progressDialog.dismiss();
                    UIUtility.showAlertWithoutTheme(activity, null, activity.getResources().getString(R.string.alert_label_error_try_again), activity.getResources().getString(R.string.alert_label_information));
                    Log.e(TAG, " onFailure... there was an error...: ", t);
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            });

        } else {
            // When offline, no call is built and no spinner is shown; only the no-internet dialog
            // appears.
            UIUtility.showNoInternetDialog(activity);
        }
    }

}
