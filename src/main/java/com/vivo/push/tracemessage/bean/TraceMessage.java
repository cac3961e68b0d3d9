/*
 * Holds the trace of one pushed message for one user. It records the ordered steps the message
 * passed through as TraceNode objects, whether it was saved and intercepted, when the trace began
 * and the connection IP list captured at creation. It can be rebuilt from the JSON that toJson
 * writes, where TraceNode.fromJson parses each node, and moved through a Parcel, where
 * TraceNode.CREATOR restores each node. Two traces are equal when their user id and message id
 * match, whatever their nodes.
 */
package com.vivo.push.tracemessage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.push.restructure.PushCoreController;

import app.push.settings.IpsCacheManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger2;

public class TraceMessage implements Parcelable {
    public static final Creator<TraceMessage> CREATOR = new Creator<TraceMessage>() {
        @Override
        public TraceMessage createFromParcel(Parcel parcel) {
            return new TraceMessage(parcel);
        }

        @Override
        public TraceMessage[] newArray(int i) {
            return new TraceMessage[i];
        }
    };
    private static final String TAG = "TraceMessage";
    /**
     * String form of whatever IpsCacheManager's getIpList returned when the trace was created.
     */
    private String connectionIp;
    private long createTime;
    private boolean hasSaveDb;
    private boolean intercepted;
    /**
     * Stays null after the status-code or public seven-argument constructor until addNode first
     * runs; the Parcel constructor always leaves it non-null.
     */
    private List<TraceNode> nodes;
    private String serviceHost;
    private String msgId;
    private int userId;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A nonzero status code sets both the saved and intercepted flags, so code 0 makes both false
     * and code 3 makes both true. The IP list is read through PushCoreController's context, which
     * must be available at this point; serviceHost starts empty.
     */
    public TraceMessage(String msgId, int userId, int code) {
        this.msgId = msgId;
        this.hasSaveDb = code != 0;
        this.intercepted = code != 0;
        this.createTime = System.currentTimeMillis();
        this.connectionIp = IpsCacheManager.getInstance(PushCoreController.getInstance().getContext()).getIpList().toString();
        this.serviceHost = "";
        this.userId = userId;
    }

    /**
     * A null object gives null. Every key except mUserId, which defaults to 0, is required; a
     * missing key throws, is logged, and the result is null. Node entries that fail to parse are
     * dropped without failing the whole message, and an empty node array leaves the node list
     * null.
     */
    public static TraceMessage fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        TraceMessage traceMessage = null;
        try {
            JSONArray nodeArray = json.getJSONArray("mNodeList");
            TraceMessage parsed;
            if (nodeArray == null || nodeArray.length() <= 0) {
                parsed = new TraceMessage(json.getBoolean("mHasSaveDb"), json.getLong("mCreateTime"), json.getString("mConnectionIP"), json.getString("mServiceHost"), json.getBoolean("isIntercept"), json.getString("msgId"), json.optInt("mUserId", 0));
            } else {
                List<TraceNode> nodeList = new ArrayList<>();
                for (int i = 0; i < nodeArray.length(); i++) {
                    JSONObject nodeJson = nodeArray.getJSONObject(i);
                    if (nodeJson != null) {
                        TraceNode node = TraceNode.fromJson(nodeJson);
                        if (node != null) {
                            nodeList.add(node);
                        }
                    }
                }
                parsed = new TraceMessage(nodeList, json.getBoolean("mHasSaveDb"), json.getLong("mCreateTime"), json.getString("mConnectionIP"), json.getString("mServiceHost"), json.getBoolean("isIntercept"), json.getString("msgId"), json.optInt("mUserId", 0));
            }
            traceMessage = parsed;
        } catch (JSONException e) {
            Logger2.logError(TAG, " josn2TraceMessage error " + e.getMessage());
        } catch (Exception e) {
            Logger2.logError(TAG, " josn2TraceMessage other error " + e.getMessage());
        }
        return traceMessage;
    }

    /**
     * Ignores null and creates the list on first use, so nodes keep the order in which they were
     * added.
     */
    public void addNode(TraceNode traceNode) {
        if (traceNode != null) {
            if (this.nodes == null) {
                this.nodes = new ArrayList<>();
            }
            this.nodes.add(traceNode);
        }
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public String getMsgId() {
        return this.msgId;
    }

    public List<TraceNode> getNodes() {
        return this.nodes;
    }

    public int getUserId() {
        return this.userId;
    }

    /**
     * Compares only user id and message id, so two traces of the same message with different nodes
     * or flags are equal; this matches hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TraceMessage traceMessage = (TraceMessage) obj;
        if (this.userId == traceMessage.getUserId() && this.msgId.equals(traceMessage.getMsgId())) {
            return true;
        }
        return false;
    }

    public boolean isIntercepted() {
        return this.intercepted;
    }

    public boolean isHasSaveDb() {
        return this.hasSaveDb;
    }

    @Override
    public int hashCode() {
        // Example: msgId "a" (String hash 97) and userId 5 give 97 * 31 + 5 = 3012.
        return (this.msgId.hashCode() * 31) + this.userId;
    }

    public void setIntercepted(boolean intercepted) {
        this.intercepted = intercepted;
    }

    public void setHasSaveDb(boolean hasSaveDb) {
        this.hasSaveDb = hasSaveDb;
    }

    /**
     * Joins the node strings with no separator; a null or empty list gives an empty string.
     */
    public String nodes2String(List<TraceNode> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (TraceNode traceNode : list) {
            stringBuilder.append(traceNode.toString());
        }
        return stringBuilder.toString();
    }

    /**
     * mNodeList is always written, as an empty array when there are no nodes, so fromJson's
     * empty-array branch handles it. The key names here must stay identical to those fromJson
     * reads. A JSON error skips the remaining puts and returns the partly filled object.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject nodeJson;
            if (this.nodes == null || this.nodes.size() == 0) {
                json.put("mNodeList", new JSONArray());
            } else {
                JSONArray array = new JSONArray();
                for (int i = 0; i < this.nodes.size(); i++) {
                    nodeJson = this.nodes.get(i).toJson();
                    if (nodeJson != null) {
                        array.put(nodeJson);
                    }
                }
                json.put("mNodeList", array);
            }
            json.put("mHasSaveDb", this.hasSaveDb);
            json.put("mCreateTime", this.createTime);
            json.put("mConnectionIP", this.connectionIp);
            json.put("mServiceHost", this.serviceHost);
            json.put("isIntercept", this.intercepted);
            json.put("msgId", this.msgId);
            json.put("mUserId", this.userId);
        } catch (JSONException e) {
            Logger2.logError(TAG, " traceMessageToJson error " + e.getMessage());
        }
        return json;
    }

    /**
     * Builds the readable summary: the ids, the intercepted flag under a Chinese label, then each
     * non-null node's own description in list order.
     */
    public String describe() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(" msgId: " + this.msgId + "; ");
        stringBuffer.append(" userId: " + this.userId + "; ");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" 是否被拦截: ");
        stringBuilder.append(isIntercepted());
        stringBuilder.append("; ");
        stringBuffer.append(stringBuilder.toString());
        if (this.nodes != null && this.nodes.size() > 0) {
            for (TraceNode traceNode : this.nodes) {
                if (traceNode != null) {
                    stringBuffer.append(traceNode.describe());
                }
            }
        }
        return stringBuffer.toString();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("TraceMessage{mNodeList=");
        stringBuilder.append(nodes2String(this.nodes));
        stringBuilder.append(", mHasSaveDb=");
        stringBuilder.append(this.hasSaveDb);
        stringBuilder.append(", mCreateTime=");
        stringBuilder.append(this.createTime);
        stringBuilder.append(", mConnectionIP='");
        stringBuilder.append(this.connectionIp);
        stringBuilder.append('\'');
        stringBuilder.append(", mServiceHost='");
        stringBuilder.append(this.serviceHost);
        stringBuilder.append('\'');
        stringBuilder.append(", isIntercept='");
        stringBuilder.append(this.intercepted);
        stringBuilder.append('\'');
        stringBuilder.append(", msgId=");
        stringBuilder.append(this.msgId);
        stringBuilder.append('\'');
        stringBuilder.append(", userId=");
        stringBuilder.append(this.userId);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field order here must match the Parcel constructor exactly: nodes, saved flag, time, IP
        // list, host, intercepted flag, msgId, userId. Each node writes its name first so
        // TraceNode.CREATOR can pick the subclass.
        parcel.writeTypedList(this.nodes);
        // Encodes intercepted as 1 when true and 0 when false.
        byte b = (byte) 1;
        parcel.writeByte((byte) (this.hasSaveDb ? 1 : 0));
        parcel.writeLong(this.createTime);
        parcel.writeString(this.connectionIp);
        parcel.writeString(this.serviceHost);
        if (!this.intercepted) {
            b = (byte) 0;
        }
        parcel.writeByte(b);
        parcel.writeString(this.msgId);
        parcel.writeInt(this.userId);
    }

    /**
     * Used by fromJson when the node array had entries; the list can still be empty if every entry
     * failed to parse.
     */
    private TraceMessage(List<TraceNode> nodes, boolean hasSaveDb, long createTime, String connectionIp, String serviceHost, boolean intercepted, String msgId, int userId) {
        this.nodes = nodes;
        this.hasSaveDb = hasSaveDb;
        this.createTime = createTime;
        this.connectionIp = connectionIp;
        this.serviceHost = serviceHost;
        this.intercepted = intercepted;
        this.msgId = msgId;
        this.userId = userId;
    }

    public TraceMessage(boolean hasSaveDb, long createTime, String connectionIp, String serviceHost, boolean intercepted, String msgId, int userId) {
        this.hasSaveDb = hasSaveDb;
        this.createTime = createTime;
        this.connectionIp = connectionIp;
        this.serviceHost = serviceHost;
        this.intercepted = intercepted;
        this.msgId = msgId;
        this.userId = userId;
    }

    /**
     * The node list is created here, so a message restored from a Parcel never has null nodes.
     * TraceNode.CREATOR returns null for an unrecognized node name, and such null entries stay in
     * the list.
     */
    protected TraceMessage(Parcel parcel) {
        if (this.nodes == null) {
            this.nodes = new ArrayList<>();
        }
        parcel.readTypedList(this.nodes, TraceNode.CREATOR);
        boolean interceptedFlag = false;
        this.hasSaveDb = parcel.readByte() != (byte) 0;
        this.createTime = parcel.readLong();
        this.connectionIp = parcel.readString();
        this.serviceHost = parcel.readString();
        if (parcel.readByte() != (byte) 0) {
            interceptedFlag = true;
        }
        this.intercepted = interceptedFlag;
        this.msgId = parcel.readString();
        this.userId = parcel.readInt();
    }
}
