/*
 * Declares two fixed int constants, inlined wherever they are referenced.
 */
package app.resource;

public abstract class DimenIds {
    public static final int firstDimenId  = 2131165325;

    public static final int secondDimenId = 2131165326;
}
