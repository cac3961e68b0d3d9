/*
 * Decides, per app and user, when to ask the system for a secondly inquiry about an app's
 * notifications, driven by a remote or bundled JSON config. init() loads that config off-thread
 * and subscribes to updates; loadConfig() builds an InquiryConfig and starts or stops tracking,
 * and start() fills the shared records map from the store and registers package and activity
 * listeners. Each shown notification goes through notifyShow on the push engine single thread:
 * shouldSilence filters it, its InquiryRecord is updated, up to three reason bits are computed,
 * and requestInquiry sends the request, reports it and persists the record. Clicks reset an app's
 * counters, and removing a package deletes its record.
 */
package push.inquiry;

import app.config.AppUtils;
import app.config.DeviceUtils;
import app.config.PushContext;
import app.config.UnifiedConfigUtils;
import app.notification.NotificationManagerDelegate;
import app.observer.ProcessObserverManager;
import app.packagechange2.PackageChangeMonitor;
import app.report4.ReportManager;
import app.settings.FocusModeManager;
import app.obmerix.ObmeRixDao;
import app.util2.DateUtils;
import util.AssetUtils;
import app.util2.Logger2;
import app.util2.ThreadPools;

import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.pushservice.utils.receivers.UnifiedConfigReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObmeRixManager implements ProcessObserverManager.ForegroundActivitiesListener, PackageChangeMonitor.PackageChangeListener,
        UnifiedConfigReceiver.ConfigListener {
    /**
     * After the first init() call, later calls return at once.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    private static volatile ObmeRixManager instance;
    /**
     * True between start() and stop(); notifyShow, notifyClick and onPackageChange do nothing
     * while it is false.
     */
    private static final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Keyed by package name plus user id; filled from the store on start() and emptied on stop().
     */
    private static final ConcurrentHashMap<IPushInterface.AppIdentity, InquiryRecord> records = new ConcurrentHashMap<>();
    /**
     * Replaced as a whole by loadConfig; null when nothing is loaded or silentSwitch is not 1.
     * Readers copy it to a local so one check works on a single config.
     */
    private volatile InquiryConfig config;
    /**
     * Once true it is never reset, so the new-phone time is compared only until the device first
     * counts as old.
     */
    private boolean oldDevice;
    private final ObmeRixDao store = new ObmeRixDao(PushContext.getContext());

    /**
     * Returns true when the notification must not be counted. Arguments in order: now, the app's
     * record or null, the public flag, a kind compared with "media", channel id, package, user id,
     * message id, a value whose 3 or 4 skips the channel check, and notify id. Checks stop at the
     * first that matches.
     */
    private boolean shouldSilence(long j, InquiryRecord inquiryRecord, boolean z, String str, String str2, String str3, int i, long j2, int i2, int i3) {
        //判断是否是老设备，72小时之内认为是新设备
        if (!this.oldDevice) {
            // A new-phone time of 0 never makes the device old, so every notification is silenced
            // until that time is known.
            long newPhoneTime = DeviceUtils.getNewPhoneTime();
            //72小时之后为老设备
            if (newPhoneTime != 0 && j - newPhoneTime > 3 * 24 * 60 * 60 * 1000) {
                this.oldDevice = true;
            }
        }
        if (!this.oldDevice) {
            Logger2.d("ObmeRixManager", "new device in 72 hours");
            return true;
        }
        if (z) {
            Logger2.d("ObmeRixManager", "app is show public");
            return true;
        } else if (TextUtils.equals("media", str)) {
            Logger2.d("ObmeRixManager", "is media notification");
            return true;
        } else if (isBlockedByConfig(str2, str3, i, j)) {
            return true;
        } else {
            // With a record, a message id or notify id already seen is a repeat (-1 means none and
            // is not checked), and so is anything within 604800000 ms, seven days, of the day
            // start stored at the last successful inquiry; a lastDate of 0 always passes that
            // test.
            if (inquiryRecord != null) {
                if (j2 != -1 && inquiryRecord.hasMessage(j2)) {
                    Logger2.d("ObmeRixManager", "messageId is repeat");
                    return true;
                } else if (i3 != -1 && inquiryRecord.hasNotifyId(i3)) {
                    Logger2.e("ObmeRixManager", "notifyId is repeat, notifyId:", Integer.valueOf(i3));
                    return true;
                } else if (DateUtils.getTodayStartTime() - inquiryRecord.getLastDate() <= 604800000) {
                    Logger2.d("ObmeRixManager", "last date less than 7 days");
                    return true;
                }
            }
            // The uid is looked up from user id and package before asking the delegate whether the
            // package is muted.
            if (NotificationManagerDelegate.getInstance().isPackageMute(str3, AppUtils.getPackageUid(i, str3))) {
                Logger2.d("ObmeRixManager", "package is mute");
                return true;
            }
            // Values 3 and 4 of this argument count the notification without looking at its
            // channel.
            if (i2 == 3 || i2 == 4) {
                return false;
            } else {
                // A missing channel is taken as importance 0, and importance at or below
                // NotificationManager.IMPORTANCE_LOW (2) is silenced; below API 26 the
                // notification is counted.
                if (Build.VERSION.SDK_INT >= 26) {
                    int i4 = 0;
                    NotificationChannel notificationChannel = (NotificationChannel) NotificationManagerDelegate.getInstance().getNotificationChannel("com.vivo.pushservice", i, str3, str2);
                    if (notificationChannel != null) {
                        i4 = notificationChannel.getImportance();
                    }
                    if (i4 <= 2) {
                        Logger2.d("ObmeRixManager", "notifyShow sound null isShouldVibrate no");
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * Config-level blocks shared by notifyShow and notifyClick: no config, a whitelisted channel
     * or package, a record switched off by setEnabled(false), or a non-zero zen mode from
     * FocusModeManager.
     */
    private boolean isBlockedByConfig(String str, String finalPkg, int i, long j) {
        InquiryConfig inquiryConfig = this.config;
        if (inquiryConfig == null) {
            Logger2.d("ObmeRixManager", "secondlyInquiry config is null");
            return true;
        } else if (inquiryConfig.getWhiteChannels().contains(str) || inquiryConfig.getWhitePkgs().contains(finalPkg)) {
            Logger2.e("ObmeRixManager", "white list channel id:", str, " white pkg:", finalPkg);
            return true;
        } else {
            // Looks the record up in the map itself because notifyClick has none in hand.
            InquiryRecord inquiryRecord = records.get(new IPushInterface.AppIdentity(finalPkg, i));
            if (inquiryRecord != null && !inquiryRecord.isEnabled()) {
                Logger2.d("ObmeRixManager", "app not need silent inquiry");
                return true;
            } else if (FocusModeManager.getInstance().getZenMode() != 0) {
                Logger2.d("ObmeRixManager", "device is in focus mode");
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Double-checked locking; instance is volatile so a thread outside the lock never sees a
     * half-built object.
     */
    public static ObmeRixManager getInstance() {
        if (instance == null) {
            synchronized (ObmeRixManager.class) {
                if (instance == null) {
                    instance = new ObmeRixManager();
                }
            }
        }
        return instance;
    }

    /**
     * With reason 0 it only persists the record. Otherwise it asks the delegate, reports the
     * trigger and resets the counters; j is the day start stored as lastDate on success, while a
     * failed request disables the app until updateEnabled turns it back on. The record is saved in
     * every case.
     */
    private void requestInquiry(int reason, InquiryRecord inquiryRecord, long j, IPushInterface.AppIdentity identity, long j2) {
        if (reason != 0) {
            inquiryRecord.setReason(reason);

            String finalPkg = identity.getPackageName();
            int finalUserId = identity.getUserId();

            int finalUid = AppUtils.getPackageUid(finalUserId, finalPkg);
            boolean requestSecondlyInquiry = NotificationManagerDelegate.getInstance().requestSecondlyInquiry(finalPkg, finalUid, j2);
            // Only reason exactly 1 reports the serialized message window; a combined value such
            // as 3 (1 | 2), or 4, reports the message id.
            if (reason == 1) {
                ReportManager.getInstance().reportTrigger(String.valueOf(finalUserId), finalPkg, inquiryRecord.serializeMessages(), reason);
            } else {
                ReportManager.getInstance().reportTrigger(String.valueOf(finalUserId), finalPkg, String.valueOf(j2), reason);
            }

            Logger2.e("ObmeRixManager", "requestSecondlyInquiry finalPkg:", finalPkg, " reason:", Integer.valueOf(reason),
                    " requestSecondlyInquiry:", Boolean.valueOf(requestSecondlyInquiry));
            // Reset comes after serializeMessages so the report above still carries the messages
            // that triggered it.
            inquiryRecord.reset();
            // lastDate set here makes shouldSilence skip this app for the next seven days.
            if (requestSecondlyInquiry) {
                inquiryRecord.setLastDate(j);
            } else {
                inquiryRecord.setEnabled(false);
            }
        }
        this.store.saveAppNotify(identity.getPackageName(), identity.getUserId(), inquiryRecord);
    }

    /**
     * Returns the reason of the last inquiry request, since reset() does not clear it; 0 when the
     * app has no record.
     */
    public int getReason(String finalPkg, int i) {
        InquiryRecord inquiryRecord = records.get(new IPushInterface.AppIdentity(finalPkg, i));
        return inquiryRecord != null ? inquiryRecord.getReason() : 0;
    }

    private ObmeRixManager() {
    }

    /**
     * initialized is set before the support check, so on an unsupported device later calls also do
     * nothing.
     */
    public void init() {
        if (!initialized.get()) {
            initialized.set(true);
            if (PushContext.isSecondlyInquirySupported()) {
                Logger2.d("ObmeRixManager", "init");
                ThreadPools.runOnCommonThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        ObmeRixManager.this.loadConfig();
                    }
                });
                UnifiedConfigReceiver.getInstance().subscribe(this, null, "SecondlyInquiryConfig");
                DeviceUtils.getNewPhoneTime();
            }
        }
    }

    /**
     * Loads the config synchronously on the calling thread when none is held yet, and returns true
     * only when a config is held and the device model is not in its model list.
     */
    public boolean shouldInquire() {
        if (!PushContext.isSecondlyInquirySupported()) {
            return false;
        }
        if (this.config == null) {
            loadConfig();
        }
        InquiryConfig inquiryConfig = this.config;
        if (inquiryConfig == null || inquiryConfig.getModels() == null) {
            return false;
        }
        return !this.config.getModels().contains(DeviceUtils.getProductModel());
    }

    /**
     * Picks the remote blob or the bundled asset, builds an InquiryConfig from it, then starts or
     * stops tracking. A parse error is logged and leaves the previous config in place for the
     * start/stop check.
     */
    public void loadConfig() {
        String str;
        JSONObject jSONObject = null;
        try {
            byte[] queryConfigBlob = UnifiedConfigUtils.queryConfigBlob("PushEngine", "1", "1.0", "SecondlyInquiryConfig");
            if (queryConfigBlob != null) {
                str = new String(queryConfigBlob);
                String b = AssetUtils.readAssetFile(PushContext.getContext(), "SecondlyInquiryConfig.json");
                if (!TextUtils.isEmpty(b)) {
                    JSONObject jSONObject2 = new JSONObject(str);
                    JSONObject jSONObject3 = new JSONObject(b);
                    // optDouble returns NaN for a missing version and every comparison with NaN is
                    // false, so a missing version on either side selects the asset; remote 2.0
                    // against asset 1.5, or a tie, selects the remote.
                    if (jSONObject2.optDouble("version") >= jSONObject3.optDouble("version")) {
                        jSONObject = jSONObject2;
                    } else {
                        jSONObject = jSONObject3;
                    }
                } else {
                    jSONObject = new JSONObject(str);
                }
            } else {
                // Without a remote blob the asset alone is used; if it is empty too, jSONObject
                // stays null and the config is not changed.
                String b2 = AssetUtils.readAssetFile(PushContext.getContext(), "SecondlyInquiryConfig.json");
                if (!TextUtils.isEmpty(b2)) {
                    jSONObject = new JSONObject(b2);
                }
            }
        } catch (Exception e) {
            Logger2.logException("ObmeRixManager", "loadConfig failed!!!", e);
        }
        if (jSONObject != null) {
            try {
                Logger2.e("ObmeRixManager", "loadConfig:", jSONObject.toString());
                InquiryConfig inquiryConfig = new InquiryConfig();
                // Empty strings are dropped, and a list that ends up empty is not set, leaving the
                // empty default.
                JSONArray optJSONArray = jSONObject.optJSONArray("model");
                if (optJSONArray != null) {
                    List<String> arrayList2 = new ArrayList<>();
                    int length = optJSONArray.length();
                    for (int i = 0; i < length; i++) {
                        String optString = optJSONArray.optString(i);
                        if (!TextUtils.isEmpty(optString)) {
                            arrayList2.add(optString);
                        }
                    }
                    if (arrayList2.size() > 0) {
                        inquiryConfig.setModels(arrayList2);
                    }
                }
                JSONArray optJSONArray2 = jSONObject.optJSONArray("whiteChannel");
                if (optJSONArray2 != null) {
                    List<String> arrayList3 = new ArrayList<>();
                    int length2 = optJSONArray2.length();
                    for (int i2 = 0; i2 < length2; i2++) {
                        String optString2 = optJSONArray2.optString(i2);
                        if (!TextUtils.isEmpty(optString2)) {
                            arrayList3.add(optString2);
                        }
                    }
                    if (arrayList3.size() > 0) {
                        inquiryConfig.setWhiteChannels(arrayList3);
                    }
                }
                JSONArray optJSONArray3 = jSONObject.optJSONArray("whitePkg");
                if (optJSONArray3 != null) {
                    List<String> arrayList4 = new ArrayList<>();
                    int length3 = optJSONArray3.length();
                    for (int i3 = 0; i3 < length3; i3++) {
                        String optString3 = optJSONArray3.optString(i3);
                        if (!TextUtils.isEmpty(optString3)) {
                            arrayList4.add(optString3);
                        }
                    }
                    if (arrayList4.size() > 0) {
                        inquiryConfig.setWhitePkgs(arrayList4);
                    }
                }
                // optInt gives 0 for a missing or unparsable key, and a 0 in any of these except
                // second makes the check below call stop().
                inquiryConfig.setContinueNotifyDay(jSONObject.optInt("continueNotifyDay"));
                inquiryConfig.setAllNotifyDay(jSONObject.optInt("allNotifyDay"));
                inquiryConfig.setAllNotifyNum(jSONObject.optInt("allNotifyNum"));
                inquiryConfig.setContinueNotify(jSONObject.optInt("continueNotify"));
                inquiryConfig.setMinute(jSONObject.optInt("minute"));
                inquiryConfig.setSecond(jSONObject.optInt("second"));
                // Only silentSwitch 1 keeps the new config; any other value clears it, which stops
                // tracking below.
                int optInt = jSONObject.optInt("silentSwitch");
                if (optInt == 1) {
                    this.config = inquiryConfig;
                } else {
                    this.config = null;
                    Logger2.d("ObmeRixManager", "load config silentSwitch is close, silentSwitch: " + optInt);
                }
            } catch (Exception e2) {
                Logger2.e("ObmeRixManager", "load config failed!!!", e2);
            }
        }
        InquiryConfig inquiryConfig2 = this.config;
        // Tracking runs only with a config whose model list lacks this device and whose
        // continueNotifyDay, allNotifyDay, allNotifyNum, continueNotify and minute are all
        // positive; second may be 0.
        if (inquiryConfig2 == null || inquiryConfig2.getModels().contains(DeviceUtils.getProductModel()) || this.config.getContinueNotifyDay() <= 0 || this.config.getAllNotifyDay() <= 0 || this.config.getAllNotifyNum() <= 0 || this.config.getContinueNotify() <= 0 || this.config.getMinute() <= 0) {
            stop();
        } else {
            start();
        }
    }

    private void start() {
        Logger2.d("ObmeRixManager", "start");
        // The started flag turns repeat calls into no-ops, so records are reloaded from the store
        // only when tracking turns on, not on every config update.
        if (!started.get()) {
            started.set(true);
            records.clear();
            records.putAll(this.store.queryAllAppNotify());
            ProcessObserverManager.getInstance().addActivityListener(this, 10000, null);
            PackageChangeMonitor.getInstance().addPackageChangeListener(this, null);
        }
    }

    private void stop() {
        Logger2.d("ObmeRixManager", "stop");
        // Records leave memory but stay in the store, to be reloaded by the next start().
        if (started.get()) {
            started.set(false);
            ProcessObserverManager.getInstance().removeActivityListener(this);
            PackageChangeMonitor.getInstance().removePackageChangeListener(this);
            records.clear();
        }
    }

    /**
     * Only an existing record is changed: it is reset, given the new flag and saved. Passing true
     * lifts the disable set by a failed request.
     */
    public void updateEnabled(String finalPkg, int finalUserId, boolean z) {
        IPushInterface.AppIdentity appIdentity = new IPushInterface.AppIdentity(finalPkg, finalUserId);
        InquiryRecord inquiryRecord = records.get(appIdentity);
        if (inquiryRecord != null) {
            inquiryRecord.reset();
            inquiryRecord.setEnabled(z);
            this.store.saveAppNotify(finalPkg, finalUserId, inquiryRecord);
        }
    }

    public void removeNotifyId(String finalPkg, int finalUserId, int notifyId) {
        InquiryRecord inquiryRecord = records.get(new IPushInterface.AppIdentity(finalPkg, finalUserId));
        if (inquiryRecord != null) {
            inquiryRecord.removeNotifyId(notifyId);
        }
    }

    @Override
    public void onPackageChange(Intent intent) {
        try {
            // For a removed package, the user id comes from the userId extra (-1 when missing) and
            // the package from the data URI, and both the in-memory record and its stored copy are
            // deleted.
            if (started.get() && intent != null && "android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
                int intExtra = intent.getIntExtra("userId", -1);
                Uri data = intent.getData();
                if (data != null) {
                    String encodedSchemeSpecificPart = data.getSchemeSpecificPart();
                    if (!TextUtils.isEmpty(encodedSchemeSpecificPart)) {
                        records.remove(new IPushInterface.AppIdentity(encodedSchemeSpecificPart, intExtra));
                        this.store.deleteAppNotify(encodedSchemeSpecificPart, intExtra);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onForegroundActivitiesChanged(int i, int i2, boolean z, String str, String str2, ComponentName componentName) {
    }

    @Override
    public void onConfigUpdate(String identifier) {
        Logger2.log("ObmeRixManager", "onConfigChange identifier:", identifier);
        // Only the inquiry config identifier triggers a reload, which runs on the common pool
        // rather than the caller's thread.
        if ("SecondlyInquiryConfig".equals(identifier)) {
            ThreadPools.runOnCommonThreadPool(new Runnable() {
                @Override
                public void run() {
                    ObmeRixManager.this.loadConfig();
                }
            });
        }
    }

    /**
     * A click clears the app's counters unless config rules block it; apps without a record are
     * left alone. str2 is the channel id checked against the whitelist, and the work runs on the
     * same push engine single-thread executor as notifyShow.
     */
    public void notifyClick(final String str, final String str2, final int i) {
        final String finalPkg = str;
        Logger2.e("ObmeRixManager", "notifyClick finalPkg:", finalPkg);
        if (started.get() && !TextUtils.isEmpty(finalPkg)) {
            final String packageName = finalPkg;
            ThreadPools.runOnPushEngineSingleThread(new Runnable() {
                @Override
                public void run() {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (!ObmeRixManager.this.isBlockedByConfig(str2, packageName, i, currentTimeMillis)) {
                        IPushInterface.AppIdentity appIdentity = new IPushInterface.AppIdentity(finalPkg, i);
                        InquiryRecord inquiryRecord = ObmeRixManager.records.get(appIdentity);
                        if (inquiryRecord != null) {
                            inquiryRecord.reset();
                            ObmeRixManager.this.store.saveAppNotify(finalPkg, i, inquiryRecord);
                        }
                    }
                }
            });
        }
    }

    /**
     * Argument order: package, message id, channel id, a value checked for 3 or 4, the public
     * flag, a kind compared with "media", user id and notify id.
     */
    public void notifyShow(final String str, final long j, final String str3, final int i, final boolean z, final String str2, final int i2, final int i3) {
        final String packageName = str;
        if (started.get() && !TextUtils.isEmpty(packageName)) {
            ThreadPools.runOnPushEngineSingleThread(new Runnable() {
                @Override
                public void run() {
                    Logger2.e("ObmeRixManager", "notifyShow finalPkg:", packageName, " finalMessageId:", Long.valueOf(j));
                    IPushInterface.AppIdentity appIdentity = new IPushInterface.AppIdentity(packageName, i2);
                    InquiryRecord inquiryRecord = ObmeRixManager.records.get(appIdentity);
                    long currentTimeMillis = System.currentTimeMillis();
                    if (!ObmeRixManager.this.shouldSilence(currentTimeMillis, inquiryRecord, z, str2, str3, str, i2, j, i, i3)) {
                        // The config may have been cleared since shouldSilence ran, so it is read
                        // once here and the run stops when it is null.
                        InquiryConfig inquiryConfig = ObmeRixManager.this.config;
                        if (inquiryConfig == null) {
                            return;
                        }
                        // The first counted notification of an app creates its record.
                        if (inquiryRecord == null) {
                            inquiryRecord = new InquiryRecord();
                            ObmeRixManager.records.put(appIdentity, inquiryRecord);
                        }
                        // The notify-id list is capped at allNotifyNum entries.
                        inquiryRecord.addNotifyId(i3, inquiryConfig.getAllNotifyNum());
                        // Sliding window for burst detection; minute 5 gives 300000 ms. Trimming
                        // before adding keeps the new message and makes firstTime the oldest
                        // message inside the window.
                        long minuteMillis = inquiryConfig.getMinute() * 60 * 1000L;
                        inquiryRecord.trimMessages(minuteMillis, currentTimeMillis);
                        inquiryRecord.addMessage(currentTimeMillis, j);
                        long firstTime = inquiryRecord.getFirstTime();
                        int messageCount = inquiryRecord.getMessageCount();
                        Logger2.e("ObmeRixManager", "firstTime:", Long.valueOf(firstTime), " nowTime:", Long.valueOf(currentTimeMillis), " notifyCount:", Integer.valueOf(messageCount));
                        long spanMillis;
                        int reason;
                        // Bit 1, a burst: with continueNotify 3, second 10 and minute 5, messages
                        // at 0, 20 s and 40 s give count 3 and span 40000 ms, above 10000 and
                        // below 300000, so reason is 1. spanMillis is computed only once the count
                        // passes.
                        if (messageCount >= inquiryConfig.getContinueNotify() && (spanMillis = currentTimeMillis - firstTime) > inquiryConfig.getSecond() * 1000L && spanMillis < minuteMillis) {
                            reason = 1;
                        } else {
                            reason = 0;
                        }
                        // Keeps slots from the start of the day continueNotifyDay - 1 days back,
                        // so continueNotifyDay 3 covers today plus the two days before; the new
                        // slot goes in afterwards and allNotifyNum is read after both.
                        inquiryRecord.removeTimeSlotsBefore(DateUtils.getStartTimeOfDaysAgo(inquiryConfig.getContinueNotifyDay() - 1));
                        inquiryRecord.addTimeSlot(currentTimeMillis, j);
                        int allNotifyNum = inquiryRecord.getAllNotifyNum();
                        long todayStartTime = DateUtils.getTodayStartTime();
                        // dayNum counts consecutive calendar days with a counted notification,
                        // today included.
                        inquiryRecord.updateDayCount(todayStartTime);
                        int dayNum = inquiryRecord.getDayNum();
                        Logger2.e("ObmeRixManager", "allNotifyNum:", Integer.valueOf(allNotifyNum), "dayNum:", Integer.valueOf(dayNum));
                        // Bit 2: at least allNotifyNum notifications inside that day window
                        // together with at least continueNotifyDay consecutive days.
                        if (allNotifyNum >= inquiryConfig.getAllNotifyNum() && dayNum >= inquiryConfig.getContinueNotifyDay()) {
                            reason |= 2;
                        }
                        // Bit 4: the run of consecutive days alone reaching allNotifyDay. Bits
                        // combine, so a burst on a qualifying day can give 1 | 2 | 4 = 7.
                        int finalReason = dayNum >= inquiryConfig.getAllNotifyDay() ? reason | 4 : reason;
                        ObmeRixManager.this.requestInquiry(finalReason, inquiryRecord, todayStartTime, appIdentity, j);
                    }
                }
            });
        }
    }
}
