/*
 * An OkHttp Authenticator that OkHttp asks what to do after an auth challenge. It refreshes the
 * session token and retries the request, but only when the server's JSON body says the token is
 * invalid. Auth paths in the whitelist are never retried. Any failure, including a malformed body
 * or a failed refresh, is reported to Crashlytics and returns null, so the original response
 * reaches the caller unchanged.
 */
package net.norlario.colmapp.clean.data.source.remote

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonObject

import io.reactivex.schedulers.Schedulers

import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.usecases.user.TokenRefreshInteractor

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class TokenRefreshAuthenticator : Authenticator {

    private val tokenRefreshUsecase = TokenRefreshInteractor()
    private val whitelist: List<String> = listOf(
        "login",
        "register",
        "change-password"
    )

    /**
     * Matches whole path segments, so /api/login/x counts but /loginx does not; a null request is
     * never whitelisted.
     */
    private fun isWhitelisted(request: Request?): Boolean =
        request?.url()?.pathSegments()?.any {
            whitelist.contains(it)
        } ?: false

    override fun authenticate(route: Route?, response: Response?): Request? {
        try {
            if (isWhitelisted(response?.request())) return null

            // string() consumes the body, so it cannot be read again later; a null or empty body
            // gives a null JsonObject, and then no refresh happens.
            val body = Gson().fromJson(
                response?.body()?.string(),
                JsonObject::class.java
            )

            var hasTokenFlag = false
            var isTokenValid = false
            if (body != null) {
                // A missing data object or valid_token key throws here, which lands in the catch
                // and returns null. For {"data":{"valid_token":false}} the code refreshes and
                // retries; for true it returns null.
                val dataObject = body.getAsJsonObject("data")
                hasTokenFlag = dataObject.has("valid_token")
                isTokenValid = dataObject.get("valid_token").asBoolean
            }

            // Only refresh when the server explicitly reports the token as invalid
            if (!hasTokenFlag || isTokenValid) return null

            // Blocks the OkHttp thread until the refresh finishes; an error from it goes to the
            // catch, so the request is not retried.
            tokenRefreshUsecase
                .refreshAuthToken()
                .subscribeOn(Schedulers.io())
                .blockingGet()

            // Retries the same request with an Authenticate header holding whatever UserRepository
            // then returns, or an empty string when it has no token.
            return response
                ?.request()
                ?.newBuilder()
                ?.header("Authenticate", UserRepository.getAuthToken() ?: "")
                ?.build()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        return null
    }
}
