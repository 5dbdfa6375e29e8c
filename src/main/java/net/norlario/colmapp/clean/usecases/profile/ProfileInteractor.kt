/*
 * Sends profile and password changes to the remote customer API and mirrors successful results
 * into the customer cached in UserRepository. Each method builds a request DTO, wraps it in
 * BaseRequest, calls the API and maps the HTTP response to an Output inside the returned Single.
 * The request is made when the Single is subscribed. A non-success status yields isSuccess false
 * with a message parsed from the error body. Errors emitted by the API Single are not caught and
 * reach the subscriber as Single errors.
 */
package net.norlario.colmapp.clean.usecases.profile

import io.reactivex.Single

import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.source.remote.CustomerService
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.dto.ChangePasswordRequest
import net.norlario.colmapp.model.dto.UpdateCustomerRequest
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.user.UserUtility

class ProfileInteractor : BaseInteractor() {

    private val api = CustomerService().api
    private val userRepository = UserRepository

    /**
     * Only name, lastname, phone and socialId are sent; email and profileDate from the model are
     * ignored.
     */
    fun updateProfile(model: ProfilePresentationModel): Single<Output> {
        val input = UpdateCustomerRequest().apply {
            firstName = model.name
            lastName = model.lastname
            phoneNumber = model.phone
            identificationNumber = model.socialId
        }
        return api.editProfile(BaseRequest(input))
            .flatMap { response ->
                val output = Output(isSuccess = response.isSuccessful)
                if (response.isSuccessful) {
                    val data = response.body()?.data
                    // With no cached customer, nothing is updated. Fields missing from the
                    // response body become null on the cached customer.
                    val customer = UserRepository.customer
                    customer?.apply {
                        firstname = data?.customer?.firstname
                        lastname = data?.customer?.lastName
                        phonenumber = data?.customer?.phonenumber
                        email = data?.customer?.email
                        cedula = data?.customer?.cedula
                    }
                    UserRepository.customer = customer
                } else {
                    // isSuccess is already false here, so only the message needs filling.
                    output.message = Utility.parseError(response.errorBody()?.string()).message
                }
                Single.just(output)
            }
    }

    fun updatePaymentMethod(paymentMethodId: Int): Single<Output> {
        throw NotImplementedError()
    }

    /**
     * The default customer is fetched on each call that omits the argument. The current details
     * are resent unchanged, with only isAdult set to true.
     */
    fun updateUserAgeAgreement(customer: Customer = UserUtility.getCustomer()): Single<Output> {
        val input = UpdateCustomerRequest().apply {
            firstName = customer.firstname
            lastName = customer.lastname
            phoneNumber = customer.phonenumber
            identificationNumber = customer.cedula
            this@apply.isAdult = true
        }
        return api.editProfile(BaseRequest(input))
            .flatMap { response ->
                val output = Output(isSuccess = response.isSuccessful)
                if (response.isSuccessful) {
                    val data = response.body()?.data
                    val customer = UserRepository.customer
                    customer?.apply {
                        firstname = data?.customer?.firstname
                        lastname = data?.customer?.lastName
                        phonenumber = data?.customer?.phonenumber
                        email = data?.customer?.email
                        cedula = data?.customer?.cedula
                        // If the response omits isAdult, the cached flag still becomes true,
                        // matching what was requested.
                        this.isAdult = data?.customer?.isAdult ?: true
                    }
                    UserRepository.customer = customer
                } else {
                    output.message = Utility.parseError(response.errorBody()?.string()).message
                }
                Single.just(output)
            }
    }

    fun changePassword(
        newPassword: String, currentPassword: String, confirmPassword: String,
    ): Single<Output> {
        val input = ChangePasswordRequest().apply {
            this.newPassword = newPassword
            this.currentPassword = currentPassword
            this.newPasswordValidator = confirmPassword
        }
        return api.changePassword(BaseRequest(input))
            .flatMap { response ->
                val output = Output(isSuccess = response.isSuccessful)
                if (response.isSuccessful) {
                    // Falls back to an empty string when the body or its message is missing.
                    output.message = response.body()?.message ?: ""
                    val isChanged = response.body()?.data?.reset ?: false
                    // The cached password changes only when the server reports reset true. A
                    // successful status with reset false or absent still returns isSuccess true
                    // but keeps the old password.
                    if (isChanged) userRepository.customer?.password = newPassword
                } else {
                    output.message = Utility.parseError(response.errorBody()?.string()).message
                }
                Single.just(output)
            }
    }


    /**
     * The properties are mutable so message can be filled in after Output is built from the
     * status.
     */
    data class Output(
        var isSuccess: Boolean = false,
        var message: String = "",
        var isCredentialValid: Boolean = false
    )
}
