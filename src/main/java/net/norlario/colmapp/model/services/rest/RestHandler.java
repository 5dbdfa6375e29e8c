/*
 * Builds REST requests against one base URL and scheme, sends them on an AsyncTask, and hands a
 * parser to a Callable. Callers chain setEndPoint, setHttpMethod and setParameters, then call call
 * on the same thread. The values are kept in ThreadLocals and are never cleared, so they stay in
 * place for that thread until overwritten. The parser always reaches the Callable's onPostExecute,
 * even when the request failed.
 */
package net.norlario.colmapp.model.services.rest;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.util.HashMap;

import net.norlario.colmapp.model.parsers.Parser;
import net.norlario.colmapp.utils.Utility;
import net.norlario.colmapp.utils.services.HttpMethod;
import net.norlario.colmapp.utils.services.HttpScheme;
import net.norlario.colmapp.utils.services.RestServiceHelper;

public class RestHandler {

    private String baseUrl;
    private HttpScheme httpScheme;

    /**
     * Per-thread storage lets threads that share one handler prepare requests without overwriting
     * each other. A call that skips a setter reuses whatever that thread stored last.
     */
    private ThreadLocal<HashMap<String, String>> parameters = new ThreadLocal<>();
    private ThreadLocal<String> httpMethod = new ThreadLocal<>();
    private ThreadLocal<String> endPoint = new ThreadLocal<>();

    public RestHandler(String baseUrl, HttpScheme httpScheme) {
        this.baseUrl = baseUrl;
        this.httpScheme = httpScheme;
    }

    public RestHandler setEndPoint(String endPoint) {
        Log.d("URL", "URL Llamada: ".concat(endPoint));
        this.endPoint.set(endPoint);
        return this;
    }

    public RestHandler setHttpMethod(HttpMethod httpMethod) {
        // A null method falls back to GET.
        if (httpMethod == null)
            this.httpMethod.set(HttpMethod.GET.getMethod());
        else
            this.httpMethod.set(httpMethod.getMethod());

        return this;
    }

    public RestHandler setParameters(HashMap<String, String> parameters) {
        this.parameters.set(parameters);
        return this;
    }

    /**
     * Endpoint and method are read here on the calling thread, because doInBackground runs on
     * another thread where these ThreadLocals hold nothing.
     */
    public <T extends Parser> void call(final Callable<T> callable) {
        final T parser = callable.getParserInstance();
        final String threadEndPoint = this.endPoint.get();
        // If setHttpMethod was never called on this thread, the stored string is null and valueOf
        // throws before any task starts.
        final HttpMethod threadMethod = HttpMethod.valueOf(this.httpMethod.get());

        new AsyncTask<HashMap<String, String>, T, T>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                callable.onPreExecute();
            }

            @Override
            protected T doInBackground(HashMap<String, String>... params) {

                InputStream inputStream = null;
                try {
                    // The full URL is the scheme, then the base URL, then the endpoint, joined
                    // with no separator added. The endpoint must therefore start with "/", as
                    // every caller in BenefitPresenter does.
                    String finalEndpoint = new StringBuilder(httpScheme.getScheme()).append(baseUrl).append(threadEndPoint).toString();
                    URLConnection urlConnection;

                    // GET sends its parameters in the query string; every other method writes them
                    // through the connection at the next step.
                    if (threadMethod == HttpMethod.GET)
                        finalEndpoint = RestServiceHelper.createGetParameters(finalEndpoint, params[0]);

                    if (httpScheme == HttpScheme.HTTP)
                        urlConnection = RestServiceHelper.createHttpConnection(finalEndpoint, threadMethod.getMethod(), "application/json");
                    else
                        urlConnection = RestServiceHelper.createHttpsConnection(finalEndpoint, threadMethod.getMethod(), "application/json");

                    // Parameters have to be written before getInputStream, because reading the
                    // response sends the request and ends the output phase.
                    if (threadMethod != HttpMethod.GET)
                        RestServiceHelper.createParameters(params[0], urlConnection);

                    // For HTTP error statuses HttpURLConnection throws here, which lands in the
                    // generic catch.
                    inputStream = urlConnection.getInputStream();
                    String response = RestServiceHelper.getResponse(inputStream, urlConnection);

                    parser.parse(response);

                } catch (SocketTimeoutException e) {
                    // Sets a global flag so that code elsewhere can tell a timeout apart from
                    // other failures. The parser is still returned unparsed.
                    Utility.isConnTimeout = true;
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    Utility.close(inputStream);
                }

                // The parser is returned on every path, so callers must judge success from the
                // parser's own fields.
                return parser;
            }

            @Override
            protected void onPostExecute(T result) {
                super.onPostExecute(result);
                callable.onPostExecute(result);
            }

        }.execute(parameters.get());
    }

    public static final class Builder {
        private String baseUrl;
        private HttpScheme httpScheme;

        public Builder setBaseUrl(String baseUrl) {
            checkNotNull(baseUrl, "baseUrl == null");
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setScheme(HttpScheme httpScheme) {
            this.httpScheme = httpScheme;

            return this;
        }

        /**
         * Only a null base URL is rejected, and only when setBaseUrl is called. A scheme that was
         * never set stays null.
         */
        public RestHandler build() {
            return new RestHandler(baseUrl, httpScheme);
        }


        private static <T> T checkNotNull(T object, String message) {
            if (object == null) {
                throw new NullPointerException(message);
            }
            return object;
        }
    }
}
