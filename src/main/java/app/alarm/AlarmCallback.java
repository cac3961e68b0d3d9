/*
 * Receives notification alarm firings and message timeouts.
 */
package app.alarm;

public interface AlarmCallback {
    void onAlarm(long notificationActiveTime, int notifyId,int id);

    void onTimeout(long messageId);
}
