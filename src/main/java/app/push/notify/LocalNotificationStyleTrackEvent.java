/*
 * Tracks the display style of a local notification. parseParams reads the fields from the incoming
 * map, and fillParams writes each non-empty one back under the same key, adding the channel's name
 * and importance when a channel resolves. buildEvent wraps the map into a report message.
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

public class LocalNotificationStyleTrackEvent extends LocalNotificationTrackEvent {
    private String expandStatus;
    private String isMedia;
    private String notiStyle;
    private String style;
    private String notifyId;

    public LocalNotificationStyleTrackEvent(Map<String, Object> paramMap) {
        super(1, 1, paramMap);
    }

    @Override
    protected void fillParams(Map<String, String> paramMap) {
        // Unlike the other local track events, the package is read and written under app_package
        // rather than ap.
        putIfNotEmpty(paramMap, "app_package", this.appPackage);
        putIfNotEmpty(paramMap, "expand_status", this.expandStatus);
        putIfNotEmpty(paramMap, "isMedia", this.isMedia);
        putIfNotEmpty(paramMap, "noti_style", this.notiStyle);
        putIfNotEmpty(paramMap, "style", this.style);
        putIfNotEmpty(paramMap, "notify_id", this.notifyId);
        putIfNotEmpty(paramMap, "ci", this.packageName);
        // The channel lookup needs a non-empty ci and a valid user id, and channel fields are read
        // only on API 26 or higher. impt is written for any channel found, and cn only for a
        // non-empty name.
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
        return ReportMsgFactory.createEvent("00239|050", paramMap, false);
    }

    @Override
    protected boolean hasTypeField() {
        return true;
    }

    @Override
    protected void parseParams(Map<String, Object> paramMap) {
        this.appPackage = getStringParam(paramMap, "app_package");
        this.expandStatus = getStringParam(paramMap, "expand_status");
        this.isMedia = getStringParam(paramMap, "isMedia");
        this.notiStyle = getStringParam(paramMap, "noti_style");
        this.style = getStringParam(paramMap, "style");
        this.notifyId = getStringParam(paramMap, "notify_id");
        this.packageName = getStringParam(paramMap, "ci");
    }

    @Override
    protected int getReportFlag() {
        // Bit 2 of the report flag, separate from the 1, 4 and 8 used by the other local track
        // events.
        return 2;
    }
}
