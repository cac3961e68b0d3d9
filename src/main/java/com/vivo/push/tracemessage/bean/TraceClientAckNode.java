/*
 * Trace node for the client SDK acknowledgement step; its name "ClientSdkAckNode" must match
 * TraceNode's JSON and Parcel factories, and its description shows the formatted creation time and
 * the result.
 */
package com.vivo.push.tracemessage.bean;

import android.os.Parcel;

import app.util2.DateUtils2;

public class TraceClientAckNode extends TraceNode {
    public TraceClientAckNode(int code) {
        super("ClientSdkAckNode", code);
    }

    @Override
    protected String buildDescription() {
        return " ClientSDK回执节点: " + DateUtils2.formatTime(this.createTime) + "  消息回执结果: " + resultDescription() + "; ";
    }

    public TraceClientAckNode(String code, long createTime, boolean hasSaveDb, String caption) {
        super("ClientSdkAckNode", code, createTime, hasSaveDb, caption);
    }

    protected TraceClientAckNode(Parcel parcel) {
        super(parcel, "ClientSdkAckNode");
    }
}
