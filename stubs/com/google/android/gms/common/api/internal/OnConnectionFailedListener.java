// Stand-in for Google Play services' OnConnectionFailedListener (not in play-services-basement):
// nothing connects, so it is never called.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
}
