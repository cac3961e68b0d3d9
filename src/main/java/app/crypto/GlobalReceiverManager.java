/*
 * Registers one connectivity-change receiver for the process and turns each change broadcast into
 * several kinds of work. The receiver tracks connected and disconnected transitions in netState
 * and, only on a real transition, notifies the lifecycle listeners on the long-link thread. It
 * also posts a timer job that reads the server's delay bounds and schedules a shared
 * NetworkCheckTask after a random number of seconds. When that task runs, it clears the ad IP if
 * the device is offline, or sends a push state command and refreshes related reports if it is
 * online. The receiver uses appContext, which registerReceiver sets, for its network checks.
 */
package app.crypto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.push.PushCoreThread;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.util.NetType;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import java.util.List;

import ad.memory.AdMonitor;
import ad.util.MqttAction;
import app.callback.LifecycleListener;
import app.innet.AppInNetReporter;
import app.monitor.MonitorIndex;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import registrar.PushRegistrar;
import app.push.command2.PushStateInfo;
import app.request.VirtualSimNetManager;
import app.timer.TimerManager;
import app.util2.Logger2;
import app.util2.NetUtils;
import app.util2.ThreadPools;
import monitor.NetworkMonitor;
import push.config.PushConfigController;

public class GlobalReceiverManager {
    /**
     * Starts true and is cleared after the first registration, so later registerReceiver calls do
     * nothing. Because it is static, this holds for the whole process.
     */
    private static boolean receiverRegistered = true; //是否重复注册广播判断标志
    private NetworkChangeReceiver receiver;
    private Context appContext;

    public static GlobalReceiverManager getInstance() {
        return GlobalReceiverHolder.instance;
    }

    private static class GlobalReceiverHolder {
        private static GlobalReceiverManager instance = new GlobalReceiverManager();
    }

    private GlobalReceiverManager() {
    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * One task object is reused for every broadcast; each broadcast overwrites its context and
         * action before a run is scheduled.
         */
        private NetworkCheckTask task = new NetworkCheckTask();
        /**
         * Id of the pending delayed check; -1 means none has been scheduled yet.
         */
        private int scheduledTaskId = -1;
        /**
         * 0 before any known state, 1 after a connected transition and 2 after a disconnected one.
         */
        private int netState = 0;

        /**
         * Connected is reported on the first connected reading after registration (state 0) and
         * after a disconnected state, but not again while the state is already 1.
         */
        private boolean shouldNotifyConnected(boolean isConnected) {
            return netState != 1 && isConnected;
        }

        /**
         * Disconnected is reported only after a reported connection, so a device that starts
         * offline (state 0) gets no disconnect callback.
         */
        private boolean shouldNotifyDisconnected(boolean isConnected) {
            return netState == 1 && !isConnected;
        }

        /**
         * The state field is updated on the broadcast thread before the listener callback is
         * queued, so a second broadcast that arrives quickly already sees the new state.
         */
        private void checkNetworkState() {
            boolean isConnected = NetUtils.isNetworkConnected(appContext);
            if (shouldNotifyConnected(isConnected)) {
                Logger2.trace("device net connected");
                netState = 1;
                ThreadPools.runOnLongLinkThread(new Runnable() {
                    @Override
                    public void run() {
                        GlobalReceiverManager.this.onNetConnected();
                    }
                });

            } else if (shouldNotifyDisconnected(isConnected)) {
                Logger2.trace("device net disconnected");
                netState = 2;
                ThreadPools.runOnLongLinkThread(new Runnable() {
                    @Override
                    public void run() {
                        GlobalReceiverManager.this.onNetDisconnected();
                    }
                });
            } else {
                Logger2.trace("device net status not change");
            }
        }

        private void scheduleConnect() {
            TimerManager.getHandlerTimer().schedule(new Runnable() {
                @Override
                public void run() {

                    // Fallback delay bounds in seconds, used when the server config lacks either
                    // value.
                    long dcnMin = 5L;
                    long dcnMax = 15L;
                    try {
                        String min = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext())
                            .getValueByKey("DCNMIN");
                        String max = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext())
                            .getValueByKey("DCNMAX");
                        // Both keys must be non-empty. If the minimum parses and the maximum then
                        // throws, the parsed minimum is kept with the default maximum.
                        if (!TextUtils.isEmpty(min) && !TextUtils.isEmpty(max)) {
                            dcnMin = Long.parseLong(min);
                            dcnMax = Long.parseLong(max);
                        }
                    } catch (Exception e) {
                        Logger2.error("GlobalReceiverManager"," error: " + e);
                    }
                    // Picks a delay from dcnMin up to, but not including, dcnMin plus the spread.
                    // With the defaults 5 and 15, a Math.random() of 0.73 gives 5 + (long)7.3 = 12
                    // seconds. Taking the absolute spread keeps the delay at or above dcnMin even
                    // if the bounds are swapped.
                    long randomInterval = dcnMin + (long) (Math.random() * Math.abs(dcnMax - dcnMin));
                    Logger2.logConnectDebug(appContext,"发起连接请求延时 " + randomInterval + "s 进行");
                    Logger2.logConnectDebug(appContext,"当前长连接网络 "+ MqttPushConnection.getInstance(appContext).getNetType()+"，当前网络："+ NetUtils.getNetworkTypeCode(appContext));
                    // Starts a new session when the long link's recorded network is not Wi-Fi but
                    // the device now reports Wi-Fi.
                    if(MqttPushConnection.getInstance(appContext).getNetType() != NetType.kWifi && NetUtils.getNetworkTypeCode(appContext)==NetUtils.TYPE_WIFI){
                        MqttAction.getInstance(appContext).newSession();
                    }
                    // Cancels a check still pending from an earlier broadcast, so a burst of
                    // broadcasts leaves only the latest check scheduled.
                    if (scheduledTaskId > 0) {
                        TimerManager.getHandlerTimer().cancel(scheduledTaskId);
                    }
                    // Multiplied by 1000 to turn the seconds value logged above into the timer's
                    // milliseconds.
                    scheduledTaskId = TimerManager.getHandlerTimer().schedule(task, randomInterval * 1000);
                }
            }, 0L);
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Monitor setup and in-net reporting run on the common pool, off the broadcast
                // thread. Failures there are only printed and do not stop the rest of onReceive.
                ThreadPools.runOnCommonThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MonitorIndex.getBuilder().init(ContextDelegate.getContext(context)).getDefaultInstance();
                            AppInNetReporter.getInstance().checkAndReport();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                checkNetworkState();
                Logger2.debug("GlobalReceiverManager",
                    context.getPackageName() + ": start PushSerevice for by " + action);
                // Must run before scheduleConnect, because the scheduled task reads this context
                // and action when it fires.
                task.setContextAndAction(context, action);
                scheduleConnect();
                NetworkMonitor.getInstance().onReconnect();
            }
        }

        class NetworkCheckTask implements Runnable {
            private Context context;
            private String action;

            private void setContextAndAction(Context context, String action) {
                this.context = ContextDelegate.getContext(context);
                this.action = action;
            }

            @Override
            public void run() {


                // The connection is checked again at run time, since it may have changed during
                // the random delay.
                if (!NetUtils.isNetworkConnected(context)) {
                    int state = DependencyManager.getInstance().getChannelManager().getDeviceStateFlag();
                    Logger2.debug("GlobalReceiverManager",
                        context.getPackageName() + ": 无网络  by " + action + ", code: " + state);
                    Logger2.logBroadcastDebug(context,
                        "触发静态广播:无网络(" + action + "," + context.getPackageName() + ")");
                    AdMonitor.getInstance().setIp(null);
                } else {
                    Logger2.debug("GlobalReceiverManager",
                        context.getPackageName() + ": 执行开始出发动作: " + action);
                    Logger2.logBroadcastDebug(context, "触发广播(" + action + "," + context.getPackageName() + ")");
                    // Once online, a push state command is sent for this package. Then ad requests
                    // are retried, the virtual SIM network is reported and the push config is
                    // refreshed if needed.
                    PushStateInfo pushStateInfo = new PushStateInfo();
                    PushRegistrar.sendCommand(context, context.getPackageName(), pushStateInfo);
                    AdMonitor.getInstance().retryRequest();
                    VirtualSimNetManager.getInstance().reportVirtualSimNet();
                    PushConfigController.getInstance().refreshIfNeeded();
                }
            }
        }
    }

    /**
     * Runs on the long-link thread; on a connected transition each non-null lifecycle listener
     * gets onStop.
     */
    private void onNetConnected() {
        List<LifecycleListener> listeners = ListenerRegistry.getInstance().getLifecycleCache().getItems();
        if (listeners != null && listeners.size() > 0) {
            for (LifecycleListener listener : listeners) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
    }

    /**
     * On a disconnected transition each non-null listener gets onStart, and then timed-out core
     * tasks are checked.
     */
    private void onNetDisconnected() {
        List<LifecycleListener> listeners = ListenerRegistry.getInstance().getLifecycleCache().getItems();
        if (listeners != null && listeners.size() > 0) {
            for (LifecycleListener listener : listeners) {
                if (listener != null) {
                    listener.onStart();
                }
            }
        }

        PushCoreThread.checkTaskTimeout();
    }

    /**
     * Only the first context passed in is kept and used for registration.
     */
    public void registerReceiver(Context context) { // 动态注册网络变化
        if (appContext == null) {
            appContext = context;
        }

        if (receiverRegistered) {
            Logger2.debug("GlobalReceiverManager", "registerReceiver");
            receiver = new NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // From API 26 the flags overload is used, with the receiver marked RECEIVER_EXPORTED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                appContext.registerReceiver(receiver, filter);
            }
            receiverRegistered = false;
        }
    }
}
