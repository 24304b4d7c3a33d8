/*
 * Manages storage access framework tree grants for app folders and builds the document URIs used
 * to read files under them. init stores the activity and the folder key and must run first,
 * because getStoragePath reads storageHelper and the dialogs use activity. isPermissionMissing
 * checks for a persisted grant. showPermissionDialog's positive button calls launchPicker to open
 * the tree picker. onPermissionResult takes the returned intent, persists the grant and checks it
 * again. All state is static and shared by every caller.
 */
package app.db;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.obvotec.jmtools.R;

import java.io.File;
import java.util.List;

import app.strings.StringDecoder;

import app.gfx.GfxApplier;

public abstract class StoragePermissions {
    /**
     * Set by init and used for dialogs, intents and toasts, so these helpers serve one activity at
     * a time.
     */
    public static Activity activity;
    /**
     * Created only when init gets a non-empty folder key. getStoragePath needs it for every option
     * except 3.
     */
    public static GfxApplier storageHelper;

    public static String documentsAuthority = StringDecoder.decode("", "");
    public static String primaryStoragePath = StringDecoder.decode("", "");
    public static String sdCardPath = StringDecoder.decode("", "");
    public static String primaryRootPath = StringDecoder.decode("", "");
    public static String sdCardRootPath = StringDecoder.decode("", "");
    /**
     * Key under which storageHelper looks up the folder name. It is empty until init runs.
     */
    public static String appFolderName = "";

    public static void init(Activity context, String mainPath) {
        activity = context;
        appFolderName = mainPath;
        if (!appFolderName.isEmpty())
            storageHelper = new GfxApplier(activity, StringDecoder.decode("", ""));
    }

    public static String getStoragePath(int option) {
        String primStoragePath, sdcardStoragePath, base, root;

        primStoragePath = primaryStoragePath;
        sdcardStoragePath = StoragePermissions.sdCardPath;

        // Option 3 returns the primary root unchanged. Option 1 selects primary storage, and any
        // other value selects the SD card.
        if (option == 3) {
            root = primaryRootPath;
        } else {
            base = (option == 1) ? primStoragePath : sdcardStoragePath;
            root = (option == 1) ? primaryRootPath : sdCardRootPath;

            // Before Android 13 the root is returned without a folder suffix. On 13 and later the
            // folder name from storageHelper is appended, plus a decoded suffix when that folder
            // does not yet exist under base.
            if (new File(base, storageHelper.getString(appFolderName, StringDecoder.decode("", ""))).exists()) {
                if (isAndroid13OrLater())
                    root += "/" + storageHelper.getString(appFolderName, StringDecoder.decode("", ""));
            } else {
                if (isAndroid13OrLater())
                    root += "/" + storageHelper.getString(appFolderName, StringDecoder.decode("", ""))
                            + StringDecoder.decode("", "");
            }
        }

        return root;
    }

    public static boolean hasPersistedPermission(Context context, Uri targetUri) {
        List<UriPermission> persistedUris = context.getContentResolver().getPersistedUriPermissions();
        for (UriPermission permission : persistedUris) {
            // Needs exact URI equality, so a grant on some other tree URI does not count.
            if (permission.getUri().equals(targetUri)
                    && (permission.isReadPermission() || permission.isWritePermission())) {
                return true;
            }
        }
        return false;
    }

    public static Uri buildDocumentUri(String uriPath, boolean isTree) {
        // A path that contains the decoded marker is used directly as the document ID. Any other
        // path is rebuilt as a decoded prefix plus the piece after the first separator, which
        // throws if the separator is absent.
        return uriPath.contains(StringDecoder.decode("", ""))
                ? isTree
                        ? DocumentsContract.buildTreeDocumentUri(documentsAuthority, uriPath)
                        : DocumentsContract.buildDocumentUri(documentsAuthority, uriPath)
                : isTree
                        ? DocumentsContract.buildTreeDocumentUri(documentsAuthority,
                                StringDecoder.decode("", "") + uriPath.split(StringDecoder.decode("", ""))[1])
                        : DocumentsContract.buildDocumentUri(documentsAuthority,
                                StringDecoder.decode("", "") + uriPath.split(StringDecoder.decode("", ""))[1]);
    }

    @SuppressLint({"PrivateApi", "NewApi"})
    public static StorageVolume getPrimaryStorageVolume(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(StringDecoder.decode("", ""));
        // StorageManager.getPrimaryStorageVolume needs API 24 or later.
        return sm.getPrimaryStorageVolume();
    }

    public static Uri buildDocumentUriFromTree(String uri_path) {
        Uri initialUri;

        // Android 13 and later root the tree at the app folder from getStoragePath(1). Earlier
        // versions root it at the primary root, and the persisted grant must cover that tree.
        if (isAndroid13OrLater())
            initialUri = DocumentsContract.buildTreeDocumentUri(documentsAuthority, getStoragePath(1));
        else
            initialUri = DocumentsContract.buildTreeDocumentUri(documentsAuthority, primaryRootPath);

        return DocumentsContract.buildDocumentUriUsingTree(initialUri,
                StringDecoder.decode("", "") + uri_path.split(StringDecoder.decode("", ""))[1]);
    }

    @SuppressLint("NewApi")
    public static Intent createOpenTreeIntent(Uri uri) {
        // createOpenDocumentTreeIntent needs API 29, and setFlags replaces any flags it set. The
        // last extra carries the initial folder URI.
        return getPrimaryStorageVolume(activity)
                .createOpenDocumentTreeIntent()
                .setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                .putExtra(StringDecoder.decode("", ""), true)
                .putExtra(StringDecoder.decode("", ""), true)
                .putExtra(StringDecoder.decode("", ""), uri);
    }

    public static void launchPicker(int option, DialogInterface dialog, int which) {
        String path = getStoragePath(option);
        Uri initialUri = buildDocumentUri(path, false);
        // The request code tells options 1 and 3 (7140) apart from the SD-card option (7141) when
        // the picker result comes back.
        int code = (option == 1 || option == 3) ? 7140 : 7141;

        activity.startActivityForResult(createOpenTreeIntent(initialUri), code);
        dialog.dismiss();
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void showPermissionDialog(int option) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        // Not cancelable, so only the two buttons can close it.
        b.setCancelable(false);
        b.setTitle(activity.getString(R.string.permission_ask_title));
        b.setMessage(activity.getString(R.string.permission_ask))
                .setPositiveButton(StringDecoder.decode("", ""), (dialog, which)
                        -> launchPicker(option, dialog, which))

                .setNegativeButton(StringDecoder.decode("", ""), (dialog, which)
                        -> dismissDialog(dialog, which)).show();
    }

    public static boolean isPermissionMissing(Context context, String path) {
        boolean missing = false;
        // Below Android 11 no tree grant is checked, so this reports false.
        if (isAndroid11OrLater()) {
            Uri uri = buildDocumentUri(path, true);
            missing = !hasPersistedPermission(context, uri);
        }

        return missing;
    }

    public static void onPermissionResult(Intent resultData, int option) {
        if (resultData == null) {
            Toast.makeText(activity, activity.getString(R.string.permissionA11_filed),
                    Toast.LENGTH_LONG).show();
        } else {
            Uri uri = resultData.getData();
            // Keeps only the read and write bits from the returned intent, which is what
            // takePersistableUriPermission accepts.
            int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            try {
                // A failed grant is only logged, and the check below then finds the permission
                // missing.
                activity.grantUriPermission(activity.getPackageName(), uri, takeFlags);
                activity.getContentResolver().takePersistableUriPermission(uri, takeFlags);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Checks against the expected tree again. If another folder was picked, the dialog
            // reappears, so this repeats until the right tree is granted or the user declines.
            if (isAndroid11OrLater() && isPermissionMissing(activity, getStoragePath(option))) {
                showPermissionDialog(option);
                Toast.makeText(activity, activity.getString(R.string.permissionA11_denied),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, activity.getString(R.string.permissionA11_granted),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    public static boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAndroid13OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
