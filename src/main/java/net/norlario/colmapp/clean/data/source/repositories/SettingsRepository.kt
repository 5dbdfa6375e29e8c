/*
 * Holds app-wide settings state in one singleton and forwards remote calls to three service APIs.
 * Each method makes a single call on generalApi, ordersApi or customerApi and returns the Retrofit
 * Single as it comes, without subscribing. None of the methods writes the public fields, so
 * callers must store results there themselves. The API instances are built once, on first access
 * to the object.
 */
package net.norlario.colmapp.clean.data.source.repositories

import io.reactivex.Single
import net.norlario.colmapp.clean.data.source.remote.CustomerService
import net.norlario.colmapp.clean.data.source.remote.GeneralService
import net.norlario.colmapp.clean.data.source.remote.OrderService
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.ChangeDefaultPaymentMethodRequest
import net.norlario.colmapp.model.dto.ChangeDefaultPaymentMethodResponse
import net.norlario.colmapp.model.dto.PreHomeResponse
import net.norlario.colmapp.model.dto.SettingResponse
import net.norlario.colmapp.model.entities.BeerHolidayQuestion
import net.norlario.colmapp.model.entities.ColmappVersion
import net.norlario.colmapp.model.entities.FeedbackQuestion
import net.norlario.colmapp.model.entities.HomeMenu
import net.norlario.colmapp.model.entities.LabelPreHome
import net.norlario.colmapp.model.entities.Settings
import retrofit2.Response

object SettingsRepository {
    private const val NON_EMPTY_STRING = "NON_EMPTY"
    private val generalApi = GeneralService().api
    private val ordersApi = OrderService().getApi()
    private val customerApi = CustomerService().api
    /**
     * These nullable lists start empty rather than null, so readers must handle both states.
     */
    var feedbackRateQuestions: List<Int>? = emptyList()
    var feedbackCancelQuestions: List<Int>? = emptyList()
    var feedbackRateCheckinQuestions: List<Int>? = emptyList()
    var feedbackNotReceivedQuestions: List<Int>? = emptyList()
    var feedbackQuestions: List<FeedbackQuestion>? = emptyList()
    var settings: List<Settings> = emptyList()
    /**
     * linkedMapOf keeps codes in insertion order; the map starts empty and is filled elsewhere.
     */
    var appSettingsMap: MutableMap<Settings.Code, Settings> = linkedMapOf()
    var beerHolidayQuestions: List<BeerHolidayQuestion> = emptyList()
    var labelPreHome : LabelPreHome = LabelPreHome()
    var beerHolidayImage: String = ""
    /**
     * Starts empty, so a first getSettings call with this value sends the placeholder.
     */
    var currentHash: String = ""
    var homeMenuList: List<HomeMenu> = emptyList()
    var shouldShowAddressConfirmation: Boolean = false
    var currentColmappVersion: ColmappVersion? = null

    var termsText = ""
    var privacyText = ""
    var inviteLink: String? = ""
    var inviteCode: String? = ""
    var crediCartWebViewUrl: String? = null
    var creditCardTutorial: String? = null

    fun getSettings(hashKey: String): Single<Response<BaseResponse<SettingResponse>>> {
        // The API does not accept a blank hash, so a placeholder is sent instead
        var valueToSend: String = hashKey
        // For example, "" or "   " becomes NON_EMPTY, while "abc" is passed through unchanged.
        if (hashKey.isBlank()) {
            valueToSend = NON_EMPTY_STRING
        }

        return generalApi.getSettings(valueToSend)
    }

    fun getPreHomeOptions(): Single<Response<BaseResponse<PreHomeResponse>>> {
        return generalApi.getPreHome()
    }

    /**
     * The coordinates go to the API as strings, with no parsing or validation here.
     */
    fun getPreHomeGuessUser(latitude: String, longitude: String): Single<Response<BaseResponse<PreHomeResponse>>> {
        return generalApi.getPreHomeGuestUser(latitude, longitude)
    }

    fun fetchFeedbackQuestions(): Single<Response<BaseResponse<List<FeedbackQuestion>>>> {
        return ordersApi.getAllFeedbackQuestions()
    }

    /**
     * Builds the request with its default constructor and sets only paymentMethodId before sending
     * it.
     */
    fun changePaymentMethod(paymentMethodId: Int): Single<Response<BaseResponse<ChangeDefaultPaymentMethodResponse>>> {
        val request = ChangeDefaultPaymentMethodRequest()
        request.paymentMethodId = paymentMethodId
        return customerApi.changeDefaultPaymentMethod(request)
    }
}
