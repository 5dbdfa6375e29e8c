/*
 * Starts Google sign-in from an activity through one GoogleApiClient shared across the process.
 * loginWithGoogle checks connectivity, builds or reuses the client with the sign-in options from
 * LoginHelper, and launches the sign-in intent for result under request code 9001. The calling
 * activity must handle that result. The client is built against the first activity passed in and
 * auto-managed by it, and it is cleared when that activity is destroyed, so the next call builds a
 * fresh one. The activity must implement OnConnectionFailedListener, because it is cast to one.
 * The class is marked deprecated.
 */
package net.norlario.colmapp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Random;

import net.norlario.colmapp.clean.features.login.LoginActivity;
import net.norlario.colmapp.core.Presenter;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.Utility;
import net.norlario.colmapp.utils.login.LoginHelper;

@Deprecated
public class LoginPresenter extends Presenter<LoginActivity> {

    /**
     * Request code under which the activity receives the sign-in result in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Static, so the client is built once, bound to the first activity passed in, and reused on
     * later calls until that activity is destroyed.
     */
    private static GoogleApiClient googleApiClient;
    private static final String TAG = LoginPresenter.class.getName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private static GoogleApiClient getGoogleApiInstance(GoogleSignInOptions gso, FragmentActivity activity) {
        // Built lazily; while the field is non-null, later activities reuse the client built for
        // the first one.
        if (googleApiClient == null) {
            // nextInt(10001) gives an id from 0 to 10000 inclusive, used as the auto-manage client
            // id.
            int clientId = new Random().nextInt(10000 + 1);
            // The cast throws ClassCastException if the activity does not implement the listener;
            // loginWithGoogle catches it and only logs and reports it.
            GoogleApiClient.OnConnectionFailedListener listener = (GoogleApiClient.OnConnectionFailedListener) activity;
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .enableAutoManage(activity, clientId, listener)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addOnConnectionFailedListener(listener)
                    .build();
            // Captured so the observer clears the static field only while it still holds this
            // client, not one built later for another activity.
            final GoogleApiClient client = googleApiClient;
            activity.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // Clearing on ON_DESTROY means a recreated or different activity gets a new
                    // client bound to itself.
                    if (event == Lifecycle.Event.ON_DESTROY && googleApiClient == client) {
                        googleApiClient = null;
                    }
                }
            });
        }
        return googleApiClient;
    }

    public static void loginWithGoogle(FragmentActivity activity) {

        if (!Utility.isInternetAvailable(activity)) {
            UIUtility.showNoInternetDialog(activity);
        } else {
            try {
                LoginHelper loginHelper = LoginHelper.INSTANCE;
                // The options come from LoginHelper; they are used only when a new client has to
                // be built, since an existing client is returned unchanged.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(getGoogleApiInstance(loginHelper.getGoogleSignInOptionsInstance(activity), activity));
                activity.startActivityForResult(signInIntent, RC_SIGN_IN);
            } catch (Exception e) {
                Log.e(TAG, "error login in with google", e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }

    }

}
