/*
 * Walks the app's start screens under Robolectric: the splash screen's network, update and licence
 * checks; the portal's consent, sign-in and links; and the permission intro's Continue button. The
 * update checker and the ad manager are also tested on their own. Time is driven by the main
 * looper. idle runs what is due now, and idleFor moves the clock past the splash screen's 2 s
 * delay. Results are read from shadows: shown dialogs, started activities, toasts and stored
 * preferences. Helpers at the end read a dialog's title and message, find a view by its text, and
 * check that an action ends in the usage-access check.
 */
package app.obvotec.jmtools;

import static app.obvotec.jmtools.LooperWait.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.db.AdManager;
import app.download.UpdateChecker;
import app.gfx.GfxApplier;
import app.obvotec.jmtools.activity.PermisIntroActivity;
import app.obvotec.jmtools.activity.PortalActivity;
import app.obvotec.jmtools.activity.SplashActivity;

/** The start path of issue 2: MainApp → SplashActivity → PortalActivity → PermisIntroActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    // Job 1: online start runs the update check, then after 2 s the licence check refuses.
    @Test
    public void onlineStartEndsAtUnlicensedDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // The test application must be MainApp, so its startup code has run before the splash
        // screen is built.
        assertTrue(app instanceof MainApp);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the tasks due now, such as work posted during start, without moving the clock; the
        // delayed licence check stays pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no dialog before the 2 s delay", ShadowDialog.getLatestDialog());

        // Moving the clock 2 s lets the delayed licence check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.UnlicensedDialogTitle), title(dialog));
        assertEquals(app.getString(R.string.UnlicensedDialogDescription), message(dialog));
        // Read with default true, so the assertion passes only if false was actually stored under
        // valid_license.
        assertFalse(app.getSharedPreferences(app.getString(R.string.SHARED_PREF_NAME_PVC), Context.MODE_PRIVATE)
                .getBoolean("valid_license", true));
        assertNull("nothing gets past the licence check", shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Gives the shadow ConnectivityManager an active Wi-Fi network that is available but in state
     * DISCONNECTED, and returns the application so tests can use it directly.
     */
    private static Application offline() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        return app;
    }

    // Job 2: offline start shows the no-network dialog and goes no further.
    @Test
    public void offlineStartShowsNoNetworkDialog() {
        Application app = offline();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 3 s is past the 2 s delay, so a licence dialog would have appeared by now if the offline
        // path went on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        List<Dialog> shown = ShadowDialog.getShownDialogs();
        AlertDialog dialog = (AlertDialog) shown.get(0);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.confirmation), title(dialog));
        assertEquals(app.getString(R.string.isNetworkAvailable), message(dialog));
        // The no-network dialog's only checked button is the negative one, labelled OK.
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Every shown dialog carries the confirmation title, which shows that no licence dialog
        // appeared.
        for (Dialog d : shown) {
            assertEquals("no licence dialog offline", app.getString(R.string.confirmation), title(d));
        }
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    // Mended slip: a failed JSON update check (its host is unreachable here) goes on to the licence check.
    @Test
    public void failedJsonUpdateCheckGoesOnToLicenceCheck() throws InterruptedException {
        // Only create runs, so the splash screen's own update check does not start. onUpdateResult
        // is called directly with the result of a failed check.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        splash.onUpdateResult("git", "");
        // Each poll moves the clock 2 s and then looks for a dialog, so the delayed licence check
        // gets to run even if it is posted later than the first poll.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return ShadowDialog.getLatestDialog() != null;
        });
        assertEquals(splash.getString(R.string.UnlicensedDialogTitle), title(ShadowDialog.getLatestDialog()));
    }

    // Mended slip: offline, the portal stays at its no-network dialog; onStart and onResume no longer
    // reach the views, sign-in and billing that onCreate skipped.
    @Test
    public void offlinePortalStaysAtNoNetworkDialog() {
        Application app = offline();
        // setup also runs onStart and onResume after the offline onCreate, so any of them reaching
        // the skipped setup would fail here.
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        assertEquals(app.getString(R.string.isNetworkAvailable), message(ShadowDialog.getLatestDialog()));
        // auth stays null, showing that sign-in was never set up.
        assertNull(portal.auth);
    }

    // Job 3a: Accept with the box unticked shows the error text.
    @Test
    public void portalAcceptUntickedShowsError() {
        // Only create runs, so onStart's usage-access check is not reached.
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).create().get();
        View error = portal.findViewById(R.id.errorMessage);
        // The error text starts hidden, so the later VISIBLE check shows that the click changed
        // it.
        assertEquals(View.GONE, error.getVisibility());

        portal.findViewById(R.id.btnAccept).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertNull(shadowOf(portal).getNextStartedActivity());
    }

    // Job 3b: the usage-access check (AppUtils.hasAppOpsPermission, getSystemService("") is null)
    // stops onStart, ticking the box, Accept with the box ticked and the onResume overlay check.
    @Test
    public void portalStopsAtUsageAccessCheck() {
        ActivityController<PortalActivity> controller = Robolectric.buildActivity(PortalActivity.class).create();
        PortalActivity portal = controller.get();
        // onStart is run through the controller so that its exception reaches the helper.
        assertStopsAtUsageAccessCheck(controller::start);

        assertStopsAtUsageAccessCheck(() -> portal.findViewById(R.id.PermissionCheckBox).performClick());
        // The click fails at the check, but the box is already ticked by then.
        assertTrue(portal.permissionCheckBox.isChecked());
        assertStopsAtUsageAccessCheck(() -> portal.findViewById(R.id.btnAccept).performClick());
        // onResume is called directly because the controller never got past start.
        assertStopsAtUsageAccessCheck(portal::onResume);
        assertNull("PermisIntroActivity is not reached", shadowOf(portal).getNextStartedActivity());
    }

    // Job 3c: sign-in opens the Google account picker; a chosen account signs in through FirebaseAuth
    // and completeLogin stores its uid under the hidden key "", then stops: isReady reads that key as a
    // boolean. A cancelled pick stays on the portal with its toast.
    @Test
    public void portalSignInWithChosenOrCancelledAccount() {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).create().get();
        portal.launchGoogleSignIn();
        ShadowActivity.IntentForResult signIn = shadowOf(portal).getNextStartedActivityForResult();
        // The picker is the platform account chooser, limited to com.google accounts and started
        // with request code 9001.
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", signIn.intent.getComponent().getClassName());
        assertArrayEquals(new String[]{"com.google"}, signIn.intent.getStringArrayExtra("allowableAccountTypes"));
        assertEquals(9001, signIn.requestCode);
        // The same intent also comes out of the plain started-activity queue, which is emptied
        // here so the later null check holds.
        assertEquals(signIn.intent, shadowOf(portal).getNextStartedActivity());

        // Returns RESULT_OK with an account name, as the chooser does when an account is picked.
        shadowOf(portal).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));
        // Sign-in finishes through callbacks on the main looper; idling runs them and surfaces the
        // expected ClassCastException.
        assertThrows(ClassCastException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        // The FirebaseAuth current user has the chosen account's email.
        assertEquals("user@example.com", portal.auth.getCurrentUser().getEmail());
        assertEquals(portal.auth.getCurrentUser().getUid(), portal.prefs.getString("", null));
        // Signing out and idling clears the current user, so the cancelled pick below starts with
        // no one signed in.
        portal.signOutSilently();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(portal.auth.getCurrentUser());

        // A cancelled chooser returns RESULT_CANCELED with no data.
        shadowOf(portal).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // The portal neither finishes nor starts another screen on a cancel.
        assertFalse(portal.isFinishing());
        assertNull(shadowOf(portal).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no account"));
        assertEquals("", portal.prefs.getString("", null));
    }

    // Job 3d: the Q&A link shows its dialog; the privacy-policy link opens its (hidden) link.
    @Test
    public void portalQnaDialogAndPrivacyLink() {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).create().get();
        // Searching from the decor view covers every view in the window, including the links.
        View root = portal.getWindow().getDecorView();

        // The Q&A entry is found by its visible text and clicked.
        findByText(root, portal.getString(R.string.portal_qna)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(portal.getString(R.string.title_qna), title(dialog));
        assertEquals(portal.getString(R.string.qna_desc), message(dialog));

        // The privacy entry opens an activity for its link, and then the portal finishes.
        findByText(root, portal.getString(R.string.portal_privacy)).performClick();
        Intent link = shadowOf(portal).getNextStartedActivity();
        assertEquals("", link.getAction());
        assertEquals("", link.getDataString());
        assertTrue(portal.isFinishing());
    }

    // Job 4: Continue opens the settings screen; the permission request stops at the usage-access
    // check (caught inside ensurePermissions) and the screen closes.
    @Test
    public void permisIntroContinueOpensSettings() {
        PermisIntroActivity intro = Robolectric.buildActivity(PermisIntroActivity.class).setup().get();
        // Continue opens the settings screen and closes the intro, with no permission request
        // made.
        intro.findViewById(R.id.contin).performClick();

        Intent settings = shadowOf(intro).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals("", settings.getAction());
        // No runtime permission was requested, because the failure was caught inside
        // ensurePermissions before any request.
        assertNull("permission request not reached", shadowOf(intro).getLastRequestedPermission());
        assertTrue(intro.isFinishing());
    }

    // Job 5: Remote Config can't fetch → the listener gets the failure and the fallback flags are stored.
    @Test
    public void updateCheckerReportsFetchFailure() {
        Application app = RuntimeEnvironment.getApplication();
        // A two-element array lets the lambda pass both values out, since a lambda may only
        // capture effectively final locals.
        String[] result = new String[2];
        UpdateChecker.builder(app).setListener((url, message) -> {
            result[0] = url;
            result[1] = message;
        }).checkNow();
        // Idling runs callbacks posted to the main looper, so the listener has been called before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", result[0]);
        // The failure text is also the assertion message, so a mismatch shows what was reported.
        assertTrue(result[1], result[1].contains("Remote Config fetch failed"));
        // The fallback flag is read from the default shared preferences with default true, so only
        // a stored false passes.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.contains(""));
        assertFalse(prefs.getBoolean("", true));
    }

    // Job 6: the update dialog shows the message; its update button opens the link.
    @Test
    public void updateDialogOpensLink() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The message holds a literal backslash-n, and the dialog must show it as a real line
        // break: "Version 2\\nFaster" shows as two lines.
        splash.onUpdateResult("https://updates.example/jmtools.apk", "Version 2\\nFaster");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.update_title), title(dialog));
        assertEquals("Version 2\nFaster", message(dialog));
        assertEquals(splash.getString(R.string.update_button),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // The click posts its work to the main looper instead of starting the activity at once.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // run the queue only up to the button's message: the dismissal queued after it exits the app
        for (int i = 0; i < 20 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            // Runs at most 20 tasks, one at a time, and stops as soon as an activity start is
            // recorded.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://updates.example/jmtools.apk", link.getDataString());
        // The splash screen is finishing after the link opens.
        assertTrue(splash.isFinishing());
    }

    // Ads: a rewarded ad asked for before any was loaded is simply not shown.
    @Test
    public void rewardedAdBeforeLoadIsNotShown() {
        // get without setup gives an uncreated Activity, which is enough to construct the
        // AdManager.
        Activity a = Robolectric.buildActivity(Activity.class).get();
        // With no rewarded ad loaded, showRewardedAd returns false instead of showing anything.
        assertFalse(new AdManager(a, new GfxApplier(a, ""), null, "", null).showRewardedAd(false));
    }

    /**
     * Expects the job to throw, then follows the cause chain to the first NullPointerException,
     * since lifecycle calls may wrap it. The top stack frame must be AppUtils.hasAppOpsPermission,
     * so a NullPointerException from anywhere else fails.
     */
    private static void assertStopsAtUsageAccessCheck(ThrowingRunnable job) {
        Throwable t = assertThrows(Throwable.class, job);
        while (!(t instanceof NullPointerException) && t.getCause() != null) t = t.getCause();
        assertTrue(String.valueOf(t), t instanceof NullPointerException);
        StackTraceElement top = t.getStackTrace()[0];
        assertEquals("app.db.AppUtils", top.getClassName());
        assertEquals("hasAppOpsPermission", top.getMethodName());
    }

    /**
     * Reads the AppCompat alert title view. This works for androidx AlertDialogs; on other dialogs
     * the view is null and the call throws.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /**
     * Reads the standard message view that AlertDialog fills with its message text.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Depth-first search that returns the first TextView whose text matches, or null if none does.
     * contentEquals compares against any CharSequence, so styled text also matches on its
     * characters.
     */
    private static View findByText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
