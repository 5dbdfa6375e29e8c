/*
 * Wraps settings, customer, credit-card and token operations for the finances screens in Single
 * streams that emit an Output holding a success flag, a message and any fetched lists. Failed HTTP
 * responses have their error body parsed into the message, and the settings lookup catches its
 * exceptions, so these failures arrive as Output values rather than stream errors. Updating the
 * payment method chains a token refresh after a confirmed update, so its Output reflects both
 * calls.
 */
package net.norlario.colmapp.clean.features.finances

import io.reactivex.Single

import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.source.repositories.CreditCardRepository
import net.norlario.colmapp.clean.data.source.repositories.SettingsRepository
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.usecases.creditcard.CreditCardInteractor
import net.norlario.colmapp.clean.usecases.user.TokenRefreshInteractor
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.model.entities.PaymentMethod
import net.norlario.colmapp.model.entities.Settings
import net.norlario.colmapp.utils.Utility

class FinancesInteractor(
    val userRepository: UserRepository = UserRepository,
    val settingsRepository: SettingsRepository = SettingsRepository,
    val creditCardRepository: CreditCardRepository = CreditCardRepository,
    val tokenRefreshInteractor: TokenRefreshInteractor = TokenRefreshInteractor(),
    val creditCardInteractor: CreditCardInteractor = CreditCardInteractor()
): BaseInteractor()
{
    /**
     * Fields are mutable so each call can create the Output as a failure with an empty message and
     * fill it in as steps finish; lists a call does not set keep their empty defaults.
     */
    data class Output(
        var isSuccess: Boolean,
        var message: String,
        var paymentMethods: List<PaymentMethod> = listOf(),
        var creditCards: List<CreditCard> = ArrayList()
    )

    /**
     * Single.defer runs the lookup on each subscription rather than when the method is called, so
     * it reads the settings map as it stands at that moment.
     */
    fun fetchPaymentMethods(): Single<Output> =
        Single.defer {

            val output = Output(false, "")

            try {
                val appSettingsResponse : Settings? =  settingsRepository.appSettingsMap[Settings.Code.DEFAULT_PAYMENT_METHOD_OPTIONS]

                // A missing setting or missing content still counts as success, with an empty
                // list.
                val defaultPaymentMethodOptions = appSettingsResponse?.content?.defaultPaymentMethods ?: listOf()

                output.isSuccess = true
                output.paymentMethods = defaultPaymentMethodOptions
            }
            catch (e : Exception) {

                // isSuccess stays false here, and a null message becomes an empty string, so
                // subscribers get a normal emission instead of an error.
                output.message = getErrorMessageFromException(e).content ?: ""
            }

            Single.just(output)
        }

    /**
     * Null when no customer is loaded or the customer has no default payment method.
     */
    fun getUserSelectedPaymentMethod() = userRepository.customer?.defaultPaymentMethod

    fun fetchCustomerCreditCards() : Single<Output> =

        creditCardRepository
            .getCustomerCreditCards()
            .flatMap {

                val output = Output(isSuccess = it.isSuccessful, message = "")

                // On failure the error body is parsed, and its message is used in place of the
                // credit card list.
                if(!it.isSuccessful) {

                    val errorBodyString = it.errorBody()?.string()

                    val errorResponse = Utility.parseError(errorBodyString)

                    output.message = errorResponse.message
                }
                else {

                    output.creditCards = it.body()?.data as List<CreditCard>
                }

                Single.just(output)
            }

    fun updatePaymentMethod(paymentMethod: PaymentMethod): Single<Output> {
        // An id that is null or not numeric, such as "abc", is sent as 0.
        val intPaymentMethodId = paymentMethod.id?.toIntOrNull() ?: 0
        return settingsRepository.changePaymentMethod(intPaymentMethodId).flatMap {
            val output = Output(isSuccess = it.isSuccessful, message = "")

            if(!it.isSuccessful) {
                val errorBodyString = it.errorBody()?.string()
                val errorResponse = Utility.parseError(errorBodyString)
                output.message = errorResponse.message
            } else {
                // A successful HTTP response alone is not enough: the body must report updated as
                // true, otherwise isSuccess is false with an empty message.
                output.isSuccess = it.isSuccessful && it.body()?.data?.updated ?: false

                if(output.isSuccess) {
                    // The auth token is refreshed only after a confirmed update; if the refresh
                    // fails, its flag and message overwrite the output's, so the caller sees
                    // failure even though the change was saved.
                    return@flatMap tokenRefreshInteractor.refreshAuthToken().flatMap {
                        if(!it.isSuccess) {
                            output.isSuccess = it.isSuccess
                            output.message = it.message
                        }
                        Single.just(output)
                    }
                }
            }
            // Reached for failed responses and unconfirmed updates, which emit without a token
            // refresh.
            return@flatMap Single.just(output)
        }
    }

    fun removeCreditCard(creditCardId: Int) : Single<Output> =

        creditCardInteractor.removeCreditCard(creditCardId).map {
            // Converts the credit-card interactor's result, turning a null message into an empty
            // string.
            Output(
                isSuccess = it.isSuccessful,
                message = it.message ?: ""
            )
        }

    fun selectCreditCardAsDefault(creditCardId: Int) : Single<Output> =

        creditCardInteractor.setAsDefault(creditCardId).map {
            Output(
                isSuccess = it.isSuccessful,
                message = it.message ?: ""
            )
        }
}
