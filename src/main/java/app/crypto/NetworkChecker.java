/*
 * Reads the active network's state from ConnectivityManager. Both checks give false when there is
 * no active network, because getActiveNetworkInfo then returns null.
 */
package app.crypto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Connectivity of the device. */
public final class NetworkChecker {

    private NetworkChecker() {
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // the active network is blocked for this app
    public static boolean isRestricted(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only BLOCKED counts; a network that is merely disconnected or still connecting gives
        // false.
        return info != null && info.getDetailedState() == NetworkInfo.DetailedState.BLOCKED;
    }
}
