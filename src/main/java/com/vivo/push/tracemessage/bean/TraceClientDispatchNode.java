/*
 * Trace node for the client SDK dispatch step; its name "ClientSdkDispatchNode" must match the
 * cases in TraceNode's JSON and Parcel factories, and its description shows the formatted creation
 * time and the dispatch result.
 */
package com.vivo.push.tracemessage.bean;

import android.os.Parcel;

import app.util2.DateUtils2;

public class TraceClientDispatchNode extends TraceNode {
    public TraceClientDispatchNode(int code) {
        super("ClientSdkDispatchNode", code);
    }

    @Override
    protected String buildDescription() {
        return " ClientSDK消息分发节点: " + DateUtils2.formatTime(this.createTime) + "  ClientSDK消息分发结果: " + resultDescription() + "; ";
    }

    public TraceClientDispatchNode(String code, long createTime, boolean hasSaveDb, String caption) {
        super("ClientSdkDispatchNode", code, createTime, hasSaveDb, caption);
    }

    protected TraceClientDispatchNode(Parcel parcel) {
        super(parcel, "ClientSdkDispatchNode");
    }
}
