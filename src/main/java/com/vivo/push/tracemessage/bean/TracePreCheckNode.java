/*
 * Trace node for the pre-check step; its name "PreCheckNode" must match TraceNode's JSON and
 * Parcel factories, and its description shows the formatted creation time and the execution
 * result.
 */
package com.vivo.push.tracemessage.bean;

import android.os.Parcel;

import app.util2.DateUtils2;

public class TracePreCheckNode extends TraceNode {
    public TracePreCheckNode(int code) {
        super("PreCheckNode", code);
    }

    @Override
    protected String buildDescription() {
        return " PreCheck节点: " + DateUtils2.formatTime(this.createTime) + "  执行结果: " + resultDescription() + "; ";
    }

    public TracePreCheckNode(String code, long createTime, boolean hasSaveDb, String caption) {
        super("PreCheckNode", code, createTime, hasSaveDb, caption);
    }

    protected TracePreCheckNode(Parcel parcel) {
        super(parcel, "PreCheckNode");
    }
}
