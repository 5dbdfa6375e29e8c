// Stand-in for the Google Places SDK (not served with this API here): the search box fragment. The search action of its
// box looks the typed text up in the places that PlacesClient knows and selects the first that matches, with the
// fields set through setPlaceFields; the listener hears an error when none matches.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import net.norlario.colmapp.R;

import java.util.List;

public class AutocompleteSupportFragment extends Fragment {

    private CharSequence hint;
    private List<Place.Field> placeFields;
    private String country;
    private PlaceSelectionListener placeSelectionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.places_autocomplete_fragment, container, false);
        EditText input = searchInput(view);
        input.setHint(hint);
        input.setOnEditorActionListener((box, action, event) -> {
            // No search runs at all while no listener is set, and only the keyboard's search
            // action starts one; the SDK's widget instead opens its own autocomplete screen that
            // shows predictions as the user types.
            if (action != EditorInfo.IME_ACTION_SEARCH || placeSelectionListener == null) {
                return false;
            }
            search(box.getText().toString());
            return true;
        });
        return view;
    }

    private void search(String query) {
        PlacesClient client = Places.createClient(requireContext());
        // The country is passed on, but this stub's PlacesClient does not filter by it, whereas
        // the SDK limits predictions to that country.
        client.findAutocompletePredictions(FindAutocompletePredictionsRequest.builder().setCountry(country).setQuery(query).build())
                .addOnSuccessListener(response -> {
                    if (response.getAutocompletePredictions().isEmpty()) {
                        placeSelectionListener.onError(new Status(CommonStatusCodes.ERROR, "ZERO_RESULTS"));
                        return;
                    }
                    String id = response.getAutocompletePredictions().get(0).getPlaceId();
                    client.fetchPlace(FetchPlaceRequest.newInstance(id, placeFields))
                            .addOnSuccessListener(found -> placeSelectionListener.onPlaceSelected(found.getPlace()));
                });
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        View view = getView();
        if (view != null) {
            searchInput(view).setHint(hint);
        }
    }

    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = placeFields;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        placeSelectionListener = listener;
    }

    private static EditText searchInput(View view) {
        return (EditText) view.findViewById(R.id.places_autocomplete_search_input);
    }
}
