package app.push;

import android.content.Context;

import java.util.Map;

/**
 * Shield state of apps: changes, reports the server sends in commands, and blocked-app events.
 */
public interface StatsReporter {
    void onShieldChanged(String packageName, int shieldStatus, int reportType, Map<String, Object> reportMap);

    void handleShieldReport(Context context, String jsonStr, int port);

    void recordShieldEvent(String packageName, int eventType, String userId);
}
