// Stands in for the Google Play services sign-in screen, which the host (Robolectric) has not: it answers the
// sign-in request that the SDK starts (SignInHubActivity) with the account the user picks, as a SafeParcel that the
// SDK's own CREATOR reads, with an id token naming it, and saves that account with the options the app asked for,
// as Play services does at an interactive sign-in. ShadowGoogleSignIn answers later silent sign-ins from there.
package net.norlario.colmapp.host;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Collections;

public final class GoogleSignInService {

    private GoogleSignInService() {
    }

    /** The result of the sign-in screen that [request] started, once the user picked this account. */
    public static Intent signIn(Context context, Intent request, String id, String givenName, String familyName, String email) {
        String claims = Base64.encodeToString(("{\"sub\":\"" + id + "\",\"email\":\"" + email + "\"}").getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.writeString(parcel, 2, id, false);
        SafeParcelWriter.writeString(parcel, 3, "eyJhbGciOiJSUzI1NiJ9." + claims + ".firma", false);
        SafeParcelWriter.writeString(parcel, 4, email, false);
        SafeParcelWriter.writeString(parcel, 5, givenName + " " + familyName, false);
        SafeParcelWriter.writeLong(parcel, 8, System.currentTimeMillis() / 1000 + 3600);
        SafeParcelWriter.writeString(parcel, 9, id, false);
        SafeParcelWriter.writeTypedList(parcel, 10, Collections.<Scope>emptyList(), false);
        SafeParcelWriter.writeString(parcel, 11, givenName, false);
        SafeParcelWriter.writeString(parcel, 12, familyName, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        Storage.getInstance(context).saveDefaultGoogleSignInAccount(account, requestedOptions(request));
        return new Intent().putExtra("googleSignInAccount", account);
    }

    /** The options in the request's SignInConfiguration (its SafeParcel field 5). */
    private static GoogleSignInOptions requestedOptions(Intent request) {
        SignInConfiguration config = request.getBundleExtra("config").getParcelable("config");
        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        GoogleSignInOptions options = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int field = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(field) == 5) {
                options = SafeParcelReader.createParcelable(parcel, field, GoogleSignInOptions.CREATOR);
            } else {
                SafeParcelReader.skipUnknownField(parcel, field);
            }
        }
        parcel.recycle();
        return options;
    }
}
