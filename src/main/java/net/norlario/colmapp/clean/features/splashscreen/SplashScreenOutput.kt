/*
 * Mutable result that the splash login chain fills in step by step.
 */
package net.norlario.colmapp.clean.features.splashscreen

data class SplashScreenOutput(
        var isSuccess: Boolean = false,
        var message: String = "",
        var isGuest: Boolean = false,
        var shouldUpdateApp: Boolean = false
)
