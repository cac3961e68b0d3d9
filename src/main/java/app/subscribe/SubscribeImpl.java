/*
 * Manages app subscription state over a push connection. It binds and unbinds apps, tags and
 * aliases by sending topic requests through MqttAction, and it reports or rewrites the
 * SubscribeItem records held in the BackupApi store. Single-app binds and unbinds go through the
 * SubscribeQueueManager built in the constructor. Batch binds and unbinds are filtered by
 * validity, cooling state and the stored record, then sent as one subscribeBatch or
 * unsubscribeBatch call. reset() and release() run their work on a pool thread, and a per-day
 * counter kept both in memory and in PushSettings caps how many automatic batch subscribes run.
 */
package app.subscribe;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.action.AppActionAdaptor;
import app.platform.MessageUtil;
import app.backup.AppStatusPayloadFactory;
import app.backup.AppStatusSubscribeListener;
import app.backup.BackupApi;
import app.backup.BackupManager;
import app.connect.ResultCallback;
import app.crypto.PushCorePackageUtils;
import app.model.SubscribeItem;
import app.push.DeviceInfoProvider;
import app.push.DependencyManager;
import app.push.PushSettings;
import app.push.config.PushConfig2;
import app.push.command2.AppSubscribeCommand;
import app.push.command2.BaseCommand;
import app.util2.AppLogger;
import app.util2.CollectionUtils;
import app.util2.DateUtils2;
import app.util2.NumberParser;
import app.util2.PackageSelector;
import app.util2.ThreadPools;
import ad.util.MqttAction;
import app.subscribe2.SubscribeListener;
import push.cooling.CoolingManager;
import subscribe.listener.SubscribeAppListener;
import subscribe.listener.UnBindAppListener;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.PushServer;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Throughout the class, a SubscribeItem's getExtra() is used as the package name and getType() as
 * the user id. Stored records are looked up by that pair, and incoming items are checked against
 * the stored one with equals() before any request is sent.
 */
public class SubscribeImpl implements SubscribeManager, SubscribeListener<SubscribeItem> {

    /**
     * Holds every persisted subscription record. Lookups, refreshes, deletions and status
     * write-backs in this class all go through it; the constructor receives a BackupManager and
     * stores it under this interface.
     */
    private BackupApi store;
    /**
     * Serial queue for single-app requests: bindApp enqueues with mode 1 and unBindApp with mode
     * 2, after setting the callback on the item.
     */
    private SubscribeQueueManager subscribeTask;
    private CoolingManager coolingController;
    private PushSettings prefs;
    private DeviceInfoProvider pkgRegistry;
    /**
     * Number of non-empty autoSubscribe batches sent on the date held in autoDate. It is mirrored
     * to prefs after every change so the cap survives a restart.
     */
    private volatile int autoCount = 0;
    /**
     * An empty value means the counter has not been loaded yet, so the next autoSubscribe call
     * reads both date and count from prefs; resetAutoCount puts it back to empty.
     */
    private volatile String autoDate = "";
    private PushConfig2 pushConfig;

    public SubscribeImpl(BackupManager store, CoolingManager coolingManager,
                         PushSettings prefs, DeviceInfoProvider pkgRegistry, PushConfig2 pushConfig) {
        this.store = store;
        this.coolingController = coolingManager;
        this.prefs = prefs;
        // The queue shares this instance's cooling manager and store, so queued requests see the
        // same cooling state and records as the direct paths below.
        this.subscribeTask = new SubscribeQueueManager(coolingController, store);
        this.pkgRegistry = pkgRegistry;
        this.pushConfig = pushConfig;
    }

    @Override
    public SubscribeQueueManager getQueueManager() {
        return subscribeTask;
    }

    @Override
    public void subscribe(final String msg, final int userId, final ResultCallback callback) {
        uploadLocalBindStatus(msg, userId, callback);
    }

    @Override
    public void unsubscribe(final String msg, final int userId) {
        updateLocalBindStatus(msg, userId);
    }

    /**
     * Unbinds stored records whose isPushDisabled() is true, in two batches: one for the current
     * user and one for type 999. Disabled records of any other user are left untouched.
     */
    private void checkSubscribeState() {
        List<SubscribeItem> subscribeItemList = this.store.getAllAppSubscribeItems();
        List<SubscribeItem> unbindList = new ArrayList<>();
        List<SubscribeItem> unbindList999 = new ArrayList<>();
        if (subscribeItemList != null) {
            int userId = PushInterfaceManager.getInstance().getMyUserId();
            Iterator<SubscribeItem> iterator = subscribeItemList.iterator();
            while (iterator.hasNext()) {
                SubscribeItem appSubscribeItem = iterator.next();
                if (appSubscribeItem != null) {
                    AppLogger.info("doSdkMqttOperate 解订阅校验  pkgName = " + appSubscribeItem.getExtra() + " sub status = " + appSubscribeItem.getSubStatus());
                    if (appSubscribeItem.isPushDisabled()) {
                        AppLogger.info("doSdkMqttOperate 解订阅校验  pkgName = " + appSubscribeItem.getExtra() + " UnBindReasonCode = " + appSubscribeItem.getUnbindSourceCode());
                        // A positive unbind reason already on the record is kept; zero or negative
                        // is replaced with 6 so the later report carries a reason.
                        if (appSubscribeItem.getUnbindSourceCode() <= 0) {
                            appSubscribeItem.setUnbindSourceCode(6, false);
                        }
                        // The token is cleared on every collected item, so the batch is sent with
                        // the first item's null token.
                        appSubscribeItem.setSubToken(null);
                        // Separate lists give one unsubscribeBatch and one callback count per user
                        // type.
                        if (appSubscribeItem.getType() == userId) {
                            unbindList.add(appSubscribeItem);
                        } else if (appSubscribeItem.getType() == 999) {
                            unbindList999.add(appSubscribeItem);
                        }
                    }
                }
            }
        }
        // Empty lists send nothing, because unbindList checks the size first.
        unbindList(unbindList);
        unbindList(unbindList999);
    }

    @Override
    public boolean isAppSubscribed(String packageName, int userId) {
        // The record is looked up by package and user only.
        SubscribeItem item = this.store.getBackupAppSubscribeItem(packageName, userId);
        if (item == null) {
            return false;
        }
        // No stored record means false. Otherwise the result is the stored item's
        // isSubscribed(), not the state of any passed-in item.
        return item.isSubscribed();
    }

    @Override
    public void reset() {
        // The three steps run in order on a pool thread: client resubscribe, unbind of disabled
        // records, then the low-frequency reg-id rebind. An exception in one step skips the steps
        // after it and is only logged.
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    //订阅
                    DependencyManager.getInstance().getHelperHolder();
                    subscribeOnConnect(PushCoreController.getInstance().getContext());
                    //client解订阅
                    checkSubscribeState();
                    //低频上报有token订阅应用但后台无token数据
                    uploadInnerRegId();
                } catch (Exception e) {
                    AppLogger.error("SubscribeImpl", "doConnectSuccessBySubscribe error", e);
                }
            }
        });
    }

    @Override
    public void release() {
        // Replays the last stored status-report instructions off the caller's thread.
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                //上报订阅状态
                reUploadLocalStatus();
            }
        });
    }

    /**
     * 订阅app
     */
    @Override
    public int subscribeApp(String subToken, String packageName, int sourceCode, int pushAppType, int userId) {
        // Returns -1 for an empty package or when the store gives back no record. 0 only means the
        // item was handed to bindApp, which may still fail and report through the listener.
        if (TextUtils.isEmpty(packageName)) {
            AppLogger.info("SubscribeImpl", "subscribeApp pkg is empty ");
            return -1;
        }
        // The command carries the subscribe flag, token, package and user. The store builds or
        // refreshes the record from it together with sourceCode.
        BaseCommand command = new AppSubscribeCommand(true, subToken, packageName, userId);
        SubscribeItem appSubscribeItem = this.store.refreshAppSubscribeItem(command.getPackageName(), command, sourceCode);
        if (appSubscribeItem == null) {
            AppLogger.info("SubscribeImpl", "subscribeApp appSubscribeItem is empty ");
            return -1;
        }
        appSubscribeItem.setPushAppType(pushAppType);
        // A SubscribeAppListener made without a count, unlike the batch paths, which pass the list
        // size.
        bindApp(appSubscribeItem, new SubscribeAppListener());
        return 0;
    }

    @Override
    public int unSubscribeApp(String subToken, String packageName, int userId, boolean notify, int sourceCode) {

        if (TextUtils.isEmpty(packageName)) {
            AppLogger.info("SubscribeImpl", "unSubscribeApp() error!!! packageName is empty");
            return -1;
        }
        SubscribeItem appSubscribeItem = this.store.getBackupAppSubscribeItem(packageName, userId);
        // With no stored record, a new one is built from an unsubscribe command, but only for a
        // package that is installed or whitelisted for this user; otherwise the result is -2
        // straight away.
        if (appSubscribeItem == null) {
            AppLogger.info("SubscribeImpl", "unSubscribeApp() error!!!  app is not subscribed local， " + " packageName = " + packageName);
            if (!pkgRegistry.isAppInstalledOrInWhitelist(packageName, userId)) {
                return -2;
            }
            AppSubscribeCommand command = new AppSubscribeCommand(false, subToken, packageName, userId);
            command.setSourceCode(sourceCode);
            appSubscribeItem = this.store.resolveSubscribeItem(packageName, command, sourceCode);
        }
        // A record without a key cannot be unbound through the queue, so this case also returns
        // -2.
        if (appSubscribeItem == null || TextUtils.isEmpty(appSubscribeItem.getKey())) {
            AppLogger.info("SubscribeImpl", "unSubscribeApp() error!!!  app appSubscribeItem isempty or appkey isempty， " + " packageName = " + packageName);
            return -2;
        }
        AppLogger.info("SubscribeImpl", "unSubscribeApp appSubscribeItem ： " + appSubscribeItem.toString());
        // notify, the unbind reason and the token are written onto the item so they travel with it
        // into unBindApp and the queue.
        appSubscribeItem.setNotify(notify);
        appSubscribeItem.setUnbindSourceCode(sourceCode, true);
        appSubscribeItem.setSubToken(subToken);
        unBindApp(appSubscribeItem, new UnBindAppListener());
        return 0;
    }

    /**
     * Rebinds only items whose isSubscribed() is false, marking them app type 0 and bind
     * source 2. The batch then goes through the daily cap in autoSubscribe.
     */
    private void subscribeList(List<SubscribeItem> subItemList) {
        //client订阅
        List<SubscribeItem> bindList = new ArrayList<>();
        for (SubscribeItem appSubscribeItem : subItemList) {
            if (!appSubscribeItem.isSubscribed()) {
                // 绑定来源
                appSubscribeItem.setPushAppType(0);
                appSubscribeItem.setBindSourceCode(2);
                bindList.add(appSubscribeItem);
                AppLogger.info("doSdkMqttOperate  pkgName = " + appSubscribeItem.getExtra() + " sub status = " + appSubscribeItem.getSubStatus() + " unbindsourcecode = " + appSubscribeItem.getUnbindSourceCode());
            }
        }
        // The whole batch counts as one against the daily cap. An empty bindList does not use up a
        // slot, because autoSubscribe ignores empty lists.
        autoSubscribe(bindList);
    }

    /**
     * Runs only while isFixRegIdOpen is set. On the first run it only schedules a random upload
     * time within delayTime hours. Once that time has passed, it rebinds stored items that are
     * subscribed but have no reg id, then schedules the next run exactly delayTime hours later.
     */
    public void uploadInnerRegId() {
        AppLogger.info("SubscribeImpl", "uploadInnerRegId");
        if (pushConfig.isFixRegIdOpen()) {
            long curTime = System.currentTimeMillis();
            //订阅没有regid 并且未反注册 的应用 低频上报regid
            int delayTime = pushConfig.getSubscribeFixDelayTime();
            // A stored time of zero means no run was ever scheduled. Example: delayTime 24 and a
            // random value of 0.5 give now + 0.5 × 3,600,000 × 24 = now + 43,200,000 ms, which is
            // twelve hours. The method then returns without rebinding anything.
            if (prefs.getNextUploadTime() == 0) {
                //首次添加延时上报
                //随机时间,在服务端配置的时间延时内
                long nextTime = curTime + (long) (Math.random() * 3600000L * delayTime);
                prefs.setNextUploadTime(nextTime);
                AppLogger.info("SubscribeImpl", "nextUploadTime=" + nextTime);
                return;
            }
            // Before the due time nothing happens and the schedule is left as it is.
            if (prefs.getNextUploadTime() < curTime) {
                Set<String> pkgSet = pushConfig.getSubscribeFixNoRegIdList();
                if (pkgSet.size() > 0) {
                    List<SubscribeItem> localSubscribeItems;
                    //查询订阅但regid为空的包（包不包含未反注册）
                    if (pkgSet.contains("all")) {
                        localSubscribeItems = store.getAllInnerSubscribeItemsWithNoRegId();
                    } else {
                        List<String> noRegIdList = new ArrayList<>(pkgSet);
                        localSubscribeItems = store.getSubscribeItemsWithNoRegId(noRegIdList);
                    }
                    AppLogger.info("SubscribeImpl", "localSubscribeItems111=" + localSubscribeItems.size() + "localSubscribeItem=" + localSubscribeItems);
                    List<SubscribeItem> bindList = new ArrayList<>();
                    if (localSubscribeItems.size() > 0) {
                        for (SubscribeItem localSubscribeItem : localSubscribeItems) {
                            //过滤未反注册
                            if (localSubscribeItem.isSubscribed() && localSubscribeItem.isPushStatusZero()) {
                                // Bind source 4 makes bindAppList resend even though the stored
                                // item is already subscribed. The token set here becomes the batch
                                // token, because bindAppList uses the first kept item's token.
                                localSubscribeItem.setBindSourceCode(4);
                                localSubscribeItem.setSubToken("Push.PatchUtils");
                                bindList.add(localSubscribeItem);
                            }
                        }
                        //重订阅
                        if (bindList.size() > 0) {
                            // Calls bindAppList directly rather than through autoSubscribe, so
                            // these rebinds do not count against the daily cap.
                            bindAppList(bindList, new SubscribeAppListener(bindList.size()));
                        }
                    }
                }
                //该此上报流程end
                prefs.setNextUploadTime(curTime + delayTime * 3600000L);
            }
        }
    }

    /**
     * 自动订阅
     */
    private synchronized void autoSubscribe(List<SubscribeItem> bindList) {
        if (bindList.size() > 0) {
            int maxCount = pushConfig.getMaxAutoSubscribeCount();
            // Lazy load on the first call after construction or after resetAutoCount.
            if (TextUtils.isEmpty(autoDate)) {
                autoDate = prefs.getCurrentSubscribeDate();
                autoCount = prefs.getAutoSubscribeCount();
            }
            String currentDate = DateUtils2.getTodayDate();
            // On a new day the counter restarts at 0, and both count and date are persisted before
            // the cap is checked.
            if (!currentDate.equals(autoDate)) {
                autoCount = 0;
                prefs.setAutoSubscribeCount(autoCount);
                autoDate = currentDate;
                prefs.setCurrentSubscribeDate(autoDate);
            }
            AppLogger.info("SubscribeImpl", "autoCount=" + autoCount);
            AppLogger.record(PushCoreController.getInstance().getContext(), "autoCount=" + autoCount);
            if (autoCount < maxCount) {
                //订阅
                bindAppList(bindList, new SubscribeAppListener(bindList.size()));
                // The counter rises after bindAppList returns, even if market cooling or the
                // per-item filters meant no request was sent.
                autoCount++;
                prefs.setAutoSubscribeCount(autoCount);
            } else {
                AppLogger.info("SubscribeImpl", "inner app auto subscribe over maxCount");
            }
        }
    }

    /**
     * 解绑
     */
    private void unbindList(List<SubscribeItem> unbindList) {
        // Empty lists are skipped. The listener is told how many items the batch held.
        if (unbindList.size() > 0) {
            unbindAppList(unbindList, new UnBindAppListener(unbindList.size()));
        }
    }

    /**
     * Sends one unsubscribeBatch for the items that pass the filters. A market-wide unsubscribe
     * cooling drops the whole list silently, with no callbacks.
     */
    public void unbindAppList(final List<SubscribeItem> subItemList, ResultCallback callback) {
        if (subItemList == null || subItemList.size() <= 0) {
            return;
        }
        if (coolingController.isMarketUnsubCooling()) {
            AppLogger.d("SubscribeImpl", "unBindAppList isCanSendToService is false");
            return;
        }
        List<String> topicList = new ArrayList<>();
        List<Object> bindAppItemList = new ArrayList<>();
        for (SubscribeItem appSubscribeItem : subItemList) {
            // Per item: null or invalid items, items in cooling for "app/" unsubscribes, and
            // type-1 apps on a system without push support are skipped without any callback.
            if (appSubscribeItem == null || !appSubscribeItem.isValid()) {
                continue;
            }
            int status = this.coolingController.getCoolingState(appSubscribeItem.getExtra(), "app/", false);
            if (status > 0) {
                AppLogger.d("SubscribeImpl", "unBindAppList getUnSubAppCoolingState is " + status + " pkg= " + appSubscribeItem.getExtra());
                continue;
            }
            if (appSubscribeItem.getPushAppType() == 1 && PushInterfaceManager.getInstance().getPushSupportVersion() <= 0) {
                AppLogger.info("SubscribeImpl", "system is not support by bindApp");
                continue;
            }
            appSubscribeItem.setCallback(callback);
            // Topics and items are appended in the same order, so index i of the topic array
            // belongs to item i.
            topicList.add("app/" + appSubscribeItem.getTag());
            bindAppItemList.add(appSubscribeItem);
        }
        if (bindAppItemList.size() > 0) {
            // Every item in the batch is sent under the first kept item's token.
            String subToken = ((SubscribeItem) bindAppItemList.get(0)).getSubToken();
            MqttAction.getInstance(PushCoreController.getInstance().getContext()).unsubscribeBatch(subToken, topicList.toArray(new String[topicList.size()]), bindAppItemList.toArray());
        }
        // An unsubscribe report is made for each item placed in the batch, with its user and
        // unbind reason, whatever the server later answers.
        for (Object bindAppItem : bindAppItemList) {
            SubscribeItem appSubscribeItem = (SubscribeItem) bindAppItem;
            AppActionAdaptor.getInstance().reportUnsubscribe(appSubscribeItem.getExtra(), appSubscribeItem.getType(), appSubscribeItem.getUnbindSourceCode());
        }
    }

    /**
     * Returns items that meet three conditions: the package is no longer registered for their
     * user, the app type does not skip the check, and isSubscribed() is true. Empty or null
     * input gives an empty list.
     */
    private List<SubscribeItem> filterUninstalledItems(List<SubscribeItem> list) {
        List<SubscribeItem> items = new ArrayList<>();
        if (CollectionUtils.isEmpty(list)) {
            AppLogger.info("SubscribeImpl", " checkUnInstallSubItem error list is empty ");
            return items;
        } else {
            for (SubscribeItem subscribeItem : list) {
                if (subscribeItem != null && !TextUtils.isEmpty(subscribeItem.getExtra()) && !MessageUtil.isHybridAppType(subscribeItem.getPushAppType()) && !DependencyManager.getInstance().getCoreSettings().isAppInstalledOrInWhitelist(subscribeItem.getExtra(), subscribeItem.getType()) && subscribeItem.isSubscribed()) {
                    AppLogger.info("SubscribeImpl", " checkUnInstallSubItem subscribeItem= " + subscribeItem);
                    items.add(subscribeItem);
                    // The status is changed on the shared object, so the parseAndReport upload
                    // that follows already sends "1" for these apps.
                    subscribeItem.setSubStatus("1");
                }
            }

            return items;
        }
    }

    @Override
    public void unBindApp(final SubscribeItem appSubscribeItem, ResultCallback callback) {
        if (appSubscribeItem == null) {
            return;
        }
        if (appSubscribeItem.getPushAppType() == 1 && PushInterfaceManager.getInstance().getPushSupportVersion() <= 0) {
            AppLogger.info("SubscribeImpl", "system is not support by bindApp");
            PushServer.getInstance().sendBindResult(false, 101, appSubscribeItem);
            if (!(callback instanceof UnBindAppListener)) {
                bindRequestCallback(101, appSubscribeItem, callback);
            }
            return;
        }
        if (!appSubscribeItem.isValid()) {
            PushServer.getInstance().sendBindResult(false, 10001, appSubscribeItem);
            if (!(callback instanceof UnBindAppListener)) {
                bindRequestCallback(10001, appSubscribeItem, callback);
            }
            return;
        }
        SubscribeItem curAppInfo = this.store.getBackupAppSubscribeItem(appSubscribeItem.getExtra(), appSubscribeItem.getType());
        // A stored record that is not equals() to the request blocks the unbind.
        if (curAppInfo != null && !appSubscribeItem.equals((curAppInfo))) {
            PushServer.getInstance().sendBindResult(false, 10001, appSubscribeItem);
            if (!(callback instanceof UnBindAppListener)) {
                bindRequestCallback(10001, appSubscribeItem, callback);
            }
            return;
        }
        // With no stored record, or one already in sub status one, the unbind is only sent to the
        // server when isUnbindDelayed() is true. Otherwise it is settled locally: result 0 is
        // reported and the item is written to the store.
        if (curAppInfo == null || curAppInfo.isSubStatusOne()) {
            AppLogger.d("SubscribeImpl", "localItem is null or inunbindstate is need send toservice = " + appSubscribeItem.isUnbindDelayed());
            if (!appSubscribeItem.isUnbindDelayed()) {
                AppLogger.d("SubscribeImpl", "localItem is null or inunbindstate do not send unbind to service pkg = " + appSubscribeItem.getExtra());
                PushServer.getInstance().sendBindResult(false, 0, appSubscribeItem);
                if (!(callback instanceof UnBindAppListener)) {
                    bindRequestCallback(0, appSubscribeItem, callback);
                }
                this.store.addOrUpdateBackupApp(appSubscribeItem);
                return;
            }
        }
        // The callback is set on the item so the queue can report the server's result back through
        // it.
        appSubscribeItem.setCallback(callback);
        subscribeTask.enqueue(appSubscribeItem, 2);
    }

    /**
     * Builds candidate items for the current user from package names. A missing record is created
     * through a subscribe command with source 2. Unsubscribed items on a blacklisted SDK version
     * are dropped, and only items that are neither push-disabled nor unbind-retryable are kept. An
     * exception for one package, including from a null record, is logged and the loop goes on.
     */
    private List<SubscribeItem> createClientItems(Context context, Set<String> messageList) {
        List<SubscribeItem> subItemList = new ArrayList<>();
        if (messageList != null) {
            SubscribeItem localItem;
            int userId = PushInterfaceManager.getInstance().getMyUserId();
            for (String packageName : messageList) {
                try {
                    localItem = this.store.getBackupAppSubscribeItem(packageName, userId);
                    if (localItem == null) {
                        AppSubscribeCommand appSubscribeCommand = new AppSubscribeCommand(true, "Push.PatchUtils", packageName, userId);
                        localItem = this.store.refreshAppSubscribeItem(packageName, appSubscribeCommand, 2);
                    }
                    if (!localItem.isSubscribed()) {
                        long sdkVersion = CollectionUtils.getSdkVersion(context, packageName);//Push版本
                        AppLogger.info("SubscribeImpl", "sdkVersion=" + sdkVersion);
                        // Only items whose isSubscribed() is false get the SDK version
                        // blacklist check.
                        if (PackageSelector.isInBlackList(context, sdkVersion)) {
                            AppLogger.info("SubscribeImpl", "pkg is inBlackList:" + packageName);
                            continue;
                        }
                    }
                    if (!localItem.isPushDisabled() && !localItem.isUnbindRetryable()) {
                        subItemList.add(localItem);
                    }
                } catch (Exception e) {
                    AppLogger.error("SubscribeImpl", "create client error", e);
                }
            }
        }
        return subItemList;
    }

    @Override
    public void bindTags(SubscribeItem appSubscribeItem, List<String> tagList, ResultCallback callback) {
        if (appSubscribeItem == null || tagList == null || tagList.size() <= 0) {
            notifyFailure(10001, callback, appSubscribeItem);
            notifyTopicResult(true, 10001, tagList != null ? (ArrayList<String>) tagList : new ArrayList<String>(), appSubscribeItem);
            return;
        }
        String[] topicArray = addTopicPrefix("tag/", tagList);
        // An empty topic array returns without any callback or report.
        if (topicArray.length <= 0) {
            return;
        }
        String packageName = appSubscribeItem.getExtra();
        if (!appSubscribeItem.isValid()) {
            notifyFailure(10001, callback, appSubscribeItem);
            notifyTopicResult(true, 10001, arrayToList(topicArray), appSubscribeItem);
            return;
        }
        Context context = PushCoreController.getInstance().getContext();
        SubscribeItem curAppInfo = this.store.getBackupAppSubscribeItem(packageName, appSubscribeItem.getType());
        if (curAppInfo != null && !appSubscribeItem.equals(curAppInfo)) {
            notifyFailure(10001, callback, appSubscribeItem);
            notifyTopicResult(true, 10001, arrayToList(topicArray), appSubscribeItem);
            return;
        }
        appSubscribeItem.setCallback(callback);
        // The bind methods pass true here and the unbind methods pass false, so subscribe and
        // unsubscribe cooling are checked separately per prefix.
        int status = this.coolingController.getCoolingState(appSubscribeItem.getExtra(), "tag/", true);
        if (status > 0) {
            AppLogger.d("SubscribeImpl", "bindTags isSubAppCooling code =" + status + " pkg= " + packageName);
            notifyFailure(status, callback, appSubscribeItem);
            notifyTopicResult(true, status, arrayToList(topicArray), appSubscribeItem);
            return;
        }
        // The result reaches the callback through the item, since it was set on it just above.
        MqttAction.getInstance(context).subscribe(appSubscribeItem.getSubToken(), topicArray, appSubscribeItem);
    }

    @Override
    public void bindAlias(SubscribeItem appSubscribeItem, List<String> aliasList, ResultCallback callback) {
        if (appSubscribeItem == null || !CollectionUtils.isNotEmpty(aliasList)) {
            notifyFailure(10001, callback, appSubscribeItem);
            notifyTopicResult(true, 10001, aliasList != null ? (ArrayList<String>) aliasList : new ArrayList<String>(), appSubscribeItem);
            return;
        }

        // Every alias is checked before anything is sent. Example: a max of 64 and one alias of 65
        // characters fail the whole list with 30003, and no topic is requested.
        long maxAliasLength = this.pushConfig.getMaxAliasLength();
        for (int i = 0; i < aliasList.size(); i++) {
            if (aliasList.get(i).length() > maxAliasLength) {
                notifyFailure(30003, callback, appSubscribeItem);
                notifyTopicResult(true, 30003, (ArrayList<String>) aliasList, appSubscribeItem);
                return;
            }
        }
        String[] topicArray = addTopicPrefix("ali/", aliasList);

        if (topicArray.length <= 0) {
            return;
        }
        String packageName = appSubscribeItem.getExtra();
        if (!appSubscribeItem.isValid()) {
            notifyFailure(10001, callback, appSubscribeItem);
            notifyTopicResult(true, 10001, arrayToList(topicArray), appSubscribeItem);
            return;
        }
        Context context = PushCoreController.getInstance().getContext();
        SubscribeItem curAppInfo = this.store.getBackupAppSubscribeItem(packageName, appSubscribeItem.getType());
        if (curAppInfo != null && !appSubscribeItem.equals(curAppInfo)) {
            notifyFailure(10001, callback, appSubscribeItem);
            notifyTopicResult(true, 10001, arrayToList(topicArray), appSubscribeItem);
            return;
        }
        // A stored record whose isSubscribed() is false and whose push status is one
        // rejects the alias with 30001.
        if (curAppInfo != null && !curAppInfo.isSubscribed() && curAppInfo.isPushStatusOne()) {
            notifyFailure(30001, callback, appSubscribeItem);
            notifyTopicResult(true, 30001, arrayToList(topicArray), appSubscribeItem);
            return;
        }
        // Only the first alias is compared with the stored alias. A match reports success 0
        // without a server request and without calling the callback.
        if (curAppInfo != null && aliasList.get(0).equals(curAppInfo.getAlias())) {
            notifyTopicResult(true, 0, arrayToList(topicArray), appSubscribeItem);
            return;
        }
        appSubscribeItem.setCallback(callback);
        int status = this.coolingController.getCoolingState(appSubscribeItem.getExtra(), "ali/", true);
        if (status > 0) {
            AppLogger.d("SubscribeImpl", "bindAlias isSubAppCooling code =" + status + " pkg= " + packageName);
            notifyFailure(status, callback, appSubscribeItem);
            notifyTopicResult(true, status, arrayToList(topicArray), appSubscribeItem);
            return;
        }
        MqttAction.getInstance(context).subscribe(appSubscribeItem.getSubToken(), topicArray, appSubscribeItem);
    }

    @Override
    public void bindApp(SubscribeItem appSubscribeItem, ResultCallback callback) {
        if (appSubscribeItem == null) {
            return;
        }
        if (appSubscribeItem.getPushAppType() == 1 && PushInterfaceManager.getInstance().getPushSupportVersion() <= 0) {
            AppLogger.d("SubscribeImpl", "system is not support by bindApp");
            notifyFailure(101, callback, appSubscribeItem);
            return;
        }
        if (!appSubscribeItem.isValid()) {
            notifyFailure(10001, callback, appSubscribeItem);
            return;
        }
        if (appSubscribeItem.isPushStatusOne() && appSubscribeItem.isSystemPackage() && !appSubscribeItem.isSdkVersionSupported()) {
            notifyFailure(8014, callback, appSubscribeItem);
            return;
        }
        //同一个包已在client订阅
        SubscribeItem localSubscribeItem = this.store.getBackupAppSubscribeItem(appSubscribeItem.getExtra(), appSubscribeItem.getType());
        if (localSubscribeItem != null && localSubscribeItem.isSubscribed() && localSubscribeItem.equals(appSubscribeItem)) {
            // A true result from needReSubscribe means no resend is needed. A false result lets
            // the item fall through to the queue with bind source 5.
            if (this.needReSubscribe(appSubscribeItem, localSubscribeItem)) {
                AppLogger.info("SubscribeImpl", "bindApp " + "当前应用已订阅，不需要再次订阅 =" + appSubscribeItem);
                // The short-circuit needs a non-null callback; with a null callback the item is
                // queued even though it is already subscribed.
                if (callback != null) {
                    PushServer.getInstance().sendBindResult(true, 0, appSubscribeItem);
                    // A SubscribeAppListener is not called here; sendBindResult alone carries the
                    // success.
                    if (!(callback instanceof SubscribeAppListener)) {
                        bindRequestCallback(0, appSubscribeItem, callback);
                    }
                    return;
                }
            }
        }
        appSubscribeItem.setCallback(callback);
        subscribeTask.enqueue(appSubscribeItem, 1);
    }

    @Override
    public void bindAppList(List<SubscribeItem> subItemList, ResultCallback callback) {
        if (subItemList == null || subItemList.size() <= 0) {
            return;
        }
        // Market-wide subscribe cooling drops the whole list silently, with no callbacks and no
        // counter change here.
        if (this.coolingController.isMarketSubCooling()) {
            AppLogger.d("SubscribeImpl", "bindAppList isMarketSubCooling ");
            return;
        }
        List<String> topicList = new ArrayList<>();
        List<SubscribeItem> bindAppItemList = new ArrayList<>();
        for (SubscribeItem appSubscribeItem : subItemList) {
            if (appSubscribeItem == null || !appSubscribeItem.isValid()) {//参数无效
                continue;
            }
            String packageName = appSubscribeItem.getExtra();
            int status = this.coolingController.getCoolingState(packageName, "app/", true);
            AppLogger.d("SubscribeImpl", "bindAppList isSubAppCooling code =" + status + " pkg= " + packageName);
            if (status > 0) {//判断是否在冷却期
                continue;
            }
            //同一个包已在client订阅
            SubscribeItem localSubscribeItem = this.store.getBackupAppSubscribeItem(appSubscribeItem.getExtra(), appSubscribeItem.getType());
            // The resend rule only applies when the stored record matches the request; a
            // non-matching or missing record is always sent.
            if (localSubscribeItem != null && localSubscribeItem.equals(appSubscribeItem)) {
                // Bind source 4, set by uploadInnerRegId, forces a resend even when the stored
                // item already reports isSubscribed(). Every other source is skipped in
                // that case.
                if (appSubscribeItem.getBindSourceCode() == 4) {
                    //Push订阅一次
                } else if (localSubscribeItem.isSubscribed()) {
                    //已注册，不需订阅
                    continue;
                }
            }
            appSubscribeItem.setCallback(callback);
            topicList.add("app/" + appSubscribeItem.getTag());
            bindAppItemList.add(appSubscribeItem);
        }
        if (bindAppItemList.size() > 0) {
            // The batch token is the first kept item's token; for example, for uploadInnerRegId
            // batches it is the token set there.
            String subToken = bindAppItemList.get(0).getSubToken();
            MqttAction.getInstance(PushCoreController.getInstance().getContext()).subscribeBatch(subToken, topicList.toArray(new String[topicList.size()]), bindAppItemList.toArray());
        }
    }

    /**
     * 判断是否需要重新订阅
     */
    private boolean needReSubscribe(SubscribeItem appSubscribeItem, SubscribeItem localSubscribeItem) {
        if (appSubscribeItem.getBindSourceCode() != 1
                || !(appSubscribeItem.isPushStatusOne()
                || appSubscribeItem.isPushStatusTwo()
                || pushConfig.isInReSubscribeInnerClientWhiteList(appSubscribeItem.getExtra()))) {
            return true;
        }
        long localSubscribeTime = NumberParser.parseLong(localSubscribeItem.getAppExt());
        Context applicationContext = PushCoreController.getInstance().getContext();
        int currSubscribeInterval = ServerConfigManagerImpl.getInstance(applicationContext).getReSubscribeIntervalDay();
        //超过重订阅间隔天数 支持重订阅
        if (System.currentTimeMillis() - localSubscribeTime > currSubscribeInterval * 86400000L) {
            appSubscribeItem.setBindSourceCode(5);
            AppLogger.d("SubscribeImpl", "re subscribe pkg" + appSubscribeItem.getExtra());
            return false;
        }
        return true;
    }

    /**
     * 回调绑定结果
     */
    private void bindRequestCallback(int code, SubscribeItem appSubscribeItem, ResultCallback callback) {
        if (appSubscribeItem == null) {
            AppLogger.info("SubscribeImpl", "bindRequestCallback error appSubscribeItem is null");
            return;
        }
        if (callback != null) {
            if (code == 0) {
                callback.onSuccess(code, appSubscribeItem);
            } else {
                callback.onFailure(code, appSubscribeItem);
            }
        }
    }

    /**
     * 向服务端发送[主动]解绑请求
     */
    @Override
    public void unBindAlias(SubscribeItem appSubscribeItem, List<String> aliasList, ResultCallback callback) {
        // Mirrors unBindTags with the "ali/" prefix and with unsubscribe cooling. Failures go to
        // onTagDeleteResult, and there are no length, status or same-alias checks as in bindAlias.
        if (appSubscribeItem == null || aliasList == null || aliasList.size() <= 0) {
            notifyFailure(10001, callback, appSubscribeItem);
            notifyTopicResult(false, 10001, aliasList != null ? (ArrayList<String>) aliasList : new ArrayList<String>(), appSubscribeItem);
            return;
        }
        String[] topicArray = addTopicPrefix("ali/", aliasList);
        if (topicArray.length <= 0) {
            return;
        }
        String packageName = appSubscribeItem.getExtra();
        if (!appSubscribeItem.isValid()) {
            notifyFailure(10001, callback, appSubscribeItem);
            notifyTopicResult(false, 10001, arrayToList(topicArray), appSubscribeItem);
            return;
        }
        Context context = PushCoreController.getInstance().getContext();
        SubscribeItem curAppInfo = this.store.getBackupAppSubscribeItem(packageName, appSubscribeItem.getType());
        if (curAppInfo != null && !appSubscribeItem.equals(curAppInfo)) {
            notifyFailure(10001, callback, appSubscribeItem);
            notifyTopicResult(false, 10001, arrayToList(topicArray), appSubscribeItem);
            return;
        }
        appSubscribeItem.setCallback(callback);
        int status = this.coolingController.getCoolingState(appSubscribeItem.getExtra(), "ali/", false);
        if (status > 0) {
            AppLogger.d("SubscribeImpl", "unBindAlias getUnSubAppCoolingState is " + status + " pkg= " + packageName);
            notifyFailure(status, callback, appSubscribeItem);
            notifyTopicResult(false, status, arrayToList(topicArray), appSubscribeItem);
            return;
        }
        MqttAction.getInstance(context).unsubscribe(appSubscribeItem.getSubToken(), topicArray, appSubscribeItem);
    }

    /**
     * 向服务端发送[主动]解绑请求
     */
    @Override
    public void unBindTags(SubscribeItem appSubscribeItem, List<String> tagList, ResultCallback callback) {
        if (appSubscribeItem == null || tagList == null || tagList.size() <= 0) {
            notifyFailure(10001, callback, appSubscribeItem);
            notifyTopicResult(false, 10001, tagList != null ? (ArrayList<String>) tagList : new ArrayList<String>(), appSubscribeItem);
            return;
        }
        String[] topicArray = addTopicPrefix("tag/", tagList);
        if (topicArray.length <= 0) {
            return;
        }
        String packageName = appSubscribeItem.getExtra();
        if (!appSubscribeItem.isValid()) {
            notifyFailure(10001, callback, appSubscribeItem);
            notifyTopicResult(false, 10001, arrayToList(topicArray), appSubscribeItem);
            return;
        }
        Context context = PushCoreController.getInstance().getContext();
        SubscribeItem curAppInfo = this.store.getBackupAppSubscribeItem(packageName, appSubscribeItem.getType());
        if (curAppInfo != null && !appSubscribeItem.equals(curAppInfo)) {
            notifyFailure(10001, callback, appSubscribeItem);
            notifyTopicResult(false, 10001, arrayToList(topicArray), appSubscribeItem);
            return;
        }

        appSubscribeItem.setCallback(callback);
        int status = this.coolingController.getCoolingState(appSubscribeItem.getExtra(), "tag/", false);
        if (status > 0) {
            AppLogger.d("SubscribeImpl", "unBindTags getUnSubAppCoolingState is " + status + " pkg= " + packageName);
            notifyFailure(status, callback, appSubscribeItem);
            notifyTopicResult(false, status, arrayToList(topicArray), appSubscribeItem);
            return;
        }

        MqttAction.getInstance(context).unsubscribe(appSubscribeItem.getSubToken(), topicArray, appSubscribeItem);
    }

    /**
     * Prepends the prefix to every entry. Example: "tag/" with ["news", "sport"] gives
     * ["tag/news", "tag/sport"]. Empty input gives an empty array, and an exception midway is
     * logged, leaving the array only partly prefixed.
     */
    private String[] addTopicPrefix(String topic, List<String> aliasList) {
        if (TextUtils.isEmpty(topic) || aliasList == null || aliasList.size() <= 0) {
            AppLogger.info("SubscribeImpl", "addTopic error topic =" + topic + " list= " + aliasList);
            return new String[0];
        }
        String[] topicList = new String[aliasList.size()];
        try {
            // The array is exactly the list's size, so toArray fills this same array and its
            // return value can be ignored.
            aliasList.toArray(topicList);
            int length = topicList == null ? 0 : topicList.length;
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    topicList[i] = topic + topicList[i];
                }
            }
        } catch (Exception e) {
            AppLogger.error("SubscribeImpl", "addTopic error topic =" + topic + " list= " + aliasList, e);
        }
        return topicList;
    }

    /**
     * Copies into a new ArrayList, the type notifyTopicResult takes; null or empty input gives an
     * empty list.
     */
    private ArrayList<String> arrayToList(String[] topicArray) {
        ArrayList<String> topicList = new ArrayList<>();
        if (topicArray == null || topicArray.length <= 0) {
            AppLogger.info("SubscribeImpl", "arrayToList error arrays isempty");
            return topicList;
        }
        try {
            topicList.addAll(Arrays.asList(topicArray));
        } catch (Exception e) {
            AppLogger.error("SubscribeImpl", "arrayToList error arrays =" + topicArray, e);
        }
        return topicList;
    }

    /**
     * Wraps the list in a one-entry map keyed by the item. For status 0 the map is passed as the
     * success map, otherwise as the failure map, with the other one null. A null appKey names no
     * client, so nothing is sent.
     */
    private void notifyTopicResult(boolean isSetOperate, int status, ArrayList<String> bindPackageList, SubscribeItem appKey) {
        if (appKey == null) {
            return;
        }
        Map<SubscribeItem, ArrayList<String>> resultMap = new HashMap<>();
        resultMap.put(appKey, bindPackageList);
        boolean isSuccess = status == 0;
        // The set flag chooses onTagSetResult or onTagDeleteResult, and the same flag is passed on
        // as the first argument.
        if (isSetOperate) {
            PushServer.getInstance().onTagSetResult(isSetOperate, appKey.getSubToken(), isSuccess ? resultMap : null, isSuccess ? null : resultMap, status);
        } else {
            PushServer.getInstance().onTagDeleteResult(isSetOperate, appKey.getSubToken(), isSuccess ? resultMap : null, isSuccess ? null : resultMap, status);
        }
    }

    /**
     * A null callback is ignored. appKey may be null and is passed on as it is.
     */
    private void notifyFailure(int errorCode, ResultCallback callback, SubscribeItem appKey) {
        if (callback != null) {
            callback.onFailure(errorCode, appKey);
        }
    }

    /**
     * Replays the four stored instructions with the current user and no callback. A non-empty
     * first one is replayed alone; otherwise each non-empty one of the other three is replayed in
     * turn. uploadSubStatus stores each message with its type, so a replay resends the last
     * message of that type.
     */
    private void reUploadLocalStatus() {
        String allStr = prefs.getSubstateInstruction1();
        String instStr = prefs.getSubstateInstruction2();
        String openClientStr = prefs.getSubstateInstruction3();
        String pkgJsonStr = prefs.getSubstateInstruction4();
        int userId = PushInterfaceManager.getInstance().getMyUserId();
        AppLogger.info("SubscribeImpl", "doReUploadLocalAppSubStatusUpload, byAll = " + allStr + "  instruction = " + instStr + " openClient= " + openClientStr + " byPkgs= " + pkgJsonStr + " userId= "+userId);
        if (!TextUtils.isEmpty(allStr)) {
            subscribe(allStr, userId, null);
            return;
        }
        if (!TextUtils.isEmpty(instStr)) {
            subscribe(instStr, userId, null);
        }
        if (!TextUtils.isEmpty(openClientStr)) {
            subscribe(openClientStr, userId, null);
        }
        if (!TextUtils.isEmpty(pkgJsonStr)) {
            subscribe(pkgJsonStr, userId, null);
        }
    }

    /**
     * 底层连接成功, 需要再次进行订阅
     */
    private void subscribeOnConnect(Context context) {
        AppLogger.info("SubscribeImpl", "doSdkMqttOperate, start subscribe client.");
        // On API level 33 and higher, the configured automatic-subscription whitelist is used.
        // Below that, packages with push service receivers are used, and only while the inner-app
        // switch is on. Both paths end in the daily cap of autoSubscribe.
        if (Build.VERSION.SDK_INT >= 33) {
            this.checkAutoSubscribe(context);
            return;
        }
        boolean switchOn = this.pushConfig.isInnerAppActiveSubscriptionSwitchOn();
        AppLogger.info("SubscribeImpl", "doSdkMqttOperate, start subscribe client. switchOn " + switchOn);
        if (switchOn) {
            List<SubscribeItem> subItemList = createClientItems(context, PushCorePackageUtils.getPushServiceReceiverPackages(context));
            subscribeList(subItemList);
        }
    }

    /**
     * 检查自动订阅
     *
     * @param context
     */
    private void checkAutoSubscribe(Context context) {
        // Same filter as subscribeList: unsubscribed candidates are marked app type 0 with bind
        // source 2 and sent as one capped batch.
        AppLogger.info("SubscribeImpl", "checkSubscribe Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);
        List<SubscribeItem> items = createClientItems(context, this.pushConfig.getAutomaticSubscriptionWhitelist());
        List<SubscribeItem> autoSubscribeItems = new ArrayList<>();
        for (SubscribeItem item : items) {
            if (!item.isSubscribed()) {
                item.setPushAppType(0);
                item.setBindSourceCode(2);
                autoSubscribeItems.add(item);

                AppLogger.info("doSdkMqttOperate  pkgName = " + item.getExtra() + " sub status = " + item.getSubStatus());
            }
        }

        this.autoSubscribe(autoSubscribeItems);
    }

    @Override
    public synchronized void resetAutoCount() {
        autoDate = "";
        autoCount = 0;
        AppLogger.info("SubscribeImpl", "autoCount=" + autoCount);
        prefs.setCurrentSubscribeDate(autoDate);
        prefs.setAutoSubscribeCount(autoCount);
    }

    /**
     * @param userId 指定userId，则只上报指定userId的状态。
     */
    private void uploadLocalBindStatus(String msg, int userId, ResultCallback callback) {
        if (TextUtils.isEmpty(msg)) {
            AppLogger.d("SubscribeImpl", "uploadLocalAppBindStatus json is empty");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            int type = jsonObject.optInt("type");
            if (type == 1) {//全量上报（不包含空消息被过滤掉）
                List<SubscribeItem> localAppInfoLists = this.store.getAllAppSubscribeItems();
                parseAndReport(localAppInfoLists, msg, type, userId, callback);
            } else if (type == 2) {//全量上报inner应用（不包含空消息被过滤掉）
                List<SubscribeItem> localAppInfoLists = this.store.getAllInnerAppSubscribeItems();
                parseAndReport(localAppInfoLists, msg, type, userId, callback);
            } else if (type == 3) {//全量上报open应用（不包含空消息被过滤掉）
                List<SubscribeItem> localAppInfoLists = this.store.getAllOpenAppSubscribeItems();
                parseAndReport(localAppInfoLists, msg, type, userId, callback);
            } else if (type == 4) {//指定包名上报
                // Example: {"type":4,"pkgs":["a","b"]} gathers every stored record for a and then
                // b; empty names and packages without records add nothing.
                JSONArray packageArray = jsonObject.getJSONArray("pkgs");
                if (packageArray != null && packageArray.length() > 0) {
                    List<SubscribeItem> localAppInfoLists = new ArrayList<>();
                    for (int i = 0; i < packageArray.length(); i++) {
                        String packageName = packageArray.getString(i);
                        if (!TextUtils.isEmpty(packageName)) {
                            List<SubscribeItem> appInfos = this.store.getBackupsByPkgName(packageName);
                            if (appInfos != null && !appInfos.isEmpty()) {
                                localAppInfoLists.addAll(appInfos);
                            }
                        }
                    }
                    parseAndReport(localAppInfoLists, msg, type, userId, callback);
                } else {
                    AppLogger.d("SubscribeImpl", "uploadLocalAppBindStatus pkgs is empty");
                }
            }
        } catch (JSONException e) {
            AppLogger.error("SubscribeImpl", " uploadLocalAppBindStatus ", e);
        } catch (Exception e) {
            AppLogger.error("SubscribeImpl", " uploadLocalAppBindStatus ", e);
        }
    }

    /**
     * @param userId 0：当前用户，其他值：指定userId。
     */
    private void parseAndReport(final List<SubscribeItem> list, final String msg, final int type, int userId, ResultCallback callback) {
        List<SubscribeItem> unbindAppList;
        if (list == null || list.size() == 0) {
            AppLogger.info("SubscribeImpl", " ParseListAndReport error list is empty ");
            return;
        } else {
            unbindAppList = this.filterUninstalledItems(list);
        }
        AppLogger.d("SubscribeImpl", "ParseListAndReport size of subApps:" + list.size());
        // One topic array serves both uploads.
        String[] tokenArray = new String[]{"substatus/substatus"};
        this.uploadSubStatus(filterByUserId(list, userId), msg, type, callback, tokenArray);
        // 当userId为0的时候，999用户的状态也一起上报。
        if (userId == 0) {
            this.uploadSubStatus(filterByUserId(list, 999), msg, type, callback, tokenArray);
        }
        if (CollectionUtils.isEmpty(unbindAppList)) {
            return;
        }
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                if (unbindAppList != null) {
                    for (SubscribeItem pushRecord : unbindAppList) {
                        if (pushRecord != null && !TextUtils.isEmpty(pushRecord.getExtra())) {
                            AppLogger.d("SubscribeImpl", "ParseListAndReport unbindapp:" + pushRecord);
                            // The unsubscribe uses source 14, notify false and the record's own
                            // user. Only a -2 result falls back to the uninstall path below.
                            int code = SubscribeImpl.this.unSubscribeApp("Push.PackageReplace", pushRecord.getExtra(), pushRecord.getType(), false, 14);
                            // unSubscribeApp returns -2 when there is no usable local record (an
                            // unregistered package or a missing app key). Only then is the
                            // uninstall path used, with extra id "0".
                            if (code == -2) {
                                SubscribeImpl.this.unSubscribeAppByUninstall("Push.PackageReplace", new IPushInterface.AppIdentity(pushRecord.getExtra(), pushRecord.getType()), "0");
                            }
                        }
                    }
                }
            }
        });
    }

    // 过滤指定userId的应用信息
    private List<SubscribeItem> filterByUserId(List<SubscribeItem> list, int userId) {
        List<SubscribeItem> resultList = new ArrayList<>();
        for (SubscribeItem appInfo : list) {
            if (appInfo.getType() == userId) {
                AppLogger.info("SubscribeImpl", "getAppSubscribeItemListWithUserId: " + appInfo.toString());
                resultList.add(appInfo);
            }
        }
        return resultList;
    }

    /**
     * 订阅的状态上报
     */
    private void uploadSubStatus(List<SubscribeItem> list, String msg, int type, ResultCallback callback, String[] tokenArray) {
        if (list.size() > 0) {
            final SubscribeItem[] statusArray = new SubscribeItem[list.size()];
            prefs.setSubstateInstruction(type, msg);
            MqttAction.getInstance(PushCoreController.getInstance().getContext()).subscribeEncoded(null, tokenArray, list.toArray(statusArray), new AppStatusPayloadFactory(), new AppStatusSubscribeListener(list.toArray(statusArray), msg, type, callback));
        }
    }


    /**
     * "operationtype" 1 sets status "3", 2 sets "1", and any other value keeps the status. A
     * negative userId matches every user. A missing "appids" array throws a JSONException, which
     * is caught and logged.
     */
    private void updateLocalBindStatus(String msg, int userId) {
        if (TextUtils.isEmpty(msg)) {
            AppLogger.d("SubscribeImpl", "updateLocalAppBindStatus json is empty");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            int operationType = jsonObject.optInt("operationtype");
            //传appid
            JSONArray appIds = jsonObject.getJSONArray("appids");

            if (appIds != null && appIds.length() > 0) {
                List<String> appIdList = new ArrayList<>();
                for (int i = 0; i < appIds.length(); i++) {
                    String appId = appIds.getString(i);
                    appIdList.add(appId);
                }
                // Sized to the id count, so toArray fills this array in place.
                String[] appIdArray = new String[appIds.length()];
                List<SubscribeItem> subscribeItems = this.store.getAppSubscribeItemsByAppIds(appIdList.toArray(appIdArray));
                if (subscribeItems != null) {
                    for (SubscribeItem item : subscribeItems) {
                        if (item == null) {
                            continue;
                        }
                        // Items of other users are skipped here but remain in the list written
                        // back below, with their status unchanged.
                        if (userId >= 0 && item.getType() != userId) {
                            continue;
                        }
                        String newSubStatus = item.getSubStatus();
                        if (operationType == 1) {
                            // 绑定时将状态设为3
                            newSubStatus = "3";
                        } else if (operationType == 2) {
                            //解绑时clear订阅状态
                            newSubStatus = "1";
                        }
                        if (!TextUtils.equals(item.getSubStatus(), newSubStatus)) {
                            item.setSubStatus(newSubStatus);
                        }
                        AppLogger.info("updateLocalAppBindStatus  pkgName = " + item.getExtra() + " sub status = " + newSubStatus);
                    }
                    //更新包处理
                    this.store.updateBackupDataStatus(subscribeItems);
                }
            }
        } catch (JSONException e) {
            AppLogger.error("SubscribeImpl", " updateLocalAppBindStatus ", e);
        } catch (Exception e) {
            AppLogger.error("SubscribeImpl", " updateLocalAppBindStatus ", e);
        }
    }


    @Override
    public int unSubscribeAppByUninstall(String token, IPushInterface.AppIdentity appIdentity, String extraId) {
        AppLogger.info("SubscribeImpl", "unSubscribeAppByUnInstallAndNoSubscribeData");
        SubscribeItem item = new SubscribeItem("", appIdentity.getPackageName());
        item.setType(appIdentity.getUserId());

        SubscribeItem[] subscribeItems = {item};
        String[] topic = {"app/0"};
        String[] extraIds = {extraId};
        String[] packageNames = {appIdentity.getPackageName()};
        int[] userIds = {appIdentity.getUserId()};

        MqttAction.getInstance(PushCoreController.getInstance().getContext()).unsubscribeForPackages(token, topic, packageNames, extraIds, userIds, subscribeItems);
        AppActionAdaptor.getInstance().reportUnsubscribe(appIdentity.getPackageName(), appIdentity.getUserId(), 13);
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                if (appIdentity != null) {
                    //以反注册为准
                    SubscribeItem oldData = store.getBackupAppSubscribeItem(appIdentity.getPackageName(), appIdentity.getUserId());
                    // A stored record that still has a key is left in place; only a keyless record
                    // is deleted.
                    if (oldData != null && TextUtils.isEmpty(oldData.getKey())) {
                        AppLogger.info("SubscribeImpl", "unSubscribeAppByUnInstallAndNoSubscribeData del olddata =" + oldData);
                        store.delBackupData(appIdentity.getPackageName(), appIdentity.getUserId());
                    }
                }
            }
        });
        return 0;
    }
}
