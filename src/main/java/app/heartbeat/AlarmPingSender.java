/*
 * Drives the MQTT keep-alive for one ClientComms. start() picks the first interval, stores it on
 * the connection and schedules a single ClockingManager task. When that task fires, doPing sends a
 * ping and attaches a token callback; on success, updatePingInterval stores the next interval on
 * the connection. Intervals come from a SmartHeartbeatImpl strategy when the backend enables
 * stable heartbeat, and from the connection's keep-alive otherwise. setConnection must run before
 * start(), because start, doPing and updatePingInterval all dereference mConnection.
 */
package app.heartbeat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.crypto.ClockingManager;
import app.crypto.WakeLockManager;
import app.monitor.MonitorIndex;
import app.mqtt.util.CipherBackendHolder;
import app.mqtt.util.FeatureGate;
import app.mqtt.util.MqttLog;
import app.report.ReporterCenter;
import app.util2.CollectionUtils;
import app.util2.DeviceInfo;
import app.util2.Logger2;
import app.util2.ThreadPools;

import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.client.mqttv3.internal.ExceptionHelper;
import com.vivo.push.core.client.mqttv3.internal.ClientComms;
import com.vivo.push.core.client.mqttv3.logging.Logger;
import com.vivo.push.core.client.mqttv3.logging.LoggerFactory;
import com.vivo.push.core.util.NetType;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import mqtt.MqttActionListener;
import mqtt.MqttToken;
import app.mqtt.PingSender;

import push.heartbeat.HeartbeatStrategy;
import push.heartbeat.SmartHeartbeatImpl;

/**
 * PingSender that schedules each heartbeat as a ClockingManager task. With mUseStableHeartbeat
 * set, intervals come from the HeartbeatStrategy; otherwise from mConnection.getKeepAlive(). At
 * most one task is pending, tracked by mAlarmJobId.
 */
public class AlarmPingSender implements PingSender {

    private static final String TAG = "h0.a";
    private static final Logger LOGGER = LoggerFactory.getLogger("com.vivo.push.core.client.mqttv3.internal.nls.logcat", AlarmPingSender.class.getName());

    /**
     * Timeout in milliseconds for waiting on a ping token, 5000 by default. The field is static,
     * so a value parsed in doPing replaces it for every instance and stays after that call. A
     * non-numeric backend value leaves the previous value in place.
     */
    private static long MAX_WAIT_TIME = 5 * 1000;

    private Context mContext;
    private ClientComms mConnection;
    /**
     * Set by start() and cleared by stop(); stop() cancels the task only while this is true. It is
     * volatile so a thread other than the writer sees the latest value.
     */
    private volatile boolean mStarted = false;
    /**
     * -1 means this object has no pending task; any other value is the id returned by
     * scheduleTask, which cancelAlarm uses.
     */
    private int mAlarmJobId = -1;
    private HeartbeatStrategy mHeartbeatHelper;
    /**
     * Read from the backend config in start(), so any call made before start() sees false and
     * takes the keep-alive branch.
     */
    private boolean mUseStableHeartbeat;

    public AlarmPingSender(Context context) {
        // Only the context is checked here; the connection is supplied later through
        // setConnection.
        if (context == null) {
            throw new IllegalArgumentException("Neither service nor client can be null.");
        }

        mContext = context;
        // The strategy is created eagerly, so updateNetwork can forward network info before
        // start() runs.
        mHeartbeatHelper = new SmartHeartbeatImpl(mContext);
    }

    private void cancelAlarm() {
        // Resetting the id to -1 after cancelling makes a repeated call a no-op.
        if (mAlarmJobId != -1) {
            ClockingManager.getInstance().cancelTask(mAlarmJobId);
            mAlarmJobId = -1;
        }
    }

    @Override
    public void updateNetwork(NetType helper, String netInfo) {
        // Network info reaches the strategy whether or not stable heartbeat is on.
        mHeartbeatHelper.setNetInfo(helper, netInfo);
    }

    @Override
    public void setConnection(ClientComms conn) {
        mConnection = conn;
    }


    /**
     * Runs only on the success paths of doPing. It stores the next interval on the connection,
     * then releases the wake lock that doPing acquired before waiting on the token.
     */
    private void updatePingInterval() {
        long interval;
        if (mUseStableHeartbeat) {
            interval = mHeartbeatHelper.getNextHeartbeatInterval();
        } else {
            interval = mConnection.getKeepAlive();
        }
        mConnection.setNextInterval(interval);
        WakeLockManager.getInstance().release();
    }

    /**
     * Schedules one task that fires early by preDelay, the gap between the strategy's next
     * interval and its pre-stable interval, while jTime keeps the full delay. In keep-alive mode
     * preDelay stays 0 and both times match. Example: delay 300000, next interval 300000,
     * pre-stable 240000 gives preDelay 60000. The task then fires at now+240000, and jTime is
     * now+300000.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scheduleAlarm(long delayInMilliseconds) {
        long preDelay = 0;
        if (mUseStableHeartbeat) {
            preDelay = mHeartbeatHelper.getNextHeartbeatInterval() - mHeartbeatHelper.getPreStableInterval();
        } else {
            Logger2.debug("AlarmPingSender", "Fixed heart time");
        }
        long bDelay = delayInMilliseconds - preDelay;
        // 如果在这种情况产生，请检查preDelay计算过程
        if (bDelay > delayInMilliseconds) {
            Throwable throwable = new Throwable();
            Logger2.debugTrace("AlarmPingSender", "adjust by some reason ; " + bDelay + " ; " + delayInMilliseconds, throwable);
            bDelay = delayInMilliseconds;
            preDelay = 0;
        }
        if (mUseStableHeartbeat) {
            Logger2.debugAll("AlarmPingSender", " getNextHeartbeatInterval = ",mHeartbeatHelper.getNextHeartbeatInterval(),
                    " ; StableHeartbeatInterval = ",mHeartbeatHelper.getPreStableInterval());
        }
        Logger2.debugAll("AlarmPingSender", "Scheduling ping job : ", bDelay, " ; "+delayInMilliseconds, " with jobId ",  ": " + mAlarmJobId);
        // 取消上一次的心跳发送任务
        cancelAlarm();
        // Both values are absolute wall-clock milliseconds. jTime travels into doPing as
        // targetTime so the lateness of the task can be measured.
        final long bTime = System.currentTimeMillis() + bDelay;
        final long jTime = System.currentTimeMillis() + delayInMilliseconds;
        final long finalPreDelay = preDelay;
        ClockingManager.ClockTask clockTask = new ClockingManager.ClockTask(bTime){
            @Override
            protected void execute() {
                Logger2.debugAll("AlarmPingSender", "heart time :", CollectionUtils.formatTime(System.currentTimeMillis()), " j time = "
                    , CollectionUtils.formatTime(jTime));
                // The early offset is passed as doPing's delay, and the full-delay time as its
                // target.
                doPing(mContext, finalPreDelay, jTime);
                ReporterCenter.getInstance().getProxy().sendFlushMessage();
            }
        };
        WakeLockManager.getInstance().release();
        // jTime is handed to the task as its override time as well as being captured for doPing.
        clockTask.setOverrideTime(jTime);
        // The new id replaces the old one, so the next scheduleAlarm or stop() cancels this task.
        mAlarmJobId = ClockingManager.getInstance().scheduleTask(clockTask);
        Logger2.debugAll("AlarmPingSender", "heart time : b time = " , CollectionUtils.formatTime(bTime), " ; j time = ", CollectionUtils.formatTime(jTime));
    }

    @Override
    @SuppressLint("NewApi")
    public void scheduleHeartbeat(long delayInMilliseconds) {
        scheduleAlarm(delayInMilliseconds);
    }

    /**
     * Returns without sending, and without acquiring the wake lock, when FeatureGate is enabled or
     * sendPing yields no token. Neither path schedules a new task here.
     */
    public void doPing(final Context context, final long delay, final long targetTime) {
        Logger2.debug("AlarmPingSender", "do ping action");
        // Passing through ContextDelegate means the log records below use the delegate's context
        // rather than the raw argument.
        final Context context2 = ContextDelegate.getContext(context);
        MqttLog.record(context2, "定时启动");
        /**
         *  添加省电逻辑
         */
        if (FeatureGate.getInstance().isEnabled()) {
            MqttLog.record(context2, "省电处理：心跳已被拦截");
            return;
        }

        // actualDelay equals delay minus the time still left until targetTime, so it is 0 when the
        // task fires exactly at its early time and grows by one for each millisecond of lateness.
        // Example: delay 60000 and a target 58000 ms away gives 2000. A targetTime of -1 skips the
        // measurement.
        final long currentTime = System.currentTimeMillis();
        // 实际延时时长,理论上和 delay 相等
        long actualDelay;
        if (targetTime == -1) {
            actualDelay =0;
        }else{
            actualDelay = delay - (targetTime - currentTime);
        }
        Logger2.debugAll("AlarmPingSender", "gap is ", delay, ";targetTime is ", targetTime
            , ";currTime is ", currentTime, ";actual gap ", "is "
            , actualDelay);
        // The connection receives the early offset; a null token means no ping went out, so the
        // method returns before the wake lock is taken.
        final MqttToken token = mConnection.sendPing(delay);
        if (token == null) {
            MqttLog.record(context2, "本次未触发心跳");
            return;
        }

        if (mUseStableHeartbeat) {
            mHeartbeatHelper.markHeartbeatSent();
        }
        MqttLog.record(context2, " 触发心跳");
        // The reported interval is the pre-stable interval plus the lateness, and the strategy is
        // queried for it even when stable heartbeat is off.
        MonitorIndex.getInstance().reportInterval(mHeartbeatHelper.getPreStableInterval() + actualDelay);

        /*
         * Check the result of the ping.
         */
        final long startTime = System.currentTimeMillis();
        WakeLockManager.getInstance().acquire();
        // On success the strategy gets a success with the timeout flag false, then the interval is
        // updated. On failure only a failed result is reported, and the interval is not updated.
        token.setActionCallback(new MqttActionListener() {
            @Override
            public void onSuccess(MqttToken aiToken) {

                MqttLog.debug("AlarmPingSender","Success. Release lock "+System.currentTimeMillis());

                long endTime = System.currentTimeMillis();
                LOGGER.fine(TAG, "onReceive", "901", new Object[] { Long.valueOf(endTime),
                        Long.valueOf(endTime - startTime) });

                MqttLog.record(context2, " 心跳成功");
                if (mUseStableHeartbeat) {
                    mHeartbeatHelper.onHeartbeatResult(true, false, targetTime);
                }

                updatePingInterval();

            }

            @Override
            public void onFailure(MqttToken aiToken, Throwable exception) {
                MqttLog.debug("AlarmPingSender","Failure. Release lock "+System.currentTimeMillis());
                long endTime = System.currentTimeMillis();
                LOGGER.fine(TAG, "onReceive", "902", new Object[] { Long.valueOf(endTime),
                        Long.valueOf(endTime - startTime) });

                MqttLog.record(context2, " 心跳失败");
                if (mUseStableHeartbeat) {
                    mHeartbeatHelper.onHeartbeatResult(false, false, targetTime);
                }
            }
        });
        // The backend ping timeout is given in seconds; for example "10" becomes 10000 ms. An
        // empty value keeps the current timeout.
        String noopAlarmDuration = CipherBackendHolder.getInstance().getPingTimeout();
        if (!TextUtils.isEmpty(noopAlarmDuration)) {
            try {
                MAX_WAIT_TIME = 1000L * Long.parseLong(noopAlarmDuration);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (MAX_WAIT_TIME > 0) {
            // waitForCompletion blocks, so it runs on the pool. On a timeout the result is
            // reported as failed with the second flag true. If the network is down, nothing was
            // received since the ping and the reason code is 32000, changeRegStatues gets a 32003
            // exception instead and the wake lock is released.
            ThreadPools.runOnCommonThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        token.waitForCompletion(MAX_WAIT_TIME);
                    } catch (MqttException e) {
                        if (mUseStableHeartbeat) {
                            mHeartbeatHelper.onHeartbeatResult(false, true, targetTime);
                        }
                        if (!DeviceInfo.isNetworkAvailable(mContext) && !mConnection.hasReceivedSincePing() && e.getReasonCode() == 32000) {
                            mConnection.changeRegStatues(null, ExceptionHelper.createMqttException(32003));
                            WakeLockManager.getInstance().release();
                        } else {
                            mConnection.changeRegStatues(null, e);
                        }
                    }

                }
            });
        }
        // If the token is already complete at this point, success is handled directly: the result
        // is reported, logged and the interval updated.
        if (token.isComplete()) {
            if (mUseStableHeartbeat) {
                mHeartbeatHelper.onHeartbeatResult(true, false, targetTime);
            }
            MqttLog.record(context2, "心跳即时响应，返回成功");
            long endTime = System.currentTimeMillis();
            LOGGER.fine(TAG, "onReceive", "901", new Object[] { Long.valueOf(endTime),
                    Long.valueOf(endTime - startTime) });
            updatePingInterval();
        }

    }

    @Override
    public void start() {
        mUseStableHeartbeat = CipherBackendHolder.getInstance().useStableHeartbeat();

        // A backend value of -1 means unset and keeps 890000 ms; any other value is in seconds, so
        // 600 becomes 600000.
        final long keepAlive = CipherBackendHolder.getInstance().getMaxKeepAlive();
        long maxKeepAlive = 890 * 1000;
        if (keepAlive == -1) {
            Logger2.info("AlarmPingSender", "server config max keep alive time is null");
        } else {
            maxKeepAlive = 1000 * keepAlive;
            Logger2.infoAll("AlarmPingSender", "server config max keep alive time is ", maxKeepAlive);
        }
        mConnection.setMaxKeepAlive(maxKeepAlive);

        // The strategy gets its range from getKeepAlive() and getMaxKeepAlive() before the first
        // interval is requested from it.
        if (mUseStableHeartbeat) {
            mHeartbeatHelper.setHeartRange(mConnection.getKeepAlive(), mConnection.getMaxKeepAlive());
        }
        long nextInterval;
        if (mUseStableHeartbeat) {
            nextInterval = mHeartbeatHelper.getNextHeartbeatInterval();
        } else {
            nextInterval = mConnection.getKeepAlive();
        }
        // The first interval is stored on the connection before the first task is scheduled. It is
        // then reported to the monitor after mStarted is set.
        mConnection.setNextInterval(nextInterval);
        // 设置首次心跳
        scheduleHeartbeat(nextInterval);
        mStarted = true;

        MonitorIndex.getInstance().reportInterval(nextInterval);
    }

    /**
     * The task is cancelled only when started, but the strategy's onStop runs whenever stable
     * heartbeat is on, even if start() never completed.
     */
    @Override
    public void stop() {

        MqttLog.record(ContextDelegate.getContext(mContext), "取消心跳  是否已经开启心跳:"+mStarted);
        if (mStarted) {
            cancelAlarm();

            MqttLog.info("AlarmPingSender","Unregister alarmreceiver to MqttService; isStart "+mStarted);
            mStarted = false;
        }
        if (mUseStableHeartbeat) {
            mHeartbeatHelper.onStop();
        }
    }

}
