/*
 * Routes one report call to an upload path chosen by event type. Online types go straight to
 * ReportManager and then to ad monitoring through dispatchByType. Every other type gets an stype
 * key and goes to the first matching path: offline message, no-show or send-client event
 * (rewritten to types 4 and 15), the 1030 click path, or the HTTP path. The fill helpers change
 * the caller's charge map in place, so later steps and receivers see the added keys. One lazily
 * created instance is shared.
 */
package app.report6;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import ad.memory.AdMonitor;
import app.notification3.FixExposeManager;
import app.push.DependencyManager;
import app.message.OfflineMessage;
import app.message.SimpleReportMessage;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.ReportTypes;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MqttPushConnection;
import sysnotify.NotifyCallbackManager;

import java.util.HashMap;
import java.util.Map;

public class ReportDiagnosis {
    private static final String TAG = "ReportDiagnosis";

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that construction happen once and thread-safely.
     */
    private static class InstanceHolder {
        static ReportDiagnosis instance = new ReportDiagnosis();
    }

    public static ReportDiagnosis getInstance() {
        return InstanceHolder.instance;
    }

    private ReportDiagnosis() {
    }

    /**
     * Adds the ROM version and the OS release. sys_is_exposed is the text "true" or "false",
     * depending on whether the system exposure status is non-zero.
     */
    private void fillSystemParams(HashMap<String, String> data) {
        data.put("rom_ver", NotifyCallbackManager.getInstance().getCallbackStore().getStatus().getSystemRomVersion());
        data.put("pd_version", Build.VERSION.RELEASE);
        data.put("sys_is_exposed", String.valueOf(NotifyCallbackManager.getInstance().getCallbackStore().getStatus().getExposureStatus() != 0));
    }

    /**
     * Copies messageID and remoteAppId into the message_id and app_id keys.
     */
    private void fillMessageIds(HashMap<String, String> charge) {
        final String messageID = charge.get("messageID");
        final String remoteAppId = charge.get("remoteAppId");
        charge.put("message_id", String.valueOf(messageID));
        charge.put("app_id", remoteAppId);
    }

    /**
     * For the hybrid package with app_type vivo-hybrid, uses app_id as remoteAppId.
     */
    private void fillRemoteAppId(HashMap<String, String> charge, String packageName) {
        if (!"com.vivo.hybrid".equals(packageName)) {
            return;
        }

        // Only an exact app_type match gets past this check. An empty or different app type leaves
        // remoteAppId as the caller set it.
        final String strategyAppType = charge.get("app_type");
        if (TextUtils.isEmpty(strategyAppType) || !strategyAppType.equals("vivo-hybrid")) {
            return;
        }

        final String hybridAppId = charge.get("app_id");
        if (!TextUtils.isEmpty(hybridAppId)) {
            charge.put("remoteAppId", hybridAppId);
        }
    }

    /**
     * Forwards to ad monitoring by the numeric type in params: 2 reports a click and 9 an
     * exposure. Type 1 reports a show only when a stored message for this id and user exists and
     * is not blocked. A missing type or message_id skips the call. Any failure, such as a
     * non-numeric type, is logged instead of thrown.
     */
    private void dispatchByType(HashMap<String, String> params, Context context, int userId, String packageName) {
        try {
            if (params == null) {
                return;
            }
            final String type = params.get("type");
            final String messageID = params.get("message_id");
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(messageID)) {
                return;
            }
            final int typeInt = Integer.parseInt(type);
            if (typeInt == 2) {
                AdMonitor.getInstance().reportClick(messageID, userId, params);
            } else if (typeInt == 9) {
                AdMonitor.getInstance().reportExpose(messageID, userId, packageName, params);
            } else if (typeInt == 1) {
                final MqttPushConnection connection = MqttPushConnection.getInstance(context);
                MessageStore messageCache = connection.getMessageCache();
                MessageStore.StoredMessage storedMessage = messageCache.getMessage(messageID, userId);
                if (storedMessage != null && !storedMessage.isBlocked()) {
                    AdMonitor.getInstance().reportShow(messageID, userId, storedMessage.getNotificationInfo(),
                            storedMessage.getAppPackage());
                }
            }
        } catch (Exception e) {
            Logger2.logException(TAG, e);
        }
    }

    private Map<String, Object> buildFixedParams(Map<String, String> strParams, String packageName) {
        Map<String, Object> params = new HashMap<>();
        if (CollectionUtils.isEmpty(strParams)) {
            return params;
        }
        params.putAll(strParams);
        // The messageID text is parsed to a long under message_id, replacing any string copied by
        // putAll. The ap key carries the package name.
        String messageID = strParams.get("messageID");
        if(messageID != null) {
            params.put("message_id", Long.parseLong(messageID));
        }
        params.put("ap", packageName);
        return params;
    }

    public void report(Context context, String packageName, int userId, int type, HashMap<String, String> charge) {
        // Returns silently when context or charge is null.
        if (context == null || charge == null) {
            return;
        }
        if (ReportConfig.isOnlineType(type)) {
            Logger2.d(TAG, "online report " + type);
            ReportManager.getInstance().reportEvent(context, type, charge);
            dispatchByType(charge, context, userId, packageName);
        } else {
            // stype keeps the original event type because the branches below overwrite the type
            // key.
            charge.put("stype", String.valueOf(type));
            if (OfflineMessage.isEventSupported(type)) {
                Logger2.d(TAG, "offline report " + type);
                OfflineMessage reportMsg = new OfflineMessage(type, charge);
                ReportManager.getInstance().reportMessage(reportMsg);
            } else if (ReportTypes.isNoShowEvent(type)) {
                Logger2.d(TAG, "no show report " + type);
                charge.put("type", String.valueOf(4));
                fillMessageIds(charge);
                ReportManager.getInstance().reportEvent(context, type, charge);
            } else if (ReportTypes.isSendClientEvent(type)) {
                Logger2.d(TAG, "sendClient Type " + type);
                charge.put("type", String.valueOf(15));
                fillMessageIds(charge);
                ReportManager.getInstance().reportEvent(context, type, charge);
            } else if (type == 1030) { //点击
                Logger2.e(TAG, "click report ", type, "userId:", userId);
                // The click path sets type 2 and prefers the channel app id for remoteAppId, which
                // the hybrid rule may then override. It copies the ids and adds system fields
                // before reporting, so the ad click and fix-expose steps see the completed map.
                charge.put("type", String.valueOf(2));
                final String appId = DependencyManager.getInstance().getChannelManager().getAppId(packageName);
                if (!TextUtils.isEmpty(appId)) {
                    charge.put("remoteAppId", appId);
                }
                fillRemoteAppId(charge, packageName);
                fillMessageIds(charge);
                fillSystemParams(charge);
                ReportManager.getInstance().reportEvent(context, type, charge);
                AdMonitor.getInstance().reportClick(charge.get("messageID"), userId, charge);
                final Map<String, Object> fixExposeParams = buildFixedParams(charge, packageName);
                Logger2.logObjects(TAG, "fixExposeParam:", fixExposeParams);
                FixExposeManager.getInstance().onNotificationClicked(fixExposeParams);
            } else if (!ReportConfig.isHttpStat()) {
                Logger2.d(TAG, "http report " + type);
                SimpleReportMessage reportMsg = new SimpleReportMessage(type, charge);
                ReportManager.getInstance().reportHttp(context, reportMsg);
            } else {
                Logger2.d(TAG, "report " + type);
            }
        }
    }
}
