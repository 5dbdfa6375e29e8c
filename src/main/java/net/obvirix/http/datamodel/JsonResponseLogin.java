/*
 * Result holder for a login that carries the user id, integer timing and threshold settings, URLs,
 * a first name, and the beacon identifiers assigned to the user.
 */
package net.obvirix.http.datamodel;

import java.util.ArrayList;

public class JsonResponseLogin {
    public int responseCode;
    public String responseMessage;
    public String USERUUID;
    public int MINDB;
    public int BKGSCANPERIOD;
    public int MINIMUMPROXIMITYBEACONPERIOD;  /*ProximityBeaconTimeout*/
    public int MINIMUMBEACONPERIOD;          /*BeaconTimout*/
    public String ABOUTURL;
    public String BKGURL;
    public String FNAME;

    /**
     * Each element pairs a beacon UUID with its identifier, as UserBeacons defines.
     */
    public ArrayList<UserBeacons> BEACONUUIDS;
}
