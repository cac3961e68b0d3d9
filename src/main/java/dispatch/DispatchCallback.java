/*
 * Finishes one message's dispatch once a result code is known. onResult branches on the sign of
 * the code. A positive code sends a StatEvent report through PushRegistrar and tells each
 * registered MessageStatusListener the message was intercepted. Zero reports success only for
 * repeat messages, either as a type-6 StatEvent or as an "array" event depending on isExpirable,
 * and then notifies listeners of success. A negative code skips both. Every non-null message then
 * has its stored record updated and a node result logged, and the code is kept for getResultCode.
 */
package dispatch;

import android.content.Context;
import android.text.TextUtils;

import app.callback.MessageStatusListener;
import app.logging.LogStorageManager;
import app.message.ReportMsgFactory;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.report.ReporterCenter;
import app.push.command2.StatEvent;
import registrar.PushRegistrar;
import app.shieldmodel.ShieldModelManager;
import app.util2.Logger2;

import com.vivo.push.docking.MessageStore;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.model.NotificationButton;
import com.vivo.pushcommon.model.RemoteNotificationContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance is bound to one message and its optional extras for its whole life.
 */
public class DispatchCallback implements ResultCallback
{
    private MessageStore.StoredMessage message;

    private Map<String, String> extras;

    /**
     * Stays 0 until onResult runs with a non-null message.
     */
    private int resultCode;

    public DispatchCallback(MessageStore.StoredMessage message)
    {
        this(message, null);
    }

    public DispatchCallback(MessageStore.StoredMessage message, Map<String, String> extras)
    {
        this.message = message;
        this.extras = extras;
    }

    /**
     * Builds the parameter map from message fields, adding optional keys only when their condition
     * holds, then sends it as a StatEvent carrying reportCode.
     */
    private void reportMessage(Context context, long reportCode, MessageStore.StoredMessage message, Map<String, String> extras)
    {
        Logger2.d("DispatchCallback", "report message: " + message.getMessageId() + ", reportType: " + reportCode);
        HashMap<String, String> params = new HashMap<>();
        params.put("messageID", message.getMessageId());
        params.put("sysUserId", String.valueOf(message.getUserId()));
        params.put("remoteAppId", message.getSourcePackage());
        params.put("ci", String.valueOf(message.getBadgeCount()));
        NotificationButton notificationButton = message.getDefaultButton();
        if (null != notificationButton)
        {
            params.put("quesBtn", String.valueOf(notificationButton.getPosition()));
        }
        // Only positive report codes can mark an expirable message as original.
        if (message.isExpirable() && reportCode > 0)
        {
            params.put("is_originalmessage", String.valueOf(true));
        }
        if (message.isTextOnly())
        {
            RemoteNotificationContent autoShowContent = message.getNotificationSettings();
            if (null != autoShowContent)
            {
                params.put("extension_ret", String.valueOf(autoShowContent.getState()));
                params.put("replace_ret", String.valueOf(autoShowContent.getPresenceMask()));
            }
            Logger2.debugValues("DispatchCallback", "msgId:", message.getMessageId(), " isExtension:", message.isTextOnly(), " showResult:", params.get("extension_ret"), " replaceResult:", params.get("replace_ret"));
        }
        // The containsKey check cannot match at this point because extras are merged later, so tc
        // is set whenever the message has a custom channel.
        if (message.hasCustomChannel() && !params.containsKey("tc"))
        {
            params.put("tc", String.valueOf(message.getVersion()));
        }
        // The no-clear time goes only on the type-6 success report.
        if (reportCode == 6L && message.getNoClearTime() > 0)
        {
            params.put("noClearTime", String.valueOf(message.getNoClearTime()));
        }
        if (0 != message.getCreateTime())
        {
            params.put("strategy", String.valueOf(message.getCreateTime()));
        }

        if (message.isPersistent())
        {
            params.put("shp", String.valueOf(ShieldModelManager.getInstance().getCachedProbability(message.getMessageRecord())));
            params.put("smv", String.valueOf(ShieldModelManager.getInstance().getModelVersion()));
        }

        // Extras are merged last, so any key they share with the computed ones overwrites it.
        if (extras != null)
        {
            params.putAll(extras);
        }

        StatEvent statEvent = new StatEvent(reportCode);
        statEvent.setParams(params);
        PushRegistrar.sendCommand(context, context.getPackageName(), statEvent);
    }

    private void reportArrayEvent()
    {
        // Requires a non-empty "array" entry in extras; otherwise nothing is reported.
        if (null != extras && !extras.isEmpty() && !TextUtils.isEmpty(extras.get("array")))
        {
            String array = extras.get("array");
            Logger2.d("DispatchCallback", "array=" + array);
            Map<String, String> map = new HashMap<>();
            map.put("array", array);
            map.put("app", message.getAppPackage());
            map.put("message_id", message.getMessageId());
            map.put("sysUserId", String.valueOf(message.getUserId()));

            ReporterCenter.getInstance().report(ReportMsgFactory.createEvent("00408|050", map, false));
        }
    }

    @Override
    public void onResult(int resultCode)
    {
        // A null message makes the whole callback a no-op, including the store update and logging
        // below.
        if (null == message)
        {
            return;
        }
        this.resultCode = resultCode;

        Logger2.info("DispatchCallback", message.getMessageRecord() + " has  dispatchComplete , code： " + resultCode);
        Context context = PushCoreController.getInstance().getContext();
        if (resultCode > 0)
        {
            // The int code is widened and used directly as the StatEvent type.
            long reportCode = resultCode;
            try
            {
                reportMessage(context, reportCode, message, extras);
                List<MessageStatusListener> listener_list = ListenerRegistry.getInstance().getMessageStatusCache().getItems();
                if (null != listener_list && listener_list.size() > 0)
                {
                    for (MessageStatusListener interceptor : listener_list)
                    {
                        if (null != interceptor)
                        {
                            interceptor.onMessageIntercepted(message, resultCode);
                        }
                    }
                }
            } catch (NumberFormatException e)
            {
                Logger2.error("DispatchCallback", "do IDispatchCallback callback throw exception");
            }
        } else if (resultCode == 0)
        {
            boolean isRepeatable = message.isRepeat();
            // Non-repeat messages send no report on success, but listeners below are still
            // notified.
            if (isRepeatable)
            {
                boolean isExpirable = message.isExpirable();
                if (!isExpirable)
                {
                    reportMessage(context, 6L, message, extras);
                } else
                {
                    reportArrayEvent();
                }
            }
            List<MessageStatusListener> listener_list = ListenerRegistry.getInstance().getMessageStatusCache().getItems();
            if (null != listener_list && listener_list.size() > 0)
            {
                for (MessageStatusListener listener : listener_list)
                {
                    if (null != listener)
                    {
                        listener.onMessageDispatchSuccess(message);
                    }
                }
            }
        }
        // 更新message内容
        MessageStore messageStore = DependencyManager.getInstance().getChannelManager().getPushConnection();
        // This runs for every result code, including negative ones.
        if (null != messageStore)
        {
            String clientpkg = DependencyManager.getInstance().getSessionManager().getClientId();
            // Refresh is requested only for a successful dispatch of a message that is
            // collapsible, new and blocked at once.
            boolean refreshVer2Expire = resultCode == 0 &&
                    message.isCollapsible() &&
                    message.isNew() &&
                    message.isBlocked();
            messageStore.updateMessage(clientpkg, message.getMessageRecord(), refreshVer2Expire);
        }

        LogStorageManager.getInstance().getLogDelegate().onMessageNodeDispatchResult(message.getMessageRecord(), resultCode, "DispatchNode", true);
    }

    public int getResultCode()
    {
        return resultCode;
    }
}
