/*
 * Contract for link handlers: claim a URL, open its screen, or replay a saved Action.
 */
package net.norlario.colmapp.clean.usecases.actiondispatcher

import android.content.Context
import android.net.Uri

interface ActionDispatcher {

    fun matchLink(url: Uri): Boolean

    fun dispatch(url: Uri, context: Context, isBanner: Boolean)

    fun dispatch(url: Uri, context: Context)

    fun performAction(action: Action, context: Context)
}
