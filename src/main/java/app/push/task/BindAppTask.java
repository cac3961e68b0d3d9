/*
 * Binds an app for push. After the optional connectivity check it resolves the app's subscribe
 * item and stamps it with the push app type and, when supplied, the registration id from the
 * command. It then asks the subscribe manager to bind the item with a SubscribeAppListener.
 */
package app.push.task;

import android.text.TextUtils;

import com.vivo.push.PushTask;
import com.vivo.push.restructure.PushCoreController;

import app.push.DependencyManager;
import push.message.PushCommand;
import app.push.command2.AppSubscribeCommand;
import app.model.SubscribeItem;
import app.subscribe.SubscribeManager;
import app.util2.Logger2;
import app.util2.NetUtils;
import subscribe.listener.SubscribeAppListener;

class BindAppTask extends PushTask
{
    /**
     * 构造函数
     * 
     * @param command
     *            接收命令
     */
    BindAppTask(PushCommand command)
    {
        super(command);
    }

    /**
     * 绑定APP执行事件
     * 
     * @param command
     *            命令
     */
    @Override
    protected void execute(PushCommand command)
    {
        // Offline requests are dropped only when the server config turns this network check on.
        boolean isCheckNetWork = DependencyManager.getInstance().getServerConfig().isBindAppCheckNetwork();
        if (isCheckNetWork && !NetUtils.isNetworkConnected(context)) {
            Logger2.debug("BindAppTask", "notwork not connect");
            return;
        }

        AppSubscribeCommand appCommand = (AppSubscribeCommand) command;
        SubscribeManager subscribeManager = DependencyManager.getInstance().getClientState().getMigrationHandler();
        SubscribeItem item = DependencyManager.getInstance().getClientState().
                getSubscribeDao().resolveSubscribeItem(appCommand.getAppPackageName(), appCommand, 1);
        // Both a subscribe manager and a resolved item are needed; if either is missing the
        // request ends silently.
        if (subscribeManager != null && item != null)
        {
            // The item's push app type is always overwritten from the command before binding.
            int pushApp = appCommand.getPushAppType(PushCoreController.getInstance().getContext());
            item.setPushAppType(pushApp);

            String regId = appCommand.getRegId();
            // An empty or null registration id keeps whatever id the resolved item already has
            // instead of clearing it.
            if (!TextUtils.isEmpty(regId))
            {
                item.setRegId(regId);
            }
            
            subscribeManager.bindApp(item, new SubscribeAppListener());
        }
    }
}
