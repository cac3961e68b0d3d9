/*
 * Reports a single notification that was swiped away, as a client message carrying show duration,
 * grouping, location and clear details. The constructor clears the message through
 * DispatchManager. For swipes that come neither from the system notification source nor from a
 * group, it also notifies FixExposeManager. parseParams copies trace values into fields, and
 * fillParams emits the non-empty ones, sending "is_smart" only when isValid accepts it.
 * getCheckResult rejects system-sourced swipes whose app is not installed, not subscribed, or not
 * of push app type 0.
 */
package app.notifytrack;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.Map;

import dispatch.DispatchManager;
import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import app.model.SubscribeItem;
import app.notification3.FixExposeManager;
import app.push.settings.ClientSubscribeManager;
import app.util2.Logger2;
import app.util2.NumberParser;
import app.util2.PackageSelector;

public class SwipeRemoveTrackEvent extends BaseMessageTrackEvent {
    protected String clearReason;
    protected String clearType;
    protected String dataTrackingPoint;
    protected String defaultExpandStatus;
    protected String expandStatus;
    protected String inGroup;
    protected String inLocation;
    protected String isSmart;
    private String isFromGroup;
    private String monitorSource;
    protected String notifyId;
    protected String scene;
    protected String showDuration;
    protected String sourceType;
    protected String specialVLocal;

    public SwipeRemoveTrackEvent(Map<String, Object> traceParams) {
        super(5, 3, traceParams);
        // Runs right after the base constructor, using messageId and sysUserId as they stand at
        // that point. Because this happens in the constructor, the message is cleared even for an
        // event that getCheckResult later rejects.
        DispatchManager.getInstance().clearMessage(this.messageId, NumberParser.parseInt(this.sysUserId));
        // isFromGroup is read only here, while monitorSource is read again in parseParams.
        this.monitorSource = getStringParam(traceParams, "monitorSource");
        this.isFromGroup = getStringParam(traceParams, "isFromGroup");
        // Example: monitorSource "1" or isFromGroup "true" skips the FixExposeManager call.
        if (!isFromSystemNotification() && !isFromGroup()) {
            FixExposeManager.getInstance().onNotificationSwipeRemoveSingle(traceParams);
        }
    }

    private boolean isFromGroup() {
        Logger2.d("VpushNotificationSwipeRemoveTrackEvent", "isEventFromGroup isFromGroup:" + this.isFromGroup);
        // Only the exact string "true" counts, and null is false.
        return this.isFromGroup != null && this.isFromGroup.equals("true");
    }

    private boolean isFromSystemNotification() {
        Logger2.d("VpushNotificationSwipeRemoveTrackEvent", "isEventSourceFromSystemNotification monitorSource:" + this.monitorSource);
        return this.monitorSource != null && this.monitorSource.equals("1");
    }

    private boolean isAppAvailable() {
        Context context = PushCoreController.getInstance().getContext();
        if (TextUtils.isEmpty(this.appPackage) || context == null) {
            return false;
        }
        SubscribeItem item = ClientSubscribeManager.getInstance(context).getClientByPackage(this.appPackage);
        // The app counts as unavailable if it is not installed, not subscribed, or has a push app
        // type other than 0.
        if (!PackageSelector.isInstalled(context, this.appPackage) || item == null || item.getPushAppType() != 0) {
            return false;
        }
        return true;
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        putIfNotEmpty(params, "ap", this.appPackage);
        putIfNotEmpty(params, "expand_status", this.expandStatus);
        putIfNotEmpty(params, "dtp", this.dataTrackingPoint);
        putIfNotEmpty(params, "s", this.sourceType);
        putIfNotEmpty(params, "default_expandstatus", this.defaultExpandStatus);
        putIfNotEmpty(params, "notify_id", this.notifyId);
        putIfNotEmpty(params, "sd", this.showDuration);
        putIfNotEmpty(params, "specialVLocal", this.specialVLocal);
        putIfNotEmpty(params, "clear_type", this.clearType);
        putIfNotEmpty(params, "scn", this.scene);
        putIfNotEmpty(params, "ing", this.inGroup);
        putIfNotEmpty(params, "in_loc", this.inLocation);
        // is_smart is added only when isValid accepts it and it is also non-empty.
        if (isValid(this.isSmart)) {
            putIfNotEmpty(params, "is_smart", this.isSmart);
        }
        putIfNotEmpty(params, "clear_reason", this.clearReason);
    }

    @Override
    protected ReportMsg buildEvent(HashMap<String, String> hashMap) {
        return ReportMsgFactory.createClientMsg(hashMap);
    }

    @Override
    protected int getCheckResult() {
        // Code 1 comes before the base check and applies only to system-sourced swipes.
        if (isFromSystemNotification() && !isAppAvailable()) {
            return 1;
        }
        return super.getCheckResult();
    }

    @Override
    protected boolean hasTypeField() {
        return false;
    }

    @Override
    protected void parseParams(Map<String, Object> traceParams) {
        this.appPackage = getStringParam(traceParams, "ap");
        this.expandStatus = getStringParam(traceParams, "expand_status");
        this.dataTrackingPoint = getStringParam(traceParams, "dtp");
        this.sourceType = getStringParam(traceParams, "s");
        this.defaultExpandStatus = getStringParam(traceParams, "default_expandstatus");
        this.notifyId = getStringParam(traceParams, "notify_id");
        this.showDuration = getStringParam(traceParams, "sd");
        this.specialVLocal = getStringParam(traceParams, "specialVLocal");
        this.clearType = getStringParam(traceParams, "clear_type");
        // The trace key "scene" fills scene, which is reported as "scn".
        this.scene = getStringParam(traceParams, "scene");
        this.inGroup = getStringParam(traceParams, "ing");
        this.inLocation = getStringParam(traceParams, "in_loc");
        this.isSmart = getStringParam(traceParams, "is_smart");
        this.clearReason = getStringParam(traceParams, "clear_reason");
        this.monitorSource = getStringParam(traceParams, "monitorSource");
    }
}
