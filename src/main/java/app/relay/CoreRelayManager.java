/*
 * Process-wide holder for a relay listener and a user-start callback; the single instance is
 * created lazily by the synchronized getInstance.
 */
package app.relay;

import android.content.Context;
import android.content.Intent;

import app.util2.Logger2;

public class CoreRelayManager {
    private static volatile CoreRelayManager instance = null;

    public static synchronized CoreRelayManager getInstance() {
        if (instance == null) {
            instance = new CoreRelayManager();
        }
        return instance;
    }

    public CommonUserCallback getCallback() {
        return callback;
    }

    private CoreMessageSink listener;
    /**
     * Default until setCallback replaces it: starting as a user only logs, and the user id is
     * reported as -1.
     */
    private CommonUserCallback callback = new CommonUserCallback() {
        @Override
        public void startCommonAsUser(Context context, Intent intent, int userId) {
            Logger2.d("CoreRelyManager", "startCommonAsUser "+userId);
        }

        @Override
        public int getCommonMyUserId() {
            Logger2.d("CoreRelyManager", "getCommonMyUserId");
            return -1;
        }
    };

    /**
     * Forwards the event to the listener's logHeartbeat; with no listener set, the event is
     * dropped.
     */
    public  void dispatchEvent(String event) {
        if (listener!= null) {
            listener.logHeartbeat(event);
        }
    }

    public  void setListener(CoreMessageSink listener) {
        this.listener = listener;
    }

    public void setCallback(CommonUserCallback callback) {
        this.callback = callback;
    }
}
