/*
 * Wraps each server call as one blocking method that builds an org.json request carrying
 * Constant.CONSTANT_KEY and the package name, posts it to a named PHP endpoint through
 * HttpClient.SendHttpPost, and maps the reply text with a fresh Jackson ObjectMapper. Every call
 * except contentViewed also writes the raw reply into the static ObvirixData.serviceResponce, so
 * that field holds whichever of those replies came last. signUp, login and fetchBeaconInformation
 * add device details such as locale, carrier codes, location, Wi-Fi and the AAID. JSON and mapping
 * failures are printed and turn into a missing field or a null result.
 */
package net.obvirix.http.client;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import net.obvirix.ObvirixData;
import net.obvirix.commonutils.AppSession;
import net.obvirix.commonutils.Constant;
import net.obvirix.http.datamodel.JsonResponseCategory;
import net.obvirix.http.datamodel.JsonResponseCreateAuditRecord;
import net.obvirix.http.datamodel.JsonResponseFetchBeaconsInfo;
import net.obvirix.http.datamodel.JsonResponseFevoriteList;
import net.obvirix.http.datamodel.JsonResponseForgotPassword;
import net.obvirix.http.datamodel.JsonResponseLogin;
import net.obvirix.http.datamodel.JsonResponseOfflineSync;
import net.obvirix.http.datamodel.JsonResponseProfile;
import net.obvirix.http.datamodel.JsonResponseSignUp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceMethod {
	
	/**
	 * Registers a new user. The form fields and app id and version go in first, then device
	 * details are added where they can be read. The reply from createmobileuser.php is mapped into
	 * JsonResponseSignUp, and null is returned when the text can't be mapped.
	 */
	public JsonResponseSignUp signUp(String firstName, String email, String mobile, String password, String applicationId, String applicationVersion){
		JsonResponseSignUp jsonResponseObj = null;
		ObjectMapper objectMapper = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("firstname",firstName );
			jsonObject.put("email", email);
			jsonObject.put("mobile", mobile);
			jsonObject.put("password", password);		
			jsonObject.put("key", Constant.CONSTANT_KEY);
			jsonObject.put("packagename", Constant.PACKAGE_NAME);
			jsonObject.put("appid", applicationId);
			jsonObject.put("appver", applicationVersion);
			jsonObject.put("android", Build.VERSION.SDK_INT);

			// The context comes from ObvirixData instead of a parameter, unlike login and
			// fetchBeaconInformation.
			Context context =ObvirixData.getContext();
			//Country locale Code
			jsonObject.put("countrycode", java.util.Locale.getDefault().getCountry());
			//language
			jsonObject.put("language", java.util.Locale.getDefault().getLanguage());

			// Any exception in this block, from the telephony service, the GPS array or the Wi-Fi
			// calls, skips every field after it in the block but not the rest of the request. For
			// example, a failing carrier lookup also drops mcc, mnc, location and Wi-Fi.
			try{
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				// carrier
				jsonObject.put("carrier", telephonyManager.getNetworkOperatorName());
				// mcc
				// mnc
				if(telephonyManager.getNetworkOperator().length()>0) {
					// getNetworkOperator holds the MCC followed by the MNC, so "310260" gives mcc
					// "310" and mnc "260". The length check skips both when the string is empty. A
					// string shorter than three characters throws and lands in the catch below.
					jsonObject.put("mcc", telephonyManager.getNetworkOperator().substring(0,3));
					jsonObject.put("mnc", telephonyManager.getNetworkOperator().substring(3));
				}	

				//Longitude and Latitude details
				double[] gpsLocation = ObvirixData.getGPS(context);
				// Index 0 is sent as latitude and index 1 as longitude, both as strings. An array
				// shorter than two entries throws into the catch below.
				jsonObject.put("latitude", String.valueOf(gpsLocation[0]));
				jsonObject.put("longitude", String.valueOf(gpsLocation[1]));

				// wifi list
				jsonObject.put("availablewifi", ObvirixData.getAvailableWifiScanResults(context));
				// getConnectedWifi returns JSON text, so "wifi" carries an escaped string rather
				// than a nested object. When it returns null, org.json's put removes the key, so
				// "wifi" is left out.
				jsonObject.put("wifi", getConnectedWifi(context));

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// The AAID lookup has its own try with an empty catch, so a failure there only leaves
			// "aaid" out and touches nothing else.
			try{
				// AAID
				jsonObject.put("aaid", ObvirixData.getAAID());
			}
			catch(Exception e){

			}

		} catch (JSONException e) {
			// A JSONException here is only logged. The request is still sent with whatever fields
			// were put before the failure.
			e.printStackTrace();
		}

		// The raw reply is kept in ObvirixData.serviceResponce as well as parsed here, so the
		// last call's text stays readable after this method returns.
		String response = ObvirixData.serviceResponce =  HttpClient.SendHttpPost("createmobileuser.php", jsonObject,null);

		try {
			objectMapper = new ObjectMapper();
			// Unknown properties are ignored, so extra fields in the reply don't fail the mapping.
			// Only text that readValue can't map to the type ends in the catch and leaves the
			// result null.
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			jsonResponseObj = objectMapper.readValue(response, JsonResponseSignUp.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResponseObj;
	}

	

	Context context;

	/*
	 * This methods for mobile login
	 */
	public JsonResponseLogin login(String email, String password,String dts,Context context){
		// Logs a user in with the same device details as signUp plus the SDK version and dts, but
		// takes the context as a parameter. The raw reply is both saved through AppSession and
		// mapped into JsonResponseLogin.
		JsonResponseLogin jsonResponseLoginObj = null;
		ObjectMapper objectMapper = null;
		String response = "";

		JSONObject jsonObject = new JSONObject();
		try {

			this.context=context;
			jsonObject.put("version", Constant.IPROX_SDK_VERSION);
			jsonObject.put("email", email);
			jsonObject.put("password",password);
			jsonObject.put("dts", dts);
			jsonObject.put("key", Constant.CONSTANT_KEY);
			jsonObject.put("packagename", Constant.PACKAGE_NAME);

			jsonObject.put("android", Build.VERSION.SDK_INT);
			jsonObject.put("countrycode", java.util.Locale.getDefault().getCountry());
			jsonObject.put("language", java.util.Locale.getDefault().getLanguage());

			// This is the same best-effort block as in signUp: a failure at any step skips only
			// the remaining device fields of the block.
			try{
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				// carrier
				jsonObject.put("carrier", telephonyManager.getNetworkOperatorName());
				// mcc
				// mnc
				if(telephonyManager.getNetworkOperator().length()>0) {
					jsonObject.put("mcc", telephonyManager.getNetworkOperator().substring(0,3));
					jsonObject.put("mnc", telephonyManager.getNetworkOperator().substring(3));
				}	

				//Longitude and Latitude details
				double[] gpsLocation = ObvirixData.getGPS(context);
				jsonObject.put("latitude", String.valueOf(gpsLocation[0]));
				jsonObject.put("longitude", String.valueOf(gpsLocation[1]));

				// wifi list
				jsonObject.put("availablewifi", ObvirixData.getAvailableWifiScanResults(context));
				jsonObject.put("wifi", getConnectedWifi(context));

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			try{
				// AAID
				jsonObject.put("aaid", ObvirixData.getAAID());
			}
			catch(Exception e){

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		response =  HttpClient.SendHttpPost("mobilelogin.php", jsonObject, null);
		ObvirixData.serviceResponce=response;

		// The raw reply text goes to setBeconseID before parsing, so it is stored even when the
		// mapping below fails and null is returned.
		new AppSession(context).setBeconseID(response);



		try {
			objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			jsonResponseLoginObj = objectMapper.readValue(response, JsonResponseLogin.class);

		}catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResponseLoginObj;
	}

	/*
	 * This methods for resending the verification email
	 */
	public  JsonResponseLogin resendVerificationEmail(String email){
		// Asks resendemail.php to send the verification email again, sending only the email, key
		// and package name. The reply reuses the JsonResponseLogin type.
		JsonResponseLogin jsonResponseResendEmailObj = null;
		ObjectMapper objectMapper =null;
		String response= "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("email", email);		
			jsonObject.put("key", Constant.CONSTANT_KEY);
			jsonObject.put("packagename", Constant.PACKAGE_NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ObvirixData.serviceResponce =  HttpClient.SendHttpPost("resendemail.php", jsonObject,null);
		try {
			objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			jsonResponseResendEmailObj = objectMapper.readValue(response, JsonResponseLogin.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResponseResendEmailObj;
	}

	/*
	 * This methods for the favourites list
	 */
	public JsonResponseFevoriteList fevoriteList(String userUUID,String action,String campaignID ,String uri){
		// Lists or changes the user's favourites.
		JsonResponseFevoriteList jsonResponseobj = null;
		ObjectMapper objectMapper =null;
		String response= "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("key", Constant.CONSTANT_KEY);
			jsonObject.put("packagename", Constant.PACKAGE_NAME);
			jsonObject.put("userUUID", userUUID);
			jsonObject.put("action", action);
			// With action "list", only the user and action are sent. Any other action also sends
			// campaignID and uri. A null action throws a NullPointerException here, which the
			// JSONException catch does not stop.
			if(!action.equals("list")){
				jsonObject.put("campaignID", campaignID);
				jsonObject.put("uri", uri);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		response = ObvirixData.serviceResponce =  HttpClient.SendHttpPost("favourites.php", jsonObject,null);
		try {
			objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			jsonResponseobj = objectMapper.readValue(response, JsonResponseFevoriteList.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResponseobj;
	}

	/*
	 * This methods for fetching the information of a detected beacon, NFC tag or QR code
	 */
	public JsonResponseFetchBeaconsInfo fetchBeaconInformation(String uuid,String major, String minor,String userUUID,String visitUUID,String dts,int deviceCapability,String proximity, String deviceData,int lastAccessDeviceType, Context context){
		// The shape of the request depends on lastAccessDeviceType. Device details are gathered in
		// a different order from signUp, and the iproxmap.php reply is mapped into
		// JsonResponseFetchBeaconsInfo.
		JsonResponseFetchBeaconsInfo jsonResponseBeaconInfoObj = null;
		ObjectMapper objectMapper = null;
		String response= "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userUUID", userUUID);
			jsonObject.put("version", Constant.IPROX_SDK_VERSION);
			jsonObject.put("visitUUID", visitUUID);
			jsonObject.put("dts", dts);
			jsonObject.put("key", Constant.CONSTANT_KEY);
			// 1 = beacon, 2 = QR code, 3 = NFC
			switch(lastAccessDeviceType)
			{
			// A beacon is identified by uuid, major, minor and proximity, and deviceData is
			// ignored. For QR and NFC only deviceData is sent. Any other type value puts no
			// "devicetype" and no identifiers.
			case Constant.IBEACON_TYPE:
				jsonObject.put("uuid", uuid);
				jsonObject.put("major", major);
				jsonObject.put("minor", minor);
				jsonObject.put("proximity", proximity);
				jsonObject.put("devicetype", "BEACON");
				break;

			case Constant.QR_CODE_TYPE:
				jsonObject.put("devicetype", "QRCODE");
				jsonObject.put("devicedata", deviceData);
				break;
			case Constant.NFC_TYPE:
				jsonObject.put("devicetype", "NFC");
				jsonObject.put("devicedata", deviceData);
				break;


			}

			jsonObject.put("packagename", Constant.PACKAGE_NAME);

			jsonObject.put("android", Build.VERSION.SDK_INT);
			jsonObject.put("countrycode", java.util.Locale.getDefault().getCountry());
			jsonObject.put("language", java.util.Locale.getDefault().getLanguage());



			// Location and Wi-Fi come before telephony here, so a telephony failure no longer
			// drops them. A GPS array with fewer than three entries throws at index 2 and skips
			// the Wi-Fi and carrier fields as well.
			try{

				//Longitude and Latitude details
				double[] gpsLocation = ObvirixData.getGPS(context);
				jsonObject.put("latitude", String.valueOf(gpsLocation[0]));
				jsonObject.put("longitude", String.valueOf(gpsLocation[1]));
				jsonObject.put("horizontalAccuracy", String.valueOf(gpsLocation[2]));


				// wifi list
				jsonObject.put("availablewifi", ObvirixData.getAvailableWifiScanResults(context));
				jsonObject.put("wifi", getConnectedWifi(context));

				// If the telephony lookup fails, only carrier, mcc and mnc are lost, because they
				// are the last fields in this block.
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				// carrier
				jsonObject.put("carrier", telephonyManager.getNetworkOperatorName());
				// mcc
				// mnc
				if(telephonyManager.getNetworkOperator().length()>0) {
					jsonObject.put("mcc", telephonyManager.getNetworkOperator().substring(0,3));
					jsonObject.put("mnc", telephonyManager.getNetworkOperator().substring(3));
				}	




			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			try{
				// AAID
				jsonObject.put("aaid", ObvirixData.getAAID());
			}
			catch(Exception e){

			}

			// The filter has its own try, so a failure here is only logged and the fields already
			// put stay in the request.
			try{
				jsonObject.put("filter", Constant.FILTER);
			}

			catch(Exception e){
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		response = ObvirixData.serviceResponce =  HttpClient.SendHttpPost("iproxmap.php", jsonObject,null);
		try {
			objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			jsonResponseBeaconInfoObj = objectMapper.readValue(response, JsonResponseFetchBeaconsInfo.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResponseBeaconInfoObj;
	}

	/*
	 * This methods for creating AuditRecord
	 */
	public JsonResponseCreateAuditRecord createAuditRecord(String uuid,String major, String minor,String userUUID,
			String visitUUID,String dts,String dwell,String campaignID,String uri,
			String latitude, String longitude,String horizontalAccuracy){
		// Records a visit event at audit.php. Every field is sent exactly as the caller gives it,
		// including location as strings, and no device lookups are made.
		JsonResponseCreateAuditRecord jsonResponseCreateAuditRecordObj = null;
		ObjectMapper objectMapper =null;
		String response="";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("version", Constant.IPROX_SDK_VERSION);
			jsonObject.put("uuid", uuid);
			jsonObject.put("major", major);
			jsonObject.put("minor", minor);
			jsonObject.put("userUUID", userUUID);
			jsonObject.put("visitUUID",visitUUID);
			jsonObject.put("dts", dts);
			// The action code is fixed at "0" for every audit record this method sends.
			jsonObject.put("action", "0");
			jsonObject.put("dwell", dwell);
			jsonObject.put("campaignID", campaignID);
			jsonObject.put("uri", uri);
			jsonObject.put("key", Constant.CONSTANT_KEY);
			jsonObject.put("packagename", Constant.PACKAGE_NAME);
			jsonObject.put("latitude", latitude);
			jsonObject.put("longitude", longitude);
			jsonObject.put("horizontalAccuracy", horizontalAccuracy);
		} catch (JSONException e) {
			e.printStackTrace();
			// nothing is sent when the request could not be built
			return jsonResponseCreateAuditRecordObj;
		}
		response  =	ObvirixData.serviceResponce = HttpClient.SendHttpPost("audit.php", jsonObject, null);
		try {
			objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			jsonResponseCreateAuditRecordObj = objectMapper.readValue(response, JsonResponseCreateAuditRecord.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResponseCreateAuditRecordObj;
	}

	/*
	 * This methods for content viewed
	 */
	public JsonResponseCreateAuditRecord contentViewed(String uuid,String major, String minor,String visitUUID,String dts){
		// Reports viewed content for a beacon and a visit. Unlike the other calls, it sends no
		// userUUID and puts the package name under "appid".
		JsonResponseCreateAuditRecord jsonResponseCreateAuditRecordObj = null;
		ObjectMapper objectMapper =null;
		String response="";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("version", Constant.IPROX_SDK_VERSION);
			jsonObject.put("uuid", uuid);
			jsonObject.put("major", major);
			jsonObject.put("minor", minor);
			jsonObject.put("visitUUID",visitUUID);
			jsonObject.put("dts", dts);
			jsonObject.put("key", Constant.CONSTANT_KEY);
			jsonObject.put("appid", Constant.PACKAGE_NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike the other calls, this one leaves ObvirixData.serviceResponce holding the
		// previous call's reply.
		response =	HttpClient.SendHttpPost("contentviewed.php", jsonObject,null);
		try {
			objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			jsonResponseCreateAuditRecordObj = objectMapper.readValue(response, JsonResponseCreateAuditRecord.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResponseCreateAuditRecordObj;
	}

	/*
	 * This methods for category
	 */
	public JsonResponseCategory category(String userUUID,String action){
		// Posts only the user and the action to categories.php, so the action string alone tells
		// the server what to do. The reply is mapped into JsonResponseCategory.
		JsonResponseCategory jsonResponseCategory = null;
		ObjectMapper objectMapper =null;
		String response="";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userUUID", userUUID);
			jsonObject.put("action", action);
			jsonObject.put("key", Constant.CONSTANT_KEY);
			jsonObject.put("packagename", Constant.PACKAGE_NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ObvirixData.serviceResponce =   HttpClient.SendHttpPost("categories.php", jsonObject,null);
		try {
			objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			jsonResponseCategory = objectMapper.readValue(response, JsonResponseCategory.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResponseCategory;
	}

	/*
	 * This methods for delete category
	 */
	public JsonResponseForgotPassword deleteCategory(String userUUID,String action,String categoriesId){
		JsonResponseForgotPassword jsonResponseDeleteCategoriesObj = null;
		ObjectMapper objectMapper = null;
		String response="";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userUUID", userUUID);
			jsonObject.put("action", action);
			// This uses the same endpoint as category and addCategory. Here one category id goes
			// out as a plain string, while addCategory sends an array under the same key.
			jsonObject.put("categoryID",categoriesId);
			jsonObject.put("key", Constant.CONSTANT_KEY);
			jsonObject.put("packagename", Constant.PACKAGE_NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ObvirixData.serviceResponce =    HttpClient.SendHttpPost("categories.php", jsonObject,null);
		try {
			objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			// The reply is mapped into JsonResponseForgotPassword, the same type getLogOut uses.
			jsonResponseDeleteCategoriesObj = objectMapper.readValue(response, JsonResponseForgotPassword.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResponseDeleteCategoriesObj;
	}

	/*
	 * This methods for Add category
	 */
	public JsonResponseCategory addCategory(String userUUID,String action, ArrayList<String> categoriesID){
		JsonResponseCategory jsonResponseAddCategoryObj = null;
		ObjectMapper objectMapper = null;
		String response="";
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			jsonObject.put("userUUID", userUUID);
			jsonObject.put("action", action);
			jsonObject.put("key", Constant.CONSTANT_KEY);
			jsonObject.put("packagename", Constant.PACKAGE_NAME);			
			// The ids are copied by index, so the array keeps the list's order. An empty list
			// sends an empty array. A null list throws a NullPointerException that the
			// JSONException catch does not handle.
			for(int i=0; i<categoriesID.size(); ++i){
				jsonArray.put(i, categoriesID.get(i));
			}
			jsonObject.put("categoryID",jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response =  ObvirixData.serviceResponce = HttpClient.SendHttpPost("categories.php", jsonObject,null);
		try { 
			objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			jsonResponseAddCategoryObj = objectMapper.readValue(response, JsonResponseCategory.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResponseAddCategoryObj;
	}

	/*
	 * This methods for Profile
	 */
	public JsonResponseProfile getProfile(String userUUID){
		// Fetches the profile of userUUID from getprofile.php and maps it into
		// JsonResponseProfile, or returns null when the reply can't be mapped.
		JsonResponseProfile jsonResponseProfileObj = null;
		ObjectMapper objectMapper=null;
		String response="";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userUUID", userUUID);
			jsonObject.put("key", Constant.CONSTANT_KEY);
			jsonObject.put("packagename", Constant.PACKAGE_NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ObvirixData.serviceResponce =   HttpClient.SendHttpPost("getprofile.php", jsonObject,null);
		try {
			objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			jsonResponseProfileObj = objectMapper.readValue(response, JsonResponseProfile.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResponseProfileObj;
	}

	/*
	 * This methods for Logout
	 */
	public JsonResponseForgotPassword getLogOut(String userUUID){
		// Logs the user out at mobilelogout.php. The reply is read with
		// JsonResponseForgotPassword, as in deleteCategory.
		JsonResponseForgotPassword jsonResponseForgotPasswordObj = null;
		ObjectMapper objectMapper =null;
		String response="";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userUUID", userUUID);
			jsonObject.put("key", Constant.CONSTANT_KEY);
			jsonObject.put("packagename", Constant.PACKAGE_NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ObvirixData.serviceResponce =   HttpClient.SendHttpPost("mobilelogout.php", jsonObject,null);
		try {
			objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			jsonResponseForgotPasswordObj = objectMapper.readValue(response, JsonResponseForgotPassword.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResponseForgotPasswordObj;
	}

	/*
	 * This methods for Privacy and Profile
	 */
	public JsonResponseSignUp saveProfile(String userUUID,String email, String password, String mobile, String acceptOffers, String maxInteractions){
		// Saves profile and privacy settings. Every value, including acceptOffers and
		// maxInteractions, is sent as the string given, and the reply uses JsonResponseSignUp.
		JsonResponseSignUp jsonResponseSignUpObj = null;
		ObjectMapper objectMapper = null;
		String response="";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userUUID", userUUID);
			jsonObject.put("password", password);
			jsonObject.put("mobile", mobile);
			jsonObject.put("email", email);
			jsonObject.put("acceptOffers", acceptOffers);
			jsonObject.put("maxInteractions", maxInteractions);
			jsonObject.put("key", Constant.CONSTANT_KEY);
			jsonObject.put("packagename", Constant.PACKAGE_NAME);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ObvirixData.serviceResponce =   HttpClient.SendHttpPost("saveprofile.php", jsonObject,null);
		try {
			objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			jsonResponseSignUpObj = objectMapper.readValue(response, JsonResponseSignUp.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResponseSignUpObj;
	}

	/**
	 * Maps reply text supplied by the caller into JsonResponseLogin with the same mapper settings
	 * as the calls above, without any network call. Returns null when the text can't be mapped.
	 */
	public JsonResponseLogin getLoginResponse(String responce)
	{
		ObjectMapper objectMapper = null;
		JsonResponseLogin jsonResponseLoginObj = null;

		try {
			objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			jsonResponseLoginObj =objectMapper.readValue(responce, JsonResponseLogin.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResponseLoginObj;

	}

	/**
	 * Requests offline content from fetchofflinecontent.php. Only the key and package name are
	 * sent, so no user is named in the request.
	 */
	public JsonResponseOfflineSync offlineSync(){
		JsonResponseOfflineSync jsonResponseOfflineSyncObj = null;
		ObjectMapper objectMapper= null;
		String response="";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("key", Constant.CONSTANT_KEY);
			jsonObject.put("packagename", Constant.PACKAGE_NAME);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ObvirixData.serviceResponce =   HttpClient.SendHttpPost("fetchofflinecontent.php", jsonObject,null);
		try {
			objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			jsonResponseOfflineSyncObj = objectMapper.readValue(response, JsonResponseOfflineSync.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResponseOfflineSyncObj;
	}

	/**
	 * This overload uploads stats for userUUID to syncofflinestats.php instead, and shares the
	 * reply type JsonResponseOfflineSync with the fetch above.
	 */
	public JsonResponseOfflineSync offlineSync(String userUUID,String stats){
		JsonResponseOfflineSync jsonResponseOfflineSyncObj = null;
		ObjectMapper objectMapper = null;
		String response ="";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("key", Constant.CONSTANT_KEY);
			jsonObject.put("packagename", Constant.PACKAGE_NAME);	
			jsonObject.put("userUUID", userUUID);	
			jsonObject.put("stats", stats);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ObvirixData.serviceResponce =  HttpClient.SendHttpPost("syncofflinestats.php", jsonObject,null);
		try {
			objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			jsonResponseOfflineSyncObj = objectMapper.readValue(response, JsonResponseOfflineSync.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResponseOfflineSyncObj;
	}

	/**
	 * Describes the current Wi-Fi connection as JSON text with "ssid" and "bssid". Any exception,
	 * such as a null service or connection info, returns null instead.
	 */
	private String getConnectedWifi(Context context){

		JSONObject wifiMainObj;
		try {
			WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			WifiInfo info = wifiManager.getConnectionInfo();
			wifiMainObj = new JSONObject();
			// getSSID can wrap the network name in double quotes, so a name reported as "Home" in
			// quotes becomes Home. Every quote character is removed, including any inside the
			// name.
			wifiMainObj.put("ssid", info.getSSID().replace("\"",""));
			wifiMainObj.put("bssid", info.getBSSID());
			return wifiMainObj.toString();
		} catch (Exception e) {
			return null;
		}
	}




}
