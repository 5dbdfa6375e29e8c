package net.norlario.colmapp.clean.data.source.remote

import java.io.IOException
import java.net.HttpURLConnection

import net.norlario.colmapp.clean.data.source.repositories.UserRepository

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * An interceptor that adds the default headers to every request and throws on server timeouts.
 */
class BaseServiceInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(createRequestWithHeaders(chain))
        throwExceptionsIfAny(response)

        return response
    }

    /**
     * addHeader appends rather than replaces; when authToken is null the Authenticate header is
     * still sent, with no value.
     */
    private fun createRequestWithHeaders(chain: Interceptor.Chain): Request =
        chain.request().newBuilder()
            .addHeader("User-Agent", "StoreApp/" + "7.8" + " (android)")
            .addHeader("Authenticate", UserRepository.getAuthToken() ?: "")
            .build()

    private fun throwExceptionsIfAny(response: Response) {
        if (response.code() == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            // A request timeout ends the call with this exception instead of returning the
            // response to Retrofit.
            response.close()
            throw ServerTimeoutException()
        }
    }

}
