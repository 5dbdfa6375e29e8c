/*
 * Read-only view that a banner slider needs from any banner: its image, name, identifier, and web
 * or deep-link target.
 */
package net.norlario.colmapp.clean.data.models.banner

interface BannerSlideable {
    val isWebView: Boolean
    val categoryDeepLink: String?
    val productDeepLink: String?
    val urlWebView: String
    val bannerName: String
    val bannerUrlImage: String
    val bannerIdentifier: String
}
