package net.norlario.colmapp.utils.map;

/**
 * This handler will be notified when the map is touched down and released up.
 */
public interface MapTouchEventListener {

    /**
     * Map drag ended, up.
     */
    void onMapTouchEventActionUp();


    /**
     * New drag, in.
     */
    void onMapTouchEventActionDown();

}
