// Stands in for the Facebook SDK's sign-in. Its sign-in screen is the Facebook service: logInWithReadPermissions starts
// it for result, and whoever answers (a test) gives the account's "id", "first_name", "last_name" and "email" in the
// result data, or an "error" message; a cancelled screen is a cancelled sign-in. A signed-in account becomes the
// current access token and profile, and the Graph /me request answers with its fields.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent().setClassName(activity, "com.facebook.FacebookActivity")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
        } else if (data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else {
            try {
                String id = data.getStringExtra("id");
                String firstName = data.getStringExtra("first_name");
                String lastName = data.getStringExtra("last_name");
                JSONObject user = new JSONObject().put("id", id).put("name", firstName + " " + lastName)
                        .put("email", data.getStringExtra("email"))
                        .put("picture", new JSONObject().put("data", new JSONObject()
                                .put("url", "https://graph.facebook.com/" + id + "/picture?type=large")));
                AccessToken.setCurrentAccessToken(new AccessToken(user));
                Profile.setCurrentProfile(new Profile(id, firstName, lastName));
                callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
            } catch (JSONException e) {
                callback.onError(new FacebookException(e.getMessage()));
            }
        }
        return true;
    }
}
