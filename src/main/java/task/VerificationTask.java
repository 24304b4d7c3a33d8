/*
 * All eleven checks run first in doInBackground. Each result is then published as (index, 0 or 1),
 * so onProgressUpdate can set icon i on the main thread. Finally, onPostExecute hands the combined
 * result to the listener. A check's position in the found array is therefore the index of its
 * icon, and any single hit makes the device count as rooted.
 */
package task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import app.obvotec.jmtools.R;

// Runs the root checks one by one, ticks each check's icon (found / not found), then reports the result.
public class VerificationTask extends AsyncTask<Boolean, Integer, Boolean> {

    public interface VerificationListener {
        void onVerified(boolean isRooted);
    }

    /**
     * Each path ends in "/", so binaryExists can append the name directly, as in "/system/xbin/" +
     * "su".
     */
    public static final String[] BINARY_PATHS = {"/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/",
            "/su/bin/", "/system/bin/", "/system/bin/.ext/", "/system/bin/failsafe/", "/system/sd/xbin/",
            "/system/usr/we-need-root/", "/system/xbin/", "/cache/", "/data/", "/dev/"};

    public static final String[] ROOT_APPS = {"com.noshufou.android.su", "com.noshufou.android.su.elite",
            "eu.chainfire.supersu", "com.koushikdutta.superuser", "com.thirdparty.superuser",
            "com.yellowes.su", "com.topjohnwu.magisk", "com.kingroot.kinguser", "com.kingo.root",
            "com.smedialink.oneclickroot", "com.zhiqupk.root.global", "com.alephzain.framaroot"};

    public static final String[] DANGEROUS_APPS = {"com.koushikdutta.rommanager", "com.koushikdutta.rommanager.license",
            "com.dimonvideo.luckypatcher", "com.chelpus.lackypatch", "com.ramdroid.appquarantine",
            "com.ramdroid.appquarantinepro", "com.android.vending.billing.InAppBillingService.COIN",
            "com.chelpus.luckypatcher"};

    public static final String[] CLOAKING_APPS = {"com.devadvance.rootcloak", "com.devadvance.rootcloakplus",
            "de.robv.android.xposed.installer", "com.saurik.substrate", "com.zachspong.temprootremovejb",
            "com.amphoras.hidemyroot", "com.amphoras.hidemyrootadfree", "com.formyhm.hiderootPremium",
            "com.formyhm.hideroot"};

    /**
     * These are compared exactly with the mount points read from /proc/mounts.
     */
    public static final String[] SYSTEM_PATHS = {"/system", "/system/bin", "/system/sbin", "/system/xbin",
            "/vendor/bin", "/sbin", "/etc"};

    public Context context;
    public VerificationListener listener;
    /**
     * Icon i shows check i.
     */
    public ArrayList<ImageView> icons;

    public VerificationTask(Context context, VerificationListener listener, ArrayList<ImageView> icons) {
        this.context = context;
        this.listener = listener;
        this.icons = icons;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        // Order matters: index 0 is the test-keys build tag, 1 to 3 are binaries, 4 is the
        // superuser APKs, 5 to 7 are the three package lists, 8 is the properties, 9 is writable
        // system mounts and 10 is su on the PATH.
        boolean[] found = {
                Build.TAGS != null && Build.TAGS.contains("test-keys"),
                binaryExists("su"),
                binaryExists("busybox"),
                binaryExists("magisk"),
                new File("/system/app/Superuser.apk").exists() || new File("/system/app/SuperSU.apk").exists(),
                anyInstalled(ROOT_APPS),
                anyInstalled(DANGEROUS_APPS),
                anyInstalled(CLOAKING_APPS),
                "1".equals(getProp("ro.debuggable")) || "0".equals(getProp("ro.secure")),
                systemMountedReadWrite(),
                suOnPath()
        };
        boolean rooted = false;
        for (int i = 0; i < found.length; i++) {
            rooted |= found[i];
            // Progress is published only after every check has run, so the icons update in a quick
            // burst at the end rather than as each check finishes.
            publishProgress(i, found[i] ? 1 : 0);
        }
        return rooted;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Indexes past the icon list are skipped, so a check without an icon still counts toward
        // the result.
        if (values[0] < icons.size()) {
            icons.get(values[0]).setImageResource(values[1] == 1 ? R.drawable.root_check_found : R.drawable.root_check_clear);
        }
    }

    @Override
    protected void onPostExecute(Boolean rooted) {
        listener.onVerified(rooted);
    }

    public boolean binaryExists(String name) {
        for (String path : BINARY_PATHS) {
            if (new File(path + name).exists()) return true;
        }
        return false;
    }

    public boolean anyInstalled(String[] packages) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : packages) {
            try {
                // getPackageInfo throws NameNotFoundException for a missing package; the first
                // package that resolves ends the search.
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return false;
    }

    /**
     * Returns the first line of getprop's output, trimmed, or "" if the command fails or prints
     * nothing; "" matches neither "1" nor "0".
     */
    public String getProp(String name) {
        try {
            java.lang.Process process = Runtime.getRuntime().exec(new String[]{"getprop", name});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            reader.close();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }

    public boolean systemMountedReadWrite() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A /proc/mounts line reads device, mount point, type and options, so parts[1] is
                // the mount point and parts[3] the comma list.
                String[] parts = line.split(" ");
                if (parts.length < 4) continue;
                for (String path : SYSTEM_PATHS) {
                    // Commas on both sides match rw only as a whole option: "rw,relatime" matches,
                    // while "ro,relatime" becomes ",ro,relatime," and does not.
                    if (parts[1].equals(path) && ("," + parts[3] + ",").contains(",rw,")) return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean suOnPath() {
        try {
            java.lang.Process process = Runtime.getRuntime().exec(new String[]{"which", "su"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Any output line from which su counts as found; a failed start returns false.
            boolean found = reader.readLine() != null;
            reader.close();
            return found;
        } catch (Exception e) {
            return false;
        }
    }
}
