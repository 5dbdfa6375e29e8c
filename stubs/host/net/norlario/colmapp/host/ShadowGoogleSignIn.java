// Stands in for the Google Play services sign-in service, which the host (Robolectric) has not, in its answer to a
// silent sign-in: it signs the user in again with the account saved at her last interactive sign-in
// (GoogleSignInService), or answers that she must sign in (SIGN_IN_REQUIRED) when there is none. The answer is ready
// at once, as the SDK's own answers from a saved sign-in are. Applied to every run through robolectric.properties.
package net.norlario.colmapp.host;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// zzh is the SDK's obfuscated sign-in entry (play-services-auth 17.0.0); its zzc(GoogleApiClient, Context,
// GoogleSignInOptions, boolean) is the silent sign-in that GoogleSignInApi.silentSignIn and GoogleSignInClient call.
@Implements(className = "com.google.android.gms.auth.api.signin.internal.zzh")
public class ShadowGoogleSignIn {

    @Implementation
    protected static OptionalPendingResult<GoogleSignInResult> zzc(GoogleApiClient client, Context context,
            GoogleSignInOptions options, boolean savedOnly) {
        GoogleSignInAccount account = Storage.getInstance(context).getSavedDefaultGoogleSignInAccount();
        GoogleSignInResult result = account != null
                ? new GoogleSignInResult(account, Status.RESULT_SUCCESS)
                : new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
        return PendingResults.immediatePendingResult(result, client);
    }
}
