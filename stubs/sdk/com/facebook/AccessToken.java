// Stands in for the Facebook SDK's sign-in: the signed-in account's access token, kept for the process. The token names
// its user the way a server can read it back (an unsigned JWT whose "sub" is the Facebook user id), since no Facebook
// server is here to ask.
package com.facebook;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    /** What the Graph API knows of this token's user: its /me answer. */
    final JSONObject user;

    public AccessToken(JSONObject user) {
        this.user = user;
        JSONObject claims = new JSONObject();
        try {
            claims.put("sub", user.getString("id"));
            claims.put("iat", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        token = encode("{\"alg\":\"none\"}") + "." + encode(claims.toString()) + ".";
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** A new token for the current token's user, as the SDK's refresh gets from the server. */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        if (current == null) {
            callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
            return;
        }
        current = new AccessToken(current.user);
        callback.OnTokenRefreshed(current);
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
