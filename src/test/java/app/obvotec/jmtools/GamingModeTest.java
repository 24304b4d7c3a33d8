/*
 * Checks gaming-mode screens, services, receivers and list adapters under Robolectric, where most
 * paths are expected to stop with the IllegalArgumentException Room's builder raises for an empty
 * database name. assertStopsAtDatabaseName accepts only an exception whose message starts with
 * that text, so any other IllegalArgumentException still fails. Around each stop, the tests check
 * what already ran: dialogs, toasts, default preferences, started activities or services,
 * foreground notifications and adapter callbacks. Sign-in through FirebaseAuth is undone in a
 * finally block each time. Adapter filtering runs asynchronously, so filter pumps the main looper
 * until the filter reports completion.
 */
package app.obvotec.jmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapter.AppListAdapter;
import adapter.ContactListAdapter;
import app.db.AppUtils;
import app.gfx.ItemActionListener;
import app.gfx.PreferenceItem;
import app.gfx.SelectableApp;
import app.obvotec.jmtools.activity.AppsListActivity;
import app.obvotec.jmtools.activity.AutoBoostActivity;
import app.obvotec.jmtools.activity.GamingModeActivity;
import app.obvotec.jmtools.activity.NotifyAppsListActivity;
import app.obvotec.jmtools.activity.NotifyContactListActivity;
import app.obvotec.jmtools.activity.RejectAppsListActivity;
import app.obvotec.jmtools.activity.SettingsActivity;
import app.obvotec.jmtools.activity.ShortcutActivity;
import app.obvotec.jmtools.services.AutoBoostService;
import app.obvotec.jmtools.services.IncomingCallReceiver;
import app.obvotec.jmtools.services.NotificationService;
import app.obvotec.jmtools.services.RestarterBroadcastReceiver;
import app.obvotec.jmtools.services.StopNotifyBlock;
import app.obvotec.jmtools.services.StopNotifyBlockReceiver;

/**
 * Gaming mode (issue 5). GameDatabase's name is a hidden string (""), so every GameDatabase.getInstance
 * throws from Room's builder; the tests check each job up to that point and the parts that run.
 */
@RunWith(RobolectricTestRunner.class)
public class GamingModeTest {

    // Job 1: the game list and the app picker stop at the database; with nobody signed in the game
    // list first shows its no-user dialog (it stays up: its dismissal exits), a signed-in user passes.
    @Test
    public void gamingModeAndAppPickerStopAtDatabaseName() {
        // The first run is signed out, with only the uid extra. It must reach the database stop
        // and leave a dialog behind.
        assertStopsAtDatabaseName(() -> Robolectric.buildActivity(GamingModeActivity.class,
                new Intent().putExtra(GamingModeActivity.EXTRA_UID, "user@example.com")).setup());
        // The latest dialog is the no-user dialog, and it must still be showing after onCreate
        // stopped.
        Dialog noUser = ShadowDialog.getLatestDialog();
        assertTrue(noUser.isShowing());
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("user@example.com", null));
        try {
            assertStopsAtDatabaseName(() -> Robolectric.buildActivity(GamingModeActivity.class).setup());
            // assertSame proves the signed-in run showed no new dialog, since the latest dialog is
            // still the one from the signed-out run.
            assertSame(noUser, ShadowDialog.getLatestDialog());
        } finally {
            // Signing out in finally keeps a failed assertion from leaving a user signed in for
            // the AppsListActivity run below.
            FirebaseAuth.getInstance().signOut();
        }
        assertStopsAtDatabaseName(() -> Robolectric.buildActivity(AppsListActivity.class).setup());
    }

    // Mended: started without extras (as from its own shortcut) and with nobody signed in, the game list
    // shows the no-user dialog and goes on (to the database) instead of failing on the missing user.
    @Test
    public void gamingModeWithoutExtrasOrUserShowsDialogAndGoesOn() {
        // No extras and no user: the dialog must be showing and the stop must still be the
        // database one, not an earlier failure.
        assertStopsAtDatabaseName(() -> Robolectric.buildActivity(GamingModeActivity.class).setup());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // Job 2: the profile screen and its three list screens stop at the database.
    @Test
    public void profileScreenAndItsListsStopAtDatabaseName() {
        Application app = RuntimeEnvironment.getApplication();
        // The resource strings pkgName and app_name serve as extra keys here, and the same intent
        // is reused for all four screens.
        Intent forGame = new Intent().putExtra(app.getString(R.string.pkgName), "com.example.game")
                .putExtra(app.getString(R.string.app_name), "Game");
        assertStopsAtDatabaseName(() -> Robolectric.buildActivity(SettingsActivity.class, forGame).setup());
        for (Class<? extends Activity> list : Arrays.asList(NotifyAppsListActivity.class,
                NotifyContactListActivity.class, RejectAppsListActivity.class)) {
            assertStopsAtDatabaseName(() -> Robolectric.buildActivity(list, forGame).setup());
        }
    }

    // Jobs 1-2, the part that runs: the list adapters tick rows by their index in the full list, also when filtered.
    @Test
    public void listAdaptersTickRowsByFullListIndex() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> ticks = new ArrayList<>();
        // Records each callback as a sign followed by the position it was given, so the final list
        // shows both the order and the indices.
        ItemActionListener recorder = new ItemActionListener() {
            @Override
            public void onItemSelected(int position) {
                ticks.add("+" + position);
            }

            @Override
            public void onItemDeselected(int position) {
                ticks.add("-" + position);
            }
        };

        // Filtering for racer leaves one visible row at adapter position 0, while Racer sits at
        // index 1 in the full list.
        AppListAdapter apps = new AppListAdapter(new ArrayList<>(Arrays.asList(
                new SelectableApp("com.example.chess", "Chess", null), new SelectableApp("com.example.racer", "Racer", null))));
        apps.setItemActionListener(recorder);
        filter(apps.getFilter(), "racer");
        assertEquals(1, apps.getItemCount());
        // The holder is created and bound by hand because there is no RecyclerView to lay it out.
        // The FrameLayout serves only as the inflation parent.
        AppListAdapter.ViewHolder appRow = apps.createViewHolder(new FrameLayout(app), 0);
        apps.bindViewHolder(appRow, 0);
        assertEquals("Racer", appRow.appName.getText().toString());
        // Two clicks tick and then untick the one visible row, which must report +1 and then -1,
        // the full-list index.
        appRow.checkBox.performClick();
        appRow.checkBox.performClick();

        ContactListAdapter contacts = new ContactListAdapter(new ArrayList<>(Arrays.asList(
                new PreferenceItem("Alice"), new PreferenceItem("Bob"))));
        contacts.setItemActionListener(recorder);
        // Filtering for bo leaves only Bob, which is again index 1 in the full list.
        filter(contacts.getFilter(), "bo");
        ContactListAdapter.ViewHolder contactRow = contacts.createViewHolder(new FrameLayout(app), 0);
        contacts.bindViewHolder(contactRow, 0);
        assertEquals("Bob", contactRow.contactName.getText().toString());
        contactRow.checkBox.performClick();

        // Trace: Racer tick +1, Racer untick -1, Bob tick +1. Position 0 anywhere here would mean
        // the adapter reported the filtered row number.
        assertEquals(Arrays.asList("+1", "-1", "+1"), ticks);
    }

    // Job 3: the callers' extra collides with a hidden boolean key; without it, cancel, boost and play run.
    @Test
    public void autoBoostCancelBoostAndPlayReturnResult() throws Exception {
        // With the game in the extra "", setup must throw ClassCastException, so the remaining
        // runs start without extras.
        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(AutoBoostActivity.class,
                new Intent().putExtra("", "com.example.game")).setup());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        AutoBoostActivity cancelled = Robolectric.buildActivity(AutoBoostActivity.class).setup().get();
        cancelled.findViewById(R.id.cancelBoostButton).performClick();
        // Cancel must store false under "". The default true passed to getBoolean makes a missing
        // value fail the check.
        assertFalse(prefs.getBoolean("", true));
        assertReturnedResult(cancelled);

        AutoBoostActivity boosted = Robolectric.buildActivity(AutoBoostActivity.class).setup().get();
        boosted.findViewById(R.id.boostButton).performClick();
        // Boost must store true, hide the message layout and show the boosting layout.
        assertTrue(prefs.getBoolean("", false));
        assertEquals(View.GONE, boosted.messageLayout.getVisibility());
        assertEquals(View.VISIBLE, boosted.boostingLayout.getVisibility());
        // The wait is capped at ten seconds so the test cannot hang. The thread is still
        // unfinished afterwards, and Play must return the result regardless.
        boosted.boostThread.join(10000);
        assertFalse("the boost thread dies on getSystemService(\"\")", boosted.boostThread.isFinished());
        boosted.findViewById(R.id.playButton).performClick();
        assertReturnedResult(boosted);

        // Release the waiting thread (it polls for a finished boost forever) and run what it posts.
        boosted.boostThread.cancel();
        // Waits up to eight seconds (80 × 100 ms) for the cancelled thread to post onto the main
        // looper. isIdle stays true while nothing has been queued yet.
        for (int i = 0; i < 80 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(100);
        }
        // Running the posted work here keeps it from firing during a later test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 4: with no Firebase user the shortcut only toasts; a signed-in user meets the anti-reset
    // counter gate (counter 0, not premium), which shows the expired dialog and starts nothing.
    @Test
    public void shortcutChecksUserThenCounterGate() {
        ShortcutActivity shortcut = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        // Signed out, exactly one toast is shown, its text is empty, and no dialog appears and
        // nothing is started.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(shortcut).getNextStartedActivity());

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("user@example.com", null));
        try {
            shortcut = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        } finally {
            FirebaseAuth.getInstance().signOut();
        }
        // The count is still one: toasts are not reset within a test, so the signed-in run added
        // no toast.
        assertEquals(1, ShadowToast.shownToastCount());
        // The expired dialog is identified by the text of its message view, not just by its
        // presence.
        assertEquals(shortcut.getString(R.string.antireset_expired_desc),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(shortcut).getNextStartedActivity());
        // The gate must start neither an activity nor a service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    // Job 5: AutoBoostService dies in onCreate before its foreground-app timer; onStartCommand alone goes foreground.
    @Test
    public void autoBoostServiceStopsBeforeItsWatcher() {
        ServiceController<AutoBoostService> controller = Robolectric.buildService(AutoBoostService.class);
        // create must stop at the database, and timer is still null because onCreate never got as
        // far as setting it.
        assertStopsAtDatabaseName(controller::create);
        assertNull(controller.get().timer);
        // startCommand alone, after the failed create, must still go foreground with notification
        // id 1.
        controller.startCommand(0, 1);
        assertEquals(1, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
    }

    // Job 5: the stop action clears the boost flags, then stops at the hidden notification service name.
    @Test
    public void stopActionClearsFlagsThenStops() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the receiver reads both flags as true.
        prefs.edit().putBoolean(app.getString(R.string.notify_access), true)
                .putBoolean(app.getString(R.string.auto_reject), true).commit();
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> new StopNotifyBlockReceiver().onReceive(app, new Intent(app, StopNotifyBlockReceiver.class)));
        // The top stack frame must belong to the receiver itself, which places the
        // NullPointerException in its own code and after it cleared the flags checked below.
        assertEquals(StopNotifyBlockReceiver.class.getName(), e.getStackTrace()[0].getClassName());
        assertFalse(prefs.getBoolean(app.getString(R.string.notify_access), true));
        assertFalse(prefs.getBoolean(app.getString(R.string.auto_reject), true));
    }

    // Find 29: with no stored default profile (the database stops at its name) the other stop action still
    // turns the boost features off instead of failing on the missing profile.
    @Test
    public void stopNotifyBlockWithoutProfileTurnsFeaturesOff() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean(app.getString(R.string.notify_access), true)
                .putBoolean(app.getString(R.string.network_boost), true).commit();
        // This receiver must finish without throwing, and both flags it controls must read false
        // afterwards.
        new StopNotifyBlock().onReceive(app, new Intent(app, StopNotifyBlock.class));
        assertFalse(prefs.getBoolean(app.getString(R.string.notify_access), true));
        assertFalse(prefs.getBoolean(app.getString(R.string.network_boost), true));
    }

    // Job 5: a ringing call with auto-reject on stops at the database before any whitelist check.
    @Test
    public void incomingCallStopsAtDatabaseName() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.auto_reject), true).commit();
        // The call state goes in under the extra key "" with the ringing value, and auto_reject is
        // already on.
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra("", TelephonyManager.EXTRA_STATE_RINGING);
        assertStopsAtDatabaseName(() -> new IncomingCallReceiver().onReceive(app, ringing));
    }

    // Job 5: NotificationService's onCreate stops at the database; with no database a posted notification is
    // kept while notify access is off and cancelled once it is on.
    @Test
    public void notificationServiceCancelsWithoutDatabaseOnlyWhenNotifyAccessOn() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class);
        assertStopsAtDatabaseName(controller::create);
        NotificationService service = controller.get();
        // The notification is posted for a chat package with id 7 and read back as the
        // StatusBarNotification the service receives.
        shadowOf(service).addActiveNotification("com.example.chat", 7, new Notification());
        StatusBarNotification posted = service.getActiveNotifications()[0];

        // notify_access is unset on this first call, so the notification stays active. Once it is
        // true, the same call must cancel it.
        service.onNotificationPosted(posted);
        assertEquals(1, service.getActiveNotifications().length);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.notify_access), true).commit();
        service.onNotificationPosted(posted);
        assertEquals(0, service.getActiveNotifications().length);
    }

    // Job 5: the restarter starts AutoBoostService again.
    @Test
    public void restarterStartsAutoBoostService() {
        Application app = RuntimeEnvironment.getApplication();
        // An empty intent is enough: the receiver must start AutoBoostService regardless of its
        // content.
        new RestarterBroadcastReceiver().onReceive(app, new Intent());
        assertEquals(AutoBoostService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    // Job 1, the play button's GFX apply: on Android 10 a failed rewrite keeps the game's config file
    // (the hidden markers are all "", so the first branch always matches and a 2-char file runs out of parts).
    @Test
    public void failedConfigRewriteKeepsTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File config = new File(app.getFilesDir(), "config.ini");
        // The file holds two bytes, ab, which the rewrite is expected to leave untouched.
        Files.write(config.toPath(), "ab".getBytes(StandardCharsets.UTF_8));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so the real value is saved first and put back in finally to
        // keep SDK 29 from leaking into other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            // The rewrite must report failure by returning false, not by throwing.
            assertFalse(AppUtils.rewriteFileContent(app, "x", config.getPath()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Reading the bytes back proves the failed rewrite neither truncated nor replaced the
        // file.
        assertEquals("ab", new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
    }

    private static void assertStopsAtDatabaseName(ThrowingRunnable start) {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, start);
        // The message is passed as the assertion text, so a different IllegalArgumentException
        // shows its own message when this fails.
        assertTrue(e.getMessage(), e.getMessage().startsWith("Cannot build a database with null or empty name"));
    }

    private static void assertReturnedResult(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // getResultIntent returns null when the screen set no result intent, and this line then
        // fails with a NullPointerException.
        assertTrue(shadowOf(activity).getResultIntent().hasExtra(""));
    }

    private static void filter(Filter filter, String query) throws InterruptedException {
        // A one-element array lets the listener lambda flag completion even though local variables
        // it captures must be effectively final.
        boolean[] done = {false};
        filter.filter(query, count -> done[0] = true);
        // Up to 500 rounds of 10 ms each: the sleep gives the filter's background thread time, and
        // idle delivers its posted result and listener call.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the filter did not finish within about five seconds.
        assertTrue(done[0]);
    }
}
