/*
 * Trace node for saving a message to the database; its name "MessageSaveDbNode" must match
 * TraceNode's JSON and Parcel factories, and its description shows the formatted creation time and
 * the result.
 */
package com.vivo.push.tracemessage.bean;

import android.os.Parcel;

import app.util2.DateUtils2;

public class TraceSaveDBNode extends TraceNode {
    public TraceSaveDBNode(int code) {
        super("MessageSaveDbNode", code);
    }

    @Override
    protected String buildDescription() {
        return " 消息入库节点: " + DateUtils2.formatTime(this.createTime) + "  执行结果: " + resultDescription() + "; ";
    }

    public TraceSaveDBNode(String code, long createTime, boolean hasSaveDb, String caption) {
        super("MessageSaveDbNode", code, createTime, hasSaveDb, caption);
    }

    protected TraceSaveDBNode(Parcel parcel) {
        super(parcel, "MessageSaveDbNode");
    }
}
