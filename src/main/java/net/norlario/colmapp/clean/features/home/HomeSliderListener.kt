/*
 * Callbacks a home slider uses to ask for navigation, including opening a raw deep link.
 */
package net.norlario.colmapp.clean.features.home

interface HomeSliderListener {

    fun goToProductDetail(position: Int)

    fun goToWebView(url: String, categoryName: String)

    fun goToBeerHoliday(title: String)

    fun goToDeepLink(deepLink: String)
}
