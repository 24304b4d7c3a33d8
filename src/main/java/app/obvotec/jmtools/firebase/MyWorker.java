/*
 * Defines a WorkManager job that, when run, writes one debug log line and reports success; the
 * Firebase messaging service enqueues it once per message carrying data.
 */
package app.obvotec.jmtools.firebase;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.strings.StringDecoder;

public class MyWorker extends Worker {
    public static final String logTag = StringDecoder.decode("", "");
    @Override
    public Result doWork() {
        Log.d(logTag, StringDecoder.decode("", ""));
        return Result.success();
    }

    public MyWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }
}
