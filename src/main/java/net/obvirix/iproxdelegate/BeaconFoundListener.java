/*
 * Callback for beacon events: a find, a proximity change, or an exit.
 */
package net.obvirix.iproxdelegate;

public interface BeaconFoundListener {

    public void onBeaconFound(int responseCode, String message);
    
    public void onBeaconProximity(int responseCode, String message);
    
    public void onBeaconExit();


}
