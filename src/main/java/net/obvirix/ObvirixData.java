/*
 * Tracks beacons through the AltBeacon library and offers device lookups. startScanning turns each
 * UserBeacons UUID string into a region and starts background monitoring. On region entry,
 * didEnterRegion starts ranging and registers this object, so didRangeBeaconsInRegion then
 * receives results. It sends a "com.obvirix.beaconfound" broadcast when the chosen beacon or its
 * distance band changes. Static helpers read the advertising id, the last known location and the
 * Wi-Fi scan, and a three-slot RSSI ring buffer averages signal readings into bands. The account,
 * the app context and the advertising id are static, so every instance shares them.
 */
package net.obvirix;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.obvirix.commonutils.AppSession;
import net.obvirix.commonutils.CommonMethods;
import net.obvirix.commonutils.CommonUtils;
import net.obvirix.commonutils.Constant;
import net.obvirix.http.datamodel.JsonResponseFetchBeaconsInfo;
import net.obvirix.http.datamodel.UserBeacons;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.json.JSONObject;

public class ObvirixData extends Application implements BootstrapNotifier, RangeNotifier
{

	private static final String TAG = ".ObvirixData";

	private String previousURL, deviceUuid;

	private Region mAllBeaconsRegion;

	/**
	 * Both are static, so they are shared by every instance. AppContext is only set through
	 * setAppContext, and getAAID reads it, so it must be set before the first getAAID call.
	 */
	private static Context context, AppContext;
	Region region;

	private RegionBootstrap mRegionBootstrap;

	private BeaconManager mBeaconManager;

	private BackgroundPowerSaver mBackgroundPowerSaver;

	private AppSession appSession;

	private JsonResponseFetchBeaconsInfo ResponseFetchBeaconsInfo, qrCodeFetchResponse, nfcFetchResponse;

	private String PROXIMITY_UUID;

	/**
	 * isServiceRunning gates ranging: while it is true, didRangeBeaconsInRegion does nothing at
	 * all.
	 */
	private boolean isFound, isDialogShowing, isValidBeacon, isWebViewLoaded, isServiceRunning;

	private int scanType;

	private long interval;

	public static String serviceResponce = "";
	public static String serviceResponce1 = "";

	/**
	 * Last non-null beacon seen while ranging. It is null until the first sighting, and that null
	 * state is what makes the first sighting broadcast.
	 */
	Beacon preBeacon = null;

	private Beacon beacon;

	private ArrayList<UserBeacons> userBeacons;

	/**
	 * Set from ObvirixAccount.obviRix_init through setiProximityAccount. Because the field is
	 * static, a later init replaces it for all instances.
	 */
	private static ObvirixAccount obviRixAccount;

	private static String advertisingId;
	private static boolean limitedTracking;

	/**
	 * Holds the band last stored by didRangeBeaconsInRegion. It starts at 0 and is only updated
	 * while the same beacon keeps being seen.
	 */
	private int proximity = 0;
	
	/**
	 * Ring buffer of the last three readings. A 0 marks an empty slot, because getAvgRssi counts
	 * only negative values.
	 */
	private int[] rssiHistory = new int[3];
	private int rssiIndex = 0;

	public static Context getContext() {
		return AppContext;
	}

	/**
	 * Returns the cached value at once. When nothing is cached yet, the call returns null and
	 * starts a background lookup that fills the static fields later. A lookup that fails leaves
	 * the cache null, so every later call starts a new lookup.
	 */
	public static String getAAID()
	{
		if(advertisingId==null)
		{
			AsyncTask.execute(new Runnable()
			{
				@Override
				public void run()
				{
					AdvertisingIdClient.Info adInfo = null;
					try
					{
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ObvirixData.getContext());
						if(adInfo!=null)
						{
							advertisingId=adInfo.getId();
							limitedTracking=adInfo.isLimitAdTrackingEnabled();
						}						
					} catch (Exception e)
					{
						// No Google Play Services
					}
				}
			});
		}
		return advertisingId;
	}
	
	/**
	 * Result is {latitude, longitude, accuracy}. It stays all 0.0 when the permission is missing,
	 * there is no LocationManager, or no enabled provider has a last known fix.
	 */
	public static double[] getGPS(Context context)
	{
		Location gps_loc=null;
		
		if(CommonUtils.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))
		{
			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
				if (lm!= null)
				{
					  // Passing true lists only the enabled providers. These are walked from the
					  // last to the first.
					  List<String> providers = lm.getProviders(true);

					  /* Loop over the providers backwards and stop at the first known location */
					  for (int i=providers.size()-1; i>=0; i--)
					  {
					    gps_loc = lm.getLastKnownLocation(providers.get(i));
					    if (gps_loc != null) break;
					  }
				}
		} else
		{
			// Permission Denied
			CommonMethods.showLogMesage(TAG, "Could not access location without permission granted");
		}
		
		double[] gps = new double[3];
		if(gps_loc != null)
		{
			  gps[0] = gps_loc.getLatitude();
			  gps[1] = gps_loc.getLongitude();
			  gps[2] = gps_loc.getAccuracy();
		}

		return gps;
	}
	
	/**
	 * Returns a JSON object that maps each SSID to its BSSID. Because keys repeat, two networks
	 * with the same SSID keep only the later BSSID. Null is returned when there is no WifiManager,
	 * the scan list is null, or any exception is thrown.
	 */
	public static String getAvailableWifiScanResults(Context context)
	{
		try
		{
			WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			List<ScanResult> scanResults = null;
			if(wifi != null)
			{
				scanResults = wifi.getScanResults();
			}
			
			JSONObject json = new JSONObject();
			if(scanResults != null)
			{
				ScanResult maxSRL = null;
				for(ScanResult sR: scanResults)
				{
					json.put(sR.SSID, sR.BSSID);
					if(maxSRL == null || WifiManager.compareSignalLevel(maxSRL.level, sR.level) < 0)
					{
						maxSRL = sR;
					}
				}
				
				if(scanResults.size() > 0 && maxSRL != null)
				{
					String msg = String.format("%s networks found. %s is the strongest.", scanResults.size(), maxSRL.SSID);
				}
				
				return json.toString();
			}
		}
		catch(Exception e)
		{
			// wifi not available
		}
		
		return null;
	}
	
	public void setAppContext(Context appContext) {
		AppContext = appContext;
	}

	public void setiProximityAccount(ObvirixAccount obviRixAccount) {
		ObvirixData.obviRixAccount = obviRixAccount;
	}

	public ObvirixAccount getiProximityAccount() {
		return ObvirixData.obviRixAccount;
	}

	public boolean isDialogShowing() {
		return isDialogShowing;
	}

	public void setDialogShowing(boolean isDialogShowing) {
		this.isDialogShowing = isDialogShowing;
	}

	public String getPreviousURL() {
		return previousURL;
	}

	public void setPreviousURL(String previousURL) {
		this.previousURL = previousURL;
	}

	public boolean isValidBeacon() {
		return isValidBeacon;
	}

	public void setValidBeacon(boolean isValidBeacon) {
		this.isValidBeacon = isValidBeacon;
	}

	public int getScanType() {
		return scanType;
	}

	public void setScanType(int scanType) {
		this.scanType = scanType;
	}

	public JsonResponseFetchBeaconsInfo getResponseFetchBeaconsInfo() {
		return ResponseFetchBeaconsInfo;
	}

	public void setResponseFetchBeaconsInfo(
			JsonResponseFetchBeaconsInfo responseFetchBeaconsInfo) {
		ResponseFetchBeaconsInfo = responseFetchBeaconsInfo;
	}

	public JsonResponseFetchBeaconsInfo getQrCodeFetchResponse() {
		return qrCodeFetchResponse;
	}

	public void setQrCodeFetchResponse(
			JsonResponseFetchBeaconsInfo qrCodeFetchResponse) {
		this.qrCodeFetchResponse = qrCodeFetchResponse;
	}

	public JsonResponseFetchBeaconsInfo getNfcFetchResponse() {
		return nfcFetchResponse;
	}

	public void setNfcFetchResponse(
			JsonResponseFetchBeaconsInfo nfcFetchResponse) {
		this.nfcFetchResponse = nfcFetchResponse;
	}

	public int getProximity() {
		return proximity;
	}

	public void setProximity(int proximity) {
		this.proximity = proximity;
	}

	public String getDeviceUuid() {
		return deviceUuid;
	}

	public void setDeviceUuid(String deviceUuid) {
		this.deviceUuid = deviceUuid;
	}

	public boolean isWebViewLoaded() {
		return isWebViewLoaded;
	}

	public void setWebViewLoaded(boolean isWebViewLoaded) {
		this.isWebViewLoaded = isWebViewLoaded;
	}

	public boolean isServiceRunning() {
		return isServiceRunning;
	}

	public void setServiceRunning(boolean isServiceRunning) {
		this.isServiceRunning = isServiceRunning;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public boolean isFound() {
		return isFound;
	}

	public void setFound(boolean isFound) {
		this.isFound = isFound;
	}

	public Beacon getBeacon() {
		return beacon;
	}

	public void setBeacon(Beacon beacon) {
		this.beacon = beacon;
	}

	/**
	 * Runs when this class is the app's Application, so PACKAGE_NAME is set before any other code
	 * reads it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		Constant.PACKAGE_NAME = getPackageName();
	}
	

	/**
	 * Depends on startScanning having stored mBeaconManager. If a RemoteException occurs, it is
	 * only printed, and ranging for that region does not start.
	 */
	@Override
	public void didEnterRegion(Region enteredRegion) {
		try {

			mBeaconManager.startRangingBeaconsInRegion(enteredRegion);
			mBeaconManager.addRangeNotifier(this);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void didExitRegion(Region exitedRegion) {

	}

	@Override
	public void didDetermineStateForRegion(int state, Region stateRegion) {

	}

	/**
	 * Nothing happens while the service flag is set. A broadcast is sent on the first sighting,
	 * when the ids differ from the previous beacon, or when the same beacon comes into another
	 * proximity band, which is then stored. preBeacon keeps the last non-null beacon, so an empty
	 * ranging pass does not reset it.
	 */
	@Override
	public void didRangeBeaconsInRegion(Collection<Beacon> beacons,
			Region region) {
		
		if (!isServiceRunning()) 
		{
			Beacon beacon = CommonMethods.getBeacon(beacons);
			
			if(preBeacon != null)
			{
				if(beacon != null)
				{
					// Ids are compared as strings. String.valueOf turns a null id into "null", so
					// two null ids count as equal.
					if(String.valueOf(beacon.getId1()).equals(String.valueOf(preBeacon.getId1())) &&
							String.valueOf(beacon.getId2()).equals(String.valueOf(preBeacon.getId2())) &&
							String.valueOf(beacon.getId3()).equals(String.valueOf(preBeacon.getId3())))
					{
						// Example: the stored band is 2 and the same beacon is now 3.5 m away.
						// That gives band 3, which is stored and broadcast. At 2 m the band stays
						// 2 and nothing is sent. A different beacon broadcasts without storing its
						// band, so its later changes are measured against the old beacon's band.
						if(calculateProximity(beacon.getDistance()) != getProximity())
						{
							setProximity(calculateProximity(beacon.getDistance()));
							sendBroadcast(new Intent("com.obvirix.beaconfound"));
						}
					}
					else
					{
						Intent intent = new Intent();
						intent.setAction("com.obvirix.beaconfound");
						sendBroadcast(intent);
					}
				}
			}
			else
			{
				Intent intent = new Intent();
				intent.setAction("com.obvirix.beaconfound");
				sendBroadcast(intent);
			}
			if(beacon != null)
			{
				preBeacon = beacon;
			}
		}
	}

	/**
	 * Each UUID is split on ':', giving one to three identifiers. For example, "u:m" makes a
	 * region with id1 u, id2 m and any id3. An empty beaconArray makes an empty region list.
	 */
	public void startScanning(BeaconManager beaconManager, ArrayList<UserBeacons> beaconArray) {

		this.mBeaconManager = beaconManager;

		List<Region> regionList = new ArrayList<Region>();

		for (UserBeacons userBeacons : beaconArray) {

			String identifier = userBeacons.identifier;
			Identifier.parse(userBeacons.UUID.split(":")[0]);

			String[] tempArray = userBeacons.UUID.split(":");

			if (tempArray.length == 1) {
				mAllBeaconsRegion = new Region(identifier, Identifier.parse(tempArray[0]), null, null);
			}
			if (tempArray.length == 2) {
				mAllBeaconsRegion = new Region(identifier, Identifier.parse(tempArray[0]),
								Identifier.parse(tempArray[1]), null);
			}
			if (tempArray.length == 3) {
				mAllBeaconsRegion = new Region(identifier, Identifier.parse(tempArray[0]),
					Identifier.parse(tempArray[1]), Identifier.parse(tempArray[2]));
			}

			regionList.add(mAllBeaconsRegion);
		}

		// Call the constructor to set up the region(s) we want to range for
		mRegionBootstrap = new RegionBootstrap(this, regionList);

		// Optional:  configure the library to use a background power save strategy
		mBackgroundPowerSaver = new BackgroundPowerSaver(this);

		// Background scans last 1100 ms with 3000 ms between them, so each background cycle takes
		// about 4.1 s.
		mBeaconManager.setBackgroundScanPeriod(1100);
		mBeaconManager.setBackgroundBetweenScanPeriod(3000);

		mBeaconManager.setBackgroundMode(true);
	}

	/**
	 * Does nothing if startScanning never ran, because the bootstrap is then still null.
	 */
	public void stopScanning() {
		if (mRegionBootstrap != null) {
			mRegionBootstrap.disable();
		}
	}
	
	/**
	 * Stores the reading, then bands the average: at or above immediateThreshold gives 1, at or
	 * above nearThreshold gives 2, at or above farThreshold gives 3, otherwise 4. Thresholds should
	 * descend. Example with immediateThreshold -50, nearThreshold -70 and farThreshold -90: an
	 * average of -75 gives 3.
	 */
	public int calculateRSSIProximity(int rssi, int immediateThreshold, int nearThreshold, int farThreshold)
	{
		// The stored value is always at most -30, so after this call at least one slot is
		// negative. This means the 50 fallback in getAvgRssi is never reached from here.
		this.setRssiHistory(rssi);
		int rssiAverage = getAvgRssi();
		if(rssiAverage >= immediateThreshold)
		{
			return 1;
		}
		else if(rssiAverage >= nearThreshold && rssiAverage < immediateThreshold)
		{
			return 2;
		}
		else if(rssiAverage >= farThreshold)
		{
			return 3;
		}
		else
		{
			return 4;
		}
	}
	
	/**
	 * Zeroed slots count as empty, so the next average uses only readings stored after this call.
	 */
	public void clearRssiHistory()
	{
		rssiIndex = 0;
		for(int i=0; i < rssiHistory.length; i++)
		{
			rssiHistory[i] = 0;
		}
	}
	
	/**
	 * Readings above -30 are clamped: -20 is stored as -30. The index wraps before the write, so
	 * the fourth reading overwrites slot 0, which holds the oldest value.
	 */
	public void setRssiHistory(int rssi)
	{
		if(rssi > -30)
		{
			rssi = -30;
		}
		
		if(rssiIndex >= rssiHistory.length)
		{
			rssiIndex = 0;
		}
		
		rssiHistory[rssiIndex] = rssi;
		rssiIndex++;
	}
	
	/**
	 * Integer division truncates toward zero. For example, slots -60 and -71 with one empty slot
	 * give -131 / 2 = -65. With no negative slot, as right after clearRssiHistory, the result is
	 * 50.
	 */
	public int getAvgRssi()
	{
		int rssiTotal = 0;
		int rssiCount = 0;
		
		for(int i=0; i < rssiHistory.length; i++)
		{
			if(rssiHistory[i] < 0)
			{
				rssiTotal += rssiHistory[i];
				rssiCount += 1;
			}
		}
		
		if(rssiCount > 0)
		{
			return rssiTotal / rssiCount;
		}
		else
		{
			return 50;
		}
	}
	

	/**
	 * A distance of 0.5 m gives 1, 2.9 m gives 2, and 3 m gives 3. The result is 0 only when no
	 * comparison holds, which happens when the distance is NaN.
	 */
	private int calculateProximity(double distance) {
		if (distance <= 0.5) {
			return 1;
		} else if (distance > 0.5 && distance < 3) {
			return 2;
		} else if (distance >= 3) {
			return 3;
		} else {
			return 0;
		}
	}
	
}
