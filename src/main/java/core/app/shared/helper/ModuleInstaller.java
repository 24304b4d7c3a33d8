/*
 * Checks whether a module app is installed. If it is, the module's activity is started directly by
 * explicit class name; otherwise a dialog offers a Download button that shows the message as a
 * toast and opens the store page for the package.
 */
package core.app.shared.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.db.InstalledApps;

/** Starts and downloads the external module apps (one per game). */
public class ModuleInstaller {

    /**
     * Starts the module's activity pkg + suffix with args as its "args" extra. A module that is
     * not installed is offered for download instead, in a dialog with the given title and message.
     */
    public void launch(Activity activity, String pkg, String suffix, String[] args, String msg, String title) {
        if (InstalledApps.isPackageInstalled(pkg, activity.getPackageManager())) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The class name is the package followed by suffix; for example, pkg "x.y" with suffix
            // ".Main" starts x.y.Main inside x.y, so an activity of exactly that name must exist
            // in the module.
            intent.setClassName(pkg, pkg + suffix);
            intent.putExtra("args", args);
            activity.startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(msg);
            // The message shown in the dialog is reused as the toast text when the download
            // starts.
            builder.setPositiveButton("Download", (dialog, which) -> download(activity, pkg, msg));
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
            builder.show();
        }
    }

    /** Opens the module's store page; the activity gets the result under request code 99. */
    public void download(Activity activity, String pkg, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        activity.startActivityForResult(intent, 99);
    }
}
