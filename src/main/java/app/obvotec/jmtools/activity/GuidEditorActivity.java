/*
 * Screen that shows the guid editor layout with a banner ad and, on back, returns to MainActivity
 * carrying the same target package it was opened with. onCreate reads targetPkg from the launching
 * intent, builds the settings object, gets a billing processor from AppUtils and initializes it if
 * needed, then passes both settings and that processor to AdManager to load the banner. onDestroy
 * releases the billing processor and destroys the ad view that onCreate created. onStart and
 * onResume each run AppUtils' network check.
 */
package app.obvotec.jmtools.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.anjlab.android.iab.v3.BillingProcessor;

import app.obvotec.jmtools.R;

import app.base.BaseActivity;

import com.applovin.mediation.ads.MaxAdView;

import app.gfx.GfxApplier;

import app.strings.StringDecoder;

import app.db.AdManager;
import app.db.AppUtils;

public class GuidEditorActivity extends BaseActivity {
    /**
     * Extra key used both to read targetPkg from the incoming intent and to pass it on to
     * MainActivity.
     */
    public static final String EXTRA_KEY = StringDecoder.decode("", "");
    public MaxAdView adView;
    public String targetPkg;
    public BillingProcessor guidManager;
    public GfxApplier settings;
    public AdManager adManager;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // targetPkg is forwarded as read in onCreate, so it is null here when the launching intent
        // carried no extras.
        startActivity(new Intent(this, MainActivity.class).putExtra(EXTRA_KEY, targetPkg));
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The orientation request is made only below API 26; from API 26 on, the activity keeps
        // whatever orientation it already has.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setContentView(R.layout.activity_guid_editor);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        settings = new GfxApplier(this, "");
        // Without extras targetPkg stays null.
        if (getIntent().getExtras() != null) {
            String string = EXTRA_KEY;
            targetPkg = getIntent().getExtras().getString(string);
        }
        guidManager = new AppUtils().initBilling(this, settings);
        // Calling initialize only when isInitialized is false keeps a processor that AppUtils may
        // return already set up from being initialized twice.
        if (!guidManager.isInitialized()) {
            guidManager.initialize();
        }
        // AdManager is created after billing so it receives the processor in its initialized state
        // along with the same settings object.
        adManager = new AdManager(this, settings, null, StringDecoder.decode("", ""), guidManager);
        adView = adManager.loadBanner("", (RelativeLayout) findViewById(R.id.adViewContainer), true);
    }

    @Override
    public void onDestroy() {
        // Both checks guard against onCreate having stopped before these fields were assigned.
        BillingProcessor controller = guidManager;
        if (controller != null) {
            controller.release();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.checkNetworkAvailable(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.checkNetworkAvailable(this);
    }
}
