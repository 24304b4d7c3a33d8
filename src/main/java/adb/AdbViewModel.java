/*
 * Holds the LiveData that the ADB screen observes and does the ADB work on one background thread.
 * Commands sent over the link run one at a time on that thread. Their output lines collect in a
 * shared StringBuilder, and the whole text is posted after each line. A successful pair, or
 * notifyFinished from the pairing service, queues a new connect. The Shizuku route only starts
 * processes and never changes the connection state.
 */
package adb;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.obvotec.jmtools.services.adb.AdbPairingService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rikka.shizuku.Shizuku;

import support.DiscoveryManager;

/**
 * Keeps the app's own ADB link: connection state, the output of the commands sent over it and
 * the result of wireless-debugging pairing.
 */
public class AdbViewModel extends AndroidViewModel {

    public final MutableLiveData<Boolean> connectionState = new MutableLiveData<>();
    public final MutableLiveData<String> output = new MutableLiveData<>();
    public MutableLiveData<Boolean> resultLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> portData = new MutableLiveData<>();
    public final StringBuilder outputText = new StringBuilder();
    /**
     * There is one thread, so start, disconnect, sendCommand and pair run strictly in call order,
     * and a long command delays a later connect.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public DiscoveryManager discoveryManager;

    public AdbViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Boolean> getConnectionState() {
        return connectionState;
    }

    public LiveData<String> getOutput() {
        return output;
    }

    public MutableLiveData<Boolean> getPairingResult() {
        return resultLiveData;
    }

    public LiveData<Integer> getPortData() {
        return portData;
    }

    /** Connects to adbd in the background and reports the state. */
    public void start() {
        // postValue is used because this runs off the main thread; observers receive the boolean
        // that connect returns.
        executor.execute(() -> connectionState.postValue(AdbConnector.getInstance(getApplication()).connect()));
    }

    public void disconnect() {
        executor.execute(() -> {
            AdbConnector.getInstance(getApplication()).disconnect();
            connectionState.postValue(false);
        });
    }

    public void clearOutput() {
        synchronized (outputText) {
            // Uses the same lock as appendOutput, so a clear can't interleave with an append made
            // on the executor.
            outputText.setLength(0);
        }
        output.postValue("");
    }

    /** Runs the command over the ADB link; its output is added to {@link #getOutput()}. */
    public void sendCommand(String command) {
        executor.execute(() -> {
            try {
                Process process = AdbConnector.getInstance(getApplication()).openShell(command);
                // A null list sends each line to appendOutput. The stream is read to its end
                // before waitFor, and the exit code is not looked at.
                readLines(process, null);
                process.waitFor();
            } catch (Exception e) {
                appendOutput(e.toString());
            }
        });
    }

    public void sendSpecialCommand(String command) {
        sendCommand(command);
    }

    /** Runs the command (through Shizuku or the ADB link) and waits for it; true if it succeeded. */
    public boolean runCommand(String command, boolean viaShizuku) {
        try {
            // Runs on the calling thread, not the executor, and blocks until the process ends, so
            // a main-thread caller would freeze the UI. Only exit code 0 counts as success.
            Process process = viaShizuku ? newShizukuProcess(command) : AdbConnector.getInstance(getApplication()).openShell(command);
            readLines(process, null);
            return process.waitFor() == 0;
        } catch (Exception e) {
            appendOutput(e.toString());
            return false;
        }
    }

    /** Reads the process output line by line into the list, or into the view model's output. */
    public void readLines(Process process, List<String> lines) throws java.io.IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        // readLine returns null only at the end of the stream, so a process that keeps its output
        // open keeps this loop waiting.
        while ((line = reader.readLine()) != null) {
            if (lines != null) {
                lines.add(line);
            } else {
                appendOutput(line);
            }
        }
    }

    public void appendOutput(String line) {
        synchronized (outputText) {
            // The full text so far is posted each time, so observers always get everything since
            // the last clear; postValue may merge quick posts into the latest one.
            outputText.append(line).append('\n');
            output.postValue(outputText.toString());
        }
    }

    /** Starts a shell process through Shizuku (its newProcess is not public in the API library). */
    public static Process newShizukuProcess(String command) throws Exception {
        Method newProcess = Shizuku.class.getDeclaredMethod("newProcess", String[].class, String[].class, String.class);
        newProcess.setAccessible(true);
        try {
            // The command goes to sh -c as one string, so shell syntax such as && works; the two
            // nulls leave the other arguments unset.
            return (Process) newProcess.invoke(null, new String[]{"sh", "-c", command}, null, null);
        } catch (InvocationTargetException e) {
            // Shizuku's own failure (e.g. no server: "binder haven't been received")
            throw (RuntimeException) e.getCause();
        }
    }

    /** Wireless-debugging pairing needs Android 11. */
    public boolean canPair(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** Starts the pairing service, which reports its result to the given view model. */
    public void startPairing(Context context, AdbViewModel viewModel) {
        context.startForegroundService(AdbPairingService.Companion.buildRetryIntent(context, viewModel));
    }

    /** Looks for the pairing port; found ports are posted to {@link #getPortData()}. */
    public void discoverPort() {
        if (discoveryManager == null) {
            // Made only once, so a second call while it runs does nothing. The service name is the
            // mDNS type for wireless-debugging pairing, and the ports it finds go straight into
            // portData.
            discoveryManager = new DiscoveryManager(getApplication(), "_adb-tls-pairing._tcp", portData);
            discoveryManager.start();
        }
    }

    public void pair(int port, String pairingCode) {
        executor.execute(() -> {
            boolean paired = AdbConnector.getInstance(getApplication()).pair("127.0.0.1", port, pairingCode);
            // The result is posted before the connect; start only queues its work behind this task
            // on the same thread.
            resultLiveData.postValue(paired);
            if (paired) {
                start();
            }
        });
    }

    /** Called by the pairing service when pairing is over: stop looking for the port and connect. */
    public void notifyFinished() {
        if (discoveryManager != null) {
            // Cleared so that a later discoverPort builds and starts a fresh manager.
            discoveryManager.stop();
            discoveryManager = null;
        }
        start();
    }

    @Override
    protected void onCleared() {
        if (discoveryManager != null) {
            discoveryManager.stop();
        }
        // shutdown lets queued work finish but takes no new tasks, so a call made after clearing
        // is rejected by the executor.
        executor.shutdown();
    }
}
