/*
 * Decides whether the push engine may use the network, and reports its monthly mobile-data use.
 * init registers this object for connectivity changes, periodic ticks and config updates. The
 * first two compute getState on the push engine's single thread and forward any state other than
 * -1 to PushEngineProxy. Off Wi-Fi, getState sums this month's bytes for the push service uid
 * through a stats session and a SIM-based template. It then compares the kilobyte total with the
 * configured limit and may pass that total to recordFlowReport. The limit and black list live in
 * one shared MonthConfigBean, which loadMonthConfig fills from an XML blob during init and on each
 * matching config update.
 */
package push.flow;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import sim.SimFeatureDelegate;

import net.milevio.reflect.INetworkStatsServiceStubDelegate;
import net.milevio.reflect.INetworkStatsSessionDelegate;
import net.milevio.reflect.NetworkStatsHistoryDelegate;
import net.milevio.reflect.NetworkTemplateDelegate;

import app.config.AppUtils;
import app.config.DeviceUtils;
import app.config.PushInfoStore;
import app.config.SimInfoUtils;
import app.config.UnifiedConfigUtils;

import app.engine.PushEngineCoreManager;
import app.mivavel.MivaVelManager;

import app.util2.DateUtils;
import app.util2.Logger2;
import app.util2.StringUtils;
import app.util2.ThreadPools;

import telephony.SubscriptionManagerDelegate;
import telephony2.TelephonyManagerExDelegate;

import com.vivo.pushservice.core.internal.PushEngineProxy;
import com.vivo.pushservice.core.notification.FakeNotificationManager;
import com.vivo.pushservice.utils.ConnectivityUtils;
import com.vivo.pushservice.utils.alarm.PublicAlarm;
import com.vivo.pushservice.utils.receivers.ConnectivityChangeReceiver;
import com.vivo.pushservice.utils.receivers.UnifiedConfigReceiver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PushEngineFlowMeter implements ConnectivityChangeReceiver.NetworkChangeListener, PublicAlarm.TickListener, UnifiedConfigReceiver.ConfigListener {
    private static final String PUSH_ENGINE_MONTH = "push_month_config";
    private static final String TAG = "PushEngineFlowMeter";
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PushEngineFlowMeter sInstance;
    private final MonthConfigBean monthConfig = new MonthConfigBean();
    /**
     * Opened when the singleton is built; if this yields null, init tries again, and until then
     * queryNetworkUsage returns zeros.
     */
    private Object networkStats = INetworkStatsServiceStubDelegate.getInstance().openSession();

    public static PushEngineFlowMeter getInstance() {
        if (sInstance == null) {
            synchronized (PushEngineFlowMeter.class) {
                if (sInstance == null) {
                    sInstance = new PushEngineFlowMeter();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the SimInfoUtils object for the id from getSimSlot, which getMonthlyUsage uses as
     * the stats template; any exception is logged and becomes null, so getMonthlyUsage then
     * reports 0.
     */
    private Object resolveEngineHandle() {
        try {
            int mySIMSlot = getSimSlot();
            Object mySubobject = SimInfoUtils.getSimInfo(mySIMSlot);
            Object telephonyInstance;
            // On supported MTK devices the template also matches the LTE DC subscriber id
            if (!(!DeviceUtils.isMtkSolution() || !SimFeatureDelegate.getInstance().isSupported() || (telephonyInstance = TelephonyManagerExDelegate.getInstance().getDefaultManager()) == null)) {
                String subscriberId = TelephonyManagerExDelegate.getInstance().querySubscriberId(telephonyInstance, mySIMSlot);
                if (!(TextUtils.isEmpty(subscriberId) || subscriberId.length() <= 0)) {
                    NetworkTemplateDelegate.getInstance().addMatchSubscriberId(mySubobject, subscriberId);
                }
            }
            return mySubobject;
        } catch (Exception e) {
            Logger2.logException(TAG, e);
            return null;
        }
    }

    /**
     * Returns {rx, tx} bytes for uid between startTime and endTime, read from the uid's history in
     * the stats session. If any precondition fails, both values stay 0: no session or template, a
     * uid below 0, non-positive times, or an end not after the start. An exception also leaves
     * both at 0. For example, startTime 1000 with endTime 1000 returns {0, 0}.
     */
    private long[] queryNetworkUsage(Object networkTemplate, int uid, long startTime, long endTime, long timestamp) {
        long[] result = {0, 0};
        if (this.networkStats != null && !(networkTemplate == null || uid <= -1 || timestamp <= 0 || startTime <= 0 || endTime <= startTime)) {
            try {
                Object historyResult = INetworkStatsSessionDelegate.getInstance().getHistoryForUid(this.networkStats, networkTemplate, uid, -1, 0, 10);
                if (historyResult != null) {
                    Object networkStatsHistory = NetworkStatsHistoryDelegate.getInstance().getValues(historyResult, startTime, endTime, timestamp, null);
                    if (networkStatsHistory != null) {
                        result[0] = NetworkStatsHistoryDelegate.getInstance().getRxBytes(networkStatsHistory);
                        result[1] = NetworkStatsHistoryDelegate.getInstance().getTxBytes(networkStatsHistory);
                    }
                }
            } catch (Exception e) {
                Logger2.logError(TAG, "problem reading network stats", e);
            }
        }
        return result;
    }

    /**
     * Updates monthConfig from the push_month_config blob, walking the XML with a pull parser
     * until END_DOCUMENT (1) and acting only on START_TAG (2). Tag mouthDataUsage sets the limit,
     * model sets the model list and modelBlackList sets the black list, while other tags are
     * skipped; a null blob leaves every field as it was.
     */
    private void loadMonthConfig() {
        InputStream inputStream = null;
        try {
            byte[] value = UnifiedConfigUtils.queryConfigBlob("PushEngine", "1", "1.0", PUSH_ENGINE_MONTH);
            if (value != null) {
                InputStream inputStream2 = new ByteArrayInputStream(value);
                inputStream = inputStream2;
                XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
                pullParser.setInput(inputStream2, "UTF-8");
                int event = pullParser.getEventType();
                while (event != 1) {
                    switch (event) {
                        case 2:
                            // Each setter runs as soon as its tag is read, so an error later in
                            // the document keeps the values already applied.
                            String tag = pullParser.getName();
                            if (!"mouthDataUsage".equals(tag)) {
                                if (!"model".equals(tag)) {
                                    if ("modelBlackList".equals(tag)) {
                                        synchronized (FakeNotificationManager.class) {
                                            this.monthConfig.setModelBlackList(pullParser.nextText());
                                        }
                                        break;
                                    }
                                } else {
                                    synchronized (FakeNotificationManager.class) {
                                        this.monthConfig.setModelList(pullParser.nextText());
                                    }
                                    break;
                                }
                            } else {
                                synchronized (FakeNotificationManager.class) {
                                    // Double.parseDouble throws on non-numeric text; the outer
                                    // catch logs it and the walk stops there.
                                    this.monthConfig.setMonthDataUsage(Double.parseDouble(pullParser.nextText()));
                                }
                                break;
                            }
                            break;
                    }
                    event = pullParser.next();
                }
            }
            Logger2.logDebug(TAG, StringUtils.format("loadConfig:", this.monthConfig.toString()));
            // The stream is closed on the normal path and in both catch blocks; close errors are
            // only logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Logger2.logException(TAG, e);
                }
            }
        } catch (Exception e2) {
            Logger2.logError(TAG, "Parse push month config xml failed!!!", e2);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e3) {
                    Logger2.logException(TAG, e3);
                }
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e4) {
                    Logger2.logException(TAG, e4);
                }
            }
            throw th;
        }
    }

    /**
     * The state is computed on another thread, and core task 0 is queued at once without waiting
     * for that state to be sent.
     */
    @Override // com.vivo.pushservice.utils.receivers.ConnectivityChangeReceiver.NetworkChangeListener
    public void onConnectivityChanged(Bundle bundle) {
        Logger2.logInfo(TAG, "onConnectivityChange");
        ThreadPools.runOnPushEngineSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int state = getState();
                    if (state != -1) {
                        PushEngineProxy.getInstance().onPushStateChangedListener(state);
                    }
                } catch (Exception e) {
                    Logger2.logException(PushEngineFlowMeter.TAG, e);
                }
            }
        });
        PushEngineCoreManager.getInstance().postTask(0);
    }

    /**
     * Same state push as on a connectivity change but without posting a core task; j is only
     * logged.
     */
    @Override // com.vivo.pushservice.utils.alarm.PublicAlarm.TickListener
    public void onTick(long j) {
        Logger2.logInfo(TAG, StringUtils.format("onTimeUp finalDelayTime:", Long.valueOf(j)));
        ThreadPools.runOnPushEngineSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int state = getState();
                    if (state != -1) {
                        PushEngineProxy.getInstance().onPushStateChangedListener(state);
                    }
                } catch (Exception e) {
                    Logger2.logException(PushEngineFlowMeter.TAG, e);
                }
            }
        });
    }

    /**
     * Reloads only for the push_month_config identifier, and runs the XML parse on the common
     * pool.
     */
    @Override // com.vivo.pushservice.utils.receivers.UnifiedConfigReceiver.ConfigListener
    public void onConfigUpdate(String str) {
        Logger2.logInfo(TAG, StringUtils.format("onConfigChange identifier:", str));
        if (PUSH_ENGINE_MONTH.equals(str)) {
            ThreadPools.runOnCommonThreadPool(new Runnable() {
                @Override
                public void run() {
                    PushEngineFlowMeter.this.loadMonthConfig();
                }
            });
        }
    }

    /**
     * Reports the monthly total d2, in kilobytes from getMonthlyUsage, once it has grown enough
     * since the stored value. Above 20480 the 512 check also passes, and otherwise the growth must
     * reach 1024, so any rise of at least 1024 is reported. With a stored 1000, d2 2100 gives 1100
     * and reports 2100, while d2 1900 gives 900 and reports nothing; a drop gives a negative
     * difference and reports nothing.
     */
    public void recordFlowReport(double d2) {
        double f = (double) PushInfoStore.getInstance().getFloat("flow_value_mouth", 0.0f);
        double d3 = d2 - f;
        if (d3 > 20480.0d) {
            if (d3 >= 512.0d) {
                // longValue cuts off the fraction, and the stored value changes only when
                // onFlowReport returns 0.
                long v = Double.valueOf(d2).longValue();
                if (PushEngineProxy.getInstance().onFlowReport(v) == 0) {
                    PushInfoStore.getInstance().putLong("flow_value_mouth", v);
                }
            }
        } else if (d3 >= 1024.0d) {
            long v2 = Double.valueOf(d2).longValue();
            if (PushEngineProxy.getInstance().onFlowReport(v2) == 0) {
                PushInfoStore.getInstance().putLong("flow_value_mouth", v2);
            }
        }
    }

    /**
     * Adds received and sent bytes from the month's start up to now and divides by 1024: rx
     * 1048576 plus tx 524288 gives 1572864 bytes, or 1536.0; with no template the result is 0.0.
     */
    public double getMonthlyUsage(int uid) {
        double d = 0.0d;
        Object resolveEngineHandle = resolveEngineHandle();
        if (resolveEngineHandle != null) {
            long currentTimeMillis = System.currentTimeMillis();
            long monthStart = DateUtils.getMonthStartTime();
            for (long j2 : queryNetworkUsage(resolveEngineHandle, uid, monthStart, currentTimeMillis, currentTimeMillis)) {
                d += (double) j2;
            }
            d /= 1024.0d;
            Logger2.logDebug(TAG, StringUtils.format("ThisMouth used data: ", Double.valueOf(d), " KB"));
        }
        return d;
    }

    /**
     * Returns the default data subscription id, using getDefaultDataSubscriptionId from SDK 24 and
     * getDefaultDataSubId before that. A negative id falls back to the first id from getSubId(0);
     * if that array is null or empty, the negative id is returned.
     */
    public int getSimSlot() {
        int defaultSubId;
        if (Build.VERSION.SDK_INT >= 24) {
            defaultSubId = SubscriptionManagerDelegate.getInstance().getDefaultDataSubscriptionId();
        } else {
            defaultSubId = SubscriptionManagerDelegate.getInstance().getDefaultDataSubId();
        }
        if (defaultSubId < 0) {
            int[] subIds = SubscriptionManagerDelegate.getInstance().getSubId(0);
            if (subIds != null && subIds.length > 0) {
                return subIds[0];
            }
        }
        return defaultSubId;
    }

    /**
     * Returns the limit in the same kilobyte units that getMonthlyUsage produces.
     */
    public double getDataLimit() {
        double monthDataUsage;
        synchronized (PushEngineFlowMeter.class) {
            monthDataUsage = this.monthConfig.getMonthDataUsage();
        }
        return monthDataUsage;
    }

    public String getBlackListModels() {
        String modelBlackList;
        synchronized (PushEngineFlowMeter.class) {
            modelBlackList = this.monthConfig.getModelBlackList();
        }
        return modelBlackList;
    }

    // -1: not connected, 0: usable, 3: setup not complete and no consent,
    // 5: monthly data limit exceeded, 6: network switched off for this device
    public int getState() {
        // All flags and mivaVel are read before any check, so these lookups run even when 3 or -1
        // is returned.
        boolean isUserSetupComplete = DeviceUtils.isUserSetupComplete();
        boolean isServiceExplainAgreed = DeviceUtils.isServiceExplainAgreed();
        boolean isNoNetCustomDevice = PushEngineProxy.getInstance().isNoNetCustomDevice();
        int myUserId = AppUtils.getMyUserId();
        int mivaVel = MivaVelManager.getInstance().getMivaVel(myUserId, "com.vivo.pushservice");
        Logger2.logDebug(TAG, StringUtils.format("getState userSetupComplete:", Boolean.valueOf(isUserSetupComplete), " isServiceExplainAgree:", Boolean.valueOf(isServiceExplainAgreed)));
        // Setup completion or consent alone lets the checks go on; this check runs before the
        // connection check, so a disconnected device with neither still gets 3.
        if (!isUserSetupComplete && !isServiceExplainAgreed) {
            return 3;
        }
        if (!ConnectivityUtils.isConnected()) {
            return -1;
        }
        if (ConnectivityUtils.isWifiNetwork()) {
            // mivaVel 0 already fails both inequalities, so on Wi-Fi a no-net custom device passes
            // only with mivaVel 1 or 3.
            if (isNoNetCustomDevice && (mivaVel == 0 || (mivaVel != 3 && mivaVel != 1))) {
                Logger2.logDebug(TAG, StringUtils.format("getState WIFI is not"));
                return 6;
            }
        } else {
            // Usage is read only off Wi-Fi, so state 5 and flow reports arise only there; the
            // limit check comes first, so usage over the limit is never reported.
            double monthlyUsage = getMonthlyUsage(AppUtils.getPackageUid(AppUtils.getMyUserId(), "com.vivo.pushservice"));
            if (monthlyUsage > getDataLimit()) {
                return 5;
            }
            if (!DeviceUtils.isOverseas()) {
                recordFlowReport(monthlyUsage);
            }
            // Off Wi-Fi, a no-net custom device passes only with mivaVel 2 or 3.
            if (isNoNetCustomDevice && (mivaVel == 0 || (mivaVel != 3 && mivaVel != 2))) {
                Logger2.logDebug(TAG, StringUtils.format("getState DATA is not"));
                return 6;
            }
        }
        return 0;
    }

    /**
     * Opens the stats session if construction left it null and loads the config synchronously. It
     * then registers for connectivity changes, ticks with 7200000, and config updates, so the
     * config is in place before any listener is registered.
     */
    public void init() {
        if (this.networkStats == null) {
            this.networkStats = INetworkStatsServiceStubDelegate.getInstance().openSession();
        }
        loadMonthConfig();
        ConnectivityChangeReceiver.getInstance().addListener(this, null);
        PublicAlarm.getInstance().register(this, 7200000, null);
        UnifiedConfigReceiver.getInstance().subscribe(this, null, PUSH_ENGINE_MONTH);
    }
}
