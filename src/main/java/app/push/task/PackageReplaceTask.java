/*
 * Handles a package-replace event: if the push server currently has a chosen push package, it
 * checks whether the updated app is still an open or inner push client and unsubscribes it when it
 * is subscribed but is neither. In every case it then stops each running push service other than
 * the chosen package. Unlike the install and remove tasks, the chosen package comes from
 * PushServer's current value, not a fresh PackageSelector lookup.
 */
package app.push.task;

import android.text.TextUtils;

import com.vivo.push.PushServer;
import com.vivo.push.PushTask;

import java.util.List;

import app.action.AppActionAdaptor;
import app.action.AppSubscribeChecker;
import app.crypto.PushCorePackageUtils;
import app.push.command.PackageChangeCommand;
import app.push.command2.StopServiceCommand;
import app.util2.Logger2;
import app.util2.PackageSelector;
import push.message.PushCommand;
import registrar.PushRegistrar;

public class PackageReplaceTask extends PushTask {

    private static final String TAG = "PackageReplaceTask";

    public PackageReplaceTask(PushCommand command) {
        super(command);
    }

    @Override
    protected void execute(PushCommand command) {
        PackageChangeCommand replaceCommand = (PackageChangeCommand) command;
        String replacePkgName = replaceCommand.getPackageName();
        if (TextUtils.isEmpty(replacePkgName)) {
            Logger2.warn(TAG, "doTask, addedPkgName is null.");
            return;
        }
        String curSuitablePkgName = PushServer.getInstance().getSuitablePackageName();

        Logger2.debug(TAG, "replacePkgName = " + replacePkgName + ", suitablePkgName = " + curSuitablePkgName + " userId=" + replaceCommand.getUserId());
        // With no chosen package the subscription check is skipped entirely and only the stop loop
        // runs.
        if (!TextUtils.isEmpty(curSuitablePkgName)) {
            boolean isOpenClient = PackageSelector.isOpenClientApp(context, replacePkgName);
            boolean isInnerClient = PackageSelector.isInnerClientApp(context, replacePkgName);
            // An app counts as a push app if it is either an open or an inner client; the non-push
            // case is only logged here and acted on by the check below.
            boolean isPushApp = isOpenClient || isInnerClient;
            if (!isPushApp) {
                Logger2.debug(TAG, "doTask, add PkgInfo not a push package, replacePkgName = " + replacePkgName);
            }
            boolean isAppOpenSubscribe = AppSubscribeChecker.getInstance().isSubscribed(replacePkgName, replaceCommand.getUserId());
            Logger2.debug(TAG, "replacePkgName = " + replacePkgName + ", isPushApp = " + isPushApp + ", isAppSubscribed = " + isAppOpenSubscribe);
            // Outcomes: subscribed and not a push app leads to an unsubscribe; not subscribed only
            // logs, whatever the app type; a subscribed push app only logs which client kind was
            // upgraded.
            if (!isAppOpenSubscribe || !isPushApp) {
                if (isAppOpenSubscribe) {
                    Logger2.warn(TAG, "doTask, current state is subscribed，" + " but app has not use push sdk， so need unsubscribe ！！！");
                    AppActionAdaptor.getInstance().unsubscribeApp("Push.PackageReplace", replacePkgName, command.getUserId(), true);
                } else {
                    Logger2.debug(TAG, "appSubscribeItem (" + replacePkgName + ") is null");
                }
            } else {
                if (isInnerClient) {
                    Logger2.debug(TAG, "inner client app upgrade。 do bind action , pkgName = " + replacePkgName);
                } else {
                    Logger2.debug(TAG, "open client app upgrade。 not do bind action , pkgName = " + replacePkgName);
                }
            }
        }

        List<String> pushList = PushCorePackageUtils.getRunningPushServices(context);
        Logger2.debug(TAG, "doTask, curPushs: " + pushList);
        if(pushList != null)
        {
            for (String pushPackage : pushList) {
                // If curSuitablePkgName is null no entry equals it, so every running push service
                // is sent a stop command.
                if (pushPackage.equals(curSuitablePkgName)) {
                    continue;
                }
                StopServiceCommand newCommand = new StopServiceCommand(pushPackage);
                PushRegistrar.sendCommand(context, pushPackage, newCommand);
            }
        }
    }
}
