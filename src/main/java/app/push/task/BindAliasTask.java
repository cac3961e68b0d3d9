/*
 * Binds a list of aliases for an app. When the server config requires it, the task first checks
 * connectivity. It then looks up the app's subscribe item and hands it, with the alias list, to
 * the subscribe manager, whose listener is sized to the alias count.
 */
package app.push.task;

import java.util.ArrayList;

import com.vivo.push.PushTask;

import app.push.DependencyManager;
import push.message.PushCommand;
import app.push.command2.AliasSubscribeCommand;
import app.model.SubscribeItem;
import app.subscribe.SubscribeManager;
import app.util2.Logger2;
import app.util2.NetUtils;
import subscribe.listener.BindAliasListener;

class BindAliasTask extends PushTask
{
    private static String TAG = "BindAliasTask";

    /**
     * 构造函数
     * 
     * @param command
     *            接收命令
     */
    BindAliasTask(PushCommand command)
    {
        super(command);
    }

    @Override
    protected void execute(PushCommand command)
    {
        // The connectivity check applies only when the server config enables it; otherwise the
        // bind is attempted even while offline.
        boolean isCheckNetWork = DependencyManager.getInstance().getServerConfig().isBindAppCheckNetwork();
        if (isCheckNetWork && !NetUtils.isNetworkConnected(context))
        {
            Logger2.debug(TAG, "notwork not connect");
            return;
        }
        AliasSubscribeCommand aliasCommand = (AliasSubscribeCommand) command;
        SubscribeManager subscribeManager = DependencyManager.getInstance().getClientState().getMigrationHandler();
        SubscribeItem item = DependencyManager.getInstance().getClientState().getSubscribeDao().getSubscribeItem(aliasCommand.getAppPackageName(), aliasCommand);
        // With no subscribe manager the request is dropped without any log entry.
        if (subscribeManager != null)
        {
            ArrayList<String> aliasList = aliasCommand.getAliasList();
            // The listener receives the alias count, or 1 when the list is null; for example,
            // three aliases pass 3.
            subscribeManager.bindAlias(item, aliasList, new BindAliasListener(aliasList == null ? 1 : aliasList.size()));
        }
    }
}
