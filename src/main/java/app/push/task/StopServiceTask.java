/*
 * Stops the push service for the package named in a StopServiceCommand. It then logs a status line
 * with this process's package, which can differ from the stopped one.
 */
package app.push.task;

import com.vivo.push.PushTask;

import app.crypto.PushServiceStopper;
import app.push.command2.StopServiceCommand;
import app.util2.Logger2;
import push.message.PushCommand;

public class StopServiceTask extends PushTask {
    StopServiceTask(PushCommand command) {
        super(command);
    }

    @Override
    protected void execute(PushCommand command) {
        StopServiceCommand stopServiceCommand = (StopServiceCommand)command;
        PushServiceStopper.stopPushService(this.context, stopServiceCommand.getStopPackageName());
        Logger2.logStatus(this.context, "[服务停止]进程为:" + this.context.getPackageName());
    }
}
