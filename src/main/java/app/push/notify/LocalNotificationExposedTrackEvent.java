/*
 * Tracks a local notification being shown. parseParams loads fields from the incoming map, and
 * fillParams writes them back under report keys, with is_smart gated by isValid and the channel's
 * name and importance added when a channel resolves. getCheckResult lets a non-empty specialVLocal
 * replace the inherited check with a calendar-list test. buildEvent wraps the map into a report
 * message.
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
import app.util2.Logger2;
import app.util2.NumberParser;

public class LocalNotificationExposedTrackEvent extends LocalNotificationTrackEvent {
    protected String scene;
    protected String inLoc;
    protected String defaultExpandStatus;
    protected String ig;
    protected String expandStatus;
    protected String totalNum;
    protected String sd;
    protected String notifyId;
    protected String generateEndTime;
    protected String isSmart;
    protected String specialVLocal;

    public LocalNotificationExposedTrackEvent(Map<String, Object> paramMap) {
        super(9, 13, paramMap);
    }

    /**
     * A non-empty specialVLocal marks the case that getCheckResult handles separately; the value
     * is logged on every call.
     */
    private boolean hasSpecialFlag() {
        Logger2.d("LocalNotificationExposedTrackEvent", "mSpecialVLocal  special flag = " + this.specialVLocal);
        return !TextUtils.isEmpty(this.specialVLocal);
    }

    @Override
    protected void fillParams(Map<String, String> paramMap) {
        putIfNotEmpty(paramMap, "ap", this.appPackage);
        putIfNotEmpty(paramMap, "specialVLocal", this.specialVLocal);
        // The input key scene is reported under scn.
        putIfNotEmpty(paramMap, "scn", this.scene);
        putIfNotEmpty(paramMap, "in_loc", this.inLoc);
        putIfNotEmpty(paramMap, "default_expandstatus", this.defaultExpandStatus);
        putIfNotEmpty(paramMap, "ig", this.ig);
        putIfNotEmpty(paramMap, "expand_status", this.expandStatus);
        putIfNotEmpty(paramMap, "total_num", this.totalNum);
        putIfNotEmpty(paramMap, "sd", this.sd);
        putIfNotEmpty(paramMap, "notify_id", this.notifyId);
        putIfNotEmpty(paramMap, "generate_end_time", this.generateEndTime);
        // is_smart must pass both the inherited isValid check and the non-empty test in
        // putIfNotEmpty.
        if (isValid(this.isSmart)) {
            putIfNotEmpty(paramMap, "is_smart", this.isSmart);
        }
        putIfNotEmpty(paramMap, "ci", this.packageName);
        // The lookup requires a non-empty ci and a valid user id. Channel fields are read only on
        // API 26 or higher: impt for any channel found, and cn only for a non-empty name.
        if ((!TextUtils.isEmpty(this.packageName)) && (hasValidUserId())) {
            NotificationChannel channel = getNotificationChannel(this.appPackage, NumberParser.parseInt(this.sysUserId), this.packageName);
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
        return ReportMsgFactory.createEvent("00209|050", paramMap, false);
    }

    @Override
    protected int getCheckResult() {
        Logger2.d("LocalNotificationExposedTrackEvent", "intercept  super.intercept() = " + super.getCheckResult());
        // With the special flag set, the inherited result is ignored: 0 when appPackage is on the
        // calendar list, -1 otherwise. Without the flag, the inherited result passes through
        // unchanged.
        if (hasSpecialFlag()) {
            Logger2.d("LocalNotificationExposedTrackEvent", "intercept  is inWhite list = " + isInCalendarList(this.appPackage));
            return isInCalendarList(this.appPackage) ? 0 : -1;
        }
        return super.getCheckResult();
    }

    @Override
    protected boolean hasTypeField() {
        return true;
    }

    @Override
    protected void parseParams(Map<String, Object> paramMap) {
        this.appPackage = getStringParam(paramMap, "ap");
        this.specialVLocal = getStringParam(paramMap, "specialVLocal");
        this.scene = getStringParam(paramMap, "scene");
        this.inLoc = getStringParam(paramMap, "in_loc");
        this.defaultExpandStatus = getStringParam(paramMap, "default_expandstatus");
        this.ig = getStringParam(paramMap, "ig");
        this.expandStatus = getStringParam(paramMap, "expand_status");
        this.totalNum = getStringParam(paramMap, "total_num");
        this.sd = getStringParam(paramMap, "sd");
        this.notifyId = getStringParam(paramMap, "notify_id");
        this.generateEndTime = getStringParam(paramMap, "generate_end_time");
        this.isSmart = getStringParam(paramMap, "is_smart");
        // ci sets the inherited packageName used in the channel lookup.
        this.packageName = getStringParam(paramMap, "ci");
    }

    @Override
    protected int getReportFlag() {
        // Bit 1 of the report flag; the other local track events use 2, 4 and 8.
        return 1;
    }
}
