/*
 * Mutable parameter object for one notification: identity strings, a jump target, an icon Uri, a
 * message type, a badge count and a priority, several boolean display flags and an array of
 * message ids. Every field starts at its Java default (null, 0 or false) and changes only through
 * its setter. Nothing is validated or derived here, so any defaulting or range check has to happen
 * in the code that fills or reads the object.
 */
package app.notify2;

import android.net.Uri;

public class NotifyParams {

    private String appId;
    private String alias;
    private String subtitle;
    private String extra;
    private String jumpTarget;
    /**
     * Null unless setIconUri is called, so readers of getIconUri must handle the absent case.
     */
    private Uri iconUri;
    private int msgType;
    private int badgeCount;
    private boolean silent;
    private int priority;
    private boolean clearable;
    private boolean autoCancel;
    /**
     * Stored and returned by reference, not copied, so later writes to the caller's array show
     * through getMsgIds; null until setMsgIds is called.
     */
    private long[] msgIds;
    private boolean showOnLock;

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Assigns the caller's array directly; a null argument clears the ids.
     */
    public void setMsgIds(long[] msgIds) {
        this.msgIds = msgIds;
    }

    public String getAppId() {
        return appId;
    }

    public String getAlias() {
        return alias;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getJumpTarget() {
        return jumpTarget;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public int getPriority() {
        return priority;
    }

    public Uri getIconUri() {
        return iconUri;
    }

    public String getExtra() {
        return extra;
    }

    public long[] getMsgIds() {
        return msgIds;
    }

    public boolean getShowOnLock() {
        return showOnLock;
    }

    public boolean getSilent() {
        return silent;
    }

    public boolean getClearable() {
        return clearable;
    }

    public boolean getAutoCancel() {
        return autoCancel;
    }

    public void setShowOnLock(boolean showOnLock) {
        this.showOnLock = showOnLock;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setClearable(boolean clearable) {
        this.clearable = clearable;
    }

    public void setJumpTarget(String jumpTarget) {
        this.jumpTarget = jumpTarget;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    public void setIconUri(Uri iconUri) {
        this.iconUri = iconUri;
    }
}
