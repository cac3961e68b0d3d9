/*
 * Gathers device, monitor-config, connection, subscription and local-control state into one JSON
 * report and uploads it as a message trace of type 5. uploadMonitorConfig moves the work to the
 * common thread pool, where generatePbReportContent calls each append helper in turn on a shared
 * JSONObject. Every helper catches its own exceptions, so one failing section leaves the others in
 * the report. The subscription section is built only when the caller passes content naming app
 * ids. The local-control section is built only when the server config enables local notification
 * control.
 */
package push.trace;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.logging.UploadTraceManager;

import app.push.DependencyManager;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.ThreadPools;
import app.util2.PreferenceUtils;
import app.util2.PushPreferences;
import app.util2.DateUtils2;
import app.util2.CollectionUtils;
import app.util2.DeviceInfo;
import app.util2.Logger2;

import app.logging.MsgTraceInfo;

import app.result.ResultListener;

import app.push.settings.IpsCacheManager;
import app.push.settings.AccountCacheManager;

import app.notification.db.LocalNotificationDbOperatorImpl;

import notify.control.AppControlInfo;

import app.model.AccountItem;
import app.model.SubscribeItem;

import app.request.ConnectConfigManager;

import app.backup.BackupManager;

import app.platform.MessageUtil;

import flags.NotificationFlags;

public class TraceReportBuilder {

    /**
     * Adds "localAppControl" and "otherAppConfig" only when at least one control entry exists, so
     * an empty table leaves both keys out. Entries with a null value are skipped.
     */
    private void appendLocalControlInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            Map<String, AppControlInfo> allAppControlList = LocalNotificationDbOperatorImpl.getInstance().queryAllAppControlInfo();
            if (!CollectionUtils.isEmpty(allAppControlList)) {
                JSONArray jsonArray = new JSONArray();
                for (Map.Entry<String, AppControlInfo> entry : allAppControlList.entrySet()) {
                    if (entry != null && entry.getValue() != null) {
                        AppControlInfo info = entry.getValue();
                        jsonArray.put(info.toJson());
                    }
                }
                jsonObject.put("localAppControl", jsonArray);
                jsonObject.put("otherAppConfig", PreferenceUtils.getInstance().getString("other_app_config_key", ""));
            }

        } catch (Exception e) {
            Logger2.e("UploadMsgTraceImpl", "genAppLocalControlInfo error", e);
        }
    }

    private void appendConnectInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JSONObject ipInfo = new JSONObject();
        try {
            List<String> ipList = IpsCacheManager.getInstance(PushCoreController.getInstance().getContext()).getIpList();
            if (ipList != null) {
                // The list is stored as its toString text, such as "[a, b]", not as a JSON array.
                ipInfo.put("ips", ipList.toString());
            }

            int ipRetryNum = PushPreferences.getInstance(PushCoreController.getInstance().getContext()).getInt("com.vivo.push.ips_attempts", 0);
            // A missing preference counts as 0 retries.
            ipInfo.put("ipRetryNum", ipRetryNum);

            String username = DependencyManager.getInstance().getSessionManager().getUserName();
            ipInfo.put("userName", username);

            String pubKey = DependencyManager.getInstance().getSessionManager().getServerRegion();
            ipInfo.put("pubkey", pubKey);

            // The section is attached only after all its fields are set, so an exception part-way
            // leaves out the whole "connectInfo" object.
            jsonObject.put("connectInfo", ipInfo);
        } catch (Exception e) {
            Logger2.e("UploadMsgTraceImpl", " genConnectInfo ", e);
        }
    }

    private void appendDeviceInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JSONObject logObject = new JSONObject();
        try {
            logObject.put("core_sdk_version", 6800L);
            logObject.put("android_version", Build.VERSION.SDK_INT);
            String clientId = DependencyManager.getInstance().getSessionManager().getClientId();
            logObject.put("clientId", clientId);
            String openId = DependencyManager.getInstance().getPrefs().getLocalOpenid();
            // A missing or empty openid is written as an empty string.
            logObject.put("openid", TextUtils.isEmpty(openId) ? "" : openId);

            //openid是否注册
            AccountCacheManager manager = AccountCacheManager.getInstance(PushCoreController.getInstance().getContext());
            AccountItem item = manager.findAccount(openId);
            // false when no account matches the openid; otherwise the account's enabled flag.
            logObject.put("openidIsSubscribe", item == null ? false : item.isEnabled());

            String clientVer = PushPreferences.getInstance(PushCoreController.getInstance().getContext()).getString("com.vivo.pushservice.build_version");
            logObject.put("subSysVersion", clientVer);

            logObject.put("deviceSysVersion", DeviceInfo.getSystemVersion());

            logObject.put("nowTime", DateUtils2.formatTime(System.currentTimeMillis()));

            // Milliseconds since boot, sleep included, unlike the wall-clock "nowTime" above.
            logObject.put("bootTime", SystemClock.elapsedRealtime());

            // As with the other sections, an exception before this line leaves out the whole
            // "deviceInfo" object.
            jsonObject.put("deviceInfo", logObject);
        } catch (Exception e) {
            Logger2.e("UploadMsgTraceImpl", " genDeviceLog ", e);
        }
    }

    private void appendMonitorConfig(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JSONObject mcfgObject = new JSONObject();
        try {
            Map<String, String> monitorConfig = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getMonitorMap();
            if (monitorConfig != null && monitorConfig.size() > 0) {
                Iterator<Map.Entry<String, String>> iterator = monitorConfig.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Entries with an empty key are skipped, while empty values are kept.
                    if (!TextUtils.isEmpty(key)) {
                        mcfgObject.put(key, value);
                    }
                }
            }
            // The two config fields are written even when the monitor map is null or empty, so
            // "monitor" exists unless an exception occurs.
            mcfgObject.put("cfg_lastUpdateTime", ConnectConfigManager.getInstance().getLastUpdateTime());
            mcfgObject.put("cfg_version", ConnectConfigManager.getInstance().getConfigVersion());

            jsonObject.put("monitor", mcfgObject);
        } catch (Exception e) {
            Logger2.e("UploadMsgTraceImpl", " genMonitorConfig ", e);
        }
    }

    /**
     * Reads an "appId" field from the JSON content. The value is either "all" or a comma-separated
     * list of tag_type pairs. It writes one JSON entry per subscription it finds under "subInfo".
     * Empty content, an empty appId or a parse failure returns without adding the key.
     */
    private void appendSubInfo(JSONObject jsonObject, String content) {
        if (jsonObject == null || TextUtils.isEmpty(content)) {
            Logger2.d("UploadMsgTraceImpl", " genSubInfo content isempty");
            return;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject1 = new JSONObject(content);
            String appIds = jsonObject1.optString("appId", "");
            Logger2.d("UploadMsgTraceImpl", " genSubInfo appids =" + appIds);
            if (TextUtils.isEmpty(appIds)) {
                Logger2.d("UploadMsgTraceImpl", " genSubInfo appids isempty");
                return;
            }

            List<SubscribeItem> items = new ArrayList<>();
            // The match with "all" ignores case, so "ALL" also selects every subscription.
            if ("all".equals(appIds.toLowerCase())) {
                items = BackupManager.getInstance().getAllAppSubscribeItems();
            } else {
                String[] idArray = appIds.split(",");
                if (idArray == null || idArray.length == 0) {
                    return;
                }
                for (String appId : idArray) {
                    // Example: "pkgA_1,pkgB_2" leads to two lookups, ("pkgA",1) and ("pkgB",2).
                    // "x_y_1" splits into three parts and is skipped, and an entry with no
                    // underscore is skipped as well.
                    if (!TextUtils.isEmpty(appId) && appId.contains("_")) {
                        String[] spilt = appId.split("_");
                        if (spilt != null && spilt.length == 2) {
                            // A non-numeric type throws NumberFormatException. The catch below
                            // takes it, so no "subInfo" is written at all, not even for entries
                            // already found.
                            SubscribeItem item = BackupManager.getInstance().getAppSubscribeItemByAppId(spilt[0], Integer.parseInt(spilt[1]));
                            if (item != null) {
                                items.add(item);
                            }
                        }
                    }
                }
            }

            for (SubscribeItem item : items) {
                if (item != null) {
                    JSONObject subItem = item.toJson();
                    // Install state is reported only for non-native app types.
                    if (!MessageUtil.isNativeAppType(item.getPushAppType())) {
                        boolean installed = DependencyManager.getInstance().getCoreSettings().isAppInstalledOrInWhitelist(item.getTag(), item.getType());
                        subItem.put("isInstall", installed);
                    }
                    Set<IPushInterface.AppIdentity> identitySet = new HashSet<>();
                    IPushInterface.AppIdentity identity = new IPushInterface.AppIdentity(item.getTag(), item.getType());
                    identitySet.add(identity);
                    // The status maps are queried with a one-element set holding this item's
                    // identity.
                    Map<IPushInterface.AppIdentity, Integer> appStatusMap = PushInterfaceManager.getInstance().getShieldInfos(identitySet);
                    // org.json removes the key when the value is null, so "shield" is left out
                    // when no status exists for this identity.
                    subItem.put("shield", appStatusMap.get(identity));

                    Map<IPushInterface.AppIdentity, NotificationFlags> channelInfoMap = PushInterfaceManager.getInstance().getChannelShieldInfos(identitySet);
                    if (channelInfoMap != null) {
                        NotificationFlags channelObj = channelInfoMap.get(identity);
                        if (channelObj != null) {
                            // "c_status" is written only when channel flags are found, as their
                            // bitmask.
                            subItem.put("c_status", channelObj.toBitmask());
                        }
                    }

                    jsonArray.put(subItem);
                }
            }
            jsonObject.put("subInfo", jsonArray);
        } catch (Exception e) {
            Logger2.e("UploadMsgTraceImpl", " genSubInfo ", e);
        }
    }

    /**
     * Builds the sections in a fixed order: device, monitor, connection, then the optional
     * subscription and local-control sections. Even if every helper fails, the result is at least
     * "{}".
     */
    private String generatePbReportContent(String content) {
        JSONObject jsonObject = new JSONObject();
        try {
            appendDeviceInfo(jsonObject);

            appendMonitorConfig(jsonObject);

            appendConnectInfo(jsonObject);

            if (!TextUtils.isEmpty(content)) {
                appendSubInfo(jsonObject, content);
            }

            if (DependencyManager.getInstance().getServerConfig().isOpenLocalNotificationControl()) {
                appendLocalControlInfo(jsonObject);
            }

        } catch (Exception e) {
            Logger2.e("UploadMsgTraceImpl", " generatePbReportContent error ", e);
        }

        return jsonObject.toString();
    }

    /**
     * Returns at once. Building and uploading run on the common thread pool, and the upload result
     * is only logged.
     */
    public void uploadMonitorConfig(final String content, final String msgId) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                String logContent = generatePbReportContent(content);
                // Type 5 sets this report apart from the type 3 and type 4 uploads in
                // TraceUploader.
                MsgTraceInfo info = new MsgTraceInfo.Builder().setLog(logContent)
                        .setClient(DependencyManager.getInstance().getSessionManager().getClientId())
                        .setType(5).setMsgId(msgId).build();
                UploadTraceManager.getInstance(PushCoreController.getInstance().getContext()).upload(info, new ResultListener() {
                    @Override
                    public void onResult(int result) {
                        Logger2.d("UploadMsgTraceImpl", "uploadMonitorConfig : " + result);
                    }
                });
            }
        });
    }
}
