/*
 * Unbinds an app from push. It resolves the app's push app type, updates the stored subscription
 * item from the AppSubscribeCommand, and hands it to the migration handler with an
 * UnBindAppListener. When no type can be resolved, at most an unsubscribe report is sent.
 */
package app.push.task;

import android.text.TextUtils;

import com.vivo.push.PushTask;
import com.vivo.push.restructure.PushCoreController;

import app.action.AppActionAdaptor;
import app.model.SubscribeItem;
import app.push.DependencyManager;
import app.push.command2.AppSubscribeCommand;
import app.push.command2.BaseCommand;
import app.subscribe.SubscribeManager;
import app.util2.Logger2;
import app.util2.NetUtils;
import push.message.PushCommand;
import subscribe.listener.UnBindAppListener;

class UnbindAppTask extends PushTask {
    UnbindAppTask(PushCommand command) {
        super(command);
    }

    /**
     * Returns -1 for a null command. Otherwise it uses the command's own app type. Only when that
     * is -1 and a package name exists does it fall back to the subscription stored for the
     * package, still returning -1 if none is found.
     */
    private int getUnbindAppType(BaseCommand baseCommand) {
        if (baseCommand == null) {
            DependencyManager.getInstance().getConfigHolder().logWarn("UnbindAppTask", " getUnBindAppType unbindAppCommand is null ");
            return -1;
        }
        int appType = baseCommand.getAppType(PushCoreController.getInstance().getContext());
        if (appType == -1 && !TextUtils.isEmpty(baseCommand.getAppPackageName())) {
            SubscribeItem subscribeItem = DependencyManager.getInstance().getClientState().getSubscribeDao().getAppSubscribeItemByPkgName(baseCommand.getAppPackageName());
            return (subscribeItem == null) ? -1 : subscribeItem.getPushAppType();
        }
        return appType;
    }

    @Override
    protected void execute(PushCommand command) {
        if (DependencyManager.getInstance().getServerConfig().isBindAppCheckNetwork() && !NetUtils.isNetworkConnected(this.context)) {
            Logger2.debug("UnbindAppTask", "notwork not connect");
            return;
        }
        AppSubscribeCommand appSubscribeCommand = (AppSubscribeCommand)command;
        int appType = getUnbindAppType(appSubscribeCommand);
        String packageName = appSubscribeCommand.getAppPackageName();
        int sourceCode = appSubscribeCommand.getSourceCode();
        // Without an app type, source code 3 with a package name still reports the unsubscribe to
        // AppActionAdaptor. Other cases end after the debug log.
        if (appType == -1) {
            Logger2.debug("UnbindAppTask", "unbind app ： getPushAppStatus error");
            if (sourceCode == 3 && !TextUtils.isEmpty(packageName))
                AppActionAdaptor.getInstance().reportUnsubscribe(packageName, appSubscribeCommand.getUserId(), sourceCode);
        } else {
            SubscribeManager subscribeManager = DependencyManager.getInstance().getClientState().getMigrationHandler();
            SubscribeItem subscribeItem = DependencyManager.getInstance().getClientState().getSubscribeDao().getSubscribeItem(packageName, appSubscribeCommand);
            // Nothing is unbound when either the handler or the stored item is missing.
            if (subscribeManager != null && subscribeItem != null) {
                subscribeItem.setPushAppType(appType);
                // An empty reg id in the command keeps the one already stored.
                if (!TextUtils.isEmpty(appSubscribeCommand.getRegId()))
                    subscribeItem.setRegId(appSubscribeCommand.getRegId());
                // These fields are set on the stored item before unBindApp, so that call receives
                // the resolved type, the source code and the notify flag.
                subscribeItem.setUnbindSourceCode(appSubscribeCommand.getSourceCode(), true);
                subscribeItem.setNotify(appSubscribeCommand.isNotify());
                subscribeManager.unBindApp(subscribeItem, new UnBindAppListener());
            }
        }
    }
}
