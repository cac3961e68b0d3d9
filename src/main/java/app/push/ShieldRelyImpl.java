/*
 * Collects app notification shield (block) and channel states and sends them as reports.
 * handleShieldReport resolves a set of app identities from a JSON request and queries their shield
 * and channel states. It wraps each identity in a ShieldAppBean, and reportShieldInfos then sends
 * either one batched message or one message per bean, depending on a server config switch.
 * onShieldChanged handles a single package's change: it tags reportMap as type 2 (channel) or 1,
 * sends one or two StatEvent commands, records shield events and updates the report manager.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.model.PushRecord;

import app.behavior.NotifyRecord;
import app.database.DefaultDbOperator;
import app.message.BaseOnlineMessage;
import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import app.push.command2.StatEvent;
import app.push.notify.PatchUtils;
import app.push.settings.ClientSubscribeManager;
import registrar.PushRegistrar;
import app.report6.ReportManager;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.NumberParser;
import flags.NotificationFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：push Interface shield report rely
 */
public class ShieldRelyImpl implements StatsReporter {
    /**
     * @param array 包+状态数组信息
     * @param type port userId
     * @param bean 包名、状态
     * @return access上报信息
     */
    private BaseOnlineMessage buildShieldReport(Context context, JSONArray array, int type, ShieldAppBean bean) {
        // The map becomes the payload of a kind-8 report message; type is fixed at 3 and cmd at 1.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", String.valueOf(3));
        // bean only supplies the summary fields of one entry; the full list travels in s_array as
        // the JSONArray's string form.
        if (null != bean) {
            //若appid不为空,则取appid,否则取包名
            if (!TextUtils.isEmpty(bean.getAppId())) {
                map.put("app_id", bean.getAppId());
            } else {
                // A bean without an identity reports an empty package name instead of failing.
                map.put("ap", bean.getIdentity() == null ? "" : bean.getIdentity().getPackageName());
            }
            map.put("s", String.valueOf(bean.getShieldStatus()));
            map.put("c_status", String.valueOf(bean.getChannelStatus()));
        }

        // Despite its name, type carries the port passed in by handleShieldReport, which is sent
        // as the system user id.
        map.put("sysUserId", String.valueOf(type));
        map.put("s_array", String.valueOf(array));
        map.put("cmd", String.valueOf(1));
        map.put("phone_time", String.valueOf(System.currentTimeMillis()));
        map.put("systemuiver", String.valueOf(PushInterfaceManager.getInstance().getSystemNotifyStyle()));
        map.put("frci", String.valueOf(PatchUtils.getResetNumber()));//reset count
        map.put("aasv", String.valueOf(PushInterfaceManager.getInstance().getArdAppStatus()));
        // A null factory result is returned as null; otherwise it is cast to BaseOnlineMessage.
        ReportMsg msg = ReportMsgFactory.createMsg(context, 8, map);
        if (null != msg) {
            return (BaseOnlineMessage) msg;
        }
        return null;
    }

    /**
     * Builds the per-app message for the non-batched path, with the same fields as
     * buildShieldReport minus s_array. identity must be non-null because its user id is always
     * read.
     */
    private BaseOnlineMessage buildChannelReport(Context context, IPushInterface.AppIdentity identity, String shieldStatus, String channelStatus, String appId) {
        HashMap<String, String> map = new HashMap<String, String>();

        //若appid不为空,则取appid,否则取包名
        if (!TextUtils.isEmpty(appId)) {
            map.put("app_id", appId);
        } else {
            map.put("ap", identity.getPackageName());
        }

        map.put("type", String.valueOf(3));
        map.put("sysUserId", String.valueOf(identity.getUserId()));
        map.put("s", shieldStatus);
        map.put("c_status", channelStatus);
        map.put("cmd", String.valueOf(1));
        map.put("phone_time", String.valueOf(System.currentTimeMillis()));
        map.put("systemuiver", String.valueOf(PushInterfaceManager.getInstance().getSystemNotifyStyle()));
        map.put("frci", String.valueOf(PatchUtils.getResetNumber()));//reset count
        map.put("aasv", String.valueOf(PushInterfaceManager.getInstance().getArdAppStatus()));
        ReportMsg msg = ReportMsgFactory.createMsg(context, 8, map);
        if (null != msg) {
            return (BaseOnlineMessage) msg;
        }
        return null;
    }

    /**
     * reportMap中是否包含主副包的屏蔽状态
     * @param reportMap
     * @return 两项都存在则返回true, 反之返回false
     */
    private boolean isMainAppBlocked(Map<String, Object> reportMap) {
        // The callers cast both values to Boolean, so when present they must be Boolean objects.
        return reportMap.get("main_app_is_block") != null && reportMap.get("separated_app_is_block") != null;
    }

    /**
     * reportMap中是否有通道信息
     * @param reportMap
     * @return 有通道信息则返回true, 反之返回false
     */
    private boolean hasChannelInfo(Map<String, Object> reportMap) {
        return reportMap.get("ci") != null || reportMap.get("cn") != null;
    }

    /**
     * reportMap中是否包括主副包拆分的通道信息
     * @param reportMap
     * @return
     */
    private boolean isChannelBlocked(Map<String, Object> reportMap) {
        // As with the main/separated block flags, onShieldChanged casts both values to Boolean
        // after this check.
        return reportMap.get("main_app_channel_is_block") != null && reportMap.get("separated_app_channel_is_block") != null;
    }

    /**
     * array and ShieIdAppBeanList describe the same entries; the batch switch decides which one is
     * sent.
     */
    private void reportShieldInfos(Context context, JSONArray array, int type, ShieldAppBean bean, List<ShieldAppBean> ShieIdAppBeanList) {
        if (null == context) {
            Logger2.debug("ShieldRelyImpl", "reportShieldInfos context isempty ");
            return;
        }

        //开启批量上报
        if (ServerConfigManagerImpl.getInstance(context).isOpenBatchReportShieldInfos()) {
            // In batch mode nothing is sent for a null or empty array, even if the list has
            // entries.
            if (null == array || array.length() <= 0) {
                Logger2.debug("ShieldRelyImpl", "reportShieldInfos array isempty ");
                return;
            }
            BaseOnlineMessage message = buildShieldReport(context, array, type, bean);
            ReportManager.getInstance().reportOnline(context, message);
        } else {  //关闭报多条,单个上报
            if (CollectionUtils.isEmpty(ShieIdAppBeanList)) {
                Logger2.debug("ShieldRelyImpl", "reportShieldInfos shieIdAppBeanList  isempty ");
                return;
            }

            // Null entries are skipped; each remaining bean produces its own online report.
            for (ShieldAppBean shieIdAppBean : ShieIdAppBeanList) {
                if (null == shieIdAppBean) {
                    continue;
                }

                IPushInterface.AppIdentity identity = shieIdAppBean.getIdentity();
                String shieldStatus = shieIdAppBean.getShieldStatus();
                String channelStatus = shieIdAppBean.getChannelStatus();
                String appId = shieIdAppBean.getAppId();
                BaseOnlineMessage message = buildChannelReport(context, identity, shieldStatus, channelStatus, appId);
                ReportManager.getInstance().reportOnline(context, message);
            }

        }

    }

    /**
     * Sends a type-7 StatEvent through PushRegistrar to this app's own package. The params start
     * from every reportMap entry converted to strings, then sysUserId, ap, s and st overwrite any
     * keys of the same name.
     */
    private void reportShieldStatus(Context context, String packageName, int userId, int shieldStatus, int reportType, Map<String, Object> reportMap) {
        final StatEvent statEvent = new StatEvent();
        statEvent.setType(7L);
        HashMap<String, String> map = PushInterfaceManager.getInstance().toStringMap(reportMap);
        Logger2.debug("ShieldRelyImpl", "reportMap=" + map);
        map.put("sysUserId", String.valueOf(userId));
        // app_id is added only when a subscription record for this package and user has a
        // non-empty tag.
        PushRecord record = ClientSubscribeManager.getInstance(context).getClientByPackageAndUser(packageName, userId);
        map.put("ap", packageName);
        if (null != record && !TextUtils.isEmpty(record.getTag())) {
            map.put("app_id", record.getTag());
        }
        map.put("s", String.valueOf(shieldStatus));
        map.put("st", String.valueOf(reportType));
        statEvent.setParams(map);
        PushRegistrar.sendCommand(context, context.getPackageName(), statEvent);
    }

    @Override
    public void onShieldChanged(String packageName, int shieldStatus, int reportType, Map<String, Object> reportMap) {

        // The context comes from the core controller, not the caller; without it nothing is
        // reported.
        Context context = PushCoreController.getInstance().getContext();
        if (null == context) {
            Logger2.error("ShieldRelyImpl", "context is null", new Throwable());
            return;
        }

        if (TextUtils.isEmpty(packageName)) {
            Logger2.warn("ShieldRelyImpl", "packageName is null");
            return;
        }
        // userId is this process's user; the separated-app state is reported under the fixed user
        // id 999 below.
        int userId = PushInterfaceManager.getInstance().getMyUserId();

        // Channel changes only send reports: no shield events are recorded and the report manager
        // is not updated. When both channel flags are present, two reports go out, with 1 meaning
        // blocked and 2 not. For example, main false and separated true send s=2 for userId and
        // s=1 for 999.
        if (hasChannelInfo(reportMap)) {
            reportMap.put("type", String.valueOf(2));
            if (isChannelBlocked(reportMap)) {
                boolean mainAppChannelState = (Boolean) reportMap.get("main_app_channel_is_block");
                boolean separatedAppChannelState = (Boolean) reportMap.get("separated_app_channel_is_block");

                reportShieldStatus(context, packageName, userId, mainAppChannelState ? 1 : 2, reportType, reportMap);
                reportShieldStatus(context, packageName, 999, separatedAppChannelState ? 1 : 2, reportType, reportMap);
                return;
            } else {
                reportShieldStatus(context, packageName, userId, shieldStatus, reportType, reportMap);
                return;
            }
        }

        // Marks the non-channel path as type 1 before the map is copied into each report.
        reportMap.put("type", String.valueOf(1));

        int fw = 0;
        if (reportMap.containsKey("fw")) {
            fw = NumberParser.parseIntOr(String.valueOf(reportMap.get("fw")), 0);
        }

        // In the split case, each of the two identities gets its own report, a shield record when
        // its state is 1, and its own report-manager update.
        if (isMainAppBlocked(reportMap)) {
            boolean isMainAppBlock = (Boolean) reportMap.get("main_app_is_block");
            boolean isSeparatedAppBlock = (Boolean) reportMap.get("separated_app_is_block");
            int mainAppState = isMainAppBlock ? 1 : 2;
            reportShieldStatus(context, packageName, userId, mainAppState, reportType, reportMap);
            if (mainAppState == 1) {
                recordShieldEvent(packageName, 2, String.valueOf(userId));
            }
            DependencyManager.getInstance().getReportManager().updateShieldStatus(java.util.Collections.singletonMap(new IPushInterface.AppIdentity(packageName, userId), mainAppState));

            int separatedAppState = isSeparatedAppBlock ? 1 : 2;
            reportShieldStatus(context, packageName, 999, separatedAppState, reportType, reportMap);
            if (separatedAppState == 1) {
                recordShieldEvent(packageName, 2, String.valueOf(999));
            }
            DependencyManager.getInstance().getReportManager().updateShieldStatus(java.util.Collections.singletonMap(new IPushInterface.AppIdentity(packageName, 999), separatedAppState));
        } else {
            // The caller's status is reported and recorded as given.
            reportShieldStatus(context, packageName, userId, shieldStatus, reportType, reportMap);
            if (shieldStatus == 1) {
                recordShieldEvent(packageName, 2, String.valueOf(userId));
            }

            // When app info is found, the value sent to the report manager is recomputed from
            // whether notifications are enabled for the app's uid (enabled gives 2, disabled gives
            // 1), so it can differ from the reported status.
            AppInfo appInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(packageName,userId);
            if (null != appInfo) {
                shieldStatus = DependencyManager.getInstance().getChannelManager().isNotificationsEnabled(packageName,appInfo.getUid()) ? 2 : 1;
            }

            DependencyManager.getInstance().getReportManager().updateShieldStatus(java.util.Collections.singletonMap(new IPushInterface.AppIdentity(packageName, userId), shieldStatus));
        }
    }

    @Override
    public void handleShieldReport(Context context, String jsonStr, int port) {
        try {
            // jsonStr must hold an int t. t=1 takes all receiver identities for port, t=3 takes
            // package names from the array p, and any other value returns without reporting.
            final JSONObject jsonObj = new JSONObject(jsonStr);
            final int reportType = jsonObj.getInt("t");
            Logger2.debug("ShieldRelyImpl", "reportType = " + reportType);
            Set<IPushInterface.AppIdentity> appIdentities = new HashSet<IPushInterface.AppIdentity>();
            switch (reportType) {
                case 1:
                    appIdentities = DependencyManager.getInstance().getCoreSettings().queryReceiverIdentities(context, port);
                    break;
                case 3:
                    JSONArray packages = jsonObj.getJSONArray("p");
                    if (null == packages || packages.length() <= 0) {
                        return;
                    }
                    final DeviceInfoProvider switchHelper = DependencyManager.getInstance().getCoreSettings();

                    for (int i = 0; i < packages.length(); i++) {
                        final String packageName = packages.getString(i);
                        if (!TextUtils.isEmpty(packageName)) {
                            // For port 999, a package is kept only if package info exists for user
                            // 999; other ports accept every non-empty name. In both cases the port
                            // becomes the identity's user id.
                            if(port != 999 || switchHelper.getPackageInfoForUser(packageName, 999) != null) {
                                appIdentities.add(new IPushInterface.AppIdentity(packageName, port));
                            }
                        }
                    }
                    break;
                default:
                    return;
            }
            if (null == appIdentities || appIdentities.isEmpty()) {
                Logger2.warn("ShieldRelyImpl", "null == appIdentities  || appIdentities.isEmpty()");
                return;
            } else {
                Logger2.debug("ShieldRelyImpl", "packages.size = " + appIdentities.size());
            }

            // Shield states drive the loop below. Channel states are optional, and an identity
            // without a channel entry is reported with channel status -1.
            Map<IPushInterface.AppIdentity, Integer> shieldPackages = PushInterfaceManager.getInstance().getShieldInfos(appIdentities);
            Map<IPushInterface.AppIdentity, NotificationFlags> channelPackages = PushInterfaceManager.getInstance().getChannelShieldInfos(appIdentities);
            if (null == shieldPackages || shieldPackages.isEmpty()) {
                Logger2.warn("ShieldRelyImpl", "null == shieldPackages || shieldPackages.isEmpty()");
                return;
            }
            Set<IPushInterface.AppIdentity> keys = shieldPackages.keySet();
            Logger2.debug("ShieldRelyImpl", "keys.size = " + keys.size());

            JSONArray jsonArray = new JSONArray();
            //存放包id的列表
            List<ShieldAppBean> ShieIdAppBeanList = new ArrayList<ShieldAppBean>();

            ShieldAppBean mFirstBean = null;
            Iterator<IPushInterface.AppIdentity> iterator = keys.iterator();

            while (iterator.hasNext()) {
                IPushInterface.AppIdentity identity = iterator.next();
                String packageName = identity.getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }

                // Unboxing requires every key in the shield map to have a non-null value.
                int shieldStatus = shieldPackages.get(identity);
                NotificationFlags channelFlags = channelPackages == null ? null : channelPackages.get(identity);
                int channelStatus = -1;
                if (null != channelFlags) {
                    // Channel flags are flattened into an int bitmask before being stored as a
                    // string.
                    channelStatus = channelFlags.toBitmask();
                }

                //若客户端无appid信息,或不存在对应的appid,则appid上报空字符
                String appId = "";

                // app_id comes from the subscription record's tag and stays an empty string when
                // there is no record or the tag is empty.
                PushRecord pushRecord = ClientSubscribeManager.getInstance(context).getClientByPackageAndUser(identity.getPackageName(), identity.getUserId());

                if (null != pushRecord && !TextUtils.isEmpty(pushRecord.getTag())) {
                    appId = pushRecord.getTag();
                }

                ShieldAppBean bean = new ShieldAppBean(identity, String.valueOf(shieldStatus), String.valueOf(channelStatus), appId);

                jsonArray.put(bean.toJson());

                // The first bean in key iteration order (a HashSet-backed set, so not a stable
                // order) is copied as the summary bean for the batched message.
                if (mFirstBean == null) {
                    mFirstBean = new ShieldAppBean(bean.getIdentity(), bean.getShieldStatus(), bean.getChannelStatus(), bean.getAppId());
                }

                ShieIdAppBeanList.add(bean);
            }

            // port is passed as the type argument, so it ends up in the message's sysUserId.
            reportShieldInfos(context, jsonArray, port, mFirstBean, ShieIdAppBeanList);

            // The report manager receives the full shield map, including entries skipped above for
            // an empty package name.
            DependencyManager.getInstance().getReportManager().updateShieldStatus(shieldPackages);

        } catch (JSONException e) {
            Logger2.logException("ShieldRelyImpl", e);
        } catch (Exception e) {
            Logger2.logException("ShieldRelyImpl", e);
        }
    }

    @Override
    public void recordShieldEvent(String packageName, int eventType, String userId) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        NotifyRecord record = new NotifyRecord(packageName, userId);
        record.setType(eventType);
        record.setTimestamp(System.currentTimeMillis());
        DefaultDbOperator.getInstance().insertShieldRecord(record);
    }
}
