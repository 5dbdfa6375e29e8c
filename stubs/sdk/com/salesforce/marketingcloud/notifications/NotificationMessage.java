// Stand-in for the Salesforce Marketing Cloud SDK (not served here): a received Marketing Cloud notification.
package com.salesforce.marketingcloud.notifications;

import java.util.Map;

public abstract class NotificationMessage {

    public abstract Map<String, String> payload();
}
