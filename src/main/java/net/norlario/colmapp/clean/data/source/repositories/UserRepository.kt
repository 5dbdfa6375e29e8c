/*
 * Keeps the current customer session in one process-wide object and forwards login and
 * registration requests to the remote services. Assigning customer also resets
 * ColmappApplication.persistentMessageClosed, and the init block goes through that setter so
 * customer starts as an empty Customer. isGuest decides which token getAuthToken returns. The
 * fetch methods only return the request; callers must store the result themselves, for example in
 * guestLoginToken or customer.
 */
package net.norlario.colmapp.clean.data.source.repositories

import io.reactivex.Single

import net.norlario.colmapp.clean.data.models.baseball.BaseballSettings
import net.norlario.colmapp.clean.data.source.remote.LoginService
import net.norlario.colmapp.clean.data.source.remote.RegisterService
import net.norlario.colmapp.clean.data.source.remote.ValidationService
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.LoginGuestResponse
import net.norlario.colmapp.model.dto.LoginRegisterResponse
import net.norlario.colmapp.model.dto.LoginRequest
import net.norlario.colmapp.model.dto.RegisterCustomerRequest
import net.norlario.colmapp.model.entities.Customer

import retrofit2.Response

object UserRepository {
    var customer: Customer? = null
        set(value){
            field = value
            ColmappApplication.persistentMessageClosed = false
        }

    init {
        // Goes through the setter so the persistent message flag is reset as well
        customer = Customer()
    }

    /**
     * Stays empty until a caller stores the guest token, so getAuthToken returns "" for a guest
     * before that.
     */
    var guestLoginToken: String = ""
    private val loginApi = LoginService().api
    private val registerApi = RegisterService().getApi()
    private val validationApi = ValidationService().getApi()

    var baseballSetting: BaseballSettings? = null


    fun getAuthToken(): String? {
        return if (isGuest()) {
            guestLoginToken
        }
        else {
            customer?.authToken
        }
    }

    /**
     * A customer with a null or blank entity_id counts as a guest, including the empty Customer
     * set in init.
     */
    fun isGuest(): Boolean = customer?.entity_id.isNullOrBlank()

    /**
     * Checks only the auth token and not entity_id, so a customer can pass both this and isGuest
     * at once.
     */
    fun isUserLoggedIn(): Boolean = !customer?.authToken.isNullOrBlank()

    fun fetchGuestLoginToken(imei: String): Single<Response<BaseResponse<LoginGuestResponse>>>{
        // The guest login uses fixed credentials plus the device imei and the default notification
        // key from createLoginBaseRequest.
        val loginRequest = createLoginBaseRequest("guest-login@service.example", "GUEST_LOGIN_PASSWORD", imei)
        return loginApi.loginAsGuest(loginRequest)
    }

    fun fetchNormalToken(email: String, password: String, imei: String, notificationKey: String): Single<Response<BaseResponse<LoginRegisterResponse>>>{
        val loginRequest = createLoginBaseRequest(email, password, imei, notificationKey)
        return loginApi.login(loginRequest)
    }

    fun fetchSocialLoginToken(socialNetwork: String, token: String, imei: String, notificationKey: String) :Single<Response<BaseResponse<LoginRegisterResponse>>>{
        // The social login sends the network name and its token instead of a username and
        // password, wrapped in the same BaseRequest envelope.
        val loginSocialRequest = LoginRequest().apply {
            this.socialNetwork = socialNetwork
            this.token = token
            this.imei = imei
            this.notificationKey = notificationKey
        }
        return loginApi.loginWithSocial(BaseRequest(loginSocialRequest))
    }

    fun registerUser(request: RegisterCustomerRequest): Single<Response<BaseResponse<LoginRegisterResponse>>>{
        return registerApi.register(BaseRequest(request))
    }

    fun registerSocialUser(request: RegisterCustomerRequest): Single<Response<BaseResponse<LoginRegisterResponse>>>{
        return registerApi.registerSocial(BaseRequest(request))
    }

    fun isPaymentMethodBlocked(method: String): Boolean{
        // find returns the matching entry, and any() on that string is true only if it has
        // characters. A match counts as blocked only when it is non-empty, and a null customer or
        // list gives false.
        return customer?.blockedPaymentMethods?.find { it == method }?.any() ?: false
    }

    fun updatePaymentMethod(paymentMethodId: String){

    }

    /**
     * The default notification key is used when the caller passes none, as the guest login does.
     */
    private fun createLoginBaseRequest(email: String, password: String, imei: String, notificationKey: String = "."): BaseRequest<LoginRequest>{
        val loginRequest = LoginRequest().apply {
            customerUsername = email
            customerPassword = password
            this.imei = imei
            this.notificationKey = notificationKey
        }
        return BaseRequest(loginRequest)
    }

}
