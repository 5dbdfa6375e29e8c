/*
 * Holds one shared dispatcher per ActionType. It picks one either by testing a URL against each in
 * turn or by an Action's stored type name.
 */
package net.norlario.colmapp.clean.usecases.actiondispatcher

import android.net.Uri

object ActionDispatcherFactory {

    private val actionDispatchers = mapOf(
            ActionType.PRODUCT to ProductActionDispatcher(),
            ActionType.CATEGORY to CategoryActionDispatcher(),
            ActionType.STORE to StoreActionDispatcher()
    )

    fun fromLink(link: Uri): ActionDispatcher? {
        // mapOf keeps insertion order, so PRODUCT is tested before CATEGORY and STORE; returns
        // null when none match.
        return actionDispatchers.values.firstOrNull { it.matchLink(link) }
    }

    fun fromAction(action: Action): ActionDispatcher? {
        // valueOf takes the constant name, such as "CATEGORY", not the string in parentheses, and
        // throws for any other name.
        val type = ActionType.valueOf(action.type)

        return actionDispatchers[type]
    }
}
