/*
 * Retries with the code carried in a RetryCommand. Instead of retrying, it stops the push service
 * when there is no network, when core settings report the network unavailable, or when the device
 * is an EEI test phone.
 */
package app.push.task;

import com.vivo.push.PushTask;

import app.push.DependencyManager;
import app.push.command.RetryCommand;
import app.push.command2.StopServiceCommand;
import app.push.retry.RetryAction;
import app.util2.Logger2;
import app.util2.NetUtils;
import push.manager.EEIPhoneManager;
import push.message.PushCommand;

class RetryByCodeTask extends PushTask {
    RetryByCodeTask(PushCommand command) {
        super(command);
    }

    @Override
    protected void execute(PushCommand command) {
        if (!NetUtils.isNetworkConnected(this.context) || !DependencyManager.getInstance().getCoreSettings().isNetworkAvailable() || EEIPhoneManager.getInstance().isEEITestPhone()) {
            Logger2.info("net not connect ， stop push service");
            // The stop is requested by sending a StopServiceCommand for this package, not by a
            // direct call.
            sendToPackage(new StopServiceCommand(this.context.getPackageName()));
            return;
        }
        Logger2.info("start retryByCode");
        RetryCommand retryCommand = (RetryCommand)command;
        RetryAction.getInstance(this.context).retryByCode(retryCommand.getRetryCode());
    }
}
