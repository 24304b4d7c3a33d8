/*
 * A plain mutable holder: every field starts null and changes only through its setter, which does
 * not check the value.
 */
package app.gfx;

import android.graphics.drawable.Drawable;

/**
 * A launcher app: its label, package name and icon.
 */
public class AppInfo {
    private String label;
    private String packageName;
    private Drawable icon;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
