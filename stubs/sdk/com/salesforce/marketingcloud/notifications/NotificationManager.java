// Stand-in for the Salesforce Marketing Cloud SDK (not served here): builds the default notification locally; analytics redirection is inert.
package com.salesforce.marketingcloud.notifications;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationManager {

    private static final String DEFAULT_CHANNEL_ID = "com.salesforce.marketingcloud.DEFAULT_CHANNEL";
    private static final String DEFAULT_CHANNEL_NAME = "Marketing";

    private NotificationManager() {
    }

    public static String createDefaultNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationManager manager =
                    (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME,
                        android.app.NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return DEFAULT_CHANNEL_ID;
    }

    public static NotificationCompat.Builder getDefaultNotificationBuilder(Context context, NotificationMessage message,
                                                                           String channelId, int smallIconResId) {
        // The message is ignored here: the builder carries only the channel, the icon and
        // auto-cancel, whereas the SDK's default builder also fills in the title and text from the
        // message.
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIconResId)
                .setAutoCancel(true);
    }

    public static PendingIntent redirectIntentForAnalytics(Context context, PendingIntent pendingIntent,
                                                           NotificationMessage message, boolean autoCancel) {
        return pendingIntent;
    }
}
