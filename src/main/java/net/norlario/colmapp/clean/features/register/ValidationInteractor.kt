/*
 * Performs the server checks used during registration: the phone area code format, email validity,
 * and sending and confirming an SMS code. Each call maps an HTTP response into an Output record;
 * on failure the error body goes through Utility.parseError and its message is copied into
 * Output.message. updateProfileCall runs three stages in order: profile update, token refresh,
 * then initial load. Each stage runs only if the previous one left isSuccess true, and all three
 * mutate the same Output instance.
 */
package net.norlario.colmapp.clean.features.register

import io.reactivex.Single

import java.util.regex.Pattern

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.source.remote.PhoneService
import net.norlario.colmapp.clean.data.source.remote.ValidationService
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.usecases.init.StartupInteractor
import net.norlario.colmapp.clean.usecases.profile.ProfileInteractor
import net.norlario.colmapp.clean.usecases.profile.ProfilePresentationModel
import net.norlario.colmapp.clean.usecases.user.TokenRefreshInteractor
import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.dto.ValidatePhoneCodeRequest
import net.norlario.colmapp.model.dto.ValidatePhoneRequest
import net.norlario.colmapp.utils.Utility

/**
 * Every collaborator has a default, so the class can be built with no arguments or with
 * replacements passed in.
 */
class ValidationInteractor constructor(
    private val phoneValidationApi: PhoneService.PhoneApi = PhoneService().getApi(),
    private val profileInteractor: ProfileInteractor = ProfileInteractor(),
    private val tokenRefreshInteractor: TokenRefreshInteractor = TokenRefreshInteractor(),
    private val startupInteractor: StartupInteractor = StartupInteractor(),
    private val validationService: ValidationService.ValidationApi = ValidationService().getApi(),
    private val repository: UserRepository = UserRepository) : BaseInteractor() {

    /**
     * Fields are vars so that chained stages can overwrite one instance. No method in this class
     * sets isAdult.
     */
    data class Output(var isSuccess: Boolean = false,
                      var message: String = "",
                      var isAdult: Boolean? = false,
                      var isValidated: Boolean = false,
                      var isVerifiedPhone: Boolean = false,
                      var isPhoneCodeSent: Boolean = false)

    // Checks the first three digits of the phone against the area code format from the server
    fun checkPhone(phone: String): Single<Boolean> {
        return phoneValidationApi
                .phoneAreaCodes()
                .flatMap({response ->
                    val phoneFormat: String = response.body()?.data?.phoneFormat!!.replace("\"", "")
                    val pattern: Pattern = Pattern.compile(phoneFormat)
                    // The phone must have at least three characters, otherwise substring throws
                    // and the Single errors.
                    val suggestedAreaCode = phone.substring(0, 3)
                    val match = pattern.matcher(suggestedAreaCode)
                    // find() accepts a match anywhere within the three characters. For example, a
                    // format of 1 would accept both 123 and 312.
                    Single.just(match.find())
                })
    }

    fun checkEmail(email: String): Single<Output> {
        return validationService.validateEmail(email).flatMap({response ->
            val output = Output()
            // isSuccess reflects only the HTTP status; whether the email is valid is reported
            // separately in isValidated.
            output.isSuccess = response.isSuccessful
            if (response.isSuccessful) {
                val validateEmailResponse = response.body()?.data
                // Comparing with true makes a missing body or a null valid flag count as not
                // validated.
                output.isValidated = validateEmailResponse?.valid == true
            } else {
                val error = response.errorBody()
                val errorResponse = Utility.parseError(error?.string())
                output.isSuccess = false
                output.message = errorResponse.message
            }
            Single.just(output)
        })
    }

    fun sendPhoneValidationCode(phone: String): Single<Output> {
        val body: ValidatePhoneRequest = ValidatePhoneRequest()
        body.phone = phone
        // context comes from BaseInteractor.
        body.imei = Utility.getDeviceImei(context)
        val request = BaseRequest(body)
        return phoneValidationApi
                .validatePhone(request)
                .flatMap({response ->
                    val output = Output(response.isSuccessful, "", false, false, false, false)
                    // A failed response with no error body is still read as data. Its missing body
                    // gives false flags, so isSuccess is false with an empty message.
                    if (response.isSuccessful || response.errorBody() == null) {
                        output.isVerifiedPhone = response.body()?.data?.verified ?: false
                        output.isPhoneCodeSent = response.body()?.data?.codeSent ?: false
                    } else {
                        val error = response.errorBody()
                        val errorResponse = Utility.parseError(error?.string())
                        output.message = errorResponse.message
                    }
                    Single.just(output)
                })
    }

    fun confirmSMSCode(code: String, phoneNumber: String): Single<Output> {
        val body: ValidatePhoneCodeRequest = ValidatePhoneCodeRequest()
        // toInt throws NumberFormatException for an empty or non-numeric code. This happens when
        // the method is called, before any Single exists, so the caller gets an exception rather
        // than an error Single.
        body.code = code.toInt()
        body.phone = phoneNumber
        body.deviceId = Utility.getDeviceImei(context)
        val request = BaseRequest(body)
        return phoneValidationApi.validateCode(request)
                .flatMap({ response ->
                    val output = Output(response.isSuccessful, "", false, false, false, false)
                    if (response.isSuccessful) {
                        output.isVerifiedPhone = response.body()?.data?.verified ?: false
                    } else {
                        val error = response.errorBody()
                        val errorResponse = Utility.parseError(error?.string())
                        output.message = errorResponse.message
                    }
                    Single.just(output)
                })
    }

    fun updateProfileCall(phoneNumber: String, output: ValidationInteractor.Output): Single<ValidationInteractor.Output> {
        // Without an auth token no stage runs, and the given output is returned unchanged by the
        // final return.
        if (repository.customer?.authToken != null) {
            val localClient = repository.customer
            // Writes the new number onto the repository's customer, then builds the profile model
            // from that customer's fields, using empty strings for nulls.
            localClient?.phonenumber = phoneNumber
            val model = ProfilePresentationModel()
            model.name = localClient?.firstname ?: ""
            model.lastname = localClient?.lastname ?: ""
            model.phone = localClient?.phonenumber ?: ""
            model.email = localClient?.email ?: ""
            return profileInteractor.updateProfile(model)
                        .flatMap({ profileOutput ->
                    output.isSuccess = profileOutput.isSuccess
                    output.message = profileOutput.message
                    Single.just(output)
                })
                        .flatMap({ validatorOutput -> refreshTokenSingleCall(validatorOutput)})
                        .flatMap({ validatorOutput -> initialLoadSingleCall(validatorOutput)})
        }
            return Single.just(output)
        }

        /**
         * When a prior stage failed, the refresh is skipped and that stage's message is kept in
         * the output.
         */
        private fun refreshTokenSingleCall(output: ValidationInteractor.Output): Single<ValidationInteractor.Output> {
            if (output.isSuccess) {
                return tokenRefreshInteractor.refreshAuthToken()
                        .flatMap({ authOutput ->
                    output.isSuccess = authOutput.isSuccess
                    output.message = authOutput.message
                    Single.just(output)
                })
            }
            return Single.just(output)
        }

        /**
         * Runs only after a successful token refresh; its result becomes the final isSuccess and
         * message of the chain.
         */
        private fun initialLoadSingleCall(output: ValidationInteractor.Output): Single<ValidationInteractor.Output> {
            if (output.isSuccess) {
                return startupInteractor.initialLoadChain()
                        .flatMap({ baseOutput ->
                    output.isSuccess = baseOutput.isSuccess
                    output.message = baseOutput.message
                    Single.just(output)
                })
            }
            return Single.just(output)
        }

    /**
     * Returns null when no context is attached.
     */
    fun getPhoneValidationError(): String? {
        return context?.getString(R.string.validation_phone_error)
    }

    fun getExistingPhoneValidationError(): String? {
        return context?.getString(R.string.validation_phone_existing_phonenumber)
    }

    fun userHasToken(): Boolean {
        val localClient = repository.customer
        // A null customer gives a null token, which isNullOrBlank treats as blank, so the result
        // is false.
        return !localClient?.authToken.isNullOrBlank()
    }
}
