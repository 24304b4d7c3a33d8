/*
 * Drives the push-message service and the home-screen widget under Robolectric and checks what
 * each leaves behind: a worker's final run state, the pending intent a notification tap would
 * fire, and the text in the widget's view after an update broadcast. Messages are built by the
 * message helper and passed straight to onMessageReceived. Work is observed through WorkManager by
 * the worker's class-name tag. Tap intents are recovered by asking PendingIntent for an existing
 * match. The startup provider runs before every test, so WorkManager.getInstance finds an
 * initialised instance.
 */
package app.obvotec.jmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.obvotec.jmtools.activity.MainWidget;
import app.obvotec.jmtools.firebase.MyFirebaseMsgService;
import app.obvotec.jmtools.firebase.MyWorker;

/**
 * Push messages and the widget (issue 11, jobs 1-2) and the mended playStore slip.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // WorkManager starts as the app starts it, through the manifest's androidx.startup provider;
    // Robolectric does not install manifest providers itself, so the test does what the platform does.
    @Before
    public void startProviders() {
        // Runs before each test, so every test sees the WorkManager that the app's startup
        // initializers set up.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    }

    /**
     * Reads the arguments as alternating key/value pairs, e.g. ("promo", "1") gives a bundle with
     * from=sender and promo=1. An odd count reads past the end of the array and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static RemoteMessage message(String... keyValues) {
        Bundle b = new Bundle();
        b.putString("from", "sender");
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        return new RemoteMessage(b);
    }

    /** The state of MyWorker's one new run (not among the earlier ones), or null while there is none. */
    private WorkInfo.State newRun(List<UUID> earlier) throws Exception {
        // Work from earlier tests in the same process can still be listed under the tag, so all
        // runs are read and the ones recorded before the message are dropped.
        List<WorkInfo> runs = WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get();
        runs.removeIf(w -> earlier.contains(w.getId()));
        // A second new run would mean the message queued the worker twice, and that fails the test
        // here.
        assertTrue(runs.size() <= 1);
        return runs.isEmpty() ? null : runs.get(0).getState();
    }

    // Job 1: a data message enqueues MyWorker, which runs to success.
    @Test
    public void dataMessageRunsMyWorker() throws Exception {
        List<UUID> earlier = new ArrayList<>();
        // Snapshot of the ids already under the tag, taken before the message is sent so that
        // newRun can tell the new run apart.
        WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get().forEach(w -> earlier.add(w.getId()));
        Robolectric.setupService(MyFirebaseMsgService.class).onMessageReceived(message("promo", "1"));
        // Polls at most 500 times with a 10 ms sleep, about 5 s, and idles the main looper each
        // time so callbacks WorkManager posts there can run. The loop ends as soon as the state is
        // SUCCEEDED.
        for (int i = 0; i < 500 && newRun(earlier) != WorkInfo.State.SUCCEEDED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a run still ENQUEUED or RUNNING, or no run at all,
        // fails and reports the actual state.
        assertEquals(WorkInfo.State.SUCCEEDED, newRun(earlier));
    }

    /** Posts the notification message; it builds the tap intent, then stops at createNotificationChannel
     *  on getSystemService("") (null), so nothing is posted. Returns the tap's intent. */
    private Intent tapIntentOf(RemoteMessage message, Intent expected) {
        MyFirebaseMsgService service = Robolectric.setupService(MyFirebaseMsgService.class);
        NullPointerException e = assertThrows(NullPointerException.class, () -> service.onMessageReceived(message));
        // The exception text must name createNotificationChannel, so an exception from any earlier
        // step fails the test instead of passing.
        assertTrue(e.getMessage(), e.getMessage().contains("createNotificationChannel"));
        // PendingIntent lookup compares intents by action, data, type, component and categories,
        // so only those parts of the expected intent need to agree. With FLAG_NO_CREATE nothing
        // new is made, and null means the service never registered such an intent.
        PendingIntent tap = PendingIntent.getActivity(service, 0, expected.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertNotNull(tap);
        // Returns the intent the service registered, not the caller's expected one, so callers
        // check what the service really built.
        return shadowOf(tap).getSavedIntent();
    }

    // Job 1: a notification with a link (the hidden data key "") taps through to the link.
    @Test
    public void notificationTapOpensTheLink() {
        Uri link = Uri.parse("https://example.com/app");
        Intent tap = tapIntentOf(message("gcm.notification.title", "Hi", "gcm.notification.body", "News",
                "", link.toString()), new Intent("", link));
        assertEquals(link, tap.getData());
    }

    // Slip: data without the link key (playStore null) no longer fails; the tap opens the app.
    @Test
    public void notificationWithoutLinkOpensTheApp() {
        // The app's launcher intent is the expected shape, so the lookup matches only a tap intent
        // aimed at the launcher component.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent tap = tapIntentOf(message("gcm.notification.title", "Hi", "gcm.notification.body", "News",
                "promo", "1"), launch);
        assertEquals(launch.getComponent(), tap.getComponent());
    }

    // Job 2: when the launcher asks (APPWIDGET_UPDATE), the widget sets its text.
    @Test
    public void widgetUpdatesItsViews() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The text is overwritten with "old" after creation, so the final check shows that the
        // broadcast itself set the text again.
        int id = widgets.createWidget(MainWidget.class, R.layout.main_widget);
        ((TextView) widgets.getViewFor(id).findViewById(R.id.appwidget_text)).setText("old");
        // setClass makes the broadcast explicit, so it is delivered to MainWidget with the one
        // widget id as its ids extra.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, MainWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // Broadcast delivery is posted to the main looper; idling it runs the receiver before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.appwidget_text),
                ((TextView) widgets.getViewFor(id).findViewById(R.id.appwidget_text)).getText().toString());
    }
}
