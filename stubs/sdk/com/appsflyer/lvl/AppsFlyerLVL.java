// Stands in for AppsFlyer's optional licence-verification library (com.appsflyer:lvl, not served here), which the
// AppsFlyer SDK calls when it logs events. A licence check can't be had here, so this one always refuses.
package com.appsflyer.lvl;

import android.content.Context;

public final class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("no licence server here"));
    }
}
