/*
 * Keeps a three-valued state derived from one system setting, which other code reads through
 * getMergedState. The constructor starts a dedicated handler thread, reads the setting once, and
 * registers a content observer whose callbacks arrive on that thread. Each change notification
 * schedules a re-read on the handler timer, and that task updates the state. Creation is lazy and
 * synchronized, so the thread and observer are set up once per process.
 */
package app.notify3;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.push.restructure.PushCoreController;

import app.timer.TimerManager;

import app.crypto.SystemSettingUtils;

import app.util2.Logger2;

public class NotificationCenterChangeObserver {
    private static final String TAG = "NotificationCenterChangeObserver";
    private static NotificationCenterChangeObserver instance;
    private int mergedState;
    private HandlerThread handlerThread;

    public static synchronized NotificationCenterChangeObserver getInstance() {
        if (instance == null) {
            instance = new NotificationCenterChangeObserver();
        }
        return instance;
    }

    // mergedState: 0 = setting absent, 1 = present but not "true", 2 = "true".
    private NotificationCenterChangeObserver() {
        this.mergedState = 0;
        // The observer's Handler is bound to this thread's looper, so change callbacks arrive here
        // rather than on the main thread.
        this.handlerThread = new HandlerThread(TAG);
        this.handlerThread.start();
        Context context = PushCoreController.getInstance().getContext();
        String mergedStr = SystemSettingUtils.getStringSettingOrDefault(context.getContentResolver(), "systemui_upslide_merged_supported", null);
        if (TextUtils.equals("true", mergedStr)) {
            this.mergedState = 2;
        } else if (!TextUtils.isEmpty(mergedStr)) {
            this.mergedState = 1;
        }
        Logger2.debugConcat(TAG, "mergedStr=" , mergedStr);
        registerSettingsObserver();
    }

    private void registerSettingsObserver() {
        Context context = PushCoreController.getInstance().getContext();
        ContentResolver contentResolver = context.getContentResolver();
        // notifyForDescendants is false, so only changes to this exact setting URI are delivered.
        contentResolver.registerContentObserver(Settings.System.getUriFor("systemui_upslide_merged_supported"), false, new ContentObserver(new Handler(this.handlerThread.getLooper())) {
            @Override
            public void onChange(final boolean selfChange) {
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        Context context = PushCoreController.getInstance().getContext();
                        String mergedStr = SystemSettingUtils.getStringSettingOrDefault(context.getContentResolver(), "systemui_upslide_merged_supported", null);
                        // Unlike the constructor, a missing or empty value here does not reset the
                        // state to 0; it keeps its last value.
                        if (TextUtils.equals("true", mergedStr)) {
                            mergedState = 2;
                        } else if (!TextUtils.isEmpty(mergedStr)) {
                            mergedState = 1;
                        }
                        Logger2.debugConcat(TAG, "onChange, selfChange: ", selfChange, "; mergedStr: ", mergedStr);
                    }
                };
                // The re-read runs as a zero-delay task on the handler timer rather than in the
                // observer callback itself.
                TimerManager.getHandlerTimer().schedule(runnable, 0L);
            }
        });
    }

    public int getMergedState() {
        return this.mergedState;
    }
}
