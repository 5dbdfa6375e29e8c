/*
 * Schedules and cancels a repeating wake-up alarm that sends broadcasts to LocationReceiver, which
 * then takes a location fix each time. Both methods build the same PendingIntent from the same
 * receiver intent and request code 0. Because of that, cancelLocationMonitoring matches and
 * removes the alarm that setRepeatLocationService set.
 */
package net.obvirix.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import net.obvirix.commonutils.CommonMethods;

public final class LocationUtils {

    public final static String EMPTY_STRING = new String();

    public static void setRepeatLocationService(Context context) {
        // Calendar.getInstance gives the current time, so the first alarm fires at once.
        Calendar calendar = Calendar.getInstance();
        Intent locationIntent = new Intent(context, LocationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, locationIntent, 0);
        // Fires every 10 minutes, starting now
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device, and 600 * 1000 ms gives the
        // interval.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), (600 * 1000), pendingIntent);
        CommonMethods.printLog(context, "Start LocationMonitoring");
    }


    public static void cancelLocationMonitoring(Context context) {
        Intent locationIntent = new Intent(context, LocationReceiver.class);
        // This PendingIntent must match the one used when scheduling, with the same intent target
        // and request code, or cancel will remove nothing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, locationIntent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        CommonMethods.printLog(context, "Stop LocationMonitoring");
    }
}
