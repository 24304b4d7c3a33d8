/*
 * Bound clients set CPU frequency limits through ServiceBinder. applySettings, stop and reset each
 * turn a settings array into a shell script with buildScript and pipe it to su. Only when su exits
 * with 0 do they update the "qboost" preferences that getValues reads back. buildScript scales
 * each cluster's hardware range by its mode's percent window and snaps the result to a frequency
 * the cluster lists.
 */
package ioncannon.com.qboost;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.obvotec.jmtools.R;

// Sets the frequency window of up to four CPU clusters (cpufreq policies) through root.
// Settings: [0..3] mode per cluster (0 normal, 1 efficient, 2 power save, 3 performance, 4 window, 5 super save),
// [4..7] window minimum and [8..11] window maximum in percent of the cluster's range; getValues adds [12] running.
public class QboostService extends Service {
    public static final String CPUFREQ_DIR = "/sys/devices/system/cpu/cpufreq";
    // Lower and upper bound (percent) of each mode; the window mode takes the user's values.
    public static final int[][] MODE_WINDOWS = {{0, 100}, {0, 75}, {0, 50}, {100, 100}, {0, 100}, {0, 25}};

    public final ServiceBinder binder = new ServiceBinder();

    public class ServiceBinder extends Binder {
        /**
         * When nothing is saved, the defaults are mode 0, window 0..100 and not running.
         */
        public int[] getValues() {
            SharedPreferences prefs = getPrefs();
            int[] values = new int[13];
            for (int i = 0; i < 4; i++) {
                values[i] = prefs.getInt("mode" + i, 0);
                values[4 + i] = prefs.getInt("min" + i, 0);
                values[8 + i] = prefs.getInt("max" + i, 100);
            }
            values[12] = prefs.getBoolean("running", false) ? 1 : 0;
            return values;
        }

        /**
         * settings needs at least 12 entries, with modes 0..5; the preferences change only after
         * the script succeeds.
         */
        public void applySettings(int[] settings) {
            if (!runAsRoot(buildScript(settings))) return;
            SharedPreferences.Editor editor = getPrefs().edit();
            for (int i = 0; i < 4; i++) {
                editor.putInt("mode" + i, settings[i]);
                editor.putInt("min" + i, settings[4 + i]);
                editor.putInt("max" + i, settings[8 + i]);
            }
            editor.putBoolean("running", true).apply();
        }

        public void stop() {
            // Twelve zeros put every cluster in mode 0, the full hardware range. The service stops
            // itself even if su fails.
            if (runAsRoot(buildScript(new int[12]))) {
                getPrefs().edit().putBoolean("running", false).apply();
            }
            stopSelf();
        }

        public void reset() throws InterruptedException {
            // Waits for su and passes interrupts to the caller; a successful run wipes every saved
            // value, including the running flag.
            if (runAsRootAndWait(buildScript(new int[12]))) {
                getPrefs().edit().clear().apply();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public SharedPreferences getPrefs() {
        return getSharedPreferences("qboost", MODE_PRIVATE);
    }

    public List<File> getClusters() {
        List<File> clusters = new ArrayList<>();
        File[] policies = new File(CPUFREQ_DIR).listFiles((dir, name) -> name.matches("policy\\d+"));
        if (policies != null) {
            // Sorts by the number after "policy" (six characters), so policy10 comes after policy4
            // rather than before it as text order would put it.
            Arrays.sort(policies, (a, b) -> Integer.parseInt(a.getName().substring(6)) - Integer.parseInt(b.getName().substring(6)));
            clusters.addAll(Arrays.asList(policies));
        }
        // Without policy folders, the single cpu0 cpufreq folder stands in; at most four clusters
        // are kept, matching the four settings slots.
        if (clusters.isEmpty()) clusters.add(new File("/sys/devices/system/cpu/cpu0/cpufreq"));
        return clusters.subList(0, Math.min(4, clusters.size()));
    }

    public String buildScript(int[] settings) {
        StringBuilder script = new StringBuilder();
        List<File> clusters = getClusters();
        for (int i = 0; i < clusters.size(); i++) {
            File cluster = clusters.get(i);
            long low = readLong(new File(cluster, "cpuinfo_min_freq"));
            long high = readLong(new File(cluster, "cpuinfo_max_freq"));
            // A missing or unreadable range reads as -1, so that cluster gets no lines.
            if (low <= 0 || high <= 0) continue;
            // Mode 4 takes the user's percents and other modes use their MODE_WINDOWS row, so row
            // 4 of that table is never read.
            int[] window = settings[i] == 4 ? new int[]{settings[4 + i], settings[8 + i]} : MODE_WINDOWS[settings[i]];
            // For example, low 300000, high 1800000 and mode 1 (0..75) give a max of 300000 +
            // 1500000*75/100 = 1425000 before snapping, and a min of 300000.
            long min = snap(cluster, low + (high - low) * window[0] / 100);
            long max = snap(cluster, low + (high - low) * window[1] / 100);
            String minFile = new File(cluster, "scaling_min_freq").getPath();
            String maxFile = new File(cluster, "scaling_max_freq").getPath();
            // The hardware minimum goes in first so the old minimum cannot sit above the new
            // maximum while that maximum is written; the real minimum is set last.
            script.append("echo ").append(low).append(" > ").append(minFile).append('\n');
            script.append("echo ").append(max).append(" > ").append(maxFile).append('\n');
            script.append("echo ").append(min).append(" > ").append(minFile).append('\n');
        }
        return script.toString();
    }

    // Nearest frequency the cluster offers, if it lists them.
    public long snap(File cluster, long freq) {
        // Without the frequency list, readLine gives "" and freq comes back unchanged.
        String available = readLine(new File(cluster, "scaling_available_frequencies"));
        long best = freq;
        long bestDistance = Long.MAX_VALUE;
        for (String value : available.trim().split("\\s+")) {
            if (value.isEmpty()) continue;
            long f = Long.parseLong(value);
            // Strict less-than keeps the first of two equally near frequencies.
            if (Math.abs(f - freq) < bestDistance) {
                best = f;
                bestDistance = Math.abs(f - freq);
            }
        }
        return best;
    }

    public String readLine(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            // An empty file and any read error both give "", which readLong turns into -1.
            return line == null ? "" : line;
        } catch (Exception e) {
            return "";
        }
    }

    public long readLong(File file) {
        try {
            return Long.parseLong(readLine(file).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public boolean runAsRoot(String script) {
        try {
            return runAsRootAndWait(script);
        } catch (InterruptedException e) {
            return false;
        }
    }

    // Runs the script in `su`; without root it says so and nothing is changed.
    public boolean runAsRootAndWait(String script) throws InterruptedException {
        int exit;
        try {
            java.lang.Process process = Runtime.getRuntime().exec("su");
            OutputStream in = process.getOutputStream();
            // The script plus a final exit goes to su's stdin, and the stream is then closed, so
            // the shell reads to the end and quits.
            in.write((script + "exit\n").getBytes());
            in.close();
            exit = process.waitFor();
        } catch (java.io.IOException e) {
            exit = -1;
        }
        // A failed start is treated as exit -1, so both that and a nonzero exit show the no-root
        // toast.
        if (exit != 0) {
            Toast.makeText(this, R.string.qboost_no_root, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
