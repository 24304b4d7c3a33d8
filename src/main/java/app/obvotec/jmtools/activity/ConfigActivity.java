/*
 * Preference screen built from the gyro_settings XML resource. While the screen is resumed it
 * listens for preference changes. It keeps the two switches mutually exclusive and resets the
 * numeric entry when it is below 1. A back press reopens GyroscopeActivity with the parent extra
 * from the launching intent.
 */
package app.obvotec.jmtools.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.widget.Toast;

import app.db.AppUtils;
import app.obvotec.jmtools.R;
import app.strings.StringDecoder;

public class ConfigActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * The switch keys must match keys in the XML resource, or the findPreference lookups in
     * onCreate give null.
     */
    public static final String keyFirstSwitch = StringDecoder.decode("", "");
    public static final String keySecondSwitch = StringDecoder.decode("", "");
    public static final String keyNumericValue = StringDecoder.decode("", "");
    public static final String keyThresholdStep = StringDecoder.decode("", "");
    public static final String keyAlternateExtra = StringDecoder.decode("",
            "");
    public static final String keyParentExtra = StringDecoder.decode("", "");
    public SwitchPreference firstSwitch, secondSwitch;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bundle ext = getIntent().getExtras();
        // Requires that the launching intent carried extras.
        String parentExtra = ext.getString(keyParentExtra);
        this.startActivity(new Intent(this,GyroscopeActivity.class).putExtra(keyParentExtra,parentExtra));
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        addPreferencesFromResource(R.xml.gyro_settings);
        firstSwitch = (SwitchPreference) findPreference(keyFirstSwitch);
        secondSwitch = (SwitchPreference) findPreference(keySecondSwitch);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is registered only between onResume and onPause, so changes made while
        // paused are not checked here.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        AppUtils.checkNetworkAvailable(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The two switches are mutually exclusive
        if (key.equals(keyFirstSwitch) && sharedPreferences.getBoolean(key, false)) {
            // Turning the first switch on writes the second off in storage and updates its widget
            // so the screen matches.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(keySecondSwitch, false);
            editor.apply();
            // setChecked fires the listener again with the second switch off, and the checks below
            // ignore that event.
            secondSwitch.setChecked(false);
        }
        if (key.equals(keySecondSwitch) && sharedPreferences.getBoolean(key, false)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(keyFirstSwitch, false);
            editor.apply();
            firstSwitch.setChecked(false);
        }
        // Values below 1 and text that fails to parse are reset to a default and a message is
        // shown; for example 0.5 and abc are both reset, while 1 and 2.5 are kept.
        if (key.equals(keyNumericValue) && (parseNumber(sharedPreferences.getString(key,StringDecoder.decode("", ""))) < 1.0)){
            sharedPreferences.edit().putString(key,StringDecoder.decode("", "")).apply();
            EditTextPreference editTextPreference = (EditTextPreference) findPreference(keyNumericValue);
            // Keeps the shown text in step with the reset value in storage.
            editTextPreference.setText(StringDecoder.decode("", ""));
            Toast.makeText(this,StringDecoder.decode("", ""),Toast.LENGTH_LONG).show();
        }
    }

    // A cleared or non-numeric entry counts as below the minimum
    private static double parseNumber(String value) {
        try {
            // Accepts surrounding whitespace and forms such as 1e2.
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
