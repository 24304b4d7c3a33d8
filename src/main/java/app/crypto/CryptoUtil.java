/*
 * Holds static text transforms: two decrypt methods that return their input, and a hex round trip
 * for config text. encryptConfig and decryptConfig undo each other for text whose characters are
 * all at most 0xFF. On bad input they return a resource string from the app context instead of
 * throwing, so the caller gets that message in place of the result.
 */
package app.crypto;

import java.security.GeneralSecurityException;

import app.obvotec.jmtools.MainApp;
import app.obvotec.jmtools.R;

/**
 * Ciphers of the app. The hidden resources and their keys are not part of this source: their
 * decrypt methods hand back the data as it is. Config text is encoded as hex: each character
 * as its two-digit hex code.
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    public static String decryptString(String key, String data) throws GeneralSecurityException {
        return data;
    }

    public static String decryptDefault(String data) throws GeneralSecurityException {
        return data;
    }

    // encrypts config text; the cant_encrypt text when a character has no two-digit code
    public static String encryptConfig(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c > 0xff) {
                return MainApp.getAppContext().getString(R.string.cant_encrypt);
            }
            // Two upper-case hex digits per character: "A" (0x41) becomes "41" and a newline
            // becomes "0A".
            out.append(String.format("%02X", (int) c));
        }
        return out.toString();
    }

    // decrypts config text (line breaks are skipped); the cant_decrypt text when it is not hex pairs
    public static String decryptConfig(String data) {
        // All whitespace is removed, so "41 42" and "41\n42" both decode to "AB"; a string of odd
        // length can't be whole pairs.
        String hex = data.replaceAll("\\s", "");
        if (hex.length() % 2 != 0) {
            return MainApp.getAppContext().getString(R.string.cant_decrypt);
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            int high = Character.digit(hex.charAt(i), 16);
            int low = Character.digit(hex.charAt(i + 1), 16);
            if (high < 0 || low < 0) {
                return MainApp.getAppContext().getString(R.string.cant_decrypt);
            }
            // The pair "4a" gives 4·16+10 = 74, the character 'J'; lower-case hex digits are
            // accepted as well.
            out.append((char) (high * 16 + low));
        }
        return out.toString();
    }
}
