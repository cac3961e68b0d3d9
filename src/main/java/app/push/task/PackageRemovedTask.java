/*
 * Handles a package-removal event in three steps: it clears the removed package's switch state and
 * client token flag, unsubscribes the package when a usable best push package exists, then stops
 * every running push service other than that best package. The first step runs before the
 * best-package lookup, so the cleanup happens even when no best package is found and the task
 * returns early.
 */
package app.push.task;

import android.text.TextUtils;

import com.vivo.push.PushTask;
import com.vivo.pushcommon.util.reflect.ContextDelegate;
import com.vivo.pushcommon.model.PushPackageInfo;

import java.util.List;

import app.crypto.PushCorePackageUtils;
import app.push.DependencyManager;
import app.push.command.PackageChangeCommand;
import app.push.command2.StopServiceCommand;
import app.util2.Logger2;
import app.util2.PackageSelector;
import push.message.PushCommand;
import registrar.PushRegistrar;

public class PackageRemovedTask extends PushTask {

    private static final String TAG = "PackageRemovedTask";

    public PackageRemovedTask(PushCommand command) {
        super(command);
    }

    @Override
    protected void execute(PushCommand command) {
        PackageChangeCommand packageTaskCommand = (PackageChangeCommand) command;
        String removedPkgName = packageTaskCommand.getPackageName();
        boolean isChanged = packageTaskCommand.isChanged();
        if (TextUtils.isEmpty(removedPkgName)) {
            Logger2.warn(TAG, "doTask, removedPkgName is null.");
            return;
        }
        //移除开关同步
        DependencyManager.getInstance().getSwitchesManager().resetSwitches(removedPkgName);
        //删除token
        DependencyManager.getInstance().getTokenProvider().removeClientAppSwitchFlag(removedPkgName, packageTaskCommand.getUserId());
        PushPackageInfo suitablePkgInfo = PackageSelector.findBestPackage(ContextDelegate.getContext(context), true);
        // curPkgName is read only for the log line below.
        String curPkgName = context.getPackageName();
        if (suitablePkgInfo == null) {
            Logger2.debug(TAG, "doTask, not a suitable push pkg, suitablePkgInfo = " + suitablePkgInfo + ", currentPkgName = " +curPkgName );
            return;
        }
        // A blacklisted best package leaves suitablePkgName null, which both skips the unsubscribe
        // and makes every running service a stop target.
        String suitablePkgName = suitablePkgInfo.getInBlackList() ? null : suitablePkgInfo.getPackageName();
        if (!TextUtils.isEmpty(suitablePkgName)) {
            int userId = packageTaskCommand.getUserId();
            if (isChanged) {
                //变身应用安装包更新，不取消订阅
                Logger2.debugWithArg(TAG, "skip unSubscribe due to archive, pkg=", removedPkgName);
            } else {
                // Reached only when a usable best package exists and isChanged is false; the user
                // id passed is the one carried by the command.
                DependencyManager.getInstance().getEventSink().unsubscribeApp("Push.PackageReplace", removedPkgName, userId, false, 3);
            }
            
        }
        List<String> pushList = PushCorePackageUtils.getRunningPushServices(context);
        Logger2.debug(TAG, "doTask, curPushs: " + pushList);
        if(pushList != null)
        {
            // Same stop loop as on install: the entry equal to suitablePkgName is skipped, and
            // each other running push package gets its own StopServiceCommand addressed to it.
            for (String pushPackage : pushList) {
                if (pushPackage.equals(suitablePkgName)) {
                    continue;
                }
                StopServiceCommand newCommand = new StopServiceCommand(pushPackage);
                PushRegistrar.sendCommand(context, pushPackage, newCommand);
            }
        }
    }

}
