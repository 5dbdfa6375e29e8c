/*
 * Holds a named place's address and its latitude and longitude as doubles.
 */
package net.norlario.colmapp.clean.data.models.locationconfirmation

class SuggestedPlace(
        var address: String,
        var lat: Double,
        var lng: Double,
        var name: String)
