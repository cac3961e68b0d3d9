/*
 * Executes internal control commands that arrive as CustomInfo protobuf payloads rather than as
 * user notifications. doDispatch parses the payload into the customInfo field and returns 2149 if
 * that fails. onDispatch, which depends on that field, switches on the command code to clear
 * caches, report client info, refresh config, re-register, recall messages, handle monitoring
 * uploads and so on. The package, archival and install checks of the base class are all disabled.
 * onDispatch always reports 0 at the end, whatever the command did. Background work is handed off
 * to ThreadPools without waiting for it to finish.
 */
package dispatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.docking.ArrivedMessageStore;
import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.clientlog.ClientKeyLogReporter;
import app.crypto.ConnectionStatus;
import app.crypto.PushStartHelper;
import app.notification2.LocalControlConfigManager;
import app.push.DependencyManager;
import app.push.command.RetryCommand;
import app.push.command2.StatEvent;
import app.push.settings.AccountCacheManager;
import app.push.settings.ClientSubscribeManager;
import app.recycle.RecycleInstructionMsg;
import app.register.RegisterController;
import app.request.ConnectConfigManager;
import app.request.ConnectParamManager;
import app.usecase.UseCaseRunner;
import app.util2.Logger2;
import app.util2.PreferenceStore;
import app.util2.PushPreferences;
import app.util2.ThreadPools;
import registrar.PushRegistrar;
import recycle.RecycleInstruction;

/**
 * InnerCommandDispatcher - 内部命令消息分发器
 *
 * 处理 CustomInfo 类型的消息，根据命令码执行不同操作。
 */
public class InnerCommandDispatcher extends BaseDispatcher {

    /**
     * Set by doDispatch for the current message, and null after a parse failure. onDispatch reads
     * it without a null check, so doDispatch must have succeeded first.
     */
    private MqttPublishPayload.CustomInfo customInfo;

    @Override
    protected boolean isPackageCheckEnabled() {
        return false;
    }

    @Override
    protected boolean isArchivalCheckEnabled() {
        return false;
    }

    /**
     * Sends success code 0 when a callback is present; it is the only result this dispatcher
     * reports from onDispatch.
     */
    private void reportSuccess(){
      if (callback != null ){
          callback.onResult(0);
      }
    }

    /**
     * Returns -1 when the payload has no content bytes; otherwise it decodes them as UTF-8 and
     * returns dispatchCommandJson's result. Logging also happens inside that call.
     */
    private static int handleCustomContent(Context context, MqttPublishPayload.CustomInfo customInfo) {
        ByteString content = customInfo.getContent();
        if (content != null) {
            String contentStr = content.toStringUtf8();
            Logger2.print("handlePushMsg: " + contentStr);
            Logger2.record(context, contentStr);
            return dispatchCommandJson(context, contentStr);
        }
        return -1;
    }

    /**
     * Returns 0 for an empty string, for an unknown action and after any handled action. Returns
     * -1 for any exception, such as a missing "action", a missing "info" object (the later
     * dereference of a null customJson) or bad JSON.
     */
    public static int dispatchCommandJson(Context context, String contentStr) {
        Logger2.print("handlePushMsg: " + contentStr);
        Logger2.record(context, contentStr);
        try {
            if (!TextUtils.isEmpty(contentStr)) {
                //action 1: 使用下发的ip进行连接
                //action 2: 按 policyId 请求
                //action 3: 请求云控参数
                JSONObject contentJson = new JSONObject(contentStr);
                JSONObject customJson = null;
                // "info" stays null when absent or JSON null; actions 1 and 2 then throw and end
                // in the -1 path.
                if (!contentJson.isNull("info")) {
                    customJson = contentJson.getJSONObject("info");
                }
                int action = contentJson.getInt("action");
                switch (action) {
                    case 1:
                        Logger2.print("handlePushMsg: 使用下发的ip连接");
                        JSONObject ipObj = customJson.getJSONObject("ip");
                        String ip = ipObj.getString("ip");
                        // The port is read as an int and widened to long; the ip is saved only
                        // when it is non-empty and the port is above 0.
                        long port = ipObj.getInt("port");
                        String protocol = "tcp://";
                        if (ipObj.has("protocol")) {
                            protocol = ipObj.getString("protocol");
                        }
                        if (!TextUtils.isEmpty(ip) && port > 0) {
                            protocol += ip + ":" + port;
                            ConnectParamManager.getInstance(context).saveIpList(protocol);
                            // After saving the address, a RetryCommand with argument 1 is sent to
                            // this package through PushRegistrar.
                            RetryCommand retryCommand = new RetryCommand(1);
                            PushRegistrar.sendCommand(context, context.getPackageName(), retryCommand);
                        }
                        break;
                    case 2:
                        int policyId = customJson.getInt("policyId");
                        Logger2.print("start request ip ,  policyId = " + policyId );
                        ConnectParamManager.getInstance(context).requestPolicy(policyId);
                        break;
                    case 3:
                        ConnectConfigManager.getInstance().requestConfig();
                        break;
                    default:
                        Logger2.d("InnerCommandDispatcher", "handlePushMsg: 不支持的消息类型");
                        break;
                }
            }
            return 0;
        } catch (Exception e) {
            Logger2.exception("InnerCommandDispatcher", e);
            return -1;
        }
    }

    /**
     * Runs on the common thread pool and returns at once. The "pkg" field defaults to an empty
     * string, and an empty value makes it do nothing. JSON or downstream exceptions are logged and
     * swallowed.
     */
    public void closeAllowNotification(final String contentStr,final String msgId,final int userId) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                Logger2.e("InnerCommandDispatcher","closeAllowNotificationByPkg  contentStr: ", contentStr, " msgId= ", msgId, " userId= ", userId);
                try {
                    JSONObject jsonObject = new JSONObject(contentStr);
                    String pkgName = jsonObject.optString("pkg","");
                    if (!TextUtils.isEmpty(pkgName)){
                        DependencyManager.getInstance().getNetworkChecker().closeAllowNotification(pkgName,userId);
                    }

                } catch (Exception e) {
                    Logger2.error("InnerCommandDispatcher", "closeAllowNotificationByPkg ", e);
                }
            }
        });
    }

    /**
     * Clears subscriptions and the account cache, then blanks the stored build version before the
     * three PushStartHelper calls run in order.
     */
    private void clearCachedData(Context context) {
        ClientSubscribeManager.getInstance(context).clearAll();
        AccountCacheManager.getInstance(context).clear();
        PushPreferences p = PushPreferences.getInstance(context);
        p.putString("com.vivo.pushservice.build_version", "");
        PushStartHelper.startPushIfNeeded(context);
        PushStartHelper.updateBuildVersion(context);
        PushStartHelper.runPendingTask();
    }

    /**
     * Empty content or an empty parsed map changes nothing. Otherwise the configs are added, and
     * the current time is written under the last-refresh key in the private "com.vivo.push"
     * preferences.
     */
    private void saveServerConfig(Context context, String contentStr) {
        if (!TextUtils.isEmpty(contentStr)) {
            Map<String, String> configMap = parseConfigMap(contentStr);
            if (configMap != null && configMap.size() > 0) {
                ServerConfigManagerImpl.getInstance(context).addConfigs(configMap);
                //记录本次请求的时间
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        "com.vivo.push", 0).edit();
                if (editor != null) {
                    editor.putLong("com.bbk.push.ikey.LAST_REFRESH_TIME",
                            System.currentTimeMillis());
                    PreferenceStore.apply(editor);
                }
            }
        }
    }

    /**
     * Builds a flat string map from stored preferences, the session manager's client id, channel
     * values and connection-status properties. It sends the map as a StatEvent with id 1004 to
     * this package.
     */
    private void reportClientInfo(Context context) {
        HashMap<String, String> clientServerInfo = new HashMap<>();
        clientServerInfo.put("com.vivo.pushservice.sdk", PushPreferences.getInstance(context).getString("com.vivo.pushservice.sdk"));
        clientServerInfo.put("com.vivo.pushservice.account", PushPreferences.getInstance(context).getString("com.vivo.pushservice.account"));
        clientServerInfo.put("com.vivo.pushservice.ips", PushPreferences.getInstance(context).getString("com.vivo.pushservice.ips"));
        clientServerInfo.put("com.vivo.pushservice.client_id", DependencyManager.getInstance().getSessionManager().getClientId());
        clientServerInfo.put("com.vivo.pushservice.build_version", PushPreferences.getInstance(context).getString("com.vivo.pushservice.build_version"));
        RegisterController sessionManager = DependencyManager.getInstance().getSessionManager();
        if (sessionManager != null) {
            clientServerInfo.put("com.vivo.pushservice.channel_id", sessionManager.getUserName());
            clientServerInfo.put("com.vivo.pushservice.channel_token_rsa", sessionManager.getServerRegion());
        }
        // Properties are copied after the fixed keys, so a property with the same key overwrites
        // them. Null property values are skipped.
        Map<String, Object> properties = ConnectionStatus.getInstance().getProperties();
        if (properties != null) {
            Set<String> keys = properties.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                Object property = properties.get(next);
                if (property != null) {
                    clientServerInfo.put(next, property.toString());
                }
            }
        }
        StatEvent event = new StatEvent(1004L);
        event.setParams(clientServerInfo);
        PushRegistrar.sendCommand(context, context.getPackageName(), event);
    }

    /**
     * 从JSON字符串中解析出key、value
     */
    private Map<String, String> parseConfigMap(String str) {
        // Values are converted with toString, so numbers become text and nested objects become
        // their JSON text. Bad JSON is printed and an empty map is returned.
        Map<String, String> hashMap = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(str);
            Iterator<String> iterator = jsonObject.keys();
            String tempKey;
            while (iterator.hasNext()) {
                // The lookup uses the trimmed key. A key with surrounding spaces therefore throws,
                // which ends the loop and returns only the entries gathered before it.
                tempKey = iterator.next().trim();
                hashMap.put(tempKey, jsonObject.get(tempKey).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * 持久化撤回指令到数据库
     * 从 content 中提取 notifyId，复用 message.getMessageId() 作为 instructionMsgId
     *
     * @param message     原始消息
     * @param contentStr  撤回指令 content JSON
     */
    private void persistRecycleInstruction(StoredMessage message, String contentStr) {
        // Each early return and every exception only logs, so the background caller never sees a
        // failure.
        try {
            if (TextUtils.isEmpty(contentStr)) {
                Logger2.d("InnerCommandDispatcher", "persistRecycleInstructionToDB: contentStr is empty");
                return;
            }

            RecycleInstructionMsg instructionMsg = new RecycleInstructionMsg().parseFromJson(contentStr);
            if (instructionMsg == null) {
                Logger2.d("InnerCommandDispatcher", "persistRecycleInstructionToDB: parse RecycleInstructionMsg failed");
                return;
            }

            // An unset (0 or negative) or already passed effective time skips saving. Example:
            // effectiveTime 5000 with the current millis at 6000 is expired.
            if (instructionMsg.getEffectiveTime() <= 0) {
                Logger2.e("InnerCommandDispatcher", "persistRecycleInstructionToDB: skip, effectiveTime not set, msgId=", message.getMessageId());
                return;
            }

            if (System.currentTimeMillis() > instructionMsg.getEffectiveTime()) {
                Logger2.e("InnerCommandDispatcher", "persistRecycleInstructionToDB: skip, effectiveTime expired, msgId=",
                        message.getMessageId(), " effectiveTime=", instructionMsg.getEffectiveTime());
                return;
            }

            RecycleInstruction instruction = new RecycleInstruction();
            // The carrying message's id identifies the instruction, and the id parsed from the
            // content names the message to recall.
            instruction.setInstructionMsgId(message.getMessageId());
            instruction.setRecycleMsgId(instructionMsg.getMessageId());
            instruction.setNotifyId(instructionMsg.getNotifyId());
            instruction.setPkgName(message.getLargeIconUrl());
            instruction.setUserId(message.getUserId());
            instruction.setAppId(instructionMsg.getAppId());
            instruction.setEffectiveTime(instructionMsg.getEffectiveTime());
            instruction.setRecyclingFrequency(instructionMsg.getRecyclingFrequency());
            instruction.setFilterType(instructionMsg.getFilterType());
            instruction.setRevokeType(instructionMsg.getRevokeType());
            instruction.setKeyword(instructionMsg.getKeyword());
            instruction.setCoreSdkVer(instructionMsg.getCoreSdkVer());
            instruction.setStartTime(instructionMsg.getStartTime());
            instruction.setEndTime(instructionMsg.getEndTime());

            Context context = PushCoreController.getInstance().getContext();
            if (context == null) {
                Logger2.warn("InnerCommandDispatcher", "persistRecycleInstructionToDB: context is null");
                return;
            }
            // The message cache from the connection is cast to ArrivedMessageStore before saving;
            // a null store only logs a warning.
            ArrivedMessageStore dbStore = (ArrivedMessageStore) MqttPushConnection.getInstance(context).getMessageCache();
            if (dbStore != null) {
                dbStore.saveRecycleInstruction(instruction);
                Logger2.e("InnerCommandDispatcher", "persistRecycleInstructionToDB success, msgId=",
                        message.getMessageId(), " notifyId=", instructionMsg.getNotifyId(),
                        " recycleMsgId=", instructionMsg.getMessageId());
            } else {
                Logger2.warn("InnerCommandDispatcher", "persistRecycleInstructionToDB: dbStore is null");
            }

        } catch (Exception e) {
            Logger2.error("InnerCommandDispatcher", "saveRecycleInstructionToDb error", e);
        }
    }

    /**
     * Assumes doDispatch has set customInfo. Content bytes are decoded as UTF-8, and an empty
     * string is used when there are none.
     */
    @Override
    protected void onDispatch(final StoredMessage message) {
        Logger2.i("InnerCommandDispatcher", "receive inner command msg: code : : " + customInfo.getCode());
        Logger2.trace("InnerCommandDispatcher", "receive inner command msg: code : : " + customInfo.getCode());
        Context context = PushCoreController.getInstance().getContext();
        ByteString content = customInfo.getContent();
        String contentStr = "";
        if (content != null) {
            contentStr = content.toStringUtf8();
        }
        // Codes 1 to 20 map to one action each; any other code does nothing but still reaches the
        // success report.
        switch (customInfo.getCode()) {
            case 1:
                clearCachedData(context);
                break;
            case 2:
                //上报客户端信息
                reportClientInfo(context);
                break;
            case 3:
                //收到请求云控参数命令，重新请求
                ConnectConfigManager.getInstance().requestConfig();
                break;
            case 4:
                DependencyManager.getInstance().getSessionManager().startRegister();
                break;
            case 5:
                //保存云控参数
                saveServerConfig(context, contentStr);
                break;
            case 6:
                // 撤回指令：撤回消息
                Logger2.e("InnerCommandDispatcher", "undo message package name: " + message.getMessageRecord(), " contentStr= ", contentStr);
                DependencyManager.getInstance().getConnectionManager().undoMessage(contentStr, message.getLargeIconUrl(), message.getMessageRecord());

                // 异步持久化撤回指令
                final String contentCopy = contentStr;
                // The final copies (contentCopy, contentCopy10, contentCopy11) exist because
                // contentStr is reassigned and cannot be captured by the anonymous Runnables. The
                // recall itself runs synchronously first, and only the persistence is deferred.
                ThreadPools.executeAsync(new Runnable() {
                    @Override
                    public void run() {
                        persistRecycleInstruction(message, contentCopy);
                    }
                });
                break;
            case 7:
                if (!TextUtils.isEmpty(contentStr)) {
                 DependencyManager.getInstance().getMainController().handleShieldReport(context, contentStr, message.getUserId());
                }
                break;
            case 8 :
                Logger2.print("start handle ip command ");
                // The returned code is only logged; it does not change the reported result.
                int code=handleCustomContent(context, customInfo);
                Logger2.print("start handle ip command end code = "+code);
                break;
            case 9:
                if (!TextUtils.isEmpty(contentStr)) {
                    Logger2.d("InnerCommandDispatcher", "upload TraceMessage msgId: " + contentStr);
                    new ClientKeyLogReporter().uploadMsgDispatchNodeByMsgId(contentStr, 0);
                }
                break;
            case 10:
                final String contentCopy10 = contentStr;
                // The use-case runner receives the content and this message's id on the common
                // thread pool.
                ThreadPools.runOnCommonThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        new UseCaseRunner().execute(contentCopy10, message.getMessageId());
                    }
                });
                break;
            case 11:
                if (!TextUtils.isEmpty(contentStr)) {
                    final String contentCopy11 = contentStr;
                    ThreadPools.executeAsync(new Runnable() {
                        @Override
                        public void run() {
                            DependencyManager.getInstance().getClientState().getMigrationHandler().unsubscribe(contentCopy11, message.getUserId());
                        }
                    });
                }
                break;
            case 12:
                if (!TextUtils.isEmpty(contentStr)) {
                    DependencyManager.getInstance().getClientState().getMigrationHandler().subscribe(contentStr, message.getUserId(), null);
                }
                break;
            case 13:
                // Passes null to syncToService.
                DependencyManager.getInstance().getStoreManager().syncToService(null);
                break;
            case 14:
                ThreadPools.runOnCommonThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        new ClientKeyLogReporter().report(message);
                    }
                });
                break;
            case 15:
                new ClientKeyLogReporter().uploadMsgDispatchNode(contentStr);
                break;
            case 16:
                new ClientKeyLogReporter().uploadPayload(contentStr);
                break;
            case 17:
                new ClientKeyLogReporter().uploadMonitorConfig(contentStr, message.getMessageId());
                break;
            case 18:
                new ClientKeyLogReporter().postMonitorTask(contentStr, message.getMessageId(), message.getUserId());
                break;
            case 19:
                closeAllowNotification(contentStr,message.getMessageId(),message.getUserId());
                break;
            case 20:
                LocalControlConfigManager.getInstance().requestAllApps(true);
                break;
            default:
                break;

        }
        // Reached for every code, including unknown ones, and before any background task finishes,
        // so success says only that the command was accepted.
        reportSuccess();
    }

    @Override
    protected boolean isInstallCheckEnabled() {
        return false;
    }

    /**
     * Parses the raw push message bytes into customInfo; an InvalidProtocolBufferException leaves
     * it null and yields 2149.
     */
    @Override
    protected int doDispatch(StoredMessage msg) {
        try {
            customInfo = MqttPublishPayload.CustomInfo.parseFrom(msg.getMessageInfo().getPushMessage());
            Logger2.d("InnerCommandDispatcher", "MqttPublishPayload.CustomInfo.parseFrom interceptMsg: " + customInfo);
        } catch (InvalidProtocolBufferException e) {
            Logger2.e("InnerCommandDispatcher", "MqttPublishPayload.CustomInfo.parseFrom error, exception: " + e.getMessage());
            customInfo = null;
        }

        if (customInfo == null) {
            return 2149;
        }
        return 0;
    }
}
