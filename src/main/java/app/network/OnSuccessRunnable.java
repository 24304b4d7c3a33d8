/*
 * Runs on the UI thread to hand a finished response to the caller. It copies each response header
 * name and its value into a HashMap, then passes that map, the already read body and the request
 * id to onSuccess.
 */
package app.network;

import java.util.HashMap;
import java.util.Set;

import app.strings.StringDecoder;

import okhttp3.Headers;
import okhttp3.Response;

public class OnSuccessRunnable implements Runnable {
    public final ResponseCallback responseCallback;
    public final Response response;
    public final String body;

    @Override
    public void run() {
        // Collect response headers
        Headers responseHeaders = response.headers();
        Set<String> headerNames = responseHeaders.names();
        HashMap headerMap = new HashMap();

        // convert all headers to HashMap
        for (String headerName : headerNames) {
            // Headers.get returns the last value when a name repeats, so the map keeps one value
            // per name; a null falls back to a decoded constant.
            String value = responseHeaders.get(headerName) != null ?
                    responseHeaders.get(headerName) :
                    StringDecoder.decode("", "");
            headerMap.put(headerName, value);
        }

        responseCallback.callback.onSuccess(responseCallback.requestId, body, headerMap);
    }

    public OnSuccessRunnable(ResponseCallback responseCallback, Response rs, String body) {
        this.responseCallback = responseCallback;
        this.response = rs;
        this.body = body;
    }
}
