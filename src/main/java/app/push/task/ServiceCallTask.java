package app.push.task;

import com.vivo.push.PushTask;

import app.push.command2.ServiceCallParams;
import app.util2.Logger2;
import push.message.PushCommand;
import sender.CommandSender;

/**
 * Passes a fake notice's click (command 2001) on to the command service of the app it belongs to.
 */
class ServiceCallTask extends PushTask {

    ServiceCallTask(PushCommand command) {
        super(command);
    }

    @Override
    protected void execute(PushCommand command) {
        ServiceCallParams params = (ServiceCallParams) command;
        int code = CommandSender.sendCommandToClient(context, params, params.getPackageName(), params.getUserId());
        Logger2.debug("ServiceCallTask", "service call to " + params.getPackageName() + " result " + code);
    }
}
