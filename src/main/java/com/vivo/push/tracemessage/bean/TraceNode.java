/*
 * Base type for one step in a message trace, holding the step name, a result code kept as a
 * string, the creation time, a saved flag and a caption. Subclasses fix the name and supply the
 * readable description. JSON ("mNodeName") and Parcel data use that name to pick the subclass
 * again through nodeFromJsonByName and readNode. A code of "0" means success in resultDescription.
 */
package com.vivo.push.tracemessage.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import push.message.PushStatusMessages;

import app.util2.Logger2;

public abstract class TraceNode implements Parcelable {
    /**
     * Reads the node name from the Parcel before the subclass reads the rest, which pairs with
     * writeToParcel writing the name first.
     */
    public static final Creator<TraceNode> CREATOR = new Creator<TraceNode>() {
        @Override
        public TraceNode createFromParcel(Parcel parcel) {
            return TraceNode.readNode(parcel);
        }

        @Override
        public TraceNode[] newArray(int i) {
            return new TraceNode[i];
        }
    };
    private static final String TAG = "TraceNode";
    /**
     * Looked up from PushStatusMessages for the integer code in the status-code constructor;
     * otherwise it is taken as given from JSON or a Parcel.
     */
    private String caption;
    protected String code;
    protected long createTime;
    protected String nodeName;
    private boolean hasSaveDb;

    protected abstract String buildDescription();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * An unrecognized name returns null, and a null name makes the string switch throw, which is
     * caught and also returns null. The chosen subclass constructor consumes the remaining fields.
     */
    private static TraceNode readNode(Parcel parcel) {
        try {
            switch (parcel.readString()) {
                case "ClientSdkDispatchNode":
                    return new TraceClientDispatchNode(parcel);
                case "PreCheckNode":
                    return new TracePreCheckNode(parcel);
                case "DispatchNode":
                    return new TraceDispatchNode(parcel);
                case "MessageSaveDbNode":
                    return new TraceSaveDBNode(parcel);
                case "ClientSdkAckNode":
                    return new TraceClientAckNode(parcel);
                case "DelayNode":
                    return new TraceDelayNode(parcel);
                default:
                    return null;
            }
        } catch (Exception e) {
            Logger2.logError(TAG, " getNode other error " + e.getMessage());
            return null;
        }
    }

    /**
     * Each case needs all four keys mCode, mCreateTime, mhasSeveDB and mCaption, spelled exactly
     * as toJson writes them; a missing key or an unknown name gives null.
     */
    private static TraceNode nodeFromJsonByName(JSONObject json) {
        try {
            switch (json.getString("mNodeName")) {
                case "ClientSdkDispatchNode":
                    return new TraceClientDispatchNode(json.getString("mCode"), json.getLong("mCreateTime"), json.getBoolean("mhasSeveDB"), json.getString("mCaption"));
                case "PreCheckNode":
                    return new TracePreCheckNode(json.getString("mCode"), json.getLong("mCreateTime"), json.getBoolean("mhasSeveDB"), json.getString("mCaption"));
                case "DispatchNode":
                    return new TraceDispatchNode(json.getString("mCode"), json.getLong("mCreateTime"), json.getBoolean("mhasSeveDB"), json.getString("mCaption"));
                case "MessageSaveDbNode":
                    return new TraceSaveDBNode(json.getString("mCode"), json.getLong("mCreateTime"), json.getBoolean("mhasSeveDB"), json.getString("mCaption"));
                case "ClientSdkAckNode":
                    return new TraceClientAckNode(json.getString("mCode"), json.getLong("mCreateTime"), json.getBoolean("mhasSeveDB"), json.getString("mCaption"));
                case "DelayNode":
                    return new TraceDelayNode(json.getString("mCode"), json.getLong("mCreateTime"), json.getBoolean("mhasSeveDB"), json.getString("mCaption"));
                default:
                    break;
            }
        } catch (JSONException e) {
            Logger2.logError(TAG, " getNode error " + e.getMessage());
        } catch (Exception e) {
            Logger2.logError(TAG, " getNode other error " + e.getMessage());
        }
        return null;
    }

    public static TraceNode fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            return nodeFromJsonByName(json);
        } catch (Exception e) {
            Logger2.logError(TAG, " josn2TraceNode other error " + e.getMessage());
            return null;
        }
    }

    /**
     * Code "0" gives "成功: 0" (success). Any other code, including null, gives the failure prefix
     * followed by the code, so "3" gives "失败code: 3".
     */
    protected String resultDescription() {
        StringBuilder stringBuilder;
        String prefix;
        if (TextUtils.equals(this.code, "0")) {
            stringBuilder = new StringBuilder();
            prefix = "成功: ";
        } else {
            stringBuilder = new StringBuilder();
            prefix = "失败code: ";
        }
        stringBuilder.append(prefix);
        stringBuilder.append(this.code);
        return stringBuilder.toString();
    }

    public String describe() {
        return buildDescription();
    }

    /**
     * Writes the keys that nodeFromJsonByName reads, so renaming one here makes stored nodes
     * unreadable there. A JSON error skips the remaining puts and returns the partial object.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("mNodeName", this.nodeName);
            json.put("mCode", this.code);
            json.put("mCreateTime", this.createTime);
            json.put("mhasSeveDB", this.hasSaveDb);
            json.put("mCaption", this.caption);
        } catch (JSONException e) {
            Logger2.logError(TAG, " traceNodeToJson error " + e.getMessage());
        }
        return json;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("TraceNode{mNodeName='");
        stringBuilder.append(this.nodeName);
        stringBuilder.append('\'');
        stringBuilder.append(", mCode='");
        stringBuilder.append(this.code);
        stringBuilder.append('\'');
        stringBuilder.append(", mCreateTime=");
        stringBuilder.append(this.createTime);
        stringBuilder.append(", mhasSeveDB=");
        stringBuilder.append(this.hasSaveDb);
        stringBuilder.append(", mCaption='");
        stringBuilder.append(this.caption);
        stringBuilder.append('\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The name goes first because CREATOR consumes it to choose the subclass; the remaining
        // fields must follow the order of the Parcel constructor.
        parcel.writeString(this.nodeName);
        parcel.writeString(this.code);
        parcel.writeLong(this.createTime);
        parcel.writeByte((byte) (this.hasSaveDb ? 1 : 0));
        parcel.writeString(this.caption);
    }

    /**
     * Stores the integer code as its decimal string and sets the saved flag for any nonzero code:
     * code 0 gives "0", not saved, and a success description.
     */
    public TraceNode(String nodeName, int code) {
        this.nodeName = nodeName;
        this.code = String.valueOf(code);
        this.createTime = System.currentTimeMillis();
        this.hasSaveDb = code != 0;
        this.caption = PushStatusMessages.getInstance().getMessage(code);
    }

    public TraceNode(String nodeName, String code, long createTime, boolean hasSaveDb, String caption) {
        this.nodeName = nodeName;
        this.code = code;
        this.createTime = createTime;
        this.hasSaveDb = hasSaveDb;
        this.caption = caption;
    }

    /**
     * The name comes from the subclass because readNode has already read it from the Parcel; the
     * remaining reads mirror writeToParcel after the name.
     */
    protected TraceNode(Parcel parcel, String nodeName) {
        this.nodeName = nodeName;
        this.code = parcel.readString();
        this.createTime = parcel.readLong();
        boolean saved = false;
        if (parcel.readByte() != (byte) 0) {
            saved = true;
        }
        this.hasSaveDb = saved;
        this.caption = parcel.readString();
    }
}
