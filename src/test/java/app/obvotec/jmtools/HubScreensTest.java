/*
 * Robolectric tests for the GFX hub screens, the gyroscope screen with its settings, and the DNS
 * changer with its VPN service. Each test builds an activity from an intent that holds only the
 * "userEmailId" extra, clicks views or calls handlers, and then reads the next started activity or
 * service from the activity's shadow. The DNS test hands the started service intent to a service
 * controller, so the screen, the service's worker thread and the stored preferences are checked in
 * one run. State shared between screen and service lives in the preferences opened through
 * GfxApplier with the name "".
 */
package app.obvotec.jmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.EditTextPreference;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import app.gfx.GfxApplier;
import app.obvotec.jmtools.activity.ConfigActivity;
import app.obvotec.jmtools.activity.DNSChangerActivity;
import app.obvotec.jmtools.activity.EditorEnjoyActivity;
import app.obvotec.jmtools.activity.EditorGUSActivity;
import app.obvotec.jmtools.activity.EditorPerProjectActivity;
import app.obvotec.jmtools.activity.EditorUCActivity;
import app.obvotec.jmtools.activity.GFXBActivity;
import app.obvotec.jmtools.activity.GFXCSActivity;
import app.obvotec.jmtools.activity.GFXEDTActivity;
import app.obvotec.jmtools.activity.GFXMActivity;
import app.obvotec.jmtools.activity.GFXOtherActivity;
import app.obvotec.jmtools.activity.GyroscopeActivity;
import app.obvotec.jmtools.models.DNSModel;
import app.obvotec.jmtools.services.DNSService;

/** The five screens of issue 4: GFX Manual, GFX Instant/Custom, Gyroscope, DNS changer. */
@RunWith(RobolectricTestRunner.class)
public class HubScreensTest {
    /**
     * Every forwarded intent is compared against this value, under whatever extra key the target
     * screen uses.
     */
    private static final String EMAIL = "user@example.com";

    /**
     * The intent has no component; the Robolectric builder points it at the activity class being
     * built.
     */
    private static Intent fromMain() {
        return new Intent().putExtra("userEmailId", EMAIL);
    }

    /**
     * Takes one intent off the shadow's started-activity queue. If nothing was started it throws
     * NullPointerException, so a missing navigation surfaces as an error, not an assertion.
     */
    private static String started(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void gfxManualOpensEachEditorAndGfxOther() {
        // setup() runs create, start and resume, so the buttons are inflated and have their click
        // listeners.
        GFXMActivity hub = Robolectric.buildActivity(GFXMActivity.class, fromMain()).setup().get();
        // The three arrays are parallel. Index i pairs a button with the editor it must open and
        // the extra key that must carry the email; for example i = 1 is gfxmGus, which opens
        // EditorGUSActivity with EXTRA_STATE_KEY.
        int[] buttons = {R.id.gfxmEnjoy, R.id.gfxmGus, R.id.gfxmPerProject, R.id.gfxmUc, R.id.gfxmEdt};
        Class<?>[] editors = {EditorEnjoyActivity.class, EditorGUSActivity.class,
                EditorPerProjectActivity.class, EditorUCActivity.class, GFXEDTActivity.class};
        String[] keys = {EditorEnjoyActivity.EXTRA_FILE_PATH, EditorGUSActivity.EXTRA_STATE_KEY,
                EditorPerProjectActivity.EXTRA_PROJECT_NAME, EditorUCActivity.EXTRA_CONTENT, GFXEDTActivity.EXTRA_TEXT_KEY};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            // Each intent is read right after its click, so the queue cannot pair an intent with
            // the wrong button.
            Intent next = Shadows.shadowOf(hub).getNextStartedActivity();
            assertEquals(editors[i].getName(), next.getComponent().getClassName());
            assertEquals(EMAIL, next.getStringExtra(keys[i]));
        }
        // Unlike the editors, GFX Other replaces the hub, so the hub must also be finishing.
        hub.findViewById(R.id.gfxmOther).performClick();
        assertEquals(GFXOtherActivity.class.getName(), started(hub));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void editorBackReturnsToGfxManual() {
        // The editors' onCreate stops at Color.parseColor("") (hidden colour), so the back press
        // runs on an editor that was not created.
        GFXEDTActivity editor = Robolectric.buildActivity(GFXEDTActivity.class).get();
        // Only the started intent is checked; the uncreated editor is never shown.
        editor.onBackPressed();
        assertEquals(GFXMActivity.class.getName(), started(editor));
    }

    @Test
    public void gfxInstantAndCustomOpenGfxOther() {
        // Instant and Custom follow the same pattern: their Other button opens GFX Other and
        // finishes the screen.
        GFXBActivity instant = Robolectric.buildActivity(GFXBActivity.class, fromMain()).setup().get();
        instant.findViewById(R.id.gfxbOther).performClick();
        assertEquals(GFXOtherActivity.class.getName(), started(instant));
        assertTrue(instant.isFinishing());

        GFXCSActivity custom = Robolectric.buildActivity(GFXCSActivity.class, fromMain()).setup().get();
        custom.findViewById(R.id.gfxcsOther).performClick();
        assertEquals(GFXOtherActivity.class.getName(), started(custom));
        assertTrue(custom.isFinishing());
    }

    @Test
    public void gyroscopeMovesGaugesAndOpensSettingsWhichReturn() {
        // The gyroscope is registered before the activity is set up, so the screen can find one
        // when it is created.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        Shadows.shadowOf(sensors).addSensor(gyro);
        GyroscopeActivity activity = Robolectric.buildActivity(GyroscopeActivity.class, fromMain()).setup().get();

        // Both events carry 0.5 on every axis, with nanosecond timestamps one second apart. The
        // bearing gauge is expected at Math.toDegrees(0.5), about 28.65 degrees, within 0.01.
        float[] turn = {0.5f, 0.5f, 0.5f};
        Shadows.shadowOf(activity.sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(gyro).setValues(turn).setTimestamp(1_000_000_000L).build());
        Shadows.shadowOf(activity.sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(gyro).setValues(turn).setTimestamp(2_000_000_000L).build());
        assertEquals(Math.toDegrees(0.5), activity.gaugeBearing.targetAngle, 0.01);
        // The rotation gauge only has to have moved away from zero.
        assertNotEquals(0f, activity.gaugeRotation.rotationAngle, 0.001f);

        activity.findViewById(R.id.gyroSettings).performClick();
        Intent settings = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), settings.getComponent().getClassName());
        // Settings receives the email under ConfigActivity.keyParentExtra, not "userEmailId".
        assertEquals(EMAIL, settings.getStringExtra(ConfigActivity.keyParentExtra));

        // ConfigActivity is built from the exact intent the gyroscope screen sent, so its back
        // press sees the same extras.
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, settings).setup().get();
        config.onBackPressed();
        assertEquals(GyroscopeActivity.class.getName(), started(config));
    }

    // Mended slip: a cleared number is reset with a toast instead of throwing in the listener. Its
    // key is hidden (""), so the number's preference takes that key and the listener is called for it,
    // paused: registered, it would be called again for the reset and stop at getBoolean("") (the
    // switches share the hidden key).
    @Test
    public void configResetsAClearedNumber() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, fromMain()).setup().pause().get();
        // The preference is looked up by its layout key. It is then given
        // ConfigActivity.keyNumericValue, so the listener's key check matches it.
        EditTextPreference number = (EditTextPreference) config.findPreference("gyro_numeric_value");
        number.setKey(ConfigActivity.keyNumericValue);
        // The listener is called directly, with the screen's own preferences, because it is
        // unregistered while paused.
        config.onSharedPreferenceChanged(config.getPreferenceScreen().getSharedPreferences(), ConfigActivity.keyNumericValue);
        assertEquals("", number.getText());
        // Exactly one toast reports the reset, and the preference text ends as "".
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void dnsChangerAsksConsentStartsAndStopsTheService() throws Exception {
        Intent consent = new Intent("android.net.vpn.CONSENT");
        // VpnService.prepare now returns this intent, so the screen must ask for consent before it
        // starts anything.
        ShadowVpnService.setPrepareResult(consent);
        DNSChangerActivity activity = Robolectric.buildActivity(DNSChangerActivity.class, fromMain()).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // Checks the second preset; modelList index 1 is compared with the service extra below.
        activity.dnsList.setItemChecked(1, true);
        activity.findViewById(R.id.dnsStart).performClick();

        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(consent.getAction(), asked.intent.getAction());
        // The consent result is delivered as RESULT_OK. Idling the main looper runs any work the
        // result posts, so the service start is queued before it is read.
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        Intent start = shadow.getNextStartedService();
        assertEquals("ACTION_START_FOREGROUND_SERVICE", start.getAction());
        // The chosen preset travels as a parcelable under "DNSModelIntent".
        DNSModel chosen = start.getParcelableExtra("DNSModelIntent");
        assertEquals(activity.modelList.get(1).getPrimaryDns(), chosen.getPrimaryDns());

        // The service is driven with the activity's own start intent, as start id 1; the stop
        // later uses id 2.
        ServiceController<DNSService> service = Robolectric.buildService(DNSService.class, start).create().startCommand(0, 1);
        // "isStarted" is read right after startCommand with no wait, unlike the JSON preset below.
        GfxApplier prefs = new GfxApplier(activity, "");
        assertTrue(prefs.getBoolean("isStarted", false));
        // the tunnel thread stores the preset as JSON
        for (int i = 0; i < 50 && prefs.getString("dnsModel", null) == null; i++) {
            Thread.sleep(100);
        }
        // The loop above gives the worker thread up to about 5 s (50 × 100 ms). The stored JSON
        // must contain the chosen primary address.
        assertTrue(prefs.getString("dnsModel", "").contains(chosen.getPrimaryDns()));

        activity.findViewById(R.id.dnsStop).performClick();
        // Stop goes through the screen too: it sends a stop action to the service rather than
        // stopping it directly.
        Intent stop = shadow.getNextStartedService();
        assertEquals("ACTION_STOP_FOREGROUND_SERVICE", stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(Shadows.shadowOf(service.get()).isStoppedBySelf());
        // destroy runs onDestroy, which must set "isStarted" back to false.
        service.destroy();
        assertFalse(prefs.getBoolean("isStarted", true));
    }

    // Find 48: the tunnel fails before a descriptor exists (here addAddress throws: the host's InetAddress
    // lacks parseNumericAddress); the service stops itself (its onDestroy then clears "isStarted").
    @Test
    public void dnsServiceStopsWhenNoTunnelComesUp() throws Exception {
        // Gson's lenient parsing accepts the unquoted names and single quotes, so the model is
        // built without the screen.
        Intent start = new Intent("ACTION_START_FOREGROUND_SERVICE").putExtra("DNSModelIntent",
                new Gson().fromJson("{primaryDns: '1.1.1.1', secondaryDns: '1.0.0.1'}", DNSModel.class));
        ServiceController<DNSService> service = Robolectric.buildService(DNSService.class, start).create().startCommand(0, 1);
        // Waits up to 5 s for the worker to give up. By then the service must have called
        // stopSelf.
        service.get().workerThread.join(5000);
        assertTrue(Shadows.shadowOf(service.get()).isStoppedBySelf());
    }
}
