/*
 * Drives five config editor screens under Robolectric in the state their onCreate leaves them in
 * after it throws, then runs their handlers on that half-built screen. An Ed record maps each
 * screen to its text view id and the names of its six click handlers. start builds a screen and
 * hands it back after the expected failure. call looks up a handler by name and invokes it with a
 * null View, rethrowing the handler's own exception. Results are read from default preferences,
 * the latest toast, the next started intent and the EditText, in a loop over ALL or over the four
 * FILE_EDITORS.
 */
package app.obvotec.jmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import app.crypto.CryptoUtil;
import app.obvotec.jmtools.activity.EditorEnjoyActivity;
import app.obvotec.jmtools.activity.EditorGUSActivity;
import app.obvotec.jmtools.activity.EditorPerProjectActivity;
import app.obvotec.jmtools.activity.EditorUCActivity;
import app.obvotec.jmtools.activity.GFXEDTActivity;
import app.obvotec.jmtools.activity.GFXMActivity;
import app.obvotec.jmtools.activity.GuidEditorActivity;
import app.obvotec.jmtools.activity.MainActivity;

/**
 * The config editors of issue 7 (jobs 1-3) and their mended slips. Every editor's onCreate stops in
 * initViews/setupViews at getString("") of the saved text: the hidden key "" (editor prefs are the
 * default file "") holds the boolean initBilling wrote, so the auto-save watcher, the AutoSave switch,
 * the background (Color.parseColor("")) and the button listeners are never reached. The handlers are
 * the app's own code, so the tests call them on the screen as far as onCreate got.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    /**
     * Used for resource strings and the default preferences. Each test starts from the application
     * Robolectric supplies for it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** One editor: its class, text view and handler names (cancel, guide, clear, copy, load, browse;
     *  GFXEDT has encrypt and decrypt in place of load and browse). */
    private static final class Ed {
        final Class<? extends Activity> cls;
        final int text;
        final String cancel, guide, clear, copy, load, browse;

        /**
         * The handler names are positional and must arrive in the order cancel, guide, clear,
         * copy, load, browse. Fewer than six throws ArrayIndexOutOfBoundsException, and extra
         * names are ignored.
         */
        Ed(Class<? extends Activity> cls, int text, String... h) {
            this.cls = cls;
            this.text = text;
            cancel = h[0]; guide = h[1]; clear = h[2]; copy = h[3]; load = h[4]; browse = h[5];
        }
    }

    /**
     * The names must match the declared method names exactly. A renamed handler makes call fail
     * with NoSuchMethodException rather than with the expected toast or exception.
     */
    private static final Ed ENJOY = new Ed(EditorEnjoyActivity.class, R.id.textEditorJoy,
            "openGfxEditor", "openGuideEditor", "clearEditor", "copyEditorText", "loadFromFile", "onBrowseClick");
    private static final Ed GUS = new Ed(EditorGUSActivity.class, R.id.textEditor,
            "onCancelClicked", "onGuideClicked", "onClearClicked", "onCopyClicked", "onLoadClicked", "onBrowseClicked");
    private static final Ed PROJECT = new Ed(EditorPerProjectActivity.class, R.id.textEditorProject,
            "openGfxmEditor", "openGuideEditor", "clearEditorText", "copyEditorText", "loadEditorFile", "onBrowseClicked");
    private static final Ed UC = new Ed(EditorUCActivity.class, R.id.textEditor,
            "openGfxm", "openGuide", "clearText", "copyText", "loadFile", "browseFile");
    /**
     * The load and browse slots here hold the encrypt and decrypt handler names, so EDT is left
     * out of FILE_EDITORS.
     */
    private static final Ed EDT = new Ed(GFXEDTActivity.class, R.id.textEditor,
            "onCancelClicked", "onGuideClicked", "onClearClicked", "onCopyClicked", "onEncryptClicked", "onDecryptClicked");
    /**
     * Only these four have real load and browse handlers, so the Load, Browse, file-read and
     * permission tests loop over this array.
     */
    private static final Ed[] FILE_EDITORS = {ENJOY, GUS, PROJECT, UC};
    private static final Ed[] ALL = {ENJOY, GUS, PROJECT, UC, EDT};

    /** Starts the editor as GFX Manual does (the game in the hidden extra ""); onCreate stops as above. */
    private static Activity start(Ed ed) {
        // The game id goes in under the extra key "", and assertTarget later expects every started
        // intent to carry it forward.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(ed.cls, new Intent().putExtra("", "com.game"));
        // assertThrows requires the ClassCastException, so the test fails here if onCreate ever
        // runs to its end. c.get() still returns the activity object, because the controller
        // created it before onCreate threw.
        assertThrows(ClassCastException.class, c::setup);
        return c.get();
    }

    /** Calls the screen's handler as its listener would (the view is unused). */
    private static void call(Activity a, String handler) throws Throwable {
        // getDeclaredMethod searches only this exact class, so it finds private handlers but not
        // inherited ones. setAccessible is what lets the private ones be invoked.
        Method m = a.getClass().getDeclaredMethod(handler, View.class);
        m.setAccessible(true);
        try {
            m.invoke(a, (View) null);
        } catch (InvocationTargetException e) {
            // Unwrapping the cause lets callers' assertThrows see the handler's own exception type
            // instead of InvocationTargetException.
            throw e.getCause();
        }
    }

    private static EditText text(Activity a, Ed ed) {
        // The text view can be found because the layout was set before onCreate stopped, as the
        // tests' setText calls rely on.
        return a.findViewById(ed.text);
    }

    // Job 1 (auto-save): the editor is found, but the saved text can't be read and no watcher stores typing.
    @Test
    public void autoSaveStopsAtHiddenTextKey() {
        for (Ed ed : ALL) {
            Activity a = start(ed);
            // Typing goes into the EditText directly. If an auto-save watcher were attached, this
            // is what would trigger it.
            text(a, ed).setText("fps=60");
            // The screen name is the failure message, so a failing pass shows which editor broke.
            // The value must still be the boolean FALSE, showing that nothing typed replaced it.
            assertEquals(ed.cls.getSimpleName(), Boolean.FALSE,
                    PreferenceManager.getDefaultSharedPreferences(app).getAll().get(""));
        }
    }

    // Job 1: Clear and Copy say so on an empty editor.
    @Test
    public void clearAndCopySayEmptyEditor() throws Throwable {
        for (Ed ed : ALL) {
            Activity a = start(ed);
            // Each toast is checked straight after its own call, so the latest toast always
            // belongs to the handler just run: first Clear, then Copy, on empty text.
            call(a, ed.clear);
            assertEquals(app.getString(R.string.Cleared_desc), ShadowToast.getTextOfLatestToast());
            call(a, ed.copy);
            assertEquals(app.getString(R.string.Copied_desc), ShadowToast.getTextOfLatestToast());
        }
    }

    // Job 1: with text, Clear empties UC/GFXEDT; Enjoy stops at getStoragePath (StoragePermissions.init(this, "")
    // left its prefs null), GUS/PerProject at getInt("") of the path; Copy stops at getSystemService("") (null).
    @Test
    public void clearAndCopyWithText() throws Throwable {
        for (Ed ed : ALL) {
            Activity a = start(ed);
            text(a, ed).setText("fps=60");
            // With text present, Copy must end in a NullPointerException rather than a toast.
            assertThrows(NullPointerException.class, () -> call(a, ed.copy));
            // Only UC and GFXEDT get through Clear with text. They must leave an empty string and
            // show the Cleared toast, which is a different string from the empty-editor
            // Cleared_desc.
            if (ed == UC || ed == EDT) {
                call(a, ed.clear);
                assertEquals("", text(a, ed).getText().toString());
                assertEquals(app.getString(R.string.Cleared), ShadowToast.getTextOfLatestToast());
            } else {
                // The expected stop differs by screen: ENJOY fails with NullPointerException,
                // while GUS and PROJECT fail with ClassCastException.
                Class<? extends Throwable> stop = ed == ENJOY ? NullPointerException.class : ClassCastException.class;
                assertThrows(stop, () -> call(a, ed.clear));
            }
        }
    }

    // Job 1 (Load): reading the game's path (getInt("") / getStoragePath) fails, so Load falls into its catch.
    @Test
    public void loadFallsIntoItsErrorToast() throws Throwable {
        for (Ed ed : FILE_EDITORS) {
            Activity a = start(ed);
            call(a, ed.load);
            // ENJOY reports its failure with its own message, and the other three share
            // error_detect_file.
            assertEquals(app.getString(ed == ENJOY ? R.string.enjoy_not_found : R.string.error_detect_file),
                    ShadowToast.getTextOfLatestToast());
            // The catch must not put anything into the editor, so the text stays empty.
            assertEquals("", text(a, ed).getText().toString());
        }
    }

    // Job 1 (Browse): the system picker opens (request 2) and the picked file fills the editor (UC decodes
    // it); GUS first checks folder access through getStoragePath, which stops it (prefs null, as above).
    @Test
    public void browsePicksAFile() throws Throwable {
        for (Ed ed : FILE_EDITORS) {
            Activity a = start(ed);
            if (ed == GUS) {
                assertThrows(NullPointerException.class, () -> call(a, ed.browse));
                continue;
            }
            call(a, ed.browse);
            // The picker intent is taken off Robolectric's queue of started-for-result intents, so
            // one test's picker cannot leak into the next pass.
            ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
            // The request code must be 2, because that is the code the result is delivered back
            // with below.
            assertEquals(2, picker.requestCode);
            Uri uri = Uri.parse("content://files/" + ed.cls.getSimpleName());
            // UC's file is stored encrypted and must be decoded on load. The other screens read
            // plain text, and every screen must end up showing fps=60.
            String file = ed == UC ? CryptoUtil.encryptConfig("fps=60") : "fps=60";
            // The stream is registered before the result arrives, so the screen's content resolver
            // opens these bytes for the picked uri.
            shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(file.getBytes()));
            // receiveResult calls onActivityResult with the picker's request code, RESULT_OK and
            // the uri as data.
            shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
            assertEquals("fps=60", text(a, ed).getText().toString());
        }
    }

    // Mended slip: a picked file whose stream reports nothing available is still read whole.
    @Test
    public void pickedFileIsReadWholeWhenNothingIsReportedAvailable() throws Exception {
        for (Ed ed : FILE_EDITORS) {
            Activity a = start(ed);
            Uri uri = Uri.parse("content://files/" + ed.cls.getSimpleName());
            String file = ed == UC ? CryptoUtil.encryptConfig("fps=60") : "fps=60";
            // The stream delivers every byte but its available() always returns 0. A reader that
            // sized its buffer from available() would load nothing, so seeing fps=60 proves the
            // screen reads to end of stream.
            shadowOf(a.getContentResolver()).registerInputStream(uri, new FilterInputStream(new ByteArrayInputStream(file.getBytes())) {
                @Override
                public int available() {
                    return 0;
                }
            });
            // onActivityResult is public, so getMethod is enough here. The request code 2 matches
            // what Browse starts the picker with.
            ed.cls.getMethod("onActivityResult", int.class, int.class, Intent.class)
                    .invoke(a, 2, Activity.RESULT_OK, new Intent().setData(uri));
            assertEquals(ed.cls.getSimpleName(), "fps=60", text(a, ed).getText().toString());
        }
    }

    // Job 1: back goes home (GFXEDT to GFX Manual), cancel to GFX Manual, guide to the guide, with the game.
    @Test
    public void backCancelAndGuideReturnWhereTheCodeSends() throws Throwable {
        for (Ed ed : ALL) {
            Activity a = start(ed);
            // Each handler starts one activity, and assertTarget takes it off the queue, so the
            // next check sees only the following intent.
            call(a, ed.cancel);
            assertTarget(a, GFXMActivity.class);
            call(a, ed.guide);
            assertTarget(a, GuidEditorActivity.class);
            a.onBackPressed();
            // Back leads to GFXMActivity for EDT and to MainActivity for the rest. isFinishing
            // confirms the screen also finished itself.
            assertTarget(a, ed == EDT ? GFXMActivity.class : MainActivity.class);
            assertTrue(a.isFinishing());
        }
    }

    /**
     * Checks both the target class and that the game id sent in under the extra "" comes back out
     * unchanged. If nothing was started, getNextStartedActivity returns null and this fails with a
     * NullPointerException rather than an assertion error.
     */
    private static void assertTarget(Activity a, Class<?> target) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        assertEquals("com.game", next.getStringExtra(""));
    }

    // Slip: a permission result with one entry no longer reads grantResults[1]; two granted say so.
    @Test
    public void permissionResultWithOneEntryDoesNotThrow() {
        int ok = PackageManager.PERMISSION_GRANTED;
        for (Ed ed : FILE_EDITORS) {
            Activity a = start(ed);
            // A result with a single granted entry must neither throw nor toast. Request code 1 is
            // used for both calls.
            a.onRequestPermissionsResult(1, new String[]{"read"}, new int[]{ok});
            assertNull(ShadowToast.getLatestToast());
            a.onRequestPermissionsResult(1, new String[]{"read", "write"}, new int[]{ok, ok});
            // With two granted entries the permission_granted toast must appear.
            assertEquals(app.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
            // Toasts pile up across the loop, so this reset is what lets the next editor's
            // assertNull see only its own toasts.
            ShadowToast.reset();
        }
    }

    // Job 2: Encrypt then Decrypt gives the text back, each saying so.
    @Test
    public void gfxedtEncryptThenDecryptGivesTextBack() throws Throwable {
        Activity a = start(EDT);
        EditText editor = text(a, EDT);
        editor.setText("fps=60\nres=hd");
        call(a, "onEncryptClicked");
        // The check only shows the plain text is gone after encrypting. It does not pin the
        // encrypted format.
        assertFalse(editor.getText().toString().contains("fps"));
        assertEquals(app.getString(R.string.Encrypt), ShadowToast.getTextOfLatestToast());
        call(a, "onDecryptClicked");
        // Decrypt must restore the exact text, embedded newline included, and the text is replaced
        // in place.
        assertEquals("fps=60\nres=hd", editor.getText().toString());
        assertEquals(app.getString(R.string.Decrypt), ShadowToast.getTextOfLatestToast());
    }

    // Job 2 and slip: an empty editor says "field is empty"; text that can't be encrypted/decrypted
    // stays and no success toast shows.
    @Test
    public void gfxedtEmptyAndBadInput() throws Throwable {
        Activity a = start(EDT);
        EditText editor = text(a, EDT);
        call(a, "onEncryptClicked");
        assertEquals(app.getString(R.string.field_is_empty), ShadowToast.getTextOfLatestToast());
        call(a, "onDecryptClicked");
        assertEquals(app.getString(R.string.field_is_empty), ShadowToast.getTextOfLatestToast());
        // The reset clears the two field_is_empty toasts, so shownToastCount below counts only
        // toasts from the rejected inputs.
        ShadowToast.reset();
        // Text that decrypt cannot process must be left as it is.
        editor.setText("not hex");
        call(a, "onDecryptClicked");
        assertEquals("not hex", editor.getText().toString());
        // A single check-mark character that encrypt rejects must likewise stay unchanged.
        editor.setText("\u2713");
        call(a, "onEncryptClicked");
        assertEquals("\u2713", editor.getText().toString());
        // Zero toasts over both rejected calls means neither the success toast nor any other toast
        // was shown.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    // Job 3: the guide shows and back returns home with the game.
    @Test
    public void guideShowsAndReturns() {
        // Unlike the editors, the guide screen's setup is expected to complete without throwing.
        GuidEditorActivity a = Robolectric.buildActivity(GuidEditorActivity.class,
                new Intent().putExtra("", "com.game")).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the guide string, searched
        // through the whole window.
        a.getWindow().getDecorView().findViewsWithText(shown, a.getString(R.string.guide_editor_text),
                View.FIND_VIEWS_WITH_TEXT);
        // Exactly one such view must exist, and it must actually be visible on screen.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).isShown());
        a.onBackPressed();
        assertTarget(a, MainActivity.class);
        assertTrue(a.isFinishing());
    }
}
