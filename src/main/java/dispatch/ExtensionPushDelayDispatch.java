/*
 * Delays text-only messages while the sending app's extension process gets a chance to adjust the
 * notification before it is shown. needDelay checks system, PEM, token and service support,
 * recording a distinct content code on the message at each failed check. handleDelayLogic sends
 * the extension command, keeps the message queued and starts a timeout timer. onClientAck or the
 * timer then releases the message, either dispatching it with content attached or dropping it if
 * it is time-limited. Two maps and an LRU cache, keyed by app or message identity, link these
 * steps.
 */
package dispatch;

import android.text.TextUtils;

import app.crypto.ExtensionPushUtil;
import app.crypto.PemServiceManager;
import android.util.LruCache;
import app.message.OfflineMessage;
import app.push.DependencyManager;
import app.push.command.CommandCreater;
import app.push.command.ExtensionPushCommand;
import app.push.config.PushConfig2;
import sender.CommandSender;
import app.report6.ReportManager;
import app.timer.TimerManager;
import app.util2.CollectionUtils;
import app.util2.Logger2;

import ad.util.MessageIdentity;

import com.vivo.push.IPushInterface;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.model.RemoteNotificationContent;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ExtensionPushDelayDispatch extends AppDelayDispatch
{

    private PushConfig2 config;

    /**
     * Holds the extension process name resolved in needDelay, so later calls do not need to
     * resolve it again.
     */
    private ConcurrentHashMap<IPushInterface.AppIdentity, String> msgToPackage;

    /**
     * Maps a message to its pending timeout task. An entry is missing once the timer fires, the
     * send fails or the message is replaced.
     */
    private ConcurrentHashMap<MessageIdentity, Integer> taskIds;

    // 按消息标识缓存发送给客户端的时间
    private LruCache<MessageIdentity, Long> cache;

    public ExtensionPushDelayDispatch(PushConfig2 config)
    {
        this.msgToPackage = new ConcurrentHashMap<>();
        this.taskIds =  new ConcurrentHashMap<>();
        // Keeps at most 100 send times; older entries are evicted.
        this.cache = new LruCache<>(100);
        this.config = config;
    }

    /**
     * Passing 0 as the keep-alive time releases the process that updateExtensionState kept alive.
     */
    private void cancelExtension(IPushInterface.AppIdentity appIdentity)
    {
        if (appIdentity == null)
        {
            return;
        }

        String mExtensionProcessName = msgToPackage.get(appIdentity);
        if (mExtensionProcessName == null)
        {
            mExtensionProcessName = ExtensionPushUtil.getExtensionProcessName(appIdentity);
        }
        PemServiceManager.getInstance().keepProcessAlive(mExtensionProcessName, 0);
    }

    /**
     * Picks the timeout in seconds: the message's own positive value first, then the config value,
     * then 10. For example, a message value of 0 with config set to 15 gives 15.
     */
    private int getExtensionTimeout(MessageStore.StoredMessage storedMessage)
    {
        if (null == storedMessage)
        {
            return 0;
        }

        int pushMsgTimeOut = storedMessage.getExtensionTimeOut();
        if (pushMsgTimeOut > 0)
        {
            return pushMsgTimeOut;
        }

        if (null != config)
        {
            return config.getExtensionTimeoutTime();
        }
        return 10;
    }

    private void updateExtensionState(IPushInterface.AppIdentity appIdentity, int timeOut)
    {
        if (appIdentity == null)
        {
            return;
        }

        String mExtensionProcessName = msgToPackage.get(appIdentity);
        if (mExtensionProcessName == null)
        {
            mExtensionProcessName = ExtensionPushUtil.getExtensionProcessName(appIdentity);
        }
        PemServiceManager.getInstance().keepProcessAlive(mExtensionProcessName, timeOut);
    }

    /**
     * Sends one timing report and removes the cached send time for the message.
     */
    private void reportExtensionResult(MessageIdentity messageIdentity, RemoteNotificationContent content, boolean isTimeout)
    {
        if (null == content || null == messageIdentity)
        {
            return;
        }
        HashMap<String, String> reportJsonObject = new HashMap<String, String>();
        reportJsonObject.put("message_id", messageIdentity.getMessageId());
        reportJsonObject.put("userid", String.valueOf(messageIdentity.getUserId()));

        // If the entry was evicted or removed, String.valueOf of the null Long writes the text
        // "null".
        reportJsonObject.put("send_client", String.valueOf(cache.get(messageIdentity)));
        cache.remove(messageIdentity);

        reportJsonObject.put("arrive_client", String.valueOf(content.getArriveClientTime()));
        reportJsonObject.put("send_core", String.valueOf(content.getSendCoreTime()));
        reportJsonObject.put("arrive_core", String.valueOf(content.getArriveCoreTime()));
        reportJsonObject.put("is_timeout", isTimeout ? "1" : "0");

        ReportManager.getInstance().reportChecked(new OfflineMessage("00507|050", reportJsonObject));
    }

    @Override
    long getDelayTime()
    {
        return 32l;
    }

    @Override
    DelayResult handleDelayLogic(final MessageStore.StoredMessage message)
    {
        // A null message is still reported as delayed, so it does not continue down the normal
        // path.
        if (message == null)
        {
            return new DelayResult(true, false, getDelayResultCode());
        }

        int extensionTimeout = getExtensionTimeout(message);
        ExtensionPushCommand extensionPushCommand = CommandCreater.createExtensionPushSendCommand(message, extensionTimeout);
        long createTime = System.currentTimeMillis();
        // The timer is armed before the command is sent, so even a slow send is covered by the
        // timeout.
        int taskId = TimerManager.getHandlerTimer().schedule(new Runnable()
        {
            @Override
            public void run()
            {
                // 等待客户端回执超时
                Logger2.debugValues("ExtensionPushDelayDispatch", "waiting client ack time out:", message.getMessageRecord());
                taskIds.remove(message.getMessageRecord());
                cache.remove(message.getMessageRecord());
                // If the message already left the queue, for example through an ack, the timer
                // does nothing more.
                if (!removeFromDelayQueue(message))
                {
                    Logger2.warnValues("ExtensionPushDelayDispatch", "ack time out,but cache msg has removed before time out, msg:",
                            message.getMessageRecord());
                    return;
                }
                // A time-limited message is dropped with 2501. Any other message is dispatched
                // with content code 6 attached.
                if (message.isTimeLimited())
                {
                    dropMessage(message, 2501);
                } else
                {
                    RemoteNotificationContent remoteNotificationContent = new RemoteNotificationContent(6);
                    message.setNotificationSettings(remoteNotificationContent);
                    dispatchMessage(message);
                }
            }
        }, extensionTimeout * 1000L);
        taskIds.put(message.getMessageRecord(), taskId);

        cache.put(message.getMessageRecord(), createTime);

        Logger2.debugValues("ExtensionPushDelayDispatch", "start time taskId:", taskId, " msgId:", message.getMessageRecord(), "extensionTimeout:", extensionTimeout);

        // Stays -1 if sending throws, so an exception takes the failure branch below.
        int pullExtensionProcessResult = -1;
        try
        {
            pullExtensionProcessResult = CommandSender.sendExtensionMessage(PushCoreController.getInstance().getContext(), extensionPushCommand, message.getAppPackage(), message.getUserId(), extensionTimeout);
            updateExtensionState(message.getSenderIdentity(), extensionTimeout);
        } catch (Exception e)
        {
            Logger2.exception("ExtensionPushDelayDispatch", "send extension push command error:", e);
        }
        // On a failed send the timer entry is removed from the map but the scheduled task is not
        // cancelled here; it returns early once removeFromDelayQueue reports false. The message is
        // dropped with 2502 if time-limited, otherwise dispatched with code 7.
        if (pullExtensionProcessResult != 0)
        {
            taskIds.remove(message.getMessageRecord());
            cache.remove(message.getMessageRecord());
            if (message.isTimeLimited())
            {
                dropMessage(message, 2502);
            } else
            {
                RemoteNotificationContent remoteNotificationContent = new RemoteNotificationContent(7);
                message.setNotificationSettings(remoteNotificationContent);
                dispatchMessage(message);
            }
            Logger2.error("ExtensionPushDelayDispatch", "send extension push command error: pullExtensionProcessResult = " + pullExtensionProcessResult);
        }
        // Every path returns a delayed result, because the message is either queued or already
        // handled above.
        return new DelayResult(true, false, getDelayResultCode());
    }

    @Override
    boolean needDelay(MessageStore.StoredMessage message)
    {
        // The checks run in order and the first one that fails decides the content code left on
        // the message.
        if (message == null)
        {
            return false;
        }

        if (!message.isTextOnly())
        {
            return false;
        }

        //判断当前系统是否支持ExtensionProcess
        if (!ExtensionPushUtil.isSystemSupported())
        {
            Logger2.d("ExtensionPushDelayDispatch", "isSystemSupportExtensionProcess is false");
            RemoteNotificationContent remoteNotificationContent = new RemoteNotificationContent(2);
            message.setNotificationSettings(remoteNotificationContent);
            return false;
        }

        //判断当前pem是否支持拉活有序进程
        if (!PemServiceManager.getInstance().isKeepProcessAliveSupported())
        {
            Logger2.d("ExtensionPushDelayDispatch", "isSupportPEMKeepProcessAlive is false");
            RemoteNotificationContent remoteNotificationContent = new RemoteNotificationContent(3);
            message.setNotificationSettings(remoteNotificationContent);
            return false;
        }

        // 判断当前token是否支持拉起有序进程
        if (!DependencyManager.getInstance().getTokenProvider().isExtensionPushSupported(message.getSenderIdentity()))
        {
            Logger2.d("ExtensionPushDelayDispatch", "isClientSupportExtensionPush is false");
            RemoteNotificationContent remoteNotificationContent = new RemoteNotificationContent(4);
            message.setNotificationSettings(remoteNotificationContent);
            return false;
        }

        //判断当前应用是否存在ExtensionService
        String mExtensionProcessName = ExtensionPushUtil.getExtensionProcessName(message.getSenderIdentity());
        if (TextUtils.isEmpty(mExtensionProcessName))
        {
            Logger2.d("ExtensionPushDelayDispatch", "isClientExtensionServiceValid is false");
            RemoteNotificationContent remoteNotificationContent = new RemoteNotificationContent(5);
            message.setNotificationSettings(remoteNotificationContent);
            return false;
        }

        // The name is cached only after every check passes.
        msgToPackage.put(message.getSenderIdentity(), mExtensionProcessName);
        return true;
    }

    @Override
    int getMaxCacheSize()
    {
        // The config's per-app cache size applies when present; otherwise the limit is 100.
        if (null != config)
        {
            return config.getExtensionPushCachedSizePerApp();
        }
        return 100;
    }

    @Override
    protected void onNotifyIdReplaced(MessageStore.StoredMessage oldMessage, MessageStore.StoredMessage newMessage)
    {
        // Clears the old message's timer entry and send time so that a later ack for it is not
        // matched to a live timer.
        if (null != oldMessage)
        {
            taskIds.remove(oldMessage.getMessageRecord());
            cache.remove(oldMessage.getMessageRecord());
        }
    }

    public void onClientAck(final String packageName, int userId, final long messageId, final RemoteNotificationContent result)
    {
        if (null == result)
        {
            return;
        }

        // Messages are looked up by package and user, so an ack for another user's queue finds
        // nothing.
        List<MessageStore.StoredMessage> currentPackage = getDelayedMessages(new IPushInterface.AppIdentity(packageName, userId));
        if (CollectionUtils.isEmpty(currentPackage))
        {
            Logger2.d("ExtensionPushDelayDispatch", "current app has not extension push");
            return;
        }

        Logger2.debugValues("ExtensionPushDelayDispatch", "msgId:", messageId, " waitingExtensionPushList size:", currentPackage.size());
        MessageStore.StoredMessage ackPushStoreMsg = null;
        for (MessageStore.StoredMessage pushStoreMsg : currentPackage)
        {
            // The numeric ack id is compared to the stored id as text.
            if (String.valueOf(messageId).equals(pushStoreMsg.getMessageId()))
            {
                ackPushStoreMsg = pushStoreMsg;
                break;
            }
        }
        if (null == ackPushStoreMsg)
        {
            Logger2.d("ExtensionPushDelayDispatch", "ackPushStoreMsg is null");
            return;
        }

        removeFromDelayQueue(ackPushStoreMsg);
        Integer taskId = taskIds.remove(ackPushStoreMsg.getMessageRecord());
        // A missing task id is reported as a timeout, since the timer entry has already been
        // cleared.
        boolean isTimeOut = taskId == null;
        reportExtensionResult(ackPushStoreMsg.getMessageRecord(), result, isTimeOut);
        // -1 is passed when there is no recorded task.
        TimerManager.getHandlerTimer().cancel(null == taskId ? -1 : taskId);
        Logger2.debugValues("ExtensionPushDelayDispatch", "msgId:", messageId, " taskId:", taskId);
        // When the client declines to show the notification, the result is reported as 2338 and
        // the process is not released here.
        if (!result.getShowNotification())
        {
            DispatchManager.getInstance().notifyDispatchResult(ackPushStoreMsg, 2338, null);
            return;
        }

        // The message is marked as handled, and the fields selected by the message's ban switch
        // are cleared before dispatch.
        result.setState(1);
        result.clearFields(ackPushStoreMsg.getExtensionBanSwitch());
        ackPushStoreMsg.setNotificationSettings(result);
        dispatchMessage(ackPushStoreMsg);

        cancelExtension(new IPushInterface.AppIdentity(packageName, userId));

        // The cached process name is dropped only when no delayed messages remain for this app.
        if (CollectionUtils.isEmpty(getDelayedMessages(new IPushInterface.AppIdentity(packageName, userId))))
        {
            msgToPackage.remove(new IPushInterface.AppIdentity(packageName, userId));
        }
    }

    @Override
    int getMaxCacheErrorCode()
    {
        return 2339;
    }

    @Override
    int getDelayResultCode()
    {
        return 6040;
    }


}
