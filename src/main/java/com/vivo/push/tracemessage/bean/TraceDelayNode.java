/*
 * Trace node recording a message delay; its name "DelayNode" must match TraceNode's JSON and
 * Parcel factories, and its description shows the formatted creation time with the code given as
 * the delay reason.
 */
package com.vivo.push.tracemessage.bean;

import android.os.Parcel;

import app.util2.DateUtils2;

public class TraceDelayNode extends TraceNode {
    public TraceDelayNode(int code) {
        super("DelayNode", code);
    }

    @Override
    protected String buildDescription() {
        return " 消息延时节点: " + DateUtils2.formatTime(this.createTime) + "  延时原因: " + resultDescription() + "; ";
    }

    public TraceDelayNode(String code, long createTime, boolean hasSaveDb, String caption) {
        super("DelayNode", code, createTime, hasSaveDb, caption);
    }

    protected TraceDelayNode(Parcel parcel) {
        super(parcel, "DelayNode");
    }
}
