/*
 * Gates entry to the app behind a consent checkbox, the permission reported by
 * AppUtils.hasAppOpsPermission, and Google sign-in bridged to Firebase Authentication. onCreate
 * sets up preferences, the messaging topic, remote config, billing, the notification channel and
 * the views, but it returns early without a network, which is why onStart and onResume first test
 * permissionCheckBox for null. Sign-in runs from onAcceptClicked to launchGoogleSignIn, then
 * onActivityResult, signInWithGoogleToken and onFirebaseSignIn. The sign-in and sign-out paths all
 * end in completeLogin, which either stores the user id and opens the next screen or clears the
 * stored id.
 */
package app.obvotec.jmtools.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import app.obvotec.jmtools.R;

import app.base.BaseActivity;
import com.anjlab.android.iab.v3.BillingProcessor;
import app.gfx.GfxApplier;
import app.strings.StringDecoder;
import app.db.AppUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PortalActivity extends BaseActivity
        implements OnConnectionFailedListener {
    public static final String TAG = StringDecoder.decode("", "");
    public static final String EXTRA_UID = StringDecoder.decode("", "");

    /**
     * Request code that onActivityResult matches to pick out the Google sign-in result; results
     * with any other code are ignored there.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Static, so it outlives this instance. It is assigned in onCreate before the views are looked
     * up, so once onStart gets past its null check, signOutSilently has a client to use.
     */
    public static GoogleSignInClient signInClient;
    public FirebaseAuth auth;
    public FirebaseRemoteConfig remoteConfig;
    public Button acceptButton;
    public AppCompatCheckBox permissionCheckBox;
    public TextView errorMessage;
    public RelativeLayout enableContainer;
    public GfxApplier prefs;
    public BillingProcessor protectionService;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait only on releases before Android O; from O onward the
        // requested orientation is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_portal);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        prefs = new GfxApplier(PortalActivity.this, "");
        // Returning here leaves auth, remoteConfig, billing and every view field null, so later
        // lifecycle callbacks must not touch them until they have checked permissionCheckBox.
        if (!AppUtils.checkNetworkAvailable(PortalActivity.this)) return;

        // The topic subscription and token fetch run only when consumeOneTimeFlag returns true for
        // these preferences; on other launches both are skipped.
        if (AppUtils.consumeOneTimeFlag(prefs)) {
            new GfxApplier(PortalActivity.this, StringDecoder.decode("", ""))
                    .isEnabled();
            new GfxApplier(PortalActivity.this, StringDecoder.decode("", ""))
                    .isEnabled();
            new GfxApplier(PortalActivity.this, StringDecoder.decode("", ""))
                    .isEnabled();
            new GfxApplier(PortalActivity.this, StringDecoder.decode("", ""))
                    .isEnabled();
            new GfxApplier(PortalActivity.this, StringDecoder.decode("", ""))
                    .isEnabled();
            new GfxApplier(PortalActivity.this, StringDecoder.decode("", ""))
                    .isEnabled();

            // The topic name is the same resource that is used as the notification channel id
            // further down. The result is only logged in onTopicSubscribed.
            FirebaseMessaging.getInstance()
                    .subscribeToTopic(getString(R.string.default_notification_channel_id))
                    .addOnCompleteListener(PortalActivity.this::onTopicSubscribed);
            fetchFcmToken();
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(this, gso);
        auth = FirebaseAuth.getInstance();

        // The 3600-second minimum interval is the general setting, but the explicit fetch(600)
        // below passes its own 600-second cache expiration, so this call reuses cached values that
        // are younger than ten minutes.
        FirebaseRemoteConfigSettings rcSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600)
                        .build();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettingsAsync(rcSettings);
        // These defaults apply until a fetched config is activated, so completeLogin still gets a
        // value for this key when no fetch has succeeded yet.
        Map<String, Object> defaultConfig = new HashMap<>();
        defaultConfig.put(StringDecoder.decode("", ""), getString(R.string.dev));
        remoteConfig.setDefaultsAsync(defaultConfig);

        // The fetch completes asynchronously, and its values take effect only when
        // onRemoteConfigFetched calls activate. A completeLogin that runs before then reads the
        // defaults or values activated earlier.
        remoteConfig.fetch(600)
                .addOnCompleteListener(PortalActivity.this::onRemoteConfigFetched);

        protectionService = new AppUtils().initBilling(PortalActivity.this, prefs);

        if (!protectionService.isInitialized()) {
            protectionService.initialize();
        }

        // The preference defaults to true when it is absent, so the donation check runs on a first
        // launch unless prefs.isReady() is already true.
        if (prefs.getBoolean(StringDecoder.decode("", ""),
                true) && !prefs.isReady()) {
            AppUtils.checkDonationStatus(PortalActivity.this, protectionService);
        }
        progressDialog = new ProgressDialog(PortalActivity.this);
        permissionCheckBox = findViewById(R.id.PermissionCheckBox);
        acceptButton = findViewById(R.id.btnAccept);
        errorMessage = findViewById(R.id.errorMessage);
        enableContainer = findViewById(R.id.enableContainer);

        // Notification channels exist only from API 26. Below that, the channel id resource is
        // used only as the topic name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.fcm_fallback_notification_channel_label);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // A click listener fires after the checkbox has toggled, so isChecked() in the handler
        // already reflects the new state.
        permissionCheckBox.setOnClickListener(this::onAcceptCheckedChanged);
        acceptButton.setOnClickListener(this::onAcceptClicked);
    }

    /**
     * When the box is checked but the permission is missing, this opens PermisIntroActivity.
     * Unchecking the box only hides the error message.
     */
    private void onAcceptCheckedChanged(View view) {
        errorMessage.setVisibility(View.GONE);
        if (permissionCheckBox.isChecked() && !AppUtils.hasAppOpsPermission(PortalActivity.this)) {
            startActivity(new Intent(PortalActivity.this, PermisIntroActivity.class));
        }
    }

    /**
     * Sign-in starts only when the box is checked and the permission is granted. If either is
     * missing, the container shakes and the error text appears. If the network check fails,
     * nothing else happens.
     */
    private void onAcceptClicked(View view) {
        if (permissionCheckBox.isChecked() && AppUtils.hasAppOpsPermission(PortalActivity.this)) {
            if (AppUtils.checkNetworkAvailable(PortalActivity.this)) {
                // The dialog is dismissed by onConnectionFailed or onDestroy; a successful
                // completeLogin finishes the activity, and onDestroy then dismisses it.
                progressDialog.show();
                progressDialog.setMessage(StringDecoder.decode("", ""));
                launchGoogleSignIn();
            }
        } else {
            Animation animShake = AnimationUtils.loadAnimation(PortalActivity.this,
                    R.anim.shake_error);
            enableContainer.startAnimation(animShake);
            errorMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (permissionCheckBox == null) return; // onCreate stopped at the no-network dialog

        // With the permission granted, any user already signed in goes straight through
        // completeLogin. A null current user only clears the stored id. Without the permission, an
        // existing session is signed out so that the user must consent again.
        if (AppUtils.hasAppOpsPermission(PortalActivity.this)) {
            permissionCheckBox.setChecked(true);
            completeLogin(auth.getCurrentUser());
        } else {
            if (auth.getCurrentUser() != null) {
                signOutSilently();
            }
            permissionCheckBox.setChecked(false);
        }
    }

    /**
     * Opens the decoded URI with the decoded intent action, then finishes this activity, so
     * returning from the browser does not land back here.
     */
    public void gotPrivacyPolicy(View view) {
        Intent browserIntent = new Intent(StringDecoder.decode("", ""),
                Uri.parse(StringDecoder.decode("", "")));
        startActivity(browserIntent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // getResult throws ApiException when the sign-in fails or is cancelled. That path clears
        // the stored id through completeLogin(null) and shows the error text.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d(TAG, StringDecoder.decode("", "") + account.getId());
                signInWithGoogleToken(account.getIdToken());
            } catch (ApiException e) {
                Log.w(TAG, StringDecoder.decode("", ""), e);
                completeLogin(null);
                Toast.makeText(PortalActivity.this,
                        StringDecoder.decode("", "") + e.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Wraps the Google ID token in a Firebase credential; the access token is null because only
     * the ID token was requested. The activity-scoped listener is dropped when the activity stops.
     */
    public final void signInWithGoogleToken(String idToken) {
        final AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);

        auth.signInWithCredential(credential)
                .addOnCompleteListener(PortalActivity.this, PortalActivity.this::onFirebaseSignIn);
    }

    /**
     * Logs the connection result and dismisses the progress dialog shown by onAcceptClicked.
     */
    @Override
    public void onConnectionFailed(@Nullable ConnectionResult connectionResult) {
        Log.d(TAG, StringDecoder.decode("", "") +
                connectionResult);
        progressDialog.dismiss();
    }

    /**
     * The token is only logged by onFcmTokenReceived and is not stored.
     */
    public final void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(PortalActivity.this::onFcmTokenReceived);
    }

    public void gotAnswerLogin(View view) {
        AppUtils.showQnaDialog(PortalActivity.this);
    }

    private void onFcmTokenReceived(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w(TAG, StringDecoder.decode("", ""), task.getException());
            return;
        }

        String token = task.getResult();
        String resourceName = getString(R.string.msg_token_fmt, token);
        Log.d(TAG, resourceName);
    }

    private void onTopicSubscribed(Task<Void> task) {
        String msg = getString(R.string.msg_subscribed);
        if (!task.isSuccessful()) {
            msg = getString(R.string.msg_subscribe_failed);
        }
        Log.d(TAG, msg);
    }

    /**
     * Fetched values are activated only on success. A failure is logged, and the defaults or
     * previously active values stay in use.
     */
    private void onRemoteConfigFetched(Task<Void> task) {
        if (task.isSuccessful()) {
            Log.d(TAG, StringDecoder.decode("", ""));
            remoteConfig.activate();
        } else {
            Log.d(TAG, StringDecoder.decode("", "") + task.getException());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permissionCheckBox == null) return; // onCreate stopped at the no-network dialog
        // The donation status is rewritten on every resume, even when neither permission has
        // changed.
        AppUtils.writeDonationStatus(protectionService, prefs);
        if (AppUtils.hasAppOpsPermission(PortalActivity.this)) {
            // Even with the app-ops permission, the overlay permission is checked separately. The
            // button text and background change only once both are granted.
            if (!android.provider.Settings.canDrawOverlays(this)) {
                AppUtils.showOverlayPermissionDialog(PortalActivity.this,
                        StringDecoder.decode("", ""));
            } else {
                acceptButton.setText(StringDecoder.decode("", ""));
                acceptButton.setBackground(getDrawable(R.drawable.refer_earn_button));
                permissionCheckBox.setChecked(true);
            }
        } else {
            permissionCheckBox.setChecked(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Billing is released before super.onDestroy. A dialog that is still showing is dismissed
        // so that the window does not leak after the activity is gone.
        if (protectionService != null) protectionService.release();
        super.onDestroy();

        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The Firebase sign-out is synchronous, while the Google client sign-out completes later in
     * onSignOutComplete, which clears the stored id.
     */
    public void signOutSilently() {
        FirebaseAuth.getInstance().signOut();
        signInClient.signOut()
                .addOnCompleteListener(PortalActivity.this, PortalActivity.this::onSignOutComplete);
    }

    public final void launchGoogleSignIn() {
        Intent signInIntent = signInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void onFirebaseSignIn(Task<AuthResult> task) {
        FirebaseUser user = null;
        if (task.isSuccessful()) {
            Log.d(TAG, StringDecoder.decode("", ""));
            user = auth.getCurrentUser();
        } else {
            Log.w(TAG, StringDecoder.decode("", ""), task.getException());
            Toast.makeText(PortalActivity.this,
                    StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        }
        completeLogin(user);
    }

    private void onSignOutComplete(Task<Void> task) {
        completeLogin(null);
        Log.w(TAG, StringDecoder.decode("", ""));
    }

    /**
     * For a non-null account, a ready state first resets the options and rewrites the donation
     * status. The account id is then looked for in a delimited remote-config list and stored, and
     * the next screen opens before this activity finishes. For a null account, only the stored id
     * is cleared.
     */
    public final void completeLogin(FirebaseUser account) {
        if (account != null) {
            if (prefs.isReady()) {
                prefs.resetOptions();
                AppUtils.writeDonationStatus(protectionService, prefs);
            }

            // flag the account when it appears in the list from remote config
            for (String userUid : remoteConfig.getString(StringDecoder.decode("", ""))
                    .split(StringDecoder.decode("", ""))) {
                // The loop stops at the first match, so duplicate ids in the list write the flag
                // once. For example, if the list splits into three ids and the second equals the
                // account id, the loop writes true and exits. requireNonNull throws when the
                // account has no id.
                if (userUid.contentEquals(Objects.requireNonNull(
                        account.getUid()))) {
                    prefs.putBoolean(StringDecoder.decode("", ""), true);
                    break;
                }
            }
            prefs.putString(StringDecoder.decode("", ""), account.getUid());
            // isReady() is evaluated again after the reset above, so the routing follows the
            // current state. MainActivity gets the email under EXTRA_UID, while YouTubeActivity
            // gets the uid under the same key.
            if (prefs.isReady()) {
                startActivity(new Intent(PortalActivity.this, MainActivity.class)
                        .putExtra(EXTRA_UID, account.getEmail()));
            } else {
                startActivity(new Intent(PortalActivity.this, YouTubeActivity.class)
                        .putExtra(EXTRA_UID, account.getUid()));
            }

            Toast.makeText(PortalActivity.this,
                    getString(R.string.welcome)
                            + StringDecoder.decode("", "") + account.getEmail(),
                    Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else {
            prefs.putString(StringDecoder.decode("", ""), "");
        }
    }
}
