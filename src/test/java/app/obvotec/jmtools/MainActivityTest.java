/*
 * Robolectric tests of the home screen: cards, switches, both drawers, bottom navigation, the
 * battery broadcast, the banner and the popups. start() pins two ABIs and builds MainActivity with
 * the email extra; tests that need open gates call premium() first. Helpers read the newest
 * dialog's text by walking its views, press its buttons and drive navigation menus, idling the
 * main looper after each so posted work runs. Several tests expect NullPointerException or
 * IllegalArgumentException partway through a handler, then check which state was stored before
 * that point and which was not.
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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import app.gfx.GfxApplier;
import app.obvotec.jmtools.activity.DNSChangerActivity;
import app.obvotec.jmtools.activity.GFXBActivity;
import app.obvotec.jmtools.activity.GFXCSActivity;
import app.obvotec.jmtools.activity.GFXMActivity;
import app.obvotec.jmtools.activity.GamingModeActivity;
import app.obvotec.jmtools.activity.GyroscopeActivity;
import app.obvotec.jmtools.activity.MainActivity;
import app.obvotec.jmtools.activity.OverclockActivity;
import app.obvotec.jmtools.activity.PortalActivity;
import app.obvotec.jmtools.activity.RootActivity;
import app.obvotec.jmtools.services.FpsService;
import app.obvotec.jmtools.views.waveview.WaveLoadingView;
import app.strings.StringDecoder;

/** Issue 3: the home screen, started directly with the "userEmailId" extra. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String EMAIL = "user@example.com";
    /**
     * Module suffixes; each forms a package such as "app.example.gametools.ml".
     */
    private static final String[] MODULES = {"codm", "gi", "ml", "sm"};
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start() {
        // Two ABIs, so the CPU-info popup has two values. A test may replace them after start, as
        // the one-ABI test does.
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a"});
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("userEmailId", EMAIL)).setup().get();
    }

    /** The premium flag as AppUtils.writeDonationStatus stores it (its key is hidden, so ""). */
    private void premium() {
        // Writes to the same "" store that the other tests read through GfxApplier.
        new GfxApplier(app, "").putBoolean(StringDecoder.decode("", ""), true);
    }

    private static void idle(long seconds) {
        // Advances the paused main looper's clock and runs every task due within that time; 0 runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Unlike HubScreensTest's version, this returns null when nothing started, so a test can
        // assert that nothing did.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Collects text depth first, one line per TextView. Buttons are TextViews too, so a dialog
     * with title, message and one button yields three lines.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText() {
        Dialog d = dialog();
        // Returns "" when there is no dialog or the latest one is dismissed, so contains checks
        // fail rather than throw.
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    private static void press(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle(0);
    }

    private static void select(MainActivity a, int navId, int itemId) {
        ((NavigationView) a.findViewById(navId)).getMenu().performIdentifierAction(itemId, 0);
        idle(0);
    }

    /** Runs the drawer's slide animation to its end (it is driven from computeScroll while drawing). */
    private static void settle(DrawerLayout drawer) {
        // 100 steps of 16 ms, about 1.6 s of animation, pumping computeScroll by hand each step.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        idle(0);
    }

    private void install(String pkg) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Lets the screen's install checks and its launch lookup find the package.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    // Job 1 (gates closed) and the mended slip: the four module cards block free users too.
    @Test
    public void freeUserGetsTheBuyToastFromEveryCard() {
        MainActivity a = start();
        // The four cards all answer a free user with the buy toast.
        int[] cards = {R.id.card_boost, R.id.card_game_mode, R.id.card_gfx_ba, R.id.card_gfx_cs};
        for (int id : cards) {
            ShadowToast.reset();
            a.findViewById(id).performClick();
            assertEquals(a.getString(R.string.enter_buy), ShadowToast.getTextOfLatestToast());
        }
        a.findViewById(R.id.card_boost_setting).performClick();
        // The boost-settings card asks for a subscription rather than a purchase.
        assertEquals(a.getString(R.string.enter_subscribe), ShadowToast.getTextOfLatestToast());
        // These click handlers are called directly with a null view.
        Runnable[] handlers = {() -> a.GFXManual(null), () -> a.CardML(null), () -> a.CardCODM(null),
                () -> a.CardGI(null), () -> a.CardSM(null)};
        for (Runnable handler : handlers) {
            ShadowToast.reset();
            handler.run();
            assertEquals(a.getString(R.string.enter_buy), ShadowToast.getTextOfLatestToast());
        }
        // No gate may have opened a screen or a dialog.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(dialog());
    }

    // Job 1 (gates open).
    @Test
    public void premiumCardsStartTheirScreens() {
        premium();
        MainActivity a = start();
        a.findViewById(R.id.card_game_mode).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GamingModeActivity.class.getName(), next.getComponent().getClassName());
        // Game mode forwards the email under "userEmailId".
        assertEquals(EMAIL, next.getStringExtra("userEmailId"));
        a.findViewById(R.id.card_gfx_ba).performClick();
        assertEquals(GFXBActivity.class.getName(), started(a));
        a.findViewById(R.id.card_gfx_cs).performClick();
        assertEquals(GFXCSActivity.class.getName(), started(a));
        // Both GFX cards open their screens, and the home screen ends up finishing.
        assertTrue(a.isFinishing());
        // Game booster and device boost pass their gate, then AppUtils.hasAppOpsPermission gets
        // getSystemService("") (hidden string) = null and throws before anything starts.
        assertThrows(NullPointerException.class, () -> a.findViewById(R.id.card_boost).performClick());
        assertThrows(NullPointerException.class, () -> a.findViewById(R.id.card_boost_setting).performClick());
        assertNull(shadowOf(a).getNextStartedActivity());
        // GFX Manual's gate is the remote "gfx_manual" value alone: premium does not open it,
        // the remote value does.
        a.GFXManual(null);
        assertEquals(a.getString(R.string.enter_buy), ShadowToast.getTextOfLatestToast());
        // The test relies on the new default being readable right after this call.
        a.remoteConfig.setDefaultsAsync(Collections.singletonMap("gfx_manual", true));
        a.GFXManual(null);
        assertEquals(GFXMActivity.class.getName(), started(a));
    }

    // Mended slip: the module cards let premium users through (launch, or offer the download).
    @Test
    public void premiumModuleCardsLaunchTheModuleOrOfferItsDownload() {
        premium();
        MainActivity a = start();
        // Installed after start and before the call, so the installed check happens at click time.
        install("app.example.gametools.ml");
        a.CardML(null);
        Intent launch = shadowOf(a).getNextStartedActivity();
        assertEquals("app.example.gametools.ml.MainActivity", launch.getComponent().getClassName());
        // The module's MainActivity is launched with the email as the first element of "args".
        assertEquals(EMAIL, launch.getStringArrayExtra("args")[0]);
        Runnable[] others = {() -> a.CardCODM(null), () -> a.CardGI(null), () -> a.CardSM(null)};
        int[] titles = {R.string.title_down_codm, R.string.title_down_gi, R.string.title_down_sm};
        // CODM, GI and SM are not installed, so each shows a download dialog. The press below acts
        // on the latest one, SM's.
        for (int i = 0; i < others.length; i++) {
            others[i].run();
            assertTrue(dialogText().contains(a.getString(titles[i])));
        }
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult store = shadowOf(a).getNextStartedActivityForResult();
        // Downloads use request code 99; the feature-manager test expects the same.
        assertEquals(99, store.requestCode);
        assertEquals("https://play.google.com/store/apps/details?id=app.example.gametools.sm",
                store.intent.getDataString());
    }

    // Job 2, all four switches with the gates closed (the auto-boost gate is a mended slip).
    @Test
    public void freeUserSwitchesStayOff() {
        MainActivity a = start();
        // Parallel with toasts: only the advanced switch asks to buy, and the other three ask to
        // subscribe.
        android.widget.Switch[] switches = {a.fpsSwitch, a.autoBoostSwitch, a.advancedSwitch, a.antiResetSwitch};
        int[] toasts = {R.string.enter_subscribe, R.string.enter_subscribe, R.string.enter_buy, R.string.enter_subscribe};
        for (int i = 0; i < switches.length; i++) {
            ShadowToast.reset();
            switches[i].setChecked(true);
            // Each switch is turned back off by its gate.
            assertFalse(switches[i].isChecked());
            assertEquals(a.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(dialog());
        // The layouts were not swapped, since the advanced switch was refused.
        assertEquals(View.VISIBLE, a.findViewById(R.id.GfxLayout).getVisibility());
    }

    @Test
    public void fpsSwitchAsksForOverlayPermissionThenStartsAndStopsFpsService() {
        premium();
        MainActivity a = start();
        // The same store as premium(), read raw to check the fps flag.
        SharedPreferences prefs = new GfxApplier(app, "").prefs;
        ShadowSettings.setCanDrawOverlays(false);
        a.fpsSwitch.setChecked(true);
        assertTrue(dialogText().contains("Permission is needed to show fps on your screen!"));
        // Without overlay permission the switch reverts and only the explanation dialog shows.
        assertFalse(a.fpsSwitch.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        // Its button opens the overlay settings, whose action is a hidden string ("").
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", shadowOf(a).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        a.fpsSwitch.setChecked(true);
        // With permission the service starts and a confirmation dialog follows.
        assertEquals(FpsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(dialogText().contains("FPS Monitor?"));
        assertTrue(prefs.getBoolean("fps_counter", false));
        a.fpsSwitch.setChecked(false);
        assertEquals(FpsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Turning the switch off stops FpsService and stores false.
        assertFalse(prefs.getBoolean("fps_counter", true));
    }

    // Job 2 and the mended slip: past the gate for premium users.
    @Test
    public void autoBoostSwitchAsksForOverlayPermissionThenStopsAtTheServiceCheck() {
        premium();
        MainActivity a = start();
        ShadowSettings.setCanDrawOverlays(false);
        a.autoBoostSwitch.setChecked(true);
        assertTrue(dialogText().contains("Permission is needed to show Auto Boost in game on your screen!"));
        assertFalse(a.autoBoostSwitch.isChecked());
        // With the permission, AppUtils.isServiceRunning gets getSystemService("") (hidden) = null
        // before the service starts or the choice is stored.
        ShadowSettings.setCanDrawOverlays(true);
        assertThrows(NullPointerException.class, () -> a.autoBoostSwitch.setChecked(true));
        assertNull(shadowOf(app).getNextStartedService());
        // "AutoBoostGame" is not written, because the throw comes first.
        assertFalse(new GfxApplier(app, "").prefs.contains("AutoBoostGame"));
    }

    @Test
    public void advancedSwitchTogglesTheTwoLayouts() {
        premium();
        MainActivity a = start();
        a.advancedSwitch.setChecked(true);
        assertEquals(View.GONE, a.findViewById(R.id.GfxLayout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.AdvancedLayout).getVisibility());
        // "other_gfx" mirrors the switch; the two layouts swap visibility both ways.
        assertTrue(new GfxApplier(app, "").getBoolean("other_gfx", false));
        a.advancedSwitch.setChecked(false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.GfxLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.AdvancedLayout).getVisibility());
        assertFalse(new GfxApplier(app, "").getBoolean("other_gfx", true));
    }

    @Test
    public void antiResetDialogStoresTheChoiceAndCloseTurnsItOff() {
        premium();
        MainActivity a = start();
        // A separate store named "PUBGM" holds the anti-reset choice.
        GfxApplier pubgm = new GfxApplier(app, "PUBGM");
        a.antiResetSwitch.setChecked(true);
        assertTrue(dialogText().contains("Select Default Anti Reset GFX"));
        ListView list = ((AlertDialog) dialog()).getListView();
        // The list offers three presets.
        assertEquals(3, list.getAdapter().getCount());
        // The choice is stored, then AppUtils.addAppShortcut builds a ShortcutInfo with the hidden
        // id "" and throws.
        assertThrows(IllegalArgumentException.class,
                () -> list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2));
        // Index 2 is stored before the throw; "AntiResetGFX" is not yet written.
        assertEquals(2, pubgm.getInt("CheckedAntiReset", 0));
        assertFalse(pubgm.prefs.contains("AntiResetGFX"));
        // Close turns the switch off, dismisses the dialog and stores "AntiResetGFX" as false.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.antiResetSwitch.isChecked());
        assertFalse(dialog().isShowing());
        assertFalse(pubgm.getBoolean("AntiResetGFX", true));
    }

    // Job 3: the bottom navigation.
    @Test
    public void bottomNavigationOpensDrawersAndDialogs() {
        MainActivity a = start();
        BottomNavigationView nav = a.findViewById(R.id.navigation);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Menu opens the start drawer and Manage opens the end drawer, each after its animation is
        // settled.
        nav.setSelectedItemId(R.id.navigationMenu);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        nav.setSelectedItemId(R.id.navigationManage);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        nav.setSelectedItemId(R.id.navigationDonasi);
        // No premium() call here, so the donation dialog reports a free user.
        assertTrue(dialogText().contains("You are FREEMIUM User"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://tools-site.example/", shadowOf(a).getNextStartedActivity().getDataString());
        nav.setSelectedItemId(R.id.navigationTopup);
        assertTrue(dialogText().contains(a.getString(R.string.topup_now)));
        press(DialogInterface.BUTTON_POSITIVE);
        // Donation and top-up both link to the same site.
        assertEquals("https://tools-site.example/", shadowOf(a).getNextStartedActivity().getDataString());
    }

    // Job 3: the right drawer's gates for a free user.
    @Test
    public void rightDrawerItemsAskFreeUsersToBuy() {
        MainActivity a = start();
        int[] items = {R.id.nav_download_manager, R.id.nav_sensor, R.id.nav_display, R.id.nav_os,
                R.id.nav_battery, R.id.nav_dns, R.id.nav_network, R.id.nav_boostPerform,
                R.id.nav_cpuinfo, R.id.nav_root};
        for (int item : items) {
            // Counts toasts instead of reading their text, since each item only has to show one.
            int before = ShadowToast.shownToastCount();
            select(a, R.id.nav_view_right, item);
            assertEquals(before + 1, ShadowToast.shownToastCount());
        }
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(dialog());
    }

    // Job 3: the right drawer's screens for a premium user.
    @Test
    public void rightDrawerItemsStartTheirScreens() {
        premium();
        MainActivity a = start();
        select(a, R.id.nav_view_right, R.id.nav_boostPerform);
        assertEquals(OverclockActivity.class.getName(), started(a));
        // Overclock leaves the home screen open; the sensor item finishes it.
        assertFalse(a.isFinishing());
        select(a, R.id.nav_view_right, R.id.nav_sensor);
        assertEquals(GyroscopeActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
        select(a, R.id.nav_view_right, R.id.nav_dns);
        assertEquals(DNSChangerActivity.class.getName(), started(a));
        select(a, R.id.nav_view_right, R.id.nav_root);
        assertEquals(RootActivity.class.getName(), started(a));
        select(a, R.id.nav_view_right, R.id.nav_network);
        // The network item opens the system's RadioInfo component by class name.
        assertEquals("com.android.settings.RadioInfo", started(a));
    }

    // Job 3: display, OS and battery tune-ups run their dialog chains to the success dialog.
    @Test
    public void tuneUpItemsEndInTheSuccessDialog() {
        premium();
        MainActivity a = start();
        int[] items = {R.id.nav_display, R.id.nav_os, R.id.nav_battery};
        for (int item : items) {
            select(a, R.id.nav_view_right, item);
            // The success dialog is not up at once. After 20 s of looper time it asks for a
            // restart, and it is dismissed so the next item starts clean.
            assertFalse(dialogText().contains("SUCCESS"));
            idle(20);
            assertTrue(dialogText().contains("Please restart the device"));
            dialog().dismiss();
        }
        // The battery item runs last, so its toast is the latest.
        assertEquals("Successfully optimizing your battery usage", ShadowToast.getTextOfLatestToast());
    }

    // Job 3: the left drawer's links and share.
    @Test
    public void leftDrawerOpensItsLinksAndShares() {
        MainActivity a = start();
        int[] items = {R.id.nav_instagram, R.id.nav_discord, R.id.nav_tiktok, R.id.nav_youtube,
                R.id.nav_tutor, R.id.nav_tele};
        // Parallel with items; the tutorial item also goes to YouTube.
        String[] hosts = {"www.instagram.com", "discord.gg", "www.tiktok.com", "www.youtube.com",
                "www.youtube.com", "t.me"};
        for (int i = 0; i < items.length; i++) {
            select(a, R.id.nav_view, items[i]);
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(hosts[i], view.getData().getHost());
        }
        select(a, R.id.nav_view, R.id.nav_share);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with this package's store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        assertFalse(a.isFinishing());
        select(a, R.id.nav_view, R.id.nav_privacy);
        assertEquals("https://tools-site.example/privacy.html", shadowOf(a).getNextStartedActivity().getDataString());
        // Privacy opens its page and finishes the home screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void darkModeFlipsTheNightModeAndRestartsTheScreen() {
        MainActivity a = start();
        try {
            select(a, R.id.nav_view, R.id.nav_dark_mode);
            // From the default mode the toggle lands on MODE_NIGHT_NO and stores "isNightMode" as
            // false.
            assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
            assertFalse(new GfxApplier(app, "").getBoolean("isNightMode", true));
            Intent restart = shadowOf(a).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            assertEquals(EMAIL, restart.getStringExtra("userEmailId"));
        } finally {
            // The default night mode is static, so it is restored here for the tests that follow.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Test
    public void logoutMarksTheUserFreeThenStops() {
        premium();
        MainActivity a = start();
        // The client PortalActivity leaves behind when it opens the home screen.
        PortalActivity.signInClient = GoogleSignIn.getClient(a, GoogleSignInOptions.DEFAULT_SIGN_IN);
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // The sign-out callback marks the user free, then AppUtils.isServiceRunning gets
        // getSystemService("") (hidden) = null before the preferences are cleared.
        assertThrows(NullPointerException.class, () -> idle(0));
        GfxApplier prefs = new GfxApplier(app, "");
        // The free flags are written before the throw; the screen does not finish.
        assertTrue(prefs.getBoolean("freemium", false));
        assertFalse(prefs.getBoolean("premium", true));
        assertFalse(prefs.getBoolean("Subscribed", true));
        assertFalse(a.isFinishing());
    }

    // Job 4: the battery broadcast fills the views, then stops at the RAM arc.
    @Test
    public void batteryBroadcastFillsTheBatteryViews() {
        MainActivity a = start();
        // Level 42 of scale 100 gives "42%". Temperature 365 is in tenths of a degree and gives
        // 36, with the fraction dropped.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 365)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        // AppUtils.updateMemoryProgress gets getSystemService("") (hidden) = null, so the RAM arc
        // and the storage wave are not reached.
        assertThrows(NullPointerException.class, () -> idle(0));
        assertEquals(a.getString(R.string.device) + " : " + (Build.BRAND + " " + Build.DEVICE).toUpperCase(),
                ((TextView) a.findViewById(R.id.txtDevice)).getText().toString());
        // No gyroscope is registered in this test, so the label reports it unavailable.
        assertEquals("Sensor Gyro : Not Available", ((TextView) a.findViewById(R.id.txtBattery)).getText().toString());
        assertEquals("Health : Good", ((TextView) a.findViewById(R.id.txtbatteryHealth)).getText().toString());
        WaveLoadingView level = a.findViewById(R.id.progresBattrey);
        // The wave view's title and progress are private fields, read by reflection.
        assertEquals("42%", ReflectionHelpers.getField(level, "centerTitle"));
        assertEquals(42, (int) ReflectionHelpers.getField(level, "progressValue"));
        assertEquals("36\u00b0C", ReflectionHelpers.getField(a.batteryProgress, "centerTitle"));
        assertEquals(36, (int) ReflectionHelpers.getField(a.batteryProgress, "progressValue"));
    }

    // Job 5: the banner shows its four pages; a page click opens its dialog.
    @Test
    public void bannerPagesOpenTheirDialogs() {
        MainActivity a = start();
        // The banner wraps a ViewPager2, whose first child is its RecyclerView.
        ViewPager2 pager = (ViewPager2) a.bannerPager.getChildAt(0);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        assertEquals(4, pages.getAdapter().getItemCount());
        String[] titles = {"Buy T-Shirt", "Buy Totebag", "Buy Jersey", a.getString(R.string.topup_now)};
        for (int i = 0; i < titles.length; i++) {
            // Jumps without animation, then idles so the page's view holder is laid out.
            pager.setCurrentItem(i, false);
            idle(0);
            View page = pages.findViewHolderForAdapterPosition(i).itemView;
            assertTrue(((android.widget.ImageView) page).getDrawable() != null);
            page.performClick();
            assertTrue(dialogText().contains(titles[i]));
        }
        press(DialogInterface.BUTTON_POSITIVE);
        // The last page is top-up; its positive button opens the site.
        assertEquals("https://tools-site.example/", shadowOf(a).getNextStartedActivity().getDataString());
    }

    // Job 6: the feature-manager popup uninstalls and installs the modules; results update labels.
    @Test
    public void featureManagerUninstallsAndDownloadsModules() {
        premium();
        MainActivity a = start();
        // All four modules are installed, so every label starts as installed.
        for (String m : MODULES) install("app.example.gametools." + m);
        select(a, R.id.nav_view_right, R.id.nav_download_manager);
        View popup = dialog().getWindow().getDecorView();
        int[] buttons = {R.id.DownCODM, R.id.DownGI, R.id.DownML, R.id.DownSM};
        int[] labels = {R.id.DownCODM_desc, R.id.DownGI_desc, R.id.DownML_desc, R.id.DownSM_desc};
        for (int i = 0; i < MODULES.length; i++) {
            TextView label = popup.findViewById(labels[i]);
            assertEquals(a.getString(R.string.installed), label.getText().toString());
            popup.findViewById(buttons[i]).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
            ShadowActivity.IntentForResult uninstall = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
            assertEquals("package:app.example.gametools." + MODULES[i], uninstall.intent.getDataString());
            // Request codes run 10, 20, 30, 40 in MODULES order.
            assertEquals(10 * (i + 1), uninstall.requestCode);
            // A RESULT_OK uninstall result flips the label and shows a toast ending in "Success".
            shadowOf(a).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
            assertEquals(a.getString(R.string.not_installed), label.getText().toString());
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Success"));
        }
        dialog().dismiss();
        // CODM is removed, so the reopened popup offers its download.
        shadowOf(app.getPackageManager()).deletePackage("app.example.gametools.codm");
        select(a, R.id.nav_view_right, R.id.nav_download_manager);
        dialog().getWindow().getDecorView().findViewById(R.id.DownCODM).performClick();
        assertTrue(dialogText().contains(a.getString(R.string.title_down_codm)));
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult download = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(99, download.requestCode);
        assertEquals("https://play.google.com/store/apps/details?id=app.example.gametools.codm",
                download.intent.getDataString());
        shadowOf(a).receiveResult(download.intent, Activity.RESULT_CANCELED, null);
        // A cancelled download result gets its own toast.
        assertEquals("The user cancelled module installation", ShadowToast.getTextOfLatestToast());
    }

    // Job 7: the CPU-info popup.
    @Test
    public void cpuInfoPopupShowsDeviceCpuAndScreenValues() {
        premium();
        MainActivity a = start();
        select(a, R.id.nav_view_right, R.id.nav_cpuinfo);
        String info = dialogText();
        assertTrue(info.contains("Model : " + Build.MODEL.toUpperCase()));
        // Both ABIs pinned by start appear, joined by " / ".
        assertTrue(info.contains("CPU Architecture : arm64-v8a / armeabi-v7a (New)"));
        assertTrue(info.contains("Screen Resolution : "));
        assertTrue(info.contains("Android Version : " + Build.VERSION.RELEASE));
    }

    // Mended slip: Build.SUPPORTED_ABIS[1] on a device with one ABI.
    @Test
    public void cpuInfoPopupOnAOneAbiDevice() {
        premium();
        MainActivity a = start();
        // Set after start but before the popup, which reads the ABIs when it opens. The empty
        // second slot leaves two spaces.
        ShadowBuild.setSupportedAbis(new String[]{"x86_64"});
        select(a, R.id.nav_view_right, R.id.nav_cpuinfo);
        assertTrue(dialogText().contains("CPU Architecture : x86_64 /  (New)"));
    }

    // Job 8: back closes an open drawer, else asks for a second press, then leaves.
    @Test
    public void backClosesTheDrawerThenNeedsTwoPresses() {
        MainActivity a = start();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Opened without animation; the back press below closes it, and settle runs the closing
        // slide.
        drawer.openDrawer(GravityCompat.END, false);
        a.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        a.onBackPressed();
        // With no drawer open, the first press only warns.
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // After 2 s the earlier press no longer counts, so this press warns again and only the
        // next one finishes.
        idle(2);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
