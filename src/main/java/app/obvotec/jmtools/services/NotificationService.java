/*
 * Filters posted notifications while the notify_access preference is on. A notification stays only
 * if its posting package matches an app rule, or one string extra matches a keyword rule, of the
 * profile named by the choosen_app preference; every other one is cancelled by its key. Rules are
 * read again from GameDatabase on each post and cached in appRules and keywordRules. The database
 * is opened in onCreate, and the connected flag follows the listener's bind state. Both
 * onNotificationPosted overloads run the same filtering logic.
 */
package app.obvotec.jmtools.services;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.models.GameDatabase;

import java.util.List;

import app.strings.StringDecoder;

import app.gfx.AppRule;
import app.gfx.LegacyEntry;

public class NotificationService extends NotificationListenerService {

    /**
     * Tag shared by every log call in this service.
     */
    public static final String logTag = StringDecoder.decode("", "");
    /**
     * Tracks whether the system currently has this listener bound, as set by the two lifecycle
     * callbacks below.
     */
    public boolean connected = false;
    public GameDatabase database;

    /**
     * Refilled from the database on each filtered post and matched against package names, ignoring
     * case.
     */
    public List<AppRule> appRules;
    /**
     * Rules from getContactRules, compared in full and ignoring case against one string extra of
     * the notification; a substring does not match.
     */
    public List<LegacyEntry> keywordRules;

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before posts arrive; while database is null, every post under notify_access
        // is cancelled outright.
        database = GameDatabase.getInstance(this);

        // Starts this same service class explicitly; the call goes through the startService
        // override below, which logs before delegating.
        startService(new Intent(this, NotificationService.class));
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        Log.d(logTag, StringDecoder.decode("", ""));
        connected = true;
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        Log.d(logTag, StringDecoder.decode("", ""));
        connected = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);

        // With notify_access off or unset, the listener leaves every notification untouched.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.notify_access), false)) {
            try {
                // The profile key falls back to the global_settings string when no application has
                // been chosen.
                String choosenApplication = PreferenceManager.getDefaultSharedPreferences(this)
                        .getString(getString(R.string.choosen_app),
                                getString(R.string.global_settings));
                if (database != null) {
                    Log.d(logTag, StringDecoder.decode("", "") + database.gameDao().getAppRules(choosenApplication).size()
                            + StringDecoder.decode("", "") + choosenApplication);
                    // A profile with no rules of either kind allows nothing, so the notification
                    // is cancelled at once.
                    if (database.gameDao().getAppRules(choosenApplication).size() == 0 &&
                            database.gameDao().getContactRules(choosenApplication).size() == 0) {
                        cancelNotification(sbn.getKey());
                        return;
                    }
                    appRules = database.gameDao().getAppRules(choosenApplication);
                    keywordRules = database.gameDao().getContactRules(choosenApplication);
                    // Finds the live copy of this notification by key; if none is found or its
                    // extras are null, the rule loops are skipped and it is cancelled.
                    StatusBarNotification[] activeNotifications = this.getActiveNotifications();
                    for (StatusBarNotification notif : activeNotifications) {
                        if (notif.getKey().equals(sbn.getKey()) && notif.getNotification().extras != null) {
                            String packageName = notif.getPackageName();
                            // If that extra is absent, toString throws; the catch below swallows
                            // it, so that notification is neither matched nor cancelled.
                            String extraValue = notif.getNotification().extras.
                                    getCharSequence(StringDecoder.decode("", "")).toString();
                            Log.d(logTag, packageName + StringDecoder.decode("", "") + extraValue);
                            // Example: rule key com.example.chat lets a post from COM.EXAMPLE.CHAT
                            // stay, because the match ignores case.
                            for (int i = 0; i < appRules.size(); i++) {
                                if (packageName.equalsIgnoreCase(appRules.get(i).getKey())) {
                                    Log.d(logTag, packageName + StringDecoder.decode("", "") + appRules.get(i).getKey());
                                    return;
                                }
                            }
                            for (int i = 0; i < keywordRules.size(); i++) {
                                if (extraValue.equalsIgnoreCase(keywordRules.get(i).getKey())) {
                                    Log.d(logTag, extraValue + StringDecoder.decode("", ""));
                                    return;
                                }
                            }
                        }
                    }
                    // Reached only when no rule matched the notification.
                    cancelNotification(sbn.getKey());
                } else
                    cancelNotification(sbn.getKey());
            } catch (Exception ignored) {
            }
        }
    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    @Override
    public ComponentName startService(Intent service) {
        Log.d(logTag, StringDecoder.decode("", ""));
        return super.startService(service);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The framework calls this two-argument form, and its super implementation calls the
     * one-argument override above, so the same filtering runs twice per post, the second pass with
     * less logging.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        super.onNotificationPosted(sbn, rankingMap);
        Log.d(logTag, StringDecoder.decode("", ""));
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.notify_access), false)) {
            try {
                String choosenApplication = PreferenceManager.getDefaultSharedPreferences(this)
                        .getString(getString(R.string.choosen_app),
                                getString(R.string.global_settings));
                if (database != null) {
                    if (database.gameDao().getAppRules(choosenApplication).size() == 0 &&
                            database.gameDao().getContactRules(choosenApplication).size() == 0) {
                        cancelNotification(sbn.getKey());
                        return;
                    }
                    appRules = database.gameDao().getAppRules(choosenApplication);
                    keywordRules = database.gameDao().getContactRules(choosenApplication);
                    StatusBarNotification[] activeNotifications = this.getActiveNotifications();
                    for (StatusBarNotification notif : activeNotifications) {
                        if (notif.getKey().equals(sbn.getKey()) && notif.getNotification().extras != null) {
                            String packageName = notif.getPackageName();
                            String extraValue = notif.getNotification().extras.
                                    getCharSequence(StringDecoder.decode("", "")).toString();
                            for (int i = 0; i < appRules.size(); i++) {
                                if (packageName.equalsIgnoreCase(appRules.get(i).getKey())) {
                                    return;
                                }
                            }
                            for (int i = 0; i < keywordRules.size(); i++) {
                                if (extraValue.equalsIgnoreCase(keywordRules.get(i).getKey())) {
                                    return;
                                }
                            }
                        }
                    }
                    cancelNotification(sbn.getKey());
                } else
                    cancelNotification(sbn.getKey());
            } catch (Exception ignored) {
            }
        }
    }
}
