/*
 * Builds shell command strings and sends each to one of two routes, chosen once by whether a line
 * list was given. The install, uninstall and check helpers add the action word and the target to a
 * caller's command prefix, and the resolution helpers build wm commands. With a list, commands run
 * one after another, in call order, on this object's single worker thread.
 */
package adb;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a game's graphics-module commands and the {@code wm} resolution commands. With a list of
 * lines it runs them through Shizuku and adds their output to the list (the screen polls it);
 * without one it sends them over the view model's ADB link, whose output the screen observes.
 */
public class AdbCommandRunner {

    public final Activity activity;
    public final AdbViewModel viewModel;
    /** The game the module commands act on. */
    public final String target;
    public final List<String> lines;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public AdbCommandRunner(Activity activity, AdbViewModel viewModel, String target, List<String> lines) {
        this.activity = activity;
        this.viewModel = viewModel;
        this.target = target;
        this.lines = lines;
    }

    public void install(String command) {
        // With the prefix "gfx" and the target "com.game", this runs "gfx install com.game".
        run(command + " install " + target);
    }

    public void uninstall(String command) {
        run(command + " uninstall " + target);
    }

    public void check(String command) {
        run(command + " check " + target);
    }

    /** Mode 1 sets the screen size and density, mode 2 resets them. */
    public void applyResolution(int height, int width, int dpi, int mode) {
        if (mode == 1) {
            // Width comes first in wm size: height 2400, width 1080 and dpi 420 give "wm size
            // 1080x2400 && wm density 420".
            run("wm size " + width + "x" + height + " && wm density " + dpi);
        } else {
            run("wm size reset && wm density reset");
        }
    }

    /** Runs a stored preset; mode 2 resets instead. */
    public void runCommand(String preset, int mode) {
        if (mode == 1) {
            run(preset);
        } else {
            // A reset ignores the sizes, so zeros are passed.
            applyResolution(0, 0, 0, 2);
        }
    }

    public void run(String command) {
        if (lines == null) {
            // A null list picks the ADB link and returns at once; the view model queues the
            // command on its own thread.
            viewModel.sendCommand(command);
            return;
        }
        executor.execute(() -> {
            try {
                Process process = AdbViewModel.newShizukuProcess(command);
                viewModel.readLines(process, lines);
                process.waitFor();
            } catch (Exception e) {
                // The exception text goes into the same list as normal output, so a failure shows
                // where the lines would have appeared.
                lines.add(e.toString());
            }
        });
    }
}
