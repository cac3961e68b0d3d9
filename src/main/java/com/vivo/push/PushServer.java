/*
 * Acts as the central dispatcher for push commands within one process, held as a singleton that a
 * holder class creates on first use. init must come first: it stores the context once, sets up the
 * exception handler and preference stores, and then queues a version check. Incoming requests go
 * through processCommand, which either hands bundle-based requests to a background pool or turns
 * other non-internal requests into commands. dispatchCommand accepts only internal commands and
 * schedules them on a timer. sendCommand either routes a command to PushRegistrar when a server
 * config bit is set, or wraps it as a PushTask and posts it to PushCoreThread with the command's
 * delay. The remaining methods send bind, tag and ack results back to client packages through
 * CommandSender.
 */
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.push.command2.ClientIdCommand;
import app.push.command2.OnReceiveCommand;
import app.push.command2.OnSetTagsCommand;

import push.clientdata.AppStatusItem;
import push.clientdata.ToClientDataSet;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.model.PushPackageInfo;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import app.push.command.PushVersionCheckCommand;

import app.content.BundleLoader;

import app.push.DependencyManager;

import app.push.task.PushServerFactory;

import app.json.JsonSerializable;

import app.crypto.MsgCoolingTimePreferenceManager;

import push.message.PushCommand;
import push.message.PushRequest;

import app.model.SubscribeItem;

import app.register.RegisterController;

import app.push.command2.ResultWrapper;

import sender.CommandSender;
import registrar.PushRegistrar;

import app.push.settings.ClientSubscribeManager;

import app.timer.TimerManager;

import util.FlagUtils;
import app.util2.Logger2;
import app.util2.PackageSelector;
import app.util2.PreferenceUtils;
import app.util2.ThreadPools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 推送处理模块，触发所有的指令执行和回调
 */
public class PushServer {

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * then and only once, even with concurrent first calls, by the JVM's class initialization
     * rules.
     */
    private static class ServerHolder {
        private static final PushServer instance = new PushServer();
    }

    // 用于获得PushServer服务的单实例
    public static PushServer getInstance() {
        return ServerHolder.instance;
    }

    /** 任务工厂 */
    private final PushServerFactory taskRegistry;

    /**
     * Set only by the first init call. Until then it stays null, and checkCommand, the tag
     * callbacks and getSuitablePackageName run without a context.
     */
    private Context context;

    /**
     * Only the factory is created here; context stays null until init runs.
     */
    private PushServer() {
        this.taskRegistry = new PushServerFactory();
    }

    /**
     * Passes only when init has stored a context, the command exists, and its request id is
     * non-empty and not one of the four reserved ids below.
     */
    private boolean checkCommand(OnReceiveCommand command) {
        if (context == null) {
            Logger2.debug("PushServer", "check fail : context is null");
            return false;
        }
        if (command == null) {
            Logger2.debug("PushServer", "check fail : onReceiveCommand is null");
            return false;
        }
        String reqId = command.getRequestId();
        // The reserved-id test runs before the emptiness test, and both reject. For example,
        // "Push.PatchUtils" fails at the first test, "" fails at the second, and "abc" passes.
        if (reqId != null) {
            if ("Push.PackageAdd".equals(reqId) || "Push.PackageReplace".equals(reqId)
                    || "Push.PackageRemoved".equals(reqId) || "Push.PatchUtils".equals(reqId)) {
                Logger2.debugArgs("PushServer", "check fail : reqId is ", reqId);
                return false;
            }
        }
        if (TextUtils.isEmpty(reqId)) {
            Logger2.debugArgs("PushServer", "check fail : reqId is ", reqId);
            return false;
        }
        return true;
    }

    private void sendSubscribeCallback(OnReceiveCommand command, String pkg) {
        if (!checkCommand(command)) {
            Logger2.debug("PushServer", "subscribeAppCallBack check fail");
            return;
        }
        // The user id sent is the command's own; sendBindResult sets it from the item's type.
        CommandSender.sendCommandToClient(context, command, pkg, command.getUserId());
    }

    /**
     * 通用的反馈服务端方法
     *
     * @param requestId 服务端的requestId
     * @param item      推送条目
     * @param content   通用反馈方法的参数内容，需要实现JsonSerializable接口
     */
    public <T extends JsonSerializable> void sendAck(int requestId, AppStatusItem item, T content, int type) {
        if (item != null) {
            Logger2.logTrace(PushCoreController.getInstance().getContext(),
                    "start ack... " + "request id : " + item.getType() + ", command type = " + item.getUserId());
        }
        // Wraps the request id and item in a ToClientDataSet, pairs that with the content in a
        // ResultWrapper, and sends it to the item's package with type as the last argument. It
        // uses the controller's context, not the one stored by init.
        ToClientDataSet clientData = new ToClientDataSet(requestId, item);
        ResultWrapper<T> result = new ResultWrapper<>(clientData, content);
        CommandSender.sendCommandToClient(PushCoreController.getInstance().getContext(), result, item.getPackageName(), type);
    }

    /**
     * 发送Command，进行注册回调
     */
    public void sendBindResult(boolean isSuccess, int statusCode, SubscribeItem subItem) {
        if (subItem == null) {
            return;
        }
        // Fills the callback from the item: the tag becomes the app id, the sub token becomes the
        // request id and the type becomes the user id, plus the session's client id and the item's
        // reg id.
        RegisterController manager = DependencyManager.getInstance().getSessionManager();
        ClientIdCommand clientIdCallBackCommand = new ClientIdCommand(isSuccess);
        clientIdCallBackCommand.setAppId(subItem.getTag());
        clientIdCallBackCommand.setClientId(manager.getClientId());
        clientIdCallBackCommand.setRegId(subItem.getRegId());
        clientIdCallBackCommand.setRequestId(subItem.getSubToken());
        clientIdCallBackCommand.setStatusCode(statusCode);
        clientIdCallBackCommand.setUserId(subItem.getType());
        Logger2.debugArgs("PushServer", "userId=", subItem.getType());
        // The token timeout is attached only for a success with status 0. For example, isSuccess
        // true with status 1 sends no timeout.
        if (isSuccess && statusCode == 0) {
            clientIdCallBackCommand.setTokenTimeout(String.valueOf(
                    ServerConfigManagerImpl.getInstance(context).getClientToKenTimeout()));
        }
        // Still goes through checkCommand, so nothing is sent before init or when the command's
        // request id is empty or reserved.
        sendSubscribeCallback(clientIdCallBackCommand, subItem.getTargetPackage());
    }

    /**
     * 分发命令，交给定时器执行对应任务
     *
     * @param context 上下文对象
     * @param request 请求
     */
    public void dispatchCommand(Context context, PushRequest request) {
        PushCommand command = taskRegistry.createReceiverCommand(request);
        // Only internal commands pass here, while processCommand drops internal ones, so each
        // entry point accepts one kind of command.
        if (command == null || !command.isInternalCommand()) {
            Logger2.error("PushServer", "command : " + command + " is ignore by common command", new Throwable());
            return;
        }
        PushTask task = taskRegistry.createReceiverTask(command);
        if (task == null) {
            Logger2.warn("PushServer", "createTask is null by " + command.getTaskId());
            return;
        }
        // The caller's context replaces the one the task took from PushCoreController in its
        // constructor.
        task.setContext(context);
        // Runs through TimerManager's handler timer instead of PushCoreThread, delayed by the
        // command's own delay.
        TimerManager.getHandlerTimer().schedule(task, command.getDelay());
    }

    /**
     * 查找最优的推送服务
     *
     * @return 最优推送服务的pkgName
     */
    public String getSuitablePackageName() {
        // Asks PackageSelector for the best package with the flag set to true. A null result
        // returns null after a failure log. A blacklisted package also yields null, but with only
        // the info log below.
        PushPackageInfo info =
                PackageSelector.selectBestPackage(ContextDelegate.getContext(context), true);
        String suitablePkgName = null;
        if (info == null) {
            Logger2.logFailure(context, "\u5305\u5b89\u88c5\u540e\uff0c\u67e5\u627e\u6700\u4f18\u5305\u4e3a\u7a7a\uff01");
            return null;
        } else if (!info.getInBlackList()) {
            suitablePkgName = info.getPackageName();
        }
        Logger2.infoArgs("PushServer", "suitablePkgName = ", suitablePkgName);
        return suitablePkgName;

    }

    /**
     * 第一个初始化的接口，在task执行前完成全局的入口初始化
     *
     * @param c 上下文对象
     */
    public void init(Context c) {
        // Only the first call, while context is unset, does the setup. Every call, including later
        // ones, still queues another PushVersionCheckCommand.
        if (context == null) {
            this.context = ContextDelegate.getContext(c);

            //初始化global exception handler
            CrashHandler.getInstance().init(this.context);

            //初始化preference manager全局设置入口
            PreferenceUtils.getInstance().init(this.context);

            // 初始化消息防误触发数据缓存
            MsgCoolingTimePreferenceManager.getInstance().init(this.context);
        }

        //发送检查命令
        sendCommand(new PushVersionCheckCommand());
    }

    /**
     * 查找该包名对应的订阅条目，判断其是否存在且带有该标记
     */
    public boolean isRegistered(Context context, String packageName) {
        // A null or empty name returns false without a lookup. Otherwise the item must exist and
        // report isSubscribed.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        SubscribeItem item = ClientSubscribeManager.getInstance(context).getClientByPackage(packageName);
        return item != null && item.isSubscribed();
    }

    /**
     * 判断请求对应的命令码是否为5
     *
     * @param command 需要判断的请求
     * @return true:命令码为5；false:其他情况
     */
    public boolean isCommandRunning(PushRequest command) {
        if (command == null) {
            return false;
        }
        if (taskRegistry != null && taskRegistry.getCommandCode(command) == 5) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否设置了alias
     */
    public boolean hasAlias(Context context, String pkg) {

        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        // True if isRegistered holds, or if the subscription backup has a non-empty reg id for the
        // package.
        if (isRegistered(context, pkg)) {
            return true;
        }
        // The backup is read from the client state's subscribe DAO. A missing item and an empty
        // reg id both lead to false.
        SubscribeItem backup = DependencyManager.getInstance().getClientState().getSubscribeDao().getAppSubscribeItemByPkgName(pkg);
        String token = backup == null ? null : backup.getRegId();
        if (!TextUtils.isEmpty(token)) {
            return true;
        }
        return false;
    }

    /**
     * 标签设置结果反馈
     *
     * @param isSuccess     是否请求成功
     * @param requestId     请求id
     * @param contentsMap   成功的tag集合
     * @param errorMsgMap   错误信息集合
     * @param statusCode    状态码
     */
    public void onTagSetResult(boolean isSuccess, String requestId,
                               Map<SubscribeItem, ArrayList<String>> contentsMap,
                               Map<SubscribeItem, ArrayList<String>> errorMsgMap, int statusCode) {
        // Without the context stored by init, no callback is called and nothing is sent.
        if (context == null) {
            Logger2.debug("PushServer", "onTagCallBack context is null");
            return;
        }
        // Keys from both maps are merged into a set, so an item found in both maps gets one
        // callback and one command that carries both its content list and its error list.
        Set<SubscribeItem> itemList = new HashSet<>();
        if (contentsMap != null) {
            itemList.addAll(contentsMap.keySet());
        }
        if (errorMsgMap != null) {
            itemList.addAll(errorMsgMap.keySet());
        }
        for (SubscribeItem subItem : itemList) {
            // Status 0 calls the item's onSuccess and any other status calls onFailure. In both
            // cases the request id is written into the item's sub token first. Items without a
            // callback skip only this step.
            if (statusCode == 0) {
                if (subItem != null && subItem.getCallback() != null) {
                    subItem.setSubToken(requestId);
                    subItem.getCallback().onSuccess(statusCode, subItem);
                }
            } else if (subItem != null && subItem.getCallback() != null) {
                subItem.setSubToken(requestId);
                subItem.getCallback().onFailure(statusCode, subItem);
            }
            // Each item gets its own OnSetTagsCommand. A map that does not hold the item supplies
            // a null list.
            OnSetTagsCommand command = new OnSetTagsCommand(isSuccess);
            if (contentsMap != null) {
                ArrayList<String> contents = contentsMap.get(subItem);
                command.setContents(contents);
            }
            if (errorMsgMap != null) {
                ArrayList<String> errorMsgs = errorMsgMap.get(subItem);
                command.setErrorMsgs(errorMsgs);
            }
            command.setStatusCode(statusCode);
            command.setRequestId(requestId);
            // 打补丁的情况下不上报
            if (!"Push.PatchUtils".equals(requestId)) {
                CommandSender.sendCommandToClient(context, command, subItem.getTargetPackage(), subItem.getType());
            }
        }
    }

    /**
     * 标签删除结果反馈
     *
     * @param isSuccess     是否请求成功
     * @param requestId     请求id
     * @param contentsMap   成功的tag集合
     * @param errorMsgMap   错误信息集合
     * @param statusCode    状态码
     */
    public void onTagDeleteResult(boolean isSuccess, String requestId,
                                  Map<SubscribeItem, ArrayList<String>> contentsMap,
                                  Map<SubscribeItem, ArrayList<String>> errorMsgMap, int statusCode) {
        // Follows the same steps as onTagSetResult, and it also builds an OnSetTagsCommand for
        // each item.
        if (context == null) {
            Logger2.debug("PushServer", "onTagCallBack context is null");
            return;
        }
        Set<SubscribeItem> itemList = new HashSet<>();
        if (contentsMap != null) {
            itemList.addAll(contentsMap.keySet());
        }
        if (errorMsgMap != null) {
            itemList.addAll(errorMsgMap.keySet());
        }
        // Callback choice and sub token writing match the set flow: status 0 leads to onSuccess,
        // and any other status leads to onFailure.
        for (SubscribeItem subItem : itemList) {
            if (statusCode == 0) {
                if (subItem != null && subItem.getCallback() != null) {
                    subItem.setSubToken(requestId);
                    subItem.getCallback().onSuccess(statusCode, subItem);
                }
            } else if (subItem != null && subItem.getCallback() != null) {
                subItem.setSubToken(requestId);
                subItem.getCallback().onFailure(statusCode, subItem);
            }
            OnSetTagsCommand command = new OnSetTagsCommand(isSuccess);
            if (contentsMap != null) {
                ArrayList<String> contents = contentsMap.get(subItem);
                command.setContents(contents);
            }
            if (errorMsgMap != null) {
                ArrayList<String> errorMsgs = errorMsgMap.get(subItem);
                command.setErrorMsgs(errorMsgs);
            }
            command.setStatusCode(statusCode);
            command.setRequestId(requestId);
            // 打补丁的情况下不上报
            if (!"Push.PatchUtils".equals(requestId)) {
                CommandSender.sendCommandToClient(context, command, subItem.getTargetPackage(), subItem.getType());
            }
        }
    }

    /**
     * 发送命令到通用线程
     *
     * @param command 命令
     */
    public void sendCommand(PushCommand command) {
        // A null command is logged, and it is also recorded as a failure when a context has been
        // stored.
        if (command == null) {
            Logger2.warn("PushServer", "sendCommand, null command!");
            if (context != null) {
                Logger2.logFailure(context, "[\u6267\u884c\u6307\u4ee4\u5931\u8d25]\u6307\u4ee4\u7a7a\uff01");
            }
            return;
        }

        // Bit 0x2 of the server's core-thread setting decides the route. For example, a setting of
        // 3 (binary 11) has the bit and goes to PushRegistrar.dispatch, while a setting of 1 does
        // not and goes to PushCoreThread.
        if (FlagUtils.hasFlag(DependencyManager.getInstance().getServerConfig().getPushCoreThreadSetting(), 0x2)) {
            // 配置位开启时交由分拣处理
            PushRegistrar.dispatch(context, command);
            return;
        }

        PushTask task = taskRegistry.createReceiverTask(command);
        if (task != null) {
            Logger2.debugArgs("PushServer", "server--sendCommand, command = ", command);
            // A positive delay makes PushCoreThread.postTask replace any pending task with the
            // same id.
            PushCoreThread.postTask(task, command.getDelay());
        } else {
            Logger2.warn("PushServer", "sendCommand, null command task! pushCommand = " + command);
            if (context != null) {
                Logger2.logFailure(context, "[\u6267\u884c\u6307\u4ee4\u5931\u8d25]\u6307\u4ee4" + command + "\u4efb\u52a1\u7a7a\uff01");
            }
        }
    }

    /**
     * 执行命令，启动此命令对应的服务
     *
     * @param command 命令
     */
    public void startServiceForCommand(PushCommand command) {
        // Requires init to have set context; the command must be non-null.
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        String className;
        // Internal commands go to UpstageService and all others go to PushService, both in this
        // app's own package; the command then fills the intent.
        if (command.isInternalCommand()) {
            className = "com.vivo.push.sdk.service.UpstageService";
        } else {
            className = "com.vivo.push.sdk.service.PushService";
        }
        intent.setClassName(context.getPackageName(), className);
        command.fillIntent(intent);
        try {
            // Any exception from startService is swallowed, so the caller gets no signal of
            // failure.
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * 请求消息处理
     *
     * @param request 请求
     */
    public void processCommand(PushRequest request) {
        // A request with support_rf set to true is handed to the shared thread pool. There, the
        // factory builds a BundleLoader from the request's bundle and user id and applies it off
        // the caller's thread.
        if (request.getBoolean("support_rf", false)) {
            final Bundle bundle = request.getBundle();
            ThreadPools.executeAsync(new Runnable() {
                @Override
                public void run() {
                    BundleLoader task = taskRegistry.createContentMessage(bundle, request.getUserId());
                    if (task != null) {
                        task.apply();
                    }
                }
            });
        } else {
            PushCommand command = taskRegistry.createReceiverCommand(request);
            // Internal commands are refused on this path; dispatchCommand is the entry point that
            // accepts them. Other commands go through sendCommand and its routing.
            if (command == null || command.isInternalCommand()) {
                Logger2.error("PushServer", "command : " + command + " is ignore by permission", new Throwable());
                return;
            }
            Logger2.debugArgs("PushServer", "command : ", command.getTaskId());
            sendCommand(command);
        }
    }
}
