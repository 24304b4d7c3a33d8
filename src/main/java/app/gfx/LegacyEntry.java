/*
 * Serializable holder that pairs a key string with a value string; its integer id starts at 0
 * until setId assigns it.
 */
package app.gfx;

import java.io.Serializable;

public class LegacyEntry implements Serializable {
    public String key, value;
    public int id;

    public LegacyEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setId(int id) {
        this.id = id;
    }
}
