/*
 * Static helpers that write, copy, unzip and delete files, run the subscription purchase dialogs,
 * check permissions, keep small preference values and report device, storage and memory state.
 * Most file operations branch on StoragePermissions.isAndroid11OrLater(). On newer releases they
 * go through DocumentsContract and the content resolver, using tree URIs built by
 * StoragePermissions.buildDocumentUriFromTree. On older releases they use java.io directly. In the
 * purchase flow, checkDonationStatus chooses a prompt that leads through showDonationDialog to
 * populateDonationView. There, prices come from the billing library, and GfxApplier flags written
 * by writeDonationStatus decide which rows are shown. The single instance field, billingClient, is
 * set by initBilling, whose handler callbacks keep those flags up to date.
 */
package app.db;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.activity.ShortcutActivity;
import app.obvotec.jmtools.views.circleprogress.ArcProgress;
import app.obvotec.jmtools.views.waveview.WaveLoadingView;

import com.airbnb.lottie.LottieAnimationView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.crypto.CryptoUtil;
import app.crypto.NetworkChecker;
import app.gfx.GfxApplier;
import app.network.RequestContext;
import purchase.PurchaseChecker;
import purchase.PurchaseDialogBuilder;
import app.strings.StringDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Everything here is static except billingClient and initBilling, so the purchase helpers take the
 * BillingProcessor returned by initBilling as an argument instead of reading the field.
 */
public class AppUtils {

    /**
     * Both names are requested together with request code 1. Index 0 alone is the one
     * checkStoragePermissions tests and shows a rationale for, while hasStoragePermissions checks
     * two names from StringDecoder rather than this array.
     */
    public static final String[] storagePermissions = {
            StringDecoder.decode("", ""), StringDecoder.decode("", "")};

    /**
     * Order matters: populateDonationView, its row click listeners and writeDonationStatus all
     * address these by index 0 to 3, matching the monthly, three-month, six-month and yearly rows
     * in that order.
     */
    public static final String[] donationProductIds = {StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };

    /**
     * Null until initBilling assigns it; initBilling also returns the same object, which callers
     * pass into the static purchase helpers.
     */
    public BillingProcessor billingClient;

    /**
     * check if file exist
     */
    public static boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * Any exception from the File checks is swallowed and reported as false, so a caller cannot
     * tell a plain file or missing path from a path that could not be checked.
     */
    public static boolean isDirectory(String path) {
        boolean result = false;
        try {
            File f = new File(path);
            if (f.exists() && f.isDirectory())
                result = true;
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Replaces saveFile with content. On Android 11 or later the write goes through writeDocument,
     * which deletes and recreates the document. Otherwise java.io is used and the file is created
     * or truncated by FileOutputStream. Returns false and shows a toast when any exception occurs.
     */
    public static boolean saveTextFileWithParents(Context ctx, String content, String saveFile) {
        boolean result = false;
        try {
            if (StoragePermissions.isAndroid11OrLater()) {
                result = writeDocument(ctx, saveFile, content);
            } else {
                File info_file = new File(saveFile);
                // Only for paths containing a decoded marker: the text before the first marker
                // plus a decoded suffix is made a directory with mkdir, so just one missing level
                // is created, not a whole chain as mkdirs would.
                if (saveFile.contains(StringDecoder.decode("", ""))) {
                    String parsed_path = saveFile.split(StringDecoder.decode("", ""))[0] + StringDecoder.decode("", "");
                    File new_path = new File(parsed_path);
                    if (!new_path.exists()) new_path.mkdir();
                    info_file.createNewFile();
                }
                // Opening the stream truncates an existing file, or creates it when its parent
                // exists, so the explicit createNewFile above is not needed for the write itself.
                FileOutputStream out = new FileOutputStream(info_file);
                out.write(content.getBytes(StandardCharsets.UTF_8));
                out.close();
                result = true;
            }
        } catch (Exception e) {
            Toast.makeText(ctx, ctx.getString(R.string.error_detect_file), Toast.LENGTH_SHORT).show();
            Log.d(StringDecoder.decode("", ""), Objects.requireNonNull(e.getMessage()));
        }
        return result;
    }

    /**
     * Close-button handler of showDonationDialog. For a mandatory dialog, closing ends every
     * activity in the task and then the process; for an optional one it only dismisses.
     */
    public static void exitIfConfirmed(boolean enabled, Activity context, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (enabled) {
            context.finishAffinity();
            // System.exit(0) ends the process right after finishAffinity asks the task's
            // activities to finish.
            System.exit(0);
        }
    }

    /**
     * Negative-button handler of the restricted-network prompt in checkDonationStatus. The which
     * argument is ignored, so any button wired to this quits the app.
     */
    public static void exitAppAffinity(Activity context, DialogInterface dialog, int which) {
        dialog.dismiss();
        context.finishAffinity();
        System.exit(0);
    }

    /**
     * Replaces one section of an existing text file and keeps the rest. Nothing is written unless
     * the text holds two decoded markers and at least one of two others. content is passed through
     * CryptoUtil.encryptConfig; for paths holding a decoded marker, the result is passed back
     * through decryptConfig. The old text is split on a decoded separator, and the new text is
     * built from the new content plus either piece 2 or a block cut from the old text.
     */
    public static boolean rewriteFileContent(Context ctx, String content, String saveFile) {
        boolean result = false;
        try {
            if (StoragePermissions.isAndroid11OrLater()) {
                try {
                    StringBuilder out = new StringBuilder();
                    // The current text is read through the content resolver from the tree URI of
                    // saveFile, so the file must lie inside a granted tree.
                    InputStream inputStream = ctx.getContentResolver().openInputStream(StoragePermissions.buildDocumentUriFromTree(saveFile));
                    String data = readStream(inputStream);
                    // Android 11 path: result is writeDocument's outcome, so it is true only when
                    // output was built and the document was rewritten.
                    if (data.contains(StringDecoder.decode("", "")) && data.contains(StringDecoder.decode("", ""))) {
                        if (data.contains(StringDecoder.decode("", "")) || data.contains(StringDecoder.decode("", ""))) {
                            String encoded_data;
                            if (saveFile.contains(StringDecoder.decode("", ""))) {
                                // Round-trips the content through encryptConfig and then
                                // decryptConfig, so what is stored on these paths is whatever
                                // decryptConfig returns for the encrypted form.
                                encoded_data = CryptoUtil.decryptConfig(CryptoUtil.encryptConfig(content));
                            } else {
                                encoded_data = CryptoUtil.encryptConfig(content);
                            }
                            // The tests below read piece 1 and the first branch reads piece 2.
                            // When the split yields too few pieces, ArrayIndexOutOfBoundsException
                            // is not caught by the IOException handler; the outer catch turns it
                            // into a toast and false.
                            String[] splitted_content = data.split(StringDecoder.decode("", ""));
                            // Piece 1 with a decoded suffix appended selects the layout: the first
                            // match rebuilds as new content, a separator and the old piece 2.
                            if (splitted_content[1].concat(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""))) {
                                out.append(encoded_data.concat(StringDecoder.decode("", "")).concat(splitted_content[2]));
                            } else if (splitted_content[1].concat(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""))) {
                                // Keeps the old text from the first occurrence of one decoded
                                // marker up to, but not including, the first occurrence of
                                // another; if the end comes before the start, substring throws and
                                // the outer catch handles it.
                                String cmt = data.substring(data.indexOf(StringDecoder.decode("", "")), data.indexOf(StringDecoder.decode("", "")));
                                cmt.trim();
                                out.append(encoded_data.concat("\n\n" + cmt));
                            }
                        }
                        // An empty builder means neither layout matched, so nothing is written and
                        // result stays false.
                        if (out.length() > 0)
                            result = writeDocument(ctx, saveFile, out.toString());
                    }
                } catch (IOException r) {
                    // Only I/O failures are logged here without a toast; any other exception falls
                    // through to the outer catch, which shows the toast.
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + r.getMessage());
                }
            } else {
                File info_file = new File(saveFile);
                // Unlike the Android 11 path, a missing file is logged and rejected before any
                // read.
                if (!info_file.exists()) {
                    Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    return false;
                }
                StringBuilder out = new StringBuilder();
                FileInputStream read = new FileInputStream(saveFile);
                // Reads the whole file with one read call into a buffer sized by available(), then
                // decodes it with the platform default charset; the rewritten text is encoded as
                // UTF-8.
                byte[] inputBuffer = new byte[read.available()];
                read.read(inputBuffer);
                String data = new String(inputBuffer);
                if (data.contains(StringDecoder.decode("", ""))
                        && data.contains(StringDecoder.decode("", ""))) {
                    if (data.contains(StringDecoder.decode("", ""))
                            || data.contains(StringDecoder.decode("", ""))) {
                        String encoded_data;
                        if (saveFile.contains(StringDecoder.decode("", ""))) {
                            encoded_data = CryptoUtil.decryptConfig(CryptoUtil.encryptConfig(content));
                        } else {
                            encoded_data = CryptoUtil.encryptConfig(content);
                        }
                        String[] splitted_content = data.split(StringDecoder.decode("", ""));
                        if (splitted_content[1].concat(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""))) {
                            out.append(encoded_data.concat(StringDecoder.decode("", "")).concat(splitted_content[2]));
                        } else if (splitted_content[1].concat(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""))) {
                            String cmt = data.substring(data.indexOf(StringDecoder.decode("", "")), data.indexOf(StringDecoder.decode("", "")));
                            cmt.trim();
                            out.append(encoded_data.concat("\n\n" + cmt));
                        }
                        if (out.length() > 0) {
                            // Opening FileOutputStream on saveFile truncates it before the new
                            // text is written.
                            FileOutputStream out_write = new FileOutputStream(saveFile);
                            out_write.write(out.toString().getBytes(StandardCharsets.UTF_8));
                            out_write.close();
                        }
                        read.close();
                    }
                    // Older releases return true as soon as the first two markers are found, even
                    // when neither layout produced output and the file was left unchanged.
                    result = true;
                } else {
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                }
            }
        } catch (Exception e) {
            Toast.makeText(ctx, ctx.getString(R.string.error_detect_file), Toast.LENGTH_SHORT).show();
            Log.d(StringDecoder.decode("", ""), Objects.requireNonNull(e.getMessage()));
        }
        return result;
    }

    /**
     * Negative-button handler of the retry prompt in checkDonationStatus; the effect is the same
     * as exitAppAffinity.
     */
    public static void quitAppOnClick(Activity context, DialogInterface dialog, int which) {
        dialog.dismiss();
        context.finishAffinity();
        System.exit(0);
    }

    /**
     * Writes a decoded prefix followed by content, replacing what was there.
     */
    public static boolean saveTextFile(Context ctx, String content, String saveFile) {
        boolean result = false;
        try {
            if (StoragePermissions.isAndroid11OrLater()) {
                result = writeDocument(ctx, saveFile, StringDecoder.decode("", "") + content);
            } else {
                File info_file = new File(saveFile);
                // Before Android 11 the file must already exist: a missing file is logged and
                // false is returned without creating it. On Android 11 or later, writeDocument
                // creates the document either way.
                if (info_file.exists()) {
                    FileOutputStream out = new FileOutputStream(saveFile);
                    out.write((StringDecoder.decode("", "") + content).getBytes(StandardCharsets.UTF_8));
                    out.close();
                    result = true;
                } else {
                    Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                }
            }
        } catch (Exception e) {
            Toast.makeText(ctx, ctx.getString(R.string.error_detect_file), Toast.LENGTH_SHORT).show();
            Log.d(StringDecoder.decode("", ""), Objects.requireNonNull(e.getMessage()));
        }
        return result;
    }

    /**
     * Same as saveTextFile, but content is written as given, with no prefix.
     */
    public static boolean writeTextFile(Context ctx, String content, String saveFile) {
        boolean result = false;
        try {
            if (StoragePermissions.isAndroid11OrLater()) {
                result = writeDocument(ctx, saveFile, content);
            } else {
                File info_file = new File(saveFile);
                if (info_file.exists()) {
                    FileOutputStream out = new FileOutputStream(saveFile);
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                    out.close();
                    result = true;
                } else {
                    Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                }
            }
        } catch (Exception e) {
            Toast.makeText(ctx, ctx.getString(R.string.error_detect_file), Toast.LENGTH_SHORT).show();
            Log.d(StringDecoder.decode("", ""), Objects.requireNonNull(e.getMessage()));
        }
        return result;
    }

    /**
     * read a text file from the app assets
     */
    public static String readAssetFile(Context ctx, String fileName) {
        try {
            InputStream is = ctx.getAssets().open(fileName);
            // The buffer is sized by available() and filled with one read; the bytes are decoded
            // with the platform default charset.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            return new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(StringDecoder.decode("", ""), Objects.requireNonNull(e.getMessage()));
            // A missing or unreadable asset yields an empty string, so callers cannot tell it from
            // an empty asset.
            return "";
        }
    }

    /**
     * read whole stream text content
     */
    public static String readStream(InputStream is) {
        // The reader uses the platform default charset.
        InputStreamReader myReader = new InputStreamReader(is);
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[8192];
            int r;
            // Copies in 8192-char chunks until read reports end of stream.
            while ((r = myReader.read(buffer, 0, buffer.length)) > 0)
                writer.write(buffer, 0, r);
            return writer.toString();
        } catch (Exception e) {
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e.getMessage());
            // On failure the exception's message is returned in place of the text, and it may be
            // null, so callers see error text and file text through the same return value.
            return e.getMessage();
        } finally {
            try {
                // Runs on success and failure alike; closing the reader also closes the stream
                // that was passed in.
                myReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the document at the given path with the given text.
     */
    public static boolean writeDocument(Context ctx, String path, String content) {
        // Precondition: path must contain the decoded separator. Otherwise lastIndex is -1 and
        // substring(0, -1) throws StringIndexOutOfBoundsException to the caller, because these
        // lines sit outside the try.
        int lastIndex = path.lastIndexOf(StringDecoder.decode("", ""));
        String parent = path.substring(0, lastIndex);
        OutputStreamWriter writer = null;
        try {
            // deleteFileOrDocument counts a missing file as deleted, so a new document is simply
            // created. An existing one that cannot be removed makes the method return false before
            // anything is created.
            if (!deleteFileOrDocument(ctx, path)) {
                return false;
            }
            // The new document goes in the tree of the parent path, named after the text after the
            // last separator, with the type from getMimeType.
            Uri doc = DocumentsContract.createDocument(ctx.getContentResolver(),
                    StoragePermissions.buildDocumentUriFromTree(parent), getMimeType(path),
                    path.substring(lastIndex + 1));
            OutputStream out = ctx.getContentResolver().openOutputStream(doc, StringDecoder.decode("", ""));
            // Text is encoded with the platform default charset; the writer is flushed and closed
            // in the finally block after the true result has been chosen.
            writer = new OutputStreamWriter(out);
            writer.write(content);
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + path.substring(lastIndex + 1));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e.getMessage());
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies a plain java.io file into dest through the document provider. If dest's parent is
     * missing, a document is created for it first. The old dest is then removed and a new document
     * is created beside it and filled from src. Returns true only when the copy loop finished.
     */
    public static boolean copyToDocumentTree(Context ctx, File src, File dest) {
        boolean result = false;
        ContentResolver resolver = ctx.getContentResolver();
        try {
            // Precondition: dest has a parent. A null parent throws NullPointerException here, and
            // the outer catch turns that into false.
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + dest.getParentFile().exists() + StringDecoder.decode("", "") + dest.getPath());
            // When both the path and the name of dest contain decoded markers, the created
            // document goes into the tree of the path text before the first marker, with a decoded
            // type and name.
            if (dest.getPath().contains(StringDecoder.decode("", ""))
                    && dest.getName().contains(StringDecoder.decode("", ""))) {
                if (!dest.getParentFile().exists()) {
                    DocumentsContract.createDocument(resolver, StoragePermissions.buildDocumentUriFromTree(dest.getPath()
                                    .split(StringDecoder.decode("", ""))[0]), StringDecoder.decode(
                            "", ""), StringDecoder.decode("", ""));
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + dest.getPath().split(StringDecoder.decode("", ""))[0]);

                }
            } else {
                if (!dest.getParentFile().exists()) {
                    // Otherwise a document named after dest itself, with a decoded type, is
                    // created in the tree of dest's parent path.
                    DocumentsContract.createDocument(resolver, StoragePermissions.buildDocumentUriFromTree(dest.getParentFile().getPath()), StringDecoder.decode("", ""), dest.getName());
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + dest.getParentFile().getPath());
                }
            }
            // root is dest's path up to its last decoded separator; the new document is created in
            // that folder's tree.
            String root = dest.getPath().substring(0, dest.getPath().lastIndexOf(StringDecoder.decode("", "")));
            try {
                String target_file = dest.getPath();
                if (deleteFileOrDocument(ctx, target_file)) {
                    Uri sub_doc = DocumentsContract.createDocument(resolver, StoragePermissions.buildDocumentUriFromTree(root), getMimeType(target_file), dest.getName());
                    InputStream is = new FileInputStream(src);
                    OutputStream out = resolver.openOutputStream(sub_doc, StringDecoder.decode("", ""));
                    // The buffer is sized by src's available() count, and the loop stops when read
                    // returns 0 or -1. For an empty src the buffer has length 0, the first read
                    // returns 0, and an empty document is written.
                    byte[] bufferIS = new byte[is.available()];
                    int l;
                    while ((l = is.read(bufferIS)) > 0)
                        out.write(bufferIS, 0, l);
                    is.close();
                    out.close();
                    result = true;
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + dest.getName());
                }
            } catch (Exception e) {
                // Failures in the copy stage are logged here and leave result false; failures
                // while creating the parent reach the outer catch.
                Log.e(StringDecoder.decode("", ""), Objects.requireNonNull(e.getMessage()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(StringDecoder.decode("", ""), Objects.requireNonNull(e.getMessage()));
        }

        return result;
    }

    /**
     * read text file
     */
    public static String readFileText(File filePath) {
        // Appends '\n' after every line read, so a file without a final newline gains one and CRLF
        // endings become LF: "a\r\nb" is returned as "a\nb\n".
        StringBuilder fileContent = new StringBuilder();
        try {
            BufferedReader buf = new BufferedReader(new FileReader(filePath));
            String mLine;
            while ((mLine = buf.readLine()) != null) {
                fileContent.append(mLine).append('\n');
            }
            buf.close();
        } catch (IOException ignored) {
        }
        return fileContent.toString();

    }

    /**
     * Fills the donation layout inside view and wires its buttons. It returns early with a toast
     * unless a decoded GfxApplier flag is true. Otherwise it picks the header animation from
     * gfxApplier.isReady() and requests the four subscriptions' details asynchronously. The
     * callback fills in prices and shows either an owned-subscription summary or the purchase
     * rows. Row clicks subscribe to the matching product, the update button reloads purchases and
     * rewrites the flags, and the promo button opens a store search.
     */
    public static void populateDonationView(Activity context, View view, BillingProcessor billingClient) {
        ArrayList<String> productIds = new ArrayList<>();
        // This GfxApplier, built with an empty second argument, is where the flags are read here
        // and also where writeDonationStatus writes them after a refresh.
        GfxApplier gfxApplier = new GfxApplier(context, "");

        // Same four ids in the same order as donationProductIds, so list index, price row and
        // click listener line up.
        productIds.add(donationProductIds[0]);
        productIds.add(donationProductIds[1]);
        productIds.add(donationProductIds[2]);
        productIds.add(donationProductIds[3]);

        // Checked before any view lookup, so an early return leaves the layout exactly as
        // inflated.
        if (!gfxApplier.getBoolean(StringDecoder.decode("", ""), false)) {
            Toast.makeText(context,
                    StringDecoder.decode("", ""),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        TextView txtDonationStatus = view.findViewById(R.id.donation_status);

        LottieAnimationView imgLottie = view.findViewById(R.id.imgDonation);
        RelativeLayout RLimgDonation = view.findViewById(R.id.DonationImg);
        TextView txtDonationInfo = view.findViewById(R.id.txtDonationInfo);

        // Only the header animation and info text depend on isReady(); the rows are decided later
        // in the details callback.
        if (gfxApplier.isReady()) {
            txtDonationInfo.setText(StringDecoder.decode("", ""));
            imgLottie.setAnimation(R.raw.premium);
        } else {
            imgLottie.setAnimation(R.raw.donate);
            txtDonationInfo.setText(StringDecoder.decode("", ""));

        }

        LinearLayout linearDonationUpdate = view.findViewById(R.id.LayoutUpdateAndDetail);
        TextView txtDonationTitle = view.findViewById(R.id.txtTitleDonate);
        RelativeLayout parentLinearDonationMonthly = view.findViewById(R.id.DonationMonthly);
        RelativeLayout parentLinearDonationThreeMonth = view.findViewById(R.id.DonationThreeMonth);
        RelativeLayout parentLinearDonationSixMonth = view.findViewById(R.id.DonationSixMonth);
        RelativeLayout parentLinearDonationYearly = view.findViewById(R.id.DonationYearly);
        RelativeLayout parentLinearDonationAPromo = view.findViewById(R.id.DonationPromo);
        Button btnUpdateSubscriptions = view.findViewById(R.id.updateSubscriptionsButton);
        Button btnRedeemPromo = view.findViewById(R.id.getPromoCode);
        EditText etxtPromo = view.findViewById(R.id.code_promo);
        // The callback can run after this method has returned; it uses the captured views, context
        // and gfxApplier at that time.
        billingClient.getSubscriptionsListingDetailsAsync(productIds, new BillingProcessor.ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(List productDetails) {
                // Reads indexes 0 to 3 directly, so the list must hold all four products in
                // request order. A shorter non-empty list throws IndexOutOfBoundsException inside
                // the callback.
                if (productDetails != null && !productDetails.isEmpty()) {
                    ((TextView) view.findViewById(R.id.Monthly)).setText(context.getString(R.string.DonationMonthly) + StringDecoder.decode("", "") + ((SkuDetails) productDetails.get(0)).priceText);
                    ((TextView) view.findViewById(R.id.ThreeMonth)).setText(context.getString(R.string.DonationThreeMonth) + StringDecoder.decode("", "") + ((SkuDetails) productDetails.get(1)).priceText);
                    ((TextView) view.findViewById(R.id.SixMonth)).setText(context.getString(R.string.DonationSixMonth) + StringDecoder.decode("", "") + ((SkuDetails) productDetails.get(2)).priceText);
                    ((TextView) view.findViewById(R.id.Yearly)).setText(context.getString(R.string.DonationYearly) + StringDecoder.decode("", "") + ((SkuDetails) productDetails.get(3)).priceText);
                    // The four decoded flags are tested in the order monthly, three-month,
                    // six-month, yearly. The first true one hides the purchase rows and the promo
                    // row and shows the summary for that product, so later flags are not
                    // consulted.
                    if (gfxApplier.getBoolean(StringDecoder.decode("", ""), false)) {
                        linearDonationUpdate.setVisibility(View.VISIBLE);
                        parentLinearDonationMonthly.setVisibility(View.GONE);
                        parentLinearDonationThreeMonth.setVisibility(View.GONE);
                        parentLinearDonationSixMonth.setVisibility(View.GONE);
                        parentLinearDonationYearly.setVisibility(View.GONE);
                        txtDonationTitle.setVisibility(View.GONE);
                        parentLinearDonationAPromo.setVisibility(View.GONE);
                        RLimgDonation.setVisibility(View.VISIBLE);
                        // The activated or deactivated label comes from the same product's
                        // isSubscription field.
                        String status = (((SkuDetails) productDetails.get(0)).isSubscription ? context.getString(R.string.activated) : context.getString(R.string.deactivated));
                        // The summary joins the description text, the period label, piece 1 of the
                        // product title split on a decoded separator with two decoded substrings
                        // removed, the product description, the price and the status. A title
                        // without the separator throws ArrayIndexOutOfBoundsException.
                        txtDonationStatus.setText(context.getString(R.string.donated_desc)
                                + StringDecoder.decode("", "") + context.getString(R.string.DonationMonthly)
                                + StringDecoder.decode("", "") + ((SkuDetails) productDetails.get(0)).title.split(StringDecoder.decode("", ""))[1].replace(StringDecoder.decode("", ""), "")
                                .replace(StringDecoder.decode("", ""), "")
                                + StringDecoder.decode("", "") + ((SkuDetails) productDetails.get(0)).description + StringDecoder.decode("", "")
                                + ((SkuDetails) productDetails.get(0)).priceText + " \n"
                                + StringDecoder.decode("", "") + status);
                    } else if (gfxApplier.getBoolean(StringDecoder.decode("", ""), false)) {
                        linearDonationUpdate.setVisibility(View.VISIBLE);
                        parentLinearDonationMonthly.setVisibility(View.GONE);
                        parentLinearDonationThreeMonth.setVisibility(View.GONE);
                        parentLinearDonationSixMonth.setVisibility(View.GONE);
                        parentLinearDonationYearly.setVisibility(View.GONE);
                        txtDonationTitle.setVisibility(View.GONE);
                        parentLinearDonationAPromo.setVisibility(View.GONE);
                        RLimgDonation.setVisibility(View.VISIBLE);
                        String status = (((SkuDetails) productDetails.get(1)).isSubscription ? context.getString(R.string.activated) : context.getString(R.string.deactivated));
                        txtDonationStatus.setText(context.getString(R.string.donated_desc)
                                + StringDecoder.decode("", "") + context.getString(R.string.DonationThreeMonth)
                                + StringDecoder.decode("", "") + ((SkuDetails) productDetails.get(1)).title.split(StringDecoder.decode("", ""))[1].replace(StringDecoder.decode("", ""), "")
                                .replace(StringDecoder.decode("", ""), "")
                                + StringDecoder.decode("", "") + ((SkuDetails) productDetails.get(1)).description + StringDecoder.decode("", "")
                                + ((SkuDetails) productDetails.get(1)).priceText + " \n"
                                + StringDecoder.decode("", "") + status);
                    } else if (gfxApplier.getBoolean(StringDecoder.decode("", ""), false)) {
                        linearDonationUpdate.setVisibility(View.VISIBLE);
                        parentLinearDonationMonthly.setVisibility(View.GONE);
                        parentLinearDonationThreeMonth.setVisibility(View.GONE);
                        parentLinearDonationSixMonth.setVisibility(View.GONE);
                        parentLinearDonationYearly.setVisibility(View.GONE);
                        txtDonationTitle.setVisibility(View.GONE);
                        parentLinearDonationAPromo.setVisibility(View.GONE);
                        RLimgDonation.setVisibility(View.VISIBLE);
                        String status = (((SkuDetails) productDetails.get(2)).isSubscription ? context.getString(R.string.activated) : context.getString(R.string.deactivated));
                        txtDonationStatus.setText(context.getString(R.string.donated_desc)
                                + StringDecoder.decode("", "") + context.getString(R.string.DonationSixMonth)
                                + StringDecoder.decode("", "") + ((SkuDetails) productDetails.get(2)).title.split(StringDecoder.decode("", ""))[1].replace(StringDecoder.decode("", ""), "")
                                .replace(StringDecoder.decode("", ""), "")
                                + StringDecoder.decode("", "") + ((SkuDetails) productDetails.get(2)).description + StringDecoder.decode("", "")
                                + ((SkuDetails) productDetails.get(2)).priceText + " \n"
                                + StringDecoder.decode("", "") + status);
                    } else if (gfxApplier.getBoolean(StringDecoder.decode("", ""), false)) {
                        linearDonationUpdate.setVisibility(View.VISIBLE);
                        parentLinearDonationMonthly.setVisibility(View.GONE);
                        parentLinearDonationThreeMonth.setVisibility(View.GONE);
                        parentLinearDonationSixMonth.setVisibility(View.GONE);
                        parentLinearDonationYearly.setVisibility(View.GONE);
                        txtDonationTitle.setVisibility(View.GONE);
                        parentLinearDonationAPromo.setVisibility(View.GONE);
                        RLimgDonation.setVisibility(View.VISIBLE);
                        String status = (((SkuDetails) productDetails.get(3)).isSubscription ? context.getString(R.string.activated) : context.getString(R.string.deactivated));
                        txtDonationStatus.setText(context.getString(R.string.donated_desc)
                                + StringDecoder.decode("", "")
                                + context.getString(R.string.DonationYearly)
                                + StringDecoder.decode("", "") + ((SkuDetails) productDetails.get(3)).title.split(StringDecoder.decode("", ""))[1].replace(StringDecoder.decode("", ""), "")
                                .replace(StringDecoder.decode("", ""), "")
                                + StringDecoder.decode("", "") + ((SkuDetails) productDetails.get(3)).description + StringDecoder.decode("", "")
                                + ((SkuDetails) productDetails.get(3)).priceText + " \n" + StringDecoder.decode("", "") + status);
                    } else {
                        // No flag set: all four purchase rows, the title and the promo row are
                        // shown, and the update panel and header image are hidden.
                        txtDonationTitle.setVisibility(View.VISIBLE);
                        parentLinearDonationMonthly.setVisibility(View.VISIBLE);
                        parentLinearDonationThreeMonth.setVisibility(View.VISIBLE);
                        parentLinearDonationSixMonth.setVisibility(View.VISIBLE);
                        parentLinearDonationYearly.setVisibility(View.VISIBLE);
                        parentLinearDonationAPromo.setVisibility(View.VISIBLE);
                        linearDonationUpdate.setVisibility(View.GONE);
                        RLimgDonation.setVisibility(View.GONE);
                        txtDonationStatus.setText(context.getString(R.string.donation_desc));
                    }
                } else {
                    // A null or empty details list only shows a toast; the rows keep their layout
                    // defaults.
                    Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSkuDetailsError(String error) {
                // The library's error text is shown as it is.
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });

        // Each row subscribes to productIds at the same index whose price it displays.
        parentLinearDonationMonthly.setOnClickListener(view1 -> {
            billingClient.subscribe(context, productIds.get(0));
        });

        parentLinearDonationThreeMonth.setOnClickListener(view1 -> {
            billingClient.subscribe(context, productIds.get(1));
        });

        parentLinearDonationSixMonth.setOnClickListener(view1 -> {
            billingClient.subscribe(context, productIds.get(2));
        });

        parentLinearDonationYearly.setOnClickListener(view1 -> {
            billingClient.subscribe(context, productIds.get(3));
        });

        // Reloads owned purchases from the store. Success and error both call writeDonationStatus,
        // so the flags always get rewritten, but the visible rows are not rebuilt until the view
        // is populated again.
        btnUpdateSubscriptions.setOnClickListener(view1 -> {
            billingClient.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
                @Override
                public void onPurchasesSuccess() {
                    Toast.makeText(context,
                            StringDecoder.decode("", ""),
                            Toast.LENGTH_SHORT).show();
                    writeDonationStatus(billingClient, gfxApplier);
                }

                @Override
                public void onPurchasesError() {
                    Toast.makeText(context,
                            StringDecoder.decode("", ""),
                            Toast.LENGTH_SHORT).show();
                    writeDonationStatus(billingClient, gfxApplier);
                }
            });
        });

        // The typed promo code is read at click time, not when the listener is set.
        btnRedeemPromo.setOnClickListener(view1 -> openPlayStoreSearch(etxtPromo, context, view1));
    }

    /**
     * Chooses the purchase prompt. A restricted network shows a non-cancelable buy-or-quit dialog.
     * Otherwise, when checkPurchaseState is true, an identical dialog with different handlers
     * appears. In every other case, PurchaseChecker decides and its callback passes on to
     * showBillingPrompt.
     */
    public static void checkDonationStatus(Activity context, BillingProcessor billingClient) {

        // Both checks run before any branch is taken, so checkPurchaseState's request is sent even
        // when the restricted-network dialog is shown.
        boolean retryLoad = NetworkChecker.isRestricted(context);
        boolean retryVerify = AppUtils.checkPurchaseState(context);
        PurchaseChecker purchaseHandler =
                new PurchaseChecker(context);

        String dialogTitle = context.getString(R.string.dlg_title);
        // The two strings are joined and then parsed as HTML by Html.fromHtml when set as the
        // message.
        String dialogContent = context.getString(R.string.dlg_default_text) +
                context.getString(R.string.dlg_default_text_buy);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(dialogTitle);
        // Back presses and outside taps do not close these prompts; only a button does.
        builder.setCancelable(false);

        if (retryLoad){
            // Buy dismisses this prompt and opens the mandatory donation dialog; quit ends the
            // task and the process.
            builder.setMessage(Html.fromHtml(dialogContent)).setPositiveButton(context.getString(R.string.buy), (dialog, which) -> {
                showDonationPopupLater(context, billingClient, dialog, which);
            }) .setNegativeButton(context.getString(R.string.quit), (dialog, which) -> {
                exitAppAffinity(context, dialog, which);
            }).show();
        } else if (retryVerify){
            builder.setMessage(Html.fromHtml(dialogContent)).setPositiveButton(context.getString(R.string.buy), (dialog, which) -> {
                retryDonationPopup(context, billingClient, dialog, which);
            }) .setNegativeButton(context.getString(R.string.quit), (dialog, which) -> {
                quitAppOnClick(context, dialog, which);
            }).show();
        }
        else {
            // Only this branch defers to PurchaseChecker, and whether anything appears depends on
            // the dismissable value it passes to showBillingPrompt.
            purchaseHandler.check((dismissable, cb) -> {
                showBillingPrompt(context, billingClient, dismissable, cb);
            });
        }
        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + retryLoad);

    }

    /**
     * Shows PurchaseDialogBuilder's dialog only when dismissable is true; when it is false nothing
     * is shown and only the log line runs. cb is handed to the builder unchanged.
     */
    public static void showBillingPrompt(Activity context, BillingProcessor billingClient, boolean dismissable, PurchaseChecker.PurchaseCallback cb) {

        if (dismissable) {
            PurchaseDialogBuilder purchaseDialogHelper = new PurchaseDialogBuilder(context);
            purchaseDialogHelper.setCallback(cb)
            .setPositiveListener((dialog, which) -> {
                // Positive opens the mandatory donation dialog; negative ends the task and
                // process, as wired through the which checks in the two handlers.
                showDonationIfConfirmed(context, billingClient, dialog, which);
            }).setNegativeListener((dialog, which) -> {
                exitOnNegative(context, dialog, which);
            }).show();
        }
        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + dismissable);
    }

    /**
     * Dismisses the prompt first, then opens the donation dialog as mandatory, so its close button
     * quits the app.
     */
    public static void retryDonationPopup(Activity context, BillingProcessor billingClient, DialogInterface dialog, int which) {
        dialog.dismiss();
        showDonationDialog(context, billingClient, true);
    }

    public static void closeAppOnClick(Activity context, DialogInterface dialog, int which) {
        dialog.dismiss();
        context.finishAffinity();
        System.exit(0);
    }

    /**
     * check app permission
     */
    public static boolean hasPermission(Context ctx, String permission) {
        return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermissions(Context ctx) {
        // Both decoded permissions must be granted; a single grant still returns false.
        int perms1 = ContextCompat.checkSelfPermission(ctx, StringDecoder.decode("", ""));
        int perms2 = ContextCompat.checkSelfPermission(ctx, StringDecoder.decode("", ""));
        return perms1 == PackageManager.PERMISSION_GRANTED && perms2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Its single OK button requests both storagePermissions with request code 1, so the answer
     * arrives in the activity's onRequestPermissionsResult under that code.
     */
    public static void showStorageClearRationale(Activity context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(R.string.rationale_title);
        alertDialog.setMessage(context.getString(R.string.rationale_storage_clean));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(android.R.string.ok),
                (dialog, which) -> requestStorageAfterRationale(context, dialog, which));
        alertDialog.show();
    }

    public static void requestStorageAfterRationale(Activity context,
                                       DialogInterface dialog, int which) {
        // dialog and which are ignored; the AlertDialog button dismisses itself on click.
        context.requestPermissions(storagePermissions, 1);
    }

    /**
     * Identical to showStorageClearRationale except for the message text.
     */
    public static void showStorageApplyRationale(Activity context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(R.string.rationale_title);
        alertDialog.setMessage(context.getString(R.string.rationale_storage_apply));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(android.R.string.ok),
                (dialog, which) -> requestStorageAfterApplyRationale(context, dialog, which));
        alertDialog.show();
    }

    public static void requestStorageAfterApplyRationale(Activity context,
            DialogInterface dialog, int which) {
        context.requestPermissions(storagePermissions, 1);
    }

    /**
     * Reads this app's mode for a decoded app-op, using unsafeCheckOp on Android 10 exactly and
     * checkOpNoThrow on every other release. MODE_DEFAULT falls back to a check of a decoded
     * permission. Any other mode counts only when it is MODE_ALLOWED, so MODE_IGNORED,
     * MODE_ERRORED and MODE_FOREGROUND all return false.
     */
    public static boolean hasAppOpsPermission(Context ctx) {
        AppOpsManager appOpsManager = (AppOpsManager) ctx.getSystemService(StringDecoder.decode("", ""));
        // The 0 is always overwritten by one of the two branches below.
        int mode = 0;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            mode = appOpsManager.unsafeCheckOp(StringDecoder.decode("", ""),
                    android.os.Process.myUid(), ctx.getPackageName());
        } else {
            mode = appOpsManager.checkOpNoThrow(StringDecoder.decode("", ""),
                    android.os.Process.myUid(), ctx.getPackageName());
        }
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return ctx.checkCallingOrSelfPermission(StringDecoder.decode("", "")) == PackageManager.PERMISSION_GRANTED;
        } else {
            return (mode == AppOpsManager.MODE_ALLOWED);
        }
    }

    /**
     * Returns true only when both checks pass; each failing check starts a request or dialog and
     * returns false at once, so the caller must check again after the user answers.
     */
    public static boolean checkStoragePermissions(Activity context) {
        // Below Android 13, only storagePermissions[0] is tested. The system's rationale flag
        // decides between the explanatory dialog and a direct request.
        if (!StoragePermissions.isAndroid13OrLater() && !hasPermission(context,
                storagePermissions[0])) {
            if (context.shouldShowRequestPermissionRationale(storagePermissions[0])) {
                showStorageApplyRationale(context);
            } else {
                context.requestPermissions(storagePermissions, 1);
            }
            return false;
        }
        // On Android 11 or later, the tree grant for StoragePermissions.getStoragePath(1) is also
        // required. For example, on Android 12 with the permission granted but no tree grant, the
        // first step passes and this one shows the dialog and returns false.
        if (StoragePermissions.isAndroid11OrLater() && StoragePermissions
                .isPermissionMissing(context, StoragePermissions.getStoragePath(1))) {
            StoragePermissions.showPermissionDialog(1);
            return false;
        }
        return true;
    }

    /**
     * Inflates the donation layout, fills it through populateDonationView and adds a close button.
     * When mandatory is true, back and outside taps cannot close it and the close button quits the
     * app through exitIfConfirmed. When it is false, closing just dismisses.
     */
    public static void showDonationDialog(Activity context, BillingProcessor billingClient, boolean mandatory) {

        // The inflater is looked up by a decoded service name and inflated without a parent, since
        // the builder attaches the view.
        View donationDialog = ((LayoutInflater) context.getSystemService(StringDecoder.decode("", ""))).inflate(R.layout.popup_donation, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setView(donationDialog);

        if(mandatory){
            builder.setCancelable(false);
        }

        // populateDonationView may return early after its toast, and the dialog then still opens
        // with the unfilled layout.
        populateDonationView(context, donationDialog, billingClient);

        builder.setNegativeButton(context.getString(R.string.close), (dialog, which) -> {
            exitIfConfirmed(mandatory, context, dialog, which);
        });

        Dialog alert = builder.create();
        // The animation and transparent background are set only when the dialog already has a
        // window.
        if(alert.getWindow() != null){
            alert.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        alert.show();
    }

    /**
     * Plain dismiss used by showQnaDialog's positive button; dismissDialogAgain and
     * dismissDialogOnly do the same.
     */
    public static void dismissDialog(DialogInterface dialog, int which){
        dialog.dismiss();
    }

    public static void dismissDialogAgain(DialogInterface dialog, int which){
        dialog.dismiss();
    }

    /**
     * Acts only for BUTTON_POSITIVE, and the prompt itself is not dismissed here.
     */
    public static void showDonationIfConfirmed(Activity context, BillingProcessor billingClient, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            showDonationDialog(context, billingClient, true);
        }
    }

    /**
     * Quits only for BUTTON_NEGATIVE; any other button leaves the app running.
     */
    public static void exitOnNegative(Activity context, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            context.finishAffinity();
            System.exit(0);
        }
    }

    /**
     * A cancelable info dialog whose two buttons both just dismiss it.
     */
    public static void showQnaDialog(Context ctx) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        dialog.setTitle(ctx.getString(R.string.title_qna));
        dialog.setMessage(ctx.getString(R.string.qna_desc));
        dialog.setCancelable(true);
        dialog.setPositiveButton(
                StringDecoder.decode("", ""),
                (dialog1, which) -> {
                    dismissDialog(dialog1, which);
                });
        dialog.setNegativeButton(
                StringDecoder.decode("", ""),
                (dialog12, which) -> {
                    dismissDialogAgain(dialog12, which);
                });
        dialog.create().show();
    }

    /**
     * Shows a warning dialog when no network is available.
     */
    public static boolean checkNetworkAvailable(Context ctx) {
        // Returns NetworkChecker's answer at once; the non-cancelable warning appears only when it
        // is false, and its single button just dismisses it.
        boolean available = NetworkChecker.isConnected(ctx);
        if (!available) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(ctx.getString(R.string.confirmation));
            builder.setCancelable(false);
            builder.setMessage(ctx.getString(R.string.isNetworkAvailable))
                    .setNegativeButton(StringDecoder.decode("", ""), (dialog, which) -> dismissDialogOnly(dialog, which))
                    .show();
        }
        return available;
    }

    public static void showOverlayPermissionDialog(Context ctx, String fmsg) {
        // Does nothing when overlay drawing is already allowed; otherwise it shows fmsg with one
        // button that opens the settings screen.
        if (!Settings.canDrawOverlays(ctx)) {
            AlertDialog.Builder alertBuilder =
                    new AlertDialog.Builder(ctx);
            alertBuilder.setTitle
                    (StringDecoder.decode("", ""));
            alertBuilder.setMessage(fmsg)
                    .setPositiveButton(StringDecoder.decode("", ""),
                            (dialog, which) -> openOverlaySettings(ctx, dialog, which))
                    .show();
        }
    }

    public static void openOverlaySettings(Context ctx, DialogInterface dialog, int which) {
        // The intent uses a decoded action and a URI made of a decoded prefix and this package's
        // name; the dialog is dismissed after the activity is started.
        Intent overlaySet = new Intent(StringDecoder.decode("", ""));
        overlaySet.setData(Uri.parse(StringDecoder.decode("", "") + ctx.getPackageName()));
        ctx.startActivity(overlaySet);
        dialog.dismiss();
    }

    public static boolean isOptionOneEnabled(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // True is returned when the key has never been written, so the option counts as enabled by
        // default.
        return prefs.getBoolean(StringDecoder.decode("", ""), true);

    }

    public static boolean isOptionTwoEnabled(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean(StringDecoder.decode("", ""), true);
    }

    /**
     * The first call sees the default true, stores false and returns true. Every later call
     * returns false until the stored value is cleared.
     */
    public static boolean consumeOneTimeFlag(GfxApplier pref) {
        boolean first_run = pref.getBoolean(StringDecoder.decode("", ""), true);
        if (first_run) {
            pref.putBoolean(StringDecoder.decode("", ""), false);
            return true;
        }
        return false;
    }

    /**
     * The flag is read right after the request has been started.
     */
    public static boolean checkPurchaseState(Activity context) {
        // A one-element array lets the anonymous callback write the result. onFailure sets it to
        // true when the message contains a decoded text, and onSuccess sets it to false. The
        // returned value is whatever matched[0] holds when sendRequest returns, which is false
        // unless RequestContext invokes a callback before returning.
        boolean[] matched = new boolean[1];
        new RequestContext(context)
                .sendRequest(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), "", new RequestContext.Callback() {
                    @Override
                    public void onSuccess(String tag, String response, HashMap headers) {
                        Log.d(StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""));
                        matched[0] = false;
                    }

                    @Override
                    public void onFailure(String tag, String message) {
                        Log.d(StringDecoder.decode("", ""),
                                StringDecoder.decode("", "") + message);
                        if (message.contains(StringDecoder.decode("", ""))) {
                            matched[0] = true;
                        }
                    }
                });
        return matched[0];
    }

    public static void storeFlagBoxed(Boolean b, Context ctx) {
        // putBoolean takes a primitive, so a null b is unboxed and throws NullPointerException
        // before anything is stored.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(StringDecoder.decode("", ""), b);
        editor.apply();
    }

    /**
     * Same as storeFlagBoxed but takes a primitive, so null cannot be passed.
     */
    public static void storeFlag(boolean b, Context ctx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(StringDecoder.decode("", ""), b);
        editor.apply();
    }

    public static boolean getStoredFlag(Context ctx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        // Returns false until a value has been stored.
        return prefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    public static void storeStringValue(String val, Context ctx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(StringDecoder.decode("", ""), val);
        editor.apply();
    }

    public static void storeOtherStringValue(String val, Context ctx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(StringDecoder.decode("", ""), val);
        editor.apply();
    }

    /**
     * Boxed setter for another decoded key; a null b throws NullPointerException on unboxing.
     */
    public static void storeFlagBoxedAgain(Boolean b, Context ctx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(StringDecoder.decode("", ""), b);
        editor.apply();
    }

    public static String getLastSavedDate(Context ctx) {
        String accessTime;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        // Returns a decoded default before saveCurrentDate has run. secondsSinceSavedDate parses
        // this value, and if the parse fails it counts as a 10 ms gap, which gives 0 seconds.
        accessTime = prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        return accessTime;
    }

    public static String getStoredString(Context ctx) {
        String accessTmp;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        // An empty string means nothing has been stored yet.
        accessTmp = prefs.getString(StringDecoder.decode("", ""), "");
        return accessTmp;
    }

    public static void saveCurrentDate(Context ctx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores currentDateString(), which secondsSinceSavedDate later compares with the current
        // time.
        editor.putString(StringDecoder.decode("", ""), currentDateString());
        editor.apply();
    }

    /**
     * For each of the four product ids in order, stores isSubscribed under one decoded key. It
     * also stores, under another key, a decoded format filled with the id and either an empty
     * string when subscribed or a decoded text when not. populateDonationView tests decoded flags
     * of the same GfxApplier to choose its view.
     */
    public static void writeDonationStatus(BillingProcessor billingClient, GfxApplier gfxApplier) {

        gfxApplier.putBoolean(
                StringDecoder.decode("", ""), billingClient.isSubscribed(donationProductIds[0]));
        gfxApplier.putString(
                StringDecoder.decode("", ""), String.format(StringDecoder.decode("", ""),
                        donationProductIds[0], billingClient.isSubscribed(donationProductIds[0]) ? "" :
                                StringDecoder.decode("", "")));

        gfxApplier.putBoolean(
                StringDecoder.decode("", ""), billingClient.isSubscribed(donationProductIds[1]));
        gfxApplier.putString(
                StringDecoder.decode("", ""), String.format(StringDecoder.decode("", ""),
                        donationProductIds[1], billingClient.isSubscribed(donationProductIds[1]) ?
                                "" : StringDecoder.decode("", "")));

        gfxApplier.putBoolean(
                StringDecoder.decode("", ""), billingClient.isSubscribed(donationProductIds[2]));
        gfxApplier.putString(
                StringDecoder.decode("", ""), String.format(StringDecoder.decode("", ""),
                        donationProductIds[2], billingClient.isSubscribed(donationProductIds[2]) ?
                                "" : StringDecoder.decode("", "")));

        gfxApplier.putBoolean(
                StringDecoder.decode("", ""), billingClient.isSubscribed(donationProductIds[3]));
        // The fourth entry negates the condition and swaps the operands, which gives the same
        // mapping as the first three: empty text when subscribed.
        gfxApplier.putString(
                StringDecoder.decode("", ""), String.format(StringDecoder.decode("", ""),
                        donationProductIds[3], !billingClient.isSubscribed(donationProductIds[3]) ? StringDecoder.decode("", "") :
                                ""));
    }

    public BillingProcessor initBilling(Context ctx, GfxApplier pref) {

        // Stores false under a decoded key before the processor exists; onBillingInitialized later
        // stores true under a decoded key.
        pref.putBoolean(StringDecoder.decode("", ""), false);
        // A missing billing service is only logged; the processor is still created and returned.
        if (!BillingProcessor.isIabServiceAvailable(ctx)) {
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }

        // The processor is stored in the field before it is returned, and the handler's callbacks
        // read billingClient from that field.
        billingClient = new BillingProcessor(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(String productId, PurchaseInfo details) {
                        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + productId);
                        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + details.toString());
                        // Shows one of two decoded toasts depending on whether the bought id
                        // equals a decoded id, then rewrites the stored status.
                        if (productId.contentEquals(StringDecoder.decode("", ""))) {
                            Toast.makeText(ctx, StringDecoder.decode("", ""), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ctx, StringDecoder.decode("", ""),
                                    Toast.LENGTH_LONG).show();
                        }
                        writeDonationStatus(billingClient, pref);
                    }

                    @Override
                    public void onPurchaseHistoryRestored() {
                        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        // The library returns raw lists, cast here to List<String>; their entries
                        // are only logged.
                        for (String transaction : (List<String>) billingClient.listOwnedProducts()) {
                            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + transaction);
                        }
                        for (String purchase : (List<String>) billingClient.listOwnedSubscriptions()) {
                            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchase);
                        }
                        writeDonationStatus(billingClient, pref);
                        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    }

                    @Override
                    public void onBillingInitialized() {
                        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        // After setting the flag, the status is rewritten from the processor's
                        // current ownership data.
                        pref.putBoolean(StringDecoder.decode("", ""), true);
                        writeDonationStatus(billingClient, pref);
                    }

                    @Override
                    public void onBillingError(int error, Throwable t) {
                        // Errors are only logged; no stored flag changes.
                        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + error);
                    }
                });
        return billingClient;
    }

    public static Task copyInBackground(Context ctx, String file_path, String dest_file) {
        // Each call creates its own single-thread executor. The Task resolves to
        // copyFileOrDirectory's Boolean, which reports failures as false rather than failing the
        // task.
        Executor executor = Executors.newSingleThreadExecutor();
        return Tasks.call(executor, () -> {
            return copyFileOrDirectory(file_path, dest_file, ctx);
        });
    }

    public static Task unzipInBackground(Context ctx, String source_file_path, String dest_dir_path) {
        Executor executor = Executors.newSingleThreadExecutor();
        return Tasks.call(executor, () -> {
            // The argument order differs from this method: unzipArchive takes the destination
            // first and the source second.
            return unzipArchive(dest_dir_path, source_file_path, ctx);

        });
    }

    public static Task unzipDocumentInBackground(Context ctx, String source_file_path, String dest_dir_path) {
        Executor executor = Executors.newSingleThreadExecutor();
        return Tasks.call(executor, () -> {
            // Here the destination comes first and the source last, with the context in between.
            return unzipFromDocument(dest_dir_path, ctx, source_file_path);

        });
    }

    /**
     * Copies src_path into the folder dest_path under src's own name and recurses into
     * directories. Files go through copyToDocument on Android 11 or later and through copyFile
     * otherwise. Any exception is logged and returns false.
     */
    public static Boolean copyFileOrDirectory(String src_path, String dest_path, Context ctx) {
        File src;
        File srcFile;
        boolean result = false;
        try {

            // A path containing a decoded marker is rebased: piece 1 of its split on that marker
            // is appended, with a decoded separator, to the external storage root.
            if (src_path.contains(StringDecoder.decode("", ""))) {
                src = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + StringDecoder.decode("", "") +
                        src_path.split(StringDecoder.decode("", ""))[1]);
            } else {
                src = new File(src_path);
            }
            // srcFile is the target inside dest_path that keeps the source's name, for a file or a
            // folder alike.
            srcFile = new File(dest_path, src.getName());
            if (src.isDirectory()) {
                String files[] = src.list();
                int filesLength = files == null ? 0 : files.length;
                // An empty or unlistable folder returns false. With children, result starts true
                // and is ANDed with each child, so one failure makes the call false.
                result = filesLength > 0;
                for (int i = 0; i < filesLength; i++) {
                    String src1 = (new File(src, files[i]).getPath());
                    String dst1 = srcFile.getPath();
                    if (StoragePermissions.isAndroid11OrLater()) {
                        // Tested on every pass; the folder document is created only while the
                        // target is not visible through java.io.
                        if (!srcFile.exists()) {
                            DocumentsContract.createDocument(ctx.getContentResolver(), StoragePermissions.buildDocumentUriFromTree(dest_path), StringDecoder.decode(
                                    "", ""), src.getName());
                            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + src.getPath());
                        }
                    }
                    // &= evaluates the right side every time, so the remaining children are still
                    // copied after one fails. For children a, b, c where only b fails: true,
                    // false, false, and c is still copied.
                    result &= copyFileOrDirectory(src1, dst1, ctx);
                }
            } else {
                if (StoragePermissions.isAndroid11OrLater()) {
                    // The source file is read through its tree URI, so it must lie inside a
                    // granted tree.
                    result = copyToDocument(ctx, StoragePermissions.buildDocumentUriFromTree(src.getPath()), srcFile);
                } else {
                    result = copyFile(src, srcFile);
                }
            }
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + src.getName());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(StringDecoder.decode("", ""), Objects.requireNonNull(e.getMessage()));
            return false;
        }

        return result;

    }

    /**
     * Copies the document at src into dest through the content resolver, replacing any existing
     * dest. If dest is not a directory and its parent is missing, a document named after dest is
     * created in the parent's tree first. Returns true only when the copy finished.
     */
    public static boolean copyToDocument(Context ctx, Uri src, File dest) {
        boolean result = false;
        ContentResolver resolver = ctx.getContentResolver();
        try {
            if (!dest.isDirectory()) {
                // A dest without a parent throws NullPointerException here, and the outer catch
                // turns that into false.
                if (!Objects.requireNonNull(dest.getParentFile()).exists()) {
                    DocumentsContract.createDocument(resolver, StoragePermissions.buildDocumentUriFromTree(dest.getParentFile().getPath()),
                            StringDecoder.decode("", ""), dest.getName());

                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "")
                            + dest.getParentFile().getPath());
                }
            }
            // destParent is dest's path up to its last decoded separator; the new document is
            // created in that folder's tree.
            String destParent = dest.getPath().substring(0, dest.getPath().lastIndexOf(StringDecoder.decode("", "")));
            try {
                String target_file = dest.getPath();
                // The old target is removed first. A missing one counts as removed, while an
                // existing one that cannot be deleted skips the copy and leaves result false.
                if (deleteFileOrDocument(ctx, target_file)) {
                    Uri sub_doc = DocumentsContract.createDocument(resolver, StoragePermissions.buildDocumentUriFromTree(destParent), getMimeType(target_file), dest.getName());
                    InputStream is = ctx.getContentResolver().openInputStream(src);
                    OutputStream out = resolver.openOutputStream(sub_doc, StringDecoder.decode("", ""));
                    // A fixed 6 * 1024 = 6144-byte buffer, so large documents are streamed in
                    // chunks.
                    byte[] bufferIS = new byte[6 * 1024];
                    int l;
                    while ((l = is.read(bufferIS)) > 0)
                        out.write(bufferIS, 0, l);
                    is.close();
                    out.close();
                    result = true;
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + dest.getName());
                }

            } catch (Exception e) {
                // Copy-stage errors are logged here and leave result false.
                Log.e(StringDecoder.decode("", ""), Objects.requireNonNull(e.getMessage()));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e.getMessage());
        }

        return result;
    }

    /**
     * Creates dest's parent folders and an empty dest when needed, then copies with one
     * FileChannel.transferFrom call of src.size() bytes.
     */
    public static boolean copyFile(File src_path, File dest_path) {
        try {
            // A dest without a parent throws NullPointerException, which the catch below turns
            // into false.
            if (!dest_path.getParentFile().exists())
                dest_path.getParentFile().mkdirs();

            if (!dest_path.exists()) {
                dest_path.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // try-with-resources closes both channels whether the transfer succeeds or throws.
        try (FileChannel src = new FileInputStream(src_path).getChannel();
             FileChannel dst = new FileOutputStream(dest_path).getChannel()) {
            dst.transferFrom(src, 0, src.size());
            return true;
        } catch (Exception e) {
            try {
                Log.d(StringDecoder.decode("", ""), Objects.requireNonNull(e.getMessage()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Acts only when old_name is an existing directory; a file or missing path returns false with
     * nothing renamed. On Android 11 or later it renames the document at document_uri to the
     * display name s and ignores new_name. Earlier releases use java.io with old_name and
     * new_name.
     */
    public static boolean renameDocumentOrFile(Context ctx, Uri document_uri, String old_name, String new_name, String s) {
        boolean result = false;

        File file = new File(old_name);
        if (file.exists() && file.isDirectory()) {
            if (StoragePermissions.isAndroid11OrLater()) {
                ContentResolver resolver = ctx.getContentResolver();
                try {
                    DocumentsContract.renameDocument(resolver, document_uri, s);
                    result = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }

            } else {
                // After a successful rename, a second pair of paths is renamed. Both are made by
                // replacing a decoded text with another in each name, and that second rename's
                // result is returned.
                result = file.renameTo(new File(new_name));
                if (result) {
                    old_name = old_name.replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    new_name = new_name.replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    result = new File(old_name).renameTo(new File(new_name));

                }
            }
        }
        return result;
    }

    /**
     * Builds a dynamic shortcut under a decoded id that opens ShortcutActivity with a decoded
     * action.
     */
    public static void addAppShortcut(Context ctx) {
        ShortcutManager mShortcutManager = ctx.getSystemService(ShortcutManager.class);
        Intent scIntent = new Intent(ctx, ShortcutActivity.class);
        scIntent.setAction(StringDecoder.decode("", ""));
        ShortcutInfo shortcut
                = new ShortcutInfo.Builder(ctx, StringDecoder.decode("", ""))
                .setIntent(scIntent)
                .setShortLabel(StringDecoder.decode("", ""))
                .setLongLabel(StringDecoder.decode("", ""))
                .setDisabledMessage(StringDecoder.decode("", ""))
                .setIcon(Icon.createWithResource(ctx, R.drawable.ic_launcher_round))
                .build();
        // setDynamicShortcuts is used when no dynamic shortcut exists yet; otherwise the new one
        // is added to those already present.
        if (mShortcutManager.getDynamicShortcuts().isEmpty()) {
            mShortcutManager.setDynamicShortcuts(Collections.singletonList(shortcut));
        } else {
            mShortcutManager.addDynamicShortcuts(Collections.singletonList(shortcut));
        }
    }

    /**
     * Sends a broadcast with a decoded action carrying the ShortcutActivity intent, a decoded
     * label and a false flag.
     */
    public static void removeLegacyShortcut(Context ctx) {
        Intent shortcutintent = new Intent();
        shortcutintent.putExtra(StringDecoder.decode("", ""), new Intent(ctx, ShortcutActivity.class));
        shortcutintent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        shortcutintent.putExtra(StringDecoder.decode("", ""), false);
        shortcutintent.setAction(StringDecoder.decode("", ""));
        ctx.sendBroadcast(shortcutintent);
    }

    public static void disableAppShortcut(Context ctx) {
        ShortcutManager shortcutManager = ctx.getSystemService(ShortcutManager.class);
        // Disables the shortcut with the decoded id.
        shortcutManager.disableShortcuts(Collections.singletonList(StringDecoder.decode("", "")));
    }

    /**
     * Rejects zip entries that would land outside the target directory.
     */
    public static void ensureInsideDirectory(File file, String parentDirectory) throws Exception {
        // Compares canonical paths, so ".." segments and symlinks are resolved before the check.
        // Parent /data/out with entry ../x resolves to /data/x, which fails.
        String canonicalPath = new File(parentDirectory).getCanonicalPath();
        String canonicalDestinationPath = file.getCanonicalPath();
        // The appended separator stops a sibling such as /data/out2 from passing for /data/out,
        // and the folder itself also fails the check.
        if (!canonicalDestinationPath.startsWith(canonicalPath + File.separator)) {
            throw new Exception(String.format(StringDecoder.decode("", ""), file.getCanonicalPath()));
        }
    }

    /**
     * Extracts the zip at source_file_path into dest_dir with java.io. Every entry is checked with
     * ensureInsideDirectory first. One entry outside the folder, or any write failure, stops with
     * false and leaves earlier entries on disk.
     */
    public static Boolean unzipArchive(String dest_dir, String source_file_path, Context ctx) {
        int BUFFER = 6 * 1024;
        File srcFile;
        try {
            srcFile = new File(dest_dir);
            // dest_dir is created with all missing parents when it is not already a directory.
            if (!srcFile.isDirectory()) {
                srcFile.mkdirs();
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""), e);
            return false;
        }
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(source_file_path))) {
            String filename;
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                // Entry names are appended to the folder path, so nested names map into
                // subfolders.
                filename = srcFile.getPath() + File.separator + ze.getName();
                File unzipDestination = new File(filename);
                try {
                    ensureInsideDirectory(unzipDestination, srcFile.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(StringDecoder.decode("", ""), e.toString());
                    return false;
                }
                if (ze.isDirectory()) {
                    File fmd = new File(filename);
                    if (!fmd.isDirectory()) {
                        fmd.mkdirs();
                        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    }
                } else {
                    // FileOutputStream does not create folders, so a file entry's folder must
                    // already exist or come from an earlier directory entry; otherwise opening
                    // fails and the method returns false.
                    try (FileOutputStream unzippedFile = new FileOutputStream(filename)) {
                        byte[] buffer = new byte[BUFFER];
                        int count;
                        while ((count = zin.read(buffer)) > 0) {
                            unzippedFile.write(buffer, 0, count);
                        }
                        zin.closeEntry();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(StringDecoder.decode("", ""), Objects.requireNonNull(e.getMessage()));
                        return false;
                    }
                }
            }
            // The archive is deleted only after every entry is written, and the deletion's result
            // is returned, so a full extraction followed by a failed delete still returns false.
            return deleteRecursively(ctx, new File(source_file_path));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(StringDecoder.decode("", ""), e.getMessage() + StringDecoder.decode("", "") + source_file_path);
            return false;
        }
    }

    /**
     * Same extraction through the document provider. The archive is read from the tree URI of src,
     * folders and files are created with DocumentsContract.createDocument, and src is deleted at
     * the end.
     */
    public static Boolean unzipFromDocument(String dest_dir, Context ctx, String src) {
        int BUFFER = 6 * 1024;
        File srcFile;
        ContentResolver resolver;
        try {
            srcFile = new File(dest_dir);
            resolver = ctx.getContentResolver();
            if (!srcFile.isDirectory() && !srcFile.exists()) {
                // The parent tree is dest_dir split on its own last segment, taken from the last
                // decoded separator on. Piece 0 is the text before that segment, and the new
                // folder gets dest_dir's name.
                DocumentsContract.createDocument(resolver, StoragePermissions.buildDocumentUriFromTree(dest_dir.split(
                        dest_dir.substring(dest_dir.lastIndexOf(StringDecoder.decode("", ""))))[0]), StringDecoder.decode("", ""), srcFile.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""), e);
            return false;
        }
        try (ZipInputStream zin = new ZipInputStream(resolver.openInputStream(StoragePermissions.buildDocumentUriFromTree(src)))) {
            String filename;
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                filename = srcFile.getPath() + File.separator + ze.getName();
                File unzipDestination = new File(filename);
                try {
                    // Same path check as unzipArchive; the first entry outside the folder ends the
                    // extraction with false.
                    ensureInsideDirectory(unzipDestination, srcFile.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(StringDecoder.decode("", ""), e.toString());
                    return false;
                }
                if (ze.isDirectory()) {
                    File fmd = new File(filename);
                    if (!fmd.isDirectory() && !fmd.exists()) {
                        DocumentsContract.createDocument(resolver,
                                StoragePermissions.buildDocumentUriFromTree(fmd.getParentFile().getPath()),
                                StringDecoder.decode("", ""), fmd.getName());
                    }
                } else {
                    // Each file document is created in the tree of its path up to the last
                    // separator, with its type taken from getMimeType on the full target path.
                    String parent = filename.substring(0, filename.lastIndexOf(StringDecoder.decode("", "")));
                    String dd_mime = getMimeType(filename);
                    OutputStream output = null;
                    Uri file_doc = DocumentsContract.createDocument(resolver,
                            StoragePermissions.buildDocumentUriFromTree(parent),
                            dd_mime, ze.getName());
                    output = resolver.openOutputStream(file_doc, StringDecoder.decode("", ""));
                    byte[] buffer = new byte[BUFFER];
                    int count;
                    while ((count = zin.read(buffer)) > 0) {
                        output.write(buffer, 0, count);
                    }
                    zin.closeEntry();
                    output.close();
                }
            }
            // The deletion result is ignored; a completed extraction returns true even when src
            // remains.
            deleteFileOrDocument(ctx, src);
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + dest_dir);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e.getMessage() + StringDecoder.decode("", "") + src);
            return false;
        }
    }

    /**
     * Opens a chooser for a folder (request code 3) or a file (request code 2), and the pick
     * returns to the activity's onActivityResult with that code.
     */
    public static void openFilePicker(Activity context, String title, boolean folderOnly) {
        Intent intent = null;
        // Devices whose manufacturer equals a decoded name, ignoring case, get a different action
        // and extras for the file case; other devices set a decoded category and type.
        if (Build.MANUFACTURER.equalsIgnoreCase(StringDecoder.decode("", ""))) {
            try {
                if (folderOnly) {
                    intent = new Intent(StringDecoder.decode("", ""));
                } else {
                    intent = new Intent(StringDecoder.decode("", ""));
                    intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    intent.addCategory(
                            StringDecoder.decode("", ""));
                }
                Uri flist = Uri.parse(StringDecoder.decode("", ""));
                intent.putExtra(StringDecoder.decode("", ""), flist);
                // A missing handler is caught below and shown as a toast instead of crashing.
                context.startActivityForResult(Intent.createChooser(intent, title), folderOnly ? 3 : 2);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            try {
                if (folderOnly) {
                    intent = new Intent(StringDecoder.decode("", ""));
                } else {
                    intent = new Intent(StringDecoder.decode("", ""));
                    intent.addCategory(StringDecoder.decode("", ""));
                    intent.setType(StringDecoder.decode("", ""));
                }
                Uri flist = Uri.parse(StringDecoder.decode("", ""));
                intent.putExtra(StringDecoder.decode("", ""), flist);
                context.startActivityForResult(Intent.createChooser(intent, title), folderOnly ? 3 : 2);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT)
                        .show();
            }
        }


    }

    /**
     * Takes the text after the last dot as the extension. With no dot, or an extension MimeTypeMap
     * does not know, it returns a decoded fallback. A dot in a folder counts too: /a.b/file gives
     * "b/file", which maps to nothing and so to the fallback.
     */
    public static String getMimeType(String url) {
        int extDot = url.lastIndexOf('.');
        if (extDot >= 0) {
            String ext = url.substring(extDot + 1);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (type != null) {
                return type;
            }
        }
        return StringDecoder.decode("", "");
    }

    /**
     * A path that java.io cannot see counts as already deleted and returns true. An existing path
     * is deleted through the document provider via its tree URI on every release, and the
     * provider's result is returned.
     */
    public static boolean deleteFileOrDocument(Context ctx, String subpath) {
        try {
            ContentResolver resolver = ctx.getContentResolver();
            if (new File(subpath).exists()) {
                boolean isDeleted = DocumentsContract.deleteDocument(resolver,
                        StoragePermissions.buildDocumentUriFromTree(subpath));
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + subpath);
                return isDeleted;
            }
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + subpath);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e);
        }
        return false;
    }

    /**
     * Upper-cases the first letter at the start and after any whitespace and keeps every other
     * character as it is. "hELLO wORLD" becomes "HELLO WORLD", and "2nd item" becomes "2Nd Item"
     * because the flag stays set until a letter is met. Null or empty input is returned unchanged.
     */
    public static String capitalizeWords(String data) {
        if (TextUtils.isEmpty(data)) return data;
        char[] arr = data.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    public static String[] getExternalStorageRoots(Context ctx) {
        List<String> dirs = new ArrayList<>();
        // getExternalFilesDirs returns one entry per volume, with null for volumes that are not
        // available.
        File[] externalFilesDirs = ctx.getExternalFilesDirs(StringDecoder.decode("", ""));
        for (File file : externalFilesDirs) {

            if (file == null) {
                continue;
            }

            // Skip the primary app files directory.
            if (file.equals(ctx.getExternalFilesDir(StringDecoder.decode("", "")))) {
                continue;
            }

            // The volume root is the path before the last decoded marker; an entry without it is
            // logged and skipped.
            int index = file.getAbsolutePath().lastIndexOf(StringDecoder.decode("", ""));
            if (index < 0) {
                Log.w(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + file.getAbsolutePath());
                continue;
            }

            String path = file.getAbsolutePath().substring(0, index);

            // Resolve any symlinks to get the canonical path.
            try {
                path = new File(path).getCanonicalPath();
            } catch (IOException e) {
                // Keep the path from above.
            }

            dirs.add(path);
        }
        // With no secondary volume, a single decoded default is added, so the array is never empty
        // and index 0 is always present for buildStoragePath.
        if (dirs.isEmpty()) {
            dirs.add(StringDecoder.decode("", ""));
        }
        return dirs.toArray(new String[0]);
    }

    public static String getForegroundPackage(Context ctx) {
        // Daily usage stats for the last 1000 * 1000 = 1,000,000 ms, about 16.7 minutes, are
        // queried; without usage access the list comes back empty and the decoded fallback is
        // returned.
        long ts = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) ctx.getSystemService(StringDecoder.decode(
                "", ""));
        List<UsageStats> usageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ts - 1000 * 1000, ts);

        if (usageStats != null && usageStats.size() > 0) {
            // Keyed by lastTimeUsed, so the last key is the most recent package. Entries with
            // equal timestamps overwrite each other, and the one listed last wins.
            TreeMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
            for (UsageStats usageStat : usageStats) {
                mySortedMap.put(usageStat.getLastTimeUsed(), usageStat);
            }
            if (!mySortedMap.isEmpty()) {
                UsageStats recentStats = Objects.requireNonNull(mySortedMap.get(mySortedMap.lastKey()));
                return recentStats.getPackageName();
            }
            return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(StringDecoder.decode("", ""));
        // Matches by class name against running services; on recent releases getRunningServices
        // lists only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void dismissDialogOnly(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void openPlayStoreSearch(EditText comp, Activity ctx, View view) {

        try {
            // Empty input only shows a toast. Otherwise the text is URL-encoded with a decoded
            // charset name, appended to a decoded URI prefix and opened with a decoded action.
            if (!comp.getText().toString().isEmpty()) {
                Uri webpage = Uri.parse(
                        StringDecoder.decode("", "") +
                        URLEncoder.encode(comp.getText().toString(),
                        StringDecoder.decode("", "")));
                Intent intent = new Intent(StringDecoder.decode("", ""), webpage);
                ctx.startActivity(intent);
            } else {
                Toast.makeText(ctx, StringDecoder.decode("", ""),
                        Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException e) {
            // A missing handler and an unknown charset both end in the same store-needed toast;
            // view is not used.
            Toast.makeText(ctx, ctx.getString(R.string.playstore_needed),
                    Toast.LENGTH_LONG).show();

        } catch (UnsupportedEncodingException e) {
            Toast.makeText(ctx, ctx.getString(R.string.playstore_needed),
                    Toast.LENGTH_LONG).show();
        }
    }

    public static String currentDateString() {
        Calendar calendar = Calendar.getInstance();
        // Formats the current time with a decoded pattern in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode("", ""));

        return sdf.format(calendar.getTime());
    }

    /**
     * Parses the stored and current date strings with a decoded pattern and returns the gap in
     * whole seconds. A save 1,000,000 ms ago gives 1000. A saved date later than now gives a
     * negative result.
     */
    public static int secondsSinceSavedDate(Context ctx) {
        String savedTime = AppUtils.getLastSavedDate(ctx);
        String currentTime = AppUtils.currentDateString();
        SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode("", ""));
        Date d1 = null;
        Date d2 = null;

        // 10 ms is the fallback when either parse fails; integer division then gives 0 seconds.
        long difference = 10;
        int seconds = 0;
        try {
            d2 = Objects.requireNonNull(sdf.parse(currentTime));
            long curTime = d2.getTime();
            // The current time is parsed first, so a failure on the saved date leaves difference
            // at its 10 ms start value.
            d1 = Objects.requireNonNull(sdf.parse(savedTime));
            long accessTime = d1.getTime();
            difference = curTime - accessTime;
        } catch (Exception ignored) {
        }

        seconds = (int) (difference / 1000);
        Log.d(StringDecoder.decode("", ""), String.valueOf(seconds));
        return seconds;
    }


    public static void updateStorageWave(WaveLoadingView waveLoadingView) {

        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long availableBlocks = statFs.getAvailableBlocksLong();
        long blockSize = statFs.getBlockSizeLong();
        long blockCount = statFs.getBlockCountLong();
        // Sizes are in MiB: blocks times block size, divided by 1024 * 1024.
        long totalSize = (blockCount * blockSize) / (1024L * 1024L);
        long freeSize = (availableBlocks * blockSize) / (1024L * 1024L);
        int usedMemory = (int) (totalSize - freeSize);
        // Used share of the volume. With 65536 MiB total and 16384 MiB free, used is 49152 and the
        // result is 75.0, which takes the middle colour pair.
        double percent = ((usedMemory / (double) totalSize) * 100);

        // Thresholds are inclusive: up to 50 takes the first colours, up to 75 the second,
        // anything above the third. If total is 0, percent is NaN, both tests fail and the third
        // pair is used.
        if (percent <= 50.0) {
            waveLoadingView.setBorderColor(Color.parseColor(StringDecoder.decode("", "")));
            waveLoadingView.setWaveColor(Color.parseColor(StringDecoder.decode("", "")));
        } else if (percent <= 75.0) {
            waveLoadingView.setBorderColor(Color.parseColor(StringDecoder.decode("", "")));
            waveLoadingView.setWaveColor(Color.parseColor(StringDecoder.decode("", "")));
        } else {
            waveLoadingView.setBorderColor(Color.parseColor(StringDecoder.decode("", "")));
            waveLoadingView.setWaveColor(Color.parseColor(StringDecoder.decode("", "")));
        }
        // The cast truncates, for example 62.9 to 62, and a NaN percent becomes 0.
        waveLoadingView.setProgressValue((int) percent);
        waveLoadingView.setCenterTitle(((int) percent) + StringDecoder.decode("", ""));
    }

    public static String getAbiName() {

        String abi = StringDecoder.decode("", "");
        // Returns one of three decoded names: one when any 64-bit ABI is listed, another when only
        // 32-bit ABIs are, and the default when neither list has entries.
        if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {
            abi = StringDecoder.decode("", "");
        } else if (Build.SUPPORTED_32_BIT_ABIS.length > 0) {
            abi = StringDecoder.decode("", "");
        }
        return abi;
    }

    /**
     * Sends a broadcast with a decoded action carrying a false flag, a decoded label, the launcher
     * icon resource and an intent for ShortcutActivity.
     */
    public static void installLegacyShortcut(Context ctx) {
        Intent shortcutIntent = new Intent(
                StringDecoder.decode("", ""));
        shortcutIntent.putExtra(StringDecoder.decode("", ""), false);
        shortcutIntent.putExtra(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""));
        Intent.ShortcutIconResource iconRsrc = Intent.ShortcutIconResource.fromContext(ctx,
                R.drawable.ic_launcher_round);
        shortcutIntent.putExtra(StringDecoder.decode("", ""), iconRsrc);
        Intent intent = new Intent(ctx, ShortcutActivity.class);
        shortcutIntent.putExtra(StringDecoder.decode("", ""), intent);
        ctx.sendBroadcast(shortcutIntent);
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The test is case-sensitive. Maker "maker" with model "maker Z1" gives "Maker Z1", and
        // model "Z1" gives "Maker Z1" built from the capitalized maker plus the raw model.
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Shows the same non-cancelable buy-or-quit dialog as checkDonationStatus, without running its
     * checks first.
     */
    public static void showBuyDialog(Activity context, BillingProcessor billingClient) {


        String dialogTitle = context.getString(R.string.dlg_title);
        String dialogContent = context.getString(R.string.dlg_default_text) +
                context.getString(R.string.dlg_default_text_buy);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(dialogTitle);
        builder.setCancelable(false);
        builder.setMessage(Html.fromHtml(dialogContent)).setPositiveButton(context.getString(R.string.buy), (dialog, which) -> {
            showDonationPopupAgain(context, billingClient, dialog, which);
        }) .setNegativeButton(context.getString(R.string.quit), (dialog, which) -> {
            closeAppOnClick(context, dialog, which);
        }).show();
    }


    /**
     * Dismisses the prompt, then opens the donation dialog as mandatory.
     */
    public static void showDonationPopupLater(Activity context, BillingProcessor billingClient, DialogInterface dialog, int which) {
        dialog.dismiss();
        showDonationDialog(context, billingClient, true);
    }

    public static void showDonationPopupAgain(Activity context, BillingProcessor billingClient, DialogInterface dialog, int which) {
        dialog.dismiss();
        showDonationDialog(context, billingClient, true);
    }

    public static String getAndroidVersionInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append(StringDecoder.decode("", "")).append(Build.VERSION.RELEASE);
        // Build.VERSION_CODES is read by reflection, and the name of every constant whose value
        // equals SDK_INT is appended after the release string.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;
            try {
                // The object argument is ignored because the fields are static. A field that
                // cannot be read as int keeps -1, which never equals SDK_INT.
                fieldValue = field.getInt(new Object());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fieldValue == Build.VERSION.SDK_INT) {
                builder.append(StringDecoder.decode("", "")).append(fieldName)
                        .append(StringDecoder.decode("", "")).append(StringDecoder.decode("", ""))
                        .append(fieldValue);
            }
        }
        return builder.toString();
    }

    public static void updateMemoryProgress(Context ctx, ArcProgress arcProgress) {
        ActivityManager activityManager = (ActivityManager) ctx
                .getSystemService(StringDecoder.decode("", ""));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Memory is converted to MiB with 1048576 bytes each. With 8192 total and 3072 available,
        // used is 5120, the share is 62.5, and the arc shows 62.
        long availableMegs = memoryInfo.availMem / 1048576L;
        long totalMemory = memoryInfo.totalMem / 1048576L;
        int usedMemory = (int) (totalMemory - availableMegs);
        double percentAvail = ((usedMemory / (double) totalMemory) * 100);
        arcProgress.setProgress((int) percentAvail);
    }

    /**
     * Builds a folder path from a volume root, dirName and a childDir key. volNum 0 uses the
     * primary external storage, and any other value uses the first entry of
     * getExternalStorageRoots. childDir is compared with a chain of decoded keys, and each match
     * chooses a suffix.
     */
    public static String buildStoragePath(Context ctx, int volNum, String dirName, String childDir) {
        String appPath, destDir, destPath, dataPath = "";

        if (volNum == 0) {
            appPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            appPath = AppUtils.getExternalStorageRoots(ctx)[0];
        }
        // dataPath is the dirName path with a decoded suffix; most keys below append their own
        // decoded tail to it.
        dataPath = appPath + StringDecoder.decode("", "") + dirName + StringDecoder.decode("", "");
        destDir = appPath + StringDecoder.decode("", "") + dirName;
        destPath = appPath + StringDecoder.decode("", "") + dirName;
        if (childDir.equals(StringDecoder.decode("", ""))) {
            // destDir stays as built above
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = destPath;
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir += StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("",
                    "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else if (childDir.equals(StringDecoder.decode("", ""))) {
            destDir = dataPath + StringDecoder.decode("", "");
        } else {
            // An unknown childDir key yields an empty string instead of a path.
            destDir = "";
        }
        return destDir;
    }

    /**
     * create view intent
     */
    public static Intent createViewIntent(String uri) {
        Intent launchBrowserIntent = new Intent(StringDecoder.decode("", ""));
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context.
        launchBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The URI is a decoded prefix followed by uri exactly as given, with no encoding.
        launchBrowserIntent.setData(Uri.parse(StringDecoder.decode("", "") + uri));
        return launchBrowserIntent;
    }

    /**
     * Depth-first: children are removed before their folder. The first failure stops the walk and
     * returns false, leaving the remaining entries in place.
     */
    public static boolean deleteRecursively(Context ctx, File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if (children != null) {
                for (String child : children)
                    if (!deleteRecursively(ctx, new File(fileOrDirectory, child)))
                        return false;
            }
        }

        // On Android 11 or later, each entry goes through deleteFileOrDocument, so an entry
        // already gone counts as success; otherwise File.delete is used.
        if (StoragePermissions.isAndroid11OrLater())
            return deleteFileOrDocument(ctx, fileOrDirectory.getPath());
        else
            return fileOrDirectory.delete();
    }

    /**
     * Same walk as deleteRecursively, but always with File.delete, whatever the release.
     */
    public static boolean deleteLocalRecursively(Context ctx, File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if (children != null) {
                for (String child : children)
                    if (!deleteLocalRecursively(ctx, new File(fileOrDirectory, child)))
                        return false;
            }
        }

        return fileOrDirectory.delete();
    }

    /**
     * When data is absent, an empty string is returned, not str.
     */
    public static String replaceSegment(String str, String data, CharSequence replace_dt) {
        if (str.contains(data)) {
            // data is placed into a regular expression without escaping, so characters such as '.'
            // or '(' in it act as regex syntax.
            String[] tmp_arr = str.split(StringDecoder.decode("", "") + data + StringDecoder.decode(
                    "", ""));

            // Joins piece 0, replace_dt and piece 1 without its first character. The split must
            // give at least two pieces and piece 1 must not be empty, or this line throws.
            return tmp_arr[0] + replace_dt + tmp_arr[1].substring(1);
        } else {
            return "";
        }

    }


    /** Records how the app reaches a privileged shell (1 = Shizuku). */
    public static void setConnectionMode(Context ctx, int mode) {
        // Written with apply, so other readers in this process see the value at once while the
        // disk write happens later.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("connectionMode", mode);
        editor.apply();
    }

    /** Whether the app may write into the game's data folder (Android 11+: its granted tree). */
    public static boolean hasAccess(Context ctx, String pkg, boolean android11) {
        // The android11 switch is supplied by the caller. When true, it checks the tree grant for
        // the path buildStoragePath gives for volume 0, pkg as dirName and a decoded childDir;
        // when false, both legacy storage permissions.
        return android11 ? !StoragePermissions.isPermissionMissing(ctx, buildStoragePath(ctx, 0, pkg, StringDecoder.decode("", "")))
                : hasStoragePermissions(ctx);
    }

    /** Runs a shell script and hands back what it printed. */
    public static String execute(String script) {
        StringBuilder out = new StringBuilder();
        try {
            // stderr is merged into stdout, so the returned text holds both in the order the shell
            // wrote them.
            Process process = new ProcessBuilder("sh", "-c", script).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            // Blocks the calling thread until the output stream closes and the process ends; the
            // exit code is not returned.
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            // On failure the exception message is appended after any output already read, so the
            // result can mix script output and error text.
            out.append(e.getMessage());
        }
        return out.toString();
    }

}
