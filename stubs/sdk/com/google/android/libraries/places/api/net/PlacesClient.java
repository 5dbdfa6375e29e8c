// Stand-in for the Google Places SDK (its web service can't be had here): answers autocomplete and place lookups from
// the short list of places in places.json (an id, a name, an address and coordinates each) on the classpath. A place
// matches a query when every word of the query is found in its name or address, whatever the case and accents.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A class with a public constructor here, whereas the SDK's PlacesClient is an interface whose
 * instances come from Places.createClient.
 */
public class PlacesClient {

    private static JSONArray places;

    public PlacesClient() {
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        String[] words = plain(request.getQuery()).trim().split("\\s+");
        for (JSONObject place : places()) {
            String text = plain(place.optString("name") + " " + place.optString("address"));
            boolean matches = true;
            for (String word : words) {
                matches &= text.contains(word);
            }
            if (matches) {
                final String id = place.optString("id");
                predictions.add(new AutocompletePrediction() {
                    @Override
                    public String getPlaceId() {
                        return id;
                    }
                });
            }
        }
        // The task is already complete when it is returned, while the SDK's task completes only
        // once the web service answers.
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    /** The place with the request's id, with only the fields the request asks for; an unknown id fails. */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (JSONObject place : places()) {
            if (place.optString("id").equals(request.getPlaceId())) {
                final Place found = new Found(place, request.getPlaceFields());
                return Tasks.forResult(new FetchPlaceResponse() {
                    @Override
                    public Place getPlace() {
                        return found;
                    }
                });
            }
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: " + request.getPlaceId())));
    }

    private static synchronized List<JSONObject> places() {
        if (places == null) {
            try (InputStream in = PlacesClient.class.getResourceAsStream("/places.json")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                places = new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("places.json can't be read", e);
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < places.length(); i++) {
            list.add(places.optJSONObject(i));
        }
        return list;
    }

    /** Lower case without accents, so that "bavaro" finds "Bávaro". */
    private static String plain(String text) {
        return Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static final class Found extends Place {

        private final String name;
        private final String address;
        private final LatLng latLng;

        Found(JSONObject place, List<Field> fields) {
            name = fields.contains(Field.NAME) ? place.optString("name") : null;
            address = fields.contains(Field.ADDRESS) ? place.optString("address") : null;
            latLng = fields.contains(Field.LAT_LNG)
                    ? new LatLng(place.optDouble("latitude"), place.optDouble("longitude")) : null;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAddress() {
            return address;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }
    }
}
