/*
 * Loads the pre-home menu categories from SettingsRepository, either for the signed-in flow or for
 * a guest identified by latitude and longitude, and wraps each response in Output. Both methods
 * map the response the same way. On success the category list is cached in the repository and also
 * pushed to Utility's home menu list. When there is an error body, only the message is replaced.
 */
package net.norlario.colmapp.clean.usecases.settings

import io.reactivex.Single
import net.norlario.colmapp.clean.data.source.repositories.SettingsRepository
import net.norlario.colmapp.model.entities.HomeMenu
import net.norlario.colmapp.utils.Utility

class PreHomeInteractor {
    private val repository: SettingsRepository = SettingsRepository

    fun fetchPreHomeOptions(): Single<PreHomeInteractor.Output> {
        return repository.getPreHomeOptions().flatMap {
            val output = Output(it.isSuccessful, it.body()?.message ?: "", it.body()?.data?.categories
                    ?: emptyList())
            // Output carries isSuccessful, the body message and the categories, using an empty
            // list when the body or data is null. An error body overrides that message with the
            // parsed error text and skips caching, so an earlier cached menu stays in place.
            if (it.errorBody() != null) {
                output.message = Utility.parseError(it.errorBody()?.string()).message
            } else {
                repository.homeMenuList = output.homeMenuOptions
                processLegacyPreHome(repository.homeMenuList)
            }
            Single.just(output)
        }
    }

    fun fetchPreHomeOptionsGuessUsers(latitude: String, longitude: String): Single<PreHomeInteractor.Output> {
        return repository.getPreHomeGuessUser(latitude, longitude).flatMap {
            val output = Output(it.isSuccessful, it.body()?.message ?: "", it.body()?.data?.categories
                    ?: emptyList())
            if (it.errorBody() != null) {
                output.message = Utility.parseError(it.errorBody()?.string()).message
            } else {
                repository.homeMenuList = output.homeMenuOptions
                processLegacyPreHome(repository.homeMenuList)
            }
            Single.just(output)
        }
    }

    /**
     * The fields are mutable so the error branch can overwrite message after the object is built.
     */
    data class Output(var isSuccess: Boolean, var message: String, var homeMenuOptions: List<HomeMenu>)

    @Deprecated("We are going to remove this later.")
    private fun processLegacyPreHome(homeMenuOptions: List<HomeMenu>) {
        Utility.setHomeMenuList(homeMenuOptions)
    }
}
