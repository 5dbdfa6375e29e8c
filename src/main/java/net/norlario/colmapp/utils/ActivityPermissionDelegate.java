package net.norlario.colmapp.utils;

/**
 * Lets another object answer an activity's permission results.
 */
public interface ActivityPermissionDelegate {

    /**
     * Returns true when the result was handled here, so the activity need not pass it on.
     */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
