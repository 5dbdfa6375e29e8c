/*
 * Callback that receives a single Location once a fix is obtained.
 */
package net.obvirix.location;

import android.location.Location;

public interface LocationResult{
  public void gotLocation(Location location);
}
