/*
 * Carries what one request needs: the Activity whose UI thread receives results, the header and
 * parameter maps, and bodyType, where 0 selects query or form encoding and any other value selects
 * JSON.
 */
package app.network;

import android.app.Activity;

import java.util.HashMap;

public class RequestContext {
    public Activity activity;
    public HashMap params = new HashMap();
    public HashMap headers = new HashMap();
    public int bodyType = 0;

    public interface Callback {
        void onSuccess(String requestId, String response, HashMap headers);
        void onFailure(String requestId, String error);
    }

    public Activity getActivity() {
        return activity;
    }

    public HashMap getHeaders() {
        return headers;
    }

    public HashMap getParams() {
        return params;
    }

    public int getBodyType() {
        return bodyType;
    }

    public RequestContext(Activity activity) {
        this.activity = activity;
    }

    /**
     * Delegates to the shared HttpClient singleton, so all contexts share one OkHttpClient.
     */
    public void sendRequest(String requestType, String requestUrl, String requestID, Callback callback) {
        HttpClient.getInstance().execute(this, requestType, requestUrl, requestID, callback);
    }
}
