// Stand-in for the app's ADB connection manager on libadb-android (not served): there is no device
// link here, so each command runs in a local `sh` process whose output the caller reads; connecting
// always succeeds (the local shell is always there) and pairing reports failure (no device).
package adb;

import android.content.Context;

import java.io.IOException;

public class AdbConnector {

    private static AdbConnector instance;

    public static synchronized AdbConnector getInstance(Context context) {
        if (instance == null) {
            instance = new AdbConnector();
        }
        return instance;
    }

    public boolean connect() {
        return true;
    }

    public void disconnect() {
    }

    public boolean pair(String host, int port, String pairingCode) {
        return false;
    }

    /** Starts the command in a local sh process, stderr merged into its output. */
    public Process openShell(String command) throws IOException {
        return new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
    }
}
