/*
 * Static facade through which the app reads and writes the current customer, auth and guest
 * tokens, app settings and feedback question lists. Most members forward to the UserRepository or
 * SettingsRepository singletons. The order-refresh flag, order count, not-logged-in token and
 * adult LiveData live only in static fields of this class, so they return to their initial values
 * when the process restarts. It also requests a guest token from the server, reporting through a
 * ColmappCallBack, and saves the installed app version code in preferences so it can be read back
 * later.
 */
package net.norlario.colmapp.utils.user;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.norlario.colmapp.clean.data.source.local.PreferencesManager;
import net.norlario.colmapp.clean.data.source.repositories.SettingsRepository;
import net.norlario.colmapp.clean.data.source.repositories.UserRepository;
import net.norlario.colmapp.client.WebServiceClient;
import net.norlario.colmapp.core.ColmappApplication;
import net.norlario.colmapp.model.dto.BaseRequest;
import net.norlario.colmapp.model.dto.BaseResponse;
import net.norlario.colmapp.model.dto.LoginGuestResponse;
import net.norlario.colmapp.model.dto.LoginRequest;
import net.norlario.colmapp.model.entities.Customer;
import net.norlario.colmapp.model.entities.FeedbackQuestion;
import net.norlario.colmapp.model.entities.Settings;
import net.norlario.colmapp.utils.ColmappCallBack;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.Utility;

import org.jose4j.jwt.JwtClaims;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserUtility {

    private static final String TAG = UserUtility.class.getName();
    private static String notLoginAuthToken;
    /**
     * Starts false; only setIsRefreshingOrders changes it, and every caller shares the one value.
     */
    private static Boolean isRefreshingOrders = false;
    /**
     * Starts at -1 rather than 0; only setOrdersCount changes it.
     */
    private static Integer ordersCount = -1;

    /**
     * Holds true from the start, so observers that subscribe before any update receive true.
     */
    private static MutableLiveData<Boolean> isAdultObserver = new MutableLiveData<>(true);

    private static AuthTokenRefresherService authTokenRefresherService = null;

    /**
     * Created during class initialization from the application object, so that object must already
     * exist the first time UserUtility is touched.
     */
    private static PreferencesManager preferencesManager = new PreferencesManager(ColmappApplication.application.getApplicationContext());

    public static Customer getCustomer() {
        return UserRepository.INSTANCE.getCustomer();
    }

    public static boolean isAdultGuest() {
        // Read from preferences; it is separate from isAdultObserver, and nothing here keeps the
        // two in step.
        return preferencesManager.guestUserIsAdult();
    }

    public static void setCustomer(Customer customer) {
        UserRepository.INSTANCE.setCustomer(customer);
    }

    public static Boolean getIsRefreshingOrders() {
        return isRefreshingOrders;
    }

    public static void setIsRefreshingOrders(Boolean isRefreshingOrders) {
        UserUtility.isRefreshingOrders = isRefreshingOrders;
    }

    public static boolean isGuestUser() {
        return UserRepository.INSTANCE.isGuest();
    }

    public static String getNotLoginAuthToken() {
        return notLoginAuthToken;
    }

    public static void setNotLoginAuthToken(String notLoginAuthToken) {
        UserUtility.notLoginAuthToken = notLoginAuthToken;
    }

    @Deprecated
    public static AuthTokenRefresherService getAuthTokenRefresherService() {
        if (authTokenRefresherService == null){
            authTokenRefresherService = new AuthTokenRefresherService(ColmappApplication.getApplication().getApplicationContext());
        }
        return authTokenRefresherService;
    }

    /**
     * Builds JWT claims for a non-logged-in user; the claims are neither signed nor stored.
     */
    @Deprecated
    public static void generateNotLoginAuthToken(String name) {
        // Integer division drops the milliseconds, for example 1,700,000,000,123 ms gives
        // 1,700,000,000 s.
        Long nowSec = Calendar.getInstance().getTimeInMillis()/1000;
        String iat = String.valueOf(nowSec);
        String iss = "www.issuer.example";
        String nbf = String.valueOf(nowSec);
        // 3600 * 12 = 43,200 seconds, so the expiry is 12 hours after the issue time.
        String exp = String.valueOf(nowSec + (3600 * 12));

        // The private claims created by the user goes here.
        String fullname = name;
        JwtClaims claims = new JwtClaims();
        // Each claim is set as a string, not as a number.
        claims.setClaim("iat", iat);
        claims.setClaim("iss", iss);
        claims.setClaim("nbf", nbf);
        claims.setClaim("exp", exp);
        claims.setClaim("data", fullname);
    }

    /**
     * Without internet it only shows the no-internet dialog and never invokes callBack, so callers
     * must not wait on it in that case.
     */
    public static void generateGuestToken(Activity activity, ColmappCallBack<Boolean> callBack) {
        if (Utility.isInternetAvailable(activity)){
            BaseRequest<LoginRequest> baseRequest = new BaseRequest<>(new LoginRequest());
            baseRequest.getData().setCustomerUsername("guest_user@mail.example");
            baseRequest.getData().setCustomerPassword("GUEST_PASSWORD");
            baseRequest.getData().setImei(Utility.getDeviceImei(activity));

            WebServiceClient.getInstance().getColmappService().guestLogin(baseRequest).enqueue(new Callback<BaseResponse<LoginGuestResponse>>() {
                @Override
                public void onResponse(Call<BaseResponse<LoginGuestResponse>> call, Response<BaseResponse<LoginGuestResponse>> response) {

                    Log.d(TAG, " onResponse... this is the response body: " + response.body());

                    if (response.isSuccessful()) {
                        // A 2xx response's body and data are read without null checks; the token
                        // replaces the stored guest token before the callback receives true.
                        UserUtility.setGuestLoginToken(response.body().getData().getToken());
                        callBack.onReady(true);
                    } else {
                        // The server error dialog appears only when the error body parses; if
                        // parsing throws, the exception is recorded instead. The finally block
                        // makes sure the callback receives false in both cases.
                        try {
                            BaseResponse baseResponse = Utility.parseError(response.errorBody().string());
                            Log.e(TAG, "error trying to parse error::" + baseResponse, new Exception(baseResponse.getMessage()));
                            Utility.showServerError(activity, new Exception("Ha ocurrido un error en la aplicación, favor intentar más tarde."));
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            Log.e(TAG, "error trying to parse error", e);
                        } finally {
                            callBack.onReady(false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<LoginGuestResponse>> call, Throwable t) {
                    // Clears the not-logged-in token, shows the error dialog, records the failure
                    // and reports false.
                    UserUtility.setNotLoginAuthToken(null);
                    Utility.showServerError(activity, new Exception("Ha ocurrido un error en la aplicación, favor intentar más tarde."));
                    Log.e(TAG, " onFailure... there was an error...: ", t);
                    FirebaseCrashlytics.getInstance().recordException(t);
                    callBack.onReady(false);
                }
            });
        } else {
            UIUtility.showNoInternetDialog(activity);
        }
    }

    public static String getAuthToken() {
        return UserRepository.INSTANCE.getAuthToken();
    }

    public static Integer getOrdersCount() {
        return ordersCount;
    }

    public static void setOrdersCount(Integer ordersCount) {
        UserUtility.ordersCount = ordersCount;
    }

    public static boolean isNotValidToken() {
        // True for a null or empty token; the repository is read up to twice.
        return getAuthToken() == null || getAuthToken().isEmpty();
    }

    public static Customer getLoggedInCustomer() {
        // Falls back to the customer saved in preferences when the repository has none or its
        // customer lacks an entity id; the fallback's result is returned as is.
        Customer customer = UserRepository.INSTANCE.getCustomer();

        if (customer == null || customer.getEntity_id() == null) {
            customer = new PreferencesManager(ColmappApplication.getApplication()).getCustomer();
        }

        return customer;
    }

    public static String getStoredAppVersionCode(){

        // Returns an empty string when no version code has been stored yet.
        return ColmappApplication.getPreferences().getString("app_version_code", "");
    }

    public static String getAppVersionCode(Context context){

        // Converts the integer versionCode to text, for example 57 becomes "57"; if the package is
        // not found it logs and returns "".
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            return String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, e.getMessage(), e);
        }

        return "";
    }

    /**
     * Writes under the same key that getStoredAppVersionCode reads, so right after this call the
     * stored and installed codes match.
     */
    public static void storeAppVersionCode(){

        ColmappApplication.getPreferences().putString("app_version_code",
                getAppVersionCode(ColmappApplication.getApplication()));
    }

    public static List<Settings> getAppSettings() {
        return SettingsRepository.INSTANCE.getSettings();
    }

    public static void setAppSettings(List<Settings> list) {
        SettingsRepository.INSTANCE.setSettings(list);
    }

    public static String getCurrentHash() {
        return SettingsRepository.INSTANCE.getCurrentHash();
    }

    public static void setCurrentHash(String hash) {
        SettingsRepository.INSTANCE.setCurrentHash(hash);
    }

    public static String getPrivacyText() {
        return SettingsRepository.INSTANCE.getPrivacyText();
    }

    public static void setPrivacyText(String privacyText) {
        SettingsRepository.INSTANCE.setPrivacyText(privacyText);
    }

    public static String getTermsText() {
        return SettingsRepository.INSTANCE.getTermsText();
    }

    public static void setTermsText(String termsText) {
        SettingsRepository.INSTANCE.setTermsText(termsText);
    }

    public static List<Integer> getFeedback_rate_questions() {
        return SettingsRepository.INSTANCE.getFeedbackRateQuestions();
    }

    public static void setFeedback_rate_questions(List<Integer> rate_questions) {
        SettingsRepository.INSTANCE.setFeedbackRateQuestions(rate_questions);
    }

    public static List<Integer> getFeedback_cancel_questions() {
        return SettingsRepository.INSTANCE.getFeedbackCancelQuestions();
    }

    public static List<Integer> getFeedbackNotReceivedQuestions() {
        return SettingsRepository.INSTANCE.getFeedbackNotReceivedQuestions();
    }

    public static List<Integer> getFeedbackRateCheckinQuestions(){
        return SettingsRepository.INSTANCE.getFeedbackRateCheckinQuestions();
    }

    public static void setFeedbackRateCheckinQuestions(List<Integer> feedbackRateCheckinQuestions) {
        SettingsRepository.INSTANCE.setFeedbackRateCheckinQuestions(feedbackRateCheckinQuestions);
    }

    public static void setFeedbackNotReceivedQuestions(List<Integer> feedbackNotReceivedQuestions) {
        SettingsRepository.INSTANCE.setFeedbackNotReceivedQuestions(feedbackNotReceivedQuestions);
    }

    public static void setFeedback_cancel_questions(List<Integer> cancel_questions) {
        SettingsRepository.INSTANCE.setFeedbackCancelQuestions(cancel_questions);
    }

    public static List<FeedbackQuestion> getFeedbackQuestions() {
        return SettingsRepository.INSTANCE.getFeedbackQuestions();
    }

    public static void setFeedbackQuestions(List<FeedbackQuestion> rate_questions) {
        SettingsRepository.INSTANCE.setFeedbackQuestions(rate_questions);
    }

    public static String getInviteLink() {
        return SettingsRepository.INSTANCE.getInviteLink();
    }

    public static void setInviteLink(String inviteLink) {
        SettingsRepository.INSTANCE.setInviteLink(inviteLink);
    }

    public static String getInviteCode() {
        return SettingsRepository.INSTANCE.getInviteCode();
    }

    public static void setInviteCode(String inviteCode) {
        SettingsRepository.INSTANCE.setInviteCode(inviteCode);
    }

    public static Map<Settings.Code, Settings> getAppSettingsMap() {
        return SettingsRepository.INSTANCE.getAppSettingsMap();
    }

    public static String getGuestLoginToken() {
        // The guest token lives in UserRepository, separate from the notLoginAuthToken field of
        // this class.
        return UserRepository.INSTANCE.getGuestLoginToken();
    }

    public static void setGuestLoginToken(String guestLoginToken) {
        UserRepository.INSTANCE.setGuestLoginToken(guestLoginToken);
    }

    public static MutableLiveData<Boolean> getIsAdultObserver() {
        return isAdultObserver;
    }

    /**
     * An instance method, although it replaces a static field; observers attached to the old
     * LiveData get no further updates after the swap.
     */
    public void setIsAdultObserver(MutableLiveData<Boolean> isAdultObserver){
        UserUtility.isAdultObserver = isAdultObserver;
    }
}
