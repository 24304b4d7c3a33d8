// Stand-in for Play Core's AppUpdateManagerFactory: makes a manager for which no update is ever
// available; its update info arrives on the main thread and no update flow ever starts.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                final AppUpdateInfo info = new AppUpdateInfo();
                return new Task<AppUpdateInfo>() {
                    @Override
                    public Task<AppUpdateInfo> addOnSuccessListener(OnSuccessListener<? super AppUpdateInfo> listener) {
                        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(info));
                        return this;
                    }
                };
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType,
                                                    Activity activity, int requestCode) {
                // Never starts a flow; Play Core starts the update flow and returns true when it
                // does.
                return false;
            }
        };
    }
}
