/*
 * Every method returns the data argument unchanged and ignores the key; a, get and decodeString
 * all route to decode.
 */
package app.strings;

/**
 * Decoder of the app's hidden strings. The hidden texts are not part of this source:
 * each call hands back its first argument as it is.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String data, String key) {
        return data;
    }

    public static String a(String data, String key) {
        return decode(data, key);
    }

    public static String get(String data, String key) {
        return decode(data, key);
    }

    public static String decodeString(String data, String key) {
        return decode(data, key);
    }
}
