/*
 * Tracks a tap on a local notification, using the same parse-then-fill pattern as the other local
 * track events. parseParams loads fields from the incoming map, fillParams writes the non-empty
 * ones under report keys plus the channel's name and importance when it resolves, and buildEvent
 * wraps them into a report message. Unlike the clear and exposed events, it keeps the inherited
 * check result. After the event happens, it also dispatches a scene signal for the app.
 */
package app.push.notify;

import android.app.NotificationChannel;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import app.notifytrack.LocalNotificationTrackEvent;
import app.util2.NumberParser;

import push.scene.SceneSignalManager;

public class LocalNotificationClickTrackEvent extends LocalNotificationTrackEvent {
    protected String expandStatus;
    protected String sValue;
    protected String defaultExpandStatus;
    protected String notifyId;
    protected String sd;
    protected String scene;
    protected String ig;
    protected String inLoc;
    protected String ct;
    protected String btnName;
    protected String clickSource;

    public LocalNotificationClickTrackEvent(Map<String, Object> paramMap) {
        super(8, 12, paramMap);
    }

    @Override
    protected void fillParams(Map<String, String> paramMap) {
        putIfNotEmpty(paramMap, "ap", this.appPackage);
        putIfNotEmpty(paramMap, "expand_status", this.expandStatus);
        putIfNotEmpty(paramMap, "s", this.sValue);
        putIfNotEmpty(paramMap, "default_expandstatus", this.defaultExpandStatus);
        putIfNotEmpty(paramMap, "notify_id", this.notifyId);
        putIfNotEmpty(paramMap, "sd", this.sd);
        // The value is read under scene but reported as scn.
        putIfNotEmpty(paramMap, "scn", this.scene);
        putIfNotEmpty(paramMap, "ig", this.ig);
        putIfNotEmpty(paramMap, "in_loc", this.inLoc);
        putIfNotEmpty(paramMap, "ct", this.ct);
        putIfNotEmpty(paramMap, "btn_name", this.btnName);
        putIfNotEmpty(paramMap, "click_source", this.clickSource);
        // ci and a valid user id both feed the channel lookup below; without either one, cn and
        // impt are omitted.
        putIfNotEmpty(paramMap, "ci", this.packageName);
        if ((!TextUtils.isEmpty(this.packageName)) && (hasValidUserId())) {
            NotificationChannel channel = getNotificationChannel(this.appPackage, NumberParser.parseInt(this.sysUserId), this.packageName);
            // Channel fields are read only on API 26 or higher; impt is written for any channel
            // found, and cn only for a non-empty name.
            if ((channel != null) && (Build.VERSION.SDK_INT >= 26)) {
                if (!TextUtils.isEmpty(channel.getName())) {
                    putIfNotEmpty(paramMap, "cn", channel.getName().toString());
                }
                putIfNotEmpty(paramMap, "impt", String.valueOf(channel.getImportance()));
            }
        }
    }

    @Override
    protected ReportMsg buildEvent(HashMap<String, String> paramMap) {
        return ReportMsgFactory.createEvent("00236|050", paramMap, false);
    }

    @Override
    protected boolean hasTypeField() {
        return true;
    }

    @Override
    protected void onTrackEventHappen() {
        // The base handling runs first, and then the scene signal is dispatched with the app
        // package and the fixed value 8.
        super.onTrackEventHappen();
        SceneSignalManager.getInstance().dispatchScene103(this.appPackage, 8);
    }

    @Override
    protected void parseParams(Map<String, Object> paramMap) {
        this.appPackage = getStringParam(paramMap, "ap");
        this.expandStatus = getStringParam(paramMap, "expand_status");
        this.sValue = getStringParam(paramMap, "s");
        this.defaultExpandStatus = getStringParam(paramMap, "default_expandstatus");
        this.notifyId = getStringParam(paramMap, "notify_id");
        this.sd = getStringParam(paramMap, "sd");
        this.scene = getStringParam(paramMap, "scene");
        this.ig = getStringParam(paramMap, "ig");
        this.inLoc = getStringParam(paramMap, "in_loc");
        this.ct = getStringParam(paramMap, "ct");
        this.btnName = getStringParam(paramMap, "btn_name");
        this.clickSource = getStringParam(paramMap, "click_source");
        this.packageName = getStringParam(paramMap, "ci");
    }

    @Override
    protected int getReportFlag() {
        // Bit 8 of the report flag, distinct from the 1, 2 and 4 used by the other local
        // notification track events.
        return 8;
    }
}
