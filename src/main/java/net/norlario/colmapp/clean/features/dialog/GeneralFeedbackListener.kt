/*
 * Receives the general feedback dialog's rating or its rate-later choice.
 */
package net.norlario.colmapp.clean.features.dialog

interface GeneralFeedbackListener {
    fun sendRate(rate: Float)

    fun rateLater()
}
