/*
 * Answers a purchase check synchronously through CheckListener, handing over a dismissable flag
 * and a PurchaseCallback for the prompt's buttons.
 */
package purchase;

import android.app.Activity;

/**
 * Decides whether the purchase prompt is due. Nothing here waives it: the prompt is always due.
 */
public class PurchaseChecker {

    /** Told which button the user pressed on the purchase prompt. */
    public interface PurchaseCallback {
        void onPromptAnswered(int which);
    }

    /** Gets the result of {@link #check}. */
    public interface CheckListener {
        void onChecked(boolean dismissable, PurchaseCallback cb);
    }

    private final Activity activity;

    public PurchaseChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Calls the listener before returning, always with dismissable true and a callback with an
     * empty body, so answering the prompt through it has no effect.
     */
    public void check(CheckListener listener) {
        listener.onChecked(true, which -> {
        });
    }
}
