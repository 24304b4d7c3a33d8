/*
 * A plain public holder; whoever fills it sets both fields, with no checks.
 */
package app.gfx;

/**
 * A file size split into the number shown and its unit.
 */
public class SizeInfo {
    public float value;
    public String unit;
}
