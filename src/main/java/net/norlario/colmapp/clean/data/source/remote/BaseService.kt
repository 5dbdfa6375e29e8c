/*
 * Builds the HTTP stack that each service in this package inherits: init makes an OkHttp client
 * first and then a Retrofit over it. Each service object therefore owns its own client, and
 * subclasses create their API proxies from retrofit.
 */
package net.norlario.colmapp.clean.data.source.remote

import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

open class BaseService() {

    private val client: OkHttpClient
    protected var retrofit: Retrofit

    init {
        client = OkHttpClient.Builder()
            .connectTimeout(TIME_OUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIME_OUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
            .addInterceptor(BaseServiceInterceptor())
            .authenticator(TokenRefreshAuthenticator())
            .build()

        // If the colmapp.server system property is set to S, the base URL becomes
        // S/api/index.php/v2/, otherwise BASE_URL is used; Rx calls are subscribed on the io
        // scheduler.
        retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("colmapp.server")?.let { "$it/api/index.php/v2/" } ?: BASE_URL)
            .addConverterFactory(JacksonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .client(client)
            .build()

    }

}
