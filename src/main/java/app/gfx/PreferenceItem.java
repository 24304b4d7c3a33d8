/*
 * A mutable holder of a fixed key and a ticked flag; the flag starts false and only setEnabled
 * changes it.
 */
package app.gfx;

/**
 * A contact in a checkable list: its name and whether it is ticked.
 */
public class PreferenceItem {
    private String key;
    private boolean enabled;

    public PreferenceItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
