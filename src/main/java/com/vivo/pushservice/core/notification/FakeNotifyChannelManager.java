/*
 * Creates, looks up and updates notification channels and channel groups for other packages,
 * working through the NotificationManagerDelegate and NotificationChannelDelegate wrappers.
 * Per-type channel settings come from a cloud config blob or the bundled ChannelConfig.json and
 * are parsed into the shared static channelConfigs map, keyed by channel type.
 * getChannelStandardId picks the channel a message should use, creates it when missing, and
 * reports when it is switched off. Packages that received channels or groups are stored in
 * PushInfoStore as comma-joined "userId-package" entries under the class lock, so config updates
 * and locale changes can revisit them and uninstall or data-clear can drop them. On API 26+,
 * registerLocaleReceiver must run first: it loads the config and subscribes to config, package and
 * locale events.
 */
package com.vivo.pushservice.core.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import app.config.AppUtils;
import app.config.DeviceUtils;
import app.config.PushContext;
import app.config.PushInfoStore;
import app.config.UnifiedConfigUtils;
import app.info.AppInfoManager;
import app.notification.NotificationChannelDelegate;
import app.notification.NotificationManagerDelegate;
import app.notify2.NotifyParams;
import app.packagechange2.PackageChangeMonitor;
import app.report4.ReportManager;
import util.AssetUtils;
import app.util2.Logger2;
import app.util2.StringUtils;
import app.util2.ThreadPools;

import com.vivo.push.IPushInterface;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.pushcommon.util.reflect.ReflectUtils;
import com.vivo.pushservice.core.internal.PushEngineProxy;
import com.vivo.pushservice.utils.receivers.UnifiedConfigReceiver;
import com.vivo.pushservice.R;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 渠道管理：所有渠道相关的都在这里，创建等
 */
public class FakeNotifyChannelManager extends BroadcastReceiver
    implements UnifiedConfigReceiver.ConfigListener, PackageChangeMonitor.PackageChangeListener {

    private static final String TAG = "FakeNotifyChannelManager";
    /**
     * Channel type 3 maps to this id; every other configured type maps to CHANNEL_PUSH_PREV
     * followed by the type number, so type 2 becomes "VPushChannel_2".
     */
    private static final String CHANNEL_GENERAL = "GENERAL";
    private static final String CHANNEL_PUSH_PREV = "VPushChannel_";
    private static final String VPUSH_CHANNEL_ID = "vivo_push_channel";
    /**
     * Returned in place of a channel id when the resolved channel has importance NONE;
     * getChannelStandardId turns it into a closed-channel report.
     */
    private static final String CHANNEL_SUPER_CLOSED = "CHANNEL_CLOSED";
    /**
     * PushInfoStore key for the comma-joined "userId-package" entries of packages that had
     * channels created; the entries are read and written only inside synchronized
     * (FakeNotifyChannelManager.class).
     */
    private static final String KEY_CHANNEL_PACKAGE_NAME = "channel_package_name";
    /**
     * Same format as KEY_CHANNEL_PACKAGE_NAME, but it records packages whose channel group was
     * created through createChannelGroup.
     */
    private static final String KEY_CHANNEL_GROUP_PACKAGE_NAME = "channel_group_package_name";
    private static final String CHANNEL_GROUP_ID_SYSTEM = "ChannelGroup_System";
    private static final String CHANNEL_GROUP_ID_OPERATE = "ChannelGroup_Operate";

    /**
     * Static and shared by every caller. loadChannelConfig replaces its contents while holding the
     * array's own monitor, and createChannelsForPackage iterates it under that same monitor.
     */
    private static final SparseArray<NotifyParams> channelConfigs = new SparseArray<>();
    /**
     * Application context, used for string resources and for registering the locale receiver.
     */
    private final Context context;

    /**
     * Reads the user id from a stored "userId-package" entry: "10-com.example.app" gives 10. An
     * entry without exactly two parts, or with a non-numeric first part, falls back to the current
     * user's id.
     */
    private int parseUserId(String packageNameUser){
        List<String> pkgInfos = StringUtils.split(packageNameUser, "-");
        if (pkgInfos.size() == 2) {
            try {
                return Integer.parseInt(pkgInfos.get(0));
            } catch (Exception e) {
                Logger2.printThrowable(TAG, e);
            }
        }
        return AppUtils.getMyUserId();
    }

    /**
     * Only type 0 channels are tracked as switched off at creation, which mirrors the type 0 check
     * in newNotificationChannel and reportChannelClosed.
     */
    private void recordOperateChannelOff(int channelType, String packageName, int packageUserId){
        if (channelType == 0) {
            PushEngineProxy.getInstance().recordCreateOperateChannelOff(packageName, packageUserId);
        }
    }


    /**
     * 创建应用的渠道分组
     * @param pkgName 应用包名
     * @param uid 应用的uid
     * @param type 渠道类型 系统还是运营
     * @return 是否渠道分组创建成功
     */
    public boolean createChannelGroup(String pkgName, int uid, int type) {
        // Both early returns report failure without touching any group; below API 26 the method
        // also returns false, because success is never set.
        if (!DeviceUtils.isSupportLocalNotificationControl()) {
            Logger2.warn(TAG, "System does not support local notification control feature");
            return false;
        }
        if (TextUtils.isEmpty(pkgName)) {
            Logger2.warn(TAG, "createNotificationChannelGroupForPackage fail due to pkgName is null");
            return false;
        }
        Logger2.debug(
            TAG, StringUtils.concat("createNotificationChannelGroupForPackage pkgName is ", pkgName, " uid is ", uid, " type is ", type)
        );
        String groupId;
        boolean success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String groupName;
            // Type 1 selects the system group; any other value, including 0 from
            // createChannelGroupForChannel, selects the operate group.
            if (type == 1) {
                groupId = CHANNEL_GROUP_ID_SYSTEM;
                groupName = context.getString(R.string.system_group_name);
            } else {
                groupId = CHANNEL_GROUP_ID_OPERATE;
                groupName = context.getString(R.string.operate_group_name);
            }
            // A group that already exists counts as success, but it is not written to the group
            // record here.
            if (NotificationManagerDelegate.getInstance().getNotificationChannelGroupForPackage(groupId, pkgName, uid) != null) {
                Logger2.debug(
                    TAG, "createNotificationChannelGroupForPackage ignored due to already created"
                );
                return true;
            }
            NotificationChannelGroup group = new NotificationChannelGroup(groupId, groupName);
            Bundle extraExtra = new Bundle();
            extraExtra.putParcelable("group", group);
            extraExtra.putString("pkg", pkgName);
            extraExtra.putInt("uid", uid);
            // 101：创建渠道分组
            success =
                NotificationManagerDelegate.getInstance()
                    .customizeUnifiedExternalInterface(101, extraExtra);
            // The package is recorded only after the delegate reports success, so the locale
            // refresh later renames only groups this code created.
            if (success) {
                saveChannelGroup(AppUtils.uidToUserId(uid), pkgName);
            } else {
                Logger2.error(TAG, "createNotificationChannelGroupForPackage failed!");
            }
        }
        return success;
    }

    public boolean createChannelGroupForChannel(String pkgName, int uid, String channelId) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(channelId)) {
            Logger2.warn(TAG, "createNotificationChannelGroupForPackage fail due to pkgName or channelId is null");
            return false;
        }
        List<String> systemChannels = PushEngineProxy.getInstance().getSystemChannelList();
        // Channels listed as system channels go to the system group (type 1); all others go to the
        // operate group (type 0).
        boolean needSystemChannelId = systemChannels.contains(channelId);
        if (needSystemChannelId) {
            return createChannelGroup(pkgName, uid, 1);
        }
        return createChannelGroup(pkgName, uid, 0);
    }

    /**
     * 根据系统渠道列表返回渠道对应的分组id
     */
    public String getChannelGroupName(String channelId) {
        List<String> systemChannels = PushEngineProxy.getInstance().getSystemChannelList();
        String groupId = "";
        // Returns a group id constant rather than a display name; an id that is absent from the
        // system list, including null, gives the operate group.
        if (systemChannels.contains(channelId)) {
            groupId = CHANNEL_GROUP_ID_SYSTEM;
        } else {
            groupId = CHANNEL_GROUP_ID_OPERATE;
        }
        return groupId;
    }

    /**
     * 检查渠道开关，渠道不存在时创建
     */
    private String checkChannelSwitchOrCreate(
        String pkgName, int uid, int customChannelType, String channelId) {
        // Result contract: the channel id to post on, CHANNEL_SUPER_CLOSED when that channel is
        // disabled, or null on failure or when nothing could be created, which tells
        // getChannelStandardId to try its next candidate.
        String newChannelId = null;
        try {
            Object channel = findChannel(pkgName, uid, channelId);
            if (channel != null) {
                //存在渠道
                int importance = NotificationChannelDelegate.getInstance().getImportance(channel);
                Logger2.debug(TAG, StringUtils.concat("targetChannelId:", channelId, " importance:", importance));
                // A user-disabled channel is reported as closed and is not replaced by another
                // channel.
                if (importance == NotificationManager.IMPORTANCE_NONE) {
                    newChannelId = CHANNEL_SUPER_CLOSED;
                } else {
                    newChannelId = channelId;
                }
                return newChannelId;
            } else {
                //系统低于11，并且需要创建的渠道是vivo_push_channel，需要标准渠道id没有创建的情况下才可以
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    // Below API 30, a missing channel is not created, except for type 7 on API 29.
                    // Otherwise the message falls back to VPUSH_CHANNEL_ID.
                    if (isAndroid10SpecialType(customChannelType)) {
                        newChannelId = createChannel(pkgName, uid, customChannelType, channelId);
                    } else {
                        // The fallback id is returned even when that channel does not exist yet;
                        // it becomes closed only when it exists with importance NONE.
                        Object channel2 = findChannel(pkgName, uid, VPUSH_CHANNEL_ID);
                        if (channel2 != null && NotificationChannelDelegate.getInstance()
                            .getImportance(channel2) == NotificationManager.IMPORTANCE_NONE) {
                            //渠道已被关闭
                            newChannelId = CHANNEL_SUPER_CLOSED;
                        } else {
                            //渠道未创建或未关闭
                            newChannelId = VPUSH_CHANNEL_ID;
                        }
                    }
                    return newChannelId;
                } else {
                    //创建推送渠道 vpush渠道作为兜底
                    return createChannel(pkgName, uid, customChannelType, channelId);
                }
            }
        } catch (Exception e) {
            // This covers findChannel throwing when the framework returns no channel list, and any
            // failure inside createChannel.
            Logger2.errorWithThrowable(TAG, "checkChannelSwitchOrCreate error:", e);
            return null;
        }
    }

    private boolean isAndroid10SpecialType(int customChannelType) {
        // Matches only API 29 (Android 10) together with custom channel type 7.
        return Build.VERSION.SDK_INT == 29 && customChannelType == 7;
    }

    private FakeNotifyChannelManager() {
        // Reads PushContext when the holder class first loads, so PushContext must already hold a
        // context before getInstance is first called.
        context = PushContext.getContext().getApplicationContext();
    }

    public static FakeNotifyChannelManager getInstance() {
        // The holder idiom defers construction to the first getInstance call and relies on
        // class-initialization locking for a single instance.
        return FakeNotifyChannelManager.InstanceHolder.instance;
    }

    private static class InstanceHolder {

        private static final FakeNotifyChannelManager instance =
            new FakeNotifyChannelManager();
    }

    /**
     *  加载云控参数，渠道配置
     */
    private void loadChannelConfig() {
        // Below API 26 nothing is loaded and channelConfigs stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // This query blocks, which is why onConfigUpdate runs the reload on a thread pool.
                byte[] config = UnifiedConfigUtils.queryConfigBlob(
                        "PushEngine",
                        "1",
                        "3.0",
                        "channel"
                );//阻塞
                String content = null;
                // With no cloud blob, the bundled asset is read only when nothing has been loaded
                // yet; otherwise content stays null and the current config is kept.
                if (config == null) {
                    synchronized (channelConfigs) {
                        if (channelConfigs.size() <= 0) {
                            //本地json
                            content = AssetUtils.readAssetFile(PushContext.getContext(), "ChannelConfig.json");
                        }
                    }
                } else {
                    // Decoded with the platform default charset.
                    content = new String(config);
                    String localConfig = AssetUtils.readAssetFile(PushContext.getContext(), "ChannelConfig.json");
                    JSONObject onlineVer = new JSONObject(content);
                    JSONObject localVer = new JSONObject(localConfig);
                    // The cloud config wins on a tie or a higher version. For example, cloud 3
                    // against local 5 uses the local file, and cloud 5 against local 5 uses the
                    // cloud. A missing cloud version counts as 1 and a missing local version as 0.
                    boolean configSelf = onlineVer.optInt("version", 1) >= localVer.optInt("version");
                    Logger2.info(TAG, StringUtils.concat("online version: ", configSelf));
                    if (!configSelf) {
                        //云控是老的数据 使用本地配置（最新）
                        content = localConfig;
                    }
                }
                // An empty parse result (size 0) leaves the existing config untouched.
                if (!TextUtils.isEmpty(content)) {
                    SparseArray<NotifyParams> channelConfigTemp = parseChannelConfig(
                            content
                    );
                    int cSize = channelConfigTemp.size();
                    if (cSize > 0) {
                        synchronized (channelConfigs) {
                            int currentChannelSize = channelConfigs.size();
                            // The old entries are copied into a separate array first, because
                            // channelConfigs is cleared just below while updateNotifyChannels
                            // compares old and new asynchronously.
                            if (currentChannelSize > 0) {
                                SparseArray<NotifyParams> currentChannelConfigTemp = new SparseArray<>();
                                for (int i = 0; i < currentChannelSize; i++) {
                                    int key = channelConfigs.keyAt(i);
                                    currentChannelConfigTemp.put(key, channelConfigs.get(key));
                                }
                                updateNotifyChannels(channelConfigTemp, currentChannelConfigTemp);
                            }
                            // The replacement happens inside the same synchronized block, so
                            // createChannelsForPackage never sees a half-filled map.
                            channelConfigs.clear();
                            for (int i = 0; i < cSize; i++) {
                                int key = channelConfigTemp.keyAt(i);
                                channelConfigs.put(key, channelConfigTemp.get(key));
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                Logger2.errorWithThrowable(TAG, "loadChannelConfig failed!!!", e);
            }
        }
    }

    /**
     * 解析渠道配置
     * 配置来自云控或assets/ChannelConfig.json
     */
    private SparseArray<NotifyParams> parseChannelConfig(String content) {
        // Returns whatever entries were parsed before any early return or exception, so the result
        // can be partial.
        SparseArray<NotifyParams> channelConfig = new SparseArray<>();
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                Logger2.debug(TAG, StringUtils.concat("loadConfig:", jsonObject.toString()));
                JSONArray jsonArray = jsonObject.optJSONArray("channel");
                // A config without a "channel" array yields an empty map, which loadChannelConfig
                // treats as nothing to apply.
                if (null == jsonArray) return channelConfig;
                int jsonCount = jsonArray.length();
                if (jsonCount > 0) {
                    for (int index = 0; index < jsonCount; index++) {
                        JSONObject json = jsonArray.optJSONObject(index);
                        if (null == json) {
                            continue;
                        }
                        String cId = json.optString("CID", "-1"); //渠道id
                        // A non-numeric CID throws NumberFormatException, which the outer catch
                        // logs; entries parsed before it are kept.
                        int cId2 = Integer.parseInt(cId);
                        // A negative CID, an empty CN or a negative CI stops the whole parse, not
                        // just this entry; earlier entries are still returned.
                        if (cId2 < 0) {
                            return channelConfig;
                        }
                        String cN = json.optString("CN", "");
                        if (TextUtils.isEmpty(cN)) {
                            return channelConfig;
                        }
                        int ci = Integer.parseInt(json.optString("CI", "-1"));//渠道重要性
                        if (ci < 0) {
                            return channelConfig;
                        }
                        String cd = json.optString("CD", "");//描述信息
                        String cg = json.optString("CG", "");//分组ID
                        String cst = json.optString("CST", "");//系统铃声名称
                        Uri cs = null; //渠道声音
                        // A named system ringtone (CST) takes precedence over a raw sound URI
                        // (CS); if CST is set, CS is ignored.
                        String systemTitle = cst;
                        if (TextUtils.isEmpty(systemTitle)) {
                            String sound = json.optString("CS", "");
                            if (!TextUtils.isEmpty(sound)) {
                                cs = Uri.parse(sound);
                            }
                        } else {
                            // Walks the notification ringtones and matches by title. position
                            // counts the rows walked, so the matching row's index is passed to
                            // getRingtoneUri. With no match the sound URI stays null.
                            RingtoneManager ringtoneManager = new RingtoneManager(PushContext.getContext());
                            ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
                            try (Cursor cursor = ringtoneManager.getCursor()) {
                                int position = 0;
                                while (cursor != null && cursor.moveToNext()) {
                                    int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);
                                    if (columnIndex >= 0){
                                        if (systemTitle.equals(cursor.getString(columnIndex))) {
                                            cs = ringtoneManager.getRingtoneUri(position);
                                            break;
                                        }
                                    }
                                    position++;
                                }
                            } catch (Exception e) {
                                Logger2.printThrowable(TAG, e);
                            }
                        }
                        int cl = Integer.parseInt(json.optString("CL", "1")); //是否开启指示灯
                        int clc = Integer.parseInt(json.optString("CLC", "0"));//指示灯颜色
                        // A light colour of 0 (missing or zero) is replaced with green.
                        if (clc == 0){
                            clc = Color.GREEN;
                        }
                        int cv = Integer.parseInt(json.optString("CV", "1")); //震动
                        String cvp = json.optString("CVP", "0,100,200,300");
                        // A pattern is a comma list of longs; the default "0,100,200,300" becomes
                        // {0, 100, 200, 300}.
                        String[] vibratePatterns = cvp.split(",");
                        long[] vibratePattern = StringUtils.toLongArray(vibratePatterns);
                        int cb = Integer.parseInt(json.optString("CB", "1")); //角标
                        int cbd = Integer.parseInt(json.optString("CBD", "1")); //免打扰
                        int clv = Integer.parseInt(json.optString("CLV", String.valueOf(0)));//锁屏可视性
                        // The NotifyParams fields hold channel settings under unrelated names.
                        // msgType is importance, subtitle is the description, jumpTarget is the
                        // group id and iconUri is the sound. silent turns lights on, priority is
                        // the light colour, clearable turns vibration on and msgIds is the
                        // vibration pattern. autoCancel shows the badge, showOnLock bypasses Do
                        // Not Disturb and badgeCount is lockscreen visibility.
                        NotifyParams notifyParams = new NotifyParams();
                        notifyParams.setAppId(cId);
                        notifyParams.setAlias(cN);
                        notifyParams.setMsgType(ci);
                        notifyParams.setSubtitle(cd);
                        notifyParams.setJumpTarget(cg);
                        notifyParams.setIconUri(cs);
                        notifyParams.setExtra(systemTitle);
                        notifyParams.setSilent(cl == 1);
                        notifyParams.setPriority(clc);
                        notifyParams.setClearable(cv == 1);
                        notifyParams.setMsgIds(vibratePattern);
                        notifyParams.setAutoCancel(cb == 1);
                        notifyParams.setShowOnLock(cbd == 1);
                        notifyParams.setBadgeCount(clv);
                        // A repeated CID overwrites the earlier entry in the SparseArray, so the
                        // later entry wins.
                        channelConfig.put(cId2, notifyParams);
                    }
                }
            } catch (Exception e) {
                Logger2.errorWithThrowable(TAG, "parseConfig failed!!!", e);
            }
        }
        return channelConfig;

    }

    /**
     * 加载渠道配置并注册语言变化广播
     */
    public void registerLocaleReceiver() {
        // Nothing is registered below API 26, so config, package and locale events are all ignored
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on the caller's thread and includes the blocking cloud query.
            loadChannelConfig();//channel config
            UnifiedConfigReceiver.getInstance()
                .subscribe(this, null, "channel");
            //监听应用卸载
            PackageChangeMonitor.getInstance().addPackageChangeListener(this, null);
            try {
               IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    // On API 33+ the receiver is registered as not exported; the flag is read by
                    // reflection and falls back to 0x4 if the field can't be read.
                    Integer receiverExported = ReflectUtils
                        .getStaticFieldValue(Context.class, "RECEIVER_NOT_EXPORTED", 0x4);
                   // Locale broadcasts are delivered on PushContext's handler thread; onReceive
                   // then moves the renaming work to a thread pool.
                   context.registerReceiver(FakeNotifyChannelManager.this, intentFilter, null, PushContext.getHandler(), receiverExported);
                }else{
                    context.registerReceiver(FakeNotifyChannelManager.this, intentFilter, null, PushContext.getHandler());
                }

            } catch (Throwable e) {
                Logger2.printThrowable(TAG, e);
            }

        }
    }

    /**
     * 创建渠道
     */
    public Object newNotificationChannel(String packageName, int uid, int channelType, NotifyParams notifyParams, String channelId)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Importance comes from the config's CI value. A type 0 channel is created with importance
        // NONE when the package has been recorded as having operate channels switched off for its
        // user.
        int importance = notifyParams.getMsgType();
        if (channelType == 0) {
            int userId = AppUtils.uidToUserId(uid);
            boolean openInImp = PushEngineProxy.getInstance().isCreateOperateChannelOff(packageName, userId);
            if (openInImp) {
                importance = NotificationManager.IMPORTANCE_NONE;
            }
        }
        Logger2.info(TAG, StringUtils.concat("newNotificationChannel:", " packageName:", packageName, " channelId:", channelId, " importance:", importance));
        // Only id, name and importance are set here; createChannel then fills in the remaining
        // settings through applyChannelSettings.
        return NotificationChannelDelegate.getInstance().createChannel(channelId, notifyParams.getAlias(), importance);
    }


    /**
     * 查找渠道
     */
    public Object findChannel(String packageName, Integer uid, String channelId) throws Exception {
        // The framework returns null for this list when it lacks multi-channel support; that case
        // becomes an exception so callers can tell it apart from "channel not found", which
        // returns null.
        List<Object> channelList = NotificationManagerDelegate.getInstance().getNotificationChannelsForPackage(packageName, uid, false);
        if (channelList == null) {
            throw new Exception("framework unSupport multi-channel!!!");
        }
        for (Object channel : channelList) {
            // Below API 26 no channel matches, so the method returns null.
            if (channel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && TextUtils.equals(NotificationChannelDelegate.getInstance().getId(channel), channelId)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * 监听渠道配置变化
     * 渠道云控配置变化，需要刷新渠道参数
     *
     * @param identifier 配置标识
     */
    @Override
    public void onConfigUpdate(String identifier) {
        Logger2.info(TAG, StringUtils.concat("onConfigChange identifier:", identifier));
        // Other config identifiers are logged and ignored.
        if ("channel".equals(identifier)) {
            ThreadPools.executeAsync(new Runnable() {
                @Override
                public void run() {
                    loadChannelConfig();
                }
            });
        }
    }

    /**
     * 云控渠道配置变化时，刷新已创建的渠道
     */
    private void updateNotifyChannels(final SparseArray<NotifyParams> notifyParamsSparseArray, final SparseArray<NotifyParams> currentNotifyParamSparseArray) {
        // Does nothing when either the new or the old config is null or empty.
        if (notifyParamsSparseArray != null && notifyParamsSparseArray.size() > 0 && currentNotifyParamSparseArray != null && currentNotifyParamSparseArray.size() > 0) {
            ThreadPools.executeAsync(new Runnable() {
                @Override
                public void run() {
                    Logger2.info(TAG, "updateNotifyChannel");
                    //1、获取已记录渠道的应用列表
                    List<String> packageList;
                    // Reads the package record under the same lock that saveChannelRecord and
                    // removeChannelRecord use.
                    synchronized (FakeNotifyChannelManager.class) {
                        String packageNameUser = PushInfoStore.getInstance().getString(KEY_CHANNEL_PACKAGE_NAME, "");
                        packageList = StringUtils.split(packageNameUser, ",");
                    }
                    int count = notifyParamsSparseArray.size();
                    //2、遍历拿到的配置，去更新渠道
                    if (packageList.size() > 0 && count > 0) {
                        for (int index = 0; index < count; index++) {
                            int channelType = notifyParamsSparseArray.keyAt(index);
                            NotifyParams oldParams = currentNotifyParamSparseArray.get(channelType);
                            NotifyParams newParams = notifyParamsSparseArray.get(channelType);
                            // Types that appear only in the new config have no existing channels
                            // to refresh, so they are skipped.
                            if (oldParams != null) {
                                if (isChannelChanged(newParams, oldParams)) {
                                    int channelImportance = newParams.getMsgType();
                                    String channel = null;
                                    if (channelType == 3) {
                                        channel = CHANNEL_GENERAL;
                                    } else {
                                        channel = StringUtils.concat(CHANNEL_PUSH_PREV, channelType);
                                    }
                                    for (String realPackageNameUser : packageList) {
                                        String realPkgName = getRealPackageName(realPackageNameUser);
                                        int realUserId = parseUserId(realPackageNameUser);
                                        AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(realUserId, realPkgName);
                                        Object channelObj = null;
                                        try {
                                            if (null != appInfo) {
                                                channelObj = findChannel(realPkgName, appInfo.getUid(), channel);
                                            }
                                        } catch (Exception e) {
                                            Logger2.printThrowable(TAG, e);
                                            return;
                                        }
                                        if (channelObj != null) {
                                            // Any user-locked field means the user changed this
                                            // channel, so the config is not applied to it.
                                            if (NotificationChannelDelegate.getInstance().
                                                getUserLockedFields(channelObj) != 0) {
                                                //用户主动修改过 参数属性，直接不处理
                                                continue;
                                            }
                                            Logger2.debug(TAG, StringUtils.concat("updateNotifyChannel realPkg:", realPkgName, " realChannel:", channel));
                                            // false leaves the channel name as it is; only the
                                            // config-driven settings are rewritten.
                                            applyChannelSettings(channelObj, newParams, channel, false);
                                            PushEngineProxy.getInstance().updatePushChannelResultCall(2,
                                                    realPkgName, realUserId, channel, channelImportance);
                                            // Uses appInfo.getUid(); appInfo is non-null here
                                            // because channelObj is found only when appInfo
                                            // exists.
                                            NotificationManagerDelegate.getInstance().updateNotificationChannelForPackage(realPkgName, appInfo.getUid(), channelObj);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * 更新渠道分组名称
     */
    private void updateNotificationChannelGroupName(String pkgName, int uid) {
        Logger2.debug(TAG, StringUtils.concat("updateNotificationChannelGroupName: pkgName ", pkgName, " uid: ", uid));
        // Rebuilds each existing group with the name in the current locale; groups that don't
        // exist are not created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup channelSystemGroup =
                NotificationManagerDelegate.getInstance()
                    .getNotificationChannelGroupForPackage(
                        CHANNEL_GROUP_ID_SYSTEM, pkgName, uid
                    );
            NotificationChannelGroup channelOperateGroup =
                NotificationManagerDelegate.getInstance()
                    .getNotificationChannelGroupForPackage(
                        CHANNEL_GROUP_ID_OPERATE, pkgName, uid
                    );
            if (channelSystemGroup != null){
                NotificationChannelGroup channelGroupSystem =
                    new NotificationChannelGroup(
                        CHANNEL_GROUP_ID_SYSTEM,
                        context.getString(R.string.system_group_name)
                    );
                NotificationManagerDelegate.getInstance().updateNotificationChannelGroupForPackage(pkgName, uid, channelGroupSystem);
            }
            if (channelOperateGroup != null){
                NotificationChannelGroup channelGroupOperate =
                    new NotificationChannelGroup(
                        CHANNEL_GROUP_ID_OPERATE,
                        context.getString(R.string.operate_group_name)
                    );
                NotificationManagerDelegate.getInstance().updateNotificationChannelGroupForPackage(pkgName, uid, channelGroupOperate);
            }
        }
    }


    /**
     * 渠道信息修改，渠道参数，渠道名称，渠道描述
     *
     * @param channel  渠道
     * @param params   渠道配置
     * @param channelId 渠道id
     * @param channelCreate 是否是创建
     */
    public void applyChannelSettings(Object channel, NotifyParams params, String channelId, boolean channelCreate) {
        if (channel != null && params != null) {
            // Names are set only at creation, and only for the known channel ids; unknown ids keep
            // the name given in newNotificationChannel. On config updates the name is never
            // touched.
            if (channelCreate){
                {
                    if (TextUtils.equals(channelId, CHANNEL_GENERAL)) {
                        NotificationChannelDelegate.getInstance().setName(channel, context.getString(R.string.app_name));
                    } else if (TextUtils.equals(channelId, StringUtils.concat(CHANNEL_PUSH_PREV, 0))) {
                        NotificationChannelDelegate.getInstance().setName(channel, context.getString(R.string.vpush_general));
                    } else if (TextUtils.equals(channelId, StringUtils.concat(CHANNEL_PUSH_PREV, 1))) {
                        NotificationChannelDelegate.getInstance().setName(channel, context.getString(R.string.vpush_account));
                    } else if (TextUtils.equals(channelId, StringUtils.concat(CHANNEL_PUSH_PREV, 2))) {
                        NotificationChannelDelegate.getInstance().setName(channel, context.getString(R.string.vpush_subtle));
                    } else if (TextUtils.equals(channelId, StringUtils.concat(CHANNEL_PUSH_PREV, 4))) {
                        NotificationChannelDelegate.getInstance().setName(channel, context.getString(2131361805));
                    } else if (TextUtils.equals(channelId, StringUtils.concat(CHANNEL_PUSH_PREV, 6))) {
                        NotificationChannelDelegate.getInstance().setName(channel, context.getString(2131361799));
                    } else if (TextUtils.equals(channelId, StringUtils.concat(CHANNEL_PUSH_PREV, 7))) {
                        NotificationChannelDelegate.getInstance().setName(channel, context.getString(R.string.vpush_am_channel_name));
                    }
                }
            }

            //设置描述
            String subTitle = params.getSubtitle();
            // An empty description or group id leaves the channel's current value in place.
            if (!TextUtils.isEmpty(subTitle)) {
                NotificationChannelDelegate.getInstance().setDescription(channel, subTitle);
            }
            //设置渠道组
            String jumTarget = params.getJumpTarget();
            if (!TextUtils.isEmpty(jumTarget)) {
                NotificationChannelDelegate.getInstance().setGroup(channel, jumTarget);
            }
            //设置声音
            Uri sound = params.getIconUri();
            // The sound is always set, even when the config gives no URI, so a missing sound
            // replaces any earlier one with null.
            NotificationChannelDelegate.getInstance().setSound(channel, sound, null);

            //设置渠道的指示灯
            boolean silent = params.getSilent();
            // The light colour is applied only when lights are enabled, and the vibration pattern
            // only when vibration is enabled.
            NotificationChannelDelegate.getInstance().enableLights(channel, silent);
            if (silent) {
                int priority = params.getPriority();
                NotificationChannelDelegate.getInstance().setLightColor(channel, priority);
            }
            boolean clearable = params.getClearable();
            NotificationChannelDelegate.getInstance().enableVibration(channel, clearable);
            //设置震动相关
            if (clearable) {
                long[] msgIds = params.getMsgIds();
                NotificationChannelDelegate.getInstance().setVibrationPattern(channel, msgIds);
            }

            //设置角标、免打扰、锁屏可视性
            boolean autoCancel = params.getAutoCancel();
            NotificationChannelDelegate.getInstance().setShowBadge(channel, autoCancel);
            boolean showOnLock = params.getShowOnLock();
            NotificationChannelDelegate.getInstance().setBypassDnd(channel, showOnLock);
            int badgeCount = params.getBadgeCount();
            NotificationChannelDelegate.getInstance().setLockscreenVisibility(channel, badgeCount);

        }
    }

    /**
     * 更新渠道
     */
    public boolean updateChannel(String packageName, int uid, NotificationChannel channel) {
        // Thin pass-through to the manager delegate; the boolean is the delegate's result.
        return NotificationManagerDelegate.getInstance().updateNotificationChannelForPackage(packageName, uid, channel);
    }

    /**
     * 判断NotifyParams数据变化，是否需要更新渠道
     *
     * @param newParams 新的配置
     * @param oldParams 当前的配置
     * @return 是否变化
     */
    private boolean isChannelChanged(NotifyParams newParams, NotifyParams oldParams) {
        // Returns true when any compared field differs. If either side is null it returns false,
        // so no update is made.
        if (newParams != null && oldParams != null) {
            if (newParams.getAppId().equals(oldParams.getAppId())
                    && newParams.getAlias().equals(oldParams.getAlias())
                    && newParams.getMsgType() == oldParams.getMsgType()
                    && newParams.getSubtitle().equals(oldParams.getSubtitle())
                    && newParams.getJumpTarget().equals(oldParams.getJumpTarget())
                    && newParams.getExtra().equals(oldParams.getExtra())
                    && String.valueOf(newParams.getSilent()).equals(String.valueOf(oldParams.getSilent()))
                    && newParams.getPriority() == oldParams.getPriority()
                    && String.valueOf(newParams.getClearable()).equals(String.valueOf(oldParams.getClearable()))
                    && Arrays.toString(newParams.getMsgIds()).equals(Arrays.toString(oldParams.getMsgIds()))
                    && String.valueOf(newParams.getAutoCancel()).equals(String.valueOf(oldParams.getAutoCancel()))
                    && String.valueOf(newParams.getShowOnLock()).equals(String.valueOf(oldParams.getShowOnLock()))
                    && newParams.getBadgeCount() == oldParams.getBadgeCount()) {
                Uri newIconUri = newParams.getIconUri();
                Uri oldIconUri = oldParams.getIconUri();
                // When every other field matches, only the sound decides: one URI null and the
                // other not, or two non-null URIs with different paths, counts as a change.
                int what = 0;
                if ((newIconUri == null && oldIconUri != null)
                        || (newIconUri != null && oldIconUri == null)
                        || (newIconUri != null && newIconUri.getPath().equals(oldIconUri.getPath()) == false)) {
                    what = 1;
                }
                return what == 1;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 通知栏渠道关闭，渠道结果回调
     */
    public void reportChannelClosed(String packageName, int uid, int channelType, String channelId, int msgId, IPushInterface.HandleResultListener callBack) {
        // Chooses the result code: one fixed package name gets 2256 and every other package gets
        // 2123.
        int code = "com.vivo.are".equals(packageName) ? 2256 : 2123;
        // A type 0 channel that was recorded as switched off at creation overrides the code with
        // 2333.
        if (channelType == 0 && PushEngineProxy.getInstance().hasCreateOperateChannelOff(packageName, uid)) {
            code = 2333;
        }
        String closedCause = StringUtils.concat(packageName, " app Notify channel is closed!!! channelId:", channelId);
        Logger2.warn(TAG, closedCause);
        ReportManager.getInstance().postResult(callBack, code, closedCause, msgId);
    }

    /**
     * 按渠道配置为应用创建缺失的渠道
     */
    public void createChannelsForPackage(int userId, String packageName) {
        // Nothing happens for an empty package name or a package that AppInfoManager doesn't know.
        if (!TextUtils.isEmpty(packageName)) {
            AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(userId, packageName);
            if (appInfo != null) {
                // Holds the config lock for the whole loop, so a reload waits until every channel
                // for this package has been checked.
                synchronized (channelConfigs) {
                    int count = channelConfigs.size();
                    if (count > 0) {
                        for (int index = 0; index < count; index++) {
                            int channelType = channelConfigs.keyAt(index);
                            NotifyParams params = channelConfigs.get(channelType);
                            if (params != null) {
                                String channel;
                                if (channelType == 3) {
                                    channel = CHANNEL_GENERAL;
                                } else {
                                    channel = StringUtils.concat(CHANNEL_PUSH_PREV, channelType);
                                }
                                try {
                                    if (findChannel(packageName, appInfo.getUid(), channel) == null) {
                                        createChannel(packageName, appInfo.getUid(), channelType, channel);
                                    }
                                } catch (Exception e) {
                                    Logger2.printThrowable(TAG, e);
                                    // A lookup failure stops creating the remaining types for this
                                    // package.
                                    return;
                                }
                            }
                        }
                    } else {
                        // With no config loaded, the package still gets a GENERAL channel.
                        try {
                            if (findChannel(packageName, appInfo.getUid(), CHANNEL_GENERAL) == null) {
                                createChannel(packageName, appInfo.getUid(), 3, CHANNEL_GENERAL);
                            }
                        } catch (Exception e) {
                            Logger2.printThrowable(TAG, e);
                        }
                    }
                }
            }
        }
    }

    private String createChannel(
            String packageName, int uid, int channelType, String standardChannelId) throws Exception {
        String newStandardChannelId = null;
        // Reads channelConfigs without its lock; when createChannelsForPackage calls this method,
        // the caller already holds the lock.
        NotifyParams notifyParams = channelConfigs.get(channelType);
        if (notifyParams != null && !TextUtils.isEmpty(standardChannelId)) {
            try {
                Object newChannelObject;
                newChannelObject = newNotificationChannel(packageName, uid, channelType, notifyParams, standardChannelId);
                if (newChannelObject == null) return null;
                // true makes applyChannelSettings set the localized channel name as well as the
                // config values.
                applyChannelSettings(newChannelObject, notifyParams, standardChannelId, true);
                NotificationManagerDelegate.getInstance().
                        ensureChannelsForPackage(packageName, uid, newChannelObject);
                // Recording the package lets config updates and locale changes revisit it later.
                saveChannelRecord(AppUtils.uidToUserId(uid), packageName);
                // Importance NONE right after creation happens when newNotificationChannel forced
                // it, or when the framework kept a user-disabled channel; the caller then gets
                // CHANNEL_SUPER_CLOSED.
                if (NotificationChannelDelegate.getInstance().getImportance(newChannelObject) == NotificationManager.IMPORTANCE_NONE) {
                    //创建后渠道开关是关闭的
                    recordOperateChannelOff(channelType, packageName, AppUtils.uidToUserId(uid));
                    newStandardChannelId = CHANNEL_SUPER_CLOSED;
                } else {
                    newStandardChannelId = standardChannelId;
                }
            } catch (Exception e) {
                // If creation fails, the existing VPUSH_CHANNEL_ID channel's state is reported and
                // no channel is created. If that channel is missing, its id is returned anyway.
                Logger2.warnWithThrowable(TAG, "create channel failed!!! use vivo_push_channel", e);
                Object newChannelObject2 = findChannel(packageName, uid, VPUSH_CHANNEL_ID);
                if (newChannelObject2 != null) {
                    int importance2 = NotificationChannelDelegate.getInstance().getImportance(newChannelObject2);
                    Logger2.debug(TAG, StringUtils.concat("vPush channel importance:", importance2));
                    newStandardChannelId = (importance2 == NotificationManager.IMPORTANCE_NONE) ? CHANNEL_SUPER_CLOSED : VPUSH_CHANNEL_ID;
                } else {
                    newStandardChannelId = VPUSH_CHANNEL_ID;
                }
            }
        } else if (VPUSH_CHANNEL_ID.equals(standardChannelId)) {
            // Built-in default: high importance, green light, public on the lockscreen, vibration
            // on.
            Object newChannelObject3 = NotificationChannelDelegate
                    .getInstance().createChannel(VPUSH_CHANNEL_ID, context.getString(R.string.vpush_channel_name),
                            NotificationManager.IMPORTANCE_HIGH);
            if (newChannelObject3 != null) {
                NotificationChannelDelegate.getInstance().setLightColor(newChannelObject3, Color.GREEN);
                NotificationChannelDelegate.getInstance().setLockscreenVisibility(newChannelObject3, Notification.VISIBILITY_PUBLIC);
                NotificationChannelDelegate.getInstance().enableVibration(newChannelObject3, true);
                NotificationManagerDelegate.getInstance().ensureChannelsForPackage(packageName, uid, newChannelObject3);
                saveChannelRecord(AppUtils.uidToUserId(uid), packageName);
            }
            newStandardChannelId = standardChannelId;
        } else if (CHANNEL_GENERAL.equals(standardChannelId)) {
            // Built-in GENERAL default: the app's name at low importance, with no other settings.
            Object newChannelObject4 = NotificationChannelDelegate
                    .getInstance().createChannel(CHANNEL_GENERAL, context.getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_LOW);
            if (newChannelObject4 != null) {
                NotificationManagerDelegate.getInstance().ensureChannelsForPackage(packageName, uid, newChannelObject4);
                saveChannelRecord(AppUtils.uidToUserId(uid), packageName);
            }
            newStandardChannelId = standardChannelId;
        }
        return newStandardChannelId;
    }

    /**
     * 获取消息要使用的渠道id，渠道关闭时回调结果
     */
    public String getChannelStandardId(AppInfo appInfo, AppInfo proxyAppInfo,
        IPushInterface.Message message, IPushInterface.HandleResultListener callBack) {
        // The notify id of the message is passed to the closed-channel report.
        int notifyId = message.getNotifyId();
        String newChannelId;
        int uid;
        String channelId;
        int customType;
        String packageName;
        // A proxy app always uses its GENERAL channel (type 3), and the message's channel fields
        // are ignored.
        if (proxyAppInfo != null) {
            packageName = proxyAppInfo.getPkgName();
            uid = proxyAppInfo.getUid();
            newChannelId = checkChannelSwitchOrCreate(packageName, uid, 3, CHANNEL_GENERAL);
            channelId = CHANNEL_GENERAL;
            customType = 3;
        } else if (appInfo != null) {
            // 渠道优先级：客户端自定义渠道 > 消息指定渠道 > GENERAL兜底
            packageName = appInfo.getPkgName();
            uid = appInfo.getUid();
            customType = -1;
            channelId = null;
            newChannelId = null;
            // A null result moves on to the next candidate. CHANNEL_SUPER_CLOSED is not null, so a
            // closed custom channel ends the search and is reported.
            if (message.hasCustomChannel()) {
                customType = message.getCustomChannelType();
                channelId = message.getCustomChannelId();
                newChannelId = checkChannelSwitchOrCreate(packageName, uid, customType, channelId);
            }
            if (newChannelId == null) {
                customType = message.getChannelType();
                channelId = message.getChannelId();
                newChannelId = checkChannelSwitchOrCreate(packageName, uid, customType, channelId);
            }
            // GENERAL is the last resort. Its result, possibly null, is returned as it is.
            if (newChannelId == null) {
                //兜底渠道
                newChannelId = checkChannelSwitchOrCreate(packageName, uid, 3, CHANNEL_GENERAL);
                customType = 3;
                channelId = CHANNEL_GENERAL;
            }
        } else {
            // With neither app info given, the result is null and nothing is reported.
            customType = -1;
            newChannelId = null;
            packageName = null;
            channelId = null;
            uid = -1;
        }
        // channel是否关闭的上报，上报使用传递的渠道，以便区分失败原因
        if (CHANNEL_SUPER_CLOSED.equals(newChannelId)) {
            reportChannelClosed(packageName, uid, customType, channelId, notifyId, callBack);
        }
        return newChannelId;
    }



    /**
     * 记录应用并确保存在vivo_push_channel渠道
     */
    public boolean ensureVivoPushChannel(int userId, String pkgName) {
        // The package is recorded before the app lookup, so it is recorded even when the method
        // later returns false.
        if (!TextUtils.isEmpty(pkgName)) {
            saveChannelRecord(userId, pkgName);
            AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(userId, pkgName);
            if (appInfo != null) {
                try {
                    Object channelObject = findChannel(pkgName, appInfo.getUid(), VPUSH_CHANNEL_ID);
                    if (channelObject != null) {
                        // An existing channel gets the defaults re-applied only if the user has
                        // not locked any of its fields.
                        if (NotificationChannelDelegate.getInstance().getUserLockedFields(channelObject) == 0) {
                            NotificationChannelDelegate.getInstance().setLightColor(channelObject, Color.GREEN);
                            NotificationChannelDelegate.getInstance().setLockscreenVisibility(channelObject, Notification.VISIBILITY_PUBLIC);
                            NotificationChannelDelegate.getInstance().enableVibration(channelObject, true);
                            NotificationManagerDelegate.getInstance().updateNotificationChannelForPackage(pkgName, appInfo.getUid(), channelObject);
                        }
                    } else {
                        Object newChannelObject = NotificationChannelDelegate
                                .getInstance().createChannel(VPUSH_CHANNEL_ID, context.getString(R.string.vpush_channel_name),
                                        NotificationManager.IMPORTANCE_HIGH);
                        if (newChannelObject != null) {
                            NotificationChannelDelegate.getInstance().setLightColor(newChannelObject, Color.GREEN);
                            NotificationChannelDelegate.getInstance().setLockscreenVisibility(newChannelObject, Notification.VISIBILITY_PUBLIC);
                            NotificationChannelDelegate.getInstance().enableVibration(newChannelObject, true);
                            NotificationManagerDelegate.getInstance().ensureChannelsForPackage(pkgName, appInfo.getUid(), newChannelObject);
                        }
                    }
                    // True means no exception occurred, even if the delegate returned no channel
                    // object to register.
                    return true;
                } catch (Exception e) {
                    Logger2.printThrowable(TAG, e);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 拿到渠道的通知级别
     * @param pkgName 应用包名
     * @param uid 应用的uid
     * @param channelId 渠道id
     * @return 渠道的通知级别，查不到时返回-1
     */
    public int getChannelImportance(String pkgName, int uid, String channelId){
        // -1 covers both a channel that doesn't exist and a failed lookup.
        try {
            Object channelObject = findChannel(pkgName, uid, channelId);
            if (channelObject != null) {
                return NotificationChannelDelegate.getInstance().getImportance(channelObject);
            }
        } catch (Exception e) {
            Logger2.errorWithThrowable(TAG, "getChannelImportance error:", e);
        }
        return -1;
    }


    @Override
    public void onPackageChange(Intent intent) {
        // Only package removal and data-clear events trigger cleanup.
        if (intent != null && (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                || Intent.ACTION_PACKAGE_DATA_CLEARED.equals(intent.getAction()))) {
            Uri uri = intent.getData();
            if (uri != null) {
                String pkgName = uri.getSchemeSpecificPart();
                if (!TextUtils.isEmpty(pkgName)) {
                    // A missing "userId" extra gives -1, which matches no "userId-package" entry,
                    // so only a legacy bare-name entry of the current user could be removed.
                    removeChannelRecord(intent.getIntExtra("userId", -1), pkgName);
                    removeChannelGroup(intent.getIntExtra("userId", -1), pkgName);
                }
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Renaming runs on a thread pool instead of the receiver's handler thread.
        if (intent != null && Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            Logger2.info(TAG, "locale changed");
            ThreadPools.executeAsync(new Runnable() {
                @Override
                public void run() {
                    updateChannelNamesForLocale();
                }
            });
        }
    }

    private void updateChannelNamesForLocale() {
        List<String> packageList;
        List<String> channelGroupList;
        synchronized (FakeNotifyChannelManager.class) {
            String packageNameUser = PushInfoStore.getInstance().getString(KEY_CHANNEL_PACKAGE_NAME, "");
            packageList = StringUtils.split(packageNameUser, ",");
            String channelGroupNameUser = PushInfoStore.getInstance().getString(KEY_CHANNEL_GROUP_PACKAGE_NAME, "");
            channelGroupList = StringUtils.split(channelGroupNameUser, ",");
        }
        Logger2.info(TAG, StringUtils.concat("localeChanged get packageList: ", packageList, " channelGroupList: ", channelGroupList));
        // Group names are refreshed first, then every channel of each recorded package.
        for (String packageNameUser : channelGroupList) {
            String pkgName = getRealPackageName(packageNameUser);
            int userId = parseUserId(packageNameUser);
            AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(userId, pkgName);
            if (appInfo != null) {
                updateNotificationChannelGroupName(pkgName, appInfo.getUid());
            }
        }
        for (String packageNameUser : packageList) {
            int i = 0;
            String packageName = getRealPackageName(packageNameUser);
            int userId = parseUserId(packageNameUser);
            AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(userId, packageName);
            if (appInfo != null) {
                List<Object> channelList = NotificationManagerDelegate.getInstance().getNotificationChannelsForPackage(packageName, appInfo.getUid(), false);
                if (channelList == null) {
                    Logger2.error(TAG, "framework unSupport multi-channel!!!");
                    // A null channel list ends the loop for all remaining packages, not just this
                    // one.
                    break;
                }
                for (Object channel : channelList) {
                    if (channel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String channelId = NotificationChannelDelegate.getInstance().getId(channel);
                        boolean flag = false;
                        if (TextUtils.equals(channelId, CHANNEL_GENERAL)) {
                            NotificationChannelDelegate.getInstance().setName(channel, context.getString(R.string.app_name));
                            flag = true;
                        } else if (TextUtils.equals(channelId, StringUtils.concat(CHANNEL_PUSH_PREV, 0))) {
                            NotificationChannelDelegate.getInstance().setName(channel, context.getString(R.string.vpush_general));
                            flag = true;
                        } else if (TextUtils.equals(channelId, StringUtils.concat(CHANNEL_PUSH_PREV, 1))) {
                            NotificationChannelDelegate.getInstance().setName(channel, context.getString(R.string.vpush_account));
                            flag = true;
                        } else if (TextUtils.equals(channelId, StringUtils.concat(CHANNEL_PUSH_PREV, 2))) {
                            NotificationChannelDelegate.getInstance().setName(channel, context.getString(R.string.vpush_subtle));
                            flag = true;
                        } else if (TextUtils.equals(channelId, VPUSH_CHANNEL_ID)) {
                            NotificationChannelDelegate.getInstance().setName(channel, context.getString(R.string.vpush_channel_name));
                            flag = true;
                        } else if (TextUtils.equals(channelId, StringUtils.concat(CHANNEL_PUSH_PREV, 4))) {
                            NotificationChannelDelegate.getInstance().setName(channel, context.getString(2131361805));
                            flag = true;
                        } else if (TextUtils.equals(channelId, StringUtils.concat(CHANNEL_PUSH_PREV, 6))) {
                            NotificationChannelDelegate.getInstance().setName(channel, context.getString(2131361799));
                            flag = true;
                        } else if (TextUtils.equals(channelId, StringUtils.concat(CHANNEL_PUSH_PREV, 7))) {
                            NotificationChannelDelegate.getInstance().setName(channel, context.getString(R.string.vpush_am_channel_name));
                            flag = true;
                        }
                        if (flag) {
                            i++;
                        }
                        // Every channel is written back, renamed or not.
                        NotificationManagerDelegate.getInstance().updateNotificationChannelForPackage(packageName, appInfo.getUid(), channel);
                        // Eight ids are handled above, so after eight renames the rest of this
                        // package's channels cannot match and the scan stops.
                        if (i >= 8) {
                            break;
                        }
                    }
                }
            }
        }
    }

    private String getRealPackageName(String packageNameUser) {
        List<String> packageNameInfos = StringUtils.split(packageNameUser, "-");
        // "10-com.example.app" gives "com.example.app"; an entry that doesn't split into exactly
        // two parts is returned whole.
        return (packageNameInfos.size() == 2) ? packageNameInfos.get(1) : packageNameUser;
    }

    /**
     * 返回当前的渠道配置
     */
    public SparseArray<NotifyParams> getChannelConfigs() {
        // Returns the live shared array rather than a copy, and without taking its lock.
        return channelConfigs;
    }

    /**
     * 记录创建过渠道的应用
     * @param userId 用户id
     * @param packageName 应用包名
     */
    private void saveChannelRecord(int userId, String packageName) {
        // A second call for the same "userId-package" entry changes nothing.
        if (!TextUtils.isEmpty(packageName)) {
            synchronized (FakeNotifyChannelManager.class) {
                String packageNameUser = PushInfoStore.getInstance().getString(KEY_CHANNEL_PACKAGE_NAME, "");
                List<String> packageList = StringUtils.split(packageNameUser, ",");
                String myRealName = StringUtils.concat(userId, "-", packageName);
                if (!packageList.contains(myRealName)) {
                    // A legacy entry holding only the package name is replaced by the
                    // user-prefixed form when it belongs to the current user.
                    if (packageList.contains(packageName)
                            && userId == AppUtils.getMyUserId()) {
                        packageList.remove(packageName);
                    }
                    packageList.add(myRealName);
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String realUserPackage : packageList) {
                        if (!TextUtils.isEmpty(realUserPackage)) {
                            stringBuilder.append(realUserPackage).append(",");
                        }
                    }
                    // The list always contains myRealName, so the builder is never empty; the
                    // substring drops the trailing comma.
                    PushInfoStore.getInstance().putString(KEY_CHANNEL_PACKAGE_NAME, stringBuilder.substring(0, stringBuilder.length() - 1));
                }
            }
        }
    }

    /**
     * 移除记录信息，应用卸载，清除数据
     */
    private void removeChannelRecord(int userId, String packageName) {
        // Removes either the "userId-package" entry or, for the current user, a legacy bare-name
        // entry. If neither matches, packageName becomes null and nothing is written.
        if (!TextUtils.isEmpty(packageName)) {
            synchronized (FakeNotifyChannelManager.class) {
                String packageNameUser = PushInfoStore.getInstance().getString(KEY_CHANNEL_PACKAGE_NAME, "");
                List<String> packageList = StringUtils.split(packageNameUser, ",");
                String myRealName = StringUtils.concat(userId, "-", packageName);
                if (packageList.contains(myRealName)) {  //包含
                    packageName = myRealName;
                } else {
                    if (packageList.contains(packageName)
                            && userId == AppUtils.getMyUserId()) { //老的
                        //包名称
                    } else {
                        packageName = null;
                    }
                }
                if (!TextUtils.isEmpty(packageName)) {
                    packageList.remove(packageName);
                    if (packageList.size() > 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String realUserPackage : packageList) {
                            if (!TextUtils.isEmpty(realUserPackage)) {
                                stringBuilder.append(realUserPackage).append(",");
                            }
                        }
                        int size = stringBuilder.length();
                        // When no non-empty entries remain, the key is deleted instead of being
                        // stored as an empty string.
                        if (size > 0) {
                            PushInfoStore.getInstance().putString(KEY_CHANNEL_PACKAGE_NAME, stringBuilder.substring(0, stringBuilder.length() - 1));
                        } else {
                            PushInfoStore.getInstance().remove(KEY_CHANNEL_PACKAGE_NAME);
                        }
                    } else {
                        PushInfoStore.getInstance().remove(KEY_CHANNEL_PACKAGE_NAME);
                    }
                }
            }
        }
    }


    /**
     * Only "userId-package" entries are removed here; group records are never written in the
     * legacy bare-name form.
     */
    private void removeChannelGroup(int userId, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            synchronized (FakeNotifyChannelManager.class) {
                String packageNameUser = PushInfoStore.getInstance().getString(KEY_CHANNEL_GROUP_PACKAGE_NAME, "");
                List<String> packageList = StringUtils.split(packageNameUser, ",");
                String myRealName = StringUtils.concat(userId, "-", packageName);
                if (packageList.contains(myRealName)) {
                    packageList.remove(myRealName);
                    if (packageList.isEmpty()) {
                        PushInfoStore.getInstance().remove(KEY_CHANNEL_GROUP_PACKAGE_NAME);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String realUserPackage : packageList) {
                            if (!TextUtils.isEmpty(realUserPackage)) {
                                stringBuilder.append(realUserPackage).append(",");
                            }
                        }
                        int size = stringBuilder.length();
                        if (size > 0) {
                            Logger2.info(TAG, StringUtils.concat("removeChannelGroup: ", stringBuilder));
                            PushInfoStore.getInstance().putString(KEY_CHANNEL_GROUP_PACKAGE_NAME, stringBuilder.substring(0, stringBuilder.length() - 1));
                        }
                    }
                }
            }
        }
    }

    private void saveChannelGroup(int userId, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            synchronized (FakeNotifyChannelManager.class) {
                String packageNameUser = PushInfoStore.getInstance().getString(KEY_CHANNEL_GROUP_PACKAGE_NAME, "");
                List<String> packageList = StringUtils.split(packageNameUser, ",");
                String myRealName = StringUtils.concat(userId, "-", packageName);
                // A duplicate entry changes nothing; otherwise the list is rewritten without its
                // trailing comma.
                if (!packageList.contains(myRealName)) {
                    packageList.add(myRealName);
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String realUserPackage : packageList) {
                        if (!TextUtils.isEmpty(realUserPackage)) {
                            stringBuilder.append(realUserPackage).append(",");
                        }
                    }
                    int size = stringBuilder.length();
                    if (size > 0) {
                        PushInfoStore.getInstance().putString(KEY_CHANNEL_GROUP_PACKAGE_NAME, stringBuilder.substring(0, stringBuilder.length() - 1));
                        Logger2.info(TAG, StringUtils.concat("saveChannelGroup: ", packageList));
                    }
                }
            }
        }
    }

}
