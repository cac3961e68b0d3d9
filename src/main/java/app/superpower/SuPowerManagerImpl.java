/*
 * Keeps a whitelist of app identities, read from two secure settings, and reports it to the server
 * as MQTT subscription requests, along with entering and leaving the system's super power-save
 * mode. Full uploads go out at once and discard any pending incremental work. A full upload is
 * either every whitelisted app or a single exit record with no app. Single add or remove changes
 * are batched instead: each call cancels the previous delayed task, folds the still-pending
 * objects into a new list and schedules it 3 s later. Objects leave pendingUploadObjs only when
 * the server acknowledges them. Every upload path first checks isSupportSuPower, whose first
 * answer is cached for the life of the object, and several paths run on timer or main-looper
 * threads rather than the caller's.
 */
package app.superpower;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.UserPackageManager;
import com.vivo.push.core.supower.SuPowerChangedReceiver;
import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.push.ListenerRegistry;

import app.callback.StatusListener;

import app.connect.ResultCallback;

import app.device.DeviceInfoManager;

import app.timer.Timer;
import app.timer.TimerManager;

import app.util2.CollectionUtils;
import app.util2.Logger2;

import ad.util.MqttAction;
import ad.util.SubscribeRequest;

/**
 * 超级省电管理实现类
 */
public class SuPowerManagerImpl implements SuPowerController, SuPowerAppRegistry, StatusListener {

    private static final String TAG = "SuPowerImpl";

    /**
     * Secure-settings key for the recommended apps; it is read into the whitelist and also watched
     * for changes by registerRecommendObserver.
     */
    private static final String POWERSAVE_RECOMMEND_KEY = "sps_recommend_apps";

    /**
     * Union of the launcher and recommended app identities; a copy-on-write list, so timer-thread
     * iteration and contains checks never see a concurrent-modification failure while the observer
     * rebuilds it.
     */
    private List<IPushInterface.AppIdentity> whiteList = new CopyOnWriteArrayList<>();

    private BroadcastReceiver powerSaveReceiver;

    /**
     * Timer id of the scheduled incremental upload, or -1 when none is tracked; cancelDelayTask
     * only cancels ids that are zero or greater.
     */
    private volatile int uploadTaskId = VALUE_TASK_DEFUALT;

    private static final int VALUE_TASK_DEFUALT = -1;

    /**
     * Mirrors whether the system property sys.super_power_save equals "on"; it is written by the
     * constructor, the settings observer and enter/exit, and isSuPowerState also requires support.
     */
    private boolean powerSaveMode;

    /**
     * Incremental upload objects that were scheduled but not yet acknowledged; each add/remove
     * folds them into its new batch, and full or exit uploads clear them.
     */
    private List<PowerUploadObj> pendingUploadObjs = new CopyOnWriteArrayList<>();

    private Timer taskScheduler;

    private UserPackageManager pushClient;

    /**
     * One-shot flag set when the mode was already on at construction, consumed by the first
     * onDelay call.
     */
    private boolean uploadInitState = false;

    /**
     * Null until isSupportSuPower first runs, then fixed to that first answer.
     */
    private volatile Boolean supportCache = null;

    public SuPowerManagerImpl(UserPackageManager pushClient, Timer timer) {
        this.pushClient = pushClient;
        this.taskScheduler = timer;

        ListenerRegistry.getInstance().getSuPowerAppCache().register(this);
        ListenerRegistry.getInstance().getStatusCache().register(this);

        //初始化超级省电模式
        powerSaveMode = TextUtils.equals(CollectionUtils.getSystemProperty("sys.super_power_save", "off"), "on");

        // Runs after pushClient is assigned because parsing the settings asks pushClient for the
        // current user id.
        whiteList.addAll(getAllPkgs());

        registerPowerSaveReceiver();
        registerRecommendObserver();

        if (powerSaveMode) {//为了处理超级省电加入缓存需求，连接成功需要做一次上报
            uploadInitState = true;
        }
    }

    @Override
    public synchronized boolean isInWhiteList(IPushInterface.AppIdentity appIdentity) {

        Logger2.debugValues(TAG, "isInWhiteList pkg = ", appIdentity);
        // Defaults to true when there is no list, so a missing whitelist admits every app.
        boolean result = true;
        if (getWhiteList() != null) {
            result = getWhiteList().contains(appIdentity);
            Logger2.debugValues(TAG, "isInWhiteList result = ", result);
        }
        return result;

    }

    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            Context context = PushCoreController.getInstance().getContext();
            if (context != null) {
                // SDK 26 and above use the flags overload with RECEIVER_EXPORTED; any exception is
                // only logged, so construction continues without the receiver, and a null context
                // registers nothing.
                if (Build.VERSION.SDK_INT >= 26) {//8.0以上兼容
                    context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    context.registerReceiver(receiver, filter);
                }
            }
        } catch (Exception e) {
            Logger2.info(TAG, "register err : " + e.getMessage());
        }
    }

    private void registerPowerSaveReceiver() {
        powerSaveReceiver = new SuPowerChangedReceiver(pushClient);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent.action.super_power_save_send");
        registerReceiver(powerSaveReceiver, intentFilter);
    }

    /**
     * Retries the exit upload once after 3 s, and only if the mode is still off by then; the retry
     * passes a null callback, so its own failure schedules nothing further.
     */
    private void scheduleRetryExit() {
        taskScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                Logger2.debugValues(TAG, "retryUploadExitSpuerPowerModel 定时到达 mIsSpuerPower= ", powerSaveMode);
                if (!powerSaveMode) {
                    syncToServiceExit(null);
                }
            }
        }, 3000L);
    }

    /**
     * Full upload: one object per whitelisted identity with update type 1 and event 1. The delayed
     * batch is cancelled and the pending list emptied first because the full list already reflects
     * the current whitelist. That clearing happens even when the list is empty and nothing is
     * sent. The caller's callback is handed to SuPowerSyncListener.
     */
    private synchronized void syncToServiceByAll(final ResultCallback<PowerUploadObj> model) {

        Logger2.debug(TAG, "syncToServiceByAll  isSuPowerState() =" + isSuPowerState());

        if (!isSupportSuPower()) {
            return;
        }

        List<PowerUploadObj> uploadList = buildUploadObjs(1, 1, getWhiteList());

        cancelDelayTask();

        clearPendingObjs();

        Logger2.debugValues(TAG, "syncToServiceByAll list = ", uploadList);

        if (uploadList != null && uploadList.size() > 0) {

            SubscribeRequest request = new SuPowerSubscription(uploadList);

            MqttAction.getInstance(PushCoreController.getInstance().getContext()).sendRaw(request, new SuPowerSyncListener(model, null));
        }
    }


    /**
     * 退出级省电上报接口
     */
    private void syncToServiceExit(final ResultCallback<PowerUploadObj> model) {

        List<PowerUploadObj> uploadList = new ArrayList<>();

        int deviceState = DeviceInfoManager.getInstance().getDeviceState();

        // An empty package name with the current user id marks the exit record (update type 1,
        // event 2); SuPowerSubscription adds no app info for an empty name, so the payload carries
        // only device state, timestamp and upload type ALL.
        PowerUploadObj suPowerUploadObj = new PowerUploadObj("", pushClient.getMyUserId()
                , 1, 2, deviceState);

        uploadList.add(suPowerUploadObj);

        // Like the full upload, an exit drops any batched incremental changes, because they are
        // cancelled and cleared before sending.
        cancelDelayTask();

        clearPendingObjs();

        Logger2.debugValues(TAG, "syncToServiceExit list = ", uploadList);

        if (uploadList.size() > 0) {

            SubscribeRequest request = new SuPowerSubscription(uploadList);

            MqttAction.getInstance(PushCoreController.getInstance().getContext()).sendRaw(request, new SuPowerSyncListener(model, null));
        }

    }


    /**
     * Returns null for a null identity; the device state is sampled now, so a delayed batch
     * carries the state from when each change was recorded.
     */
    private PowerUploadObj toUploadObj(int updateType, int eventType, IPushInterface.AppIdentity appIdentity) {
        if (appIdentity == null) {
            Logger2.debug(TAG, "appIdentityToSuPowerUploadObj appIdentity isempty");
            return null;
        }
        int deviceState = DeviceInfoManager.getInstance().getDeviceState();
        PowerUploadObj suPowerUploadObj = new PowerUploadObj(appIdentity.getPackageName(), appIdentity.getUserId()
                , updateType, eventType, deviceState);

        Logger2.debugValues(TAG, "appIdentityToSuPowerUploadObj appIdentity =", appIdentity, " SuPowerUploadObj= ", suPowerUploadObj.toString());
        return suPowerUploadObj;
    }


    /**
     * Cancels the tracked delayed upload and resets the id to -1, so a second call right after
     * does nothing.
     */
    private void cancelDelayTask() {
        if (uploadTaskId >= 0) {
            Logger2.debugValues(TAG, "cancelDelayTask can result = ", taskScheduler.cancel(uploadTaskId), " mUploadTaskId= ", uploadTaskId);
            uploadTaskId = VALUE_TASK_DEFUALT;
        }
    }

    /**
     * Synchronized with the other entry points so a batch being merged in add/remove isn't emptied
     * halfway.
     */
    private synchronized void clearPendingObjs() {
        Logger2.debugValues(TAG, "clearIncrementList cancellist = ", pendingUploadObjs);
        pendingUploadObjs.clear();
    }


    /**
     * Launcher apps come first, then recommended apps; duplicates are dropped within one key but
     * an identity listed under both keys appears twice.
     */
    private List<IPushInterface.AppIdentity> getAllPkgs() {
        List<IPushInterface.AppIdentity> allPkgs = new ArrayList<>();
        List<IPushInterface.AppIdentity> whiteList = getSuPowerPkgs(PushCoreController.getInstance().getContext(), "sps_launcher_apps");
        Logger2.debug(TAG, "getAllPkgs whiteList= " + whiteList);
        if (whiteList != null && whiteList.size() > 0) {
            allPkgs.addAll(whiteList);
        }
        List<IPushInterface.AppIdentity> recommendList = getSuPowerPkgs(PushCoreController.getInstance().getContext(), POWERSAVE_RECOMMEND_KEY);
        Logger2.debug(TAG, "getAllPkgs recommendList= " + recommendList);
        if (recommendList != null && recommendList.size() > 0) {
            allPkgs.addAll(recommendList);
        }
        return allPkgs;
    }

    /**
     * Parses a '#'-separated secure setting into identities. For example, "a.b#c.d_999##a.b" gives
     * (a.b, current user) and (c.d, 999); the empty piece is skipped and the second a.b is dropped
     * as a duplicate. A null, empty or "null" value yields an empty list.
     */
    private List<IPushInterface.AppIdentity> getSuPowerPkgs(Context context, String key) {
        List<IPushInterface.AppIdentity> appIdentitys = new ArrayList<>();
        try {
            String appsString = Settings.Secure.getString(context.getContentResolver(), key);
            Logger2.debug(TAG, "getSuPowerPkg key= " + key + " appsString = " + appsString);
            String[] appArray = null;
            if (!TextUtils.isEmpty(appsString) && !"null".equalsIgnoreCase(appsString)) {
                appArray = appsString.split("#");
            }
            if (appArray != null) {
                for (int i = 0; i < appArray.length; i++) {
                    String packageArray = appArray[i];
                    if (!TextUtils.isEmpty(packageArray)) {
                        int userId = pushClient.getMyUserId();
                        // entries ending in "_999" belong to user 999
                        if (packageArray.endsWith("_999")) {
                            // replace removes every "_999" in the entry, not only the trailing
                            // one.
                            packageArray = packageArray.replace("_999", "");
                            userId = 999;
                        }
                        IPushInterface.AppIdentity appIdentity = new IPushInterface.AppIdentity(packageArray, userId);
                        // Duplicates are judged by AppIdentity.equals.
                        if (!appIdentitys.contains(appIdentity)) {
                            appIdentitys.add(appIdentity);
                        }
                    }
                    Logger2.debugValues(TAG, "getSuPowerPkg appArray[i]: ", packageArray);
                }
            }
            return appIdentitys;
        } catch (Exception e) {
            Logger2.error(TAG, "getSuPowerPkg error", e);
            return appIdentitys;
        }
    }

    @Override
    public synchronized void addAppIdentity(IPushInterface.AppIdentity appIdentity) {
        Logger2.debugValues(TAG, "add appIdentity = ", appIdentity);
        Logger2.debugValues(TAG, "add  isSuPowerState() =", isSuPowerState());

        if (!isSupportSuPower()) {
            return;
        }

        // The upload below is built even when the identity was already present, so repeated adds
        // are still reported.
        if (getWhiteList() != null && appIdentity != null && !getWhiteList().contains(appIdentity)) {
            boolean result = getWhiteList().add(appIdentity);
            Logger2.debugValues(TAG, "add result = ", result);
        }

        // A null identity yields a null entry here, which SuPowerSubscription later skips.
        final PowerUploadObj suPowerUploadObj = toUploadObj(2, 1, appIdentity);
        final List<PowerUploadObj> uploadList = new ArrayList<>();
        uploadList.add(suPowerUploadObj);
        cancelDelayTask();
        // Pending objects equal to the new one are left out so the merged batch doesn't send the
        // same change twice; the pending list is then emptied and refilled with the merged batch
        // below.
        if (pendingUploadObjs.size() > 0) {
            for (PowerUploadObj exsits : pendingUploadObjs) {
                if (exsits != null && !exsits.equals(suPowerUploadObj)) {
                    uploadList.add(exsits);
                }
            }
            clearPendingObjs();
        }
        Logger2.debugValues(TAG, "add syncToServiceByUpdate  list = ", uploadList);
        // The returned id is kept so the next add, remove or full upload can cancel this task
        // before it fires.
        uploadTaskId = taskScheduler.schedule(new Runnable() {

            @Override
            public void run() {
                Logger2.debugValues(TAG, "add syncToServiceByUpdate 定时结束开始上报 = ", uploadList);
                if (uploadList != null && uploadList.size() > 0) {
                    SubscribeRequest request = new SuPowerSubscription(uploadList);
                    MqttAction.getInstance(PushCoreController.getInstance().getContext()).sendRaw(request, new SuPowerSyncListener(null, new UploadCallback() {
                        @Override
                        public void onUploadSuccess() {
                            Logger2.debug(TAG, "add onUploadSuccess ");
                            // On acknowledgement, each sent object is removed from pending; on
                            // failure they stay and ride along in the next add/remove batch.
                            for (PowerUploadObj uploadSuccessObj : uploadList) {
                                Logger2.debugValues(TAG, "add uploadSuccessObj= ", uploadSuccessObj);
                                if (pendingUploadObjs.contains(uploadSuccessObj)) {
                                    pendingUploadObjs.remove(uploadSuccessObj);
                                }
                            }
                        }

                        @Override
                        public void onUploadFail(int errorCode) {
                            Logger2.debugValues(TAG, "add onUploadFail code =", errorCode);
                        }
                    }));
                }
            }
        }, 3000L);

        Logger2.debugValues(TAG, "add mUploadTaskId =", uploadTaskId);

        // Added after scheduling, so pending now holds the whole merged batch, including objects
        // carried over from earlier calls.
        pendingUploadObjs.addAll(uploadList);

    }

    @Override
    public synchronized void removeAppIdentity(IPushInterface.AppIdentity appIdentity) {

        Logger2.debug(TAG, "remove  appIdentity = " + appIdentity);
        Logger2.debug(TAG, "remove  isSuPowerState() =" + isSuPowerState());

        if (!isSupportSuPower()) {
            return;
        }

        if (getWhiteList() != null && appIdentity != null) {
            // Removal is reported even when the identity wasn't in the whitelist.
            boolean result = getWhiteList().remove(appIdentity);
            Logger2.debug(TAG, "remove result = " + result);
        }

        final PowerUploadObj suPowerUploadObj = toUploadObj(2, 2, appIdentity);
        final List<PowerUploadObj> uploadList = new ArrayList<>();

        uploadList.add(suPowerUploadObj);
        cancelDelayTask();

        if (pendingUploadObjs.size() > 0) {
            for (PowerUploadObj exsits : pendingUploadObjs) {
                if (exsits != null && !exsits.equals(suPowerUploadObj)) {
                    uploadList.add(exsits);
                }
            }
            clearPendingObjs();
        }

        Logger2.debugValues(TAG, "remove syncToServiceByUpdate  list = ", uploadList);

        uploadTaskId = taskScheduler.schedule(new Runnable() {

            @Override
            public void run() {
                Logger2.debugValues(TAG, "remove syncToServiceByUpdate 定时结束开始上报 = ", uploadList);
                if (uploadList != null && uploadList.size() > 0) {
                    SubscribeRequest request = new SuPowerSubscription(uploadList);
                    MqttAction.getInstance(PushCoreController.getInstance().getContext()).sendRaw(request, new SuPowerSyncListener(null, new UploadCallback() {
                        @Override
                        public void onUploadSuccess() {
                            Logger2.debug(TAG, "remove onUploadSuccess ");
                            for (PowerUploadObj uploadSuccessObj : uploadList) {
                                Logger2.debugValues(TAG, "remove uploadSuccessObj= ", uploadSuccessObj);
                                if (pendingUploadObjs.contains(uploadSuccessObj)) {
                                    pendingUploadObjs.remove(uploadSuccessObj);
                                }
                            }
                        }

                        @Override
                        public void onUploadFail(int errorCode) {
                            Logger2.debugValues(TAG, "remove onUploadFail code =", errorCode);
                        }
                    }));
                }
            }
        }, 3000L);

        Logger2.debugValues(TAG, "remove mUploadTaskId =", uploadTaskId);

        // The whole merged batch becomes pending again until its acknowledgement removes it.
        pendingUploadObjs.addAll(uploadList);
    }

    private synchronized List<IPushInterface.AppIdentity> getWhiteList() {
        return whiteList;
    }

    /**
     * Builds one object per identity with the given types and skips null identities, so a null or
     * empty input gives an empty list.
     */
    private List<PowerUploadObj> buildUploadObjs(int reportType, int type, List<IPushInterface.AppIdentity> appIdentities) {
        List<PowerUploadObj> uploadList = new ArrayList<>();
        if (appIdentities != null && appIdentities.size() > 0) {
            for (IPushInterface.AppIdentity appIdentity : appIdentities) {
                PowerUploadObj suPowerUploadObj = toUploadObj(reportType, type, appIdentity);
                if (suPowerUploadObj != null) {
                    uploadList.add(suPowerUploadObj);
                }
            }
        }
        return uploadList;
    }

    /**
     * Watches only the recommended-apps setting; when it changes, the mode flag and the whole
     * whitelist are reloaded from both keys. A full upload follows only when power-save is active.
     */
    private void registerRecommendObserver() {
        final Context context = PushCoreController.getInstance().getContext();
        ContentObserver recommendChangeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // The observer fires on the main looper and hands the reload to the handler timer
                // with no delay.
                TimerManager.getHandlerTimer().schedule(new Runnable() {
                    @Override
                    public void run() {
                        powerSaveMode = TextUtils.equals(CollectionUtils.getSystemProperty("sys.super_power_save", "off"), "on");
                        // Clear-then-add leaves a short window where readers see an empty list,
                        // and isInWhiteList then returns false.
                        whiteList.clear();
                        whiteList.addAll(getAllPkgs());
                        if (isSuPowerState()) {
                            syncToServiceByAll(null);
                        }
                        Logger2.debugValues(TAG, "onChange, selfChange: ", selfChange, "; SETTINGS_RECOMMEND_APPS: ", Settings.Secure.getString(context.getContentResolver(), POWERSAVE_RECOMMEND_KEY));
                    }
                }, 0L);
            }
        };
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(POWERSAVE_RECOMMEND_KEY), false, recommendChangeObserver);
    }

    @Override
    public boolean isSupportSuPower() {
        if (supportCache != null) {//此值不会改变，所以只取一次,如果第一次是false，后面一直是false
            return supportCache;
        }
        // Support comes from another package's meta-data; only a value whose string form is "1"
        // means supported, while a missing value or an exception caches false.
        Object state = CollectionUtils.getMetaData(PushCoreController.getInstance().getContext(), "com.bbk.SuperPowerSave", "powersave.support.suggest.version");
        if (state != null) {
            try {
                supportCache = "1".equals(state.toString());
                return supportCache;
            } catch (Exception e) {
                Logger2.error(TAG, "isSupportSuPower error ", e);
            }
        }
        supportCache = Boolean.FALSE;
        return supportCache;
    }

    @Override
    public synchronized void syncToService(ResultCallback<PowerUploadObj> callback) {
        Logger2.debug(TAG, "syncToService  isSuPowerState() =" + isSuPowerState());
        if (!isSupportSuPower()) {//是否支持
            return;
        }
        if (isSuPowerState()) {
            syncToServiceByAll(callback);
        } else {
            syncToServiceExit(callback);
        }
    }

    @Override
    public boolean isSuPowerState() {
        // Both conditions are needed, because enterSuperPowerMode sets the flag even on devices
        // without support.
        return isSupportSuPower() && powerSaveMode;
    }

    @Override
    public synchronized void onDelay(int status) {
        Logger2.info(TAG, "onLongConnectSuccess code= " + status + " mUploadInitState= " + uploadInitState);
        if (uploadInitState) {
            if (isSuPowerState()) {
                syncToServiceByAll(null);
            }
            uploadInitState = false;
        }
    }

    @Override
    public void onNotify(int status) {

    }

    @Override
    public void enterSuperPowerMode() {
        powerSaveMode = true;
        Logger2.debug(TAG, "enterSpuerPowerModel");
        Logger2.debug(TAG, "enterSpuerPowerModel  isSuPowerState() =" + isSuPowerState());
        if (!isSupportSuPower()) {
            return;
        }
        syncToServiceByAll(new ResultCallback<PowerUploadObj>() {
            @Override
            public void onFailure(int code, PowerUploadObj obj) {
                Logger2.debugValues(TAG, "enterSpuerPowerModel onFailure code=", code);
            }

            @Override
            public void onSuccess(int code, PowerUploadObj obj) {
                Logger2.debugValues(TAG, "enterSpuerPowerModel onSuccess code=", code);
            }
        });

    }


    @Override
    public void exitSuperPowerMode() {
        powerSaveMode = false;
        Logger2.debug(TAG, "exitSpuerPowerModel");
        Logger2.debug(TAG, "exitSpuerPowerModel  isSuPowerState() =" + isSuPowerState());
        if (!isSupportSuPower()) {
            return;
        }
        syncToServiceExit(new ResultCallback<PowerUploadObj>() {
            @Override
            public void onFailure(int code, PowerUploadObj obj) {
                Logger2.debugValues(TAG, "exitSpuerPowerModel onFailure code=", code);
                scheduleRetryExit();
            }

            @Override
            public void onSuccess(int code, PowerUploadObj obj) {
                Logger2.debugValues(TAG, "exitSpuerPowerModel onSuccess code=", code);
            }
        });
    }
}
