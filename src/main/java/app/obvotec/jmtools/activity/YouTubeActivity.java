/*
 * Shows a subscription screen with ads and three playlist shortcuts. onCreate binds the views,
 * resolves the user, starts the BillingProcessor, loads a banner and an interstitial through
 * AdManager and sets the subscription status from a stored flag. The subscribe button moves on to
 * MainActivity, through the interstitial when AdManager shows one, while each playlist card opens
 * a link built from baseUrl, a PLAYLIST_PATHS entry and a fixed suffix.
 */
package app.obvotec.jmtools.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.obvotec.jmtools.R;

import com.anjlab.android.iab.v3.BillingProcessor;

import app.base.BaseActivity;

import app.db.AppUtils;

import app.db.AdManager;

import app.gfx.GfxApplier;

import app.strings.StringDecoder;

import com.applovin.mediation.ads.MaxAdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

public class YouTubeActivity extends BaseActivity {
    /**
     * Holds the BillingProcessor from AppUtils.initBilling despite its name; it is passed to
     * AdManager and released in onDestroy.
     */
    public BillingProcessor adManager;
    public GfxApplier prefs;
    public TextView infoText, statusText;
    public Button subscribeButton;
    public MaxAdView adView;
    /**
     * Ad helper that owns the banner and interstitial and receives the intent set in
     * onSubscribeClicked.
     */
    public AdManager adNav;

    public static final String EXTRA_USER_ID = StringDecoder.decode("", "");
    public String logTag = YouTubeActivity.class.getSimpleName();
    public String userId;
    public FirebaseAuth firebaseAuth;

    /**
     * Indexed by openPlaylist with 0, 1 and 2, one entry per playlist card.
     */
    public static final String[] PLAYLIST_PATHS = {
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("",""),
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_subscribe);

        Window w = getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        prefs = new GfxApplier(this, "");

        infoText = findViewById(R.id.info_subscribe);
        subscribeButton = findViewById(R.id.subscribeButton);
        statusText = findViewById(R.id.status_subscribe);

        // Every step below sits in one try, so an exception, for example from getCurrentUser
        // returning null when no one is signed in, is only logged and skips the remaining setup,
        // including the click listeners.
        try {
            firebaseAuth = FirebaseAuth.getInstance();
            FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);

            Bundle extras = getIntent().getExtras();
            // An id passed by the caller wins; without extras the signed-in user's email is used.
            if (extras != null) {
                userId = extras.getString(EXTRA_USER_ID);
            } else {
                userId = firebaseAuth.getCurrentUser().getEmail();
            }

            adManager = new AppUtils().initBilling(this, prefs);

            if (!adManager.isInitialized()) {
                adManager.initialize();
            }

            // Donation status is checked only when this flag, which defaults to true, is set and
            // prefs.isReady() is false.
            if (prefs.getBoolean(StringDecoder.decode("", ""), true)) {
                if(!prefs.isReady())
                {
                    AppUtils.checkDonationStatus(this, adManager);
                }
            }

            adNav = new AdManager(this, prefs, null, StringDecoder.decode("", ""), adManager);
            adView = adNav.loadBanner(firebaseAuth.getCurrentUser().getEmail(), findViewById(R.id.adViewContainer), false);
            adNav.loadInterstitial(this);

            // A stored true flag marks the user as subscribed: the status turns to the pass colour
            // and the explanation is hidden.
            if (prefs.getBoolean(StringDecoder.decode("", ""), false)) {
                statusText.setText(getString(R.string.subscribed));
                statusText.setTextColor(getResources().getColor(R.color.pass));
                infoText.setVisibility(View.GONE);
            } else {
                statusText.setText(getString(R.string.subscribtions));
            }

            subscribeButton.setOnClickListener(this::onSubscribeClicked);

            // Inisialisasi ketiga playlist
            // Store the base part of the link
            baseUrl = StringDecoder.decode("", "");

            ((CardView) findViewById(R.id.playListYt1)).setOnClickListener(this::openFirstPlaylist);
            ((CardView) findViewById(R.id.playListYt2)).setOnClickListener(this::openSecondPlaylist);
            ((CardView) findViewById(R.id.playListYt3)).setOnClickListener(this::openThirdPlaylist);

        } catch (Exception e) {
            Log.e(logTag, String.valueOf(e.getMessage()));
        }
    }

    private void onSubscribeClicked(View view) {
        // These messages only inform; whatever the flags say, the method goes on to open
        // MainActivity.
        if (!prefs.getBoolean(StringDecoder.decode("", ""), false)) {
            if (prefs.getBoolean(StringDecoder.decode("", ""), true)) {
                Toast.makeText(this, getString(R.string.subscribtions), Toast.LENGTH_SHORT).show();
            } else {
                String popup = getString(R.string.enter).concat(StringDecoder.decode("", ""));

                subscribeButton.setText(popup);
                subscribeButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                Toast.makeText(this, getString(R.string.subscribtions_fail), Toast.LENGTH_SHORT).show();
            }
        }

        Intent intentNav = new Intent(this, MainActivity.class).putExtra(EXTRA_USER_ID, firebaseAuth.getCurrentUser().getEmail());
        // The intent is handed to AdManager before the ad is tried; when showInterstitialAd
        // returns false the activity starts it itself and finishes.
        adNav.setLaunchIntent(intentNav, true);

        if (!adNav.showInterstitialAd(false, false))
        {
            startActivity(intentNav);
            finish();
        }
    }

    public String baseUrl = "";

    private void openFirstPlaylist(View view) {
        openPlaylist(0);
    }

    private void openSecondPlaylist(View view) {
        openPlaylist(1);
    }

    private void openThirdPlaylist(View view) {
        openPlaylist(2);
    }

    private void openPlaylist(int index) {
        // The link is baseUrl, then PLAYLIST_PATHS[index], then a fixed suffix; this screen
        // finishes once it is launched.
        Intent myIntent = new Intent(StringDecoder.decode("", ""));
        myIntent.setData(Uri.parse(baseUrl + PLAYLIST_PATHS[index] + StringDecoder.decode("", "")));
        startActivity(myIntent);
        finish();
    }

    @Override
    public void onDestroy() {
        // Billing and the banner are released before super.onDestroy runs.
        if (adManager != null)
        {
            adManager.release();
        }
        if (adView != null)
        {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The returned availability is not used here.
        AppUtils.checkNetworkAvailable(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.checkNetworkAvailable(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
