/*
 * Turns settings failure callbacks into monitoring events: each callback picks a fixed
 * monitor_code and, for some, an error message or the raw data involved. The event is reported 3
 * seconds later on the timer handler.
 */
package app.push.settings;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.message.ReportMsgFactory;
import app.report.ReporterCenter;
import app.settings.SettingFailureListener;
import app.timer.TimerManager;
import app.util2.Logger2;
import app.util2.PreferenceUtils;

public class PushSettingFailureReporter implements SettingFailureListener {

    private void reportCodeFailure(final String code, String errorMsg) {
        reportFailureDetail(code, errorMsg, null);
    }

    /**
     * A null or empty message or data value is left out of the map rather than sent empty. The map
     * is built before scheduling and is only read by the delayed task.
     */
    private void reportFailureDetail(final String code, final String errorMsg, final String originalData) {
        Logger2.debug("PushSettingOperateFailedListenerImpl", "code: ", code, " errorMsg: ", errorMsg, " originalData: ", originalData);

        final Map<String, String> params = new HashMap<>();
        params.put("monitor_code", code);
        if (!TextUtils.isEmpty(errorMsg)) {
            params.put("monitor_msg", errorMsg);
        }
        if (!TextUtils.isEmpty(originalData)) {
            params.put("original_data", originalData);
        }
        TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override
            public void run() {
                ReporterCenter.getInstance().report(
                        ReportMsgFactory.createEvent("00366|050",
                                params, false));
            }
        }, 3000L);
    }

    @Override
    public void onInitFailed() {
        reportCodeFailure("1", "");
    }

    /**
     * Reports code 5 only when a non-empty config version string is stored; with nothing stored,
     * nothing is reported.
     */
    @Override
    public void onConfigVersionMissing() {
        boolean configVersionExist =
                !TextUtils.isEmpty(PreferenceUtils.getInstance().getString(
                        "com.vivo.push.config_version", ""));
        if (configVersionExist) {
            reportCodeFailure("5", "");
        }
    }

    @Override
    public void onExceptionFailed(Exception e) {
        // A null exception message is left out of the event, since isEmpty treats null as empty.
        reportCodeFailure("2", e.getMessage());
    }

    @Override
    public void onPushStopped(String reason) {
        // The reason text is not included in the report.
        reportCodeFailure("4", "");
    }

    @Override
    public void onTimeout() {
        reportCodeFailure("3", "");
    }

    @Override
    public void onPushFailed() {
        reportCodeFailure("8", "");
    }

    @Override
    public void onErrorWithData(Exception e, String originalData) {
        reportFailureDetail("7", e.getMessage(), originalData);
    }

    @Override
    public void onSettingsFailed() {
        reportCodeFailure("6", "");
    }
}
