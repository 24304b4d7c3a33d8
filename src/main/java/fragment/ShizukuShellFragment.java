/*
 * Wires a command field, a run button and a scrolling output view to one background executor that
 * runs each command through Shizuku and streams its output back line by line. runCommand checks
 * the server and the permission on the calling thread, echoes the command and then queues the
 * work, so commands run one after another in the order entered.
 */
package fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import adb.AdbViewModel;
import app.obvotec.jmtools.R;
import rikka.shizuku.Shizuku;

/**
 * A terminal that runs the typed commands through Shizuku. With no Shizuku server running it says so.
 */
public class ShizukuShellFragment extends Fragment {

    public EditText commandInput;
    public TextView outputText;
    public ScrollView outputScroll;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shizuku_shell, container, false);
        commandInput = view.findViewById(R.id.shizuku_command);
        outputText = view.findViewById(R.id.shizuku_output);
        outputScroll = view.findViewById(R.id.shizuku_output_scrollview);
        view.findViewById(R.id.shizuku_run).setOnClickListener(v -> runCommand(commandInput.getText().toString()));
        // This check only sets a hint when the view is created; runCommand repeats it on every
        // run.
        if (!Shizuku.pingBinder()) {
            outputText.setText(R.string.shizuku_not_running);
        }
        return view;
    }

    /** Runs the command through Shizuku in the background and adds its output to the terminal. */
    public void runCommand(String command) {
        if (!Shizuku.pingBinder()) {
            appendOutput(getString(R.string.shizuku_not_running));
            return;
        }
        if (Shizuku.checkSelfPermission() != PackageManager.PERMISSION_GRANTED) {
            // Asks for permission and stops here; the command is not queued, so the user must run
            // it again once permission is granted.
            Shizuku.requestPermission(0);
            appendOutput(getString(R.string.shizuku_permission_requested));
            return;
        }
        commandInput.setText("");
        appendOutput("$ " + command);
        executor.execute(() -> {
            try {
                // 2>&1 merges stderr into stdout, so the single reader below also shows errors,
                // interleaved in order.
                Process process = AdbViewModel.newShizukuProcess(command + " 2>&1");
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line gets a fresh final copy for the posted lambda.
                    String text = line;
                    // post moves each append onto the main thread, since views must not be touched
                    // from the executor.
                    outputText.post(() -> appendOutput(text));
                }
                process.waitFor();
            } catch (Exception e) {
                outputText.post(() -> appendOutput(e.toString()));
            }
        });
    }

    /**
     * Must run on the main thread; it scrolls to the bottom so the newest line stays in view.
     */
    public void appendOutput(String text) {
        outputText.append(text + "\n");
        outputScroll.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void onDestroy() {
        // shutdown lets already queued commands finish but refuses new ones.
        executor.shutdown();
        super.onDestroy();
    }
}
