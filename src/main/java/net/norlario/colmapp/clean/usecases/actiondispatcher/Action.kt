/*
 * A deep-link action: a type name plus string parameters by key.
 */
package net.norlario.colmapp.clean.usecases.actiondispatcher

data class Action(
    val type: String,
    val value: Map<String, String>
)
