/*
 * Application subclass that sets up process-wide state at startup. The context initializer runs
 * while the base context is attached. onCreate then stores the application as a static context,
 * runs AppLovin setup gated by stored boolean preferences, and on Android O and later registers a
 * high-importance notification channel. The SDK initialization callback reads the static context
 * back, so onCreate must assign it before calling applovinInit.
 */
package app.obvotec.jmtools;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import app.gfx.GfxApplier;
import init.ContextInitializer;
import app.strings.StringDecoder;

public class MainApp extends Application {

    /**
     * Assigned in onCreate and null before that runs, including during attachBaseContext.
     */
    public static Context appContext;
    /**
     * Id of the channel that onCreate registers.
     */
    public static final String notificationChannelId = StringDecoder.decode("", "");
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, while appContext is still null.
        ContextInitializer.init(this);
    }

    public void applovinInit() {
        GfxApplier prefs = new GfxApplier(this, "");
        // SDK setup runs only when the stored flag read here is true and prefs.isReady() returns
        // false.
        if (prefs.getBoolean(StringDecoder.decode("", ""),false) && !prefs.isReady()) {
            AppLovinSdk.getInstance(this).setMediationProvider(StringDecoder.decode("", ""));
            // Initialization is asynchronous; the listener mutes ad audio once the SDK reports it
            // is ready.
            AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    AppLovinSdk sdk = AppLovinSdk.getInstance( MainApp.getAppContext() );
                    sdk.getSettings().setMuted(true);
                }
            });

            // Each privacy setting sits behind its own check of the same form, made after
            // initialization has been requested.
            if (prefs.getBoolean(StringDecoder.decode("", ""),false) && !prefs.isReady()) {
                AppLovinPrivacySettings.setHasUserConsent(false, this);
            }

            if (prefs.getBoolean(StringDecoder.decode("", ""),false) && !prefs.isReady()) {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, this);
            }
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        applovinInit();
            // Notification channels exist only from API 26, so below that this step is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Grab the notification manager from system services
                NotificationManager notificationManager =
                        getSystemService(NotificationManager.class);

                // Initialise our channel
                notificationManager.createNotificationChannel(new NotificationChannel(
                        notificationChannelId,
                        StringDecoder.decode("", ""),
                        NotificationManager.IMPORTANCE_HIGH));
            }

    }
    public static Context getAppContext() {
        return appContext;
    }
}
