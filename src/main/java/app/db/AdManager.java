/*
 * Wraps AppLovin MAX banner, MREC, interstitial and rewarded ads for one placement, and every
 * loader checks the same three-part condition on the settings store. Callers set follow-up actions
 * through setLaunchIntent and setKeys, load an ad, then call showInterstitialAd or showRewardedAd.
 * When an ad closes or fails, the ad listeners act on the shared flags dialogPending,
 * launchAfterAd and reloadOnFail. A follow-up either starts launchIntent and finishes the
 * activity, or shows an instruction dialog whose button applies graphics settings through
 * preferences. Failed full-screen loads are retried with exponential backoff, and a load error
 * whose message holds a decoded marker opens a purchase dialog instead.
 */
package app.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.obvotec.jmtools.R;

import app.gfx.GfxApplier;

import com.anjlab.android.iab.v3.BillingProcessor;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.concurrent.TimeUnit;

import static app.strings.StringDecoder.decode;

public class AdManager {
    /**
     * Passed to AppUtils.showBuyDialog whenever a load error message contains the decoded marker.
     */
    public BillingProcessor errorCallback;
    /**
     * showInterstitialAd sets this just before showing the ad, so the instruction dialog appears
     * after the interstitial is hidden or fails. Each listener path clears it before showing the
     * dialog, so the dialog shows once.
     */
    public boolean dialogPending = false;
    /**
     * When true, the interstitial and rewarded listeners start launchIntent and finish their
     * activity after the ad closes or fails.
     */
    public boolean launchAfterAd = false;
    /**
     * Every show call overwrites this. After an ad is hidden or fails to display, true makes the
     * listener start loading the next ad at once.
     */
    public boolean reloadOnFail = false;
    /**
     * setKeys sets these three fields together, and only onUnderstandClicked reads them. mode
     * picks the apply routine, targetKey names the preference holding the view-intent string, and
     * saveKey names the flag stored after a successful apply.
     */
    public String targetKey = "";
    public String saveKey = "";
    public String mode = "";
    public Intent launchIntent;
    public MaxInterstitialAd interstitialAd;
    public MaxRewardedAd rewardedAd;
    public final Activity hostActivity;
    /**
     * loadRewardedAd records this even when the gate is closed, so showRewardedAd can later create
     * the rewarded ad if none exists yet.
     */
    public Activity lastActivity;
    public final GfxApplier settings, preferences;
    public final String placement;
    /**
     * Counts consecutive interstitial load failures and serves as the backoff exponent. A
     * successful load resets it to 0.
     */
    public int retryCount;
    /**
     * Counts consecutive rewarded load failures, separate from retryCount, so the two backoffs
     * advance independently.
     */
    public int rewardRetryCount;

    public AdManager(Activity activity, GfxApplier settings, GfxApplier preferences, String placement, BillingProcessor error) {
        this.hostActivity = activity;
        this.settings = settings;
        this.preferences = preferences;
        this.placement = placement;
        this.errorCallback = error;
    }

    /**
     * Returns true only when a loaded rewarded ad is shown. Otherwise it starts a load and returns
     * false, so false means no ad appeared on this call.
     */
    public boolean showRewardedAd(boolean reload) {
        boolean shown = false;
        // Stored before the readiness check so the rewarded listener sees this caller's choice
        // when the ad closes.
        reloadOnFail = reload;
        if (rewardedAd != null && rewardedAd.isReady()) {
            shown = true;
            rewardedAd.showAd();
        } else {
            // With no ad object yet, loadRewardedAd creates one using the last activity passed to
            // it. If loadRewardedAd was never called, nothing happens.
            if (rewardedAd == null) {
                if (lastActivity != null)
                    loadRewardedAd(lastActivity);
                return shown;
            }
            // The ad exists but is not ready, so a fresh load is requested for the next attempt.
            rewardedAd.loadAd();
            Log.d(decode("", ""), decode("", ""));
        }
        return shown;
    }

    /**
     * lAA set to true makes the next hidden or failed full-screen ad start intent and finish the
     * activity that hosts the ad.
     */
    public void setLaunchIntent(Intent intent, boolean lAA) {
        launchIntent = intent;
        launchAfterAd = lAA;
    }

    public void setKeys(String tKey, String sKey, String m) {
        targetKey = tKey;
        saveKey = sKey;
        mode = m;
    }

    /**
     * Returns the banner view added to container, or null when the gate is closed. In that case
     * the container is left untouched.
     */
    public MaxAdView loadBanner(String bannerTitle, RelativeLayout container, boolean hideOnFail) {
        MaxAdView bannerAd = null;
        // Ads load only when a decoded settings flag is true, settings.isReady() is false, and a
        // per-placement flag (a decoded prefix plus placement) is true. Every loader below uses
        // the same gate.
        if (settings.getBoolean(decode("", ""), false) && !settings.isReady() && settings.getBoolean(decode("", "") + placement, false)) {
            ProgressDialog progressDialog = new ProgressDialog(hostActivity);
            // The dialog is always created but only shown for a non-empty title, so both callbacks
            // check the title again before dismissing it.
            if (!bannerTitle.isEmpty()) {
                progressDialog.setMessage(decode("", "") + bannerTitle + decode("", "") + hostActivity.getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            bannerAd = new MaxAdView(decode("", ""), hostActivity);
            bannerAd.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    // With hideOnFail, the container becomes visible once content arrives and is
                    // removed from layout on failure.
                    if (hideOnFail) {
                        container.setVisibility(View.VISIBLE);
                    }
                    if (!bannerTitle.isEmpty()) {
                        progressDialog.dismiss();
                    }
                    Log.d(decode("", ""), decode("", ""));
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {

                }

                @Override
                public void onAdHidden(MaxAd ad) {

                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    if (hideOnFail) {
                        container.setVisibility(View.GONE);
                    }
                    if (!bannerTitle.isEmpty()) {
                        progressDialog.dismiss();
                    }
                    // A matching error message opens the purchase dialog. Other errors are only
                    // logged, and this code schedules no banner retry.
                    if (error.getMessage().contains(decode("", "")))
                        AppUtils.showBuyDialog(hostActivity, errorCallback);
                    Log.d(decode("", ""), error.getMessage());
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.d(decode("", ""), error.getMessage());
                }

                @Override
                public void onAdClicked(MaxAd ad) {

                }

                @Override
                public void onAdExpanded(MaxAd ad) {

                }

                @Override
                public void onAdCollapsed(MaxAd ad) {

                }
            });
            // Banner height is 90 dp on tablets and 50 dp elsewhere, converted to pixels. For
            // example, at density 2.0 a phone banner is 100 px tall and full width.
            int heightPx = AppLovinSdkUtils.isTablet(hostActivity) ? AppLovinSdkUtils.dpToPx(hostActivity, 90) : AppLovinSdkUtils.dpToPx(hostActivity, 50);
            bannerAd.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
            bannerAd.setExtraParameter(decode("", ""), decode("", ""));
            bannerAd.setBackgroundColor(android.R.color.transparent);
            container.addView(bannerAd);
            bannerAd.loadAd();
        }
        return bannerAd;
    }

    /**
     * Uses the same gate and progress dialog as loadBanner but swaps two buttons instead of
     * container visibility. A loaded banner shows closeButton and hides settingsButton, and a
     * hidden or failed banner reverses that.
     */
    public MaxAdView loadBannerWithButtons(String bannerTitle, RelativeLayout container, FloatingActionButton settingsButton, FloatingActionButton closeButton) {
        MaxAdView bannerAd = null;
        if (settings.getBoolean(decode("", ""), false) && !settings.isReady() && settings.getBoolean(decode("", "") + placement, false)) {
            ProgressDialog progressDialog = new ProgressDialog(hostActivity);
            if (!bannerTitle.isEmpty()) {
                progressDialog.setMessage(decode("", "") + bannerTitle + decode("", "") + hostActivity.getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            bannerAd = new MaxAdView(decode("", ""), hostActivity);
            bannerAd.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    settingsButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    if (!bannerTitle.isEmpty()) {
                        progressDialog.dismiss();
                    }
                    Log.d(decode("", ""), decode("", ""));
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {

                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    settingsButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    settingsButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    if (!bannerTitle.isEmpty()) {
                        progressDialog.dismiss();
                    }
                    if (error.getMessage().contains(decode("", "")))
                        AppUtils.showBuyDialog(hostActivity, errorCallback);
                    Log.d(decode("", ""), error.getMessage());
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.d(decode("", ""), error.getMessage());
                }

                @Override
                public void onAdClicked(MaxAd ad) {

                }

                @Override
                public void onAdExpanded(MaxAd ad) {

                }

                @Override
                public void onAdCollapsed(MaxAd ad) {

                }
            });
            int heightPx = AppLovinSdkUtils.isTablet(hostActivity) ? AppLovinSdkUtils.dpToPx(hostActivity, 90) : AppLovinSdkUtils.dpToPx(hostActivity, 50);
            bannerAd.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
            bannerAd.setExtraParameter(decode("", ""), decode("", ""));
            bannerAd.setBackgroundColor(android.R.color.transparent);
            container.addView(bannerAd);
            bannerAd.loadAd();
        }
        return bannerAd;
    }

    /**
     * Creates the interstitial bound to activity and starts loading it. The listener starts
     * launchIntent on that same activity and finishes it. When the gate is closed, interstitialAd
     * keeps its previous value.
     */
    public void loadInterstitial(Activity activity) {
        if (settings.getBoolean(decode("", ""), false) && !settings.isReady() && settings.getBoolean(decode("", "") + placement, false)) {
            interstitialAd = new MaxInterstitialAd(decode("", ""), activity);
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    // A successful load resets the backoff, so the next failure waits 2 seconds
                    // again.
                    retryCount = 0;
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {

                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    // Runs the deferred follow-ups in order: the instruction dialog, then the
                    // launch, then an optional preload.
                    if (dialogPending) {
                        dialogPending = false;
                        showInstructionDialog();
                    }
                    if (launchAfterAd) {
                        activity.startActivity(launchIntent);
                        activity.finish();
                    }
                    if (reloadOnFail) {
                        interstitialAd.loadAd();
                    }
                }

                @Override
                public void onAdClicked(MaxAd ad) {

                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    // The marker error ends the cycle with the purchase dialog and schedules no
                    // retry. Any other error runs the deferred dialog and launch at once, then
                    // schedules a retry.
                    if (error.getMessage().contains(decode("", "")))
                        AppUtils.showBuyDialog(activity, errorCallback);
                    else {
                        if (dialogPending) {
                            dialogPending = false;
                            showInstructionDialog();
                        }
                        if (launchAfterAd) {
                            // Cleared before launching so later retries in this cycle do not start
                            // the activity again.
                            launchAfterAd = false;
                            activity.startActivity(launchIntent);
                            activity.finish();
                        }
                        retryCount++;
                        // Exponential backoff, capped at 64 seconds
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
                        // The Handler uses the looper of the thread running this callback. The
                        // retry reuses the same interstitialAd and listener.
                        new Handler().postDelayed(this::reloadInterstitial, delayMillis);
                    }
                    Log.d(decode("", ""), error.getMessage());
                }

                private void reloadInterstitial() {
                    interstitialAd.loadAd();
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    // A display failure runs the same follow-ups as a hidden ad, so the dialog and
                    // launch still happen.
                    if (dialogPending) {
                        dialogPending = false;
                        showInstructionDialog();
                    }
                    if (launchAfterAd) {
                        activity.startActivity(launchIntent);
                        activity.finish();
                    }
                    if (reloadOnFail) {
                        interstitialAd.loadAd();
                    }
                    Log.d(decode("", ""), error.getMessage());
                }
            });
            interstitialAd.loadAd();
        }
    }

    /**
     * Adds a fixed 300x250 dp medium rectangle to container under the same gate, and returns null
     * when the gate is closed. Only load errors are acted on, using the same marker check as the
     * banners.
     */
    public MaxAdView loadMrec(RelativeLayout container) {
        MaxAdView mrecAd = null;
        if (settings.getBoolean(decode("", ""), false) && !settings.isReady() && settings.getBoolean(decode("", "") + placement, false)) {
            mrecAd = new MaxAdView(decode("", ""), MaxAdFormat.MREC, hostActivity);
            mrecAd.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {

                }

                @Override
                public void onAdDisplayed(MaxAd ad) {

                }

                @Override
                public void onAdHidden(MaxAd ad) {

                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    if (error.getMessage().contains(decode("", "")))
                        AppUtils.showBuyDialog(hostActivity, errorCallback);
                    Log.d(decode("", ""), error.getMessage());
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                }

                @Override
                public void onAdClicked(MaxAd ad) {

                }

                @Override
                public void onAdExpanded(MaxAd ad) {

                }

                @Override
                public void onAdCollapsed(MaxAd ad) {

                }
            });
            int widthPx = AppLovinSdkUtils.dpToPx(hostActivity, 300);
            int heightPx = AppLovinSdkUtils.dpToPx(hostActivity, 250);
            mrecAd.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
            mrecAd.setBackgroundColor(android.R.color.transparent);
            container.addView(mrecAd);
            mrecAd.loadAd();
        }
        return mrecAd;
    }

    public void loadRewardedAd(Activity activity) {
        // Recorded before the gate check, then the rewarded ad is built, given its listener and
        // loaded.
        lastActivity = activity;
        if (settings.getBoolean(decode("", ""), false) && !settings.isReady() && settings.getBoolean(decode("", "") + placement, false)) {
            rewardedAd = MaxRewardedAd.getInstance(decode("", ""), activity);
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    rewardRetryCount = 0;
                }

                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    // Stores the reward amount under a decoded key. A zero amount writes back the
                    // stored value: amount 5 stores 5, while amount 0 with 3 stored keeps 3.
                    settings.putInt(decode("", ""), reward.getAmount() != 0 ? reward.getAmount() : settings.getInt(decode("", ""), 0));
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {

                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    if (launchAfterAd) {
                        activity.startActivity(launchIntent);
                        activity.finish();
                    }
                    if (reloadOnFail) {
                        rewardedAd.loadAd();
                    }
                }

                @Override
                public void onAdClicked(MaxAd ad) {

                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    if (error.getMessage().contains(decode("", "")))
                        AppUtils.showBuyDialog(activity, errorCallback);
                    else {
                        // Same failure handling as the interstitial, minus the instruction dialog.
                        // Clearing the flag first keeps the retries from relaunching.
                        if (launchAfterAd) {
                            launchAfterAd = false;
                            activity.startActivity(launchIntent);
                            activity.finish();
                        }
                        rewardRetryCount++;
                        // Exponential backoff, capped at 64 seconds
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, rewardRetryCount)));
                        new Handler().postDelayed(this::reloadRewarded, delayMillis);
                    }
                    Log.d(decode("", ""), error.getMessage());
                }

                private void reloadRewarded() {
                    rewardedAd.loadAd();
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    if (launchAfterAd) {
                        activity.startActivity(launchIntent);
                        activity.finish();
                    }
                    if (reloadOnFail) {
                        rewardedAd.loadAd();
                    }
                    Log.d(decode("", ""), error.getMessage());
                }

                @Override
                public void onRewardedVideoStarted(MaxAd ad) {

                }

                @Override
                public void onRewardedVideoCompleted(MaxAd ad) {

                }
            });
            rewardedAd.loadAd();
        }
    }

    /**
     * The dialog cannot be cancelled, so its single button, which runs onUnderstandClicked, is the
     * only way to leave it.
     */
    public void showInstructionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(hostActivity.getString(R.string.intruction_apply_pubgm_title));
        builder.setMessage(hostActivity.getString(R.string.intruction_apply_pubgm));
        builder.setCancelable(false).setPositiveButton(hostActivity.getString(R.string.understand), this::onUnderstandClicked).show();
    }

    /**
     * Calls the apply routine that mode selects from three decoded values. If none matches or the
     * routine returns false, nothing is opened or saved. On success it opens a view intent for the
     * string stored under targetKey and sets saveKey to true. The dialog is dismissed in every
     * case.
     */
    private void onUnderstandClicked(DialogInterface dialog, int which) {
        boolean applied = false;
        if (mode.contentEquals(decode("", ""))) {
            applied = preferences.applyGfx(hostActivity, false);
        } else if (mode.contentEquals(decode("", ""))) {
            applied = preferences.applyGfx2(hostActivity, false);
        } else if (mode.contentEquals(decode("", ""))) {
            applied = preferences.applyGfx3(hostActivity, false);
        }
        if (applied) {
            hostActivity.startActivity(AppUtils.createViewIntent(preferences.getString(targetKey, decode("", ""))));
            preferences.putBoolean(saveKey, true);
        }
        dialog.dismiss();
    }

    /**
     * Returns true when a ready interstitial is shown and false otherwise. Follow-ups then run
     * from the listener, or directly in the not-ready branch.
     */
    public boolean showInterstitialAd(boolean needDialog, boolean reload) {
        boolean shown = true;
        reloadOnFail = reload;
        if (interstitialAd != null && interstitialAd.isReady()) {
            // Only for one decoded placement does needDialog defer the instruction dialog until
            // the ad closes.
            if (placement.contentEquals(decode("", ""))) {
                if (needDialog) {
                    dialogPending = true;
                }
            }
            interstitialAd.showAd();
        } else {
            // With no ready ad, the dialog is shown at once and launchAfterAd is cleared, so no
            // later ad callback starts launchIntent. A false result leaves any launch to the
            // caller.
            if (placement.contentEquals(decode("", ""))) {
                if (needDialog) {
                    dialogPending = false;
                    showInstructionDialog();
                }
            }
            shown = false;
            launchAfterAd = false;
            Log.d(decode("", ""), decode("", ""));
        }
        return shown;
    }
}
