package net.norlario.colmapp.utils.services;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import net.norlario.colmapp.clean.usecases.settings.VersionComparator;
import net.norlario.colmapp.core.ColmappApplication;
import net.norlario.colmapp.model.parsers.JsonResponseParser;
import net.norlario.colmapp.model.services.rest.Callable;
import net.norlario.colmapp.utils.Callback;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.user.UserUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers to build URLs, open connections, write the JSON request body and read typed
 * fields from JSON responses.
 */
public class RestServiceHelper {

    // region Constants
    public static final String API_USERNAME = "api_user@api.example";
    public static final String API_PASSWORD = "<API_PASSWORD>";
    public static final String SUCCESS_CODE = "sucess-01";
    private static final String TAG = RestServiceHelper.class.getSimpleName();
    // endregion

    private static boolean isLastVersion = true;

    /**
     * Generate and return the get URL
     *
     * @param query      the url
     * @param parameters the GET parameters
     * @return the url with the created parameters
     * @throws UnsupportedEncodingException
     */
    public static String createGetParameters(String query, HashMap<String, String> parameters)
            throws UnsupportedEncodingException {
        // A null or empty map returns query unchanged, with no placeholder replacement.
        if (parameters == null || parameters.size()<=0) {
            return query;
        }

        // generateURL removes the keys it substitutes into the path, so they aren't repeated in
        // the query string. This changes the caller's map.
        query = generateURL(query, parameters);

        // Example: "/user/${id}" with {id=5, q=a b} gives "/user/5?q=a+b&". The trailing '&' is
        // kept, and the order of the remaining entries follows the HashMap.
        StringBuilder out = new StringBuilder(query + "?");

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            try {
                String key = URLEncoder.encode(entry.getKey(), "utf-8");
                String value = URLEncoder.encode(entry.getValue(), "utf-8");
                out.append(key);
                out.append("=");
                out.append(value);
                out.append('&');
            } catch (Exception e) {
                // Entries that can't be encoded are ignored
            }
        }

        return out.toString();
    }

    /**
     * Generates the final URL with the previously filled placeholders.
     *
     * @param query the base URL
     * @param parameters the POST or Get parameters
     * @return the final URL
     */
    private static String generateURL(String query, Map<String, String> parameters) {

        // replace path variables
        String finalPath = query;
        if (finalPath.contains("${")) {
            // An explicit iterator lets used keys be removed during the walk without a
            // ConcurrentModificationException.
            Iterator<String> iterator = parameters.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String tempVariable = "${" + key + "}";
                if (finalPath.contains(tempVariable)) {
                    // Every occurrence is replaced, and the value is inserted without URL
                    // encoding.
                    finalPath = finalPath.replace(tempVariable,
                            parameters.get(key));
                    iterator.remove();
                }
            }
        }
        return finalPath;
    }

    /**
     * Creates a basic HttpURLConnection.
     *
     * @param query the url
     * @param httpMethod the method
     * @param contentType the contentType
     * @return the HttpURLConnection
     * @throws MalformedURLException
     * @throws IOException
     */
    public static HttpURLConnection createHttpConnection(String query, String httpMethod, String contentType)
            throws MalformedURLException, IOException {

        URL url = new URL(query);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // 30 seconds each for connecting and reading.
        conn.setReadTimeout(30000);
        conn.setConnectTimeout(30000);
        conn.setRequestMethod(httpMethod);
        conn.setDoInput(true);
        if (!"GET".equals(httpMethod)) {
            //  GET requests don't need to write on the outputStream
            conn.setDoOutput(true);
        }
        conn.setRequestProperty("Content-type", contentType);
        conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/json");
        conn.setRequestProperty("Connection", "keep-alive");
        // The auth token goes in the "Authenticate" header; the HTTPS variant sends no token.
        conn.setRequestProperty("Authenticate", UserUtility.getAuthToken());

        // Starts the query
        try {
            // A ConnectException is logged and swallowed, and the connection is still returned, so
            // the failure shows up at the first read or write. Other IOExceptions propagate.
            conn.connect();
        } catch (ConnectException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return conn;
    }

    /**
     * Creates a basic HttpsURLConnection.
     *
     * @param query the url
     * @param httpMethod des httpMethod
     * @param contentType the contentType
     * @return the HttpsURLConnection
     * @throws MalformedURLException
     * @throws IOException
     */
    public static HttpsURLConnection createHttpsConnection(String query, String httpMethod, String contentType)
            throws MalformedURLException, IOException {


        URL url = new URL(query);
        // Throws ClassCastException if the URL isn't https.
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

        conn.setReadTimeout(30000);
        conn.setConnectTimeout(30000);
        conn.setRequestMethod(httpMethod);
        conn.setDoInput(true);
        if (!"GET".equals(httpMethod)) {
            //  GET requests don't need to write on the outputStream
            conn.setDoOutput(true);
        }
        conn.setRequestProperty("Content-type", contentType);
        conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/json");
        conn.setRequestProperty("Connection", "keep-alive");

        // Starts the query
        try {
            conn.connect();
        } catch (ConnectException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return conn;
    }

    /**
     * Grab the response of the service.
     *
     * @param inputStream the inputStream
     * @param httpConn the connection
     * @return the string result of the response
     * @throws IOException
     */
    public static String getResponse(InputStream inputStream, URLConnection httpConn)
            throws IOException {

        // Get the result
        StringBuilder response = new StringBuilder();
        // Uses the platform default charset. readLine drops line breaks, so "{\n\"a\":1\n}"
        // becomes "{\"a\":1}".
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
        } finally {
            try {
                rd.close();
            } finally {
                // Closing connections
                if (httpConn instanceof HttpURLConnection) {
                    ((HttpURLConnection) httpConn).disconnect();
                } else {
                    ((HttpsURLConnection) httpConn).disconnect();
                }
            }
        }

        // return the result
        return response.toString();
    }

    /**
     * Create the parameter String
     *
     * @param properties the properties to be appended to the POST parameters
     * @param conn       the connection
     * @throws IOException
     * @throws JSONException
     */
    public static void createParameters(Map<String, String> properties, URLConnection conn)
            throws IOException, JSONException {

        // An empty map still sends the credentials with an empty data object.
        if (properties == null) {
            throw new IllegalArgumentException("properties cannot be null.");
        }

        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();

        if (!properties.isEmpty()) {
            for (String key : properties.keySet()) {
                String value = properties.get(key);
                // Values that parse as a JSON object or array are nested as JSON; anything else is
                // sent as a string.
                data.put(key, getType(value));
            }
        }

        // Body shape: {"username":...,"password":...,"data":{...}}.
        json.put("username", API_USERNAME);
        json.put("password", API_PASSWORD);
        json.put("data", data);

        // Only the data is logged, never the API credentials
        Log.d(TAG, "POST Parameters: " + data.toString());

        // Needs doOutput, which the connection helpers set only for non-GET methods.
        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(wr, "UTF-8"));

        try {
            // write the parameters to the connection
            writer.write(json.toString());
        } finally {
            writer.close();
        }
        wr.flush();
        wr.close();
    }

    /**
     * Verifies if the json contains the field and send the string value.
     *
     * @param ob the jsonObject
     * @param cod the field
     * @return the value of the field, the default is String.empty
     */
    public static String getJsonString(JSONObject ob, String cod) {
        // A missing key makes get throw, which leaves the default. A JSON null, or the text
        // "null", also yields "".
        String response = "";

        try {
            if (ob.get(cod) != null && !"null".equals(ob.getString(cod))) {
                response = ob.getString(cod);
            }
        } catch (Exception e) {
            // Do nothing, the default text is empty
        }

        return response;
    }

    /**
     * Verifies if the json contains the field and send the boolean value.
     *
     * @param ob the jsonObject
     * @param cod the field
     * @return the value of the field, the default is false
     */
    public static Boolean getJsonBoolean(JSONObject ob, String cod) {
        try {
            // Missing or non-boolean values return false.
            return ob.get(cod) != null && ob.getBoolean(cod);
        } catch (Exception e) {
            // Do nothing, the default value is false
        }
        return false;
    }

    /**
     * Verifies if the json contains the field and send the int value.
     *
     * @param ob the jsonObject
     * @param cod the field
     * @return the value of the field, the default is 0
     */
    public static int getJsonInt(JSONObject ob, String cod) {
        try {
            // 0 is also returned for a missing or non-numeric field, so callers can't tell it
            // apart from a real 0.
            return ob.getInt(cod);
        } catch (Exception e) {
            // Do nothing, the default value is 0
        }
        return 0;
    }


    /**
     * Verifies if the json contains the field and send the string value.
     *
     * @param ob the jsonObject
     * @param cod the field
     * @param defaultText the defaulth text
     * @return the value of the field, the defaul is the param defaultText
     */
    public static String getJsonString(JSONObject ob, String cod, String defaultText) {
        // Same rules as the two-argument overload, but falls back to defaultText.
        String response = defaultText;

        try {
            if (ob.get(cod) != null && !"null".equals(ob.getString(cod))) {
                response = ob.getString(cod);
            }
        } catch (Exception e) {
            // The text would be the default one
        }

        return response;
    }

    /**
     * Gets the type of object, to be able to create the right one
     *
     * @param value the string to be parsed
     * @return the object parsed
     */
    private static Object getType(String value) {

        // Tries an object first, then an array. Example: "{\"a\":1}" becomes an object, "[1,2]" an
        // array, and "12" stays the string "12".
        Object result = value;

        try {
            result = new JSONObject(value);
        } catch (Exception e) {
            try {
                result = new JSONArray(value);
            } catch (Exception e2) {
                // Plain string
            }
        }

        return result;
    }

    /**
     * Check if the version of the application is the last.
     */
    public static void isLastVersion(final Context context, final Callback callback) {
        ColmappApplication.getColmappAPI().setEndPoint("/version/androidLast").setHttpMethod(HttpMethod.GET).
                call(new Callable<JsonResponseParser>(JsonResponseParser.class) {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(JsonResponseParser response) {
                        try {
                            // With no response, only the alert is shown and the callback is never
                            // called.
                            if (response.getResponse() != null) {
                                JSONObject element = response.getResponse().getJSONObject("data");
                                String nextVersion = RestServiceHelper.getJsonString(element, "version_name");

                                // Versions are compared part by part as whole numbers, e.g. "7.10"
                                // counts as newer than "7.8".
                                if (!new VersionComparator().isGreaterOrEqualThan("7.8", nextVersion)) {
                                    // The flag is static and only ever set to false, so once a
                                    // newer version is seen it stays false for the rest of the
                                    // process.
                                    RestServiceHelper.isLastVersion = false;
                                }

                                Map<String, Object> result = new HashMap<>();
                                result.put("result", RestServiceHelper.isLastVersion);
                                callback.execute(result);
                            } else {
                                UIUtility.showAlertWithoutTheme(context, "Error al establecer conexión, por favor revise su configuración" +
                                        " de acceso a internet e intente nuevamente.", "Advertencia");
                            }
                        } catch (JSONException e) {
                            // After a JSON error the callback is not called.
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });
    }
}
