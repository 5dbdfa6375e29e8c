/*
 * Builds an EventSession from the home menu in the pre-home settings output and stores it in
 * EventSessionRepository once init load completes, then passes that same settings output on
 * unchanged. getPreHomeSettings uses it only when pre-home is disabled, so later store lookups
 * find a session.
 */
package net.norlario.colmapp.clean.features.addresslist

import io.reactivex.Single
import io.reactivex.functions.Function
import net.norlario.colmapp.clean.data.models.prehome.ChannelBehavior
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.clean.usecases.user.PreHomeSettingsInteractor

internal class SettingsInitLoadFunction constructor(private val output: PreHomeSettingsInteractor.Output) : Function<InitLoadInteractor.Output, Single<PreHomeSettingsInteractor.Output>> {

    /**
     * The init-load result is ignored; only the output passed to the constructor is used.
     */
    override fun apply(it: InitLoadInteractor.Output): Single<PreHomeSettingsInteractor.Output> {
        val homeMenu = output.homeMenu
        val channelBehavior = ChannelBehavior(homeMenu?.name, homeMenu?.identifier, homeMenu?.eventBehavior)
        // The home menu and its identifier must be non-null; the assertion throws inside flatMap
        // and the chain ends in onError.
        val eventSession = EventSession(homeMenu!!.identifier!!,
                HomeMenuEvent.values().firstOrNull { it.type == homeMenu.eventType },
                HomeMenuBehavior.values().firstOrNull { it.type == homeMenu.eventBehavior },
                null, channelBehavior, homeMenu.isAutomaticStoreSelectionEnabled)
        EventSessionRepository.eventSession = eventSession
        return Single.just(output)
    }
}
