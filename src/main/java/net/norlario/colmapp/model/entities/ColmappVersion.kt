/*
 * Holds the Android and iOS app version strings read from JSON, ignoring any other keys.
 */
package net.norlario.colmapp.model.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class ColmappVersion {
    var android: String? = null
    var ios: String? = null

    constructor()

    constructor(android: String?, ios: String?) {
        this.android = android
        this.ios = ios
    }
}
