/*
 * Bridges both alarm listener interfaces to one AlarmCallback, so a single object can be
 * registered with PublicAlarm for periodic ticks and with AlarmManagerHelper for per-message
 * alarms; a null callback turns both calls into no-ops.
 */
package com.vivo.pushservice.utils.alarm;

import app.alarm.AlarmCallback;

public class AlarmCallbackAdapter implements PublicAlarm.TickListener, AlarmManagerHelper.AlarmListener {
    private final AlarmCallback callback;

    public AlarmCallbackAdapter(AlarmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onTick(long time) {
        if (callback != null) {
            callback.onTimeout(time);
        }
    }

    @Override
    public void onAlarmFired(long messageId, int notifyId, int userId) {
        if (callback != null) {
            callback.onAlarm(messageId, notifyId, userId);
        }
    }
}
