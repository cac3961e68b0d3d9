/*
 * Fans out config-update broadcasts to in-process listeners keyed by identifier. Callers get the
 * lazily created singleton and call subscribe, which stores each listener with the Handler it
 * should be called on. The first time an identifier is stored, subscribe also registers the
 * receiver with the system. When the update broadcast arrives, onReceive hands the work to the
 * push engine thread pool, reads the identifier array from the intent, and posts onConfigUpdate to
 * every listener subscribed to each listed identifier. The shared map is guarded by locking on the
 * map itself, both when subscribing and when dispatching.
 */
package com.vivo.pushservice.utils.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.pushcommon.util.reflect.ReflectUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.config.PushContext;

import app.engine.CoreTaskScheduler;

import app.util2.ThreadPools;

public class UnifiedConfigReceiver extends BroadcastReceiver {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * receiver.
     */
    private static volatile UnifiedConfigReceiver instance;
    /**
     * Maps each identifier to its listeners, and each listener to the Handler its callback is
     * posted on; one listener may sit under several identifiers. All reads and writes lock on this
     * map.
     */
    private static final HashMap<String, HashMap<ConfigListener, Handler>> listenersByIdentifier =
            new HashMap<String, HashMap<ConfigListener, Handler>>();
    private final Context context;
    /**
     * Set as soon as registration is first attempted, so later subscribe calls skip registering;
     * it stays true even if the registration call then throws.
     */
    private static final AtomicBoolean registered = new AtomicBoolean(false);

    private UnifiedConfigReceiver() {
        // Keeps the application context so the registration outlives any single component;
        // PushContext must already hold a context when getInstance is first called.
        context = PushContext.getContext().getApplicationContext();
    }

    public static UnifiedConfigReceiver getInstance() {
        if (instance == null) {
            synchronized (UnifiedConfigReceiver.class) {
                if (instance == null) {
                    instance = new UnifiedConfigReceiver();
                }
            }
        }
        return instance;
    }

    private void registerReceiver() {
        registered.set(true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_PushEngine");
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 registerReceiver takes an export flag; here it is read reflectively
                // from Context.RECEIVER_EXPORTED.
                int exportFlag = ReflectUtils.getStaticFieldValue(Context.class, "RECEIVER_EXPORTED", 2).intValue();
                // Broadcasts are delivered on PushContext's handler instead of the main thread.
                context.registerReceiver(this, intentFilter, null, PushContext.getHandler(), exportFlag);
            } else {
                context.registerReceiver(this, intentFilter, null, PushContext.getHandler());
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Subscribes listener to each non-empty identifier; a null listener or an empty identifier
     * list does nothing. If the listener is already under an identifier, its first Handler is
     * kept, so a second call with another Handler does not move it. A null handler means
     * CoreTaskScheduler's handler.
     */
    public void subscribe(ConfigListener listener, Handler handler, String... identifiers) {
        if (listener == null || identifiers == null || identifiers.length <= 0) {
            return;
        }

        synchronized (listenersByIdentifier) {
            for (String identifier : identifiers) {
                if (!TextUtils.isEmpty(identifier)) {
                    HashMap<ConfigListener, Handler> listeners = listenersByIdentifier.get(identifier);

                    if (listeners != null) {
                        if (!listeners.containsKey(listener)) {
                            listeners.put(listener, (handler != null) ? handler : CoreTaskScheduler.getHandler());
                        }
                    } else {
                        listeners = new HashMap<ConfigListener, Handler>();
                        listeners.put(listener, (handler != null) ? handler : CoreTaskScheduler.getHandler());
                    }

                    listenersByIdentifier.put(identifier, listeners);

                    // Registration happens lazily, only once an identifier has actually been
                    // stored.
                    if (!registered.get()) {
                        registerReceiver();
                    }
                }
            }
        }
    }


    @Override
    public void onReceive(Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        // The lookup and posting run through ThreadPools.runOnPushEngineSingleThread rather than
        // on the thread that delivered the broadcast.
        ThreadPools.runOnPushEngineSingleThread(new Runnable() {
            @Override
            public void run() {
                // The "identifiers" extra lists which configs changed; if it is missing, nothing
                // is dispatched.
                final String[] identifiers = intent.getStringArrayExtra("identifiers");

                if (identifiers != null) {
                    synchronized (listenersByIdentifier) {
                        for (final String identifier : identifiers) {
                            if (!TextUtils.isEmpty(identifier)) {
                                HashMap<ConfigListener, Handler> listeners = listenersByIdentifier.get(identifier);
                                if (listeners != null) {
                                    for (Map.Entry<ConfigListener, Handler> listener : listeners.entrySet()) {
                                        final Handler handler = listener.getValue();
                                        if (!(handler == null)) {
                                            final ConfigListener key = listener.getKey();
                                            if (null != key) {
                                                final ConfigListener l = key;
                                                // Only the post happens while the lock is held; the
                                                // callback runs later on the listener's own handler,
                                                // and any exception it throws is swallowed there.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            l.onConfigUpdate(identifier);
                                                        } catch (Exception exception) {
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Called with the changed identifier, once for each identifier in the broadcast that the
     * listener subscribed to.
     */
    public interface ConfigListener {
        void onConfigUpdate(String identifier);
    }
}
