/*
 * A Room entity for one profile row. Each setting has an on/off flag, and brightness, ringtone,
 * media and equalizer also keep an int level. There is only the implicit no-argument constructor,
 * so a row is filled through the setters, as findByPackage in CacheDaoImpl does column by column.
 * Rows are looked up and updated by packageName, not by id.
 */
package app.gfx;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The boost profile of one game (or of the global / default profile): what gaming mode sets while it runs.
 */
@Entity
public class BoostProfile {
    /**
     * Stays 0 until stored; inserting 0 lets the database choose the id.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    /**
     * Every lookup and update matches on this, and several rows may share it because the entity
     * declares no unique index.
     */
    public String packageName;
    public boolean gameMode;
    public boolean wifiEnabled;
    public boolean brightnessEnabled;
    /**
     * Written together with brightnessEnabled by updateBrightness and updateAll.
     */
    public int brightness;
    public boolean ringtoneEnabled;
    /**
     * Like the other levels, a plain int with no range check; updateRingtone writes it together
     * with its flag.
     */
    public int ringtoneVolume;
    public boolean mediaEnabled;
    public int mediaVolume;
    public boolean equalizerEnabled;
    /**
     * The equalizer also keeps a level, which updateEqualizer writes with its flag.
     */
    public int equalizerVolume;
    public boolean notifyEnabled;
    public boolean clearEnabled;
    /**
     * The last of the fifteen columns; the insert binds the fields in this declaration order, with
     * id at position 1.
     */
    public boolean autoRejectEnabled;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isGameMode() {
        return gameMode;
    }

    public void setGameMode(boolean gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    public void setWifiEnabled(boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

    public boolean isBrightnessEnabled() {
        return brightnessEnabled;
    }

    public void setBrightnessEnabled(boolean brightnessEnabled) {
        this.brightnessEnabled = brightnessEnabled;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public boolean isRingtoneEnabled() {
        return ringtoneEnabled;
    }

    public void setRingtoneEnabled(boolean ringtoneEnabled) {
        this.ringtoneEnabled = ringtoneEnabled;
    }

    public int getRingtoneVolume() {
        return ringtoneVolume;
    }

    public void setRingtoneVolume(int ringtoneVolume) {
        this.ringtoneVolume = ringtoneVolume;
    }

    public boolean isMediaEnabled() {
        return mediaEnabled;
    }

    public void setMediaEnabled(boolean mediaEnabled) {
        this.mediaEnabled = mediaEnabled;
    }

    public int getMediaVolume() {
        return mediaVolume;
    }

    public void setMediaVolume(int mediaVolume) {
        this.mediaVolume = mediaVolume;
    }

    public boolean isEqualizerEnabled() {
        return equalizerEnabled;
    }

    public void setEqualizerEnabled(boolean equalizerEnabled) {
        this.equalizerEnabled = equalizerEnabled;
    }

    public int getEqualizerVolume() {
        return equalizerVolume;
    }

    public void setEqualizerVolume(int equalizerVolume) {
        this.equalizerVolume = equalizerVolume;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public boolean isClearEnabled() {
        return clearEnabled;
    }

    public void setClearEnabled(boolean clearEnabled) {
        this.clearEnabled = clearEnabled;
    }

    public boolean isAutoRejectEnabled() {
        return autoRejectEnabled;
    }

    public void setAutoRejectEnabled(boolean autoRejectEnabled) {
        this.autoRejectEnabled = autoRejectEnabled;
    }
}
