/*
 * Caches notification commands that cannot be shown yet, keyed by package name, and releases them
 * when the package becomes active. onArrivedMsg sorts a new command into show (0), delay (1) or
 * drop (2) from wifi-only, timeout and permission checks; it shows at once if the target package
 * is alive, logs and drops on 2, and otherwise caches. onPackageActive re-checks a package's
 * cached commands one by one, showing, dropping or keeping each, reports dropped ones as event
 * 2102 when traffic saving allows, and removes the entry once its list is empty. removeCommand
 * deletes one cached command by notify id across all packages.
 */
package push.notify;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.notice.AbeProcessObserver;

import app.crypto.MessageFilter;
import app.logging.LogStorageManager;
import app.platform.MessageUtil;
import app.push.DependencyManager;
import app.push.command.OnNotifyArrivedCommand;
import app.report6.ReportManager;
import app.util2.Logger2;
import app.util2.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OpenControlNotifyController {
    private static final String TAG = "OpenControlNotifyController";
    private static volatile OpenControlNotifyController sInstance = null;
    /**
     * The map is guarded by its own monitor and each list by the list's monitor; a list's monitor
     * may be taken while the map's is held, never the other way round.
     */
    private Map<String, List<OnNotifyArrivedCommand>> mPendingCommands = new HashMap<
            String, List<OnNotifyArrivedCommand>>();

    /**
     * Set only by the constructor, so it is the context passed to the first getInstance call.
     */
    private Context mContext;

    private OpenControlNotifyController(Context context) {
        mContext = context;
    }

    /**
     * The list is created under the map's monitor and appended under its own, following the
     * documented lock order; contains uses the command's equals, so a command equal to one already
     * cached is not added twice.
     */
    private void addCommand(String pkgname, OnNotifyArrivedCommand command) {
        List<OnNotifyArrivedCommand> commands = null;
        synchronized (mPendingCommands) {
            commands = mPendingCommands.get(pkgname);
            if (commands == null) {
                commands = new ArrayList<OnNotifyArrivedCommand>();
                mPendingCommands.put(pkgname, commands);
            }
        }
        synchronized (commands) {
            if (!commands.contains(command)) {
                commands.add(command);
            }
        }
    }

    /**
     * Returns right after removing, so the for-each never advances over the changed list, which
     * would throw ConcurrentModificationException.
     */
    private boolean removeCommandByMsgId(List<OnNotifyArrivedCommand> commands, long msgId) {
        synchronized (commands) {
            //按消息ID查找并移除第一条匹配的消息
            for (OnNotifyArrivedCommand onNotifyArrivedCommand : commands) {
                if (onNotifyArrivedCommand.getNotifyId() == msgId) {
                    commands.remove(onNotifyArrivedCommand);
                    Logger2.d(TAG, "del command success by msgId >> " + msgId);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static synchronized OpenControlNotifyController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OpenControlNotifyController(context);
        }
        return sInstance;
    }

    /**校验数据流量节省模式
     *
     * @return 返回true表示允许上报
     *          ， 返回false表示处于节流模式且网络类型不为2（此时不上报该事件）
     * */
    public boolean isReportAllowed() {
        // Checks bit 0 of the save-flow mode: mode 3 off wifi gives false, while mode 2 gives true
        // on any network.
        if ((ServerConfigManagerImpl.getInstance(mContext).getSaveFlowMode()
                & 1) != 0 &&
                NetUtils.getNetworkTypeCode(mContext) != NetUtils.TYPE_WIFI) {
            Logger2.d(TAG, "reportUnreadMsgs is ignore");
            return false;
        }
        return true;
    }

    /**包被激活后，重新校验并处理该包缓存的消息：丢弃、立即下发或继续延迟*/
    public void onPackageActive(String packageName, int senderSysId) {
        Logger2.d(TAG, packageName + "is active");
        List<OnNotifyArrivedCommand> commands;
        synchronized (mPendingCommands) {
            commands = mPendingCommands.get(packageName);
            if (commands == null) return;

            // An empty list is removed here and nothing is reported.
            if (commands.size() == 0) {
                mPendingCommands.remove(packageName);
                return;
            }
        }

        // The value -1 means undecided. Without permission it is 2 and every command in the list
        // is dropped without being validated; otherwise each command is validated on its own.
        int showType = -1;
        // The user id checked comes from mapping senderSysId through the push callback.
        if (!PushInterfaceManager.getInstance().isPushAllowedByMode(mContext,
                new IPushInterface.AppIdentity(packageName, DependencyManager.getInstance().getPushCallback().getUserId(senderSysId)))) {
            Logger2.d(TAG, packageName + " no permission");
            showType = 2;
        }
        final boolean noPermission = showType == 2;

        // Lists collected for the report; userIds gains one entry per dropped command, keeping the
        // size match that reportTimeoutMsgsWithUser requires.
        List<String> msgIds = new ArrayList<>();
        List<String> appIds = new ArrayList<>();
        List<Integer> userIds = new ArrayList<>();

        synchronized (commands) {
            OnNotifyArrivedCommand cmd;
            Iterator<OnNotifyArrivedCommand> iterator = commands.iterator();
            // Iterator.remove is used so commands can be taken out while the list is being walked.
            while(iterator != null && iterator.hasNext()) {
                cmd = iterator.next();
                long msgId = cmd.getNotifyId();
                if(!noPermission) {
                    // With permission, each command gets its own result; a value other than 0, 1
                    // or 2 leaves the command cached without logging.
                    showType = MessageFilter.validate(mContext, cmd);
                }

                if (showType == 2) {
                    Logger2.i(mContext, msgId + " is delete.");
                    msgIds.add(String.valueOf(msgId));
                    if (cmd.getMessageInfo() != null) {
                        appIds.add(String.valueOf(cmd.getMessageInfo().getAppId()));
                    }
                    userIds.add(cmd.getUserId());
                    iterator.remove();
                } else if(showType  == 0) {
                    // A shown command is delivered and then discarded from storage before it
                    // leaves the cache.
                    MessageUtil.notifyMessage(mContext, packageName, cmd);
                    MessageUtil.discardMessage(mContext, String.valueOf(msgId), cmd.getUserId());
                    iterator.remove();
                } else if(showType == 1) {
                    Logger2.w(TAG, msgId + "  is delay ");
                    Logger2.clientWarn(mContext, msgId + " is delay ");
                }
            }
        }

        // Runs after the list's monitor is released; when traffic saving blocks it, dropped
        // commands are neither reported nor cleared through removeHandledWorkerBySlot.
        if (isReportAllowed())
            reportTimeoutMsgsWithUser(msgIds, packageName, appIds, userIds);

        // The package entry is removed only once no delayed command is left in its list.
        if (commands.size() == 0) {
            synchronized (mPendingCommands) {
                mPendingCommands.remove(packageName);
            }
        }
    }

    /**消息到达后校验仅WIFI显示、是否过期及权限，据此立即下发、丢弃或缓存*/
    public boolean onArrivedMsg(Context context, String packageName,
                                OnNotifyArrivedCommand command){
        // Later checks override earlier ones: a wifi-only message that has also timed out ends
        // with 2 and code 2144, and a missing permission then sets 2 and code 1016.
        int showType = 0;
        int errorCode = 0;
        // The channel package, not packageName, is used both for the alive check and as the cache
        // key.
        String channelPackage = MessageUtil.getChannelPackage(packageName,command.getMessageInfo().getAppType());
            
        if (MessageFilter.isWifiOnly(mContext, command)) {
            Logger2.d(TAG, " msg delay " + command.getNotifyId() + " is only show by wifi");
            showType = 1;
            errorCode = 6030;
        }

        // 消息已过期则丢弃
        if (command.getClient().isTimeout()) {
            Logger2.d(TAG, " msg Intercept " + command.getNotifyId() + " is out of time");
            showType = 2;
            errorCode = 2144;
        }

        Logger2.d(TAG, "onArrivedMsg msg+ " + command.getClient().getSummary() + "is only show by wifi showType= " + showType);

        if (!PushInterfaceManager.getInstance().isPushAllowedByMode(mContext, command.getPushInterface())) {
            Logger2.d(TAG, packageName + " no permission");
            showType = 2;
            errorCode = 1016;
        }

        // Only showType 0 with a live target is delivered here; a showType 0 message to a package
        // not alive falls to the else branch and is cached.
        if (AbeProcessObserver.getInstance().isSurviveByPkgName(new IPushInterface.AppIdentity(channelPackage, command.getUserId())) && 0 == showType) {
            Logger2.d(TAG, channelPackage + "survive, send message");
            MessageUtil.notifyMessage(mContext, channelPackage, command);
            return true;
        }
        if (showType == 2) {
            Logger2.trace(TAG, command.getNotifyId() + " check fail , del this message");
            Logger2.clientTrace(context, command.getNotifyId() + " check fail , del this message");
            // The dispatch result is logged with the error code of whichever check set the drop.
            LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(command.getClient().getMessageRecord()
                    , errorCode, "DispatchNode", false);
            return true;

        } else {
            Logger2.trace(TAG, command.getNotifyId() + " delay show , cache this message");
            Logger2.clientTrace(context, command.getNotifyId() + " delay show , cache this message");
            addCommand(channelPackage, command);
            // Cached messages are always logged with 6030, even when they were cached with
            // showType 0 because the target was not alive.
            LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(command.getClient().getMessageRecord()
                    , 6030, "DelayNode", false);
        }

        // False only when the command was cached; true means it was shown or dropped.
        return false;
    }

    public void clearAll() {
        synchronized (mPendingCommands) {
            // Drops every cached command without reporting or showing any of them.
            mPendingCommands.clear();
        }
    }

    public void reportTimeoutMsgs(List<String> msgIds, String packageName,
                                  List<String> remoteAppIds) {
        Logger2.d(TAG, "handle timeout msg");
        if (msgIds == null || msgIds.size() == 0) {
            Logger2.d(TAG, "report out time msg is null");
            return;
        }
        String appId = null;
        for (int i = 0; i < msgIds.size(); i++) {
            HashMap<String, String> params = new HashMap<>();
            params.put("messageID", msgIds.get(i));
            appId = null;
            // App ids are matched by position; a shorter or null list leaves appId null for the
            // remaining messages.
            if (remoteAppIds != null && remoteAppIds.size() > i) {
                appId = remoteAppIds.get(i);
            }
            if (!TextUtils.isEmpty(appId)) {
                params.put("remoteAppId", appId);
            }
			// The same id goes out under both messageID and message_id, and app_id is set even
			// when appId is null.
			params.put("message_id", msgIds.get(i));
            params.put("type", String.valueOf(4));
			params.put("app_id", appId);
            ReportManager.getInstance().reportEvent(mContext,
                    2102, params);
        }

        // 清除已上报消息的记录
        for (String msgId : msgIds) {
            // Records are cleared only after every report call has been made.
            MessageUtil.removeHandledWorker(packageName, msgId);
        }
    }

    /**上报被丢弃的消息（带系统用户ID），并清除其记录*/
    public void reportTimeoutMsgsWithUser(List<String> msgIds, String packageName,
                                  List<String> remoteAppIds, List<Integer> userIds) {
        Logger2.d(TAG, "handle timeout msg");
        if (msgIds == null || msgIds.size() == 0) {
            Logger2.d(TAG, "report out time msg is null");
            return;
        }

        // A size mismatch stops the method before anything is reported or cleared.
        if(msgIds.size() != userIds.size()) {
            Logger2.d(TAG, "userIds.size must equals messageIds.size");
            return;
        }

        int sysId = PushInterfaceManager.getInstance().getMyUserId();
        String appId = null;
        for (int i = 0; i < msgIds.size(); i++) {
            HashMap<String, String> params = new HashMap<>();
            params.put("messageID", msgIds.get(i));
            appId = null;
            if (remoteAppIds != null && remoteAppIds.size() > i) {
                appId = remoteAppIds.get(i);
            }

            if(userIds.size() > i) {
                sysId = userIds.get(i);
            }

            if (!TextUtils.isEmpty(appId)) {
                params.put("remoteAppId", appId);
            }
            // Each event carries the system user id at its own position in userIds.
            params.put("sysUserId", String.valueOf(sysId));

            params.put("message_id", msgIds.get(i));
            params.put("type", String.valueOf(4));
            params.put("app_id", appId);
            ReportManager.getInstance().reportEvent(mContext,
                    2102, params);
        }

        // 清除已上报消息的记录
        for (int i = 0; i < msgIds.size(); i++) {
            // Clearing is keyed by package, message id and user id together, unlike
            // reportTimeoutMsgs, which uses package and message id only.
            MessageUtil.removeHandledWorkerBySlot(packageName, msgIds.get(i), userIds.get(i));
        }
    }

    public void removeCommand(long id) {
        synchronized (mPendingCommands) {
        // The whole scan holds the map's monitor; removeCommandByMsgId then takes a list's monitor
        // inside it, which follows the documented lock order.
        Iterator<Map.Entry<String, List<OnNotifyArrivedCommand>>> iterator = mPendingCommands.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<OnNotifyArrivedCommand>> entry = iterator.next();
            String packageName = entry.getKey();
            List<OnNotifyArrivedCommand> commands = entry.getValue();
            synchronized (mPendingCommands) {
                // Null or empty lists met during the scan are pruned from the map through the
                // iterator.
                if (commands == null) {
                    iterator.remove();
                    Logger2.w(TAG, " command is null , pkgname is " + packageName);
                    continue;
                }
                if (commands.size() == 0) {
                    iterator.remove();
                    Logger2.w(TAG, " command size is zero , pkgname is " + packageName);
                    continue;
                }
            }
            // Removes at most one command with a matching notify id from this package's list.
            if (removeCommandByMsgId(commands, id)) {
                if (commands.size() == 0) {
                    synchronized (mPendingCommands) {
                        iterator.remove();
                    }
                }
                Logger2.d(TAG, "del success by commands >> " + commands);
                // Stops at the first match, so an id cached under two packages is removed only
                // from the first one reached in HashMap iteration order.
                return;
            }
        }
        }
    }
}
