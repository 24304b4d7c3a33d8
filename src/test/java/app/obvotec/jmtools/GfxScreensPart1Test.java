/*
 * Exercises four per-game GFX screens in the state their onCreate leaves them in after the
 * expected ClassCastException, along with the AdbCommandRunner they share. open builds each screen
 * with the userEmailId extra and returns the controller, so a test can keep driving the lifecycle.
 * call invokes a public View handler and returns whatever it threw instead of rethrowing, so a
 * loop can compare exception types screen by screen. Some tests wire up by hand the fields and
 * LiveData observers onCreate never reached, then wait on background output with
 * LooperWait.waitFor. Every screen writes the single preference key "", so checks on the whole
 * preference map expect just that one entry.
 */
package app.obvotec.jmtools;

import static app.obvotec.jmtools.LooperWait.assertOnePollerUntilDestroy;
import static app.obvotec.jmtools.LooperWait.assertResultShownOnce;
import static app.obvotec.jmtools.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adb.AdbCommandRunner;
import app.gfx.GfxApplier;
import app.obvotec.jmtools.activity.GFXABOActivity;
import app.obvotec.jmtools.activity.GFXAOVActivity;
import app.obvotec.jmtools.activity.GFXCODActivity;
import app.obvotec.jmtools.activity.GFXGIActivity;
import app.obvotec.jmtools.activity.MainActivity;
import rikka.shizuku.Shizuku;

/**
 * The per-game GFX screens of issue 8 (jobs 1-3) and the ADB helpers they share. All their
 * preference keys are hidden (""), so they share the one key "" of the default preferences, where
 * AppUtils.initBilling has just stored a boolean when onCreate goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class GfxScreensPart1Test {

    /**
     * The order of this list is the order of the loops, and of the screen names in failure
     * messages.
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(
            GFXABOActivity.class, GFXAOVActivity.class, GFXCODActivity.class, GFXGIActivity.class);

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the screen directly, with the extra MainActivity gives its screens. Every onCreate stops
     * in setupViews at the chip text, getString under the hidden key "" that holds initBilling's
     * boolean (ABO:669, AOV:351, COD:207, GI:530): from there on nothing is wired and the Shizuku/ADB
     * branch is not reached.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        ActivityController<T> c = Robolectric.buildActivity(screen,
                new Intent().putExtra("userEmailId", "u@example.com"));
        // The controller, not the activity, is returned so a test can still call start, resume and
        // visible after the failed create.
        assertThrows(ClassCastException.class, c::setup);
        return c;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Calls one of the screen's public View handlers by name; hands back what it threw, or null. */
    private static Throwable call(Object screen, String handler, View v) {
        try {
            // getMethod sees only public methods. A missing or private handler therefore becomes
            // an AssertionError rather than a returned cause, keeping that apart from a handler
            // that throws.
            screen.getClass().getMethod(handler, View.class).invoke(screen, v);
            return null;
        } catch (InvocationTargetException e) {
            // The handler's own exception is returned, and null means it completed normally.
            return e.getCause();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // Job 1: each screen opens (layout, device line) and stops at the hidden chip key before the pair
    // button is wired; there is no Shizuku server, so the screens would take the ADB branch.
    @Test
    public void eachScreenOpensAndStopsAtHiddenChipKey() {
        // Confirms no Shizuku binder is available in this environment before the screens are
        // checked.
        assertFalse(Shizuku.pingBinder());
        for (Class<? extends Activity> screen : SCREENS) {
            Activity a = open(screen).get();
            String device = ((TextView) a.findViewById(R.id.GfxEmail)).getText().toString();
            // The device line must begin with the device resource string, and the screen name
            // labels any failure.
            assertTrue(screen.getSimpleName(), device.startsWith(app.getString(R.string.device)));
            assertEquals("", ((TextView) a.findViewById(R.id.GfxChip)).getText().toString());
            // The pair button has no click listener because setupViews stopped before wiring it.
            assertFalse(a.findViewById(R.id.pair).hasOnClickListeners());
            // The whole default preference map must be exactly one entry, "" mapped to false, so
            // the screen stored nothing else.
            assertEquals(Collections.singletonMap("", false), prefs().getAll());
        }
    }

    // Job 1: the ADB branch of onCreate (ABO:626-631), run as the screen runs it once the pair button
    // that setupViews did not reach is found, connects through the ADB link stand-in; the connection
    // handler then stops in updateConnectionUi (ABO:696: getBoolean "" after the branch stored a
    // String there), and so do Install, Check and Uninstall before their runner (ABO:246, 190, 147).
    // The screen's runner itself sends the module commands through the view model; the screen shows
    // their output.
    @Test
    public void adbPathConnectsAndRunnerOutputShowsOnScreen() throws Exception {
        ActivityController<GFXABOActivity> c = open(GFXABOActivity.class);
        // Moving past STARTED matters because LiveData delivers values only to observers whose
        // lifecycle owner is at least started.
        c.start().resume().visible();
        GFXABOActivity a = c.get();
        // These fields are assigned by hand because setupViews never reached them. The runner gets
        // an empty game and a null line list.
        a.pairButton = a.findViewById(R.id.pair);
        a.commandRunner = new AdbCommandRunner(a, a.viewModel, "", null);
        a.viewModel.getConnectionState().observe(a, a::onAdbConnectionChanged);
        a.viewModel.getOutput().observe(a, a::showOutput);
        a.viewModel.start();
        a.statePrefs.putBoolean("", false);
        // The String is written last, so it is the value the connection handler finds under "".
        a.statePrefs.putString("", app.getString(R.string.shizuku_unavailable_message));

        // waitFor surfaces the ClassCastException raised in the connection handler. adbConnected
        // and the connection LiveData are already true, so they are set before that throw.
        assertThrows(ClassCastException.class, () -> waitFor(() -> a.adbConnected));
        assertTrue(a.adbConnected);
        assertEquals(Boolean.TRUE, a.viewModel.getConnectionState().getValue());

        a.onInstallClick(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertThrows(ClassCastException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        // The progress dialog opened before the stop stays showing, because nothing dismisses it.
        assertTrue(a.progressDialog.isShowing());
        // Check shows no confirm dialog, so it throws directly from the handler.
        assertThrows(ClassCastException.class, () -> a.onCheckClick(null));
        a.onUninstallClick(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertThrows(ClassCastException.class, () -> shadowOf(Looper.getMainLooper()).idle());

        // The module command and the game are hidden (""), so sh runs " install " etc.
        a.commandRunner.install(a.pendingCommand);
        // Output flows from the runner through the view model's output LiveData into showOutput
        // and outputText. waitFor polls until the shell's error line arrives.
        waitFor(() -> a.outputText.getText().toString().contains("install: missing file operand"));
        a.commandRunner.check(a.pendingCommand);
        waitFor(() -> a.outputText.getText().toString().contains("check: not found"));
        a.commandRunner.uninstall(a.pendingCommand);
        waitFor(() -> a.outputText.getText().toString().contains("uninstall: not found"));
        // With a visible command and game the runner sends "<command> <verb> <game>".
        new AdbCommandRunner(a, a.viewModel, "com.example.game", null).check("echo module");
        waitFor(() -> a.outputText.getText().toString().endsWith("module check com.example.game\n"));
    }

    // Job 1, Shizuku mode: with no Shizuku server the runner puts the reason into the screen's list.
    @Test
    public void shizukuModeRunnerReportsNoServerIntoList() throws Exception {
        GFXABOActivity a = open(GFXABOActivity.class).get();
        // A non-null list selects Shizuku mode, and the list is synchronized because the runner
        // fills it from another thread.
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        new AdbCommandRunner(a, a.viewModel, "", lines).install(a.pendingCommand);
        waitFor(() -> !lines.isEmpty());
        // The first line must be the exception's string form, naming the type and its message.
        assertEquals("java.lang.IllegalStateException: binder haven't been received", lines.get(0));
    }

    // Job 2: the Graphics optimize popup cannot open (its inflater is getSystemService(""), null:
    // ABO:856, AOV:966, COD:619, GI:297); its layout (ABO:878, AOV:990, COD:637, GI:325) and the
    // resolution, FPS, rendering and render type dialogs (their getInt: ABO:910/803/897/923) stop
    // reading the hidden key "" (initBilling's boolean). The performance toggles
    // open and store the ticked one; the two switch rows toggle, but their listeners were never set.
    @Test
    public void optionPopupAndChoiceDialogsStopButPerformanceTogglesStore() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity a = open(screen).get();
            String name = screen.getSimpleName();
            // The output view serves only as the anchor argument, since the popup never opens.
            assertTrue(name, call(a, "showGrafikOptimize", a.findViewById(R.id.output)) instanceof NullPointerException);
            // The popup layout is inflated here directly so its handlers can be called with a real
            // view.
            View popup = LayoutInflater.from(a).inflate(R.layout.popup_grafik_optimize, null);
            assertTrue(name, call(a, "showLayoutGrafikOptimize", popup) instanceof ClassCastException);
            for (String dialog : new String[]{"showResolusi", "showFPS", "showRendering", "showTypeRender"}) {
                // All four choice dialogs must stop with ClassCastException, and the screen and
                // dialog names label any failure.
                assertTrue(name + dialog, call(a, dialog, popup) instanceof ClassCastException);
            }

            // showForcePerform returns normally, and the dialog it opens is the latest one.
            assertNull(call(a, "showForcePerform", popup));
            ListView toggles = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // The dialog must list exactly 19 toggles.
            assertEquals(19, toggles.getCount());
            // Clicking position 3 ticks it, and the stored boolean under "" becomes true.
            toggles.performItemClick(toggles.getAdapter().getView(3, null, toggles), 3, 3);
            assertTrue(toggles.isItemChecked(3));
            assertTrue(name, prefs().getBoolean("", false));

            for (int id : new int[]{R.id.InternetStabilize, R.id.BatteryOptimize}) {
                Switch row = a.findViewById(id);
                // The switch's parent row is passed as the view. The handler flips the unchecked
                // switch on, but no change listener then fires.
                assertNull(call(a, id == R.id.InternetStabilize ? "showInternetStabilize" : "showBatteryOptimize", (View) row.getParent()));
                assertTrue(row.isChecked());
            }
            // The map still holds only "", now true from the ticked toggle.
            assertEquals(Collections.singletonMap("", true), prefs().getAll());
        }
    }

    // Job 2 through the screen's own switch handlers (ABO): internet stabilize asks first and stores
    // "activated" (No puts the switch back), off stores "deactivated"; battery optimize stores;
    // gaming performance cannot be turned off, and turning it on stores, then stops at its label in
    // the popup that never opened (ABO:392).
    @Test
    public void switchHandlersStoreTheirState() {
        GFXABOActivity a = open(GFXABOActivity.class).get();
        String activated = app.getString(R.string.activated);
        String deactivated = app.getString(R.string.deactivated);
        Switch internet = a.findViewById(R.id.InternetStabilize);
        TextView internetDesc = a.findViewById(R.id.InternetStabilize_desc);

        // The switch is checked before the handler runs, so the No answer can be seen putting it
        // back off.
        internet.setChecked(true);
        a.onInternetStabilizeChanged(internetDesc, internet, internet, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle runs the work the dialog button posted, and only after that are the switch and the
        // stored value checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(internet.isChecked());
        assertEquals(false, prefs().getAll().get(""));

        a.onInternetStabilizeChanged(internetDesc, internet, internet, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activated, internetDesc.getText().toString());
        assertEquals(activated, prefs().getString("", null));
        assertEquals(activated, ShadowToast.getTextOfLatestToast());

        // Turning internet stabilize off shows no dialog and stores deactivated directly.
        a.onInternetStabilizeChanged(internetDesc, internet, internet, false);
        assertEquals(deactivated, prefs().getString("", null));

        TextView batteryDesc = a.findViewById(R.id.BatteryOptimize_desc);
        a.onBatteryOptimizeChanged(batteryDesc, a.findViewById(R.id.BatteryOptimize), true);
        assertEquals(activated, batteryDesc.getText().toString());
        assertEquals(activated, prefs().getString("", null));

        // The gaming switch comes from a freshly inflated popup because the real popup never
        // opened.
        Switch gaming = LayoutInflater.from(a).inflate(R.layout.popup_grafik_optimize, null).findViewById(R.id.GamingPerform);
        // Turning it off is refused, so it stays checked.
        a.onGamingPerformChanged(gaming, gaming, false);
        assertTrue(gaming.isChecked());
        // Battery optimize is switched off first, so the activated value read afterwards must have
        // been written by the gaming handler before it threw.
        a.onBatteryOptimizeChanged(batteryDesc, a.findViewById(R.id.BatteryOptimize), false);
        assertThrows(NullPointerException.class, () -> a.onGamingPerformChanged(gaming, gaming, true));
        assertEquals(activated, prefs().getString("", null));
    }

    // Job 3: the purchase check reads the hidden key "" too, where initBilling stored false, so no
    // prompt is shown (ABO:578, AOV:519, COD:111, GI:114); the user stays free. Back returns to
    // MainActivity.
    @Test
    public void freeUserStaysFreeAndBackReturnsToMain() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity a = open(screen).get();
            // No purchase prompt appears, because the latest dialog is still null.
            assertNull(ShadowDialog.getLatestDialog());
            // A GfxApplier with an empty game must report that it is not ready.
            assertFalse(new GfxApplier(a, "").isReady());
            a.onBackPressed();
            // Back must start MainActivity and finish the screen.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void connectedUiKeepsOneOutputPollerUntilDestroy() throws Throwable {
        for (Class<? extends Activity> screen : SCREENS) {
            // GFXGIActivity names its connected-UI method setAdbConnectedUi, and the other three
            // use updateConnectionUi.
            assertOnePollerUntilDestroy(open(screen), screen == GFXGIActivity.class ? "setAdbConnectedUi" : "updateConnectionUi");
        }
    }

    // Output that follows the end of a task no longer shows the task's result again (and the ad with it).
    @Test
    public void resultShowsOnceForLaterOutput() throws Throwable {
        // Each screen names its pending-task field, progress dialog, output handler and poll
        // method differently, so the names are passed in per screen.
        assertResultShownOnce(open(GFXABOActivity.class).get(), "pendingLabel", "progressDialog", "showOutput", "pollOutput");
        assertResultShownOnce(open(GFXAOVActivity.class).get(), "pendingLabel", "progressDialog", "onOutputLine", "pollOutputFinished");
        assertResultShownOnce(open(GFXCODActivity.class).get(), "pendingName", "progressDialog", "showOutputLine", "pollOutput");
        assertResultShownOnce(open(GFXGIActivity.class).get(), "currentTask", "progressDialog", "onOutputLine", "pollOutput");
    }
}
