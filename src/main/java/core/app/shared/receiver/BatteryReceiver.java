/*
 * Turns each system battery intent into three string extras on an app-internal broadcast, so
 * listeners inside the app read ready-made text instead of BatteryManager codes.
 */
package core.app.shared.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Receives the system battery broadcast and passes its level (percent), temperature (whole
 * degrees Celsius) and health on as the app-internal "batteryValue" broadcast, as strings.
 */
public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // Scale defaults to 100, so a missing scale leaves the level as a plain percent.
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);

        // Health codes map to fixed English labels; any code not listed, including the unknown
        // default, becomes "Unknown".
        String healthText;
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthText = "Good";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText = "Overheat";
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText = "Dead";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText = "Over Voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthText = "Failure";
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthText = "Cold";
                break;
            default:
                healthText = "Unknown";
        }

        Intent values = new Intent("batteryValue");
        // setPackage limits delivery to receivers in this app's own package.
        values.setPackage(context.getPackageName());
        // This is an integer percent, truncated: level 45 of scale 50 gives 45*100/50 = "90".
        values.putExtra("level_value", String.valueOf(level * 100 / scale));
        // The extra is in tenths of a degree, so 367 becomes "36"; the fraction is dropped, not
        // rounded.
        values.putExtra("temp_value", String.valueOf(temperature / 10));
        values.putExtra("health_value", healthText);
        context.sendBroadcast(values);
    }
}
