/*
 * Holds a section, rows and seats as three mutable strings.
 */
package net.norlario.colmapp.clean.data.models.baseball

data class BaseballSettings(
        var section: String,
        var rows: String,
        var seats: String)
