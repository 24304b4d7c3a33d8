/*
 * A Room entity for one rule row; Room names the table after the class and gives an id to any row
 * inserted with id 0.
 */
package app.gfx;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An app allowed to notify while the profile of a game (value) is on; key is the app's package.
 */
@Entity
public class AppRule {
    @PrimaryKey(autoGenerate = true)
    public int id;
    /**
     * Either may be null; a single rule is found and deleted by the pair of them.
     */
    public String key, value;

    public AppRule(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
