/*
 * Event kinds keyed by type string, which EventSession maps back from parcels.
 */
package net.norlario.colmapp.clean.data.models.prehome

enum class HomeMenuEvent(val type: String) {
    Delivery(type = "delivery"),

    Checkin(type = "checkin"),

    Event(type = "event"),

    Channel(type = "channel"),

    WebView(type = "webview"),

    Play(type = "play"),

}
