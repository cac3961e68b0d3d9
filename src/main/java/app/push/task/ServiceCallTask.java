package app.push.task;

import android.content.Intent;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.PushTask;
import com.vivo.pushcommon.model.NotificationSettings;

import app.notification4.ButtonIntentManager;
import island.live.SkipInfo;

import app.push.command2.ServiceCallParams;
import app.util2.Logger2;
import push.message.PushCommand;
import sender.CommandSender;

/**
 * Passes a fake notice's click (command 2001) on to the command service of the app it belongs to,
 * or, for a notice of an app without the SDK, opens that app.
 */
class ServiceCallTask extends PushTask {

    ServiceCallTask(PushCommand command) {
        super(command);
    }

    @Override
    protected void execute(PushCommand command) {
        ServiceCallParams params = (ServiceCallParams) command;
        // Addressed to this push service (an app without the SDK): open the app as the notice says.
        if (context.getPackageName().equals(params.getServicePackage())) {
            NotificationSettings settings = params.getNotificationSettings();
            if (settings != null) {
                Intent intent = new ButtonIntentManager().createIntentForSkipType(new SkipInfo(settings.getSkipType(), settings.getSkipContent()),
                        params.getPackageName(), params.getNotifyId(), params.getUserId());
                if (intent != null) {
                    PushInterfaceManager.getInstance().startActivityAsUser(context, intent, params.getUserId());
                    return;
                }
            }
        }
        int code = CommandSender.sendCommandToClient(context, params, params.getPackageName(), params.getUserId());
        Logger2.debug("ServiceCallTask", "service call to " + params.getPackageName() + " result " + code);
    }
}
