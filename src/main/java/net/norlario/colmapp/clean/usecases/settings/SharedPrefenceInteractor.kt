/*
 * Forwards string preference reads and writes to a PreferencesManager built from BaseInteractor's
 * context. That context must be non-null when the interactor is constructed.
 */
package net.norlario.colmapp.clean.usecases.settings

import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.source.local.PreferencesManager

class SharedPrefenceInteractor : BaseInteractor() {
    private var preferenceManager: PreferencesManager = PreferencesManager(context!!)

    fun setPreference(property: String, value: String) {
        preferenceManager.setPreference(property, value)
    }

    fun getPreference(property: String, value: String): String? {
        return preferenceManager.getPreference(property, value)
    }
}
