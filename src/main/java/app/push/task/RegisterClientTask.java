/*
 * Forces a fresh registration when the session manager reports none. Before reconnecting, it opens
 * a new session on a live MQTT connection, sends a stat event, and clears cached account data and
 * the stored build version. A connect through ConnectParamManager follows in every case.
 */
package app.push.task;

import com.vivo.push.PushTask;
import com.vivo.push.docking.MqttPushConnection;

import ad.util.MqttAction;
import app.push.DependencyManager;
import app.push.command2.StatEvent;
import app.push.settings.AccountCacheManager;
import app.request.ConnectParamManager;
import app.util2.Logger2;
import app.util2.PushPreferences;
import registrar.PushRegistrar;
import push.message.PushCommand;

public class RegisterClientTask extends PushTask {
    public RegisterClientTask(PushCommand command) {
        super(command);
    }

    @Override
    public void execute(PushCommand command) {
        // Clients that are already registered skip the reset and go straight to connect.
        if (!DependencyManager.getInstance().getSessionManager().isRegistered()) {
            Logger2.debug("RegisterClientTask", "start register");
            if (MqttPushConnection.getInstance(this.context).isConnected())
                try {
                    MqttAction.getInstance(this.context).newSession();
                    PushRegistrar.sendCommand(this.context, this.context.getPackageName(), new StatEvent(1001L));
                } catch (Exception exception) {
                    Logger2.error("RegisterClientTask", "disconnect error.", exception);
                }
            // Cleared whether or not the connection was up, so account data from before is gone
            // before the connect below.
            AccountCacheManager.getInstance(this.context).clear();
            PushPreferences.getPreferences(this.context).putString("com.vivo.pushservice.build_version", "");
        }
        ConnectParamManager.getInstance(this.context).connect();
    }
}
