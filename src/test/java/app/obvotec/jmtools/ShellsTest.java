/*
 * Exercises the ADB shell screen, its pairing service, the quick-settings tile and the Shizuku
 * shell under Robolectric. Most tests start from connectedShell, which takes the activity through
 * its lifecycle by hand, attaches the pair button and command input, connects, and returns once
 * the activity reports connected. The tests then type commands, press the pair button or fill in
 * the pair dialog. They wait with waitFor for output text, toasts or the view model's pairing
 * result. Pairing notifications are read through shadows. The tile and Shizuku tests stand alone.
 */
package app.obvotec.jmtools;

import static app.obvotec.jmtools.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import app.obvotec.jmtools.activity.ADBShellActivity;
import app.obvotec.jmtools.activity.ShizukuShellActivity;
import app.obvotec.jmtools.services.QSTile;
import app.obvotec.jmtools.services.adb.AdbPairingService;

/** The shells of issue 10: the ADB shell with its pairing service, the quick-settings tile, the Shizuku shell. */
@RunWith(RobolectricTestRunner.class)
public class ShellsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the ADB shell as far as it runs. Its onCreate stops at ADBShell:78 (initViews): the chip
     * text is read with getString under the hidden key "", where initBilling has just stored a boolean.
     * The activity is then started and the rest of onCreate (pair button, command keys, connectToAdb)
     * is run as the screen runs it. The view model connects through the ADB link stand-in; the
     * connection handler marks the shell connected and enables the command box, then stops at
     * ADBShell:237 (requestCommandFocus: getSystemService("") is null).
     */
    private ADBShellActivity connectedShell() throws InterruptedException {
        ActivityController<ADBShellActivity> c = Robolectric.buildActivity(ADBShellActivity.class);
        // After the expected ClassCastException, the controller's remaining lifecycle steps are
        // still called one by one, so the activity reaches resumed and visible.
        assertThrows(ClassCastException.class, c::setup);
        c.start().resume().visible();
        ADBShellActivity a = c.get();
        // These lines redo the parts of onCreate that come after the failing step. Without them
        // pairButton is null and the command box has no key or editor handling.
        a.pairButton = a.findViewById(R.id.pair);
        a.pairButton.setOnClickListener(a::onPairClicked);
        a.setupCommandInput();
        a.connectToAdb();
        // The NullPointerException is expected to come out of waitFor while it waits. connected is
        // checked afterwards because the handler sets it before the step that throws.
        assertThrows(NullPointerException.class, () -> waitFor(() -> a.connected));
        assertTrue(a.connected);
        // The connected toast is the screen's visible sign that the handler ran.
        assertEquals(app.getString(R.string.connected_to_adb), ShadowToast.getTextOfLatestToast());
        return a;
    }

    // Job 1a: the shell connects through the ADB link stand-in; a typed command runs and its output shows.
    @Test
    public void adbShellConnectsAndRunsTypedCommand() throws Exception {
        ADBShellActivity a = connectedShell();
        assertTrue(a.commandInput.isEnabled());
        assertEquals(app.getString(R.string.command_hint), a.commandLayout.getHint().toString());

        // Under 3 characters a command is a plain one (sendCommand).
        a.commandInput.setText("id");
        // Enter goes through the key handling set up by setupCommandInput; the box is cleared once
        // the command has been sent.
        a.commandInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("", a.commandInput.getText().toString());
        // id prints a line starting with uid=, so its appearance in outputText shows that the
        // command's output was appended.
        waitFor(() -> a.outputText.getText().toString().contains("uid="));
    }

    // Job 1b: the special commands run. Which prefix marks one is hidden (""), so every command of
    // 3 or more characters takes the special path (sendSpecialCommand); here from the soft keyboard.
    @Test
    public void adbShellRunsSpecialCommand() throws Exception {
        ADBShellActivity a = connectedShell();
        a.commandInput.setText("echo special-ok");
        // onEditorAction with IME_ACTION_SEND takes the soft-keyboard route instead of a key
        // event; this route also clears the box.
        a.commandInput.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("", a.commandInput.getText().toString());
        waitFor(() -> a.outputText.getText().toString().contains("special-ok"));
    }

    // Job 1c: the pair button starts the pairing service; pairing fails (no device) and the failure
    // shows on the screen (toast, pair dialog again) and in the service's notification.
    @Test
    public void pairButtonStartsPairingServiceWhoseFailureShows() throws Exception {
        ADBShellActivity a = connectedShell();
        // Empties Robolectric's queue of started services, so the next read returns only the start
        // caused by the click.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop earlier starts
        }

        a.pairButton.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(AdbPairingService.class.getName(), started.getComponent().getClassName());
        // The click must show the pair dialog as well as start the service.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The service searches for the pairing port (foreground, "searching" notification).
        ServiceController<AdbPairingService> controller = Robolectric.buildService(AdbPairingService.class, started).create();
        AdbPairingService service = controller.get();
        controller.startCommand(0, 1);
        // The service must already be in the foreground with the searching title when
        // onStartCommand returns.
        assertEquals(app.getString(R.string.notification_adb_pairing_searching_for_service_title),
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        // The code from the notification is paired (the input-code action is reached only through
        // startPairing: its action string is hidden, "" like the retry action that is checked first).
        service.startPairing("123456", 37123);
        // The failure arrives asynchronously, so the test waits for the toast instead of checking
        // at once.
        waitFor(() -> app.getString(R.string.pairing_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The view model's pairing result is false, which is the value the screen reacts to.
        assertFalse(a.viewModel.getPairingResult().getValue());
        // The result notification is read by its id from the shadow NotificationManager, and its
        // title must be the failure title.
        Notification result = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(6);
        assertEquals(app.getString(R.string.notification_adb_pairing_failed_title),
                result.extras.getString(Notification.EXTRA_TITLE));
        // After the failure the pair dialog is showing again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // Job 1c (screen side): a code typed into the pair dialog is paired; the failure shows.
    @Test
    public void pairDialogCodeFailsToPair() throws Exception {
        ADBShellActivity a = connectedShell();
        a.pairButton.performClick();
        // The latest dialog is the one the click opened; its layout holds the code and port
        // fields.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.code)).setText("123456");
        ((TextView) dialog.findViewById(R.id.port)).setText("37123");
        // The positive button starts pairing with the typed code and port.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the pairing result is exactly FALSE; null while pending does not end the
        // wait.
        waitFor(() -> Boolean.FALSE.equals(a.viewModel.getPairingResult().getValue()));
        assertEquals(app.getString(R.string.pairing_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Starting the pairing no longer also disconnects (the mended else).
        assertTrue(a.connected);
        assertEquals(Boolean.TRUE, a.viewModel.getConnectionState().getValue());
    }

    // Job 2: the quick-settings tile opens the ADB shell.
    @Test
    public void quickSettingsTileOpensAdbShell() {
        // The tile service is created and onClick is called directly, as the system UI would call
        // it.
        QSTile tile = Robolectric.setupService(QSTile.class);
        tile.onClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ADBShellActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK must be set because the activity is started from a service, which
        // has no task of its own.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // Job 3: the Shizuku shell opens and says that no Shizuku server is running, also when a command is run.
    @Test
    public void shizukuShellReportsNoServer() {
        // setup runs the full lifecycle; by then the output already shows the not-running text.
        ShizukuShellActivity a = Robolectric.buildActivity(ShizukuShellActivity.class).setup().get();
        TextView output = a.findViewById(R.id.shizuku_output);
        String notRunning = app.getString(R.string.shizuku_not_running);
        assertEquals(notRunning, output.getText().toString());

        ((TextView) a.findViewById(R.id.shizuku_command)).setText("id");
        a.findViewById(R.id.shizuku_run).performClick();
        // Running a command appends the message again with a newline, so with message T the view
        // reads "TT\n".
        assertEquals(notRunning + notRunning + "\n", output.getText().toString());
    }
}
