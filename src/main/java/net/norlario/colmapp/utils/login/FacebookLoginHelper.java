/*
 * Runs Facebook login through one shared helper and turns the result into a Customer for the
 * caller's FacebookCallBack. The two-argument getCustomerInstance registers a login callback on
 * the SDK's LoginManager with the helper's CallbackManager, then starts login with read
 * permissions. On success the callback waits for the current Profile if it is not loaded yet, then
 * requests the user's Graph fields. It fills the Customer through parseCustomerFromFacebookResult
 * before calling onSuccess; SDK errors, a null Graph result and parse failures go to onError,
 * while a cancelled login only logs an event.
 */
package net.norlario.colmapp.utils.login;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.newrelic.com.google.gson.Gson;
import com.newrelic.com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.norlario.colmapp.model.dto.FacebookUser;
import net.norlario.colmapp.model.entities.Customer;
import net.norlario.colmapp.model.entities.SocialNetworkData;
import net.norlario.colmapp.utils.LogEventUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to do Facebook login.
 *
 */
public class FacebookLoginHelper {

    private static final String TAG = FacebookLoginHelper.class.getName();
    /**
     * picture.type(large) is what yields the nested picture data URL that
     * parseCustomerFromFacebookResult reads.
     */
    private final static String FACEBOOK_FIELDS = "id,name,link,birthday,email,picture.type(large),gender";
    private static final java.util.List<String> FACEBOOK_PERMISSIONS =
            Arrays.asList("public_profile", "email", "user_friends", "user_birthday");

    private static FacebookLoginHelper ourInstance;

    private CallbackManager callbackManager;

    private FacebookLoginHelper() {

        callbackManager = CallbackManager.Factory.create();

    }

    /**
     * Synchronized so concurrent first calls create only one helper and therefore one
     * CallbackManager.
     */
    public static synchronized FacebookLoginHelper getInstance() {

        if (ourInstance == null) {
            ourInstance = new FacebookLoginHelper();
        }

        return ourInstance;

    }

    /**
     * The login callback registered in getCustomerInstance is attached to this manager, so the
     * login result has to be passed to it for that callback to run.
     */
    public CallbackManager getCallbackManager() {

        return callbackManager;

    }

    /**
     * Gets the {@link Customer} instance with the social network data.
     *
     * @param facebookCallBack callback for facebook
     */
    public void getCustomerInstance(final FacebookCallBack facebookCallBack) {

        // One Customer per registration; it is filled in place and passed to onSuccess, so
        // repeated logins through the same registration fill the same object.
        final Customer customer = new Customer();

        LoginManager.getInstance()
                .registerCallback(callbackManager, new FacebookCallback<LoginResult>()
                {

                    ProfileTracker mProfileTracker;


                    @Override
                    public void onSuccess(LoginResult loginResult)
                    {

                        if (Profile.getCurrentProfile() == null) {

                            // The profile is not loaded yet; wait for it before requesting the user data
                            mProfileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile profile, final Profile currentProfile) {

                                    // The request is built inside the tracker callback, and the
                                    // profile handed in as currentProfile supplies the names and
                                    // id.
                                    GraphRequest request = GraphRequest.newMeRequest(
                                            AccessToken.getCurrentAccessToken(),
                                            new GraphRequest.GraphJSONObjectCallback() {
                                                @Override
                                                public void onCompleted(
                                                        JSONObject object,
                                                        GraphResponse response) {


                                                    // Tracking stops once the Graph response arrives,
                                                    // whether or not it holds data, so later profile
                                                    // changes start no further requests.
                                                    mProfileTracker.stopTracking();

                                                    // A null Graph object is reported to the caller
                                                    // through onError.
                                                    if(object ==  null) {
                                                        facebookCallBack.onError(new FacebookException("Facebook gave no profile"));
                                                        return;
                                                    }

                                                    try {

                                                        Customer parsedCustomer = parseCustomerFromFacebookResult(customer,currentProfile, object);
                                                        facebookCallBack.onSuccess(parsedCustomer, LoginHelper.SocialNetwork.FACEBOOK);

                                                    }
                                                    catch (Exception e) {
                                                        Log.e(TAG, "onSuccess::onCurrentProfileChanged()::onCompleted::error getting information from facebook.", e);
                                                        FirebaseCrashlytics.getInstance().recordException(e);
                                                        facebookCallBack.onError(e);
                                                    }

                                                }
                                            });

                                    Bundle parameters = new Bundle();
                                    // The fields parameter limits the response to FACEBOOK_FIELDS;
                                    // without it the me request returns only its default fields.
                                    parameters.putString("fields", FACEBOOK_FIELDS);
                                    request.setParameters(parameters);
                                    request.executeAsync();
                                }
                            };

                            // Tracking starts after mProfileTracker is assigned, so the field is
                            // set when onCompleted stops it.
                            mProfileTracker.startTracking();

                        }
                        else {

                            // The profile is read once here and captured for the response handler.
                            final Profile profile = Profile.getCurrentProfile();


                            GraphRequest request = GraphRequest.newMeRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(
                                                JSONObject object,
                                                GraphResponse response) {

                                            // Any exception from parsing, including one caused by
                                            // a null object, is logged, recorded and passed to
                                            // facebookCallBack.onError.
                                            try {

                                                Customer parsedCustomer = parseCustomerFromFacebookResult(customer,profile, object);
                                                facebookCallBack.onSuccess(parsedCustomer,
                                                                           LoginHelper.SocialNetwork.FACEBOOK);

                                            } catch (Exception e) {
                                                Log.e(TAG, "onSuccess::onCompleted::error getting information from facebook.", e);

                                                FirebaseCrashlytics.getInstance().recordException(e);
                                                facebookCallBack.onError(e);
                                            }

                                        }
                                    });

                            Bundle parameters = new Bundle();
                            parameters.putString("fields", FACEBOOK_FIELDS);
                            request.setParameters(parameters);
                            request.executeAsync();

                        }

                    }


                    @Override
                    public void onCancel() {

                        // A cancelled login reaches neither onSuccess nor onError of
                        // facebookCallBack; it is only logged as an analytics event with no
                        // parameters and a debug line.
                        LogEventUtility.logEvent("User Registration Incomplete", new HashMap<>());

                        Log.d("Cancel", "Facebook Login...");
                    }

                    @Override
                    public void onError(FacebookException e) {

                        Log.e(TAG, "Error trying to log in to Facebook", e);
                        // SDK login errors are logged and forwarded unchanged.
                        facebookCallBack.onError(e);

                    }

                });


    }

    /**
     * Registers the callback and starts the Facebook login with read permissions.
     * @param activity        activity to log in in to facebook
     * @param facebookCallBack to handle callback
     */
    public void getCustomerInstance(final Activity activity, final FacebookCallBack facebookCallBack) {

        // The callback is registered before login starts so the result has a handler; each call
        // registers a new callback with a new Customer.
        getCustomerInstance(facebookCallBack);
        LoginManager.getInstance().logInWithReadPermissions(activity, FACEBOOK_PERMISSIONS);

    }

    public static Customer parseCustomerFromFacebookResult(Customer customer, Profile profile, JSONObject jsonObject) throws JSONException {

        // Names and the profile id come from the Profile, not the Graph JSON; id_token is the id
        // prefixed with "facebook", and the token comes from the current access token, which must
        // be non-null.
        customer.setFirstname(profile.getFirstName());
        customer.setLastname(profile.getLastName());
        customer.setId_token("facebook" + profile.getId());
        customer.setSocialNetworkToken(AccessToken.getCurrentAccessToken().getToken());

        // A response without an email field gives an empty email rather than null.
        if(jsonObject.has("email")) {

            customer.setEmail(jsonObject.getString("email"));

        }
        else {
            customer.setEmail("");
        }

        GsonBuilder gsonb = new GsonBuilder();
        Gson fbGson = gsonb.create();
        // The whole response is mapped again with Gson into FacebookUser for gender, name, id and
        // picture; the URL is read through getPicture().getData(), so the response must carry
        // picture data, and any exception here is caught by both callers and sent to onError.
        FacebookUser facebookUser = fbGson.fromJson(jsonObject.toString(), FacebookUser.class);

        SocialNetworkData socialNetworkData = new SocialNetworkData();
        socialNetworkData.setGender(facebookUser.getGender());
        socialNetworkData.setName(facebookUser.getName());
        socialNetworkData.setProfilePictureUrl(facebookUser.getPicture().getData().getUrl());
        socialNetworkData.setSocialNetwork("facebook");
        socialNetworkData.setUserId(facebookUser.getId());

        // The customer's image URL is the same large picture URL kept in the social network data.
        customer.setImageUrl(socialNetworkData.getProfilePictureUrl());
        customer.setSocialNetworkData(socialNetworkData);

        return customer;
    }

    public void signOut() {

        // Logs out of the Facebook SDK only; the singleton and its CallbackManager stay as they
        // are.
        LoginManager.getInstance().logOut();

    }

    /**
     * Callback for Facebook to get information when login.
     *
     */
    public interface FacebookCallBack {

        /**
         * Receives the filled Customer and, from this helper, always FACEBOOK as the network.
         */
        void onSuccess(Customer result, final LoginHelper.SocialNetwork socialNetwork);
        /**
         * Receives SDK login errors, a null Graph result in the profile-tracker path and any
         * parsing exception; never called on cancel.
         */
        void onError(Exception e);

    }

}
