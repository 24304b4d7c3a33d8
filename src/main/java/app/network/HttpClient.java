/*
 * Builds and sends asynchronous HTTP requests through one lazily built OkHttpClient held by a
 * process-wide singleton. execute reads headers, parameters and bodyType from a RequestContext.
 * With bodyType 0, parameters go into the URL query when httpMethod equals urlParamsMethod and
 * into a form body otherwise; any other bodyType serializes them to JSON with Gson. The built
 * request is enqueued with a ResponseCallback that posts the outcome to the context's Activity,
 * while errors thrown inside the try call onFailure directly on the calling thread.
 */
package app.network;

import com.google.gson.Gson;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.strings.StringDecoder;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpClient {
    // Singleton instance
    public static HttpClient instance;

    // HTTP client instance
    public OkHttpClient client;

    // Request method whose parameters are sent in the URL query
    public static final String urlParamsMethod = StringDecoder.decode("", "");
    public static final String constantTwo = StringDecoder.decode("", "");
    public static final String constantThree = StringDecoder.decode("", "");
    public static final String constantFour = StringDecoder.decode("", "");

    // Get singleton instance
    public static synchronized HttpClient getInstance() {
        // getInstance is synchronized, so concurrent first calls still create a single instance.
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    // Builds the request and enqueues it; the result goes to the callback
    public void execute(RequestContext context, String httpMethod, String url, String requestID, RequestContext.Callback callback) {
        Request.Builder request = new Request.Builder();
        Headers.Builder headers = new Headers.Builder();

        // Add all headers from context
        if(context.getHeaders().size() > 0){
            // This loop runs before the try block. A non-String key throws ClassCastException out
            // of execute instead of reaching onFailure, and a null value is sent as the text
            // "null" by String.valueOf.
            HashMap headerMapReq = context.getHeaders();
            for (Map.Entry headerInput : (Set<Map.Entry>)headerMapReq.entrySet()) {
                headers.add((String) headerInput.getKey(), String.valueOf(headerInput.getValue()));
            }
        }

        try {
            if (context.getBodyType() == 0) {
                // Parameters in the URL query or as a form body
                if (httpMethod.equals(urlParamsMethod)) {
                    HttpUrl.Builder urlBuilder;
                    try {
                        // HttpUrl.parse returns null for text that is not an http or https URL, so
                        // newBuilder throws here. The rethrown exception carries the URL and is
                        // caught below, ending in onFailure.
                        urlBuilder = HttpUrl.parse(url).newBuilder();
                    } catch (final NullPointerException e) {
                        throw new NullPointerException(StringDecoder.decode("", "") + url);
                    }

                    // Add all parameters to URL
                    if (context.getParams().size() > 0) {
                        HashMap paramsMapReq = context.getParams();
                        for (Map.Entry reqParam : (Set<Map.Entry>) paramsMapReq.entrySet()) {
                            // Pairs are appended after any existing query; for example, a URL with
                            // no query plus params {page: 2} ends in ?page=2.
                            urlBuilder.addQueryParameter((String) reqParam.getKey(), String.valueOf(reqParam.getValue()));
                        }
                    }

                    request.url(urlBuilder.build())
                            .headers(headers.build())
                            .get();
                } else {
                    FormBody.Builder formBuilder = new FormBody.Builder();

                    // Add all parameters to form
                    if (context.getParams().size() > 0) {
                        HashMap paramsMap = context.getParams();
                        for (Map.Entry param : (Set<Map.Entry>)paramsMap.entrySet()) {
                            formBuilder.add((String) param.getKey(), String.valueOf(param.getValue()));
                        }
                    }

                    FormBody formBody = formBuilder.build();

                    // request.url throws IllegalArgumentException for an unparsable URL, and
                    // method throws it when the body does not suit httpMethod. Both end in the
                    // catch below.
                    request.url(url)
                            .headers(headers.build())
                            .method(httpMethod, formBody);
                }
            } else {
                // JSON request body
                RequestBody jsonBody = RequestBody.create(
                        MediaType.parse(StringDecoder.decode("", "")),
                        new Gson().toJson(context.getParams())
                );

                if (httpMethod.equals(urlParamsMethod)) {
                    // The JSON body is not sent for this method
                    request.url(url)
                            .headers(headers.build())
                            .get();
                } else {
                    request.url(url)
                            .headers(headers.build())
                            .method(httpMethod, jsonBody);
                }
            }

            // Execute the request
            Request finalRequest = request.build();
            Call call = getClient().newCall(finalRequest);

            // enqueue returns at once; OkHttp runs the call on its own thread and then invokes
            // ResponseCallback, which carries requestID and callback.
            call.enqueue(new ResponseCallback(this, context, callback, requestID));

        } catch (final Exception reqError) {
            // Only failures while building the request land here, and onFailure runs on the
            // caller's thread, not the UI thread; getMessage may be null.
            callback.onFailure(requestID, reqError.getMessage());
        }
    }

    // Lazily builds the shared HTTP client
    public final OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            SSLContext sslContext;

            try {
                // Use the platform's default certificate validation
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                final TrustManager[] tlsManagers = trustManagerFactory.getTrustManagers();

                sslContext = SSLContext.getInstance(StringDecoder.decode("", ""));
                sslContext.init(null, tlsManagers, new SecureRandom());
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                // The cast assumes the first manager is an X509TrustManager. If it is not, the
                // exception is swallowed below and the builder keeps its defaults.
                clientBuilder.sslSocketFactory(sslSocketFactory, (X509TrustManager) tlsManagers[0]);

                // Set timeouts
                clientBuilder.connectTimeout(15000L, TimeUnit.MILLISECONDS);
                // Connect allows 15 s and read and write 25 s each. These lines come after the TLS
                // steps, so an exception there skips them and OkHttp's default timeouts apply.
                clientBuilder.readTimeout(25000L, TimeUnit.MILLISECONDS);
                clientBuilder.writeTimeout(25000L, TimeUnit.MILLISECONDS);
            } catch (final Exception ignored) {
                // If setup fails, the builder keeps its default settings
            }

            client = clientBuilder.build();
        }
        return client;
    }
}
