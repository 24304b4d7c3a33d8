// Stand-in for the mDNS discovery of the wireless-debugging pairing port (libadb-android's device
// link is not served): with no device there is no service to find, so no port is ever reported.
package support;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

public class DiscoveryManager {

    public final MutableLiveData<Integer> port;

    public DiscoveryManager(Context context, String serviceType, MutableLiveData<Integer> port) {
        this.port = port;
    }

    public void start() {
    }

    public void stop() {
    }
}
