// Stand-in for Google Analytics v4 (its classes are not served here): an inert tracker; hits are sent nowhere and nothing is kept.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
