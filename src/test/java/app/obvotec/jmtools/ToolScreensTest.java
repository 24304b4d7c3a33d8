/*
 * Drives the app's tool screens under Robolectric and checks what each one shows, starts and
 * stores. It covers the boost screen up to the point where its onCreate throws, and the boost
 * process killer run on its own. It also covers the rubbish scan and clean through a bound
 * CleanerService, the root check, the overclock screen bound to a QboostService whose root shell
 * always succeeds, and the YouTube screen with a Firebase user signed in. Each service is built
 * through Robolectric and its binder registered on the application's shadow before the activity is
 * set up, so the activity's bindService connects to that instance. Background work is awaited with
 * waitFor conditions, and the main looper is idled wherever a posted step must run before a check.
 * The Firebase sign-in is the only global state, and its test signs out in finally.
 */
package app.obvotec.jmtools;

import static app.obvotec.jmtools.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import anim.BounceAnimation;
import anim.FadeAnimation;
import anim.ZoomAnimation;
import app.obvotec.jmtools.activity.BoostActivity;
import app.obvotec.jmtools.activity.MainActivity;
import app.obvotec.jmtools.activity.OverclockActivity;
import app.obvotec.jmtools.activity.RootActivity;
import app.obvotec.jmtools.activity.RubbishCleanActivity;
import app.obvotec.jmtools.activity.YouTubeActivity;
import app.obvotec.jmtools.services.CleanerService;
import ioncannon.com.qboost.QboostService;

/**
 * The tool screens of issue 6 (jobs 1-5) and the mended slips of BoostActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    /**
     * The Robolectric application; service shadows and bind targets are set on it before any
     * activity is built.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // Job 1: the icons start animating, each on its own view (icons 9-14 included); then onCreate
    // stops at launchPrefs.getInt("") - the hidden key "" holds the boolean initBilling wrote - so the
    // workers never start, the buttons stay unwired and no result panel is reached.
    @Test
    public void boostAnimatesIconsThenStopsAtHiddenLaunchKey() {
        // buildActivity only instantiates the activity, and get() hands it out before setup, so
        // its fields stay readable after onCreate throws.
        ActivityController<BoostActivity> controller = Robolectric.buildActivity(BoostActivity.class,
                new Intent().putExtra("userEmailId", "u@example.com"));
        BoostActivity a = controller.get();
        // setup runs create, start and resume, and onCreate throws partway through; assertThrows
        // catches that so the fields set before the throw can be checked.
        assertThrows(ClassCastException.class, controller::setup);
        ImageView[] icons = {a.iconView1, a.iconView2, a.iconView3, a.iconView4, a.iconView5, a.iconView6,
                a.iconView7, a.iconView8, a.iconView9, a.iconView10, a.iconView11, a.iconView12,
                a.iconView13, a.iconView14};
        // Each icon must carry an animation whose view field is that same icon, so no animation
        // object is shared; the chained instanceof tries Bounce, then Fade, and casts anything
        // else to Zoom, so a fourth animation type would fail here with ClassCastException.
        for (ImageView icon : icons) {
            Animation anim = icon.getAnimation();
            assertNotNull(anim);
            assertSame(icon, ((anim instanceof BounceAnimation) ? ((BounceAnimation) anim).view
                    : (anim instanceof FadeAnimation) ? ((FadeAnimation) anim).view : ((ZoomAnimation) anim).view));
        }
        // NEW means the thread objects were built but start() never ran, which shows onCreate
        // stopped before launching the workers.
        assertEquals(Thread.State.NEW, a.iconAnimator.getState());
        assertEquals(Thread.State.NEW, a.processKiller.getState());
        assertFalse(a.normalStartButton.hasOnClickListeners());
        assertFalse(a.pubgStartButton.hasOnClickListeners());
        assertEquals(View.GONE, a.boostedContainer.getVisibility());
    }

    // Mended slip: with an empty usage-stats list the process killer still finishes.
    @Test
    public void boostKillerFinishesOnEmptyUsageStats() {
        BoostActivity a = Robolectric.buildActivity(BoostActivity.class, new Intent()).get();
        // Hands an empty service name on as the usage-stats service and passes every other name
        // through unchanged.
        Context usage = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return super.getSystemService(name.isEmpty() ? Context.USAGE_STATS_SERVICE : name);
            }
        };
        // ProcessKiller is an inner class, so it is created on the activity instance; run()
        // executes on the test thread rather than as a started thread, so isFinished is read only
        // after run has returned.
        BoostActivity.ProcessKiller killer = a.new ProcessKiller(usage);
        killer.run();
        assertTrue(killer.isFinished());
    }

    // Job 2: the scan lists the app's cache and shows the total; Clear cleans and returns home.
    @Test
    public void rubbishScanListsCachesThenCleanReturnsHome() throws Exception {
        // One entry of 5 * 1024 * 1024 = 5242880 cache bytes for this package, default volume and
        // current user, so the scan can find exactly one app.
        StorageStats stats = new StorageStats();
        stats.cacheBytes = 5L * 1024 * 1024;
        shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(
                StorageManager.UUID_DEFAULT, app.getPackageName(), Process.myUserHandle(), stats);

        // The created CleanerService's binder is registered for its component, so the activity's
        // bindService connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CleanerService.class),
                Robolectric.buildService(CleanerService.class).create().get().onBind(null));
        RubbishCleanActivity a = Robolectric.buildActivity(RubbishCleanActivity.class,
                new Intent().putExtra("userEmailId", "u@example.com")).setup().get();
        // Waits for both a row and the end of scanning; checking the count alone could read the
        // list while the scan is still running.
        waitFor(() -> a.adapter.getCount() > 0 && !a.cleanerService.isScanning());
        assertEquals(1, a.adapter.getCount());
        View row = a.adapter.getView(0, null, a.listView);
        // 5242880 / 1048576 = 5.00, so the row shows megabytes with two decimals followed by a
        // space.
        assertEquals("5.00 ", ((TextView) row.findViewById(R.id.rubbish_size)).getText().toString());
        assertEquals(View.VISIBLE, a.headerLayout.getVisibility());
        assertEquals(View.VISIBLE, a.bottomLayout.getVisibility());
        // Runs main-looper work due within 200 ms; the counter is read only after this, since its
        // text is not final once the scan ends.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("5.00", a.counterView.getText().toString());

        // API 35 needs no storage permission: Clear goes straight to the clean.
        a.clearButton.performClick();
        // Clear ends by finishing the activity, and the checks below expect the clean, the toast
        // and the home intent to be done by then.
        waitFor(a::isFinishing);
        assertEquals(app.getString(R.string.cleaned), ShadowToast.getTextOfLatestToast());
        assertEquals(0L, a.cleanerService.getTotalSize());
        assertEquals(0, a.adapter.getCount());
        // getNextStartedActivity returns the earliest start not yet read, so the first activity
        // this screen started must be MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 3: the button runs the checks, ticks every icon, and the verdict matches the ticks.
    @Test
    public void rootCheckTicksIconsAndShowsVerdict() throws Exception {
        RootActivity a = Robolectric.buildActivity(RootActivity.class,
                new Intent().putExtra("userEmailId", "u@example.com")).setup().get();
        // The button hides while the checks run and reappears with the status text, so waiting on
        // the status visibility also waits for the button.
        a.fab.performClick();
        assertEquals(View.GONE, a.fab.getVisibility());
        waitFor(() -> a.statusText.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.fab.getVisibility());
        boolean rooted = false;
        // checkIcons holds plain Objects, hence the cast; every icon must show one of the two
        // drawables, and one found icon is enough: for example, one found and the rest clear makes
        // rooted true, so the disclaimer shows and the text takes the fail colour.
        for (Object o : a.checkIcons) {
            ImageView icon = (ImageView) o;
            assertNotNull(icon.getDrawable());
            int res = shadowOf(icon.getDrawable()).getCreatedFromResId();
            assertTrue(res == R.drawable.root_check_found || res == R.drawable.root_check_clear);
            rooted |= res == R.drawable.root_check_found;
        }
        assertEquals(rooted ? View.VISIBLE : View.GONE, a.disclaimerText.getVisibility());
        assertEquals(app.getColor(rooted ? R.color.fail : R.color.pass), a.statusText.getCurrentTextColor());
        assertEquals("", a.statusText.getText().toString()); // the verdict texts are hidden strings
    }

    /** QboostService whose root shell is replaced: no su runs on the host; the shell always succeeds. */
    public static class NoSuQboostService extends QboostService {
        @Override
        public boolean runAsRootAndWait(String script) {
            return true;
        }
    }

    // Job 4: binds the service and shows its values; the window radio and seek bars edit their
    // group; Apply, Stop and Reset reach the service.
    @Test
    public void overclockShowsServiceValuesAndAppliesStopsResets() {
        // Created through Robolectric so onCreate runs and getPrefs works; the subclass's binder
        // is registered under QboostService's component, which is the one the activity binds.
        QboostService service = Robolectric.buildService(NoSuQboostService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, QboostService.class), service.onBind(null));
        OverclockActivity a = Robolectric.buildActivity(OverclockActivity.class,
                new Intent().putExtra("userEmailId", "u@example.com")).setup().get();
        // Idling the main looper delivers the service connection, after which the activity holds
        // the service and shows its values.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.service);
        // One radio group per window, and index 0 of each group is mode 0.
        for (RadioButton[] group : new RadioButton[][]{a.modeRadios1, a.modeRadios2, a.modeRadios3, a.modeRadios4}) {
            assertTrue(group[0].isChecked()); // mode 0 from the service's values
        }
        // With mode 0 shown, the max bar is disabled, and because nothing is running yet the stop
        // item is titled Reset.
        assertFalse(a.maxSeekBar.isEnabled());
        assertEquals(app.getString(R.string.reset), a.bottomNav.getMenu().findItem(R.id.navigationStop).getTitle().toString());

        // Index 4 in the second group selects window 1 with mode 4, which enables the max bar.
        a.modeRadios2[4].performClick();
        assertTrue(a.maxSeekBar.isEnabled());
        assertEquals(1, a.selectedWindow);
        // Traced: the max is set to 80 and then the min to 90; a max below its min is not kept, so
        // window 1 ends with 90 in both arrays.
        a.maxSeekBar.setProgress(80);
        a.minSeekBar.setProgress(90); // the max follows the min up
        assertEquals(90, a.minValues[1]);
        assertEquals(90, a.maxValues[1]);
        assertTrue(a.minTextView.getText().toString().endsWith("90"));

        // Apply starts QboostService and writes each window's values and the running flag into the
        // service's preferences, with keys suffixed by the window index, such as mode1 and min1
        // for window 1.
        a.findViewById(R.id.navigationApply).performClick();
        assertTrue(a.running);
        assertEquals(QboostService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        SharedPreferences prefs = service.getPrefs();
        assertEquals(4, prefs.getInt("mode1", -1));
        assertEquals(90, prefs.getInt("min1", -1));
        assertTrue(prefs.getBoolean("running", false));

        // One item does two jobs: while running it stops and clears the running flag, and when
        // stopped it resets and removes the stored window keys.
        a.findViewById(R.id.navigationStop).performClick();
        assertFalse(a.running);
        assertFalse(prefs.getBoolean("running", true));
        a.findViewById(R.id.navigationStop).performClick(); // not running: Reset
        assertFalse(prefs.contains("mode1"));
    }

    // Mended slips: a window's stored max survives its min pushing the max bar up, when the service
    // connects (window 1) and when the user switches windows (window 2).
    @Test
    public void overclockKeepsEachWindowsStoredMax() {
        // Stores window 0 as mode 4 with 30..70 and window 1 as mode 4 with 80..90 before binding;
        // apply() is enough because reads on the same SharedPreferences object see the change in
        // memory at once.
        QboostService service = Robolectric.buildService(NoSuQboostService.class).create().get();
        service.getPrefs().edit().putInt("mode0", 4).putInt("min0", 30).putInt("max0", 70)
                .putInt("mode1", 4).putInt("min1", 80).putInt("max1", 90).apply();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, QboostService.class), service.onBind(null));
        OverclockActivity a = Robolectric.buildActivity(OverclockActivity.class,
                new Intent().putExtra("userEmailId", "u@example.com")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Loading min 30 can push the max bar, but the stored 70 must still be what both the array
        // and the bar hold.
        assertEquals(70, a.maxValues[0]);
        assertEquals(70, a.maxSeekBar.getProgress());
        // Switching to window 1 loads min 80 and max 90, and the max must still read 90 once the
        // min has been loaded.
        a.modeRadios2[4].performClick();
        assertEquals(90, a.maxValues[1]);
        assertEquals(90, a.maxSeekBar.getProgress());
    }

    // Job 5: with a signed-in user the status shows; Subscribe answers a free user (the billing
    // stand-in is unpaid) and goes home; a playlist card starts its (hidden) view intent and closes.
    @Test
    public void youTubeSubscribeAndPlaylistWithSignedInUser() {
        // No extra is passed to the activities below, yet the home intent carries this email, so
        // the user id comes from this sign-in.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("u@example.com", null));
        try {
            YouTubeActivity a = Robolectric.buildActivity(YouTubeActivity.class).setup().get();
            assertEquals(a.getString(R.string.subscribtions), a.statusText.getText().toString());
            a.subscribeButton.performClick();
            // isReady() is false because billing never initializes, so Subscribe takes the
            // free-user path: the button text changes, the failure toast shows, then the home
            // screen starts.
            assertFalse(a.prefs.isReady());
            assertEquals(a.getString(R.string.enter), a.subscribeButton.getText().toString());
            assertEquals(a.getString(R.string.subscribtions_fail), ShadowToast.getTextOfLatestToast());
            Intent home = shadowOf(a).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            assertEquals("u@example.com", home.getStringExtra(YouTubeActivity.EXTRA_USER_ID));
            assertTrue(a.isFinishing());

            // A second activity is built because the first one is already finishing.
            YouTubeActivity b = Robolectric.buildActivity(YouTubeActivity.class).setup().get();
            b.findViewById(R.id.playListYt2).performClick();
            Intent playlist = shadowOf(b).getNextStartedActivity();
            assertEquals("", playlist.getAction());
            assertNotNull(playlist.getData());
            assertTrue(b.isFinishing());
        } finally {
            // Signing out in finally keeps the global FirebaseAuth user from reaching other tests,
            // even when an assertion fails.
            FirebaseAuth.getInstance().signOut();
        }
    }
}
