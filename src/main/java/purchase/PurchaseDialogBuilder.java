/*
 * Builds and shows a purchase dialog whose buy and quit buttons first tell the PurchaseCallback
 * which button was pressed, then run the matching click listener. The callback and both listeners
 * must be set before show, since each button handler calls them.
 */
package purchase;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import app.obvotec.jmtools.R;

/**
 * Shows the purchase prompt: buy or quit.
 */
public class PurchaseDialogBuilder {
    private final Activity activity;
    private PurchaseChecker.PurchaseCallback callback;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public PurchaseDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public PurchaseDialogBuilder setCallback(PurchaseChecker.PurchaseCallback callback) {
        this.callback = callback;
        return this;
    }

    public PurchaseDialogBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public PurchaseDialogBuilder setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    /**
     * The message joins two string resources and renders them as HTML. Because the dialog is not
     * cancelable, back presses and outside taps don't close it, so only the two buttons end it.
     * The returned dialog is already showing.
     */
    public AlertDialog show() {
        return new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.dlg_title))
                .setMessage(Html.fromHtml(activity.getString(R.string.dlg_default_text)
                        + activity.getString(R.string.dlg_default_text_buy)))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.buy), (dialog, which) -> {
                    // which is DialogInterface.BUTTON_POSITIVE here and BUTTON_NEGATIVE in the
                    // quit handler.
                    callback.onPromptAnswered(which);
                    positiveListener.onClick(dialog, which);
                })
                .setNegativeButton(activity.getString(R.string.quit), (dialog, which) -> {
                    callback.onPromptAnswered(which);
                    negativeListener.onClick(dialog, which);
                })
                .show();
    }
}
