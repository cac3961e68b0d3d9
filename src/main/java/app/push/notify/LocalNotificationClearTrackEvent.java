/*
 * Tracks the clearing of a local notification. parseParams copies string entries from the incoming
 * map into fields, and fillParams writes the non-empty ones back under report keys, adding the
 * notification channel's name and importance when the channel resolves. getCheckResult replaces
 * the inherited check with a calendar-list test whenever specialVLocal is set. buildEvent wraps
 * the filled map into a report message.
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

public class LocalNotificationClearTrackEvent extends LocalNotificationTrackEvent {
    protected String expandStatus;
    protected String dtp;
    protected String sValue;
    protected String defaultExpandStatus;
    protected String notifyId;
    protected String sd;
    protected String specialVLocal;
    protected String clearType;
    protected String scene;
    protected String ing;
    protected String inLoc;
    protected String isSmart;
    protected String clearReason;

    public LocalNotificationClearTrackEvent(Map<String, Object> paramMap) {
        super(5, 3, paramMap);
    }

    /**
     * True when specialVLocal is non-empty; the value is logged on every call.
     */
    private boolean hasSpecialFlag() {
        Logger2.d("LocalNotificationClearTrackEvent", "mSpecialVLocal  special flag = " + this.specialVLocal);
        return !TextUtils.isEmpty(this.specialVLocal);
    }

    @Override
    protected void fillParams(Map<String, String> paramMap) {
        putIfNotEmpty(paramMap, "ap", this.appPackage);
        putIfNotEmpty(paramMap, "expand_status", this.expandStatus);
        putIfNotEmpty(paramMap, "dtp", this.dtp);
        putIfNotEmpty(paramMap, "s", this.sValue);
        putIfNotEmpty(paramMap, "default_expandstatus", this.defaultExpandStatus);
        putIfNotEmpty(paramMap, "notify_id", this.notifyId);
        putIfNotEmpty(paramMap, "sd", this.sd);
        putIfNotEmpty(paramMap, "specialVLocal", this.specialVLocal);
        putIfNotEmpty(paramMap, "clear_type", this.clearType);
        // The value is read from the input under the key scene but reported under scn.
        putIfNotEmpty(paramMap, "scn", this.scene);
        putIfNotEmpty(paramMap, "ing", this.ing);
        putIfNotEmpty(paramMap, "in_loc", this.inLoc);
        // is_smart is added only when the inherited isValid check accepts it, on top of the
        // non-empty test in putIfNotEmpty.
        if (isValid(this.isSmart)) {
            putIfNotEmpty(paramMap, "is_smart", this.isSmart);
        }
        putIfNotEmpty(paramMap, "clear_reason", this.clearReason);
        putIfNotEmpty(paramMap, "ci", this.packageName);
        // The channel lookup needs both a non-empty ci value and a valid user id, with sysUserId
        // parsed to int. Name and importance are read only on API 26 or higher, where
        // NotificationChannel exists. cn is skipped for an empty name, while impt is added for any
        // channel that is found.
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
        return ReportMsgFactory.createEvent("00211|050", paramMap, false);
    }

    @Override
    protected int getCheckResult() {
        // The inherited result is computed and logged even when the special flag overrides it
        // below.
        int result = super.getCheckResult();
        Logger2.d("LocalNotificationClearTrackEvent", "intercept  super.intercept() = " + result);
        // With specialVLocal set, the inherited result is ignored: the method returns 0 when
        // appPackage is on the calendar list and -1 otherwise.
        if (hasSpecialFlag()) {
            Logger2.d("LocalNotificationClearTrackEvent", "intercept  is inWhite list = " + isInCalendarList(this.appPackage));
            return isInCalendarList(this.appPackage) ? 0 : -1;
        }
        return result;
    }

    @Override
    protected boolean hasTypeField() {
        return true;
    }

    @Override
    protected void parseParams(Map<String, Object> paramMap) {
        this.appPackage = getStringParam(paramMap, "ap");
        this.expandStatus = getStringParam(paramMap, "expand_status");
        this.dtp = getStringParam(paramMap, "dtp");
        this.sValue = getStringParam(paramMap, "s");
        this.defaultExpandStatus = getStringParam(paramMap, "default_expandstatus");
        this.notifyId = getStringParam(paramMap, "notify_id");
        this.sd = getStringParam(paramMap, "sd");
        this.specialVLocal = getStringParam(paramMap, "specialVLocal");
        this.clearType = getStringParam(paramMap, "clear_type");
        this.scene = getStringParam(paramMap, "scene");
        this.ing = getStringParam(paramMap, "ing");
        this.inLoc = getStringParam(paramMap, "in_loc");
        this.isSmart = getStringParam(paramMap, "is_smart");
        this.clearReason = getStringParam(paramMap, "clear_reason");
        // ci fills the inherited packageName, which fillParams passes as the third argument of the
        // channel lookup.
        this.packageName = getStringParam(paramMap, "ci");
    }

    @Override
    protected int getReportFlag() {
        // Each of the four local notification track events returns a distinct single bit here:
        // exposed 1, style 2, clear 4, click 8.
        return 4;
    }
}
