// Stand-in for the Google Places SDK (not served with this API here): an autocomplete query.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.LocationBias;

public class FindAutocompletePredictionsRequest {

    private final LocationBias locationBias;
    private final String country;
    private final AutocompleteSessionToken sessionToken;
    private final String query;

    private FindAutocompletePredictionsRequest(Builder builder) {
        locationBias = builder.locationBias;
        country = builder.country;
        sessionToken = builder.sessionToken;
        query = builder.query;
    }

    /**
     * Only the query can be read back in this stub; the SDK's request also has getters for its
     * location bias, country and session token.
     */
    public String getQuery() {
        return query;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private LocationBias locationBias;
        private String country;
        private AutocompleteSessionToken sessionToken;
        private String query;

        Builder() {
        }

        public Builder setLocationBias(LocationBias locationBias) {
            this.locationBias = locationBias;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}
