/*
 * Unbinds the aliases listed in an AliasSubscribeCommand from the app's stored subscription
 * through the migration handler. The UnBindAliasListener is sized to the number of aliases.
 */
package app.push.task;

import java.util.ArrayList;

import com.vivo.push.PushTask;

import app.push.DependencyManager;
import app.push.command2.AliasSubscribeCommand;
import app.model.SubscribeItem;
import app.subscribe.SubscribeManager;
import app.util2.Logger2;
import app.util2.NetUtils;
import push.message.PushCommand;
import subscribe.listener.UnBindAliasListener;

class UnbindAliasTask extends PushTask {
    UnbindAliasTask(PushCommand command) {
        super(command);
    }

    @Override
    protected void execute(PushCommand command) {
        // The network check applies only when server config asks for it; otherwise unbinding
        // proceeds with no connection.
        if (DependencyManager.getInstance().getServerConfig().isBindAppCheckNetwork() && !NetUtils.isNetworkConnected(this.context)) {
            Logger2.debug("UnbindAliasTask", "notwork not connect");
            return;
        }
        AliasSubscribeCommand aliasSubscribeCommand = (AliasSubscribeCommand)command;
        SubscribeManager subscribeManager = DependencyManager.getInstance().getClientState().getMigrationHandler();
        SubscribeItem subscribeItem = DependencyManager.getInstance().getClientState().getSubscribeDao().getSubscribeItem(aliasSubscribeCommand.getAppPackageName(), aliasSubscribeCommand);
        if (subscribeManager != null) {
            ArrayList<String> aliases = aliasSubscribeCommand.getAliasList();
            // A null alias list still counts as 1 for the listener, and an empty list gives 0. The
            // subscription item is passed as looked up, even when null.
            subscribeManager.unBindAlias(subscribeItem, aliases, new UnBindAliasListener((aliases == null) ? 1 : aliases.size()));
            return;
        }
        // Reached only when there is no migration handler.
        DependencyManager.getInstance().getConfigHolder().logError("UnbindAliasTask", "unBinder error subscribe is null ");
    }
}
