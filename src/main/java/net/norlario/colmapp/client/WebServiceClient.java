/*
 * Holds one lazily created Retrofit ColmappAPIService. It is built on one OkHttp client with fixed
 * timeouts, an added interceptor and Jackson conversion, and callers get it through
 * getInstance().getColmappService().
 */
package net.norlario.colmapp.client;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import net.norlario.colmapp.clean.data.source.remote.BaseServiceInterceptor;
import net.norlario.colmapp.service.ColmappAPIService;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class WebServiceClient {
    private ColmappAPIService colmappAPIService;
    /**
     * Applied separately to connect and to read, so a slow call can wait up to 128 seconds at each
     * stage.
     */
    private static final int TIME_OUT_SECONDS = 128;
    private static WebServiceClient ourInstance = null;

    public static WebServiceClient getInstance() {
        // Locking on the class means concurrent first callers still create only one instance.
        synchronized (WebServiceClient.class) {
            if (ourInstance == null)
                ourInstance = new WebServiceClient();
        }
        return ourInstance;
    }

    private WebServiceClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new BaseServiceInterceptor())
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("colmapp.server", "https://api.shop.example") + "/api/index.php/v2/")
                .addConverterFactory(JacksonConverterFactory.create())
                .client(client)
                // Callbacks come on the main thread, as Retrofit gives them on a device (it does not see the host as one).
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        this.colmappAPIService = retrofit.create(ColmappAPIService.class);
    }

    public ColmappAPIService getColmappService() {
        return colmappAPIService;
    }
}
