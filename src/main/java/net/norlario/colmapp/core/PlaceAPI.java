/*
 * Queries the Places autocomplete web service over a blocking HttpURLConnection, limited to the
 * country code "do", and returns the prediction descriptions. The same parse also stores the raw
 * prediction objects and their place ids in LocationUtility as a side effect. Because the read
 * blocks, Android throws NetworkOnMainThreadException if it runs on the main thread. Network and
 * URL errors return null and leave LocationUtility untouched. A JSON error returns null or a
 * partial list, yet it still overwrites the stored lists.
 */
package net.norlario.colmapp.core;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.norlario.colmapp.utils.location.LocationUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceAPI {

    private static final String LOG_TAG = PlaceAPI.class.getSimpleName();

    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";

    private static final String API_KEY = "YOUR_PLACES_API_KEY";

    public ArrayList<String> autocomplete(String input) {
        // The list stays null when parsing fails before it is built, so callers get null for both
        // network and parse failures.
        ArrayList<String> resultList = null;
        ArrayList<Object> totalAutocompletados = new ArrayList<>();
        ArrayList<String> places_ids = new ArrayList<>();

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // URL encoding keeps user text from breaking the query; for example "santo domingo"
            // becomes "santo+domingo".
            String searchQuery = URLEncoder.encode(input, "utf8");
            String thisUrl = PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON + "?key=" + API_KEY + "&components=country:do" + "&input=" + searchQuery;
            URL url = new URL(thisUrl);
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Only read characters are appended from each 1024-char chunk, so a short last chunk
            // adds no stale buffer contents.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Error processing Places API URL", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            // This early return skips the LocationUtility updates, so results stored earlier
            // remain in place.
            return null;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error connecting to Places API", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        } finally {
            // Runs on success and on both error returns.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            System.out.println("DEBUGA " + jsonObj.toString());
            // This throws JSONException when the response has no predictions array, for example on
            // an error payload.
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions and ids from the results
            resultList = new ArrayList<String>(predsJsonArray.length());
            // The lists grow in step, so index i matches across them. If an element lacks
            // place_id, the throw comes after its description was added, and resultList ends up
            // one longer than places_ids.
            for (int i = 0; i < predsJsonArray.length(); i++) {
                totalAutocompletados.add(predsJsonArray.getJSONObject(i));
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
                places_ids.add(predsJsonArray.getJSONObject(i).getString("place_id"));
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        }

        // This runs after a caught JSONException too, so the stored lists are replaced with
        // whatever was parsed, possibly empty.
        LocationUtility.setAutoCompletados(totalAutocompletados);
        LocationUtility.setPlaces_ids(places_ids);
        return resultList;
    }
}
