/*
 * Tracks whether the active network is metered and reports that state through PushEngineProxy. On
 * API 24+, init posts a one-time full report to the core handler and registers this receiver for
 * the restrict-background broadcast. Each broadcast then queues an incremental report on the push
 * engine thread. Both reports run under the class lock and share the data_save_switch value in
 * PushInfoStore: the full report seeds it, and the incremental report sends only when the current
 * value differs from it.
 */
package com.vivo.pushservice.core.net.restrictbackground;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.vivo.pushcommon.util.reflect.ReflectUtils;
import com.vivo.pushservice.core.internal.PushEngineProxy;
import com.vivo.pushservice.utils.ConnectivityUtils;

import java.util.HashMap;
import java.util.Map;

import app.config.PushContext;
import app.config.PushInfoStore;

import app.util2.ThreadPools;

import app.engine.CoreTaskScheduler;

import app.util2.Logger2;

public class RestrictBackgroundManager extends BroadcastReceiver {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile RestrictBackgroundManager instance;

    /**
     * Read during construction, so PushContext must already hold a context before getInstance is
     * first called.
     */
    private final Context context = PushContext.getContext().getApplicationContext();

    public RestrictBackgroundManager() {
    }

    public static RestrictBackgroundManager getInstance() {
        if (instance == null) {
            synchronized (RestrictBackgroundManager.class) {
                if (instance == null) {
                    instance = new RestrictBackgroundManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        // Below API 24, init neither reports nor registers.
        if (Build.VERSION.SDK_INT >= 24) {
            CoreTaskScheduler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    synchronized (RestrictBackgroundManager.class) {
                        reportFullAmountFlow();
                    }
                }
            });
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.RESTRICT_BACKGROUND_CHANGED");
            // On API 33+, the receiver flag is read from Context by reflection and passed to
            // registerReceiver. Exceptions on either path are swallowed, which leaves the receiver
            // unregistered.
            if (Build.VERSION.SDK_INT >= 33) {
                try {
                    int intValue = ReflectUtils.getStaticFieldValue(Context.class, "RECEIVER_NOT_EXPORTED", 4).intValue();
                    Context context2 = this.context;
                    Handler handler = PushContext.getHandler();
                    context2.registerReceiver(this, intentFilter, null, handler, intValue);
                } catch (Exception e) {
                }
            } else {
                try {
                    this.context.registerReceiver(this, intentFilter, null, PushContext.getHandler());
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Runs on PushContext's handler. The work moves to the push engine single thread and takes the
     * class lock, so it cannot interleave with the full report posted by init.
     */
    @Override
    public void onReceive(Context context2, Intent intent) {
        ThreadPools.runOnPushEngineSingleThread(new Runnable() {
            @Override
            public void run() {
                synchronized (RestrictBackgroundManager.class) {
                    reportIncrementFlow();
                }
            }
        });
    }

    public void reportFullAmountFlow() {
        try {
            // The persisted data_save flag lets the full report go out only while it is 0. The
            // flag is set to 1 before reporting, so later calls, even after a restart, send
            // nothing.
            if (PushInfoStore.getInstance().getInt("data_save", 0) == 0) {
                PushInfoStore.getInstance().putInt("data_save", 1);
                // "1" when the network is metered and "0" otherwise. It is stored as the baseline
                // that reportIncrementFlow compares against.
                String str = String.valueOf(ConnectivityUtils.isNetworkMetered() ? 1 : 0);
                PushInfoStore.getInstance().putString("data_save_switch", str);
                Map<String, String> map = new HashMap<>();
                map.put("data_saving", str);
                PushEngineProxy.getInstance().onFullAmountFlowStatus(map);
            }
        } catch (Exception e) {
            Logger2.error("RestrictBackgroundManager", e);
        }
    }

    public void reportIncrementFlow() {
        try {
            String str = String.valueOf(ConnectivityUtils.isNetworkMetered() ? 1 : 0);
            // The empty default means a broadcast that arrives before any full report always
            // counts as a change. For example, with "0" stored and the network now metered, "1" is
            // stored and reported; a second broadcast that still reads "1" sends nothing.
            if (!str.equals(PushInfoStore.getInstance().getString("data_save_switch", ""))) {
                PushInfoStore.getInstance().putString("data_save_switch", str);
                Map<String, String> map = new HashMap<>();
                map.put("data_saving", str);
                PushEngineProxy.getInstance().onIncrementFlowStatus(map);
            }
        } catch (Exception e) {
            Logger2.error("RestrictBackgroundManager", e);
        }
    }
}
