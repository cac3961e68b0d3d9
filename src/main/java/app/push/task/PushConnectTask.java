/*
 * Starts the push connection when conditions allow. It returns quietly without a network, shuts
 * the service down and records the error when the push interface state is nonzero, and in
 * save-flow mode off TYPE_WIFI sends a RetryCommand instead of connecting. Only when all three
 * checks pass does it call MqttAction.connectWithInterval with the command's
 * isNeedConnectImmediate flag.
 */
package app.push.task;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.PushTask;
import com.vivo.push.cache.ServerConfigManagerImpl;

import app.innet.AppInNetReporter;
import app.monitor.MonitorIndex;
import app.push.command.ConnectCommand;
import app.push.command.RetryCommand;
import app.push.command2.StopServiceCommand;
import app.util2.Logger2;
import app.util2.NetUtils;
import ad.util.MqttAction;
import push.message.PushCommand;

class PushConnectTask extends PushTask{

      private static final String TAG = "PushConnectTask";
    
      PushConnectTask(PushCommand  command){
          super(command);
      }
      
      @Override
      protected void execute(PushCommand command) { 
         
          if(!NetUtils.isNetworkConnected(context)){
              Logger2.debug(TAG, "network not connected");
              return ;
          }
          // Any state other than 0 is treated as a system shutdown: the state is reported to
          // MonitorIndex, a StopServiceCommand goes to the package and the same value is recorded
          // as the error code.
          int pushState = PushInterfaceManager.getInstance().getState();
          if(pushState!= 0){
              Logger2.error(TAG,"Push is close by system, current state: "+pushState);
              Logger2.info(context, "系统管控【"+pushState+"】，关闭服务");
              MonitorIndex.getInstance().reportExceptionType(pushState);
              sendToPackage(new StopServiceCommand());
              AppInNetReporter.getInstance().recordErrorCode(pushState);
              return;
            }
          // The command is cast only once the early returns are passed; PushServerFactory pairs
          // this task with ConnectCommand for code 1004.
          ConnectCommand con_command = (ConnectCommand)command;
          boolean isImediate = con_command.isNeedConnectImmediate();
          // save-flow mode bit 1 only allows connecting on network type code 2
          if(((ServerConfigManagerImpl.getInstance(context).getSaveFlowMode() & 1) != 0)
                  && (NetUtils.getNetworkTypeCode(context)!=NetUtils.TYPE_WIFI)){
              Logger2.debug(TAG, "disconnect by saveFlowMode ");
              Logger2.logFile(context, "disconnect by saveFlowMode ");
              RetryCommand retryCommand = new RetryCommand(-1);
              sendToPackage(retryCommand);
              AppInNetReporter.getInstance().recordError("7");
          }else{
              MqttAction.getInstance(context).connectWithInterval(isImediate);
          }
    }
}
