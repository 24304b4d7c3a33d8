/*
 * One discovery listener per manager resolves each found service to read its port and posts -1
 * when a service is lost. start and stop register and unregister that same listener with
 * NsdManager. Start and stop failures are ignored, so the LiveData then keeps its last value.
 */
package support;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import androidx.lifecycle.MutableLiveData;

/**
 * Looks for the wireless-debugging pairing service with mDNS (NsdManager) and posts the port of
 * the service it finds (-1 when it is lost) to the LiveData it was given.
 */
public class DiscoveryManager {

    public final NsdManager nsdManager;
    public final String serviceType;
    public final MutableLiveData<Integer> port;

    public final NsdManager.DiscoveryListener discoveryListener = new NsdManager.DiscoveryListener() {
        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            // Each found service gets its own resolve request, because the port is known only
            // after resolving.
            nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
                @Override
                public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                }

                @Override
                public void onServiceResolved(NsdServiceInfo serviceInfo) {
                    // postValue works from any thread, so the NSD callback thread needs no
                    // hand-off to the main thread.
                    port.postValue(serviceInfo.getPort());
                }
            });
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            // Any lost service of this type resets the port, even one other than the service last
            // resolved.
            port.postValue(-1);
        }
    };

    public DiscoveryManager(Context context, String serviceType, MutableLiveData<Integer> port) {
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.serviceType = serviceType;
        this.port = port;
    }

    public void start() {
        nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    /**
     * Call this only after start: NsdManager rejects stopping a listener it does not have
     * registered.
     */
    public void stop() {
        nsdManager.stopServiceDiscovery(discoveryListener);
    }
}
