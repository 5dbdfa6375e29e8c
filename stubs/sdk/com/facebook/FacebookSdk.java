// Stands in for the Facebook SDK's sign-in (the served SDK needs an app id the code never names): the app only asks whether the SDK was initialised, and nothing initialises it.
package com.facebook;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return false;
    }
}
