/*
 * Exercises the per-game GFX screens under Robolectric. Each test builds a screen, asserts that
 * its onCreate throws inside a named method, and then drives the half-built activity through its
 * public fields and reflectively invoked methods. Screen stores, for each activity, the names of
 * its stop method, runner field, connected flag and connection, check and output callbacks, so one
 * loop can cover several screens. connect must run before showOutput: it installs the runner,
 * starts the view model and hands the connection state to the screen, and showOutput then drains
 * the view model's worker before passing the output value on. The main looper is idled by hand
 * after every step that posts work.
 */
package app.obvotec.jmtools;

import static app.obvotec.jmtools.LooperWait.assertOnePollerUntilDestroy;
import static app.obvotec.jmtools.LooperWait.assertResultShownOnce;
import static app.obvotec.jmtools.LooperWait.invoke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import adb.AdbCommandRunner;
import adb.AdbViewModel;
import app.db.AppUtils;
import app.db.StoragePermissions;
import app.download.FileDownloader;
import app.gfx.GfxApplier;
import app.obvotec.jmtools.activity.GFXCSActivity;
import app.obvotec.jmtools.activity.GFXFFMXActivity;
import app.obvotec.jmtools.activity.GFXHOKActivity;
import app.obvotec.jmtools.activity.GFXMLActivity;
import app.obvotec.jmtools.activity.GFXOtherActivity;
import app.obvotec.jmtools.activity.MainActivity;
import app.obvotec.jmtools.activity.ResoChangerActivity;
import app.obvotec.jmtools.activity.TweakActivity;
import w3.GameInfo;

/**
 * Issue 9: the per-game GFX screens, part 2. Nothing starts FFMX, HOK, ML, ResoChanger or Tweak: they are
 * started directly with the user's extra under their hidden key ""; GFXOther with the intent the GFX Custom
 * hub sends. Every screen's onCreate stops at a hidden string (AppUtils.initBilling stores
 * putBoolean("", false) and all prefs keys are ""). Where that cuts off the rest, a test sets only what the
 * unreached lines would (pair button, inputs, the command runner as the screen builds it without Shizuku)
 * and calls the screen's own methods. Commands run through the ADB link stand-in (a local sh).
 */
@RunWith(RobolectricTestRunner.class)
public class GfxScreensPart2Test {
    /**
     * Passed under the key "" in direct() and under "userEmailId" to the hub in fromCustomHub().
     */
    private static final String EMAIL = "user@example.com";
    /**
     * Used only to resolve expected string resources for the toast assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Holds only member names that are looked up reflectively, so a misspelt name fails at test
     * time with a reflection exception, not at compile time.
     */
    static final class Screen {
        final Class<? extends Activity> cls;
        /**
         * check may be null (RESO has none), so any loop that invokes check must leave RESO out.
         */
        final String stopIn, runner, connected, onConnection, check, onOutput;

        Screen(Class<? extends Activity> cls, String stopIn, String runner, String connected,
               String onConnection, String check, String onOutput) {
            this.cls = cls;
            this.stopIn = stopIn;
            this.runner = runner;
            this.connected = connected;
            this.onConnection = onConnection;
            this.check = check;
            this.onOutput = onOutput;
        }
    }

    private static final Screen FFMX = new Screen(GFXFFMXActivity.class, "setupViews", "commandRunner",
            "connected", "onConnectionChanged", "onCheckClicked", "onOutputLine");
    private static final Screen HOK = new Screen(GFXHOKActivity.class, "setupViews", "commandRunner",
            "adbConnected", "onConnectionChanged", "showCheckDialog", "onOutputChanged");
    private static final Screen ML = new Screen(GFXMLActivity.class, "setupViews", "installHelper",
            "adbConnected", "onAdbConnectionChanged", "onCheckClicked", "onOutputUpdated");
    private static final Screen OTHER = new Screen(GFXOtherActivity.class, "initViews", "commandRunner",
            "isPaired", "onAdbConnectionChanged", "onCheckClick", "onOutputLine");
    /**
     * The null check name keeps RESO out of screensOpenConnectAndRunCheck; its Apply and Reset are
     * driven by name in their own test.
     */
    private static final Screen RESO = new Screen(ResoChangerActivity.class, "setupViews", "resoApplier",
            "adbConnected", "onAdbConnectionChanged", null, "onOutputUpdate");

    private static Intent direct() {
        return new Intent().putExtra("", EMAIL);
    }

    /**
     * Fully sets up the hub, clicks its Other tile and takes the intent the click recorded, so
     * GFXOther receives exactly the extras the hub builds; this returns null if the click started
     * nothing.
     */
    private static Intent fromCustomHub() {
        GFXCSActivity hub = Robolectric.buildActivity(GFXCSActivity.class,
                new Intent().putExtra("userEmailId", EMAIL)).setup().get();
        hub.findViewById(R.id.gfxcsOther).performClick();
        return shadowOf(hub).getNextStartedActivity();
    }

    /** Starts the screen; onCreate must stop with the given exception in the given method of the screen. */
    private static <T extends Activity> T start(Class<T> cls, Intent intent, Class<? extends Throwable> stop, String method) {
        // setup runs create, start and resume; the assertion below checks how far create got
        // before it threw.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // assertThrows returns the thrown exception and fails the test if nothing is thrown or a
        // different type is thrown.
        Throwable t = assertThrows(stop, c::setup);
        assertTrue(cls.getSimpleName() + " stops in " + method, stoppedIn(t, cls, method));
        // The controller still returns the activity after the failed setup, so callers work on a
        // screen whose onCreate ended early.
        return c.get();
    }

    /** The first frame of the class in the stack trace is the method. */
    private static boolean stoppedIn(Throwable t, Class<?> cls, String method) {
        for (StackTraceElement e : t.getStackTrace()) {
            // Returns on the innermost frame of cls, so a method that throws while called from
            // another method of the same class is the one reported; a nested class such as Foo$1
            // never matches because the name must be equal.
            if (e.getClassName().equals(cls.getName())) return e.getMethodName().equals(method);
        }
        // The class never appears in the trace, for example when the exception came from a helper
        // called before the screen's code ran.
        return false;
    }

    private static Object field(Object o, String name) throws Exception {
        // getField finds only public fields, inherited ones included; a private field throws
        // NoSuchFieldException.
        return o.getClass().getField(name).get(o);
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including LiveData postValue
        // deliveries and click follow-ups.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until background work (sh processes, threads) has brought the condition. */
    private static void await(String what, long millis, BooleanSupplier done) throws InterruptedException {
        // The deadline uses the wall clock because sh processes and worker threads run in real
        // time, not in Robolectric's virtual time.
        long end = System.currentTimeMillis() + millis;
        idle();
        while (!done.getAsBoolean()) {
            // fail throws, which ends the loop; with 5000 ms and 20 ms sleeps that is roughly 250
            // checks.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // The sleep gives background threads time to post results, and the idle that follows
            // delivers them before the condition is checked again.
            Thread.sleep(20);
            idle();
        }
    }

    private static String text(Activity a, int id) {
        // The cast throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Assumes the latest dialog is an appcompat AlertDialog that is already showing; getButton
     * returns null before show.
     */
    private static void press(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        // Idling lets any work the button handler posted run before the caller makes its
        // assertions.
        idle();
    }

    /**
     * Connects the screen as its cut-off onCreate would have without Shizuku: the pair button and runner its
     * unreached lines set, then observeViewModel's viewModel.start(). The screen never reached STARTED, so its
     * LiveData observers never fire: the test hands the link's state to the observer method itself.
     */
    private static AdbViewModel connect(Activity a, Screen s, AdbCommandRunner runner) throws Throwable {
        // The screen created its own view model before onCreate stopped, so the test reuses it
        // instead of building a new one.
        AdbViewModel vm = (AdbViewModel) field(a, "viewModel");
        // Both fields are set reflectively, so each screen must declare pairButton and its runner
        // field as public.
        a.getClass().getField("pairButton").set(a, a.findViewById(R.id.pair));
        // A null runner means the screen's default runner; the ResoChanger test passes a subclass
        // that records commands.
        a.getClass().getField(s.runner).set(a, runner != null ? runner : new AdbCommandRunner(a, vm, "", null));
        vm.start();
        // Waits for the first connection value; a state that stays null until the deadline fails
        // the test.
        await("the ADB link", 5000, () -> vm.getConnectionState().getValue() != null);
        // Calling the observer method directly matches what a registered observer would receive.
        invoke(a, s.onConnection, vm.getConnectionState().getValue());
        return vm;
    }

    /** Waits until the view model's single worker has run the sent commands, then shows the output. */
    private static String showOutput(Activity a, Screen s, AdbViewModel vm) throws Throwable {
        // An empty task submitted to the single worker finishes only after every earlier command;
        // get throws TimeoutException after 10 s.
        vm.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        // Delivers the output value the worker posted, so getValue below sees the finished output.
        idle();
        invoke(a, s.onOutput, vm.getOutput().getValue());
        // The screen writes the output into R.id.output, so reading that view shows what the user
        // would see.
        return text(a, R.id.output);
    }

    // Job 1: FFMX, HOK, ML and GFXOther open and stop at getString("") in setupViews/initViews (the key holds
    // initBilling's Boolean). Past that, the link connects through the stand-in and Check runs
    // `<module> check <game>` (all hidden: " check ") in a local sh; the screen shows its output and the
    // progress closes. GFXOther's Check stops at gamePrefs.getString("") before it sends anything.
    @Test
    public void screensOpenConnectAndRunCheck() throws Throwable {
        // RESO is left out because its check name is null.
        for (Screen s : new Screen[]{FFMX, HOK, ML, OTHER}) {
            Activity a = start(s.cls, s == OTHER ? fromCustomHub() : direct(), ClassCastException.class, s.stopIn);
            // A null runner shows that onCreate stopped before the line that would have created
            // it.
            assertNull(field(a, s.runner));
            AdbViewModel vm = connect(a, s, null);
            // The flag is read as a Boolean and unboxed; a null flag would throw here instead of
            // failing the assertion.
            assertTrue((Boolean) field(a, s.connected));
            assertEquals(app.getString(R.string.connected_to_adb), ShadowToast.getTextOfLatestToast());
            // The progress view must be hidden once the connection is reported.
            assertEquals(View.INVISIBLE, a.findViewById(R.id.progress).getVisibility());
            if (s == OTHER) {
                // Casting null to View makes it one argument instead of a null varargs array.
                Throwable t = assertThrows(ClassCastException.class, () -> invoke(a, s.check, (View) null));
                assertTrue(stoppedIn(t, s.cls, s.check));
                // GFXOther never sends a command, so there is no output to check.
                continue;
            }
            invoke(a, s.check, (View) null);
            // Grabbed before showOutput so the test can later assert that the check's progress
            // dialog was closed.
            Dialog progress = latestDialog();
            String output = showOutput(a, s, vm);
            // The output is passed as the assertion message, so a failure shows what the sh
            // actually printed.
            assertTrue(output, output.contains("check") && output.contains("not found"));
            assertFalse(progress.isShowing());
        }
    }

    // Job 2: the unlocker popup can't open (showUnlockerFPSGraphic: getSystemService("") is null); its Download
    // handler refuses a free user. writeDonationStatus (billing answers unpaid) ends with putString("", …) under
    // the same hidden key, so the gate's isReady() then throws. Past the gate, the confirm dialog's handler
    // finds no game (isPackageInstalled("")). FileDownloader with the screen's arguments stops before any
    // download: StoragePermissions has no helper (init is only ever given the hidden folder name "").
    @Test
    public void mlUnlockerDownloadBehindPremiumGate() throws Throwable {
        GFXMLActivity a = start(GFXMLActivity.class, direct(), ClassCastException.class, "setupViews");
        // The popup fails before showing anything, so only the download handler below can be
        // reached.
        assertThrows(NullPointerException.class, () -> a.showUnlockerFPSGraphic(null));
        // Before any donation status is written, the handler refuses with the buy toast.
        a.downloadUnlocker(null);
        assertEquals(app.getString(R.string.enter_buy), ShadowToast.getTextOfLatestToast());

        // Uses the screen's own ad manager and prefs so the second call below reads the stored
        // result.
        AppUtils.writeDonationStatus(a.adManager, a.adbPrefs);
        Throwable gate = assertThrows(ClassCastException.class, () -> a.downloadUnlocker(null));
        // The stop must be inside GfxApplier.isReady, which shows that the handler passed the
        // free-user check and reached the gate.
        assertTrue(stoppedIn(gate, GfxApplier.class, "isReady"));

        // An empty shown dialog is enough to observe whether the handler dismisses the dialog it
        // receives.
        Dialog confirm = new AlertDialog.Builder(a).show();
        a.onDownloadConfirmed(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.GameNotInstalled), ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isShowing());

        // Built from the screen's package name so the downloader gets the same data folder the
        // screen would pass.
        String dataDir = new File(AppUtils.buildStoragePath(a, 0, a.packageName, "")).getPath();
        Throwable stop = assertThrows(NullPointerException.class, () -> FileDownloader.startFileDownload(a,
                a.mainPrefs, a.adbPrefs, "", "", null, null, null, dataDir, "", "", "", "", a.adHelper));
        // Both checks hold for one trace because stoppedIn looks only at the frames of the class
        // it is given.
        assertTrue(stoppedIn(stop, StoragePermissions.class, "getStoragePath"));
        assertTrue(stoppedIn(stop, FileDownloader.class, "startFileDownload"));
    }

    // Job 2: after a module download the app's own copy of the archive is deleted with local file calls.
    @Test
    public void downloadedCopyIsDeletedLocally() throws Exception {
        // Robolectric's external files dir is a temporary folder, so the tree is created fresh for
        // each run.
        File copy = new File(app.getExternalFilesDir(null), "module");
        assertTrue(new File(copy, "lib").mkdirs());
        // A nested file makes the deletion recursive rather than the removal of a single empty
        // folder.
        assertTrue(new File(copy, "lib/module.so").createNewFile());
        assertTrue(AppUtils.deleteLocalRecursively(app, copy));
        // The return value alone is not trusted; the root folder must be gone as well.
        assertFalse(copy.exists());
    }

    // Job 3: opened from the GFX Custom hub, GFXOther stops at getString("") in initViews. The hub's three
    // extras share the hidden key "", so its game type (put last) overwrites the fromResume flag. The add-game
    // form can't open (getSystemService("") is null); its Add handler stores the game and GameInfo lists it;
    // the list dialog stops at gamePrefs.getInt(""). Without fromResume, back goes home, not to the hub.
    @Test
    public void otherAddsGameAndGoesBack() throws Throwable {
        GFXOtherActivity a = start(GFXOtherActivity.class, fromCustomHub(), ClassCastException.class, "initViews");
        assertFalse(a.fromResume);
        assertEquals("", a.game_type);
        assertThrows(NullPointerException.class, a::showAddGameDialog);

        // Inflates the form the dialog would have shown, so addGame receives real input views.
        View form = a.getLayoutInflater().inflate(R.layout.dialog_add_game, null);
        TextInputEditText name = form.findViewById(R.id.game_name);
        TextInputEditText pkg = form.findViewById(R.id.package_name);
        name.setText("Racing");
        pkg.setText("com.example.racing");
        Dialog add = new AlertDialog.Builder(a).setView(form).show();
        // Passing the positive button matches a tap on Add; the handler is expected to dismiss the
        // dialog it is given.
        a.addGame(name, pkg, add, DialogInterface.BUTTON_POSITIVE);
        assertFalse(add.isShowing());
        // Copying into an ArrayList allows size and indexed get whatever collection getGames
        // returns.
        List<GameInfo> games = new ArrayList<>(new GameInfo(a).getGames(a.fromResume));
        // Exactly one game shows that the store started empty and that addGame stored a single
        // entry.
        assertEquals(1, games.size());
        assertEquals("Racing", games.get(0).getName());
        assertEquals("com.example.racing", games.get(0).getKey());
        Throwable list = assertThrows(ClassCastException.class, () -> a.showGameName(null));
        assertTrue(stoppedIn(list, GFXOtherActivity.class, "showGameName"));

        a.onBackPressed();
        // The intent back recorded is checked, not the one the hub click produced earlier, since
        // the hub's intent was already consumed.
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** ResoChanger, started, with the inputs its cut-off setupViews would have found. */
    private static ResoChangerActivity reso() {
        // setupViews never ran, so the input fields are set below from the same layout ids.
        ResoChangerActivity a = start(ResoChangerActivity.class, direct(), ClassCastException.class, "setupViews");
        a.resoWidthInput = a.findViewById(R.id.reso_width);
        a.resoHeightInput = a.findViewById(R.id.reso_height);
        a.customDpiInput = a.findViewById(R.id.custom_dpi);
        a.defaultResoText = a.findViewById(R.id.default_reso);
        return a;
    }

    // Jobs 1 and 4: ResoChanger stops at getString("") in setupViews; refreshDisplayInfo (which would fill the
    // inputs from the display) stops at getInt(""). Connected, Apply refuses Robolectric's display (height
    // below 1280: toast, nothing sent); a phone's values go through the confirm dialog as
    // `wm size WxH && wm density D`, run in a local sh with the output shown; Reset sends the reset commands.
    @Test
    public void resoApplyAndResetBuildWmCommands() throws Throwable {
        ResoChangerActivity a = reso();
        assertThrows(ClassCastException.class, a::refreshDisplayInfo);

        // Collects every command in the order run was called.
        List<String> sent = new ArrayList<>();
        AdbCommandRunner runner = new AdbCommandRunner(a, a.viewModel, "", null) {
            @Override
            public void run(String command) {
                sent.add(command);
                // The command still runs, so the output checks below see a real sh result.
                super.run(command);
            }
        };
        AdbViewModel vm = connect(a, RESO, runner);
        assertTrue(a.adbConnected);

        // These values come from Robolectric's display and make up the refused case.
        a.resoHeightInput.setText(String.valueOf(a.displayMetrics.heightPixels));
        a.resoWidthInput.setText(String.valueOf(a.displayMetrics.widthPixels));
        a.customDpiInput.setText(String.valueOf(a.defaultDpi));
        // Remembering this dialog lets assertSame prove that no confirm dialog was opened.
        Dialog before = latestDialog();
        invoke(a, "showApplyDialog", (View) null);
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertSame(before, latestDialog());
        assertTrue(sent.isEmpty());

        // Traced: width 1080, height 2400 and dpi 440 give "wm size " + 1080 + "x" + 2400 + " &&
        // wm density " + 440.
        a.resoHeightInput.setText("2400");
        a.resoWidthInput.setText("1080");
        a.customDpiInput.setText("440");
        invoke(a, "showApplyDialog", (View) null);
        press(DialogInterface.BUTTON_POSITIVE);
        // Index 0 holds the first command because the refused attempt sent nothing.
        assertEquals("wm size 1080x2400 && wm density 440", sent.get(0));
        String output = showOutput(a, RESO, vm);
        assertTrue(output, output.contains("wm") && output.contains("not found"));

        invoke(a, "showResetDialog", (View) null);
        press(DialogInterface.BUTTON_POSITIVE);
        // Reset is the second command sent, so it sits at index 1.
        assertEquals("wm size reset && wm density reset", sent.get(1));
        // Drains the worker so the reset command's sh has finished before the test ends.
        vm.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        idle();
    }

    // Job 5: Tweak stops in refreshOptions (getSystemService("") is null) after its bottom bar is wired. Install
    // with no rate chosen refuses (toast, no task); with 60 Hz it stops at buildRateLabel's getSystemService("").
    // Back to default (Uninstall) with 60 Hz runs the hidden asset "" (missing: empty script) in a local sh; the
    // task finds no output (not a success) and the polling closes the progress after its three 2 s polls.
    @Test
    public void tweakRefreshRateActions() throws Throwable {
        TweakActivity a = start(TweakActivity.class, direct(), NullPointerException.class, "refreshOptions");
        // First click, with no rate chosen yet.
        a.findViewById(R.id.navigationInstall).performClick();
        assertNull(a.refreshTask);
        // latestDialog must not be null here, or this line throws instead of failing the
        // assertion.
        assertFalse(latestDialog().isShowing());

        a.radioButtons[1].setChecked(true);
        Throwable install = assertThrows(NullPointerException.class, () -> a.findViewById(R.id.navigationInstall).performClick());
        assertTrue(stoppedIn(install, TweakActivity.class, "buildRateLabel"));

        // Captured so the test can show that the failed task leaves the description unchanged.
        String desc = text(a, R.id.textTweak_desc);
        a.findViewById(R.id.navigationUninstall).performClick();
        Dialog progress = latestDialog();
        assertTrue(progress.isShowing());
        // The 20 s deadline covers the three 2 s polls plus the time the sh takes to start and
        // exit.
        await("the refresh task", 20000, () -> !progress.isShowing());
        assertTrue(a.refreshTask.isFinished());
        assertFalse(a.refreshTask.isSuccess());
        assertEquals("", a.refreshTask.result);
        assertEquals(desc, text(a, R.id.textTweak_desc));
    }

    // ResoChanger: Apply with an empty or non-numeric field says so (it threw NumberFormatException).
    @Test
    public void resoApplyRefusesNonNumbers() throws Throwable {
        ResoChangerActivity a = reso();
        // Set directly instead of through connect, because the number checks refuse before
        // anything is sent.
        a.adbConnected = true;
        a.resoHeightInput.setText("");
        a.resoWidthInput.setText("1080");
        a.customDpiInput.setText("440");
        invoke(a, "showApplyDialog", (View) null);
        assertEquals(app.getString(R.string.reso_invalid_number), ShadowToast.getTextOfLatestToast());
        a.resoHeightInput.setText("2400");
        // "4x0" is not a number, so parsing it fails just as the empty height did.
        a.customDpiInput.setText("4x0");
        invoke(a, "showApplyDialog", (View) null);
        // A count of two shows that each refused attempt showed exactly one toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    // Output that follows the end of a task no longer shows the task's result again (and the ad with it).
    @Test
    public void resultShowsOnceForLaterOutput() throws Throwable {
        // Each call passes the started screen and the names of its title field, dialog field,
        // output callback and poll method, which differ from screen to screen.
        assertResultShownOnce(start(FFMX.cls, direct(), ClassCastException.class, FFMX.stopIn), "messagePrefix", "progressDialog", FFMX.onOutput, "checkOutputComplete");
        assertResultShownOnce(start(HOK.cls, direct(), ClassCastException.class, HOK.stopIn), "dialogTitle", "progressDialog", HOK.onOutput, "checkPendingOutput");
        assertResultShownOnce(start(ML.cls, direct(), ClassCastException.class, ML.stopIn), "currentTitle", "progressDialog", ML.onOutput, "refreshOutputWorker");
        assertResultShownOnce(start(OTHER.cls, fromCustomHub(), ClassCastException.class, OTHER.stopIn), "currentAction", "dialog", OTHER.onOutput, "pollOutput");
        assertResultShownOnce(reso(), "pendingMessage", "progressDialog", RESO.onOutput, "pollOutput");
    }

    /**
     * Each screen is paired by index with its connected-UI method, so the two arrays must stay in
     * the same order.
     */
    @Test
    public void connectedUiKeepsOneOutputPollerUntilDestroy() throws Throwable {
        Screen[] screens = {FFMX, HOK, ML, OTHER, RESO};
        String[] connectedUi = {"setConnectedUi", "setAdbUiState", "setAdbConnectedUi", "updatePairingState", "updateConnectionUi"};
        for (int i = 0; i < screens.length; i++) {
            // The controller, not the activity, is kept so the helper can move this same instance
            // through later lifecycle steps.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screens[i].cls, screens[i] == OTHER ? fromCustomHub() : direct());
            // The exception is only expected; where onCreate stops is checked by the other tests.
            assertThrows(ClassCastException.class, c::setup);
            assertOnePollerUntilDestroy(c, connectedUi[i]);
        }
    }
}
