/*
 * Mutable success flag paired with a message string that describes an operation's outcome.
 */
package net.norlario.colmapp.clean.base

data class BaseOutput(var isSuccess: Boolean, var message: String)
