/*
 * Writes two diagnostics to the log file in order: the connection status description, then the
 * MonitorIndex records for one fixed key.
 */
package app.push.task;

import com.vivo.push.PushTask;

import app.crypto.ConnectionStatus;
import app.monitor.MonitorIndex;
import app.util2.Logger2;
import push.message.PushCommand;

class PushLogDumpTask extends PushTask{
    PushLogDumpTask(PushCommand command){
        super(command);
    }
    
    @Override
    protected void execute(PushCommand command) {
        Logger2.logFile(context, ConnectionStatus.getInstance().buildDescription(context));
        Logger2.logFile(context, MonitorIndex.getRecords("00006|050"));
    }
}
