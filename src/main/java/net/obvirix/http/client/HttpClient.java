package net.obvirix.http.client;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import net.obvirix.commonutils.Constant;

import org.json.JSONObject;

/**
 * Posts the SDK's JSON requests to its server. The server is Constant.BASE_URL, unless the
 * colmapp.server setting names another host, which then serves the same files under /mapi.
 */
public class HttpClient {

	private static final String TAG = "HttpClient";

	/**
	 * Sends jsonObjSend as the body of a POST to the given file of the server, with any extra
	 * headers given, and returns the reply body as text. Returns null when the request fails or
	 * the server answers with an error status, so callers parse nothing.
	 */
	public static String SendHttpPost(String file, JSONObject jsonObjSend, Map<String, String> headers) {
		String server = System.getProperty("colmapp.server");
		String url = (server == null ? Constant.BASE_URL : server + "/mapi") + "/" + file;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}

			OutputStream out = connection.getOutputStream();
			out.write(jsonObjSend.toString().getBytes("UTF-8"));
			out.close();

			// getInputStream throws for an error status, which ends in the catch below.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.d(TAG, "POST " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
