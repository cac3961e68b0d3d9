/*
 * Trace node for the message dispatch step; its name "DispatchNode" must match TraceNode's JSON
 * and Parcel factories, and its description shows the formatted creation time and the dispatch
 * result.
 */
package com.vivo.push.tracemessage.bean;

import android.os.Parcel;

import app.util2.DateUtils2;

public class TraceDispatchNode extends TraceNode {
    public TraceDispatchNode(int code) {
        super("DispatchNode", code);
    }

    @Override
    protected String buildDescription() {
        return " 消息分发节点: " + DateUtils2.formatTime(this.createTime) + "  分发结果: " + resultDescription() + "; ";
    }

    public TraceDispatchNode(String code, long createTime, boolean hasSaveDb, String caption) {
        super("DispatchNode", code, createTime, hasSaveDb, caption);
    }

    protected TraceDispatchNode(Parcel parcel) {
        super(parcel, "DispatchNode");
    }
}
