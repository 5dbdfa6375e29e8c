/*
 * Holds a section, row and seat choice as mutable strings, empty by default.
 */
package net.norlario.colmapp.clean.features.baseball.seats

data class BaseballSeatsViewModel(
    var section: String = "",
    var row: String = "",
    var seat: String = ""
)
