/*
 * Processes an arrival acknowledgement sent back by a client app. A command carrying a monitor id
 * is forwarded only to the registered performance monitoring listeners. Otherwise a non-empty
 * message id triggers four things: an arrival report, a third-party acknowledgement when the
 * cached message belongs to that package, a client-ack notification to the same listeners, and a
 * dispatch-result record in log storage. Both the report and the third-party check look the
 * message up in the push connection's message cache by message id and user id.
 */
package app.push.task;

import android.text.TextUtils;

import com.vivo.push.PushTask;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.dispatcher.monitor.ClientAckListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.push.DependencyManager;
import app.push.ListenerRegistry;
import push.message.PushCommand;
import app.push.command2.MsgArriveCommand;
import app.filter.BlackListFilter;
import app.message.OfflineMessage;
import app.report6.ReportManager;
import app.logging.LogStorageManager;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import ad.util.MessageIdentity;

/**
 * <p>客户端消息达临回执处理</p>
 *
 */
class MsgArriveTask extends PushTask
{
    MsgArriveTask(PushCommand command)
    {
        super(command);
    }

    /**
     * 发送第三方消息达临回执
     * @param msgId 消息ID
     * @param userId 用户ID
     * @param packageName 包名
     */
    private void sendThirdAppAck(String msgId, int userId, String packageName) {
        // Every step is best-effort: a missing cache or message, or any exception, simply ends the
        // call.
        try {
            MqttPushConnection connection = MqttPushConnection.getInstance(context);
            MessageStore store = connection.getMessageCache();
            if (store == null) {
                return;
            }

            MessageStore.StoredMessage mappingMessage = store.getMessage(msgId, userId);
            // The ack goes out only for messages flagged as third-party whose third-party package
            // equals the acknowledging package; for example, an ack from package X for a message
            // stored for Y is ignored.
            if (mappingMessage == null || !mappingMessage.isThirdPackageMsg() || !TextUtils.equals(packageName, mappingMessage.getThirdPackageName())) {
                return;
            }
            DependencyManager.getInstance().getNotifyManager().onSendThirdAppAckResult(msgId, userId, packageName);
        } catch (Exception e) {
            Logger2.error("MsgArriveTask", "doSendThirdAppAckReport error = ", e);
        }
    }
    /**
     * 上报消息达临结果
     *
     * @param msgId 消息ID
     * @param userId 用户Id
     */
    private void reportMsgArrive(String msgId, int userId)
    {
        // The event code is fixed, and the report is dropped when a new BlackListFilter lists that
        // code.
        OfflineMessage reportMsg = new OfflineMessage("00071|050", buildReportParams(msgId, userId));
        BlackListFilter filter = new BlackListFilter();
        boolean isFilter = filter.isBlackListed(reportMsg.getEventCode());
        Logger2.debug("MsgArriveTask", "report msg"  + reportMsg.getEventCode() + " is filter=" + isFilter);
        if (!isFilter)
        {
            ReportManager.getInstance().reportMessage(reportMsg);
        }
    }

    /**
     * 构造上报参数
     *
     * @param msgId 消息ID
     * @param userId 用户ID
     * @return 上报参数
     */
    private Map<String, String> buildReportParams(String msgId, int userId)
    {
        // Parameters are filled as far as the cache allows: app_id and client_id need the stored
        // message, and the remaining fields also need its message info.
        Map<String, String> reportParams = new HashMap<String,String>();
        try {
            MqttPushConnection connection = MqttPushConnection.getInstance(context);
            MessageStore store = connection.getMessageCache();
            if (store != null) {
                MessageStore.StoredMessage mappingMessage = store.getMessage(msgId, userId);
                if (mappingMessage != null) {
                    reportParams.put("app_id", mappingMessage.getSourcePackage());

                    reportParams.put("client_id", DependencyManager.getInstance().getSessionManager().getClientId());
                    MqttPublishPayload.MessageInfo messageInfo = mappingMessage.getMessageInfo();
                    if (messageInfo != null)
                    {
                        String pkg = messageInfo.getPackageName();

                        // The message type is reported by its numeric value rather than its name.
                        int msgTypeInt = messageInfo.getMessageType().getNumber();
                        reportParams.put("msgType", String.valueOf(msgTypeInt));
                        reportParams.put("pkg", pkg);
                        long curTime = System.currentTimeMillis();
                        reportParams.put("time", String.valueOf(curTime));
                        // Version lookups for the target package and for the core are reported as
                        // decimal strings.
                        long clientVersion = CollectionUtils.getPackageVersion(context, pkg);
                        reportParams.put("clientsdk_ver", String.valueOf(clientVersion));
                        long coreVersion = CollectionUtils.getCoreVersion(context);
                        reportParams.put("core_ver", String.valueOf(coreVersion));
                        reportParams.put("sysUserId", String.valueOf(userId));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading the cache is logged, and the parameters gathered so far
            // are kept.
            Logger2.error("MsgArriveTask", "MsgArriveTask error = ", e);
        }

        // message_id is added after the try block, so even a failed lookup yields a map with at
        // least this key.
        reportParams.put("message_id", msgId);
        Logger2.debug("MsgArriveTask", "MsgArriveTask params = " + reportParams);
        return reportParams;
    }

    /**
     * 执行消息控制命令
     *
     * @param command 消息控制命令
     */
    @Override
    protected void execute(PushCommand command)
    {
        Logger2.verbose("MsgArriveTask", "MsgArriveTask core received client ack");
        // Commands of other types are ignored.
        if (!(command instanceof MsgArriveCommand)) {
            return;
        }
        MsgArriveCommand clientAckCommand = (MsgArriveCommand) command;
        String msgId = clientAckCommand.getMessageId();
        String monitorId = clientAckCommand.getMonitorId();
        // A monitor id marks a performance-monitoring ack; such acks skip reporting and
        // third-party handling.
        if (!TextUtils.isEmpty(monitorId))
        {
            Logger2.trace("MsgArriveTask() received client monitor ack");
            List<ClientAckListener> monitorList = ListenerRegistry.getInstance().getMonitorCache().getItems();
            if (monitorList != null && monitorList.size() > 0) {
                for (ClientAckListener listener : monitorList) {
                    // Null entries in the listener list are skipped.
                    if (listener != null)
                    {
                        listener.onPerformanceMonitoringClientAck(msgId, command.getUserId(), monitorId);
                    }
                }
            }
        } else {
            Logger2.debug("MsgArriveTask",  "MsgArriveTask do nothing. msgId=" + msgId );
            // Without a message id nothing is reported or forwarded.
            if (!TextUtils.isEmpty(msgId))
            {
                reportMsgArrive(msgId, command.getUserId());
                sendThirdAppAck(msgId, command.getUserId(), command.getPackageName());
                List<ClientAckListener> monitorList = ListenerRegistry.getInstance().getMonitorCache().getItems();
                if (monitorList != null && monitorList.size() > 0) {
                    for (ClientAckListener listener : monitorList) {
                        if (listener != null)
                        {
                            listener.onReceiveClientAck(msgId, command.getUserId());
                        }
                    }
                }
                // The node result records success with code 0 for the client SDK ack node.
                LogStorageManager.getInstance().getLogDelegate().
                        onMessageNodeDispatchResult(new MessageIdentity(msgId, command.getUserId()), 0, "ClientSdkAckNode", true);
            }
        }
    }
}
