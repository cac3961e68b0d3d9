/*
 * Tracks the first unlock after boot and tells PushEngineProxy whether the device is still locked
 * or has been unlocked. Each broadcast is handled on the core task handler. On BOOT_COMPLETED with
 * a secure keyguard, the unlock is either treated as done (file-based encryption on API 24+) or
 * awaited by registering this same receiver at runtime for USER_PRESENT. When USER_PRESENT
 * arrives, it marks the first unlock and unregisters the receiver. LOCKED_BOOT_COMPLETED only
 * records the locked state, and only when the keyguard is secure.
 */
package com.vivo.pushservice.utils.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.vivo.pushcommon.util.reflect.ReflectUtils;
import com.vivo.pushservice.PushLifecycle;
import com.vivo.pushservice.core.internal.PushEngineProxy;

import app.fbe.FbeAdapterManager;

import app.config.DeviceUtils;
import app.config.PushContext;

import app.engine.CoreTaskScheduler;

import app.util2.Logger2;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        CoreTaskScheduler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                String action = intent.getAction();
                Logger2.info("BootCompleteReceiver", action);
                switch (action) {
                    case Intent.ACTION_BOOT_COMPLETED:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (PushContext.isKeyguardSecure()) {
                                // Under file-based encryption, BOOT_COMPLETED is delivered only
                                // after the user's credential storage is unlocked, so the first
                                // unlock is recorded at once.
                                if (DeviceUtils.isFileEncrypted()) {
                                    PushEngineProxy.getInstance().setFirstUnlocked();
                                } else {
                                    // Otherwise the unlock is learned from USER_PRESENT, handled
                                    // below.
                                    IntentFilter intentFilter = new IntentFilter();
                                    intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        int receiverNotExported = ReflectUtils.getStaticFieldValue(Context.class, "RECEIVER_NOT_EXPORTED", Context.RECEIVER_NOT_EXPORTED);
                                        // The same object is registered so that the USER_PRESENT
                                        // case can unregister exactly this receiver.
                                        PushContext.getContext().registerReceiver(BootCompleteReceiver.this, intentFilter, null,  PushContext.getHandler(), receiverNotExported);
                                    } else {
                                        PushContext.getContext().registerReceiver(BootCompleteReceiver.this, intentFilter, null, PushContext.getHandler());
                                    }
                                }
                            } else {
                                PushEngineProxy.getInstance().setFirstUnlocked();
                            }

                            // Migration is started here only if PushLifecycle reports ready at
                            // this point.
                            if (PushLifecycle.isReady()) {
                                FbeAdapterManager.getInstance().startMigration();
                            }
                        } else {
                            // Before API 24 there is no LOCKED_BOOT_COMPLETED, so the locked state
                            // is set here before waiting for USER_PRESENT.
                            if (PushContext.isKeyguardSecure()) {
                                PushEngineProxy.getInstance().setFirstLocking();
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                                PushContext.getContext().registerReceiver(BootCompleteReceiver.this, intentFilter, null, PushContext.getHandler());
                            } else {
                                PushEngineProxy.getInstance().setFirstUnlocked();
                            }
                        }

                        break;
                    case Intent.ACTION_USER_PRESENT:
                        Logger2.info("BootCompleteReceiver", "ACTION_USER_PRESENT");
                        PushEngineProxy.getInstance().setFirstUnlocked();
                        try {
                            // Unregistering throws if this object is not currently registered at
                            // runtime, so the exception is only logged and the unlock is still
                            // recorded.
                            PushContext.getContext().unregisterReceiver(BootCompleteReceiver.this);
                        } catch (Exception e) {
                            Logger2.exception("BootCompleteReceiver", e);
                        }

                        break;
                    case Intent.ACTION_LOCKED_BOOT_COMPLETED:
                        // With no secure keyguard nothing is set here; the BOOT_COMPLETED case
                        // then marks the first unlock.
                        if (PushContext.isKeyguardSecure()) {
                            PushEngineProxy.getInstance().setFirstLocking();
                        }
                        break;
                }
            }
        });
    }
}
