/*
 * Fetches a store's stadium seats and reads and writes the saved baseball settings.
 * getStadiumSeats turns each repository response into an Output that carries the body's data on
 * success, or the parsed error message on failure. Saving settings writes them to both the user
 * repository and the preferences, but loading reads only the preferences.
 */
package net.norlario.colmapp.clean.features.baseball

import io.reactivex.Single

import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.models.baseball.BaseballSettings
import net.norlario.colmapp.clean.data.models.baseball.dto.BaseballSeats
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.utils.Utility

class BaseballInteractor : BaseInteractor() {
    private val storeRepository = StoreRepository
    private val userRepository = UserRepository
    /**
     * The !! throws while the interactor is being built if the BaseInteractor context is null.
     */
    private val preferences = PreferencesManager(context!!)

    data class Output(
        var isSuccessful: Boolean = false,
        var message: String = "",
        var seats: List<BaseballSeats>? = null
    )

    fun getStadiumSeats(storeId: String): Single<Output> {
        return this.storeRepository.getBaseballSeatsByStore(storeId).flatMap {
            val output = Output(
                isSuccessful = it.isSuccessful,
                message = it.body()?.message ?: "",
                seats = emptyList()
            )
            // On success, seats is replaced by the body's data, which is null if the body is null.
            // On failure, seats stays an empty list.
            if (output.isSuccessful) {
                output.seats = it.body()?.data
            } else {
                (it.errorBody()?.string())?.let {
                    val error = Utility.parseError(it)
                    output.message = error.message
                }
            }
            return@flatMap Single.just(output)
        }
    }

    fun getSavedBaseballSettings(): BaseballSettings? = this.preferences.getBaseballSettings()

    /**
     * Sets the in-memory copy first, then persists it, so both stay in step.
     */
    fun saveBaseballSettings(baseballSetting: BaseballSettings) {
        this.userRepository.baseballSetting = baseballSetting
        this.preferences.saveBaseballSettings(baseballSetting)
    }
}
