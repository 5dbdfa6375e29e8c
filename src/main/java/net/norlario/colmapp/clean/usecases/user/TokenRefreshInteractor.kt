/*
 * Refreshes the backend session for the customer stored in UserRepository by choosing a login
 * route from that record and returning it as a Single of AuthenticationInteractor.Output.
 * refreshAuthToken picks guest, Facebook, Google or email/password login. The Facebook route
 * refreshes the SDK access token, waits for a profile if none is loaded, runs a Graph "me"
 * request, and passes the resulting token pair to a social login call. The Google route silently
 * signs in through the GoogleApiClient built at construction, then does the same. On either social
 * route, a missing or empty token falls back to a guest login.
 */
package net.norlario.colmapp.clean.usecases.user

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.Profile
import com.facebook.ProfileTracker
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.utils.login.FacebookLoginHelper
import net.norlario.colmapp.utils.login.LoginHelper
import net.norlario.colmapp.utils.user.AuthTokenRefresherService

class TokenRefreshInteractor {

    private val TAG = AuthTokenRefresherService::class.java.simpleName
    private var authenticationInteractor = AuthenticationInteractor()
    private val userRepository = UserRepository
    private val FACEBOOK_FIELDS = "id,name,link,birthday,email,picture.type(large),gender"

    /**
     * Used to build the GoogleApiClient; the no-argument constructor fills it with the application
     * context.
     */
    private var context: Context
    /**
     * Stays null when LoginHelper returns no sign-in options; the Google route uses it through
     * safe calls only.
     */
    private var googleApiClient: GoogleApiClient? = null

    constructor(context: Context) {
        this.context = context
        googleApiClient = createGoogleApiClient()
    }

    constructor() {
        this.context = ColmappApplication.application.applicationContext
        googleApiClient = createGoogleApiClient()
    }

    private fun createGoogleApiClient(): GoogleApiClient? {
        // Without sign-in options no client is built.
        val gso = LoginHelper.getGoogleSignInOptionsInstance(context) ?: return null
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        return GoogleApiClient.Builder(context)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .addOnConnectionFailedListener(object : GoogleApiClient.OnConnectionFailedListener {
                // Connection failures are only logged; the Google refresh does not see this
                // callback.
                override fun onConnectionFailed(connectionResult: ConnectionResult) {
                    Log.d(TAG, "Connection Failed: " + connectionResult.errorMessage)
                }
            })
            .build()
    }

    /**
     * The order of checks matters: an id_token containing both "facebook" and "google" takes the
     * Facebook route. For example, a stored customer with a non-blank entity_id and an id_token
     * with neither word falls through to the email/password call, with an empty string sent for
     * any missing email or password.
     */
    fun refreshAuthToken(): Single<AuthenticationInteractor.Output> {
        val customer = userRepository.customer
        // A null customer also lands here, because isNullOrBlank is true for a null entity_id.
        return if (customer?.entity_id.isNullOrBlank()) {
            authenticationInteractor.getGuestLoginCall()
        } else if (customer?.id_token?.contains("facebook") == true) {
            facebookAuthenticationTokenRefresh()
        } else if (customer?.id_token?.contains("google") == true) {
            googleAuthenticationTokenRefresh()
        } else {
            authenticationInteractor.getNormalLoginCall(customer?.email ?: "", customer?.password ?: "")
        }
    }

    private fun facebookAuthenticationTokenRefresh(): Single<AuthenticationInteractor.Output> {
        // Turns the Facebook SDK's callback-based refresh into a Single that emits the new
        // AccessToken or the FacebookException.
        return Single.create(SingleOnSubscribe<AccessToken> { emitter ->
            if (!emitter.isDisposed) {
                AccessToken.refreshCurrentAccessTokenAsync(object :AccessToken.AccessTokenRefreshCallback {
                    override fun OnTokenRefreshed(accessToken: AccessToken) {
                        emitter.onSuccess(accessToken)
                    }

                    override fun OnTokenRefreshFailed(exception: FacebookException) {
                        emitter.onError(exception)
                    }
                })
            }
        }).flatMap { accessToken ->
            facebookFetchProfile(accessToken)
        }.flatMap { accessTokenAndIdTokenPair ->
            val socialNetworkAccessToken = accessTokenAndIdTokenPair.first
            val idToken = accessTokenAndIdTokenPair.second
            // Both the social access token and the parsed id_token must be non-empty for a social
            // login; otherwise this falls back to guest login.
            if (!socialNetworkAccessToken.isNullOrEmpty() && !idToken.isNullOrEmpty()) {
                authenticationInteractor.getSocialLoginCall(LoginHelper.SocialNetwork.FACEBOOK, socialNetworkAccessToken, idToken)
            } else {
                authenticationInteractor.getGuestLoginCall()
            }
        }
    }

    /**
     * Emits a Pair of the Facebook access token string and the customer's id_token.
     */
    private fun facebookFetchProfile(accessToken: AccessToken): Single<Pair<String, String>> {
        return Single.create(SingleOnSubscribe<Pair<String, String>> { emitter ->
            var profileTracker: ProfileTracker? = null
            // With no current profile, a ProfileTracker waits for the SDK to report one. The
            // tracker is passed on so the Graph callback can stop it after a successful parse.
            if (Profile.getCurrentProfile() == null) {
                // Wait for the profile to be loaded before requesting the user data
                profileTracker = object : ProfileTracker() {
                    override fun onCurrentProfileChanged(oldProfile: Profile?, currentProfile: Profile?) {
                        makeFacebookGraphMeRequest(accessToken, currentProfile, profileTracker, emitter)
                    }
                }
                profileTracker.startTracking()
            } else {
                val profile = Profile.getCurrentProfile()
                makeFacebookGraphMeRequest(accessToken, profile, profileTracker, emitter)
            }
        })
    }

    fun makeFacebookGraphMeRequest(accessToken: AccessToken, profile: Profile?, profileTracker: ProfileTracker?, emitter: SingleEmitter<Pair<String, String>>) {
        // Parsing starts from the stored customer when one exists, so fields not present in the
        // Graph result keep their stored values.
        var customer = userRepository.customer ?: Customer()
        val request = GraphRequest.newMeRequest(accessToken
        ) { result, response ->
            if (!emitter.isDisposed) {
                try {
                    customer = FacebookLoginHelper.parseCustomerFromFacebookResult(customer, profile, result)
                    profileTracker?.stopTracking()
                    // The id_token emitted is the one on the parsed customer, not the one
                    // originally stored.
                    emitter.onSuccess(Pair(accessToken.token, customer.id_token))
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        }
        val parameters = Bundle()
        // Limits the Graph response to the listed profile fields, including a large picture.
        parameters.putString("fields", FACEBOOK_FIELDS)
        request.parameters = parameters
        request.executeAsync()
    }

    private fun googleAuthenticationTokenRefresh(): Single<AuthenticationInteractor.Output> {
        // Deferred so the connect and sign-in run only when subscribed. The await() call blocks
        // the subscribing thread until silent sign-in finishes, so this should be subscribed off
        // the main thread.
        return Single.defer {
            googleApiClient?.connect()
            val signInResult = Auth.GoogleSignInApi.silentSignIn(googleApiClient).await() as GoogleSignInResult
            val customer = LoginHelper.parseGoogleLoginResponse(signInResult)
            // Disconnects once the sign-in result has been parsed; each refresh connects the same
            // client again.
            googleApiClient?.disconnect()
            Single.just(Pair(customer.socialNetworkToken, customer.id_token))
        }.flatMap { accessTokenAndIdTokenPair ->
            val socialNetworkAccessToken = accessTokenAndIdTokenPair.first
            val idToken = accessTokenAndIdTokenPair.second
            // This uses the same fallback rule as the Facebook route, with GOOGLE as the network.
            if (!socialNetworkAccessToken.isNullOrEmpty() && !idToken.isNullOrEmpty()) {
                authenticationInteractor.getSocialLoginCall(LoginHelper.SocialNetwork.GOOGLE, socialNetworkAccessToken, idToken)
            } else {
                authenticationInteractor.getGuestLoginCall()
            }
        }
    }
}
