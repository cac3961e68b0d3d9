/*
 * Central entry point for dispatching stored push messages, reached as a lazily built singleton.
 * The constructor wires one shared DelayDispatchManager and one MsgDispatchLifecycle from
 * DependencyManager and PushInterfaceManager. selectNode maps each message's type to a fresh
 * handler that reuses those shared objects. The remaining methods forward work: raw dispatch to
 * MqttMsgDispatcher, extension results to the delay manager, clear events to registered listeners,
 * and final results to a new DispatchCallback.
 */
package dispatch;

import android.content.Context;

import ad.util.MessageIdentity;

import app.callback.MessageStatusListener;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.timer.TimerManager;
import app.util2.Logger2;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MqttMsgDispatcher;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.model.RemoteNotificationContent;

import java.util.List;
import java.util.Map;

public class DispatchManager
{

    /**
     * One instance is shared by every handler that selectNode builds, so delayed-message state
     * spans all messages.
     */
    private DelayDispatchManager messageNode;

    private NotifyListener penetrateStrategy;

    /**
     * Runs once, when InstanceHolder is first loaded, so DependencyManager must already provide
     * these components by the first getInstance call.
     */
    private DispatchManager()
    {

        messageNode = new DelayDispatchManager(
                DependencyManager.getInstance().getChannelManager(),
                DependencyManager.getInstance().getServerConfig(),
                DependencyManager.getInstance().getCoreSettings(),
                DependencyManager.getInstance().getStoreManager()
        );

        penetrateStrategy = new MsgDispatchLifecycle(
                DependencyManager.getInstance().getCoreSettings(),
                TimerManager.getHandlerTimer(),
                DependencyManager.getInstance().getServerConfig(),
                PushInterfaceManager.getInstance(),
                DependencyManager.getInstance().getTokenProvider(),
                PushInterfaceManager.getInstance()
        );
    }

    public static synchronized DispatchManager getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * Returns null for a message without info or with an unhandled type. Callers must check the
     * result before use.
     */
    public MessageChecker selectNode(MessageStore.StoredMessage message)
    {
        if (null == message
                || null == message.getMessageInfo())
        {
            return null;
        }

        MqttPublishPayload.MessageInfo.MessageType msgType =
                message.getMessageInfo().getMessageType();
        // Visible messages are routed as control notifications whatever their declared type.
        if (message.isVisible())
        {
            msgType = MqttPublishPayload.MessageInfo.MessageType.CONTROLNOTIFICATION;
        }

        int appType = message.getMessageInfo().getAppType();

        DependencyManager.getInstance().getConfigHolder().logInfo(
                "DispatchManager", "handlePushMsg " + "mMsgId = " +
                        message.getMessageRecord().toString() + ", " + "appType " + appType
                        + ",msgType:" + msgType + " pkg= " + message.getLargeIconUrl()
        );

        DependencyManager.getInstance().getConfigHolder().logVerbose(
                "DispatchManager", "收到消息," + "消息id为" + message.getMessageRecord().toString()
                        + ", " + "appType " + appType + ",msgType:" + msgType + " pkg= "
                        + message.getLargeIconUrl()
        );

        switch (msgType)
        {
            // Custom and control notifications share the same handler.
            case CUSTOMNOTIFICATION:
            case CONTROLNOTIFICATION:
                DependencyManager.getInstance().getConfigHolder().logVerbose(
                        "DispatchManager", "收到伪装通知 msgid：" + message.getMessageId() + ", " + "origin type: " +
                                message.getMessageInfo().getMessageType()
                );
                return new FakeMessageDispatcher(messageNode);

            case NOTIFICATION:
                DependencyManager.getInstance().getConfigHolder().logVerbose(
                        "DispatchManager",
                        "收到内部应用通知 msgid：" + message.getMessageId()
                );
                return new InnerNotifyDispatcher(messageNode);

            case PENETRATE:
                DependencyManager.getInstance().getConfigHolder().logVerbose(
                        "DispatchManager",
                        "收到透传消息 msgid：" + message.getMessageId()
                );
                // Only the penetrate handler receives the lifecycle strategy and the server
                // config.
                return new TransparentDispatcher(
                        ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()),
                        DependencyManager.getInstance().getCoreSettings(),
                        messageNode,
                        penetrateStrategy
                );

            // The internal command handler and the badge handler below are built without the
            // shared delay manager.
            case INNERPENETRATE:
                DependencyManager.getInstance().getConfigHolder().logVerbose(
                        "DispatchManager",
                        "收到内部指令 msgid：" + message.getMessageId()
                );
                return new InnerCommandDispatcher();

            case ACTIVATE_APP:
                DependencyManager.getInstance().getConfigHolder().logVerbose(
                        "DispatchManager",
                        "收到预装拉活消息 msgid：" + message.getMessageId()
                );
                return new ActiveAppDispatcher(messageNode);

            case BADGE_PENETRATE:
                DependencyManager.getInstance().getConfigHolder().logVerbose(
                        "DispatchManager",
                        "收到角标消息 msgid：" + message.getMessageId()
                );
                return new BadgePenetrateDispatch();

            default:
                return null;

        }
    }

    /**
     * Returns -1 without dispatching when the core has no context yet; otherwise returns
     * MqttMsgDispatcher's result.
     */
    public int dispatchTask(MessageStore.StoredMessage message)
    {
        Context context = PushCoreController.getInstance().getContext();
        if (null == context)
        {
            Logger2.errorNoTag("MessageDispatchNode##doTask() error, context is null");
            return -1;
        }

        return MqttMsgDispatcher.dispatchMessage(context, message);
    }

    /**
     * Queues the extension result on the shared delay manager for the matching package, user and
     * message.
     */
    public void onExtensionResult(final String packageName, final int userId, final long messageId, final RemoteNotificationContent result)
    {
        if (null != messageNode)
        {
            messageNode.queueMessage(packageName, userId, messageId, result);
        }
    }

    public void clearMessage(String messageId, int userId)
    {
        MessageIdentity messageIdentity = new MessageIdentity(messageId, userId);
        notifyMessageClear(messageIdentity);
    }

    public void notifyMessageClear(MessageIdentity messageIdentity)
    {
        // Invalid identities are dropped silently, so listeners only ever see identities that pass
        // isValid.
        if (null == messageIdentity || !messageIdentity.isValid())
        {
            return;
        }

        List<MessageStatusListener> listener_list = ListenerRegistry.getInstance().getMessageStatusCache().getItems();
        if (null != listener_list && listener_list.size() > 0)
        {
            for (MessageStatusListener listener : listener_list)
            {
                if (null != listener)
                {
                    listener.onMessageClear(messageIdentity);
                }
            }

        }
    }

    /**
     * Reuses the normal completion path, so an externally reported result triggers the same
     * reports, listener calls and store update.
     */
    public void notifyDispatchResult(MessageStore.StoredMessage message, int resultCode, Map<String, String> extras)
    {
        new DispatchCallback(message, extras).onResult(resultCode);
    }

    /**
     * The holder class is loaded on the first getInstance call, which builds the instance exactly
     * once.
     */
    private static class InstanceHolder
    {
        private static final DispatchManager instance = new DispatchManager();
    }

}
