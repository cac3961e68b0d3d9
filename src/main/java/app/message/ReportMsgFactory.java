/*
 * Creates report messages from a string map after filling in shared device and session fields.
 * addCommonParams mutates the caller's map in place. It fills most fields only when they are
 * absent or empty, but always overwrites an_version. createMsg tags the map with the report id,
 * then picks a concrete class by that id. Ids 1030 and 6, client types and msg-code types all
 * become a MsgTypeOnlineMessage after app id, client id and default fields are resolved. The other
 * create methods only add the common fields and wrap the map.
 */
package app.message;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.Map;

import app.push.DependencyManager;

import app.device.DeviceInfoManager;
import app.user.MultiUserManager;
import push.security.SecurityStrategyManager;

import app.util2.DeviceInfo;
import app.util2.NetUtils;
import app.util2.ReportTypes;
import app.util2.Logger2;

public class ReportMsgFactory {
    public static void addCommonParams(Context context, Map<String, String> map) {
        // A null context falls back to the core controller's context; a null map makes the whole
        // method a no-op.
        if (context == null) {
            context = PushCoreController.getInstance().getContext();
        }
        if (map != null) {
            SecurityStrategyManager.getInstance().addDeviceIds(map);
            // These four keys are checked with containsKey, so a key that is present with an empty
            // value is kept. The later keys are checked with isEmpty, so empty values are
            // replaced.
            if (!map.containsKey("nt")) {
                map.put("nt", NetUtils.getNetworkTypeName(context));
            }
            if (!map.containsKey("phone_time")) {
                map.put("phone_time", String.valueOf(System.currentTimeMillis()));
            }
            if (!map.containsKey("client_id")) {
                map.put("client_id", DependencyManager.getInstance().getSessionManager().getClientId());
            }
            // vaid is added only when it is not disabled and the stored value is non-empty.
            if (!DeviceInfo.vaidDisabled && !map.containsKey("vaid")) {
                String vaid = DependencyManager.getInstance().getCoreSettings().getVaid();
                if (!TextUtils.isEmpty(vaid)) {
                    map.put("vaid", vaid);
                }
            }
            if (TextUtils.isEmpty(map.get("deviceType"))) {
                map.put("deviceType", DeviceInfo.getDeviceType());
            }
            if (TextUtils.isEmpty(map.get("sysUserId"))) {
                map.put("sysUserId", String.valueOf(MultiUserManager.getMyUserId()));
            }
            if (TextUtils.isEmpty(map.get("rom_ver"))) {
                map.put("rom_ver", DeviceInfo.getRomVersion());
            }
            if (TextUtils.isEmpty(map.get("an"))) {
                map.put("an", Build.VERSION.RELEASE);
            }
            // Written on every call, overwriting any value the caller supplied.
            map.put("an_version", String.valueOf(Build.VERSION.SDK_INT));
            if (TextUtils.isEmpty(map.get("os_version"))) {
                map.put("os_version", DeviceInfo.getOsVersion());
            }
            if (TextUtils.isEmpty(map.get("support_si"))) {
                map.put("support_si", String.valueOf(DeviceInfoManager.getInstance().isSupported()));
            }
            if (TextUtils.isEmpty(map.get("core_ver"))) {
                map.put("core_ver", String.valueOf(6800L));
            }
            if (TextUtils.isEmpty(map.get("uuid"))) {
                map.put("uuid", DependencyManager.getInstance().getCoreSettings().getUuid());
            }
        }
    }

    /**
     * The map must be non-null: addCommonParams tolerates null, but the put below dereferences the
     * map.
     */
    public static ReportMsg createMsg(Context context, int reportId, HashMap<String, String> map) {
        addCommonParams(context, map);
        // Msg-code types record the id under msg_code, and all others under stype.
        if (!ReportTypes.isMsgCodeType(reportId)) {
            map.put("stype", String.valueOf(reportId));
        } else {
            map.put("msg_code", String.valueOf(reportId));
        }
        // Ids 7, 8 and 9 get dedicated classes; other ids become an OfflineMessage only if
        // OfflineMessage supports them, and otherwise the method returns null.
        if (reportId != 1030 && reportId != 6 && !ReportTypes.isClientType(reportId) && !ReportTypes.isMsgCodeType(reportId)) {
            if (reportId == 7) {
                return new ShieldInfoOnlineMsg(reportId, map);
            }
            if (reportId == 8) {
                // Id 8 yields a batch message when the server config enables batch shield
                // reporting, and a single ShieldInfoMsg otherwise.
                if (ServerConfigManagerImpl.getInstance(context).isOpenBatchReportShieldInfos()) {
                    return new BatchReportShieldInfoMsg(reportId, map);
                }
                return new ShieldInfoMsg(reportId, map);
            } else if (reportId == 9) {
                return new OperationOnlineMsg(reportId, map);
            } else {
                if (OfflineMessage.isEventSupported(reportId)) {
                    return new OfflineMessage(reportId, map);
                }
            }
        } else {
            Logger2.logWarn("ReportMsgFactory", "reportType=" + reportId);
            if (map != null) {
                // When the package name maps to a known app id, app_id replaces ap; otherwise ap
                // stays in the map.
                String pkg = map.get("ap");
                if (!TextUtils.isEmpty(pkg)) {
                    String appId = DependencyManager.getInstance().getChannelManager().getAppId(pkg);
                    Logger2.logDebug("ReportMsgFactory", "appid= " + appId + " packageName=" + pkg);
                    if (!TextUtils.isEmpty(appId)) {
                        map.put("app_id", appId);
                        map.remove("ap");
                    }
                }
                // Overwrites client_id with the current session value when one exists, even though
                // addCommonParams only fills it when absent.
                String clientId = DependencyManager.getInstance().getSessionManager().getClientId();
                if (!TextUtils.isEmpty(clientId)) {
                    map.put("client_id", clientId);
                }
                if (!map.containsKey("source")) {
                    map.put("source", "1");
                }
                if (!map.containsKey("iv")) {
                    map.put("iv", "true");
                }
                // type is derived only when the caller gave none. Id 1030 gets "2" and client
                // types get "4". Other ids here, such as 6, get an empty result and no type key.
                if (!map.containsKey("type") && !TextUtils.isEmpty(resolveReportType(reportId))) {
                    map.put("type", resolveReportType(reportId));
                }
                return new MsgTypeOnlineMessage(reportId, map);
            }
        }
        return null;
    }

    /**
     * Applies the same app id, client id, source and iv handling as the message branch of
     * createMsg, but never sets type; a null map gives null.
     */
    public static MsgTypeOnlineMessage createClientMsg(HashMap<String, String> map) {
        addCommonParams(null, map);
        if (map != null) {
            String pkg = map.get("ap");
            if (!TextUtils.isEmpty(pkg)) {
                String appId = DependencyManager.getInstance().getChannelManager().getAppId(pkg);
                Logger2.logDebug("ReportMsgFactory", "appid= " + appId + " packageName=" + pkg);
                if (!TextUtils.isEmpty(appId)) {
                    map.put("app_id", appId);
                    map.remove("ap");
                }
            }
            String clientId = DependencyManager.getInstance().getSessionManager().getClientId();
            if (!TextUtils.isEmpty(clientId)) {
                map.put("client_id", clientId);
            }
            if (!map.containsKey("source")) {
                map.put("source", "1");
            }
            if (!map.containsKey("iv")) {
                map.put("iv", "true");
            }
            return new MsgTypeOnlineMessage(map);
        }
        return null;
    }

    /**
     * Hands the map to OfflineMessage even when it is null, because addCommonParams skips a null
     * map.
     */
    public static OfflineMessage createEvent(String eventId, Map<String, String> map, boolean forcePost) {
        addCommonParams(null, map);
        return new OfflineMessage(eventId, map, forcePost);
    }

    /**
     * Returns null for a null map; otherwise wraps the enriched map in an OperationOnlineMsg with
     * type 0.
     */
    public static OperationOnlineMsg createOperationMsg(HashMap<String, String> map) {
        addCommonParams(null, map);
        if (map != null) {
            return new OperationOnlineMsg(map);
        }
        return null;
    }

    /**
     * The client-type check runs before the 1030 check; any id that matches neither returns the
     * empty string, which callers treat as "no type".
     */
    private static String resolveReportType(int type) {
        if (ReportTypes.isClientType(type)) {
            return String.valueOf(4);
        }
        if (type == 1030) {
            return String.valueOf(2);
        }
        return "";
    }
}
