// Stand-in for the Google Places SDK (not served with this API here): the search box fragment; no Places service is reachable, so no place is ever selected.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.Place;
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
        searchInput(view).setHint(hint);
        return view;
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
