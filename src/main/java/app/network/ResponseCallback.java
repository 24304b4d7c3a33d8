/*
 * Receives OkHttp's outcome for one enqueued request on a background thread and reposts it to the
 * UI thread of the request's Activity. It carries the caller's callback and requestId so each
 * runnable reports against the right request.
 */
package app.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ResponseCallback implements Callback {
    public final HttpClient httpClient;
    public final RequestContext requestContext;
    public final RequestContext.Callback callback;
    public final String requestId;

    public ResponseCallback(HttpClient client, RequestContext context, RequestContext.Callback callback, String requestId) {
        this.httpClient = client;
        this.requestContext = context;
        this.callback = callback;
        this.requestId = requestId;
    }

    // Handle successful response
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String responseBody;
        // string() reads the whole body and closes it, so this has to happen here on the
        // background thread before posting. The trimmed text is what onSuccess receives.
        responseBody = response.body().string();
        responseBody = responseBody.trim();

        // Deliver the response on the UI thread
        requestContext.getActivity().runOnUiThread(new OnSuccessRunnable(this, response, responseBody));
    }

    // Handle failed request
    @Override
    public void onFailure(Call call, IOException e) {
        // Uses the same Activity as the success path, so failures also reach the caller on the UI
        // thread.
        requestContext.getActivity().runOnUiThread(new OnFailureRunnable(this, e));
    }
}
