/*
 * Enriches a statistics event and fans it out before it is reported. execute casts the command to
 * a StatEvent and drops any report type that ReportConfig does not mark as special. It then runs
 * four helpers in order on one shared params map: show cache, cost, listener notification and
 * trace logging. The helpers add keys such as cost, shp and smv, so ReportDiagnosis receives the
 * enriched map last. The helpers look up the cached message by message_id, falling back to
 * messageID, scoped by user id.
 */
package app.push.task;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.PushTask;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.List;

import ad.util.MessageIdentity;
import app.callback.MessageStatusListener;
import app.logging.LogStorageManager;
import app.model.SubscribeItem;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.push.command2.StatEvent;
import app.report6.ReportConfig;
import app.report6.ReportDiagnosis;
import app.shieldmodel.ShieldModelManager;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.ReportTypes;
import app.util2.ThreadPools;
import dedup.PushSameMsgFilter;
import push.message.PushCommand;

class ReporterTask extends PushTask {
    ReporterTask(PushCommand command) {
        super(command);
    }

    /**
     * Acts only on shown events, meaning srt equals "1". It records the cached message in the
     * duplicate filter, flags external messages, and stores cost as milliseconds since the message
     * timestamp. For example, now 5000 and a stamp of 3200 give a cost of 1800. Any exception is
     * logged with the report type and swallowed, so the later helpers still run.
     */
    private void reportMsgShowCache(HashMap<String, String> params, long reportType, String pkgSrc, int userId) {
        try {
            if (params.containsKey("srt") && TextUtils.equals("1", params.get("srt"))) {
                String messageId = params.get("message_id");
                if (TextUtils.isEmpty(messageId))
                    messageId = params.get("messageID");
                Logger2.debug("ReporterTask", "onMsgShowAddCache messageId: " + messageId + " pkgSrc= " + pkgSrc);
                if (!TextUtils.isEmpty(messageId)) {
                    MessageStore.StoredMessage storedMessage = MqttPushConnection.getInstance(PushCoreController.getInstance().getContext()).getMessageCache().getMessage(messageId, userId);
                    Logger2.debug("ReporterTask", "onMsgShowAddCache storedMessage: " + (storedMessage == null ? " storedMessage isEmpty " : (Object) storedMessage) + " pkgSrc= " + pkgSrc + " userId= " + userId);
                    if (storedMessage != null) {
                        PushSameMsgFilter.getInstance().recordMessage(storedMessage);
                        boolean useMainActivity = storedMessage.isExternal();
                        Logger2.debug("ReporterTask", "onMsgShowAddCache messageId: " + messageId + " isUseMainActivityShowMsg= " + useMainActivity);
                        if (useMainActivity)
                            params.put("isGoMainAct ", String.valueOf(1));
                        long cost = System.currentTimeMillis() - storedMessage.getTimeStamp();
                        params.put("cost", String.valueOf(cost));
                    }
                }
            }
            return;
        } catch (Exception exception) {
            Logger2.error("ReporterTask", "ReporterTask error: " + reportType);
        }
    }

    /**
     * Computes the same cost, but for client report types. It runs after reportMsgShowCache, so
     * when both apply its value overwrites the earlier cost. It has no catch, so an exception from
     * the cache lookup leaves execute before the report is made.
     */
    private void reportMsgCost(HashMap<String, String> params, long reportType, int userId) {
        if (ReportTypes.isClientReportType((int)reportType)) {
            String messageId = params.get("message_id");
            if (TextUtils.isEmpty(messageId))
                messageId = params.get("messageID");
            if (!TextUtils.isEmpty(messageId)) {
                MessageStore.StoredMessage storedMessage = MqttPushConnection.getInstance(PushCoreController.getInstance().getContext()).getMessageCache().getMessage(messageId, userId);
                if (storedMessage != null) {
                    long cost = System.currentTimeMillis() - storedMessage.getTimeStamp();
                    params.put("cost", String.valueOf(cost));
                    return;
                }
            }
        }
    }

    /**
     * Decides whether the target app counts as open. The cached message's clicked flag decides
     * first. Without a cached message, it uses the notify-enabled flag of the backup subscription
     * found by package_name, or else of the subscription found by remoteAppId. A missing id, no
     * match or an exception yields false, or whatever value was set before the throw.
     */
    private boolean isOpenClientApp(HashMap<String, String> params, int userId) {
        boolean isOpen = false;
        try {
            String primaryId = params.get("message_id");
            String messageId = primaryId;
            if (TextUtils.isEmpty(primaryId))
                messageId = params.get("messageID");
            if (TextUtils.isEmpty(messageId)) {
                Logger2.debug("ReporterTask", "isOpenClientApp messageId is empty ");
                return false;
            }
            MessageStore.StoredMessage storedMessage = MqttPushConnection.getInstance(PushCoreController.getInstance().getContext()).getMessageCache().getMessage(messageId, userId);
            if (storedMessage != null) {
                isOpen = storedMessage.isClicked();
            } else if (params.containsKey("package_name")) {
                String packageName = params.get("package_name");
                if (!TextUtils.isEmpty(packageName)) {
                    SubscribeItem subscribeItem = DependencyManager.getInstance().getClientState().getSubscribeDao().getBackupAppSubscribeItem(packageName, userId);
                    if (subscribeItem != null)
                        isOpen = subscribeItem.isNotifyEnabled();
                }
            } else if (params.containsKey("remoteAppId")) {
                String remoteAppId = params.get("remoteAppId");
                if (!TextUtils.isEmpty(remoteAppId)) {
                    SubscribeItem subscribeItem = DependencyManager.getInstance().getClientState().getSubscribeDao().getAppSubscribeItemByAppId(remoteAppId, userId);
                    if (subscribeItem != null)
                        isOpen = subscribeItem.isNotifyEnabled();
                }
            }
            Logger2.debug("ReporterTask", "isOpenClientApp  : " + isOpen);
            return isOpen;
        } catch (Exception exception) {
            Logger2.error("ReporterTask", "isOpenClientApp error: ", exception);
            return isOpen;
        }
    }

    /**
     * Attaches shield-model fields and notifies message status listeners. It returns early when
     * there is no message id or no cached message. Exceptions are logged with the report type and
     * swallowed.
     */
    private void notifyUnShowEvent(final HashMap<String, String> params, final long reportType, final String pkgSrc, final int userId) {
        try {
            Context context = PushCoreController.getInstance().getContext();
            String primaryId = params.get("message_id");
            String messageId = primaryId;
            if (TextUtils.isEmpty(primaryId))
                messageId = params.get("messageID");
            Logger2.debug("ReporterTask", "onInnerNotifyUnShowEvent messageId: " + messageId + " pkgSrc= " + pkgSrc + " reportType= " + reportType);
            if (TextUtils.isEmpty(messageId)) {
                Logger2.debug("ReporterTask", "onInnerNotifyUnShowEvent messageId is empty ");
                return;
            }
            MessageStore messageStore = MqttPushConnection.getInstance(context).getMessageCache();
            final MessageStore.StoredMessage storedMessage = messageStore.getMessage(messageId, userId);
            if (storedMessage == null) {
                Logger2.debug("ReporterTask", "onInnerNotifyUnShowEvent storedMessage is empty ");
                return;
            }
            // The shield fields are added at most once, because an existing shp key blocks
            // recomputation. The message must be persistent and not a repeat, and the event must
            // be either shown (srt 1) or a client report type.
            if (((params.containsKey("srt") && TextUtils.equals("1", params.get("srt"))) || ReportTypes.isClientReportType((int)reportType))
                    && storedMessage.isPersistent() && !params.containsKey("shp") && !storedMessage.isRepeat()) {
                float probability = ShieldModelManager.getInstance().getCachedProbability(storedMessage.getMessageRecord());
                Logger2.debug("ReporterTask", "shieldProbability: " + probability);
                if (probability != -114.0F) {
                    params.put("shp", String.valueOf(probability));
                    params.put("smv", String.valueOf(ShieldModelManager.getInstance().getModelVersion()));
                }
            }
            Logger2.debug("ReporterTask", "onInnerNotifyUnShowEvent storedMessage id : " + storedMessage.getMessageId() + " pkgSrc= " + pkgSrc + " apptype = " + storedMessage.getAppType() + " userid = " + userId);
            // Blocked messages reach no listener. Callbacks run through ThreadPools.executeAsync,
            // so they may fire after execute has already passed the report to ReportDiagnosis.
            if (!storedMessage.isBlocked())
                ThreadPools.executeAsync(new Runnable() {
                    @Override
                    public void run() {
                        List<MessageStatusListener> list = ListenerRegistry.getInstance().getMessageStatusCache().getItems();
                        if (!CollectionUtils.isEmpty(list))
                            for (MessageStatusListener messageStatusListener : list) {
                                if (messageStatusListener != null) {
                                    // One listener can get both callbacks for a single event:
                                    // onMessageShow for shown events, and onMessageIntercepted for
                                    // client report types whose pkgSrc is not the pushservice
                                    // package.
                                    if (params.containsKey("srt") && TextUtils.equals("1", (CharSequence)params.get("srt")))
                                        messageStatusListener.onMessageShow(storedMessage);
                                    if (ReportTypes.isClientReportType((int)reportType) && !"com.vivo.pushservice".equals(pkgSrc))
                                        messageStatusListener.onMessageIntercepted(storedMessage, (int)reportType);
                                }
                            }
                    }
                });
            return;
        } catch (Exception exception) {
            Logger2.error("ReporterTask", "onInnerNotifyShowEvent error: " + reportType, exception);
            return;
        }
    }

    /**
     * Logs a dispatch result at ClientSdkDispatchNode only when the app is not open. It logs code
     * 0 for shown events and the report type itself for client report types, so one event can log
     * twice.
     */
    private void notifyTraceMessageEvent(HashMap<String, String> params, long reportType, String pkgSrc, int userId) {
        try {
            String primaryId = params.get("message_id");
            String messageId = primaryId;
            if (TextUtils.isEmpty(primaryId))
                messageId = params.get("messageID");
            if (TextUtils.isEmpty(messageId)) {
                Logger2.debug("ReporterTask", "onInnerNotifyTraceMessageEvent messageId is empty ");
                return;
            }
            boolean openClientApp = isOpenClientApp(params, userId);
            Logger2.debug("ReporterTask", "onInnerNotifyTraceMessageEvent msgid : " + messageId + " pkgSrc= " + pkgSrc + " isOpenClientApp = " + openClientApp + " userid = " + userId + " reportType= " + reportType);
            if (!openClientApp && TextUtils.equals("1", params.get("srt")))
                LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(new MessageIdentity(messageId, userId), 0, "ClientSdkDispatchNode", true);
            if (!openClientApp && ReportTypes.isClientReportType((int)reportType))
                LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(new MessageIdentity(messageId, userId), (int)reportType, "ClientSdkDispatchNode", true);
            return;
        } catch (Exception exception) {
            Logger2.error("ReporterTask", "onInnerNotifyTraceMessageEvent error: " + reportType, exception);
            return;
        }
    }

    @Override
    protected void execute(PushCommand command) {
        // Assumes only StatEvent commands are routed to this task; any other command type throws
        // ClassCastException here.
        StatEvent statEvent = (StatEvent)command;
        HashMap<String, String> eventParams = statEvent.getParams();
        HashMap<String, String> params = eventParams;
        // A missing map is replaced so the helpers can put keys without null checks. The new map
        // is not set back on the event.
        if (eventParams == null)
            params = new HashMap<String, String>();
        long reportType = statEvent.getReportType();
        Logger2.debug("ReporterTask", "ReporterTask beforeType: " + reportType);
        // Non-special types end the task here, so nothing is enriched, notified or reported for
        // them.
        if (!ReportConfig.isSpecialType(reportType))
            return;
        String pkgSrc = statEvent.getPackageName();
        int userId = statEvent.getUserId();
        // The order matters because each helper writes into params, which ReportDiagnosis reads at
        // the end. notifyUnShowEvent sees any cost already added, and the trace step runs last,
        // reading params without changing them.
        reportMsgShowCache(params, reportType, pkgSrc, userId);
        reportMsgCost(params, reportType, userId);
        notifyUnShowEvent(params, reportType, pkgSrc, userId);
        notifyTraceMessageEvent(params, reportType, pkgSrc, userId);
        Logger2.logValues("ReporterTask", "ReporterTask type: ", reportType, " pkgSrc= ", pkgSrc, " userId= ", userId);
        // params, enriched above, is the map that gets reported. When the event carried no map,
        // this is the fresh one created earlier.
        ReportDiagnosis.getInstance().report(this.context, pkgSrc, userId, (int)reportType, params);
    }
}
