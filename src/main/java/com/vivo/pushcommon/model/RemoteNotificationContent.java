/*
 * Holds a remote notification's content on top of PushTimeInfo's timestamps and state: title,
 * body, image, badge operation and value, click type and URL, whether to show it, and three
 * delivery times. Each optional field has an unset value: an empty string for text, null for the
 * image and -1 for ints. The has methods test a field against that value. getPresenceMask packs
 * those tests into a bit mask, and clearFields resets whichever fields a mask selects, so a mask
 * from one can be passed straight to the other.
 */
package com.vivo.pushcommon.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class RemoteNotificationContent extends PushTimeInfo {
    private boolean showNotification;
    private String title;
    private String body;
    private Bitmap image;
    private long arriveClientTime;
    private long sendTime;
    private long receiveTime;
    private int badgeOperateType;
    private int badgeValue;
    private int clickType;
    private String clickUrl;

    /**
     * Both constructors set the same unset defaults, so a new field with a default needs to be
     * added to each.
     */
    public RemoteNotificationContent() {
        super();
        this.showNotification = true;
        this.title = "";
        this.body = "";
        this.badgeOperateType = -1;
        this.badgeValue = -1;
        this.clickType = -1;
        this.clickUrl = "";
    }

    public RemoteNotificationContent(int state) {
        super(state);
        this.showNotification = true;
        this.title = "";
        this.body = "";
        this.badgeOperateType = -1;
        this.badgeValue = -1;
        this.clickType = -1;
        this.clickUrl = "";
    }

    public void setBadgeOperateType(int badgeOperateType) {
        this.badgeOperateType = badgeOperateType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    /** When the extension message reached the client app, was sent, and came back here. */
    public void setArriveClientTime(long arriveClientTime) {
        this.arriveClientTime = arriveClientTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public long getArriveClientTime() {
        return arriveClientTime;
    }

    /**
     * Returns the value written by setSendTime.
     */
    public long getSendCoreTime() {
        return sendTime;
    }

    /**
     * Returns the value written by setReceiveTime.
     */
    public long getArriveCoreTime() {
        return receiveTime;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBadgeValue(int badgeValue) {
        this.badgeValue = badgeValue;
    }

    public int getBadgeValue() {
        return this.badgeValue;
    }

    public int getBadgeOperateType() {
        return this.badgeOperateType;
    }

    public String getBody() {
        return this.body;
    }

    public int getClickType() {
        return this.clickType;
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    // One bit per field that holds a value; same bits as clearFields.
    public int getPresenceMask() {
        // Bit values are title 1, body 2, image 4, badge operation 8, badge value 16, click type
        // 32 and click URL 64; content with only a title and a click URL yields 1 | 64 = 65.
        int mask = this.hasTitle() ? 1 : 0;
        if(this.hasBody()) {
            mask |= 2;
        }

        if(this.hasImage()) {
            mask |= 4;
        }

        if(this.hasBadgeOperateType()) {
            mask |= 8;
        }

        if(this.hasBadgeValue()) {
            mask |= 16;
        }

        if(this.hasClickType()) {
            mask |= 32;
        }

        if(this.hasClickUrl()) {
            mask |= 64;
        }

        return mask;
    }

    public Bitmap getImage() {
        return this.image;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Resets each field whose bit is set in mask and leaves the rest alone; clearFields(65)
     * empties the title and click URL, and 0 changes nothing.
     */
    public void clearFields(int mask) {
        if((mask & 1) != 0) {
            this.title = "";
        }

        if((mask & 2) != 0) {
            this.body = "";
        }

        if((mask & 4) != 0) {
            this.image = null;
        }

        if((mask & 8) != 0) {
            this.badgeOperateType = -1;
        }

        if((mask & 16) != 0) {
            this.badgeValue = -1;
        }

        if((mask & 32) != 0) {
            this.clickType = -1;
        }

        if((mask & 64) != 0) {
            this.clickUrl = "";
        }
    }

    public boolean hasBadgeValue() {
        // Any value other than -1, including 0, counts as present.
        return this.badgeValue != -1;
    }

    public boolean hasBadgeOperateType() {
        return this.badgeOperateType != -1;
    }

    public boolean hasBody() {
        // A body holding the literal text "null" counts as absent, just like null or empty; title
        // and click URL follow the same rule.
        return TextUtils.isEmpty(this.body) || TextUtils.equals("null", this.body) ? false : true;
    }

    /**
     * The text covers the show flag, image, badge operation, click type and click URL.
     */
    public String toString() {
        return "RemoteNotificationContent{" +
                "mIsShowNotification=" +
                this.showNotification +
                ", mImage=" +
                this.image +
                ", mBadgeOperateType=" +
                this.badgeOperateType +
                ", mClickType=" +
                this.clickType +
                ", mClickUrl=\'" +
                this.clickUrl +
                '\'' +
                '}';
    }

    public boolean hasClickType() {
        return this.clickType != -1;
    }

    public boolean hasClickUrl() {
        return TextUtils.isEmpty(this.clickUrl) || TextUtils.equals("null", this.clickUrl) ? false : true;
    }

    public boolean hasImage() {
        return this.image != null;
    }

    public boolean hasTitle() {
        return TextUtils.isEmpty(this.title) || TextUtils.equals("null", this.title) ? false : true;
    }

    /**
     * True unless setShowNotification(false) was called, since both constructors start it at true.
     */
    public boolean getShowNotification() {
        return this.showNotification;
    }
}
