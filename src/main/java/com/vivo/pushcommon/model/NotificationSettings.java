/*
 * Carries the display options for a notification on top of SettingsBase: importance, priority,
 * style, visibility, sound, ringtone and vibration, plus a raw flags word. flagType has no setter
 * of its own. Each call to setFlags stores the word and recomputes flagType from it, so
 * getFlagType returns 0 until setFlags has run.
 */
package com.vivo.pushcommon.model;

public class NotificationSettings extends SettingsBase {
    private boolean soundEnabled;
    private boolean vibrateEnabled;
    private int flags;
    private int flagType;
    private int importance;
    private int priority;
    private int style;
    private int visibility;
    private String ringtoneName;
    private String ringtoneUri;
    private String soundPath;

    public NotificationSettings() {
        super();
        // Both sound and vibration start disabled; soundEnabled gets its false from the field
        // default.
        this.vibrateEnabled = false;
    }

    // Bit 0x20 wins over bit 0x10; only 0x10 alone yields type 1.
    private int resolveFlagType() {
        // Example: flags 48 (0x30) has bit 0x20 set and returns 0 here; flags 17 (0x11) lacks 0x20
        // but has 0x10 and returns 1; flags 0 returns 0.
        if((this.flags & 32) != 0) {
            return 0;
        }

        return (this.flags & 16) != 0 ? 1 : 0;
    }

    public int getImportance() {
        return this.importance;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getVisibility() {
        return this.visibility;
    }

    public int getStyle() {
        return this.style;
    }

    public int getFlagType() {
        return this.flagType;
    }

    public String getSoundPath() {
        return this.soundPath;
    }

    public String getRingtoneUri() {
        return this.ringtoneUri;
    }

    public String getRingtoneName() {
        return this.ringtoneName;
    }

    public boolean getVibrateEnabled() {
        return this.vibrateEnabled;
    }

    public boolean getSoundEnabled() {
        return this.soundEnabled;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setFlags(int flags) {
        this.flags = flags;
        // Recomputed on every call, so flagType never lags behind the current flags value.
        this.flagType = this.resolveFlagType();
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public void setRingtoneUri(String ringtoneUri) {
        this.ringtoneUri = ringtoneUri;
    }

    public void setRingtoneName(String ringtoneName) {
        this.ringtoneName = ringtoneName;
    }
}
