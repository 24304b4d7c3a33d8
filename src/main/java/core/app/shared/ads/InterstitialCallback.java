/*
 * Receives the full-screen events of an interstitial ad. Only dismissal is handled, by writing a
 * debug log line under the "AdsMob" tag; the other events keep the base class's empty behaviour.
 * The load callback is stored as given.
 */
package core.app.shared.ads;

import android.util.Log;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/** Follows a shown interstitial ad; made by the load callback that received the ad. */
public class InterstitialCallback extends FullScreenContentCallback {

    public InterstitialAdLoadCallback loadCallback;

    public InterstitialCallback(InterstitialAdLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("AdsMob", "The ad was dismissed.");
    }
}
