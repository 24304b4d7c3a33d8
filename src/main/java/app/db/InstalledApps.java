/*
 * Lists launchable apps with their labels and icons, sorted by label, and decides whether a
 * package is blocked. loadApps asks PackageManager for activities that match a decoded action and
 * category. It builds one AppInfo per activity through loadLabel and loadIcon, then sorts appList
 * case-insensitively. isBlocked combines app names stored in GameDatabase with two fixed lists.
 * The static helpers resolve icons and labels without needing an instance.
 */
package app.db;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.models.GameDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import androidx.core.content.ContextCompat;
import app.strings.StringDecoder;

import app.gfx.AppInfo;
import app.gfx.AppStat;

public class InstalledApps {
    public AppInfo holder;
    /**
     * Raw list of AppInfo. loadApps appends without clearing it, so each getAppList call adds
     * another full set.
     */
    public ArrayList appList = new ArrayList<>();
    /**
     * Read by isBlockedPackage, by isBlocked and by allEntriesEqual.
     */
    public static final ArrayList blockedPackages = new ArrayList<String>(Arrays.asList(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    ));

    /**
     * Read only by isBlocked when the database has rows, and by allEntriesEqual.
     */
    public static final ArrayList extraBlockedPackages = new ArrayList<String>(Arrays.asList(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    ));

    public Context context;

    public InstalledApps(Context context) {
        this.context = context;
    }

    public static boolean isBlocked(String packageName, Context context) {
        // Loads every stored AppStat row on each call.
        final GameDatabase db = GameDatabase.getInstance(context);
        final List<AppStat> dbData = db.settingDao().getAll();

        // With stored rows, a case-insensitive match on a stored app name, or an exact match in
        // either list, blocks the package. With no rows, only blockedPackages is checked,
        // case-sensitively.
        if(dbData.size() != 0)
        {
            for(int i = 0; i < dbData.size(); i++)
            {
                if(dbData.get(i).getAppName().equalsIgnoreCase(packageName))
                    return true;
            }
            return blockedPackages.contains(packageName) || extraBlockedPackages.contains(packageName);
        }
        else
            return isBlockedPackage(packageName);
    }

    public static boolean isBlockedPackage(String pkg) {
        for(int i = 0; i < blockedPackages.size(); i++)
        {
            // contentEquals compares exact characters, so names that differ only in case do not
            // match.
            if(pkg.contentEquals(blockedPackages.get(i).toString()))
                return true;
        }
        return false;
    }

    /**
     * Returns true only when pkg equals every entry in both lists. The first mismatch returns
     * false, and only the all-match case logs.
     */
    public static boolean allEntriesEqual(String pkg) {
        for(int i = 0; i < blockedPackages.size(); i++)
        {
            if(!pkg.contentEquals(blockedPackages.get(i).toString()))
            {
                return false;
            }
        }

        for(int i = 0; i < extraBlockedPackages.size(); i++)
        {
            if(!pkg.contentEquals(extraBlockedPackages.get(i).toString()))
            {
                return false;
            }
        }
        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + pkg);
        return true;
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flag 0 requests no extra data. Only whether NameNotFoundException is thrown matters.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Drawable getAppIcon(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Unknown packages fall back to this app's own launcher icon.
            return ContextCompat.getDrawable(context, R.drawable.ic_launcher);
        }
    }

    public static String getAppLabel(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            if (appInfo != null) {
                return (String) packageManager.getApplicationLabel(appInfo);
            } else {
                return StringDecoder.decode("", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The null-info case and the missing-package case both return the same decoded
            // fallback text instead of null.
            return StringDecoder.decode("", "");
        }
    }


    /**
     * Instance counterpart of getAppIcon that uses the stored context.
     */
    public final Drawable loadIcon(String pkg) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return ContextCompat.getDrawable(context, R.drawable.ic_launcher);
        }
    }

    public String loadLabel(String pkg) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Unlike getAppLabel, this requests meta-data and turns the label into a String with
            // toString.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            if (appInfo != null) {
                return packageManager.getApplicationLabel(appInfo).toString();
            } else {
                return StringDecoder.decode("", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return StringDecoder.decode("", "");
        }
    }

    public ArrayList getAppList() {
        loadApps();
        return appList;
    }

    public final void loadApps() {
        holder = new AppInfo();
        AppInfo appDetail;

        // The action and category are decoded at runtime. Each matching activity yields one entry,
        // so a package with several matching activities appears several times.
        Intent mainIntent = new Intent(StringDecoder.decode("", ""), null);
        mainIntent.addCategory(StringDecoder.decode("", ""));
        PackageManager pm = context.getPackageManager();
        // One PackageManager call returns every match. For each entry, loadLabel and loadIcon make
        // further lookups by package name.
        List availableActivities = pm.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);

        for (Iterator ri = availableActivities.iterator(); ri.hasNext(); ) {
            ResolveInfo ai = (ResolveInfo) ri.next();
            appDetail = new AppInfo();
            appDetail.setLabel(loadLabel(ai.activityInfo.applicationInfo.packageName));
            appDetail.setPackageName(ai.activityInfo.applicationInfo.packageName);
            appDetail.setIcon(loadIcon(ai.activityInfo.applicationInfo.packageName));
            appList.add(appDetail);
        }

        // Sorts the whole list, including entries added by earlier calls.
        Collections.sort(appList, (left, right) -> compareByLabel((AppInfo) left, (AppInfo) right));
    }

    public static int compareByLabel(AppInfo left, AppInfo right) {
        // Case-insensitive, so "apple" sorts before "Banana".
        return left.getLabel().compareToIgnoreCase(right.getLabel());
    }

}
