/*
 * Restarts AutoBoostService whenever a broadcast reaches this receiver, after writing an info log;
 * it reads neither the intent's action nor its extras.
 */
package app.obvotec.jmtools.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.strings.StringDecoder;

public class RestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        context.startService(new Intent(context, AutoBoostService.class));
    }

}
