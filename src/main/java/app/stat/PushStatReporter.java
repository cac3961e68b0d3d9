/*
 * Sends offline statistics events through ReportManager: either a push id event or a status event
 * that carries a value and a numeric status.
 */
package app.stat;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import app.message.OfflineMessage;

import app.report6.ReportManager;

/**
 * description： 辅助上报工具类
 */
public class PushStatReporter {

    /**
     * 上报推送id；为空时只上报事件，不带参数
     */
    public static void reportPushId(String pushId, Context context) {
        if (TextUtils.isEmpty(pushId)) {
            OfflineMessage msg = new OfflineMessage(PushId_EventId, null);
            ReportManager.getInstance().reportOffline(context, msg);
        } else {
            // A non-empty push id is sent as a status event with status 1, not as the push id
            // event.
            reportStatus(pushId, 1, context);
        }
    }

    public static void reportStatus(final String value, int status, Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("value", value);
        // The status is sent as its decimal string, so 1 becomes "1".
        map.put("status", String.valueOf(status));
        OfflineMessage offlineMessage = new OfflineMessage(PushStatus_EventId, map);
        ReportManager.getInstance().reportOffline(context, offlineMessage);
    }

    private static final String PushId_EventId = "00012|050";
    private static final String PushStatus_EventId = "00013|050";
}
