/*
 * Holds the current event session for the process; it stays null until a caller sets it.
 */
package net.norlario.colmapp.clean.data.source.repositories

import net.norlario.colmapp.clean.data.models.prehome.EventSession

object EventSessionRepository {
    var eventSession: EventSession? = null
}
