/*
 * Runs a VPN service that only installs DNS servers. A start action spawns a worker thread that
 * reads a DNSModel from the intent and saves it as JSON under "dnsModel". The thread then builds a
 * VPN interface using the model's primary and secondary DNS and idles while polling the volatile
 * running flag. A stop action clears that flag and stops the service, and the worker then closes
 * the tunnel descriptor. onDestroy resets "isStarted" and removes "dnsModel", so those keys track
 * whether a tunnel is up.
 */
package app.obvotec.jmtools.services;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.models.DNSModel;

import com.google.gson.Gson;

import app.gfx.GfxApplier;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;

public class DNSService extends VpnService {
    public GfxApplier prefStore;


    public Thread workerThread;
    public ParcelFileDescriptor tunnelFd;
    public DatagramChannel dnsChannel;
    public VpnService.Builder builder = new VpnService.Builder();

    /**
     * Written by the main thread in onStartCommand and polled by the worker thread, so it is
     * volatile to make the stop visible. The shown code only ever sets it to false after
     * initialisation.
     */
    public volatile boolean running = true;
    public DNSModel model;

    public final void setTunnelFd(ParcelFileDescriptor descriptor) {
        tunnelFd = descriptor;
    }

    public final void setDnsChannel(DatagramChannel channel) {
        dnsChannel = channel;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefStore = new GfxApplier(this, "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Clears the persisted state so readers of these keys see the service as stopped.
        prefStore.putBoolean("isStarted", false);
        prefStore.remove("dnsModel");

        Log.d("JMDNS", "Servis Destroy.");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (intent.getAction()) {
                case "ACTION_START_FOREGROUND_SERVICE":

                    // Tunnel setup and the wait loop block, so they run on their own thread
                    // instead of the main thread.
                    workerThread = new Thread(() -> runTunnel(intent), "DNS Changer");
                    workerThread.start();

                    // Set right after the thread starts, before the tunnel is actually
                    // established.
                    prefStore.putBoolean("isStarted", true);
                    break;
                case "ACTION_STOP_FOREGROUND_SERVICE":
                    Log.d("FOREGROUND_SERVICE", "Stop foreground service.");
                    running = false;
                    stopForeground(true);
                    stopSelf();
                    break;
            }
        }

        // START_STICKY lets the system recreate the service with a null intent, which the null
        // check above ignores.
        return START_STICKY;
    }

    private void runTunnel(Intent intent) {
        try {
            // If the extra is missing, model is null and getPrimaryDns throws; the catch below
            // swallows it and the finally block stops the service.
            model = intent.getParcelableExtra("DNSModelIntent");
            String modelVal = new Gson().toJson(model);
            prefStore.putString("dnsModel", modelVal);

            // establish returns null when the app has not been granted VPN permission, leaving
            // tunnelFd null while the loop still runs.
            setTunnelFd(builder
                    .setSession(getText(R.string.dns_service_title).toString())
                    .addAddress("192.168.0.1", 24)
                    .addDnsServer(model.getPrimaryDns())
                    .addDnsServer(model.getSecondaryDns())
                    .establish());

            setDnsChannel(DatagramChannel.open());
            dnsChannel.connect(new InetSocketAddress("127.0.0.1", 8087));
            // protect keeps this socket's traffic outside the VPN so it is not routed back into
            // the tunnel.
            protect(dnsChannel.socket());

            // Keep the tunnel open until the service is asked to stop.
            while (running) {
                // Polling every 100 ms means a stop request takes effect within about 100 ms.
                Thread.sleep(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after both a normal stop and a setup failure; closing the descriptor tears down
            // the VPN interface, and stopSelf keeps a failed setup from leaving the service
            // running.
            if (tunnelFd != null) {
                try {
                    tunnelFd.close();
                    setTunnelFd(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            stopSelf();
        }

    }


}
