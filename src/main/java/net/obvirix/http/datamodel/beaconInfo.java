/*
 * Serializable holder for one beacon's campaign, zone, audit and background details, plus its
 * per-range alert values and a list of proximity rules. The range and approach fields are boxed
 * Integer rather than int, so they can be null when they are not set, and callers must check
 * before unboxing.
 */
package net.obvirix.http.datamodel;

import java.io.Serializable;
import java.util.List;

public class beaconInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String CAMPAIGNID;
    public String CAMPAIGNTAG;
    public String CAMPAIGNTITLE;
    // FAR ALERT
    public Integer PROXIMITYBEACONFAR;
    // NEAR ALERT
    public Integer PROXIMITYBEACONNEAR;
    //IMMEDIATE ALERT
    public Integer PROXIMITYBEACONIMMEDIATE;
    public String PROXIMITYBEACONMETHOD;
    public String OPENZONEID;
    public String OPENZONEBTN;
    public String IPROXIMITYID;
    public String AUDIT;
    public String BKGURL;
    public Integer APPROACHONLY;

    //Proximity Info
    public List<Proximity> PROXIMITY;
}
