/*
 * WorkManager worker that starts AutoBoostService as a foreground service from its constructor.
 * The service is therefore launched when WorkManager instantiates the worker, before doWork runs,
 * and doWork itself only logs.
 */
package app.obvotec.jmtools.firebase;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.obvotec.jmtools.services.AutoBoostService;

public class AutoBoostWorker extends Worker {

    public AutoBoostWorker(@NonNull Context context, @NonNull WorkerParameters params) {

        super(context, params);
       ContextCompat.startForegroundService(context, new Intent(context,AutoBoostService.class));

    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        Log.d("AutoBoostWorker", "Performing long running task in scheduled job");

        // Success is returned unconditionally, so WorkManager never retries this work.
        return ListenableWorker.Result.success();

    }

}
