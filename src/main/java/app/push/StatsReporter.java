package app.push;

import android.content.Context;

import java.util.Map;

/**
 * Reports statistics events, per-message reports and per-package events.
 */
public interface StatsReporter {
    void reportEvent(String messageId, int length, int type, Map<String, Object> params);

    void reportMessage(Context context, String messageType, int messageId);

    void reportPackageEvent(String packageName, int eventCode, String messageId);
}
