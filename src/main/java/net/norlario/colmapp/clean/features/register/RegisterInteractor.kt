/*
 * Turns a filled-in registration form into a server registration call and, on success, makes the
 * new customer the signed-in one. registerUser copies the form, the stored notification token and
 * device details into a request. It sends that request to the social or the plain registration
 * endpoint and maps the HTTP response into an Output. On success it stores the customer in
 * preferences, in UserRepository, in UserUtility and as the AppsFlyer user id, then logs
 * registration events. The preferences manager and event logger are built once from the context at
 * construction and stay null without one, which skips their work.
 */
package net.norlario.colmapp.clean.features.register

import com.appsflyer.AppsFlyerLib
import io.reactivex.Single
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.model.dto.RegisterCustomerRequest
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.login.LoginHelper
import net.norlario.colmapp.utils.user.UserUtility

class RegisterInteractor(
    private val repository: UserRepository = UserRepository
) : BaseInteractor() {

    /**
     * Result handed to the caller: message holds the server's success message or the parsed error
     * message, and customer is set only on success.
     */
    data class Output (
        var isSuccess: Boolean = false,
        var isAdult: Boolean? = null,
        var message: String = "",
        var customer: Customer? = null
    )

    private val preferencesManager = context?.let {
        PreferencesManager(it)
    }

    private val eventLogger: EventLogger? = context?.let {
        EventLoggerImpl(context = it)
    }

    /**
     * isSocialRegister alone picks the endpoint, so the caller must pass true for social sign-ups;
     * the form's own isSocialNetworkRegister is not consulted here.
     */
    fun registerUser(registerInput: RegisterPresentationModel, isSocialRegister: Boolean = false): Single<Output> {

        val registerRequest = RegisterCustomerRequest().apply {
            email = registerInput.email
            firstName = registerInput.firstName
            lastName = registerInput.lastName
            phoneNumber = registerInput.phoneNumber
            password = registerInput.password
            socialNetwork = registerInput.socialNetwork?.label
            token = registerInput.socialNetworkToken
            serverAuthCode = registerInput.socialNetworkServerAuthCode
            latitude = registerInput.latitude
            longitude = registerInput.longitude
            customer = registerInput.customer
            isAdult = registerInput.isAdult
            age = registerInput.age
            gender = registerInput.gender
            // Null when no preferences manager exists, so the request then carries no notification
            // key.
            notificationKey = preferencesManager?.getNotificationToken()
            imei = Utility.getDeviceImei(context)
            versionRegister = Utility.getAppVersionName(context)
        }

        return (if (isSocialRegister) {
            repository.registerSocialUser(registerRequest)
        } else {
            repository.registerUser(registerRequest)
        }).flatMap {

            val output = Output()

            if (it.isSuccessful) {

                val customer = Customer()
                // A missing body or token yields an empty string, and the customer is still parsed
                // from it and saved.
                val token = it.body()?.data?.token ?: ""
                LoginHelper.parseCustomerFromToken(customer, token)
                // These fields come from the request rather than the token, so the stored customer
                // keeps the password and social id token sent at sign-up.
                customer.password = registerRequest.password
                customer.notification_key = registerRequest.notificationKey
                customer.id_token = registerRequest.customer?.id_token
                customer.imageUrl = registerRequest.customer?.imageUrl

                preferencesManager?.saveCustomer(customer)
                UserRepository.customer = customer

                AppsFlyerLib.getInstance().setCustomerUserId(customer.entity_id)
                processLegacyRegister(customer)
                LogEventUtility.logUserRegistrationEvent(customer.email)
                LogEventUtility.logUserCompleteRegistration(customer, context)

                output.isSuccess = true
                output.message = it.body()?.message ?: ""
                output.customer = customer

            } else {
                val error = Utility.parseError(it.errorBody()?.string())
                output.isSuccess = false
                output.message = error.message
            }

            // Both HTTP outcomes emit an Output, so only errors raised by the repository Single
            // itself reach the subscriber as errors.
            Single.just(output)
        }
    }

    private fun processLegacyRegister(customer: Customer) {
        UserUtility.setCustomer(customer)
    }

    /**
     * Returns an empty string when there is no context or no resources.
     */
    fun ageNotValidMessage(): String {
        return context?.resources?.getString(R.string.register_age_validation_error) ?: ""
    }

    fun phoneNotValidMessage(): String {
        return context?.resources?.getString(R.string.register_phone_validation_error) ?: ""
    }

    fun logUserRegistration(input: RegisterPresentationModel) {

        // Registration method label; unknown social networks are logged as an empty label
        val method = if (input.isSocialNetworkRegister()) {
            // A form with GOOGLE set but a blank token is not a social register, so it is logged
            // as Email.
            when (input.socialNetwork) {
                LoginHelper.SocialNetwork.FACEBOOK -> {
                    "Facebook"
                }
                LoginHelper.SocialNetwork.GOOGLE -> {
                    "Google"
                }
                else -> null
            }
        } else {
            "Email"
        }

        eventLogger?.logUserRegistration(method ?: "")
    }

    fun flushLogEvents() {
    }

}
