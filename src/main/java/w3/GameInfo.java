/*
 * An instance built with a context saves and lists games. getGames builds light instances for each
 * entry, in which key holds the package name and both name and value hold the saved game name.
 */
package w3;

import android.content.Context;
import android.content.SharedPreferences;

import app.db.InstalledApps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * The user's list of games for the other-games GFX screen. Each game is kept in its own
 * preferences file as package name (key) → game name (value).
 */
public class GameInfo {

    private static final String FILE = "game_info";

    private Context context;
    private String name;
    private String key;
    private String value;

    public GameInfo(Context context) {
        this.context = context;
    }

    private GameInfo(String key, String value) {
        this.name = value;
        this.key = key;
        this.value = value;
    }

    /**
     * Uses its own context argument; saving the same package again overwrites its name.
     */
    public void addGame(Context context, String name, String packageName) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(packageName, name).apply();
    }

    // the saved games, ordered by package name; installedOnly keeps those installed on the device
    public Collection<GameInfo> getGames(boolean installedOnly) {
        // This needs an instance from the context constructor; instances from getGames have no
        // context.
        SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        Collection<GameInfo> games = new ArrayList<>();
        // TreeMap orders the entries by package name, and String.valueOf turns any stored value
        // into text.
        for (Map.Entry<String, ?> entry : new TreeMap<>(prefs.getAll()).entrySet()) {
            // With installedOnly false, every saved game is returned, installed or not.
            if (!installedOnly || InstalledApps.isPackageInstalled(entry.getKey(), context.getPackageManager())) {
                games.add(new GameInfo(entry.getKey(), String.valueOf(entry.getValue())));
            }
        }
        return games;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
