/*
 * Callback reporting when a package's notice starts and stops, per message id.
 */
package com.vivo.push.notice;

public interface NoticeCallback {
    void onNoticeStart(String packageName, int isStart, int msgId);

    void onNoticeStop(String packageName, int reason, int msgId);
}
