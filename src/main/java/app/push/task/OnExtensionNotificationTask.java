/*
 * Forwards an extension-channel notification to DispatchManager with the command's package name,
 * user id, notify id and notification content, then dumps those values to the log.
 */
package app.push.task;

import com.vivo.push.PushTask;
import com.vivo.pushcommon.model.RemoteNotificationContent;

import push.message.PushCommand;
import app.push.command.ExtensionPushCommand;
import dispatch.DispatchManager;
import app.util2.Logger2;

/**
 * 描述：处理Extension通道消息到达<br>
 *
 */
public class OnExtensionNotificationTask extends PushTask
{

    public OnExtensionNotificationTask(PushCommand command) {
        super(command);
    }

    @Override
    protected void execute(PushCommand command) {

        ExtensionPushCommand msgCommand = (ExtensionPushCommand) command;
        // The null check follows the cast because a null command casts without error, while a
        // command of another type throws at the cast instead.
        if (msgCommand == null)
        {
            Logger2.warn("OnExtensionNotificationTask", "doTask: command is null");
            return;
        }
        RemoteNotificationContent extensionContent = msgCommand.getNotificationContent();

        String appId = msgCommand.getPackageName();
        // The notify id is what DispatchManager receives as the message id.
        long messageId = msgCommand.getNotifyId();
        int userId = msgCommand.getUserId();
        DispatchManager.getInstance().onExtensionResult(appId, userId, messageId, extensionContent);

        Logger2.dump("OnExtensionNotificationTask",
                "pkgName:", appId,
                "msgId:", messageId,
                "userId:", userId,
                "extensionContent", msgCommand.getNotificationContent());
    }

}
