/*
 * Declares three fixed int constants, inlined wherever they are referenced.
 */
package app.resource;

public abstract class AttrIds {
    public static final int firstResId   = 2130968664;

    public static final int secondResId  = 2130969272;

    public static final int thirdResId   = 2130969526;
}
