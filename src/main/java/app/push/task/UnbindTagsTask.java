/*
 * Unbinds tags for an app by the same flow as tag binding. After the optional connectivity check
 * it fetches the app's subscribe item and asks the subscribe manager to unbind the command's tags
 * with an UnBindTagsListener.
 */
package app.push.task;

import java.util.ArrayList;

import com.vivo.push.PushTask;

import app.push.DependencyManager;
import push.message.PushCommand;
import app.push.command2.TagCommand;
import app.model.SubscribeItem;
import app.subscribe.SubscribeManager;
import app.util2.Logger2;
import app.util2.NetUtils;
import subscribe.listener.UnBindTagsListener;

class UnbindTagsTask extends PushTask
{

    UnbindTagsTask(PushCommand command)
    {
        super(command);
    }

    /**
     * 执行解绑任务
     *
     * @param command 命令
     */
    @Override
    protected void execute(PushCommand command)
    {
        // Offline requests are dropped only when the server config enables the network check.
        boolean isCheckNetWork = DependencyManager.getInstance().getServerConfig().isBindAppCheckNetwork();
        if (isCheckNetWork && !NetUtils.isNetworkConnected(context))
        {
            Logger2.debug("UnbindTagsTask", "notwork not connect");
            return;
        }
        TagCommand tagCommand = (TagCommand) command;
        SubscribeManager subscribeManager = DependencyManager.getInstance().getClientState().getMigrationHandler();
        SubscribeItem item = DependencyManager.getInstance().getClientState().getSubscribeDao().getSubscribeItem(tagCommand.getAppPackageName(), tagCommand);
        if (subscribeManager != null)
        {
            ArrayList<String> tags = tagCommand.getTags();
            // The listener is given the tag count, or 1 for a null list; two tags give 2.
            subscribeManager.unBindTags(item, tags, new UnBindTagsListener(tags == null ? 1 : tags.size()));
        }
        else
        {
            // A missing subscribe manager is logged as an error through the config holder.
            DependencyManager.getInstance().getConfigHolder().logError(
                    "UnbindTagsTask", "unBinder " + "error subscribe is null ");
        }
    }
}
