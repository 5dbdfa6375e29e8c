/*
 * Drives beacon-triggered content. It configures the AltBeacon manager for one beacon layout,
 * watches one region per UUID in the stored login response, and turns range results into server
 * fetches, proximity changes and visit audits, with QR and NFC lookups sharing the same fetch
 * path. Each range result picks a beacon and checks it against a timed ignore list. It then
 * updates proximity for the current beacon, audits the old beacon before switching, or fetches
 * info for a first beacon; onComplete and onFailed store the reply and call the listeners. State
 * is shared through proximityData (current beacon, validity, proximity, wait interval,
 * service-running flag), foundBeacon, the current region and the ignore list. obviRix_startBeacon
 * binds to the library service, and onBeaconConnect then sets notifiers and starts scanning, which
 * the library accepts only once bound.
 */
package net.obvirix;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.obvirix.async.AuditBeaconsAsync;
import net.obvirix.async.ContentViewedAsync;
import net.obvirix.async.FetchBeaconsInfoAsync;
import net.obvirix.commonutils.AppSession;
import net.obvirix.commonutils.CommonMethods;
import net.obvirix.commonutils.CommonUtils;
import net.obvirix.commonutils.Constant;
import net.obvirix.database.SQLiteAdapter;
import net.obvirix.http.client.WebServiceMethod;
import net.obvirix.http.datamodel.JsonResponseCreateAuditRecord;
import net.obvirix.http.datamodel.JsonResponseFetchBeaconsInfo;
import net.obvirix.http.datamodel.UserBeacons;
import net.obvirix.http.datamodel.beaconInfo;
import net.obvirix.iproxdelegate.BeaconFoundListener;
import net.obvirix.iproxdelegate.OnNFCListener;
import net.obvirix.iproxdelegate.OnQRListener;
import net.obvirix.listener.OnWebServiceListener;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

/**
 * Beacon, QR and NFC front end that also extends ObvirixData, so an instance can be its own shared
 * state object when proximityData is set to this.
 */
public class ObvirixBeacons extends ObvirixData implements OnWebServiceListener {

    public static final String TAG = "ObvirixBeacons";

    private BackgroundPowerSaver backgroundPowerSaver;
    private Region currentRegion = null;

    /**
     * Static, so the single-beacon confirmation count is shared by every instance; it is reset
     * whenever the current beacon is seen again or a switch happens.
     */
    static int newCount = 0;
    private BeaconManager iBeaconManager;
    private int batteryLevel;
    private SQLiteAdapter sqLiteAdapter;
    /**
     * Beacon chosen by the latest range callback; callFetchBeacon, onComplete and onFailed all
     * read this field rather than a value captured at fetch time.
     */
    private Beacon foundBeacon;
    String deviceData = "";
    Context context;
    private AppSession appSession;
    private String PROXIMITY_UUID;
    /**
     * region is scratch space reused by the region loops; tmpRegion records the ranging region at
     * fetch time and becomes the current region when that fetch succeeds.
     */
    private Region region, tmpRegion;
    private ObvirixAccount obviRixAccount;
    /**
     * Entries from the login response for the stored beacon id; each entry's identifier and UUID
     * define one region matching on the first beacon id only.
     */
    private ArrayList<UserBeacons> userBeacons;
    BeaconFoundListener listener;
    OnQRListener qrListener;
    OnNFCListener nfcListener;
    /**
     * Shared beacon state read and written by the callbacks: the account's object after the first
     * constructor, this instance after the second constructor or obviRix_resumeBeacon.
     */
    private ObvirixData proximityData;

    private RegionBootstrap regionBootstrap;

    /**
     * Region of the beacon currently shown; didExitRegion ignores exits from any other region
     * while this is set.
     */
    public void setCurrentRegion(Region region) {
        this.currentRegion = region;
    }

    public Region getCurrentRegion() {
        return currentRegion;
    }

    /**
     * Rejects null, empty and whitespace-only strings; for example "  " trims to length 0 and
     * returns false, while "a" returns true.
     */
    private static boolean isURIValid(String uri) {
        if (uri == null || ((uri != null) && (uri.trim().length() <= 0)))
            return false;
        else
            return true;
    }

    /**
     * Beacon-mode constructor; the listener gets found, proximity and exit events, and the region
     * list comes from the login response saved under the stored beacon id.
     */
    public ObvirixBeacons(Context context, BeaconFoundListener listener, ObvirixAccount obviRixAccount) {

        this.context = context;
        this.listener = listener;
        this.obviRixAccount = obviRixAccount;

        proximityData = obviRixAccount.obviRix_getiProximityData();
        appSession = new AppSession(context);
        PROXIMITY_UUID = appSession.getBeaconId();

        this.userBeacons = new WebServiceMethod().getLoginResponse(PROXIMITY_UUID).BEACONUUIDS;

        initBeaconManager();

    }

    /**
     * Returns this instance unchanged; proximityUuid is not read.
     */
    public ObvirixBeacons obviRix_init(String proximityUuid) {
        return this;
    }

    /**
     * The context must implement BeaconConsumer or the cast throws ClassCastException. State is
     * reset before binding so that the first range result after binding is handled as a beacon
     * seen for the first time.
     */
    public void obviRix_startBeacon() {

        //Detecting Beacons
        BeaconConsumer beaconConsumer = (BeaconConsumer) context;

        proximityData.clearRssiHistory();
        proximityData.setBeacon(null);
        proximityData.setFound(false);
        proximityData.setValidBeacon(false);
        proximityData.setAppContext(context);
        iBeaconManager.bind(beaconConsumer);
        Log.d("IPROXSDK:iBeaconManager", "bind called");

    }

    /**
     * Sets up the shared manager for this application; the scan timings below are in milliseconds.
     */
    private void initBeaconManager() {
        iBeaconManager = BeaconManager.getInstanceForApplication(context);

        // The layout declares a matcher at bytes 2-3, three identifier fields at bytes 4-19, 20-21
        // and 22-23, and a power byte at 24; these give the getId1, getId2 and getId3 values used
        // throughout.
        iBeaconManager.getBeaconParsers()
                .add(new BeaconParser()
                        .setBeaconLayout(
                                "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        // A region counts as exited after 30 seconds without a sighting; this is a static setting,
        // so it affects every manager in the process.
        BeaconManager.setRegionExitPeriod(30000);
        iBeaconManager.setBackgroundScanPeriod(5000);

        // The server value is in seconds; for example 10 becomes a 10000 ms pause between
        // background scans, and zero or less falls back to 7000 ms.
        if (appSession.getBackgroudScanPeriod() > 0) {
            iBeaconManager
                    .setBackgroundBetweenScanPeriod(appSession.getBackgroudScanPeriod() * 1000);
            Log.d(TAG, "setBackgroundBetweenScanPeriod from server :" + (appSession.getBackgroudScanPeriod() * 1000));
        }
        else {
            iBeaconManager.setBackgroundBetweenScanPeriod(7000);
        }

        // Region state is not kept across restarts, so monitoring starts with no remembered inside
        // or outside state.
        iBeaconManager.setRegionStatePersistenceEnabled(false);

        Log.d(TAG, "setting up background monitoring for beacons and power saving");
        // Creating the library's BackgroundPowerSaver lets it switch scan modes as the app moves
        // between foreground and background.
        backgroundPowerSaver = new BackgroundPowerSaver(context);

    }

    public BeaconManager obviRix_getBeaconManager() {
        return iBeaconManager;
    }

    /**
     * Undoes obviRix_setRegionBootstrap and the scanning setup: removes each user region from the
     * bootstrap, then drops the notifiers and unbinds the context, which must implement
     * BeaconConsumer.
     */
    public void obviRix_clearRegionBootstrap() {

        //Detecting Beacons
        BeaconConsumer beaconConsumer = (BeaconConsumer) context;

        try {

            for (UserBeacons beacon : userBeacons) {
                String identifier = beacon.identifier;
                String uuiStr = beacon.UUID;
                // Regions are rebuilt from the same entries so removeRegion receives equal
                // regions. An exception, such as regionBootstrap being null, ends region
                // removal, but the rest of the teardown still runs.
                region = new Region(identifier, Identifier.parse(uuiStr), null, null);
                regionBootstrap.removeRegion(region);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "Exception:" + e.getMessage());
        }

        // Errors in this teardown are swallowed, so a failed unbind leaves no trace.
        try {

            regionBootstrap = null;

            obviRix_getBeaconManager().removeAllMonitorNotifiers();
            obviRix_getBeaconManager().removeAllRangeNotifiers();

            obviRix_getBeaconManager().unbind(beaconConsumer);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The context must implement BootstrapNotifier. The bootstrap is built only after every UUID
     * parses; one bad entry throws inside the loop, so regionBootstrap is left unchanged and the
     * error is logged.
     */
    public void obviRix_setRegionBootstrap() {

        BootstrapNotifier bootstrapNotifier = (BootstrapNotifier) context;
        List<Region> regions = new ArrayList<>();

        try {

            for (UserBeacons beacon : userBeacons) {
                String identifier = beacon.identifier;
                String uuiStr = beacon.UUID;
                region = new Region(identifier, Identifier.parse(uuiStr), null, null);
                regions.add(region);
            }
            regionBootstrap = new RegionBootstrap(bootstrapNotifier, regions);
        }
        catch (Exception e)
        {
            Log.d(TAG, "Exception:" + e.getMessage());
        }
    }

    /**
     * Points proximityData at this instance, so later callbacks read and write this object's state
     * instead of the account's. The isBound check avoids a second bind when the service is already
     * bound.
     */
    public void obviRix_resumeBeacon() {

        //Detecting Beacons
        BeaconConsumer beaconConsumer = (BeaconConsumer) context;
        proximityData = this;


        if (!iBeaconManager.isBound(beaconConsumer)) {
            iBeaconManager.bind(beaconConsumer);
        }

    }

    /**
     * Stops monitoring for every region the manager reports; a RemoteException ends the loop
     * early, but unbind still runs.
     */
    public void obviRix_stopBeacon() {

        //Detecting Beacons
        BeaconConsumer beaconConsumer = (BeaconConsumer) context;

        try {

            for (Region region : iBeaconManager.getMonitoredRegions()) {
                iBeaconManager.stopMonitoringBeaconsInRegion(region);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        iBeaconManager.unbind(beaconConsumer);

    }

    /**
     * Public entry point for markAsViewed.
     */
    public void obviRix_markViewed(){
        markAsViewed();
    }

    /**
     * Registers the monitor and range notifiers, then starts monitoring and ranging for each user
     * region. Both notifiers act on proximityData and foundBeacon.
     */
    public void onBeaconConnect() {

        // Region entry is only logged; all the work happens on exit and in ranging.
        iBeaconManager.setMonitorNotifier(new MonitorNotifier() {

            @Override
            public void didEnterRegion(Region region) {

                Log.d("IPROX:didEnterRegion",region.toString());

            }

            @Override
            public void didExitRegion(Region region) {

                // On exit from the current region with a beacon shown, this audits the visit and
                // reports the exit. Whatever the outcome, beacon state is then reset and a new
                // wait interval begins.
                try {

                    Log.d("IPROX:didExitRegion","region:" + region.toString());
                    Beacon beacon = proximityData.getBeacon();
                    if (beacon != null) {

                        // With no current region set, any region exit is treated as the current
                        // beacon leaving.
                        if (getCurrentRegion() != null)
                        {
                            if (!region.equals(getCurrentRegion()))
                            {
                                Log.d("IPROX","didExitRegion for non current region");
                                return;
                            }
                        }

                        Log.d("didExitRegion", "Audit:" + beacon.toString());

                        String timestamp = CommonMethods.getCurrentTimestamp();
                        String major = String.valueOf(beacon.getId2());
                        String minor = String.valueOf(beacon.getId3());

                        String uid = appSession.getUid();
                        String campId = proximityData.getResponseFetchBeaconsInfo().beaconInfo.CAMPAIGNID;
                        String audit = proximityData.getResponseFetchBeaconsInfo().beaconInfo.AUDIT;

                        String visitUUID = proximityData.getDeviceUuid();
                        // Dwell time in whole seconds; for example found at 1,000,000 ms and now
                        // 1,045,500 ms gives 45500 / 1000 = 45, so "45".
                        String lastSeenAt = Long.toString((System.currentTimeMillis() - appSession.getFoundTime())/1000);
                        // The audit is sent only when online, but onBeaconExit below is called
                        // either way.
                        if (CommonMethods.isOnline(context)) {

                            Constant.isPBNull = true;

                            AuditBeaconsAsync auditBeaconsAsync = new AuditBeaconsAsync(proximityData,
                                    String.valueOf(beacon.getId1()),
                                    major, minor,
                                    uid, visitUUID, timestamp,
                                    lastSeenAt,
                                    context, ObvirixBeacons.this,
                                    campId, "",audit);
                            auditBeaconsAsync.execute("");
                        }

                        listener.onBeaconExit();

                    }
                    proximityData.clearRssiHistory();
                    // Blocks switching to another beacon until the interval has passed; the range
                    // callback checks this value before auditing and switching.
                    proximityData.setInterval(System.currentTimeMillis() + appSession.getIntervalTime());
                    proximityData.setFound(false);
                    proximityData.setValidBeacon(false);
                    proximityData.setBeacon(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void didDetermineStateForRegion(int i, Region region) {

            }
        });

        //Beacon ranging process
        iBeaconManager.setRangeNotifier(new RangeNotifier() {

            // Runs for every ranging pass of each region. It does nothing while a fetch is flagged
            // as running or when no beacons were seen.
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> iBeacons,
                                                final Region region) {

                try {
                    if ((iBeacons.size() > 0) && (!proximityData.isServiceRunning())) {

                        for (Beacon beacon : iBeacons) {

                            Log.d("IPROX:BEACONS", beacon.toString() + " RSSI:" + beacon.getRssi() + " Avg:" + beacon.getRunningAverageRssi());
                        }

                        // CommonMethods.getBeacon picks one beacon from the batch; a null result
                        // means this pass does nothing.
                        foundBeacon = CommonMethods.getBeacon(iBeacons);
                        if (foundBeacon != null) {
                            int rssi = foundBeacon.getRssi();
                            // RSSI values stronger than -30 are clamped; for example -25 becomes
                            // -30 while -70 stays -70, so the proximity and switch checks never
                            // see readings above -30.
                            if (rssi > -30) rssi = -30;

                            // The ignore key is the three ids' strings joined with no separator,
                            // the same form onComplete and onFailed use to remove or add entries.
                            String bkey = foundBeacon.getId1().toString() + foundBeacon.getId2().toString() + foundBeacon.getId3().toString();
                            if (checkBeaconIgnoreList(bkey)) {
                                Log.d("IPROX", "Ignoring beacon from ignore list");
                                return;
                            }

                            Beacon currentBeacon = proximityData.getBeacon();
                            if (currentBeacon != null) {
                                // Compares the three ids as strings to decide whether the chosen
                                // beacon is the one already shown.
                                if (String.valueOf(foundBeacon.getId1()).equals(String
                                        .valueOf(currentBeacon.getId1()))
                                        && String
                                        .valueOf(foundBeacon.getId2())
                                        .equals(String
                                                .valueOf(currentBeacon
                                                        .getId2()))
                                        && String
                                        .valueOf(foundBeacon.getId3())
                                        .equals(String
                                                .valueOf(currentBeacon
                                                        .getId3()))) {

                                    newCount = 0;

                                    // Proximity is only tracked once a fetch for this beacon has
                                    // succeeded and marked it valid.
                                    if (proximityData.isValidBeacon()) {

                                        int prx = 0;

                                        // The server picks the method: "RSSI" maps the clamped
                                        // RSSI through the three thresholds it sent; any other
                                        // value uses the library distance bands in
                                        // calculateProximity.
                                        if (
                                                String.valueOf(proximityData
                                                        .getResponseFetchBeaconsInfo().beaconInfo.PROXIMITYBEACONMETHOD).equals
                                                        ("RSSI")
                                                ) {
                                            prx = proximityData.calculateRSSIProximity(rssi
                                                    , proximityData.getResponseFetchBeaconsInfo().beaconInfo.PROXIMITYBEACONIMMEDIATE
                                                    , proximityData.getResponseFetchBeaconsInfo().beaconInfo.PROXIMITYBEACONNEAR
                                                    , proximityData.getResponseFetchBeaconsInfo().beaconInfo.PROXIMITYBEACONFAR
                                            );
                                        } else {
                                            if (calculateProximity(foundBeacon.getDistance()) != proximityData.getProximity() && proximityData.isValidBeacon())
                                                prx = calculateProximity(foundBeacon.getDistance());
                                            else
                                                prx = proximityData.getProximity();

                                        }

                                        Log.d("IPROX", "proximity = " + prx + " old proximity = " + proximityData.getProximity() + " RSSI = " + rssi + " Dist = " + foundBeacon.getDistance());

                                        // Lower numbers are closer, and 0 means unknown, so a zero
                                        // result or an unchanged proximity triggers nothing.
                                        if (prx > 0 && prx != proximityData.getProximity()) {

                                            //Approach-only campaigns fire only when moving closer
                                            boolean approachonly = false;
                                            // Any failure reading APPROACHONLY is swallowed and
                                            // leaves approach-only off.
                                            try {

                                                int iapo = proximityData.getResponseFetchBeaconsInfo().beaconInfo.APPROACHONLY;

                                                if (iapo == 1) approachonly = true;

                                            } catch (Exception e) {
                                            }

                                            // Moving farther means a larger number; for example
                                            // with APPROACHONLY 1 a change from 2 (near) to 3
                                            // (far) is dropped, while 2 to 1 is applied.
                                            if ((approachonly == true) && (prx > proximityData.getProximity())) {

                                            } else {

                                                proximityData.setProximity(prx);

                                                // Refreshes the stored response from the data
                                                // previously saved for beacon scans before the
                                                // listener is told of the new proximity.
                                                jsonResponseFetchBeaconsInfo = CommonMethods.previousServiceData(proximityData, Constant.IBEACON_TYPE);
                                                proximityData.setFound(true);

                                                listener.onBeaconProximity(prx, serviceResponce1);

                                                Log.d("IPROX", "NEW proximity " + prx);
                                            }
                                        }

                                    }
                                } else {
                                    // if we have waited long enough then..
                                    if (proximityData.getInterval() > System.currentTimeMillis()) {

                                        Log.d("IPROX", "More time needs to pass");

                                        return;
                                    }

                                    boolean sendAudit = true;
                                    Long MINDB = appSession.getMinDB();

                                    //Only switch when the new beacon is at least MINDB stronger than the current one
                                    if (iBeacons.size() > 1) {
                                        for (Beacon mb : iBeacons) {

                                            if ((String.valueOf(mb.getId1()).equals(String.valueOf(currentBeacon.getId1())))
                                                    && (String.valueOf(mb.getId2()).equals(String.valueOf(currentBeacon.getId2())))
                                                    && (String.valueOf(mb.getId3()).equals(String.valueOf(currentBeacon.getId3())))
                                                    ) {

                                                int mrssi = mb.getRssi();
                                                if (mrssi > -30) mrssi = -30;
                                                if (rssi < mrssi + MINDB) sendAudit = false;

                                            }
                                        }

                                    } else {
                                        // When the new beacon is the only one in view, the first
                                        // sighting only sets the count and the second consecutive
                                        // sighting allows the switch.
                                        if (newCount == 0) {
                                            newCount++;
                                            sendAudit = false;
                                        }
                                    }

                                    // Also holds the current beacon for at least the interval time
                                    // since it was found.
                                    if ((System.currentTimeMillis() - appSession.getFoundTime()) < appSession.getIntervalTime())
                                        sendAudit = false;

                                    if (!sendAudit) return;
                                    //Audit the previous beacon before switching to the new one
                                    String timestamp = CommonMethods.getCurrentTimestamp();
                                    String major = String.valueOf(currentBeacon.getId2());
                                    String minor = String.valueOf(currentBeacon.getId3());

                                    String uid = appSession.getUid();
                                    // Campaign and audit values come from the data stored for the
                                    // previous beacon scan, since the beacon being left is the one
                                    // audited.
                                    String campId = CommonMethods.previousServiceData(proximityData, Constant.IBEACON_TYPE).beaconInfo.CAMPAIGNID;
                                    String audit = CommonMethods.previousServiceData(proximityData, Constant.IBEACON_TYPE).beaconInfo.AUDIT;

                                    String visitUUID = proximityData.getDeviceUuid();
                                    String lastSeenAt = Long.toString((System.currentTimeMillis() - appSession.getFoundTime())/1000);

                                    if (CommonMethods.isOnline(context)) {

                                        // Raised before each audit here, and lowered again just
                                        // before the fetch for the new beacon below.
                                        Constant.isPBNull = true;

                                        AuditBeaconsAsync auditBeaconsAsync = new AuditBeaconsAsync(proximityData, String.valueOf(currentBeacon.getId1()), major, minor, uid, visitUUID, timestamp, lastSeenAt, context, ObvirixBeacons.this, campId, "", audit);
                                        auditBeaconsAsync.execute("");

                                        // The current beacon is cleared online or offline, so the
                                        // next pass has no current beacon until the new fetch
                                        // succeeds.
                                        proximityData.setBeacon(null);

                                    } else {
                                        proximityData.setBeacon(null);
                                    }

                                    newCount = 0;

                                    //Fetch new Beacon after audit
                                    Constant.isPBNull = false;
                                    // Recorded so that onComplete can make this region current
                                    // when the fetch for the new beacon succeeds.
                                    tmpRegion = region;
                                    callFetchBeacon(Constant.IBEACON_TYPE, "");

                                    proximityData.clearRssiHistory();
                                    proximityData.setInterval(System.currentTimeMillis() + appSession.getIntervalTime());

                                }
                            } else {

                                // No beacon is shown yet, so info for the chosen beacon is
                                // fetched; the service-running flag set in callFetchBeacon keeps
                                // later passes from fetching again while it stays set.
                                tmpRegion = region;
                                callFetchBeacon(Constant.IBEACON_TYPE, "");
                            }
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        for (UserBeacons beacon : userBeacons) {
            String identifier = beacon.identifier;
            String uuiStr = beacon.UUID;
            region = new Region(identifier, Identifier.parse(uuiStr), null, null);
            try {

                iBeaconManager.startMonitoringBeaconsInRegion(region);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                iBeaconManager.startRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts the server lookup for a beacon, QR code or NFC tag; the reply arrives in onComplete
     * or onFailed. For beacons it reads foundBeacon, so a range callback must have set it first.
     */
    public void callFetchBeacon(int scanType, String deviceData) {

        // Offline with offline mode disabled, the matching listener gets an empty result straight
        // away and no task runs; the service-running flag stays unset.
        if (!(CommonMethods.isOnline(context) || obviRixAccount.obviRix_getOfflineEnabled())) //No Call if offline and not enabled.
        {
            switch (scanType) {

                case Constant.IBEACON_TYPE: // beacon
                    listener.onBeaconFound(0, null);
                    break;
                case Constant.QR_CODE_TYPE: // QR code
                    qrListener.onQRCode(null);
                    break;
                case Constant.NFC_TYPE: // NFC
                    nfcListener.onNFC(null);
                    break;
            }
            Log.d(TAG,"setting response to null due to offline and offlineEnabled false");

            return;

        }

        this.deviceData = deviceData;
        switch (scanType) {

            case Constant.IBEACON_TYPE: // beacon

                // The online and offline branches build the same request; the only difference is
                // the extra true argument in the offline call.
                if (CommonMethods.isOnline(context)) {

                    proximityData.setServiceRunning(true);

                    String timestamp = CommonMethods.getCurrentTimestamp();
                    String major = String.valueOf(foundBeacon.getId2());
                    String minor = String.valueOf(foundBeacon.getId3());
                    String uid = appSession.getUid();
                    // Each fetch gets a new random visit UUID, and the previously shown beacon is
                    // passed along with the new one's ids.
                    String visitUUID = UUID.randomUUID().toString();
                    Beacon beacon = proximityData.getBeacon();
                    proximityData.setProximity(calculateProximity(foundBeacon.getDistance()));

                    FetchBeaconsInfoAsync fetchBeaconInfoAsync = new FetchBeaconsInfoAsync(proximityData, beacon, calculateProximity(foundBeacon.getDistance()), String.valueOf(foundBeacon.getId1()), major,
                            minor, uid, visitUUID, timestamp, batteryLevel, context, ObvirixBeacons.this, null, scanType);

                    fetchBeaconInfoAsync.execute("");
                } else {

                    proximityData.setServiceRunning(true);

                    String timestamp = CommonMethods.getCurrentTimestamp();
                    String major = String.valueOf(foundBeacon.getId2());
                    String minor = String.valueOf(foundBeacon.getId3());
                    String uid = appSession.getUid();
                    String visitUUID = UUID.randomUUID().toString();
                    Beacon beacon = proximityData.getBeacon();
                    proximityData.setProximity(calculateProximity(foundBeacon.getDistance()));

                    Log.d("IPROX:cfb Sync", "fbia " + deviceData);

                    FetchBeaconsInfoAsync fetchBeaconInfoAsync = new FetchBeaconsInfoAsync(proximityData, beacon, calculateProximity(foundBeacon.getDistance()), String.valueOf(foundBeacon.getId1()), major,
                            minor, uid, visitUUID, timestamp, batteryLevel, context, ObvirixBeacons.this, null, scanType, true);

                    fetchBeaconInfoAsync.execute("");
                }

                break;

            case Constant.QR_CODE_TYPE: // QR code

                // Puts the switch interval 60000 ms ahead, so a QR scan also delays any beacon
                // switch for a minute.
                proximityData.setInterval(System.currentTimeMillis() + (60 * 1000));

                if (CommonMethods.isOnline(context)) {

                    proximityData.setServiceRunning(true);

                    String qtimestamp = CommonMethods.getCurrentTimestamp();
                    String quid = appSession.getUid();
                    String qvisitUUID = UUID.randomUUID().toString();
                    Beacon qbeacon = proximityData.getBeacon();
                    proximityData.setProximity(0);

                    //Strip domain
                    this.deviceData = this.deviceData.replace("http://shortlink.example/", "");

                    FetchBeaconsInfoAsync qfetchBeaconInfoAsync = new FetchBeaconsInfoAsync(proximityData
                            , qbeacon
                            , 0
                            , null
                            , null
                            , null
                            , quid
                            , qvisitUUID
                            , qtimestamp
                            , batteryLevel
                            , context
                            , ObvirixBeacons.this
                            , this.deviceData
                            , scanType);

                    qfetchBeaconInfoAsync.execute("");
                } else {

                    proximityData.setServiceRunning(true);

                    String qtimestamp = CommonMethods.getCurrentTimestamp();
                    String quid = appSession.getUid();
                    String qvisitUUID = UUID.randomUUID().toString();
                    Beacon qbeacon = proximityData.getBeacon();
                    proximityData.setProximity(0);

                    //Strip domain
                    this.deviceData = this.deviceData.replace("http://shortlink.example/", "");

                    FetchBeaconsInfoAsync qfetchBeaconInfoAsync = new FetchBeaconsInfoAsync(proximityData
                            , qbeacon
                            , 0
                            , null
                            , null
                            , null
                            , quid
                            , qvisitUUID
                            , qtimestamp
                            , batteryLevel
                            , context
                            , ObvirixBeacons.this
                            , this.deviceData
                            , scanType, true);

                    qfetchBeaconInfoAsync.execute("");
                }

                break;

            case Constant.NFC_TYPE: // NFC

                // As with QR codes, this delays beacon switching by 60 seconds.
                proximityData.setInterval(System.currentTimeMillis() + (60 * 1000));
                String ntimestamp = CommonMethods.getCurrentTimestamp();
                String nuid = appSession.getUid();
                String nvisitUUID = UUID.randomUUID().toString();
                Beacon nbeacon = proximityData.getBeacon();

                // Strip domain
                this.deviceData = this.deviceData.replace("http://shortlink.example/", "");

                if (CommonMethods.isOnline(context)) {

                    proximityData.setServiceRunning(true);
                    proximityData.setProximity(0);

                    FetchBeaconsInfoAsync nfetchBeaconInfoAsync = new FetchBeaconsInfoAsync(proximityData
                            , nbeacon
                            , 0
                            , null
                            , null
                            , null
                            , nuid
                            , nvisitUUID
                            , ntimestamp
                            , batteryLevel
                            , context
                            , ObvirixBeacons.this
                            , this.deviceData
                            , scanType);
                    nfetchBeaconInfoAsync.execute("");
                } else {

                    proximityData.setServiceRunning(true);
                    proximityData.setProximity(0);

                    FetchBeaconsInfoAsync nfetchBeaconInfoAsync = new FetchBeaconsInfoAsync(proximityData
                            , nbeacon
                            , 0
                            , null
                            , null
                            , null
                            , nuid
                            , nvisitUUID
                            , ntimestamp
                            , batteryLevel
                            , context
                            , ObvirixBeacons.this
                            , this.deviceData
                            , scanType, true);
                    nfetchBeaconInfoAsync.execute("");
                }

                break;
        }

    }

    /**
     * Reports that the current beacon's content was viewed. Any exception, such as no current
     * beacon, is swallowed and nothing is sent.
     */
    public void markAsViewed()
    {
        try{
            String timestamp = CommonMethods.getCurrentTimestamp();
            // Concatenating with "" turns a null value into the text "null", so the isEmpty checks
            // below only catch empty strings.
            String visitUUID = "" + proximityData.getDeviceUuid();
            String uuid = "" + proximityData.getBeacon().getId1().toString();
            String major = "" + proximityData.getBeacon().getId2().toString();
            String minor = "" + proximityData.getBeacon().getId3().toString();

            // Sent only when online and the visit, UUID and major strings are non-empty; minor is
            // not checked.
            if (CommonMethods.isOnline(context) && (!visitUUID.isEmpty()) && (!uuid.isEmpty()) && (!major.isEmpty()) ) {

                Constant.isPBNull = true;
                ContentViewedAsync contentViewedAsync = new ContentViewedAsync(uuid, major, minor, visitUUID, timestamp
                        , ObvirixBeacons.this);
                contentViewedAsync.execute("");
            }
        }catch (Exception e){}
    }

    /**
     * Success callback from the async tasks. Fetch replies update the state for their scan type
     * and notify the listener; audit replies are only cast.
     */
    @Override
    public void onComplete(Object object, int scanType) {

        if (object instanceof JsonResponseFetchBeaconsInfo) {

            jsonResponseFetchBeaconsInfo = (JsonResponseFetchBeaconsInfo) object;

            if (jsonResponseFetchBeaconsInfo != null) {

                beaconInfo beaconInfo = jsonResponseFetchBeaconsInfo.beaconInfo;

                switch (scanType) {

                    case Constant.IBEACON_TYPE: { // beacon

                        // Uses foundBeacon as it stands when the reply arrives; the clamp matches
                        // the range callback, stronger than -30 becomes -30.
                        int rssi = foundBeacon.getRssi();
                        if (rssi > -30) rssi = -30;

                        String bkey = foundBeacon.getId1().toString() + foundBeacon.getId2().toString() + foundBeacon.getId3().toString();
                        // A successful fetch lifts any ignore entry for this beacon.
                        removeBeaconIgnoreList(bkey);

                        // This beacon becomes current and valid, enabling proximity tracking in
                        // later range passes, and the region recorded at fetch time becomes the
                        // current region.
                        proximityData.setBeacon(foundBeacon);
                        setCurrentRegion(tmpRegion);


                        proximityData.setValidBeacon(true);

                        proximityData.setResponseFetchBeaconsInfo(jsonResponseFetchBeaconsInfo);
                        proximityData.setScanType(Constant.IBEACON_TYPE);

                        if (isURIValid(jsonResponseFetchBeaconsInfo.beaconInfo.BKGURL))
                        {
                            appSession
                                    .setBackgroudURL(jsonResponseFetchBeaconsInfo.beaconInfo.BKGURL);
                        }

                        // For the RSSI method the proximity set from distance in callFetchBeacon
                        // is replaced by the threshold result.
                        if (String.valueOf(proximityData
                                .getResponseFetchBeaconsInfo().beaconInfo.PROXIMITYBEACONMETHOD).equals
                                ("RSSI")
                                ) {
                            int prx = proximityData.calculateRSSIProximity(rssi
                                    , proximityData.getResponseFetchBeaconsInfo().beaconInfo.PROXIMITYBEACONIMMEDIATE
                                    , proximityData.getResponseFetchBeaconsInfo().beaconInfo.PROXIMITYBEACONNEAR
                                    , proximityData.getResponseFetchBeaconsInfo().beaconInfo.PROXIMITYBEACONFAR
                            );

                            proximityData.setProximity(prx);
                        }

                        proximityData.setFound(true);

                        serviceResponce1 = serviceResponce;

                        // Needs at least four PROXIMITY entries. The listener hears of the find
                        // only when proximity is known and any of the four URIs is non-empty.
                        if ((proximityData
                                .getProximity()) > 0 && ((!jsonResponseFetchBeaconsInfo.beaconInfo.PROXIMITY
                                .get(0).URI.isEmpty())
                                || (!jsonResponseFetchBeaconsInfo.beaconInfo.PROXIMITY
                                .get(1).URI
                                .isEmpty())
                                || (!jsonResponseFetchBeaconsInfo.beaconInfo.PROXIMITY
                                .get(2).URI
                                .isEmpty())
                                || (!jsonResponseFetchBeaconsInfo.beaconInfo.PROXIMITY
                                .get(3).URI
                                .isEmpty())
                        )
                                ) {

                            listener.onBeaconFound((proximityData
                                    .getProximity()), serviceResponce);
                        }
                    }

                    break;
                    case Constant.QR_CODE_TYPE: // QR code
                        proximityData.setQrCodeFetchResponse(jsonResponseFetchBeaconsInfo);
                        proximityData.setScanType(Constant.QR_CODE_TYPE);
                        proximityData.setFound(true);
                        serviceResponce1 = serviceResponce;
                        qrListener.onQRCode(serviceResponce);

                        break;
                    case Constant.NFC_TYPE: // NFC

                        proximityData.setNfcFetchResponse(jsonResponseFetchBeaconsInfo);
                        proximityData.setScanType(Constant.NFC_TYPE);
                        proximityData.setFound(true);
                        serviceResponce1 = serviceResponce;
                        nfcListener.onNFC(serviceResponce);

                        break;
                }

                // Pending stats are uploaded after any successful fetch, once the sync file size
                // reported is above zero while online.
                if (CommonMethods.isOnline(context) && (CommonUtils.reportSyncFileStatSizes(context) > 0))
                {
                    CommonUtils.uploadStats(proximityData.getiProximityAccount());
                }

            }

        } else if (object instanceof JsonResponseCreateAuditRecord) {

            JsonResponseCreateAuditRecord jsonResponseCreateAuditRecord = (JsonResponseCreateAuditRecord) object;

        }

    }

    /**
     * Failure callback. For beacons the failed beacon is still stored as current, with the
     * validity flag left as it was; QR and NFC listeners get the stored service response with
     * found set to false.
     */
    @Override
    public void onFailed(Object object, int scanType) {

        if (object instanceof JsonResponseFetchBeaconsInfo) {

            jsonResponseFetchBeaconsInfo = (JsonResponseFetchBeaconsInfo) object;

            switch (scanType) {

                case Constant.IBEACON_TYPE: // beacon
                    proximityData
                            .setResponseFetchBeaconsInfo(jsonResponseFetchBeaconsInfo);
                    proximityData.setScanType(Constant.IBEACON_TYPE);
                    proximityData.setBeacon(foundBeacon);

                    // A 201 reply puts the beacon on the ignore list. A positive server timeOut
                    // replaces iIgnoreTimeSec for this and every later ignore; otherwise the
                    // current value, 300 by default, is used.
                    if (jsonResponseFetchBeaconsInfo.responseCode == 201){

                        int serverTimeOutSec = jsonResponseFetchBeaconsInfo.timeOut;
                        if (serverTimeOutSec > 0)
                        {
                            iIgnoreTimeSec = serverTimeOutSec;
                        }
                        Log.d("IPROX","Ignoring beacon due to 201 response: timeOut = " + jsonResponseFetchBeaconsInfo.timeOut);

                        String bkey = foundBeacon.getId1().toString() + foundBeacon.getId2().toString() + foundBeacon.getId3().toString();
                        addBeaconIgnoreList(bkey,iIgnoreTimeSec);
                    }

                    break;
                case Constant.QR_CODE_TYPE: // QR code
                    proximityData.setQrCodeFetchResponse(jsonResponseFetchBeaconsInfo);
                    proximityData.setScanType(Constant.QR_CODE_TYPE);
                    proximityData.setFound(false);
                    qrListener.onQRCode(serviceResponce);

                    break;
                case Constant.NFC_TYPE: // NFC
                    proximityData.setNfcFetchResponse(jsonResponseFetchBeaconsInfo);
                    proximityData.setScanType(Constant.NFC_TYPE);
                    proximityData.setFound(false);
                    nfcListener.onNFC(serviceResponce);

                    break;
            }

        } else {
            // Any other failure object clears the stored fetch response.
            jsonResponseFetchBeaconsInfo = null;
        }

    }

    /**
     * QR/NFC constructor: nfcOrQR 1 casts the context to OnNFCListener, 2 to OnQRListener, and any
     * other value sets neither. The instance is its own shared state, and no beacon manager is set
     * up.
     */
    public ObvirixBeacons(Context context, int nfcOrQR, ObvirixAccount obviRixAccount) {

        this.context = context;
        this.obviRixAccount = obviRixAccount;
        if (nfcOrQR == 1) {
            nfcListener = (OnNFCListener) context;
        } else if (nfcOrQR == 2)
            qrListener = (OnQRListener) context;
        proximityData = this;
        appSession = new AppSession(context);
        PROXIMITY_UUID = appSession.getBeaconId();
        this.userBeacons = new WebServiceMethod().getLoginResponse(PROXIMITY_UUID).BEACONUUIDS; // beacons from user.

    }

    /**
     * Key is the three beacon ids joined as strings; value is the time, in epoch seconds, when the
     * ignore ends.
     */
    private Map<String, Long> ignoreList = new HashMap<String, Long>();

    /**
     * Per-region beacon snapshots, each with an expiry time in epoch seconds kept in
     * allRegionExpiry.
     */
    private Map<Region, Collection<Beacon>> allRegionBeacons = new HashMap<Region, Collection<Beacon>>();
    private Map<Region, Long> allRegionExpiry = new HashMap<Region, Long>();

    /**
     * Stores the snapshot with a 3-second lifetime; for example stored at 1000 s it expires at
     * 1003 s.
     */
    private void addRegionBeacons(Collection<Beacon> beacons, Region region) {

        long addDuration = 3;
        long expiryDate = System.currentTimeMillis() / 1000 + addDuration;
        allRegionBeacons.put(region, beacons);
        allRegionExpiry.put(region, expiryDate);

    }

    private void removeRegionBeacons(Region region) {

        allRegionBeacons.remove(region);
        allRegionExpiry.remove(region);

    }

    /**
     * Purges entries whose expiry is before now, in seconds, from both maps, then returns the live
     * map itself rather than a copy.
     */
    private Map<Region, Collection<Beacon>> getallRegionBeacons() {

        Iterator<Map.Entry<Region, Long>> iter = allRegionExpiry.entrySet().iterator();
        long currentTime = System.currentTimeMillis() / 1000;
        // Purge out of date allRegionExpiry and allRegionBeacons
        while (iter.hasNext()) {
            Map.Entry<Region, Long> entry = iter.next();

            // Strict less-than keeps an entry through its expiry second; expiry 1003 survives at
            // 1003 and is purged at 1004.
            if (entry.getValue() < currentTime) {

                iter.remove();

                allRegionBeacons.remove(entry.getKey());

            }
        }

        return allRegionBeacons;

    }

    /**
     * Adding the same key again replaces its end time instead of adding to it.
     */
    private void addBeaconIgnoreList(String beacon, long delayInSeconds) {

        long ignoreTimestamp = System.currentTimeMillis() / 1000 + delayInSeconds;
        ignoreList.put(beacon, ignoreTimestamp);

    }

    private void removeBeaconIgnoreList(String beacon) {
        if (ignoreList.containsKey(beacon)) {
            ignoreList.remove(beacon);
        }
    }

    /**
     * Drops every expired entry first, then checks the key. For example an entry added at 1000 s
     * with 300 ends at 1300 s: it still holds at 1299 and is purged at 1300.
     */
    private boolean checkBeaconIgnoreList(String beacon) {
        long currentTimestamp = System.currentTimeMillis() / 1000;

        for (Iterator<Map.Entry<String, Long>> it = ignoreList.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> entry = it.next();
            if (entry.getValue() <= currentTimestamp) {
                it.remove();
            }

        }

        if (ignoreList.containsKey(beacon)) {

            Log.d("EXPIRE", String.format("ignoreList contains %s", beacon));
            return true;
        }

        return false;
    }

    private int iIgnoreTimeSec = 300;

    /**
     * Negative values are ignored. Zero is accepted and gives an end time equal to the current
     * second, so the next check purges the entry and nothing is ignored.
     */
    public void setIgnoreTimeoutSec (int timeoutSeconds)
    {
        if (timeoutSeconds >= 0) {iIgnoreTimeSec = timeoutSeconds;}
    }

    /**
     * Last fetch result: set by onComplete and onFailed, overwritten from previousServiceData on
     * proximity changes, and cleared on other failures.
     */
    private JsonResponseFetchBeaconsInfo jsonResponseFetchBeaconsInfo;

    // 1 = immediate, 2 = near, 3 = far, 0 = unknown
    private int calculateProximity(double distance) {


        // Bands in the library's distance units: 0.4 gives 1, 2.9 gives 2, 3.0 gives 3. NaN fails
        // every comparison and stays 0, and any negative distance falls into band 1.
        int prx = 0;
        if (distance < 0.5)
            prx = 1;
        else if (distance >= 0.5 && distance < 3) {
            prx = 2;
        } else if (distance >= 3) {
            prx = 3;
        }


        return prx;
    }
}
