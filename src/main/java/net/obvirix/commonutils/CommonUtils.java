/*
 * Reads and writes two JSON files in the app's private storage: one holds offline beacon content,
 * the other holds an array of visit statistics. The loadOfflineContent overloads scan the content
 * file's contentList for an entry that matches a beacon UUID, and optionally its major and minor.
 * They map that entry's payload into a JsonResponseFetchBeaconsInfo with Jackson and copy the raw
 * payload into ObvirixData's static fields. saveOfflineStats reads the whole stats array, appends
 * one record and rewrites the file through createExternalStoragePrivateFile. readOfflineStats and
 * the size reporters read that file back, and all of them take file names from Constant.
 */
package net.obvirix.commonutils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.obvirix.ObvirixAccount;
import net.obvirix.ObvirixData;
import net.obvirix.http.datamodel.JsonResponseFetchBeaconsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * Checks whether the active network is connected and available
     **/

    public static boolean isOnline(Context context) {

        // getActiveNetworkInfo returns null when no network is active, and the null check below
        // turns that case into false.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // All three conditions must hold, so a network that is connected but reported unavailable
        // still yields false.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable());
    }

    /**
     * Returns true only when the runtime check reports PERMISSION_GRANTED; any other result counts
     * as not granted.
     */
    public static boolean checkPermission(Context mContext, String permission) {

        int check = ContextCompat.checkSelfPermission(mContext, permission);
        return check == PackageManager.PERMISSION_GRANTED ? true : false;
    }

    /**
     * An instance method, unlike the rest of the class. It returns a fresh, empty
     * JsonResponseFetchBeaconsInfo when the file is missing, empty or not JSON, when uuid is null,
     * or when nothing matches. It returns null only when a matching payload cannot be mapped.
     */
    public JsonResponseFetchBeaconsInfo loadOfflineContent(Context ctx, String uuid, String major, String minor) {

        JsonResponseFetchBeaconsInfo dataModelObject = new JsonResponseFetchBeaconsInfo();

        StringBuffer datax = new StringBuffer("");
        try {
            FileInputStream fIn = ctx.openFileInput(Constant.SYNC_OFFLINE_CONTENTS_FILE);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] inputBuffer = new byte[1024];
            int readLength;
            while ((readLength = fIn.read(inputBuffer)) != -1) {
                bytes.write(inputBuffer, 0, readLength);
            }
            fIn.close();
            datax.append(new String(bytes.toByteArray()));
            if (datax.length() > 0 && uuid != null) {
                // Only the argument is upper-cased, and equals compares it exactly, so stored UUID
                // strings must already be upper-case to match.
                uuid = uuid.toUpperCase();
                JSONObject obj = new JSONObject(datax.toString());
                JSONArray arr = obj.getJSONArray("contentList");

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject cmsitem = arr.getJSONObject(i);

                    // An entry matches only if UUID, MAJOR and MINOR all agree. Major and minor
                    // are parsed from strings, so "05" matches a stored 5. An entry missing one of
                    // these keys throws JSONException, which ends the search and returns the empty
                    // object.
                    if (cmsitem.getString("UUID").equals(uuid) && cmsitem.getInt("MAJOR") == Integer.valueOf(major) && cmsitem.getInt("MINOR") == Integer.valueOf(minor)) {

                        JSONObject payload = cmsitem.getJSONObject("payload");
                        try {
                            ObjectMapper mapperObj = new ObjectMapper();
                            // Ignoring unknown properties lets a payload carry fields that the
                            // model class lacks without failing the mapping.
                            mapperObj.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            dataModelObject = mapperObj.readValue(payload.toString(), JsonResponseFetchBeaconsInfo.class);
                            // Both static fields receive the same raw payload text, and only after
                            // the mapping has succeeded.
                            ObvirixData.serviceResponce = payload.toString();
                            ObvirixData.serviceResponce1 = payload.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                        // The first matching entry wins, and later entries with the same keys are
                        // never read.
                        break;
                    }

                }

            }
        } catch (IOException e) {
            Log.d("Sync ExternalStorage", "Sync Error reading file", e);
            return dataModelObject;
        } catch (JSONException e) {
            Log.d("Sync JSONException", "Sync Error reading file", e);
            return dataModelObject;
        }


        return dataModelObject;
    }

    /**
     * Matches on UUID alone. Unlike the four-argument overload, its fallback object carries
     * responseCode 201 and "No data". A mapping failure returns that fallback instead of null, and
     * every other exception is caught as well.
     */
    public JsonResponseFetchBeaconsInfo loadOfflineContent(Context ctx, String uuid) {

        JsonResponseFetchBeaconsInfo dataModelObject = new JsonResponseFetchBeaconsInfo();
        dataModelObject.beaconInfo =null;
        dataModelObject.responseCode=201;
        dataModelObject.responseMessage = "No data";
        StringBuffer datax = new StringBuffer("");
        try {
            FileInputStream fIn = ctx.openFileInput(Constant.SYNC_OFFLINE_CONTENTS_FILE);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] inputBuffer = new byte[1024];
            int readLength;
            while ((readLength = fIn.read(inputBuffer)) != -1) {
                bytes.write(inputBuffer, 0, readLength);
            }
            fIn.close();
            datax.append(new String(bytes.toByteArray()));
            Log.d("SYNC file read", "Device data:" + uuid + "\nContents:" + datax.toString());
            if (datax.length() > 0 && uuid != null) {
                uuid = uuid.toUpperCase();
                JSONObject obj = new JSONObject(datax.toString());
                JSONArray arr = obj.getJSONArray("contentList");

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject cmsitem = arr.getJSONObject(i);

                    if (cmsitem.getString("UUID").equals(uuid)) {

                        JSONObject payload = cmsitem.getJSONObject("payload");
                        try {
                            ObjectMapper mapperObj = new ObjectMapper();
                            mapperObj.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            dataModelObject = mapperObj.readValue(payload.toString(), JsonResponseFetchBeaconsInfo.class);
                            ObvirixData.serviceResponce = payload.toString();
                            ObvirixData.serviceResponce1 = payload.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return dataModelObject;
                        }
                        break;
                    }

                }

            }
        } catch (IOException e) {
            Log.d("Sync Storage", "Sync Error reading file", e);
            return dataModelObject;
        } catch (JSONException e) {
            Log.d("Sync JSONException", "Sync Error reading file", e);
            return dataModelObject;
        } catch (Exception e) {
            Log.d("Sync Exception", "Contents read", e);
            return dataModelObject;
        }

        return dataModelObject;
    }

    //    <!-- -: Required Storage Functions :- -->
    public static void createExternalStoragePrivateFile(Context context, String filename, String data) {

        // MODE_PRIVATE replaces any existing file with data's bytes in the platform default
        // charset. Write errors are logged and not rethrown.
        try {
            FileOutputStream fos1 = context.openFileOutput(filename, Context.MODE_PRIVATE);
            fos1.write(data.getBytes());
            fos1.close();
        } catch (IOException e) {
            Log.d("SYNC", "Sync Error writing ", e);
        }
    }

    public static void deleteExternalStoragePrivateFile(Context context, String filename) {

        try {
            Log.d("Sync", "Purging sync cache");
            // A missing file is not an error, because deleteFile returns false rather than
            // throwing.
            context.deleteFile(filename);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the account's sync with the stats sync type; this method does no file work
     * itself.
     */
    public static void uploadStats(ObvirixAccount obj) {
        obj.obviRix_performSyncOperation(Constant.SYNC_TYPE_STATS);
    }

//    <!-- -: Required Statistics Function :-  -->

    public static String reportSyncFileSizes(Context ctx) {

        // File.length returns 0 for a missing file, so a device that never synced reports
        // {"contents":0,"stats":0}.
        File fileContent = new File(ctx.getFilesDir(), Constant.SYNC_OFFLINE_CONTENTS_FILE);
        long onFileContent = fileContent.length();
        File fileStats = new File(ctx.getFilesDir(), Constant.SYNC_OFFLINE_STATS_FILE);
        long onFileStats = fileStats.length();

        JSONObject json = new JSONObject();

        try {

            json.put("contents", onFileContent);
            json.put("stats", onFileStats);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Gives the same stats size as reportSyncFileSizes, but as a number; any exception leaves the
     * result at 0.
     */
    public static long reportSyncFileStatSizes(Context ctx) {

        long onFileStats = 0;
        try {
            File fileStats = new File(ctx.getFilesDir(), Constant.SYNC_OFFLINE_STATS_FILE);
            onFileStats = fileStats.length();
        } catch (Exception e) {
        }

        return onFileStats;
    }

    /**
     * Appends one visit record to the stats file's JSON array. beaconInfo and its nested
     * beaconInfo must be non-null, since their IDs are read first. A NullPointerException there
     * escapes the method, because only JSON and IO errors are caught.
     */
    public static void saveOfflineStats(Context context, int synctype, String devID, String uuid, String major, String minor, String visitID, JsonResponseFetchBeaconsInfo beaconInfo) {
        StringBuffer datax = new StringBuffer("");
        String timestamp = CommonMethods.getCurrentUTCTimestamp();

        JSONObject objNew = new JSONObject();

        JSONArray datum = null;

        // Maps the sync type to the stored deviceType code: audit becomes 2, fetch failure becomes
        // 1, and fetch success or any other value becomes 0. For example, FETCH_BEACON_INFO_FAIL
        // (3) is stored as 1.
        int type = 0;
        switch (synctype) {
            case Constant.AUDIT_BEACON_INFO:
                type = 2;
                break;
            case Constant.FETCH_BEACON_INFO_SUCCESS:
                type = 0;
                break;
            case Constant.FETCH_BEACON_INFO_FAIL:
                type = 1;
                break;
            default:
                type = 0;
                break;
        }

        try {
            objNew.put("dts", timestamp);
            objNew.put("obviRixID", beaconInfo.beaconInfo.IPROXIMITYID);
            objNew.put("deviceType", type);
            // IDs are upper-cased, and a null devID or uuid is stored as an empty string. A null
            // major, minor or visitID leaves its key out, since JSONObject.put removes a key when
            // given null.
            objNew.put("deviceID", (devID != null) ? devID.toUpperCase() : (Constant.BLANK_STRING));
            objNew.put("uuid", uuid != null ? uuid.toUpperCase() : "");
            objNew.put("major", major);
            objNew.put("minor", minor);
            objNew.put("visitID", visitID);
            objNew.put("campaignID",beaconInfo.beaconInfo.CAMPAIGNID);

            // Makes sure the stats file exists before reading it
            FileOutputStream fOut1 = context.openFileOutput(Constant.SYNC_OFFLINE_STATS_FILE, Context.MODE_APPEND);
            fOut1.close();

            FileInputStream fIn = context.openFileInput(Constant.SYNC_OFFLINE_STATS_FILE);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] inputBuffer = new byte[1024];
            int readLength;
            while ((readLength = fIn.read(inputBuffer)) != -1) {
                bytes.write(inputBuffer, 0, readLength);
            }
            fIn.close();
            datax.append(new String(bytes.toByteArray()));
            // An empty file starts a new array. Otherwise the content must be a JSON array, or
            // JSONException leaves the file unchanged.
            if (datax.length() > 0) {
                datum = new JSONArray(datax.toString());
            } else {
                datum = new JSONArray();
            }

            datum.put(objNew);
            String data = datum.toString();

            // The whole array is rewritten, so the file grows by one record per call; for example,
            // two earlier records become a three-element array.
            createExternalStoragePrivateFile(context, Constant.SYNC_OFFLINE_STATS_FILE, data);


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw stats text, or an empty string when the file does not exist. No JSON parsing
     * is done here.
     */
    public static String readOfflineStats(Context context) {

        StringBuffer datax= new StringBuffer("");

        try {
        FileInputStream fIn = context.openFileInput(Constant.SYNC_OFFLINE_STATS_FILE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] inputBuffer = new byte[1024];
        int readLength;
        while ((readLength = fIn.read(inputBuffer)) != -1) {
            bytes.write(inputBuffer, 0, readLength);
        }
        fIn.close();
        datax.append(new String(bytes.toByteArray()));
            } catch (FileNotFoundException e) {

            } catch (IOException e) {
                e.printStackTrace();
            }

        return datax.toString();
    }
}
