/*
 * All three methods forward to StringDecoder.decode, so each returns its data argument as given,
 * and the key has no effect.
 */
package app.strings;

/** The same hidden-string decoder under the names some screens call. */
public final class StringUtil {

    private StringUtil() {
    }

    public static String decode(String data, String key) {
        return StringDecoder.decode(data, key);
    }

    public static String get(String data, String key) {
        return StringDecoder.decode(data, key);
    }

    public static String resolve(String data, String key) {
        return StringDecoder.decode(data, key);
    }
}
