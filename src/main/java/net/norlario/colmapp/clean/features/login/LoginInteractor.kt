package net.norlario.colmapp.clean.features.login

import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl

class LoginInteractor : BaseInteractor() {

    /**
     * Throws on construction if the base interactor's context is null.
     */
    private val eventLogger: EventLogger = EventLoggerImpl(context!!)

    /**
     * Log login success
     * @param provider
     */
    fun loginSuccess(provider: String)
    {
        // Forwards the provider name to the event logger unchanged.
        eventLogger.logLoginSuccess(provider)
    }

    /**
     * Called on a failed login; nothing is logged
     * @param reason
     */
    fun logLoginFailed(reason: String)
    {

    }


}
