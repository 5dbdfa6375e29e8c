/*
 * Broadcast receiver that starts a one-time location fix each time it is triggered, as it is by
 * the repeating alarm in LocationUtils.
 */
package net.obvirix.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

public class LocationReceiver extends BroadcastReceiver implements LocationResult{

  @Override
  public void onReceive(Context context, Intent intent) {
    // A new tracker is built on every broadcast, so no state carries over from one alarm to the
    // next.
    LocationTracker locTracker = new LocationTracker(context,this);
    locTracker.startUpdates();
  }

  /**
   * This callback is empty, so the fix is only kept through the tracker's AppSession store.
   */
  @Override
  public void gotLocation(Location location){
    //Got the location!
  }
}
