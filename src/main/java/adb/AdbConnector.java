/*
 * Keeps one process-wide connector, made on first request, that forwards to a single device link,
 * so all callers share the same pairing and connection state. The getter is synchronized so that
 * two threads can't each build an instance.
 */
package adb;

import android.content.Context;

import java.io.IOException;

/**
 * The app's one ADB connection to this device (wireless debugging on 127.0.0.1): pairing,
 * connecting and shell commands go through its device link.
 */
public class AdbConnector {

    public static AdbConnector instance;
    public final AdbDeviceLink link = new AdbDeviceLink();

    public static synchronized AdbConnector getInstance(Context context) {
        if (instance == null) {
            instance = new AdbConnector();
        }
        return instance;
    }

    public boolean connect() {
        // Always targets the loopback address, so only this device's own adbd is reached.
        return link.connect("127.0.0.1");
    }

    public void disconnect() {
        link.disconnect();
    }

    public boolean pair(String host, int port, String pairingCode) {
        return link.pair(host, port, pairingCode);
    }

    public Process openShell(String command) throws IOException {
        return link.openShell(command);
    }
}
