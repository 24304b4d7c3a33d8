/*
 * Downloads one file into a target folder and reports the outcome through a non-cancelable
 * ProgressDialog and toasts. startFileDownload is the entry point: it prepares the folder and
 * dialog, then either fetches from Firebase Storage, handled by updateDownloadProgress and
 * handleFirebaseDownloadResult, or runs downloadToFile on a background executor through
 * downloadInBackground, handled by handleHttpDownloadResult or showHttpDownloadError. On Android
 * 11 and later, writes into the target tree go through DocumentsContract and the content resolver.
 * Earlier versions write with plain java.io files. Depending on endMessage, the result handlers
 * may unzip the file into the folder behind a second spinner dialog, and the show* helpers each
 * show a toast and dismiss whichever dialog they are given.
 */
package app.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.util.Log;
import android.widget.Toast;

import app.db.AdManager;
import app.db.AppUtils;
import app.db.StoragePermissions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.strings.StringDecoder;

import app.gfx.GfxApplier;

/**
 * Abstract, with only static members, so it is used purely as a holder of helper methods and is
 * never instantiated.
 */
public abstract class FileDownloader {



    /**
     * Failure listener for the Firebase path: logs the exception, shows a long toast naming the
     * file and dismisses the first dialog.
     */
    public static void showDownloadError(Context context, String displayName, ProgressDialog progressMessage, Exception e) {
        Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e);
        Toast.makeText(context, StringDecoder.decode("", "") + displayName + StringDecoder.decode("", ""), Toast.LENGTH_LONG).show();
        progressMessage.dismiss();
    }

    /**
     * Attached with addOnCompleteListener after unzipDocumentInBackground on the HTTP path, so it
     * runs on any completion of the unzip, and the failure listener beside it may also fire.
     */
    public static void showMoveSuccess(Context context, String displayName, ProgressDialog progressMessage, Task task) {
        Toast.makeText(context, StringDecoder.decode("", "") + displayName + StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        progressMessage.dismiss();
    }

    public static void showMoveFailure(Context context, String displayName, ProgressDialog progressMessage, Exception e) {
        Toast.makeText(context, StringDecoder.decode("", "") + displayName + StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        progressMessage.dismiss();
    }

    /**
     * Completion handler for unzipInBackground on the HTTP path before Android 11; it dismisses
     * the second, spinner dialog.
     */
    public static void showCopySuccess(Context context, String displayName, ProgressDialog progressMessage, Task task) {

        Toast.makeText(context, StringDecoder.decode("", "") + displayName + StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        progressMessage.dismiss();
    }

    /**
     * Requires a targetDir that splits into at least two parts on the separator used below, or the
     * [1] index throws ArrayIndexOutOfBoundsException. settingsManager only receives the boolean
     * resets, while gfx is passed on to the result handlers for the interstitial check.
     */
    public static void startFileDownload(Context context,
                                         GfxApplier settingsManager,
                                         GfxApplier gfx,
                                         String displayName,
                                         String filePath,
                                         String aiInpaintingUrl,
                                         String stableDiffusionUrl,
                                         String superresolutionUrl,
                                         String targetDir,
                                         String actionString,
                                         String endMessage,
                                         String fileName,
                                         String progressNotificationTitle,
                                         AdManager adManager) {
        // Every route below ends in a callback that dismisses this dialog, since it is made
        // non-cancelable further down.
        ProgressDialog progressMessage = new ProgressDialog(context);
        progressMessage.setTitle(actionString + StringDecoder.decode("", "") + displayName);


        // appFolder is the part of targetDir before the first separator plus a fixed suffix, and
        // pFolder is the first segment after it. Together they name the folder checked and renamed
        // below.
        final String appFolder = targetDir.split(StringDecoder.decode("", ""))[0] + StringDecoder.decode("", "");
        final String pFolder = targetDir.split(StringDecoder.decode("", ""))[1].split(StringDecoder.decode("", ""))[0];

        // Only when appFolder + pFolder is not yet a directory does it try to rename a related
        // document to pFolder. A successful rename resets five settings flags to false.
        if (!AppUtils.isDirectory(appFolder + pFolder)) {
            if (AppUtils.renameDocumentOrFile(context, StoragePermissions.buildDocumentUriFromTree(appFolder + pFolder + StringDecoder.decode("", "")), appFolder + pFolder + StringDecoder.decode("", ""), appFolder + pFolder, pFolder)) {
                settingsManager.putBoolean(StringDecoder.decode("", ""), false);
                settingsManager.putBoolean(StringDecoder.decode("", ""), false);
                settingsManager.putBoolean(StringDecoder.decode("", ""), false);
                settingsManager.putBoolean(StringDecoder.decode("", ""), false);
                settingsManager.putBoolean(StringDecoder.decode("", ""), false);
            } else {
                // The same rename call is made a second time if the first returns false, and a
                // success resets the same five flags.
                if (AppUtils.renameDocumentOrFile(context, StoragePermissions.buildDocumentUriFromTree(appFolder + pFolder + StringDecoder.decode("", "")), appFolder + pFolder + StringDecoder.decode("", ""), appFolder + pFolder, pFolder)) {

                    settingsManager.putBoolean(StringDecoder.decode("", ""), false);
                    settingsManager.putBoolean(StringDecoder.decode("", ""), false);
                    settingsManager.putBoolean(StringDecoder.decode("", ""), false);
                    settingsManager.putBoolean(StringDecoder.decode("", ""), false);
                    settingsManager.putBoolean(StringDecoder.decode("", ""), false);
                } else {
                    // After two failed renames it only logs, and the download still goes ahead.
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                }
            }
        }

        // endMessage selects one of three dialog setups: horizontal progress with the title text,
        // a spinner with a fixed message, or horizontal progress with another message.
        if (endMessage.contentEquals(StringDecoder.decode("", ""))) {
            File dir = new File(targetDir);

            // SDK_INT 30 is Android 11, so an existing target directory is deleted recursively
            // only on Android 11 and earlier.
            if (dir.exists() && dir.isDirectory() && Build.VERSION.SDK_INT <= 30) {
                AppUtils.deleteRecursively(context,dir);
            }
            progressMessage.setMessage(StringDecoder.decode("", "") + progressNotificationTitle + StringDecoder.decode("", ""));
            progressMessage.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        } else if (endMessage.contentEquals(StringDecoder.decode("", ""))) {

            progressMessage.setMessage(StringDecoder.decode("", ""));
            progressMessage.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            progressMessage.setMessage(StringDecoder.decode("", "") + progressNotificationTitle + StringDecoder.decode("", ""));

            progressMessage.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        progressMessage.setIndeterminate(false);
        progressMessage.setCancelable(false);
        // A maximum of 100 matches the whole-percent values computed in downloadToFile and
        // updateDownloadProgress.
        progressMessage.setMax(100);
        progressMessage.setProgress(0);
        progressMessage.show();

        final File folder = new File(targetDir);

        // mkdirs creates any missing parent folders as well, and the log is written only when the
        // folder did not exist before.
        if (!folder.exists()) {
            folder.mkdirs();

            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }

        final File localFile = new File(folder, fileName);

        File filesDir = new File(context.getExternalFilesDir(null).toString());
        // App-specific external storage can be written directly. On Android 11+ the Firebase
        // download lands here and handleFirebaseDownloadResult later copies it to localFile in the
        // document tree.
        final File localFile2 = new File(context.getExternalFilesDir(null).toString(), fileName);
        // One specific displayName value selects Firebase Storage with filePath as the storage
        // URL, and any other value selects the HTTP route.
        if (displayName.contentEquals(StringDecoder.decode("", ""))) {
            // The download target is localFile2 on Android 11+ and localFile otherwise. Progress,
            // success and failure are each routed to the helpers in this class.
            FirebaseStorage.getInstance().getReferenceFromUrl(filePath).getFile(StoragePermissions.isAndroid11OrLater() ? localFile2 : localFile).addOnSuccessListener(taskSnapshot -> handleFirebaseDownloadResult(localFile2, localFile, endMessage, context, actionString, folder, gfx, adManager, progressMessage, taskSnapshot)).addOnProgressListener(taskSnapshot -> updateDownloadProgress(progressMessage, taskSnapshot)).addOnFailureListener(e -> showDownloadError(context, displayName, progressMessage, e));
        } else {
            // url stays null when displayName matches none of the values checked below.
            String url = null;
            // If displayName is one of the first two checked values, the inpainting URL is used.
            // Otherwise the stable diffusion or superresolution URL is picked by a further match,
            // each with a fixed prefix.
            if (!displayName.contentEquals(StringDecoder.decode("", "")) && !displayName.contentEquals(StringDecoder.decode("", ""))) {
                if (displayName.contentEquals(StringDecoder.decode("", ""))) {
                    url = StringDecoder.decode("", "").concat(stableDiffusionUrl);
                } else if (displayName.contentEquals(StringDecoder.decode("", ""))) {
                    url = StringDecoder.decode("", "").concat(superresolutionUrl);
                }
            } else {
                url = StringDecoder.decode("", "").concat(aiInpaintingUrl);
            }

            // The HTTP download always writes toward localFile, never localFile2.
            // handleHttpDownloadResult receives downloadTask so that it can read the Boolean
            // result.
            Task<Boolean> downloadTask = downloadInBackground(context, localFile, url, progressMessage, fileName, endMessage);
            downloadTask
                    .addOnSuccessListener(result -> handleHttpDownloadResult(progressMessage, localFile, endMessage, context, actionString, folder, gfx, adManager, displayName, downloadTask))
                    .addOnFailureListener(e -> showHttpDownloadError(context, displayName, progressMessage, e));
        }
    }



    /**
     * Each call makes a new single-thread executor. Tasks.call completes the Task with
     * downloadToFile's Boolean, so most errors arrive as a successful Task holding false, because
     * IOException is caught inside. The failure listener sees only unchecked exceptions.
     */
    public static Task downloadInBackground(Context context, File localFile, String url, ProgressDialog progressMessage, String fileName, String end) {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Callable<Boolean> task = () -> downloadToFile(url, localFile, end, context, progressMessage);
        return Tasks.call(executor, task);
    }

    /**
     * Returns true only after the whole body has been copied. It returns false for a non-200
     * status, an unknown length, a failed folder deletion or any IOException.
     */
    public static Boolean downloadToFile(String urlString, File localFile, String endMessage, Context context, ProgressDialog progressMessage) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            // Calling getResponseCode makes the connection to the server.
            if (httpConn.getResponseCode() == 200) {
                int fileSize = httpConn.getContentLength();
                // getContentLength returns -1 when the length is unknown. It must be known because
                // progress is divided by it. A length of 0 is allowed, because read then returns
                // -1 at once and the division never runs.
                if (fileSize != -1) {
                    // The body is read through a new stream from url.openStream(). httpConn is
                    // used only for the status code and the length.
                    InputStream inputStream = new BufferedInputStream(url.openStream());
                    OutputStream outputStream;

                    if (StoragePermissions.isAndroid11OrLater()) {

                        // path is localFile's parent, everything before the last separator. A path
                        // without that separator gives index -1, and substring then throws.
                        int index = localFile.getPath().lastIndexOf(StringDecoder.decode("", ""));
                        String path =  localFile.getPath().substring(0, index);

                        Log.d(StringDecoder.decode("", ""),StringDecoder.decode("", "")+path);

                        // In this endMessage case the whole parent folder is deleted and recreated
                        // first. If the deletion fails, the method returns false before anything
                        // is written.
                        if (endMessage.contentEquals(StringDecoder.decode("", ""))) {


                            if (!AppUtils.deleteFileOrDocument(context, path)) {
                                return false;
                            }

                            // Recreates the folder as a document under the tree URI built from the
                            // first part of path. The file document is then created inside it.
                            Uri folderUri = DocumentsContract.createDocument(
                                    context.getContentResolver(),
                                    StoragePermissions.buildDocumentUriFromTree(path.split(StringDecoder.decode("", ""))[0]),
                                    StringDecoder.decode("", ""),
                                    StringDecoder.decode("", "")
                            );



                            Uri docUri = DocumentsContract.createDocument(
                                    context.getContentResolver(),
                                    folderUri,
                                    AppUtils.getMimeType(localFile.getPath()),
                                    localFile.getName()
                            );

                            outputStream = context.getContentResolver().openOutputStream(docUri);
                        } else {

                            // In the other case only the old file is removed, and its result is
                            // ignored. The new document is created in the existing parent folder.
                            AppUtils.deleteFileOrDocument(context, localFile.getPath());

                            Uri docUri = DocumentsContract.createDocument(
                                    context.getContentResolver(),
                                    StoragePermissions.buildDocumentUriFromTree(path),
                                    AppUtils.getMimeType(localFile.getPath()),
                                    localFile.getName()
                            );

                            outputStream = context.getContentResolver().openOutputStream(docUri);
                        }
                    } else {
                        // Before Android 11, a plain FileOutputStream writes straight to the path
                        // and replaces any existing file.
                        outputStream = new FileOutputStream(localFile);
                    }
                    byte[] buffer = new byte[6 * 1024];
                    long totalBytes = 0; // long to handle large files
                    int bytesRead;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        totalBytes += bytesRead;
                        // The long multiplication avoids int overflow, since totalBytes * 100
                        // passes Integer.MAX_VALUE once the file is over about 21 MB. For example,
                        // with fileSize 1,000,000: after 6,144 bytes, 614,400 / 1,000,000 gives 0,
                        // and after 500,000 bytes it gives 50.
                        int progress = (int) (totalBytes * 100 / fileSize);

                        // This runs on the executor thread, not the main thread.
                        progressMessage.setProgress(progress);

                        outputStream.write(buffer, 0, bytesRead);
                        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + progress);
                    }

                    outputStream.close();
                    inputStream.close();

                    httpConn.disconnect();
                    return true;
                } else {
                    // Reached only when the length is -1.
                    Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + fileSize);
                    return false;
                }
            } else {

                Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + httpConn.getResponseCode());
                return false;
            }
        } catch (IOException e) {
            // This also catches MalformedURLException, which is a subclass of IOException.
            e.printStackTrace();
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e);
            return false;
        }
    }


    /**
     * Completion handler for the unzip after a document-tree copy on the Firebase path. Like the
     * other completion handlers, it runs whether the unzip succeeded or failed.
     */
    public static void showCopyFailureSuccess(Context context, String displayName, ProgressDialog progressMessage, Task task) {
        Toast.makeText(context, StringDecoder.decode("", "") + displayName + StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        progressMessage.dismiss();
    }

    public static void showCopyFailure(Context context, String displayName, ProgressDialog progressMessage, Exception e) {
        Toast.makeText(context, StringDecoder.decode("", "") + displayName + StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        progressMessage.dismiss();
    }

    /**
     * Used as the failure handler for unzipInBackground on the HTTP path before Android 11.
     */
    public static void showDeleteFailure(Context context, String displayName, ProgressDialog progressMessage, Exception e) {
        Toast.makeText(context, StringDecoder.decode("", "") + displayName + StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        progressMessage.dismiss();
    }

    /**
     * The caller passes actionString into progressNotificationTitle, so this title text is what
     * the toasts and the second dialog show.
     */
    public static void handleHttpDownloadResult(ProgressDialog progressMessage,
                                                File localFile,
                                                String endMessage, Context context,
                                                String progressNotificationTitle,
                                                File folder, GfxApplier gfx,
                                                AdManager adManager,
                                                String displayName,
                                                Task task) {
        // The first dialog is dismissed before any checks, so a second dialog can replace it for
        // the unzip step.
        progressMessage.dismiss();


        // Calling getResult is safe here because this runs only from the success listener.
        Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + task.getResult());
        // Both conditions must hold: the file must be present (exists on 11+, canRead before), and
        // downloadToFile must have returned true.
        if ((StoragePermissions.isAndroid11OrLater() ? localFile.exists() : localFile.canRead()) && (Boolean) task.getResult()) {

            // This endMessage value unzips localFile into folder behind a non-cancelable spinner,
            // which the unzip's completion handler dismisses.
            if (endMessage.contentEquals(StringDecoder.decode("", ""))) {
                final ProgressDialog progressMessage2 = new ProgressDialog(context);
                progressMessage2.setTitle(progressNotificationTitle);
                progressMessage2.setMessage(StringDecoder.decode("", ""));
                progressMessage2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressMessage2.setIndeterminate(false);
                progressMessage2.setCancelable(false);
                progressMessage2.setProgress(0);
                progressMessage2.show();

                if (StoragePermissions.isAndroid11OrLater()) {
                    AppUtils.unzipDocumentInBackground(context, localFile.getPath(), folder.getPath())
                            .addOnCompleteListener(task1 -> showMoveSuccess(context, progressNotificationTitle, progressMessage2, task1))
                            .addOnFailureListener(e -> showMoveFailure(context, progressNotificationTitle, progressMessage2, e));
                } else {
                    AppUtils.unzipInBackground(context, localFile.getPath(), folder.getPath())
                            .addOnCompleteListener(task1 -> showCopySuccess(context, progressNotificationTitle, progressMessage2, task1))
                            .addOnFailureListener(e -> showDeleteFailure(context, progressNotificationTitle, progressMessage2, e));
                }
            } else {

                Toast.makeText(context, StringDecoder.decode("", "") + progressNotificationTitle + StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();

                // The interstitial ad is shown only when the stored gfx flag is true and
                // gfx.isReady() returns false.
                if (gfx.getBoolean(StringDecoder.decode("", ""), false)) if (!gfx.isReady())
                    adManager.showInterstitialAd(false, true);
            }
        } else {

            // A failed download shows a long toast with displayName rather than the title.
            Toast.makeText(context, StringDecoder.decode("", "") + displayName + StringDecoder.decode("", ""), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs only when the download Task itself fails with an exception that downloadToFile did not
     * catch.
     */
    public static void showHttpDownloadError(Context context, String displayName, ProgressDialog progressMessage, Exception e) {
        Toast.makeText(context, StringDecoder.decode("", "") + displayName + StringDecoder.decode("", ""), Toast.LENGTH_LONG).show();
        progressMessage.dismiss();
        Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e);
    }

    /**
     * Completion handler for unzipInBackground on the Firebase path before Android 11.
     */
    public static void showCopyDone(Context context, String displayName, ProgressDialog progressMessage, Task task) {

        Toast.makeText(context, StringDecoder.decode("", "") + displayName + StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        progressMessage.dismiss();
    }

    public static void showCopyError(Context context, String displayName, ProgressDialog progressMessage, Exception e) {
        Toast.makeText(context, StringDecoder.decode("", "") + displayName + StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        progressMessage.dismiss();
    }


    /**
     * Like handleHttpDownloadResult, it receives actionString as progressNotificationTitle. Unlike
     * that method, it dismisses the first dialog only at the very end.
     */
    public static void handleFirebaseDownloadResult(File localFile2,
                                                    File localFile,
                                                    String endMessage,
                                                    Context context,
                                                    String progressNotificationTitle,
                                                    File folder,
                                                    GfxApplier gfx,
                                                    AdManager adManager,
                                                    ProgressDialog progressMessage,
                                                    FileDownloadTask.TaskSnapshot taskSnapshot) {
        // On Android 11+ the file was saved to localFile2, so that path is checked. Otherwise
        // localFile is checked with canRead.
        Boolean initvals = StoragePermissions.isAndroid11OrLater() ? localFile2.exists() : localFile.canRead();
        if (initvals) {
            if (endMessage.contentEquals(StringDecoder.decode("", ""))) {
                Toast.makeText(context, StringDecoder.decode("", "") + progressNotificationTitle + StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                final ProgressDialog progressMessage2 = new ProgressDialog(context);
                progressMessage2.setTitle(progressNotificationTitle);
                progressMessage2.setMessage(StringDecoder.decode("", ""));
                progressMessage2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressMessage2.setIndeterminate(false);
                progressMessage2.setCancelable(false);
                progressMessage2.setProgress(0);
                progressMessage2.show();

                if (StoragePermissions.isAndroid11OrLater()) {
                    // The downloaded file is first copied from app storage into the document tree
                    // at localFile. The local copy is deleted only after a successful copy, and
                    // only then is the tree copy unzipped.
                    if (AppUtils.copyToDocumentTree(context, localFile2, localFile)) {
                        if (localFile2.exists()) {
                            AppUtils.deleteLocalRecursively(context, localFile2);
                        }

                        AppUtils.unzipDocumentInBackground(context, localFile.getPath(), folder.getPath())
                                .addOnCompleteListener(task -> showCopyFailureSuccess(context, progressNotificationTitle, progressMessage2, task))
                                .addOnFailureListener(e -> showCopyFailure(context, progressNotificationTitle, progressMessage2, e));
                    } else {

                        // If the copy fails, it shows a toast, dismisses the spinner, and neither
                        // deletes nor unzips anything.
                        Toast.makeText(context, StringDecoder.decode("", "") + progressNotificationTitle, Toast.LENGTH_SHORT).show();
                        progressMessage2.dismiss();
                    }
                } else {
                    AppUtils.unzipInBackground(context, localFile.getPath(), folder.getPath())
                            .addOnCompleteListener(task -> showCopyDone(context, progressNotificationTitle, progressMessage2, task))
                            .addOnFailureListener(e -> showCopyError(context, progressNotificationTitle, progressMessage2, e));
                }
            } else {
                // The case without unzipping: on Android 11+ the file still has to be copied into
                // the tree before the success toast and the possible ad.
                if (StoragePermissions.isAndroid11OrLater()) {
                    if (AppUtils.copyToDocumentTree(context, localFile2, localFile)) {
                        if (localFile2.exists()) {
                            AppUtils.deleteLocalRecursively(context, localFile2);
                        }

                        Toast.makeText(context, StringDecoder.decode("", "") + progressNotificationTitle + StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                        if (gfx.getBoolean(StringDecoder.decode("", ""), false)) if (!gfx.isReady())
                            adManager.showInterstitialAd(false, true);
                    } else {

                        Toast.makeText(context, StringDecoder.decode("", "") + progressNotificationTitle, Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // Before Android 11 the file is already at localFile, so only the toast and
                    // the ad check remain.
                    Toast.makeText(context, StringDecoder.decode("", "") + progressNotificationTitle + StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                    if (gfx.getBoolean(StringDecoder.decode("", ""), false)) if (!gfx.isReady())
                        adManager.showInterstitialAd(false, true);
                }
            }
        } else {
            // Shown when the expected file is missing after Firebase reported success.
            Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        }
        // Runs on every branch, so the first dialog closes even while a second spinner dialog is
        // still open for the unzip.
        progressMessage.dismiss();
    }

    public static void updateDownloadProgress(ProgressDialog progressMessage, FileDownloadTask.TaskSnapshot taskSnapshot) {
        // The 100.0 factor turns the arithmetic into floating point, so neither integer truncation
        // nor overflow happens before the division. For example, 2,500,000 of 10,000,000 bytes
        // gives 25.
        int progress = (int) (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
        progressMessage.setProgress(progress);
    }
}
