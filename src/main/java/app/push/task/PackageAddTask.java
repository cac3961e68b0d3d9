/*
 * Handles a package-install event: when PackageSelector says the installed package is a push
 * package, it finds the best push package on the device and sends a stop command to every running
 * push service except that one. An empty package name or a non-push package ends the task with a
 * log line only.
 */
package app.push.task;

import android.text.TextUtils;

import com.vivo.push.PushTask;
import com.vivo.pushcommon.util.reflect.ContextDelegate;
import com.vivo.pushcommon.model.PushPackageInfo;

import java.util.List;

import app.crypto.PushCorePackageUtils;
import app.push.command.PackageChangeCommand;
import app.push.command2.StopServiceCommand;
import app.util2.Logger2;
import app.util2.PackageSelector;
import push.message.PushCommand;
import registrar.PushRegistrar;

public class PackageAddTask extends PushTask {

    private static final String TAG = "PackageAddTask";

    public PackageAddTask(PushCommand command) {
        super(command);
    }

    @Override
    protected void execute(PushCommand command) {
        PackageChangeCommand packageTaskCommand = (PackageChangeCommand) command;
        String addedPkgName = packageTaskCommand.getPackageName();
        if (TextUtils.isEmpty(addedPkgName)) {
            Logger2.warn(TAG, "doTask, addedPkgName is null.");
            return;
        }
        // Only installs that PackageSelector recognises as push packages can change which push
        // service should run; any other package falls through to the debug log.
        if (PackageSelector.isPushPackage(context, addedPkgName)) {
            PushPackageInfo suitablePkgInfo = PackageSelector.findBestPackage(ContextDelegate.getContext(context), true);
            if (suitablePkgInfo == null) {
                Logger2.info(context, "包安装后，查找最优包为空！");
                return;
            }
            // A blacklisted best package gives a null name, so no running entry matches it below
            // and every running push service is told to stop.
            String suitablePkgName = suitablePkgInfo.getInBlackList() ? null : suitablePkgInfo.getPackageName();
            Logger2.debug(TAG, "doTask, addedPkgInfo a push package, addedPkgName = " + addedPkgName);
            if (!TextUtils.isEmpty(suitablePkgName)) {
            }
            List<String> pushList = PushCorePackageUtils.getRunningPushServices(context);
            Logger2.debug(TAG, "doTask, curPushs: " + pushList);
            if (pushList != null) {
                for (String pushPackage : pushList) {
                    // Example: with running services [A, B] and best package A not blacklisted,
                    // only B is sent a StopServiceCommand.
                    if (pushPackage.equals(suitablePkgName)) {
                        continue;
                    }
                    StopServiceCommand newCommand = new StopServiceCommand(pushPackage);
                    PushRegistrar.sendCommand(context, pushPackage, newCommand);
                }
            }
        } else {
            Logger2.debug(TAG, "doTask, addedPkgInfo not a push package, addedPkgName = " + addedPkgName);
        }
    }
}
