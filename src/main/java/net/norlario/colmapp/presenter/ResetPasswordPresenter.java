/*
 * Submits a new password together with the id and token passed in, after first checking for a
 * network connection. A successful update shows a confirmation whose callback signs the user out
 * and opens the pre-login screen. An error body is parsed, and only a CODE_412 error gets its own
 * message. A modal progress dialog spans the request and is dismissed in both the response and the
 * failure handler.
 */
package net.norlario.colmapp.presenter;

import android.app.ProgressDialog;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Map;

import net.norlario.colmapp.clean.features.prelogin.PreLoginActivity;
import net.norlario.colmapp.client.TokenRefresherCallback;
import net.norlario.colmapp.client.WebServiceClient;
import net.norlario.colmapp.core.Presenter;
import net.norlario.colmapp.model.dto.BaseRequest;
import net.norlario.colmapp.model.dto.BaseResponse;
import net.norlario.colmapp.model.dto.ResetPasswordRequest;
import net.norlario.colmapp.model.dto.ResetPasswordResponse;
import net.norlario.colmapp.utils.Callback;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.Utility;
import net.norlario.colmapp.view.forgot_password.ResetPasswordActivity;
import net.norlario.colmapp.view.profile.ProfileFragment;

import retrofit2.Call;
import retrofit2.Response;

public class ResetPasswordPresenter extends Presenter<ResetPasswordActivity> {

    private static final String TAG = ResetPasswordPresenter.class.getName();

    /**
     * With no connection reported by Utility.isInternetAvailable, this only shows the no-internet
     * dialog; otherwise the request is sent asynchronously and the method returns at once.
     */
    public void confirmPassword(Integer id, String token, String password) {
        if (Utility.isInternetAvailable(getActivity())) {

            final ProgressDialog pd = new ProgressDialog(getActivity());
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Cargando...");

            // The ResetPasswordRequest is built inside a BaseRequest, but only its inner data
            // object is passed to resetPassword, so the endpoint receives the unwrapped request.
            final BaseRequest<ResetPasswordRequest> reqCustomer = new BaseRequest<>(new ResetPasswordRequest());
            reqCustomer.getData().setId(id);
            reqCustomer.getData().setToken(token);
            reqCustomer.getData().setPassword(password);


            Call<BaseResponse<ResetPasswordResponse>> call = WebServiceClient.getInstance().getColmappService().resetPassword(reqCustomer.getData());
            // The dialog is shown after the call is built and before enqueue, so each handler
            // below must dismiss it.
            pd.show();
            call.enqueue(new TokenRefresherCallback<BaseResponse<ResetPasswordResponse>>() {
                @Override
                public void onResponseCompleted(Call<BaseResponse<ResetPasswordResponse>> call, Response<BaseResponse<ResetPasswordResponse>> response, String message) {
                    Log.d(TAG, " onResponse... this is the response body: " + response.body());

                    // Dismissed before any branching, so the dialog closes even on paths that show
                    // nothing.
                    pd.dismiss();

                    if (response.errorBody() == null) {
                        // A 2xx status whose code does not match CODE_200 falls through with no
                        // alert.
                        if (BaseResponse.CODE_200.equals(response.code())) {

                            // after the password is updated, sign out and go back to the pre-login screen
                            UIUtility.showAlertWithoutTheme(getActivity(), "Contraseña actualizada exitosamente", "Información",
                                    new Callback() {
                                        @Override
                                        public void execute(Map<String, Object> params) {
                                            // Sign-out runs first, then the keyboard is hidden and
                                            // PreLoginActivity is started from the same activity.
                                            ProfileFragment.signOut(getActivity());
                                            UIUtility.hideKeyboard(getActivity());
                                            UIUtility.startActivity(getActivity(), PreLoginActivity.class);
                                        }
                                    });
                        }
                    }else {

                        try {
                            BaseResponse baseResponse = Utility.parseError(response.errorBody().string());

                            // Only the code parsed from the error body is checked; error codes
                            // other than CODE_412 produce no alert.
                            if (BaseResponse.CODE_412.equals(baseResponse.getCode())) {
                                UIUtility.showAlertWithoutTheme(getActivity(), null, "Numero telefonico no existe o no es valido", "Información");
                            }

                        } catch (IOException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            Log.e(TAG, "error trying to parse customer", e);
                        }

                    }

                }

                @Override
                public void onFailure(Call<BaseResponse<ResetPasswordResponse>> call, Throwable t) {
                    pd.dismiss();
                    // A failure only closes the dialog, logs and records the error; the user sees
                    // no alert.
                    Log.e(TAG, " onFailure... there was an error...: ", t);

                    FirebaseCrashlytics.getInstance().recordException(t);

                }
            });
        } else {
            UIUtility.showNoInternetDialog(getActivity());
        }
    }
}
