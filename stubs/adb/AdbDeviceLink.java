// Stand-in for the libadb-android device link (not served), which the app's AdbConnector uses:
// there is no device here, so connecting opens nothing and always succeeds, each shell command runs
// in a local `sh` process whose output the caller reads, and pairing reports failure (no device).
package adb;

import java.io.IOException;

public class AdbDeviceLink {

    public boolean connect(String host) {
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
