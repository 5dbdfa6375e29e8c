/*
 * Maps the repository's pre-home settings response into an Output and copies parts of it into
 * companion-object fields, so other code can read them without subscribing to the Single. Each
 * emission rewrites IS_PRE_HOME_ENABLED and MESSAGE. SHOULD_SHOW_MESSAGE changes only in the
 * loaded or not-loaded branch, so when neither matches (for example, loaded is null) it keeps its
 * previous value.
 */
package net.norlario.colmapp.clean.usecases.user

import io.reactivex.Single

import net.norlario.colmapp.clean.data.source.repositories.PreHomeSettingsRepository
import net.norlario.colmapp.model.entities.HomeMenu

class PreHomeSettingsInteractor {

    val preHomeSettingRepository = PreHomeSettingsRepository

    fun getPreHomeSettings(): Single<Output> {
        return preHomeSettingRepository.getPreHomeSettings()
            .flatMap {
                val output = Output()
                val preHomeErrorLoadedResponse = it.body()
                val preHomeSettings = it.body()?.data
                // Only the exact string "1" enables pre-home; a null body or null data gives
                // false.
                output.prehomeEnabled = preHomeSettings?.enable == "1"
                if (it.isSuccessful && preHomeSettings?.loaded == true) {
                    output.isSuccess = true
                    // Only the first category is kept. An empty list leaves homeMenu null.
                    output.homeMenu = preHomeSettings?.categories?.firstOrNull()
                    SHOULD_SHOW_MESSAGE = false

                } else if (preHomeSettings?.loaded == false) {
                    output.isSuccess = false
                    output.message = preHomeErrorLoadedResponse?.message
                    // A not-loaded response overrides the enable flag, so the message path always
                    // counts as enabled.
                    output.prehomeEnabled = true
                    SHOULD_SHOW_MESSAGE = true
                }

                IS_PRE_HOME_ENABLED = output.prehomeEnabled
                MESSAGE = output.message ?: ""

                Single.just(output)
            }
    }

    data class Output(
        var isSuccess: Boolean = false,
        var prehomeEnabled: Boolean = false,
        var message: String? = null,
        var homeMenu: HomeMenu? = null
    )

    companion object {
        var SHOULD_SHOW_MESSAGE = false
        var IS_PRE_HOME_ENABLED = true
        var MESSAGE: String = ""
    }
}
