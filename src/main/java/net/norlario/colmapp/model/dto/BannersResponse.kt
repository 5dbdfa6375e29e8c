/*
 * Wraps the JSON banners list. Unknown fields are skipped, and a missing list stays null.
 */
package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import net.norlario.colmapp.clean.data.models.banner.Banner

@JsonIgnoreProperties(ignoreUnknown = true)
class BannersResponse {

    var banners: MutableList<Banner>? = null

}
