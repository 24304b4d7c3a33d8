/*
 * Runs an on-device root check and shows its result. Clicking the floating button hides the
 * button, clears the eleven check icons and the status text, and starts a VerificationTask with
 * the icon list. The task reports back through onVerified, which brings the button back, shows a
 * pass or fail status and the disclaimer, and asks the ad manager for an interstitial. The billing
 * processor is built in onCreate before the AdManager that uses it, and is released in onDestroy.
 */
package app.obvotec.jmtools.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.obvotec.jmtools.R;

import com.anjlab.android.iab.v3.BillingProcessor;

import app.base.BaseActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.db.AdManager;
import app.db.AppUtils;

import app.gfx.GfxApplier;

import java.util.ArrayList;

import app.strings.StringDecoder;

import task.VerificationTask;

public class RootActivity extends BaseActivity implements VerificationTask.VerificationListener {
    /**
     * Key used to read an extra from the intent that started this screen and pass it on to
     * MainActivity on back.
     */
    public static final String EXTRA_KEY = StringDecoder.decode("", "");

    /**
     * Raw list of the eleven check ImageViews; resetIcons casts it back to ImageView elements.
     */
    public ArrayList checkIcons;

    public BillingProcessor checkSession;

    public GfxApplier config;

    public AdManager adManager;

    public FloatingActionButton fab;

    public TextView statusText;

    public TextView disclaimerText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The portrait lock is requested only below Android O (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_root);

        // The translucent status and navigation flags let the layout draw under both system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);


        config = new GfxApplier(this, "");
        // The billing processor must exist and be initialized before the AdManager, which receives
        // it.
        checkSession = new AppUtils().initBilling(this, config);
        if (!checkSession.isInitialized()) checkSession.initialize();
        adManager = new AdManager(this, config, null, StringDecoder.decode("", ""), checkSession);
        // The interstitial is loaded now so onVerified can show it when a check finishes.
        adManager.loadInterstitial(this);

        statusText = (TextView) findViewById(R.id.content_main_is_rooted_text);
        disclaimerText = (TextView) findViewById(R.id.content_mainisRootedTextDisclaimer);
        ImageView check1 = (ImageView) findViewById(R.id.content_main_root_check_image_1);
        ImageView check2 = (ImageView) findViewById(R.id.content_main_root_check_image_2);
        ImageView check3 = (ImageView) findViewById(R.id.content_main_root_check_image_3);
        ImageView check4 = (ImageView) findViewById(R.id.content_main_root_check_image_4);
        ImageView check5 = (ImageView) findViewById(R.id.content_main_root_check_image_5);
        ImageView check6 = (ImageView) findViewById(R.id.content_main_root_check_image_6);
        ImageView check7 = (ImageView) findViewById(R.id.content_main_root_check_image_7);
        ImageView check8 = (ImageView) findViewById(R.id.content_main_root_check_image_8);
        ImageView check9 = (ImageView) findViewById(R.id.content_main_root_check_image_9);
        ImageView check10 = (ImageView) findViewById(R.id.content_main_root_check_image_10);
        ImageView check11 = (ImageView) findViewById(R.id.content_main_root_check_image_11);


        // Icons are added in id order 1 to 11, and this same list is handed to VerificationTask
        // and walked by resetIcons.
        checkIcons = new ArrayList<ImageView>();
        checkIcons.add(check1);
        checkIcons.add(check2);
        checkIcons.add(check3);
        checkIcons.add(check4);
        checkIcons.add(check5);
        checkIcons.add(check6);
        checkIcons.add(check7);
        checkIcons.add(check8);
        checkIcons.add(check9);
        checkIcons.add(check10);
        checkIcons.add(check11);


        fab = (FloatingActionButton) findViewById(R.id.floating_action_button);

        fab.setOnClickListener(this::onRootCheckClicked);
    }

    @Override
    public void onDestroy() {
        if (checkSession != null) {
            checkSession.release();
        }
        super.onDestroy();
    }


    public final void resetIcons() {
        // Each run starts blank: the status is hidden and every icon drawable is cleared, but the
        // disclaimer is left as it was.
        statusText.setVisibility(View.GONE);
        for (ImageView icons : (ArrayList<ImageView>) checkIcons
        ) {

            icons.setImageDrawable(null);

        }
    }

    private void onRootCheckClicked(View view) {
        // The button stays hidden until onVerified shows it again, so it cannot start a second
        // task while one is running.
        fab.setVisibility(View.GONE);
        resetIcons();
        VerificationTask verificationTask = new VerificationTask(this, this, checkIcons);
        verificationTask.execute(true);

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


    @Override
    public void onVerified(boolean isRooted) {
        // Callback from VerificationTask; the button is shown again so the check can be repeated.
        fab.setVisibility(View.VISIBLE);

        statusText.setText(isRooted ? StringDecoder.decode("", ""):StringDecoder.decode("", ""));
        adManager.showInterstitialAd(false,true);
        // The disclaimer appears only for a rooted result, and the status colour switches between
        // the fail and pass resources.
        disclaimerText.setVisibility(isRooted ? View.VISIBLE : View.GONE);
        statusText.setTextColor(isRooted ?
                getResources().getColor(R.color.fail) : getResources().getColor(R.color.pass));
        statusText.setVisibility(View.VISIBLE);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reads the extra this screen was started with and sends it to MainActivity under the same
        // key, after super.onBackPressed has begun closing this screen.
        Bundle extras = getIntent().getExtras();
        startActivity(
                new Intent(RootActivity.this, MainActivity.class).putExtra(EXTRA_KEY, extras.getString(EXTRA_KEY))
        );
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
