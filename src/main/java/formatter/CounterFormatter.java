/*
 * Renders a float with a dot separator in every locale: 3.14159 gives "3.14".
 */
package formatter;

import java.util.Locale;

// Formats a counter value with two decimals.
public class CounterFormatter {
    public String format(float value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
