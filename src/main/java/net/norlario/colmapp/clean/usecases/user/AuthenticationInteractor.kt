/*
 * Turns guest, email/password and social sign-in calls on the user repository into Single<Output>
 * results, and clears the session on sign-out. Each login call reads the device IMEI, and the
 * email and social paths also read the saved notification token, then maps the HTTP response into
 * an Output. Successful or 413 responses go through processLoginOutput, which builds a Customer
 * from the returned token and stores it on the repository, in preferences and in the legacy
 * UserUtility. The repository's customer field is shared state: login writes it and signOut resets
 * it to an empty Customer.
 */
package net.norlario.colmapp.clean.usecases.user

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.appsflyer.AppsFlyerLib
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.Profile
import com.facebook.ProfileTracker
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.gson.GsonBuilder

import io.reactivex.Observable
import io.reactivex.Single

import java.util.HashMap

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.usecases.chat.ChatInteractor
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.FacebookUser
import net.norlario.colmapp.model.dto.LoginGuestResponse
import net.norlario.colmapp.model.dto.LoginRegisterResponse
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.model.entities.SocialNetworkData
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.login.LoginHelper
import net.norlario.colmapp.utils.user.UserUtility

/**
 * <p>
 * Interactor for fetching and pushing user data.
 * </p>
 */
class AuthenticationInteractor(
    private val userRepository: UserRepository,
    private val context: Context
) {

    /**
     * Uses the UserRepository object and the application context, so
     * ColmappApplication.application must already be initialized when this runs.
     */
    constructor() : this(UserRepository, ColmappApplication.application.applicationContext)

    private val preferencesManager: PreferencesManager = PreferencesManager(context)
    /**
     * Null when LoginHelper supplies no Google sign-in options; signOut then skips Google
     * sign-out.
     */
    private val googleSignInClient: GoogleSignInClient? = LoginHelper.getGoogleSignInOptionsInstance(context)?.let {
        GoogleSignIn.getClient(context, it)
    }
    private val liveChatInteractor: ChatInteractor = ChatInteractor()
    private val eventLogger: EventLogger = EventLoggerImpl(context)

    /*
     * Facebook Logins & credentials
     */
    private val FACEBOOK_PERMISSIONS = arrayOf("public_profile", "email", "user_friends", "user_birthday")
    /**
     * Sent as the Graph "fields" parameter for /me in facebookLogin; picture.type(large) is what
     * makes picture.data.url available there.
     */
    private val FACEBOOK_FIELDS = "id,name,link,birthday,email,picture.type(large),gender"

    /**
     * Mutable result of every login call; the defaults describe a failed attempt with an empty
     * Customer and an empty message.
     */
    data class Output(
        var isSuccess :Boolean = false,
        var customer: Customer = Customer(),
        var message: String = "",
        var userExists: Boolean = false,
        var isSocialTokenValid: Boolean = false,
        var shouldValidateNumber: Boolean = false
    )

    /**
     * Stores the guest token on the repository and in UserUtility on success, and otherwise
     * returns the parsed error message.
     */
    fun getGuestLoginCall(): Single<Output> {
        return userRepository.fetchGuestLoginToken(Utility.getDeviceImei(context))
            .flatMap { response ->
                var output = Output(isSuccess = response.isSuccessful)
                if (response.isSuccessful) {
                    // A successful response without a body or data still stores an empty token.
                    userRepository.guestLoginToken = response.body()?.data?.token ?: ""
                    UserUtility.setGuestLoginToken(userRepository.guestLoginToken)
                    output.isSuccess = true
                    output.message = response.body()?.message ?: ""
                } else {
                    val error = Utility.parseError(response.errorBody()?.string() ?: "")
                    output.isSuccess = false
                    output.message = error.message
                }
                Single.just(output)
            }
    }

    fun getNormalLoginCall(email: String, password: String): Single<Output> {
        return preferencesManager.getNotificationToken()?.let {
            userRepository.fetchNormalToken(email, password, Utility.getDeviceImei(context), it)
                .flatMap { response ->
                    var output = Output(isSuccess = response.isSuccessful)
                    // 413 is handled like success because its error body carries login data.
                    // isSuccess was set from isSuccessful, so for 413 it stays false while
                    // userExists becomes true.
                    if (response.isSuccessful || response.code() == 413) {
                        output = processLoginOutput(output, response, password = password)
                    } else if (response.errorBody() != null) {
                        // Other failures only copy the parsed error message; a failure without an
                        // error body leaves the message empty.
                        val error = Utility.parseError(response.errorBody()?.string()) as BaseResponse<Any>
                        output.message = error.message
                    }
                    Single.just(output)
                }
                .flatMap { output ->
                    Single.just(output)
                }
        } as Single<Output>
    }

    fun getSocialLoginCall (socialNetwork: LoginHelper.SocialNetwork,
                            socialNetworkToken: String,
                            socialIdToken: String
    ): Single<Output> {
        // The IMEI is read up front and passed to the repository together with the notification
        // token and the network label.
        val imei = Utility.getDeviceImei(context)
        return preferencesManager.getNotificationToken()?.let { token ->
            userRepository.fetchSocialLoginToken(socialNetwork.label, socialNetworkToken, imei, token)
                .flatMap { response ->
                    var output = Output(isSuccess = response.isSuccessful)
                    if (response.isSuccessful || response.code() == 413) {
                        output = processLoginOutput(output,
                            response,
                            socialNetworkToken = socialNetworkToken,
                            socialIdToken = socialIdToken)
                    } else if (response.errorBody() != null) {
                        val error = Utility.parseError(response.errorBody()?.string())
                        // Only a 404 error is interpreted. It marks the social token as valid with
                        // no existing user. Any other error leaves the defaults in place, so both
                        // flags stay false and the message stays empty.
                        if (error.code == BaseResponse.CODE_404) {
                            output.isSocialTokenValid = true
                            output.userExists = false
                            output.message = error.message
                        }
                    }
                    Single.just(output)
                }
        } as Single<Output>
    }

    /*
     * Process and set customer
     */
    private fun processLoginOutput(
        output: Output,
        response: retrofit2.Response<BaseResponse<LoginRegisterResponse>>,
        password: String = "",
        socialNetworkToken: String = "",
        socialIdToken: String = ""
    ): Output {
        // For a 413 response the login data sits in the error body's data field, not in body().
        var data: LoginRegisterResponse? = null
        if (response.code() == 413) {
            val error = Utility.parseError(response?.errorBody()?.string())
            // Gson parses that untyped data as a map. It is re-serialized to JSON and parsed again
            // to get a typed LoginRegisterResponse.
            val linkedTreeMap = error?.data as HashMap<*, *>
            val converted = GsonBuilder().create().toJson(linkedTreeMap)
            data = Utility.parseObject(converted, LoginRegisterResponse::class.java)
        } else {
            data = response.body()?.data
        }
        // With no data, the output is returned exactly as the caller built it.
        if (data != null) {
            // processLoginResponse replaces the repository customer, and the next line reads that
            // new customer back. A fresh Customer is used only if the repository returns null.
            processLoginResponse(data, password, socialNetworkToken, socialIdToken)
            val customer = userRepository.customer ?: Customer()
            customer.socialNetworkToken = socialNetworkToken
            customer.id_token = socialIdToken
            processLegacyUserLogin(customer)
            preferencesManager.saveCustomer(customer)
            // True only when both conditions hold. For example, a 200 response with
            // phoneNumberIsValid false gives false, while a 413 with false gives true.
            output.shouldValidateNumber = response.code() == 413 && data?.phoneNumberIsValid == false
            output.customer = customer
            // Tags analytics events with the customer's entity_id.
            AppsFlyerLib.getInstance().setCustomerUserId(output.customer.entity_id)
            output.isSocialTokenValid = true
            output.userExists = true
            // The broadcast goes out after the customer has already been saved to preferences and
            // UserUtility.
            if (output.shouldValidateNumber) {
                sendLogoutBroadcast(context)
            }
        }
        return output
    }

    private fun sendLogoutBroadcast(context: Context) {
        val logout = Intent(ColmappPreferences.LOGOUT_BROADCAST.property)
        // LocalBroadcastManager delivers only to in-process receivers registered for this action
        // string.
        LocalBroadcastManager.getInstance(context).sendBroadcast(logout)
    }

    /**
     * Clears local storage first, then the Facebook and Google sessions, then the in-memory
     * customer, and finally disconnects chat. Google sign-out is asynchronous, and its success
     * listener does nothing.
     */
    fun signOut() {
        preferencesManager.removeCustomer()
        LoginManager.getInstance().logOut()
        googleSignInClient?.signOut()?.addOnSuccessListener { }
        // Resets the customer to an empty Customer instead of null, so processLoginOutput's
        // fallback is not triggered by a sign-out.
        userRepository.customer = Customer()
        liveChatInteractor.disconnectChatService()
    }

    fun getErrorMessage(): String? {
        // Returns the localized "try again" error text.
        return context?.getString(R.string.alert_label_error_try_again)
    }

    fun isNotificationTokenSaved() : Boolean {
        return preferencesManager.isNotificationTokenSaved()
    }

    /*
     * Process login/register modern
     */
    private fun processLoginResponse(response: LoginRegisterResponse, password: String, socialNetworkToken: String, socialIdToken: String) {
        // Builds a new Customer on every login. Social logins leave the password empty, and
        // password logins leave both social tokens empty.
        val customer = Customer()
        LoginHelper.parseCustomerFromToken(customer, response.token)
        customer.password = password
        customer.socialNetworkToken = socialNetworkToken
        customer.id_token = socialIdToken
        userRepository.customer = customer
    }

    /*
     * Process login legacy Colmapp Module
     */
    @Deprecated ("We are going to replace this with AuthenticationInteractor.")
    /**
     * Mirrors the customer into the legacy UserUtility store.
     */
    private fun processLegacyUserLogin(customer: Customer) = UserUtility.setCustomer(customer)

    /*
     * Social logins --------------------
     */
    private fun facebookLogin() {
        // The cached profile is read once, before the Graph request is built.
        val profile = Profile.getCurrentProfile()
        val parameters = Bundle()
        parameters.putString("fields", FACEBOOK_FIELDS)
        val request = GraphRequest(AccessToken.getCurrentAccessToken(), "/me")
        request.parameters = parameters
        var tracker: ProfileTracker? = null
        // defer delays the blocking executeAndWait call until subscription, so the request runs on
        // the subscribing thread.
        Observable.defer { Observable.just<GraphResponse>(request.executeAndWait()) }
            .flatMap { response ->
                val facebookUser =
                    GsonBuilder().create()
                        .fromJson(response.jsonObject.toString(), FacebookUser::class.java)
                // The customer is assembled from the Graph response JSON parsed into FacebookUser,
                // plus the current access token.
                val customer = Customer()
                customer.socialNetworkToken = AccessToken.getCurrentAccessToken().token
                customer.email = facebookUser.email
                val socialData = SocialNetworkData()
                socialData.gender = facebookUser.gender
                socialData.name = facebookUser.name
                socialData.profilePictureUrl = facebookUser.picture.data.url
                customer.imageUrl = socialData.profilePictureUrl
                socialData.socialNetwork = "facebook"
                socialData.userId = facebookUser.id
                customer.socialNetworkData = socialData
                // When no profile is cached, a ProfileTracker fills in the names and id_token
                // later and then stops itself. The customer is emitted right away, so those fields
                // may still be unset at emission.
                if (profile == null) {
                    tracker = object : ProfileTracker() {
                        override fun onCurrentProfileChanged(oldProfile: Profile?, currentProfile: Profile?) {
                            customer.firstname = currentProfile?.firstName ?: ""
                            customer.lastname = currentProfile?.lastName ?: ""
                            // id_token is "facebook" followed by the profile id; for example, id
                            // 123 gives "facebook123", and a missing profile gives just
                            // "facebook".
                            customer.id_token = "facebook${currentProfile?.id ?: ""}"
                            tracker?.stopTracking()
                        }
                    }
                    tracker?.startTracking()
                } else {
                    customer.firstname = profile.firstName
                    customer.lastname = profile.lastName
                    customer.id_token = "facebook${profile.id}"
                }
                Observable.just(customer)
            }
    }

}
