/*
 * Turns a byte count into a SizeInfo holding a scaled float value and a unit string chosen by
 * magnitude.
 */
package app.db;

import app.gfx.SizeInfo;

import app.strings.StringDecoder;

public abstract class FileSizeFormatter {
    /**
     * Method for formatting size of file for the view
     */
    public static SizeInfo formatSize(long length) {
        SizeInfo sizeInfo = new SizeInfo();

        // Thresholds are powers of 1024, checked largest first so the first match wins; for
        // example 1536 fails the first two checks and gives 1536 / 1024 = 1.5.
        if (length >= 1073741824) {
            sizeInfo.unit = StringDecoder.decode("", "");
            sizeInfo.value = ( (float)length / 1073741824 );
            return sizeInfo;

        } else if (length >= 1048576) {
            sizeInfo.unit = StringDecoder.decode("", "");
            sizeInfo.value = ((float)length / 1048576);
            return sizeInfo;

        } else if (length >= 1024) {
            sizeInfo.unit = StringDecoder.decode("", "");
            sizeInfo.value = ((float)length / 1024);
            return sizeInfo;

        } else {
            sizeInfo.unit = StringDecoder.decode("", "");
            // Counts below 1024, including zero and negatives, keep the raw byte count unscaled.
            sizeInfo.value = length;
            return sizeInfo;
        }
    }
}
