/*
 * Works out the device's chipset brand and model from three sources in turn, and caches the first
 * non-null answer in a static field. getDeviceInfo tries a system property read through
 * reflection, then a matching line that readCpuInfoLine finds in a CPU info file, then the Build
 * hardware and board fields. Each source splits its raw text at the first digit that
 * findDigitIndex reports, so "xy845" becomes brand "xy" and model "845". A null result is stored
 * too, so the probes run again on the next call.
 */
package app.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Objects;
import java.util.Scanner;

import app.strings.StringDecoder;

public abstract class DeviceInfo {
    /**
     * Holds the parsed result. Only the CPU info and Build paths fill displayName.
     */
    public static class DeviceModel {
        public String model;
        public String brand;
        public String displayName;
    }

    /**
     * Stays null when all three probes fail, so getDeviceInfo retries them the next time it is
     * called.
     */
    public static DeviceModel cachedInfo;

    @SuppressLint("PrivateApi")
    public static DeviceModel getDeviceInfo(Context context) {
        if (cachedInfo != null) {
            return cachedInfo;
        }

        // Each later source runs only when the earlier one returned null.
        DeviceModel result = fromSystemProperties();

        if (result == null) {
            result = fromCpuInfoLine(context);
        }

        if (result == null) {
            result = fromBuildFields();
        }

        cachedInfo = result;
        return cachedInfo;
    }

    public static DeviceModel fromSystemProperties() {
        DeviceModel output = new DeviceModel();
        String rawModel = null;

        try {
            // Loads a class by a decoded name and calls one of its static methods, which takes a
            // single String, with a decoded key. The receiver is null because the method is
            // static. Any reflection failure leaves rawModel null, and the method then returns
            // null.
            rawModel = (String) Class.forName(StringDecoder.decode("", ""))
                    .getMethod(StringDecoder.decode("", ""), String.class)
                    .invoke(null, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(rawModel)) {
            // requireNonNull only satisfies the checker, because isEmpty has already ruled out
            // null.
            int index = findDigitIndex(Objects.requireNonNull(rawModel));
            if (index != -1) {
                output.brand = rawModel.substring(0, index);
                output.model = rawModel.substring(index);
                return output;
            }
        }

        // Also reached when the value contains no digit, so the caller falls back to the next
        // source.
        return null;
    }

    public static DeviceModel fromCpuInfoLine(Context context) {
        DeviceModel output = new DeviceModel();
        String cpuInfoLine = readCpuInfoLine(context);

        // When no line matches, the caller falls through to the Build fields.
        if (cpuInfoLine == null)
            return null;

        try {
            String[] fields = cpuInfoLine.split(" ");
            // Only the last space-separated token is parsed. For example, "abc xy845" gives
            // "xy845".
            String candidate = fields[fields.length - 1];
            int index = findDigitIndex(candidate);

            if (index == -1)
                return null;

            // A brand part that contains a decoded marker is replaced by a fixed decoded brand.
            // Otherwise the text before the digit is kept.
            output.brand = candidate.substring(0, index).contains(StringDecoder.decode("", ""))
                           ? StringDecoder.decode("", "")
                           : candidate.substring(0, index);

            // The model is cut at the first of two decoded separators, checked in that order, and
            // any suffix after it is dropped.
            output.model = candidate.substring(index).contains(StringDecoder.decode("", ""))
                           ? candidate.substring(index).split(StringDecoder.decode("", ""))[0]
                           : candidate.substring(index).contains(StringDecoder.decode("", ""))
                             ? candidate.substring(index).split(StringDecoder.decode("", ""))[0]
                             : candidate.substring(index);

            output.displayName = output.brand + " " + output.model;
        } catch (Exception e) {
            // A failure here still returns output with whatever fields were set, not null, so
            // getDeviceInfo stops at this source.
            e.printStackTrace();
        }

        return output;
    }

    public static DeviceModel fromBuildFields() {
        DeviceModel output = new DeviceModel();
        String rawModel = Build.HARDWARE;

        try {
            int index = findDigitIndex(rawModel);

            // Build.BOARD is used only when Build.HARDWARE has no digit. It is first swapped for a
            // fixed decoded value when it contains either of two markers.
            if (index == -1) {
                rawModel = Build.BOARD;
                if (rawModel.contains(StringDecoder.decode("", "")))
                    rawModel = StringDecoder.decode("", "");
                else if (rawModel.contains(StringDecoder.decode("", "")))
                    rawModel = StringDecoder.decode("", "");
                index = findDigitIndex(rawModel);
            }

            if (index == -1)
                return null;

            // When the brand part contains a separator, the piece after its first occurrence
            // becomes the brand. If there is no second piece, indexing throws and the catch below
            // handles it.
            output.brand = rawModel.substring(0, index).contains(StringDecoder.decode("", ""))
                           ? rawModel.substring(0, index).split(StringDecoder.decode("", ""))[1]
                           : rawModel.substring(0, index).contains(StringDecoder.decode("", ""))
                             ? rawModel.substring(0, index).split(StringDecoder.decode("", ""))[1]
                             : rawModel.substring(0, index);

            output.model = rawModel.substring(index).contains(StringDecoder.decode("", ""))
                           ? rawModel.substring(index).split(StringDecoder.decode("", ""))[0]
                           : rawModel.substring(index).contains(StringDecoder.decode("", ""))
                             ? rawModel.substring(index).split(StringDecoder.decode("", ""))[0]
                             : rawModel.substring(index);

            output.displayName = output.brand + " " + output.model;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    public static int findDigitIndex(String text) {
        // Spaces are stripped first, so the returned index counts positions in the space-free
        // text. A result of -1 means there is no ASCII digit.
        text = text.replaceAll(" ", "");
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) >= '0' && text.charAt(i) <= '9')
                return i;
        }
        return -1;
    }

    public static String readCpuInfoLine(Context context) {
        InputStream input;

        try {
            // On Android 11 and later the file is read through a storage access framework document
            // URI, which relies on the tree grant that StoragePermissions manages. Earlier
            // versions open the path directly.
            if (StoragePermissions.isAndroid11OrLater())
                input = context.getContentResolver().openInputStream(
                        StoragePermissions.buildDocumentUriFromTree(StringDecoder.decode("", "")));
            else
                input = new FileInputStream(StringDecoder.decode("", ""));

            Scanner scanner = new Scanner(input);
            while (scanner.hasNextLine()) {
                // findInLine searches only the current line. On a match, nextLine returns the rest
                // of that line after the match, and it is trimmed.
                String match = scanner.findInLine(StringDecoder.decode("", ""));
                if (match != null) {
                    return scanner.nextLine().trim();
                }
                // Consumes an unmatched line so the next findInLine looks at the following one.
                scanner.nextLine();
            }
            scanner.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }
}
