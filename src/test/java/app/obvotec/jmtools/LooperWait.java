/*
 * Shared helpers for the screen tests. waitFor alternates short sleeps with idling the main
 * looper, so results that background threads post get delivered. pollers counts live
 * scheduled-executor threads, and invoke reaches a screen's private methods by reflection. The two
 * assertion helpers build on these: they set public fields of the screen by name, drive its output
 * or connection methods, then check dialogs, toasts and thread counts. Fields and methods are
 * named by strings, so a renamed member fails at run time with NoSuchFieldException or
 * NoSuchMethodException.
 */
package app.obvotec.jmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Test helpers: idle the main looper until a condition holds (background threads post to it); GFX screen checks. */
final class LooperWait {

    /**
     * Holds only static helpers.
     */
    private LooperWait() {
    }

    /**
     * Runs up to 500 rounds of a 10 ms sleep plus a looper idle, about 5 s in all. The condition
     * is read before each round, so one that already holds costs nothing. The final assertTrue
     * turns a timeout into a test failure.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Live threads of scheduled executors (the GFX screens' output pollers are the app's only ones). The most
     * of a few looks, as a poller between two runs shows no executor frame for a moment.
     */
    static long pollers() {
        // startsWith also matches the executor's nested classes. Ten looks about 1 ms apart are
        // taken and the largest kept; looks of 1, 0, 1 give 1.
        long most = 0;
        for (int i = 0; i < 10; i++, LockSupport.parkNanos(1_000_000)) {
            most = Math.max(most, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
                    f -> f.getClassName().startsWith(ScheduledThreadPoolExecutor.class.getName()))).count());
        }
        return most;
    }

    /**
     * A GFX screen's task ends and more output follows, handed on as the view model does (the whole text to
     * the output handler) and as the poller does over the Shizuku output list: the result (dialog or toast)
     * shows once. The task's label is hidden ("", and then no result shows at all), so it is set here. The
     * default preferences are cleared before each output: ResoChanger's result reads the hidden key "" as an
     * int and as a boolean (refreshDisplayInfo).
     */
    static void assertResultShownOnce(Activity a, String label, String progressField, String onOutput, String poll) throws Throwable {
        // A synchronized list, because the poll path can read the lines from another thread while
        // this thread adds them.
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        a.getClass().getField("outputLines").set(a, lines);
        TextView output = a.findViewById(app.obvotec.jmtools.R.id.output);
        // Each path runs once. onOutput gets the whole text at once; poll is invoked, and the test
        // waits until the output view shows the line.
        for (String path : new String[]{onOutput, poll}) {
            // The label and the progress dialog are renewed per path, so the second path does not
            // inherit the first one's finished task.
            a.getClass().getField(label).set(a, "Install");
            ProgressDialog progress = new ProgressDialog(a);
            progress.show();
            a.getClass().getField(progressField).set(a, progress);
            // A baseline of dialogs plus toasts. After both "done" and "more", exactly one more
            // must exist: the later output must not show a second result.
            int shown = ShadowDialog.getShownDialogs().size() + ShadowToast.shownToastCount();
            for (String line : new String[]{path + " done", "more"}) {
                lines.add(line);
                PreferenceManager.getDefaultSharedPreferences(a).edit().clear().commit();
                if (path.equals(onOutput)) {
                    // The text grows across paths. With path "p", the first call gets "p done" and
                    // the second "p done\nmore".
                    invoke(a, onOutput, String.join("\n", lines));
                } else {
                    invoke(a, poll);
                    // Passes only once the poller has written this line followed by a newline.
                    waitFor(() -> output.getText().toString().endsWith(line + "\n"));
                }
            }
            // The result must also have dismissed the progress dialog.
            assertFalse(progress.isShowing());
            assertEquals(a.getClass().getSimpleName() + "." + path, shown + 1,
                    ShadowDialog.getShownDialogs().size() + ShadowToast.shownToastCount());
        }
    }

    /**
     * Connected in Shizuku mode (the hidden mode key "" holds true), each connection update started one more
     * 250 ms output poller and none ever stopped. One runs now, and it ends with the screen.
     */
    static void assertOnePollerUntilDestroy(ActivityController<? extends Activity> c, String connectedUi) throws Throwable {
        Activity a = c.get();
        a.getClass().getField("pairButton").set(a, a.findViewById(app.obvotec.jmtools.R.id.pair));
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("", true).commit();
        // The baseline is taken before any connection, so threads left by other screens or tests
        // are not counted.
        long before = pollers();
        // Two identical updates: the assertion below needs exactly one new poller, for example 0
        // before and 1 after, never 2.
        invoke(a, connectedUi, true);
        invoke(a, connectedUi, true);
        // Gives the new executor thread time to start before the count.
        Thread.sleep(100);
        assertEquals(a.getClass().getSimpleName(), before + 1, pollers());
        // Takes the screen through start, stop and destroy, then waits, within waitFor's 5 s
        // limit, until the count is back to the baseline.
        c.start().stop().destroy();
        waitFor(() -> pollers() == before);
    }

    /** Calls the screen's own (often private) method. */
    static Object invoke(Object o, String name, Object... args) throws Throwable {
        // Matches on name and parameter count only, never on types. The first declared match wins,
        // and inherited methods are not searched.
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(o, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the method's own exception, so callers can assertThrows it
                    // directly.
                    throw e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
