/*
 * Watches CONNECTIVITY_ACTION and forwards the current network state to registered listeners, each
 * on its own handler. The first addListener takes a snapshot of connectivity, network type and
 * mobile type, then registers the receiver at runtime. Each broadcast is processed on the push
 * engine single thread while holding the listeners lock. The first broadcast is dropped if it
 * matches the snapshot; every later one is forwarded as a bundle, even when nothing changed.
 */
package com.vivo.pushservice.utils.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.vivo.pushcommon.util.reflect.ReflectUtils;
import com.vivo.pushservice.utils.ConnectivityUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.config.PushContext;

import app.engine.CoreTaskScheduler;

import app.util2.ThreadPools;
import app.util2.Logger2;

/**
 * 网络状态变化广播接收器
 * 负责监听网络连接状态变化并通知注册的监听器
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    private final Context appContext;
    private static volatile ConnectivityChangeReceiver instance;

    /**
     * Maps each listener to the handler its callbacks run on; a listener added twice keeps its
     * first handler.
     */
    private final static HashMap<NetworkChangeListener, Handler> listeners = new HashMap<>();
    /**
     * Set before registration, so a registration that throws is not retried by later addListener
     * calls.
     */
    private final static AtomicBoolean registered = new AtomicBoolean();
    /**
     * True only between saveState and the first broadcast processed, so the snapshot comparison
     * happens once.
     */
    private boolean stateSaved;
    private boolean connected;
    private int networkType;
    private int mobileType;

    private ConnectivityChangeReceiver() {
        appContext = PushContext.getContext().getApplicationContext();
    }

    /**
     * 保存当前网络状态
     * 用于状态比较，避免重复通知
     */
    private void saveState() {
        stateSaved = true;
        connected = ConnectivityUtils.isConnected();
        // Stored as enum ordinals so they can be compared with later readings and match the int
        // values sent to listeners.
        networkType = ConnectivityUtils.getNetType().ordinal();
        mobileType = ConnectivityUtils.getMobileType().ordinal();
    }

    /**
     * 获取单例实例
     */
    public static ConnectivityChangeReceiver getInstance(){
        if (instance == null) {
            synchronized (ConnectivityChangeReceiver.class) {
                if (instance == null) {
                    instance = new ConnectivityChangeReceiver();
                }
            }
        }
        return instance;
    }

    /**
     * 注册广播接收器
     */
    private void registerReceiver() {
        try {
            registered.set(true);
            // The snapshot is taken before registering, so the first broadcast already has a
            // baseline to compare against.
            saveState();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int receiverNotExported = ReflectUtils.getStaticFieldValue(Context.class, "RECEIVER_NOT_EXPORTED", Context.RECEIVER_NOT_EXPORTED);
                appContext.registerReceiver(this, intentFilter, null,  PushContext.getHandler(), receiverNotExported);
            } else {
                appContext.registerReceiver(this, intentFilter, null, PushContext.getHandler());
            }
        } catch (Exception e) {

        }
    }


    /**
     * 添加网络状态变化监听器
     *
     * @param listener 要添加的监听器，不能为null
     * @param handler  监听器回调使用的Handler，可以为null（使用默认Handler）
     */
    public void addListener(NetworkChangeListener listener, Handler handler) {
        if (listener == null) {
            return;
        }

        synchronized (listeners) {
            if (!listeners.containsKey(listener)) {
                // A null handler falls back to the core task handler.
                listeners.put(listener, handler != null ? handler : CoreTaskScheduler.getHandler());
            }

            if (!registered.get()) {
                registerReceiver();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ThreadPools.runOnPushEngineSingleThread(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    try {
                        // Example: snapshot says connected on type ordinal 1; if the first
                        // broadcast still reads connected on ordinal 1, it is dropped and
                        // stateSaved is cleared, so an identical second broadcast is forwarded.
                        if (stateSaved) {
                            stateSaved = false;
                            if (connected == ConnectivityUtils.isConnected()
                                    && networkType == ConnectivityUtils.getNetType().ordinal()
                                    && mobileType == ConnectivityUtils.getMobileType().ordinal()) {
                                return;
                            }
                        }

                        if (listeners.size() > 0) {
                            // Built once per broadcast from fresh readings and passed to every
                            // listener as the same Bundle object.
                            final Bundle state = new Bundle();
                            state.putBoolean("connect_flag", ConnectivityUtils.isConnected());
                            state.putInt("network_type", ConnectivityUtils.getNetType().ordinal());
                            state.putInt("mobile_type", ConnectivityUtils.getMobileType().ordinal());
                            Handler handler;
                            for (Map.Entry<NetworkChangeListener, Handler> entry : listeners.entrySet()) {
                                handler = entry.getValue();
                                if (handler == null) {
                                    continue;
                                }
                                final NetworkChangeListener listener = entry.getKey();
                                if (listener == null) {
                                    continue;
                                }
                                // Each callback runs later on that listener's handler, outside the
                                // listeners lock; an exception it throws does not reach the loop.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            listener.onConnectivityChanged(state);
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        Logger2.exception("ConnectivityChangeReceiver", e);
                    }
                }

            }
        });

    }

    /**
     * 网络连接状态变化监听器接口
     * 用于监听网络连接状态变化
     */
    public interface NetworkChangeListener {
        /**
         * 网络连接状态发生变化时的回调
         *
         * @param state 包含网络状态信息的Bundle
         */
        void onConnectivityChanged(Bundle state);
    }

}
