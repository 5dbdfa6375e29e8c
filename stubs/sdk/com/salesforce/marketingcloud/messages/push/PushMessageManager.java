// Stand-in for the Salesforce Marketing Cloud SDK (not served here): inert push manager; no push is ever a Marketing Cloud one here.
package com.salesforce.marketingcloud.messages.push;

import com.google.firebase.messaging.RemoteMessage;

public class PushMessageManager {

    public PushMessageManager() {
    }

    public static boolean isMarketingCloudPush(RemoteMessage message) {
        return false;
    }

    public boolean handleMessage(RemoteMessage message) {
        return false;
    }

    public void setPushToken(String token) {
    }
}
