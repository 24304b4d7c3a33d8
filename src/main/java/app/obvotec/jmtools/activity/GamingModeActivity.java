/*
 * Shows the user's installed non-system apps that match games saved in the local GameDatabase,
 * with swipe-to-remove, ads, billing and a sign-in check around them. onCreate builds the UI and
 * saves a default BoostProfile built from the current brightness, ring and media volume and Wi-Fi
 * state, then wires the adapter and the swipe helper. Loading the list needs the write-settings
 * permission first and then an enabled accessibility service from this package; each missing step
 * opens a settings screen with request code 102 or 103, and onActivityResult either moves on to
 * the next step or finishes the activity. AppLoadTask matches the apps off the main thread and
 * hands the result to gamingApps and the adapter on the UI thread.
 */
package app.obvotec.jmtools.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.models.GameDatabase;

import app.db.AdManager;
import app.db.AppUtils;
import app.db.SwipeDeleteCallback;

import app.gfx.AppStat;
import app.gfx.BoostProfile;
import app.gfx.GfxApplier;
import app.gfx.SelectableApp;

import app.strings.StringDecoder;

import com.anjlab.android.iab.v3.BillingProcessor;

import com.flaviofaria.kenburnsview.Transition;

import androidx.core.content.ContextCompat;

import app.base.BaseActivity;
import base.PermissionHelper;

import adapter.GameListAdapter;

import com.applovin.mediation.ads.MaxAdView;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class GamingModeActivity extends BaseActivity implements KenBurnsView.TransitionListener {

    /**
     * Key used both to read the user id from the launching intent and to pass it on to
     * MainActivity and SettingsActivity, so all three screens must agree on it.
     */
    public static final String EXTRA_UID = StringDecoder.decode("", "");

    /**
     * Counts finished transitions of bgCard1 only; onTransitionEnd resets it once it reaches 2, so
     * between calls it is 0 or 1.
     */
    public int flipCount = 0;
    public String userId;
    /**
     * Starts as the empty list given to the adapter and is replaced as a whole by AppLoadTask;
     * onResume and onPostExecute read its size to decide whether the tap hint shows.
     */
    public List<SelectableApp> gamingApps;
    public FloatingActionButton settingsButton;
    public ViewFlipper viewFlipper;
    public KenBurnsView bgCard1, bgCard2;
    public FirebaseAuth firebaseAuth;

    public RecyclerView recyclerView;
    public GameListAdapter adapter;
    public GameDatabase gameDatabase;
    public AdManager adManager;
    /**
     * Created in onCreate, handed to AdManager, and released in onDestroy.
     */
    public BillingProcessor adController;
    public MaxAdView adView;

    public GfxApplier config;
    public TextView tapText;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only below Android O is the orientation set to unspecified; on O and later the declared
        // orientation is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        setContentView(R.layout.activity_game);

        // Both translucent flags are set after the content view, so the layout draws behind the
        // status and navigation bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        firebaseAuth = FirebaseAuth.getInstance();
        // show() does not block, so onCreate carries on with no signed-in user; AlertDialog
        // dismisses itself after a button press, so the dismiss listener, and with it exitApp,
        // also runs after the negative button.
        if (firebaseAuth.getCurrentUser() == null) {
            new AlertDialog.Builder(this)
                    .setTitle(StringDecoder.decode("", ""))
                    .setMessage(StringDecoder.decode("", ""))
                    .setPositiveButton(StringDecoder.decode("", ""), this::restartApp)
                    .setNegativeButton(StringDecoder.decode("", ""), this::finishActivity)
                    .setOnDismissListener(GamingModeActivity::exitApp)
                    .create().show();
        }
        config = new GfxApplier(this, "");

        // Extras take priority over the signed-in user; a bundle without the EXTRA_UID key still
        // leaves userId null, and the fallback gives null when no one is signed in.
        if (getIntent().getExtras() != null){
            userId = getIntent().getExtras().getString(EXTRA_UID);
        } else {
            FirebaseUser user = firebaseAuth.getCurrentUser();
            userId = user != null ? user.getEmail() : null;
        }

        // The billing processor is initialized only if it is not already, so a repeated onCreate
        // does not initialize it twice.
        adController = new AppUtils().initBilling(this, config);
        if (!adController.isInitialized())
            adController.initialize();

        // Ads
        adManager = new AdManager(this, config, null, StringDecoder.decode("", ""), adController);
        // Loaded early so onGamingMode can show the interstitial later without waiting.
        adManager.loadInterstitial(this);

        // The returned banner view is kept so onDestroy can destroy it.
        adView = adManager.loadBannerWithButtons("", (RelativeLayout) findViewById(R.id.adViewContainer),
                (FloatingActionButton) findViewById(R.id.addApp),
                (FloatingActionButton) findViewById(R.id.addApp2));

        // UI
        viewFlipper = findViewById(R.id.viewswitcher);
        bgCard1 = findViewById(R.id.image_gm_bg_card_1);
        // Only bgCard1 reports transitions, so flips follow its animation cycle alone.
        bgCard1.setTransitionListener(this);
        bgCard2 = findViewById(R.id.image_gm_bg_card_2);

        recyclerView = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressBar);
        tapText =findViewById(R.id.tapText);
        settingsButton = findViewById(R.id.settingsView);

        gameDatabase = GameDatabase.getInstance(this);

        // Default profile, saved under the default app name
        BoostProfile launcherModel = new BoostProfile();
        launcherModel.setPackageName(getString(R.string.default_app));
        launcherModel.setGameMode(true);
        launcherModel.setEqualizerEnabled(false);
        // Stores whether Wi-Fi is connected right now, as judged by isWifiConnected.
        launcherModel.setWifiEnabled(isWifiConnected());
        launcherModel.setBrightnessEnabled(true);

        try {
            // Reads the current system value; if the setting is missing, the profile falls back to
            // a brightness of 30.
            int brightness = Settings.System.getInt(getContentResolver(), StringDecoder.decode("", ""));
            launcherModel.setBrightness(brightness);
        } catch (Settings.SettingNotFoundException e) {
            launcherModel.setBrightness(30);
            e.printStackTrace();
        }

        // If the audio service is not available, both stream volumes stay at 0 below.
        AudioManager audio = (AudioManager) getSystemService(StringDecoder.decode("", ""));
        int vol = 0;
        if (audio != null) {
           vol = audio.getStreamVolume(AudioManager.STREAM_RING);
        }
        launcherModel.setRingtoneEnabled(true);
        launcherModel.setRingtoneVolume(vol);

        int vol2 = 0;
        if (audio != null) {
            vol2 = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        launcherModel.setMediaEnabled(true);
        launcherModel.setMediaVolume(vol2);
        launcherModel.setClearEnabled(false);
        launcherModel.setNotifyEnabled(false);

        // A failing save is only logged, so the screen still opens; this runs on every onCreate,
        // including recreation after rotation.
        try {
            gameDatabase.saveGame(launcherModel);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        gamingApps = new ArrayList<>();
        // The adapter gets the user id and the ad manager along with the list; AppLoadTask later
        // replaces its data through updateGames.
        adapter = new GameListAdapter(this, gamingApps, userId, adManager);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Runs after the adapter is set, because the swipe callbacks read it back from the
        // RecyclerView.
        setupSwipeHelper();
    }

    @Override
    public void onResume() {
        // On the first resume the list is still empty, so the hint stays visible until a load
        // finishes.
        if (gamingApps.size() > 0) {
            tapText.setVisibility(View.GONE);
        } else {
            tapText.setVisibility(View.VISIBLE);
        }

        // Android O and later use PermissionHelper's refresh, older versions its legacy variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PermissionHelper.refreshApps(this);
        } else {
            PermissionHelper.refreshAppsLegacy(this);
        }

        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result is forwarded with its request code, so PermissionHelper decides what a grant
        // or denial leads to.
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The adapter sees every result first; here only 102 and 103 are handled, so 101 from the
        // app details screen leads to nothing in this method.
        adapter.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 102:
                // Result of the write-settings request: when granted, the next step is the
                // accessibility check; when denied, the activity closes.
                if (Settings.System.canWrite(this)) {
                    if (!isAccessibilityServiceEnabled()) {
                        Intent accessibilityIntent = new Intent(StringDecoder.decode("", ""));
                        accessibilityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(accessibilityIntent, 103);
                    } else {
                        PermissionHelper.refreshApps(this);
                    }
                } else {
                    finish();
                }
                break;
            case 103:
                // Result of the accessibility settings screen: the service still off closes the
                // activity; hasWriteSettingsPermission asks for the permission again if it was
                // lost in the meantime.
                if (!isAccessibilityServiceEnabled()) {
                    finish();
                } else {
                    if (hasWriteSettingsPermission()) {
                        PermissionHelper.refreshApps(this);
                    }
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The network check runs each time the activity becomes visible.
        AppUtils.checkNetworkAvailable(this);

        // The background animations resume here and pause in onStop, so they only run while the
        // screen is visible.
        bgCard1.resume();
        bgCard2.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        bgCard1.pause();
        bgCard2.pause();
    }

    @Override
    public void onBackPressed(){
        // The default back handling runs first, then MainActivity is opened with the user id and
        // this activity finishes.
        super.onBackPressed();

        if (userId != null && !userId.isEmpty()) {
            startActivity(new Intent(this, MainActivity.class)
                    .putExtra(EXTRA_UID, userId));

        } else {

            // Throws NullPointerException when there is no userId and also no signed-in user.
            FirebaseUser user =  Objects.requireNonNull(firebaseAuth.getCurrentUser());
            startActivity(new Intent(this, MainActivity.class)
                    .putExtra(EXTRA_UID, user.getEmail()));
        }

        finish();
    }

    /**
     * Takes a View so it can act as a click handler; the version check picks between
     * PermissionHelper's add flow and its legacy one.
     */
    public void onAddApp(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PermissionHelper.addApp(this);
        } else {
            PermissionHelper.addAppLegacy(this);
        }
    }

    /**
     * Both checks must pass before loading; hasWriteSettingsPermission already opens the
     * permission screen when it returns false, so the early return needs no further action.
     */
    public void refreshGamingApps() {
        if (!hasWriteSettingsPermission()) {
            return;
        }

        if (isAccessibilityServiceEnabled()) {
            SharedPreferences getPrefs = PreferenceManager
                    .getDefaultSharedPreferences(this);

            boolean isTrue = getPrefs.getBoolean
                    (getString(R.string.global_settings), false);
            // The global-settings preference only changes the settings icon; it does not affect
            // which apps are loaded.
            if (isTrue) {
                // Change icons color when global settings activated
                settingsButton.setImageDrawable(getDrawable(R.drawable.ic_settings_select));
            } else {
                settingsButton.setImageDrawable(getDrawable(R.drawable.ic_settings));
            }
            // A new task is created on each call because an AsyncTask instance can only be
            // executed once.
            new AppLoadTask().execute();
        } else {
            Intent accessibilityIntent = new Intent(StringDecoder.decode("", ""));
            accessibilityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(accessibilityIntent, 103);
        }
    }

    /**
     * Runs the same checks, icon update and load as refreshGamingApps.
     */
    public void refreshGamingAppsNow() {
        if (!hasWriteSettingsPermission()) {
            return;
        }

        if (isAccessibilityServiceEnabled()) {
            SharedPreferences getPrefs = PreferenceManager
                    .getDefaultSharedPreferences(this);

            boolean isTrue = getPrefs.getBoolean
                    (getString(R.string.global_settings), false);
            if (isTrue) {
                settingsButton.setImageDrawable(getDrawable(R.drawable.ic_settings_select));
            } else {
                settingsButton.setImageDrawable(getDrawable(R.drawable.ic_settings));
            }
            new AppLoadTask().execute();
        } else {
            Intent accessibilityIntent = new Intent(StringDecoder.decode("", ""));
            accessibilityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(accessibilityIntent, 103);
        }
    }

    /**
     * Opens the settings screen for the global profile: the package-name extra carries the global
     * value, not a real package.
     */
    public void onSettings(View v) {
        startActivity(new Intent(this, SettingsActivity.class)
                .putExtra(EXTRA_UID, userId)
                .putExtra(getString(R.string.pkgName), getString(R.string.global))
                .putExtra(getString(R.string.app_name), getString(R.string.global_settings)));
    }

    /**
     * Adds a launcher shortcut that reopens this activity, then shows an interstitial and a toast.
     */
    public void onGamingMode(View b) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager =
                    getSystemService(ShortcutManager.class);

            Intent gamingModeIntent = new Intent(GamingModeActivity.this, GamingModeActivity.class);
            gamingModeIntent.setAction(StringDecoder.decode("", ""));

            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(this, StringDecoder.decode("", ""))
                    .setIntent(gamingModeIntent)
                    .setShortLabel(StringDecoder.decode("", ""))
                    .setLongLabel(StringDecoder.decode("", ""))
                    .setDisabledMessage(StringDecoder.decode("", ""))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_launcher_round))
                    .build();

            // setDynamicShortcuts is used when none exist yet, and addDynamicShortcuts otherwise,
            // which keeps the other dynamic shortcuts in place.
            if (shortcutManager.getDynamicShortcuts().isEmpty()) {
                shortcutManager.setDynamicShortcuts(Arrays.asList(shortcutInfo));
            } else {
                shortcutManager.addDynamicShortcuts(Arrays.asList(shortcutInfo));
            }
        } else {
            // Before Android O the shortcut is requested with a broadcast whose extras carry the
            // name, the icon resource and the intent to launch.
            Intent shortCut = new Intent(StringDecoder.decode("", ""));
            shortCut.putExtra(StringDecoder.decode("", ""), false);

            shortCut.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            final Intent.ShortcutIconResource iconResource =
                    Intent.ShortcutIconResource.fromContext(
                            this,
                            R.drawable.ic_launcher_round
                    );

            shortCut.putExtra(StringDecoder.decode("", ""), iconResource);
            shortCut.putExtra(
                    StringDecoder.decode("", ""),
                    new Intent(this, GamingModeActivity.class)
            );
            sendBroadcast(shortCut);
        }

        // The interstitial preloaded in onCreate is shown here on both branches.
        adManager.showInterstitialAd(false, true);

        Toast.makeText(this,
                StringDecoder.decode("", ""),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTransitionStart(Transition transition) {

    }

    // Flips the background card every second transition
    @Override
    public void onTransitionEnd(Transition transition) {
        // Example: the first transition end sets the count to 1, the second reaches 2, so the
        // flipper shows the next card and the count goes back to 0.
        flipCount++;
        if (flipCount == 2) {
            viewFlipper.showNext();
            flipCount = 0; // Reset count
        }
    }

    // Swipe left to remove a game from the list
    public final void setupSwipeHelper() {
        // Drag directions are 0 and swipe is left only, so rows can't be reordered.
        SwipeDeleteCallback swipeHandler = new SwipeDeleteCallback(0,
                ItemTouchHelper.LEFT, this) {
            // Swiped item is marked for removal
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

                // The position comes from the adapter and is handed to markForRemoval; the row is
                // marked, not deleted here.
                int position=viewHolder.getAdapterPosition();
                // Reassigns the activity's adapter field from the RecyclerView's current adapter.
                adapter = (GameListAdapter) recyclerView.getAdapter();
                adapter.markForRemoval(position);
            }

            // Items already pending removal can't be swiped again
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // Here recyclerView is the callback's parameter, which hides the field of the same
                // name.
                int p = viewHolder.getAdapterPosition();
                adapter = (GameListAdapter) recyclerView.getAdapter();
                // Returning 0 turns off swiping for a row already marked, so it can't be marked
                // twice.
                if (adapter.isPendingRemoval(p)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The swipe background gets an empty label and the card color.
        swipeHandler.setText("");
        swipeHandler.setColor(ContextCompat.getColor(this, R.color.cardBlackColor));
    }

    /**
     * The dialog can't be cancelled from outside; the positive button closes it and opens this
     * app's details screen, the negative one just closes it.
     */
    public void showConfirmDialog() {
        AlertDialog.Builder gameModeDialog = new AlertDialog.Builder(this);
        gameModeDialog.setTitle(StringDecoder.decode("", ""));
        gameModeDialog.setMessage(StringDecoder.decode("", ""));
        gameModeDialog.setCancelable(false).setPositiveButton(StringDecoder.decode("", ""), (dialog, which) -> cancelAndOpenSettings(dialog, which))
                .setNegativeButton(StringDecoder.decode("", ""), (dialog, which) -> dismissDialog(dialog, which)).create();

        AlertDialog dialog = gameModeDialog.show();
        // The animation is set on the window of the dialog returned by show().
        dialog.getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
    }

    /**
     * Uses the same two checks as refreshGamingApps, then opens AppsListActivity instead of
     * loading the list.
     */
    public void openAppPicker() {
        if (!hasWriteSettingsPermission()) {
            return;
        }

        if (isAccessibilityServiceEnabled()) {
            Intent i = new Intent(GamingModeActivity.this, AppsListActivity.class);
            startActivity(i);
        } else {
            Intent accessibilityIntent = new Intent(StringDecoder.decode("", ""));
            accessibilityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(accessibilityIntent, 103);
        }
    }

    /**
     * The data Uri is built from a scheme and this package name; request code 101 is only passed
     * on to the adapter in onActivityResult.
     */
    public void openAppDetailsSettings() {
        Intent detailsIntent = new Intent(StringDecoder.decode("", ""));
        detailsIntent.setData(Uri.fromParts(StringDecoder.decode("", ""), getPackageName(), null));

        startActivityForResult(detailsIntent, 101);
    }

    /**
     * Request code 102 brings the result back to onActivityResult, which goes on to the
     * accessibility check or finishes.
     */
    public final void requestWriteSettings() {
        Intent intent = new Intent(StringDecoder.decode("", ""));
        intent.setData(Uri.parse(StringDecoder.decode("", "") + getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivityForResult(intent, 102);
    }

    /**
     * Runs the same checks and actions as openAppPicker.
     */
    public void openAppPickerOrSettings() {
        // First check for WRITE_SETTINGS
        if (!hasWriteSettingsPermission()) {
            return;
        }

        // Check for Accessibility Service
        if (isAccessibilityServiceEnabled()) {
            Intent i = new Intent(GamingModeActivity.this, AppsListActivity.class);
            startActivity(i);
        } else {
            Intent accessibilityIntent = new Intent(StringDecoder.decode("", ""));
            accessibilityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(accessibilityIntent, 103);
        }
    }

    // App loading
    public class AppLoadTask extends AsyncTask<String, String, String> {

        /**
         * The progress bar appears before the background work starts and is hidden in
         * onPostExecute.
         */
        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            // The slow matching runs on the background thread; the assignment is posted to the UI
            // thread and queued ahead of onPostExecute, so the new list is in place when its size
            // is read there.
            List<SelectableApp> apps = loadMatchedApps();
            runOnUiThread(() -> {
                gamingApps = apps;
                adapter.updateGames(apps);
            });
            // The String result is not used; onPostExecute reads gamingApps instead.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (gamingApps.size() > 0) {
                tapText.setVisibility(View.GONE);
            } else {
                tapText.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Has a side effect: when the permission is missing it also opens the request screen with code
     * 102 before returning false.
     */
    public final boolean hasWriteSettingsPermission() {
        if (Settings.System.canWrite(this)) {
            return true;
        }
        requestWriteSettings();
        return false;
    }

    // Check if there is any connectivity to a Wifi network
    public final boolean isWifiConnected() {
        // Returns false when the service is missing or Wi-Fi is off; a network id of -1 means the
        // device is not joined to any network.
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(StringDecoder.decode("", ""));

        if (wifiManager == null) {
            return false;
        }
        if (!wifiManager.isWifiEnabled()) {
            return false;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info.getNetworkId() == -1) { // == -1 disconnected, != -1 connected
            return false;
        }
        return true;
    }

    /**
     * Each saved AppStat is compared by app name with each installed app's label, so 3 saved games
     * and 50 installed apps give 150 comparisons; two installed apps sharing a label both match,
     * and a matched app takes its locked flag from the saved record.
     */
    public List<SelectableApp> loadMatchedApps() {
        List<SelectableApp> gamingApps = new ArrayList<>();
        // Get all the games that saved in database
        List<AppStat> updateAllApps = gameDatabase.settingDao().getAll();

        // The installed list is built once before the loops, not on each pass.
        final List<SelectableApp> packageList = getInstalledUserApps();
        for (int i = 0; i < updateAllApps.size(); i++) {
            for (int j = 0; j < packageList.size(); j++) {
                if (updateAllApps.get(i).getAppName().contentEquals(
                        packageList.get(j).getLabel())) {


                    packageList.get(j).setLocked(updateAllApps.get(i).isLocked());
                    gamingApps.add(packageList.get(j));
                }
            }
        }

        return gamingApps;
    }

    /**
     * Loads the label and icon of every installed package, which is why it is called from the
     * background task.
     */
    public final List<SelectableApp> getInstalledUserApps() {
        List<SelectableApp> apps = new ArrayList<>();
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);

        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (!isSystemApp(p)) {
                String appName = p.applicationInfo.loadLabel(getPackageManager()).toString();
                String pkgName = p.applicationInfo.packageName;
                Drawable icon = p.applicationInfo.loadIcon(getPackageManager());

                apps.add(new SelectableApp(pkgName, appName, icon));
            }
        }
        return apps;
    }

    /**
     * Tests the FLAG_SYSTEM bit; updated system apps keep this bit, so they are left out as well.
     */
    public final boolean isSystemApp(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Splits the secure setting into entries, turns each into a ComponentName and returns true if
     * any belongs to this package; a null or empty setting gives false, and entries that don't
     * parse are skipped.
     */
    public final boolean isAccessibilityServiceEnabled() {
        String enabledServices = Settings
                .Secure.getString(getContentResolver(), StringDecoder.decode("", ""));
        if (enabledServices != null && !TextUtils.isEmpty(enabledServices)) {
            String[] enabledServicesNameList = enabledServices.split(StringDecoder.decode("", ""));
            for (int i = 0; i < enabledServicesNameList.length; i++) {
                final ComponentName enabledService = ComponentName
                        .unflattenFromString(enabledServicesNameList[i]);

                if (enabledService != null && TextUtils.equals(getPackageName(), enabledService.getPackageName())) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Ends the whole process; it is static because it uses nothing from the activity.
     */
    public static void exitApp(DialogInterface dialog) {
        System.exit(0);
    }

    private void finishActivity(DialogInterface dialog, int which) {
        finish();
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void cancelAndOpenSettings(DialogInterface dialog, int which) {
        dialog.cancel();
        openAppDetailsSettings();
    }

    /**
     * Starts this app's launch intent, finishes this activity and then ends the process.
     */
    private void restartApp(DialogInterface dialog, int which) {
        Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(mStartActivity);
        finish();
        System.exit(0);
    }

    @Override
    public void onDestroy() {
        // Both are null-checked, so an onCreate that stopped before creating them does not make
        // this throw.
        if (adController != null) {
            adController.release();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Only calls the superclass; nothing here pauses the ads or animations, which onStop handles
     * for the backgrounds.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}
