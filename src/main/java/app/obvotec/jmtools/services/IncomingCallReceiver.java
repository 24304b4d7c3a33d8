package app.obvotec.jmtools.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.models.GameDatabase;

import java.lang.reflect.Method;
import java.util.List;

import app.strings.StringDecoder;

import app.gfx.TelephonyEndCallService;
import app.gfx.LegacyRecord;

/**
 * Class that receives all incoming calls. When the phone is ringing,
 * the app checks whether the call reject feature is activated, and if so,
 * checks whether the caller's ID matches the user's incoming caller ID database, to reject the call
 *
 * @see IncomingCallReceiver#onReceive(Context, Intent)
 * @see IncomingCallReceiver#lookupContactName(Context, String)
 * @see TelephonyEndCallService
 */
public class IncomingCallReceiver extends BroadcastReceiver {

    /**
     * Call reject handling for android 8.1 and below
     *
     * @param context Context
     *                instance
     */
    public final void endCallViaTelephony(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecoder.decode("", ""));
            @SuppressWarnings("JavaReflectionMemberAccess")
            Method m = tm.getClass().getDeclaredMethod(StringDecoder.decode("", ""));
            m.setAccessible(true);
            TelephonyEndCallService telephonyEndCallService = (TelephonyEndCallService) m.invoke(tm);
            telephonyEndCallService.endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function for calling methods to reject calls based on platform versions.
     * If the platform is 9.0 or newer, then the call reject is handled by {@link TelecomManager}
     * If 8.1 and below, it should be handled via {@link TelephonyManager}
     *
     * @param context Context
     *                instance
     */
    public final void endCall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager teleManager = (TelecomManager)
                    context.getSystemService(StringDecoder.decode("", ""));
            if (teleManager != null)
                teleManager.endCall();
        } else
            try {
                endCallViaTelephony(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Queries the contact list for the number.
     * The contact's name is returned as the caller's ID,
     * or null if the query gives no cursor.
     *
     * @param context     Context
     *                    instance
     * @param phoneNumber the caller id that coming in
     * @return String, the contact name, or null
     */
    public String lookupContactName(Context context, String phoneNumber) {
        @SuppressLint("Recycle")
        Cursor cursor;
        String contactName = null;
        Uri url = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        ContentResolver contentResolver = context.getContentResolver();
        cursor = contentResolver.query(url, new String[]{StringDecoder.decode("", "")},
                null, null, null);

        if (cursor == null)
            return null;

        if (cursor.moveToFirst())
            contactName = cursor.getString(cursor.getColumnIndex(StringDecoder.decode("", "")));

        if (!cursor.isClosed())
            cursor.close();
        return contactName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        GameDatabase database = GameDatabase.getInstance(context);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean(context.getString(R.string.auto_reject), false)) {
            if (intent.getStringExtra(StringDecoder.decode("", ""))
                    .equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                if (database != null) {
                    String selectedApplication = PreferenceManager.getDefaultSharedPreferences(context).
                            getString(context.getString(R.string.choosen_app),
                                    context.getString(R.string.global_settings));
                    if (database.gameDao().getAppRules(selectedApplication).size() != 0) {
                        List<LegacyRecord> incomingCallerId = database.gameDao().
                                getRejectsForPackage(selectedApplication);
                        String callerId = lookupContactName(context,
                                intent.getStringExtra(StringDecoder.decode("", "")));
                        for (int i = 0; i < incomingCallerId.size(); i++)
                            if (incomingCallerId.get(i).getKey().equalsIgnoreCase(callerId))
                                return;
                        endCall(context);
                    } else
                        endCall(context);
                } else
                    endCall(context);
            }
        }
    }
}
