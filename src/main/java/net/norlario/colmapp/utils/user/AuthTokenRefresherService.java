/*
 * Renews the current customer's server session token and reports the outcome asynchronously
 * through a Callback, as a map whose "success" entry is true or false. refreshAuthToken picks a
 * path from the stored customer: guest login, Facebook, Google, or email and password. The two
 * social paths first renew the provider's own token, then hand it to socialNetworkLogin, which
 * shares the server call and token parsing with the email path. createLoginBaseRequest builds the
 * common request body from the stored customer and the saved push token, and the social paths add
 * the network label and token on top.
 */
package net.norlario.colmapp.utils.user;

import android.content.Context;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import net.norlario.colmapp.client.WebServiceClient;
import net.norlario.colmapp.core.ColmappApplication;
import net.norlario.colmapp.model.dto.BaseRequest;
import net.norlario.colmapp.model.dto.BaseResponse;
import net.norlario.colmapp.model.dto.LoginGuestResponse;
import net.norlario.colmapp.model.dto.LoginRegisterResponse;
import net.norlario.colmapp.model.dto.LoginRequest;
import net.norlario.colmapp.model.entities.Customer;
import net.norlario.colmapp.utils.Callback;
import net.norlario.colmapp.utils.ColmappPreferences;
import net.norlario.colmapp.utils.Utility;
import net.norlario.colmapp.utils.login.LoginHelper;

import retrofit2.Call;
import retrofit2.Response;

public class AuthTokenRefresherService {

    public static final String TAG = AuthTokenRefresherService.class.getSimpleName();
    /**
     * Key under which each result map given to a callback holds a Boolean outcome; callers read it
     * to learn whether the refresh worked.
     */
    public static final String SUCCESS_KEY = "success";

    private Context mContext;
    /**
     * Built once per instance and reused; it is connected at the start of each Google refresh and
     * disconnected once the sign-in result has been handled.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Uses the application context, so this instance and its Google client hold no Activity.
     */
    public AuthTokenRefresherService() {
        this.mContext = ColmappApplication.getApplication().getApplicationContext();
        createGoogleApiClient();
    }

    /**
     * Takes the caller's context as is; if it is an Activity, the Google client built here is tied
     * to that Activity.
     */
    public AuthTokenRefresherService(Context context) {
        this.mContext = context;
        createGoogleApiClient();
    }

    /**
     * Builds the client only when none exists, so the call from the Google refresh keeps the same
     * client; connection failures are only logged and never reach any refresh callback.
     */
    private void createGoogleApiClient(){

        GoogleSignInOptions gso = LoginHelper.INSTANCE.getGoogleSignInOptionsInstance(mContext);

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.d(TAG, "Connection Failed: " + connectionResult.getErrorMessage());
                        }
                    })
                    .build();
        }
    }

    /**
     * Order of checks matters: a customer with no entity id is treated as a guest before the token
     * is looked at; "facebook" is tested before "google", so an id token containing both goes the
     * Facebook way; a null id token or one naming neither falls to email and password login.
     * Example: entity id set and id token containing "google" leads to
     * googleAuthenticationTokenRefresh.
     */
    public void refreshAuthToken(Callback callback){

        Customer customer = UserUtility.getCustomer();

        if (UserUtility.getCustomer().getEntity_id() == null){
            guestAuthenticationTokenRefresh(callback);
        } else if (customer.getId_token() != null && customer.getId_token().contains("facebook")) {
            facebookAuthenticationTokenRefresh(callback);
        } else if (customer.getId_token() != null && customer.getId_token().contains("google")) {
            googleAuthenticationTokenRefresh(callback);
        } else {
            normalAuthenticationTokenRefresh(callback);
        }

    }

    /**
     * Push token is read from preferences and is null if none was ever saved; email and password
     * come from the customer stored in the repository at the moment of the call.
     */
    private BaseRequest<LoginRequest> createLoginBaseRequest(){

        Customer customer = UserUtility.getCustomer();
        String gcm_token = ColmappApplication.getPreferences().getString(ColmappPreferences.TOKEN.getProperty(), null);
        BaseRequest<LoginRequest> baseRequest = new BaseRequest<>(new LoginRequest());
        baseRequest.getData().setCustomerUsername(customer.getEmail());
        baseRequest.getData().setCustomerPassword(customer.getPassword());
        baseRequest.getData().setImei(Utility.getDeviceImei(ColmappApplication.getApplication().getApplicationContext()));

        baseRequest.getData().setNotificationKey(gcm_token);

        return baseRequest;
    }

    /**
     * A response carrying data is parsed back into the stored customer through the returned token;
     * a missing body or data, or any exception while parsing, reports false.
     */
    private void normalAuthenticationTokenRefresh(Callback callback){
        BaseRequest<LoginRequest> baseRequest = createLoginBaseRequest();

        WebServiceClient.getInstance().getColmappService().login(baseRequest).enqueue(new retrofit2.Callback<BaseResponse<LoginRegisterResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<LoginRegisterResponse>> call, Response<BaseResponse<LoginRegisterResponse>> response) {

                Map<String, Object> result = new HashMap<>();

                // Retrofit leaves body() null for non-2xx responses, so this check also turns HTTP
                // errors into a false result.
                if (response.body() != null && response.body().getData() != null) {
                    try {
                        LoginHelper.INSTANCE.parseCustomerFromToken(UserUtility.getCustomer(), response.body().getData().getToken());
                        result.put(SUCCESS_KEY, true);
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage(), e);
                        result.put(SUCCESS_KEY, false);
                    }
                } else {
                    result.put(SUCCESS_KEY, false);
                }

                callback.execute(result);

            }

            @Override
            public void onFailure(Call<BaseResponse<LoginRegisterResponse>> call, Throwable t) {
                // Only this path records network failures to Crashlytics; the other paths just log
                // them.
                FirebaseCrashlytics.getInstance().recordException(t);
                Log.d(TAG, t.getMessage(), t);

                Map<String, Object> result = new HashMap<>();
                result.put(SUCCESS_KEY, false);
                callback.execute(result);
            }
        });
    }

    /**
     * Server step shared by the Facebook and Google paths. A 2xx response with no body or data
     * throws inside the try, is caught and reported as false.
     */
    private void socialNetworkLogin(BaseRequest<LoginRequest> baseRequest, Callback callback){

        WebServiceClient.getInstance().getColmappService().socialLogin(baseRequest).enqueue(new retrofit2.Callback<BaseResponse<LoginRegisterResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<LoginRegisterResponse>> call, Response<BaseResponse<LoginRegisterResponse>> response) {

                Log.d(TAG, " onResponse... this is the response body: " + response.body());

                Map<String, Object> result = new HashMap<>();

                if (response.isSuccessful()) {
                    try {
                        LoginHelper.INSTANCE.parseCustomerFromToken(UserUtility.getCustomer(), response.body().getData().getToken());
                        result.put(SUCCESS_KEY, true);
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage(), e);
                        result.put(SUCCESS_KEY, false);
                    }
                } else {
                    result.put(SUCCESS_KEY, false);
                }

                callback.execute(result);

            }

            @Override
            public void onFailure(Call<BaseResponse<LoginRegisterResponse>> call, Throwable t) {
                Log.d(TAG, t.getMessage(), t);
                Map<String, Object> result = new HashMap<>();
                result.put(SUCCESS_KEY, false);
                callback.execute(result);
            }
        });
    }

    /**
     * The request is built before the asynchronous Facebook refresh, so it carries the email,
     * password and push token as they are now. A failed refresh reports false without contacting
     * the server.
     */
    private void facebookAuthenticationTokenRefresh(Callback callback) {
        final BaseRequest<LoginRequest> baseRequest = createLoginBaseRequest();

        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                // The new Facebook token is saved on the customer first, then copied from there
                // into the request.
                UserUtility.getCustomer().setSocialNetworkToken(accessToken.getToken());
                baseRequest.getData().setSocialNetwork(LoginHelper.SocialNetwork.FACEBOOK.getLabel());
                baseRequest.getData().setToken(UserUtility.getCustomer().getSocialNetworkToken());

                socialNetworkLogin(baseRequest, callback);
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException e) {
                Log.d(TAG, e.getMessage(), e);
                Map<String, Object> result = new HashMap<>();
                result.put(SUCCESS_KEY, false);
                callback.execute(result);
            }
        });
    }

    /**
     * Tries a silent Google sign-in. If the result is already available it is handled at once;
     * otherwise a ResultCallback handles it later. Success updates the customer from the sign-in
     * result, whose social token is then sent through socialNetworkLogin; failure reports false
     * with no server call.
     */
    private void googleAuthenticationTokenRefresh(Callback callback) {

        Log.d(TAG, "trying to login with google");

        // The constructor has already built the client, so this normally does nothing.
        createGoogleApiClient();
        mGoogleApiClient.connect();

        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {

            Log.d(TAG, "login with google isDone");

            GoogleSignInResult result = opr.get();
            if (!result.isSuccess()) {
                mGoogleApiClient.disconnect();
                Map<String, Object> failure = new HashMap<>();
                failure.put(SUCCESS_KEY, false);
                callback.execute(failure);
                return;
            }
            // Must run before createLoginBaseRequest and the token read below, since both take
            // their values from the customer this call updates.
            LoginHelper.INSTANCE.parseCustomerFromGoogleSignInResult(result);
            BaseRequest<LoginRequest> baseRequest = createLoginBaseRequest();
            baseRequest.getData().setSocialNetwork(LoginHelper.SocialNetwork.GOOGLE.getLabel());
            baseRequest.getData().setToken(UserUtility.getCustomer().getSocialNetworkToken());

            socialNetworkLogin(baseRequest, callback);

            // Runs right after the server call is enqueued, not after it finishes;
            // socialNetworkLogin does not use the Google client.
            mGoogleApiClient.disconnect();
        } else {
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {

                    Log.d(TAG, "login with google isSuccess: " + googleSignInResult.isSuccess());

                    // Only filled on the failure branch; on success the outcome comes from
                    // socialNetworkLogin.
                    Map<String, Object> result = new HashMap<>();

                    if (googleSignInResult.isSuccess()) {
                        LoginHelper.INSTANCE.parseCustomerFromGoogleSignInResult(googleSignInResult);

                        BaseRequest<LoginRequest> baseRequest = createLoginBaseRequest();
                        baseRequest.getData().setSocialNetwork(LoginHelper.SocialNetwork.GOOGLE.getLabel());
                        baseRequest.getData().setToken(UserUtility.getCustomer().getSocialNetworkToken());

                        socialNetworkLogin(baseRequest, callback);
                    } else {
                        result.put(SUCCESS_KEY, false);
                        callback.execute(result);
                    }

                    mGoogleApiClient.disconnect();
                }
            });
        }
    }

    /**
     * Uses fixed guest credentials and the device IMEI, not any stored customer data. On success
     * the returned token is saved as the guest login token. On an error status the error body is
     * parsed only for logging, and a parse failure is recorded to Crashlytics; either way the
     * caller gets false.
     */
    private void guestAuthenticationTokenRefresh(Callback callback) {

        final BaseRequest<LoginRequest> baseRequest = new BaseRequest<>(new LoginRequest());
        baseRequest.getData().setCustomerUsername("guest_user@mail.example");
        baseRequest.getData().setCustomerPassword("GUEST_PASSWORD");
        baseRequest.getData().setImei(Utility.getDeviceImei());

        WebServiceClient.getInstance().getColmappService().guestLogin(baseRequest).enqueue(new retrofit2.Callback<BaseResponse<LoginGuestResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<LoginGuestResponse>> call, Response<BaseResponse<LoginGuestResponse>> response) {

                Log.d(TAG, " onResponse... this is the response body: " + response.body());

                Map<String, Object> result = new HashMap<>();

                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    UserUtility.setGuestLoginToken(response.body().getData().getToken());
                    result.put(SUCCESS_KEY, true);
                } else {
                    try {
                        BaseResponse baseResponse = Utility.parseError(response.errorBody().string());
                        Log.e(TAG, "error trying to parse error::" + baseResponse, new Exception(baseResponse.getMessage()));
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e(TAG, "error trying to parse error", e);
                    }
                    result.put(SUCCESS_KEY, false);
                }

                callback.execute(result);

            }

            @Override
            public void onFailure(Call<BaseResponse<LoginGuestResponse>> call, Throwable t) {
                Log.d(TAG, t.getMessage(), t);
                Map<String, Object> result = new HashMap<>();
                result.put(SUCCESS_KEY, false);
                callback.execute(result);
            }
        });
    }

}
