/*
 * Scans installed apps for their cache sizes on one worker thread, then deletes caches on another
 * worker thread, reporting to a single listener. A client binds, gets the service through
 * CleanerBinder, sets the listener and calls startScan. The scan's results land in items and
 * totalSize, which startClean later reads. End results, flag resets and most listener calls are
 * posted through the main-looper handler, so they happen on the main thread. Setting scanning to
 * false, as onDestroy does, stops a running scan at its next app.
 */
package app.obvotec.jmtools.services;

import android.app.Service;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

// Scans the cache sizes of the installed apps and cleans their caches.
public class CleanerService extends Service {

    /**
     * Every callback except onScanStarted is posted through the handler to the main thread;
     * onScanStarted runs directly on whatever thread called startScan.
     */
    public interface CleanerListener {
        void onScanStarted(Context context);

        void onScanProgress(Context context, int current, int total);

        void onScanFinished(Context context, List items);

        void onScanStopped(Context context);

        void onCleanFinished(Context context, boolean success);
    }

    public class CleanerBinder extends Binder {
        public CleanerService getService() {
            return CleanerService.this;
        }
    }

    // One app with its cache size.
    public static class CacheItem {
        public String packageName;
        public String label;
        public Drawable icon;
        public long cacheSize;
    }

    public final CleanerBinder binder = new CleanerBinder();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public CleanerListener listener;
    /**
     * These are volatile because the worker thread reads scanning before each app while other
     * threads set it.
     */
    public volatile boolean scanning = false;
    public volatile boolean running = false;
    /**
     * totalSize and items are replaced only by the posted end-of-scan and end-of-clean steps, so
     * they change on the main thread.
     */
    public long totalSize = 0;
    public List<CacheItem> items = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag makes a scan thread that is still running stop at its next app and
        // post onScanStopped.
        scanning = false;
        super.onDestroy();
    }

    public void setListener(CleanerListener listener) {
        this.listener = listener;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isRunning() {
        return running;
    }

    public void startScan(Context context) {
        scanning = true;
        if (listener != null) listener.onScanStarted(context);
        // The scan runs off the main thread because each size query can block; the pre-O path
        // waits on a latch.
        new Thread(() -> scan(context)).start();
    }

    public void scan(Context context) {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        List<CacheItem> found = new ArrayList<>();
        long total = 0;
        for (int i = 0; i < apps.size(); i++) {
            // The flag is checked before each app, so a stop request takes effect between apps,
            // never in the middle of one query.
            if (!scanning) {
                handler.post(() -> {
                    if (listener != null) listener.onScanStopped(context);
                });
                return;
            }
            ApplicationInfo app = apps.get(i);
            long size = getCacheSize(app);
            // Apps with no cache, or whose query failed and gave 0, are left out of both the list
            // and the total.
            if (size > 0) {
                CacheItem item = new CacheItem();
                item.packageName = app.packageName;
                item.label = pm.getApplicationLabel(app).toString();
                item.icon = pm.getApplicationIcon(app);
                item.cacheSize = size;
                found.add(item);
                total += size;
            }
            // The count is copied into a final local because the posted lambda runs later, after i
            // has moved on. Progress counts from 1; for example, the third of 120 apps posts 3 of
            // 120.
            final int current = i + 1;
            handler.post(() -> {
                if (listener != null) listener.onScanProgress(context, current, apps.size());
            });
        }
        final long foundTotal = total;
        // The fields are replaced on the main thread together with clearing scanning. The listener
        // gets a copy, so it cannot change the service's own list.
        handler.post(() -> {
            items = found;
            totalSize = foundTotal;
            scanning = false;
            if (listener != null) listener.onScanFinished(context, new ArrayList<>(found));
        });
    }

    public long getCacheSize(ApplicationInfo app) {
        // From Android O the size comes from StorageStatsManager for the default volume and the
        // current user. Any exception there counts the app as having no cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager statsManager = (StorageStatsManager) getSystemService(Context.STORAGE_STATS_SERVICE);
            try {
                StorageStats stats = statsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, app.packageName, Process.myUserHandle());
                return stats.getCacheBytes();
            } catch (Exception e) {
                return 0;
            }
        }
        // Older versions deliver the size through a binder callback, so the worker thread waits on
        // the latch until it fires. An array holds the size because the anonymous class cannot
        // assign a local. Internal and external cache sizes are summed, and a failed query leaves
        // 0.
        final long[] size = {0};
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            getPackageManager().getPackageSizeInfo(app.packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                    if (succeeded) size[0] = stats.cacheSize + stats.externalCacheSize;
                    latch.countDown();
                }
            });
            latch.await();
        } catch (Exception e) {
            return 0;
        }
        return size[0];
    }

    public void startClean(Context context) {
        // running is set before the thread starts, so isRunning reports true at once.
        running = true;
        new Thread(() -> clean(context)).start();
    }

    public void clean(Context context) {
        boolean success = true;
        // Before Android M the code asks the system to free Long.MAX_VALUE bytes, more than any
        // storage holds, and success is whatever the callback reports.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            final boolean[] removed = {false};
            final CountDownLatch latch = new CountDownLatch(1);
            try {
                getPackageManager().freeStorageAndNotify(Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                    @Override
                    public void onRemoveCompleted(String packageName, boolean succeeded) {
                        removed[0] = succeeded;
                        latch.countDown();
                    }
                });
                latch.await();
                success = removed[0];
            } catch (Exception e) {
                success = false;
            }
        } else {
            // From M on, only the external cache folders of the apps found by the last scan are
            // emptied, plus this app's own cache folder. One failed delete marks the whole clean
            // as failed, but the remaining folders are still processed.
            for (CacheItem item : items) {
                File cacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + item.packageName + "/cache");
                if (!deleteContents(cacheDir)) success = false;
            }
            if (!deleteContents(getCacheDir())) success = false;
        }
        final boolean cleaned = success;
        // On success the stored list and total are cleared; on failure they are kept as they were.
        handler.post(() -> {
            running = false;
            if (cleaned) {
                items = new ArrayList<>();
                totalSize = 0;
            }
            if (listener != null) listener.onCleanFinished(context, cleaned);
        });
    }

    /**
     * Empties dir recursively but keeps dir itself. A missing or unreadable folder, for which
     * listFiles gives null, counts as done. Subfolders are emptied first because a folder must be
     * empty before delete can remove it.
     */
    public boolean deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return true;
        boolean deleted = true;
        for (File file : files) {
            if (file.isDirectory() && !deleteContents(file)) deleted = false;
            if (!file.delete()) deleted = false;
        }
        return deleted;
    }
}
