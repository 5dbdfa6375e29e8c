// Stands in for the Facebook SDK's deferred app links (an ads host): inert, no deferred link is ever fetched.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
    }

    public Uri getTargetUri() {
        return null;
    }
}
