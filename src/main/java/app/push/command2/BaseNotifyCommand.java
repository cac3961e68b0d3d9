package app.push.command2;

import com.vivo.pushcommon.model.NotificationSettings;

/**
 * A notification for the client app, described by its settings.
 */
public abstract class BaseNotifyCommand extends NotifyCommand {

    protected NotificationSettings settings;

    public BaseNotifyCommand() {
        super(6);
    }

    public NotificationSettings getNotificationSettings() {
        return settings;
    }
}
