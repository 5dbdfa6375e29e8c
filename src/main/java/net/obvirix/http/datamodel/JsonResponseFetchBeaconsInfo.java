/*
 * Result holder carrying a code, message, timeout value and one beaconInfo.
 */
package net.obvirix.http.datamodel;

public class JsonResponseFetchBeaconsInfo {
    public int responseCode;
    public String responseMessage;
    public int timeOut;
    public beaconInfo beaconInfo;
}
