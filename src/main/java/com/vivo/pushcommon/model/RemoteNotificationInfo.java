/*
 * Gathers a remote notification's fields: type, token, title, body, an image reference as text,
 * notify id, click type and URL, and extra data. toJson serializes them into a compact JSON array
 * rather than a keyed object.
 */
package com.vivo.pushcommon.model;

import org.json.JSONArray;

public class RemoteNotificationInfo {
    private String body;
    private int clickType;
    private String clickUrl;
    private String extraData;
    private String image;
    private long msgId;
    private long notifyId;
    private String title;
    private String token;
    private int type;

    public RemoteNotificationInfo() {
        super();
    }

    /**
     * Position is the only key, so a reader must expect type, token, title, body, image, notifyId,
     * clickType, clickUrl and extraData in this order; inserting a value shifts every later index.
     */
    public String toJson() {
        JSONArray array = new JSONArray();
        array.put(this.type);
        array.put(this.token);
        array.put(this.title);
        array.put(this.body);
        array.put(this.image);
        array.put(this.notifyId);
        array.put(this.clickType);
        array.put(this.clickUrl);
        array.put(this.extraData);
        return array.toString();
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

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setNotifyId(long notifyId) {
        this.notifyId = notifyId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Names every field, msgId included, for logging.
     */
    public String toString() {
        return "RemoteNotificationInfo{mType=" + this.type + ", mToken=\'" + this.token + '\'' + ", mTitle=\'" +
                this.title + '\'' + ", mBody=\'" + this.body + '\'' + ", mImage=\'" + this.image + '\'' + ", " +
                "mNotifyId=" + this.notifyId + ", mClickType=" + this.clickType + ", mClickUrl=\'" +
                this.clickUrl + '\'' + ", mExtraData=\'" + this.extraData + '\'' + ", mMsgId=" +
                this.msgId + '}';
    }
}
