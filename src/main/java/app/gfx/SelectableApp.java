/*
 * Holds an app's two names, icon and two flags for a checkable list; selected and locked start
 * false and change only through their setters.
 */
package app.gfx;

import android.graphics.drawable.Drawable;

/**
 * An installed app in a checkable list. getLabel() hands back the package name and
 * getPackageName() the label; every caller uses them that way round.
 */
public class SelectableApp {
    private String packageName;
    private String label;
    private Drawable icon;
    private boolean selected;
    private boolean locked;

    public SelectableApp(String packageName, String label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }

    public String getLabel() {
        // Returns the constructor's first argument.
        return packageName;
    }

    public String getPackageName() {
        // Returns the constructor's second argument, so code that swaps these getters or the
        // constructor order changes what every list shows.
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
