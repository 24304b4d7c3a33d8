/*
 * A Room entity for one chosen game, with a generated id and two flags. Its values come from the
 * constructor and are read through getters; only the id has a setter.
 */
package app.gfx;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A game chosen for gaming mode (one row of the AppStat table).
 */
@Entity
public class AppStat {
    /**
     * The constructor leaves it at 0, so the database assigns it on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public boolean selected;
    public boolean locked;
    public String packageName;
    public String appName;

    public AppStat(String appName, String packageName, boolean selected, boolean locked) {
        this.appName = appName;
        this.packageName = packageName;
        this.selected = selected;
        this.locked = locked;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isLocked() {
        return locked;
    }
}
