/*
 * Handles a general push state command. It first saves the sender app's switch-support flag. If
 * the network is up, it sends a register command when the connection parameters say the IPs need
 * refreshing, and a connect command otherwise. Both paths honor whether server config wants an
 * immediate start for the package.
 */
package app.push.task;

import com.vivo.push.PushTask;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import app.push.DependencyManager;
import push.message.PushCommand;
import app.push.command.ConnectCommand;
import app.push.command.RegisterClientCommand;
import app.push.command2.PushStateInfo;
import app.innet.AppInNetReporter;
import app.request.ConnectParamManager;
import app.util2.Logger2;
import app.util2.NetUtils;
import ad.util.MqttAction;

public class DefaultTask extends PushTask
{
    /**
     * 构造函数
     *
     * @param command 接收命令
     */
    public DefaultTask(PushCommand command)
    {
        super(command);
    }

    @Override
    public void execute(PushCommand command)
    {
        // Saving the flag is wrapped so that any failure, including a command that is not a
        // PushStateInfo, is only logged and the connect logic below still runs.
        try
        {
            PushStateInfo state = (PushStateInfo) command;
            final String pkg = state.getPackageName();
            int supporSwitch = state.getSupportSwitch();
            Logger2.debug("DefaultTask", "pkg=" + pkg + " supporSwitch=" + supporSwitch);
            DependencyManager.getInstance().getTokenProvider().saveAppSwitchFlag(pkg, supporSwitch, command.getUserId());
        } catch (Exception e) {
            Logger2.warn("DefaultTask", "get client app support seitch error " + e.getMessage());
        }
        if (!NetUtils.isNetworkConnected(context))
        {
            Logger2.debug("DefaultTask", "current is not connected");
            // The offline exit records error code 5 with the in-net reporter before returning.
            AppInNetReporter.getInstance().recordError("5");
            return;
        }

        // Immediate start is decided per package by the server config.
        boolean shouldConnectImmediately = ServerConfigManagerImpl.getInstance(context)
                .isImmedateStart(command.getPackageName());
        Logger2.debug("DefaultTask", "should connect immediately: "
                + shouldConnectImmediately);
        Logger2.print("should connect immediately: " + shouldConnectImmediately);
        Logger2.toast(PushCoreController.getInstance().getContext(), "should connect immediately: " + shouldConnectImmediately);

        // When the IPs must be refreshed the client registers instead of connecting, and error
        // code 6 is recorded after the register command is sent.
        if (ConnectParamManager.getInstance(context).shouldRefreshIps())
        {
            Logger2.debug("DefaultTask", "正在注册...");
            Logger2.toast(context, "正在注册...");
            if (shouldConnectImmediately)
            {
                Logger2.debug("DefaultTask", "should connect immediately, clear last connect time.");
                // The reconnect timestamp is reset only for packages configured to start
                // immediately.
                MqttAction.getInstance(context).resetReconTimestamp();
            }
            // 发送注册命令
            sendToPackage(new RegisterClientCommand());
            // 错误状态上报
            AppInNetReporter.getInstance().recordError("6");
        }
        else
        {
            Logger2.print("do connectCommand ");
            ConnectCommand connectCommand = new ConnectCommand();
            // The immediate-start flag travels with the connect command.
            connectCommand.setNeedConnectImmediate(shouldConnectImmediately);
            sendToPackage(connectCommand);
        }
    }

}
