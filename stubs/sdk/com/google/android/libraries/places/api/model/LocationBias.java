// Stand-in for the Google Places SDK (not served with this API here): an area results are biased towards.
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
