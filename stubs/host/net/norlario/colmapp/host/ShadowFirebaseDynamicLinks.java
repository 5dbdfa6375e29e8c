// Stands in for the part of Firebase Dynamic Links that the host (Robolectric) can't run: the SDK's client comes from
// the default FirebaseApp, which the app's Firebase project settings make on a device, and it asks Google Play services
// to resolve a link. Here getInstance() answers with a client that reads the link as Play services hand it to the app,
// in the intent's DYNAMIC_LINK_DATA extra (the SDK's own DynamicLinkData, read by the SDK's own serializer); an intent
// without it carries no dynamic link (null, as the SDK answers then). Applied to every run through
// robolectric.properties.
package net.norlario.colmapp.host;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseDynamicLinks.class)
public class ShadowFirebaseDynamicLinks {

    /** The extra in which Play services hand the app the link it was opened with. */
    public static final String EXTRA = "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA";

    private static final FirebaseDynamicLinks CLIENT = new FirebaseDynamicLinks() {
        @Override
        public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
            DynamicLinkData data = SafeParcelableSerializer.deserializeFromIntentExtra(intent, EXTRA, DynamicLinkData.CREATOR);
            return Tasks.forResult(data == null ? null : new PendingDynamicLinkData(data));
        }

        @Override
        public Task<PendingDynamicLinkData> getDynamicLink(Uri link) {
            throw new UnsupportedOperationException("not called by the app");
        }

        @Override
        public DynamicLink.Builder createDynamicLink() {
            throw new UnsupportedOperationException("not called by the app");
        }
    };

    @Implementation
    protected static FirebaseDynamicLinks getInstance() {
        return CLIENT;
    }
}
