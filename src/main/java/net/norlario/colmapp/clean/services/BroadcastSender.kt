/*
 * Sends a broadcast whose action is the given message string.
 */
package net.norlario.colmapp.clean.services

interface BroadcastSender {
    fun send(message: String)
}
