/*
 * Runs on the UI thread after an I/O failure, passing the exception's message and the original
 * request id to the caller's onFailure.
 */
package app.network;

import java.io.IOException;

public class OnFailureRunnable implements Runnable {
    public final ResponseCallback responseCallback;
    public final IOException exception;

    @Override
    public void run() {

        responseCallback.callback.onFailure(responseCallback.requestId, exception.getMessage());

    }

    public OnFailureRunnable(ResponseCallback responseCallback, IOException e) {
        this.responseCallback = responseCallback;
        this.exception = e;
    }
}
