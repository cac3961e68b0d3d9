package app.channel;

import com.vivo.push.localnotification.db.LocalNotificationHelper;
import com.vivo.push.restructure.PushCoreController;

import app.util2.Logger2;

/**
 * Opens the local notification database (local_notification.db) once, so its tables exist before
 * local notification control reads or writes them.
 */
public class SerialProvider {
    private static final SerialProvider INSTANCE = new SerialProvider();
    private volatile boolean started;

    private SerialProvider() {
    }

    public static SerialProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        try {
            LocalNotificationHelper.getInstance(PushCoreController.getInstance().getContext()).getWritableDatabase();
            started = true;
        } catch (Exception e) {
            Logger2.logException("SerialProvider", "start error", e);
        }
    }
}
