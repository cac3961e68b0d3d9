/*
 * Holds offline messages that name a third-party package until that package is installed. Before
 * holding, beforeAddToCache sends a notify-arrived command to the client app and marks the message
 * not ready in readyMsgs; a client ack with the same message id marks it ready. When a
 * package-added event arrives, every held message naming that package leaves its queue and is
 * either released through dispatchMessage if ready or reported with code 2314. Recently added
 * packages are kept in a small LRU set so new messages for them are refused with 2305.
 */
package dispatch;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.vivo.push.IPushInterface;
import com.vivo.push.PackageEventListener;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.restructure.dispatcher.monitor.ClientAckListener;
import app.push.command.CommandCreater;
import app.push.command.OnNotifyArrivedCommand;
import app.util2.Logger2;
import ad.util.MessageIdentity;
import app.push.ListenerRegistry;
import sender.CommandSender;
import app.user.MultiUserManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用商店安装延迟分发
 */
public class AppStoreInstallDelayDispatch extends AppDelayDispatch implements PackageEventListener, ClientAckListener {
    /**
     * Identities of packages seen as added, at most 50 with the least recently used evicted; only
     * presence matters, the stored 0 is never read.
     */
    private LruCache<IPushInterface.AppIdentity, Integer> installedPkgs = new LruCache<>(50);
    /**
     * Records of messages sent to the client: false after the command is sent, true once a
     * matching ack arrives.
     */
    private Map<MessageIdentity, Boolean> readyMsgs = new ConcurrentHashMap<>();


    /**
     * In addition to the base registration, registers for package events and client acks.
     */
    public AppStoreInstallDelayDispatch() {
        ListenerRegistry.getInstance().getPushCache().register(this);
        ListenerRegistry.getInstance().getMonitorCache().register(this);
    }

    public boolean hasInstalledPkg(IPushInterface.AppIdentity appIdentity) {
        return installedPkgs.get(appIdentity) != null;
    }

    @Override
    public void onPackageReplaced(String s, int i) {
        // do nothing
    }

    @Override
    public void onPackageRemoved(String s, int i, boolean b) {
        // Forgets the package so later messages naming it are no longer refused as installed.
        installedPkgs.remove(new IPushInterface.AppIdentity(s, i));
    }

    @Override
    public void onPackageDataCleared(String s, int i) {
        // do nothing
    }

    @Override
    public void onPackageAdded(String s, int i, boolean b) {
        IPushInterface.AppIdentity id = new IPushInterface.AppIdentity(s, i);
        installedPkgs.put(id, 0);
        CopyOnWriteArrayList<StoredMessage> allDelayedMessages = getAllDelayedMessages();
        if (allDelayedMessages != null && allDelayedMessages.size() > 0) {
            for (StoredMessage message : allDelayedMessages) {
                // Matching is by package name only; the user id i goes just into the installedPkgs
                // key. Held messages have a non-empty third package name, since beforeAddToCache
                // refuses empty ones.
                if (message.getThirdPackageName().equals(s)) {
                    // The message leaves its queue whether or not it was acknowledged.
                    removeFromDelayQueue(message);
                    // add logic to check ack can open app
                    if (readyMsgs.get(message.getMessageRecord()) != null && readyMsgs.get(message.getMessageRecord())) {
                        readyMsgs.remove(message.getMessageRecord());
                        Logger2.d("AppStoreAppInstallDelayDispatch", "begin to dispatch cacheMsg: " + message.getMessageRecord());
                        dispatchMessage(message);
                    } else {
                        DispatchManager.getInstance().notifyDispatchResult(message, 2314, null);
                    }
                }

            }
        }
    }

    @Override
    public void onPerformanceMonitoringClientAck(String s, int i, String s1) {
    }

    @Override
    public void onReceiveClientAck(String msgId, int status) {
        for (MessageIdentity messageIdentifier : readyMsgs.keySet()) {
            // The ack status is ignored, and only records already stored by sendInstallMsg are
            // updated; an ack for an unknown id adds nothing.
            if (messageIdentifier.getMessageId().equals(msgId)) {
                readyMsgs.put(messageIdentifier, true);
            }
        }
    }

    @Override
    protected int beforeAddToCache(StoredMessage storedMessage) {
        int code = super.beforeAddToCache(storedMessage);
        if (code > 0) {
            return code;
        }
        // Checks run in order: empty third package gives 2307, notify id of zero or below 2315,
        // package already added for the current user 2305, otherwise the send result. Example:
        // notify id 0 returns 2315 and the message is not held.
        if (TextUtils.isEmpty(storedMessage.getThirdPackageName())) {
            return 2307;
        }

        int notifyId = storedMessage.getNotifyId();
        Logger2.d("AppStoreAppInstallDelayDispatch", "notifyId=" + notifyId);
        if (notifyId <= 0) {
            return 2315;
        }
        // 是否下载完成
        // 下载完成，吃掉消息
        if (installedPkgs.get(new IPushInterface.AppIdentity(storedMessage.getThirdPackageName(), MultiUserManager.getMyUserId())) != null) {
            Logger2.d("AppStoreAppInstallDelayDispatch", "thirdPackageName=" + storedMessage.getThirdPackageName());
            return 2305;
        }
        return sendInstallMsg(storedMessage);
    }

    private int sendInstallMsg(StoredMessage storedMessage) {
        Context context = PushCoreController.getInstance().getContext();
        storedMessage.recycle();
        OnNotifyArrivedCommand installCommand = CommandCreater.createNotifyArrivedSendCommand(storedMessage);
        storedMessage.markShown();
        if (installCommand != null) {
            Logger2.d("AppStoreAppInstallDelayDispatch", "msg info:" + storedMessage.getMessageRecord() + " thirdName=" + storedMessage.getThirdPackageName());
            // The not-ready entry is stored before sending, so an ack arriving during the send
            // finds it; a positive send result makes delayDispatch refuse the message.
            readyMsgs.put(storedMessage.getMessageRecord(), false);
            int result = CommandSender.sendCommandToClient(context, installCommand, storedMessage.getAppPackage(), storedMessage.getUserId());
            Logger2.d("AppStoreAppInstallDelayDispatch", "sendMsgToClient : " + result);
            return result;
        } else {
            // No command could be built, so the message is refused with 2148.
            return 2148;
        }
    }

    @Override
    long getDelayTime() {
        return 16L;
    }

    @Override
    DelayResult handleDelayLogic(StoredMessage msg) {
        return new DelayResult(true, false, getDelayResultCode());
    }

    @Override
    boolean needDelay(StoredMessage msg) {
        if (msg == null) {
            return false;
        }
        // Only offline messages are held; online ones pass through.
        if (!msg.isOffline()) {
            return false;
        }
        Logger2.d("AppStoreAppInstallDelayDispatch", "msg.thirdPkgName=" + msg.getThirdPackageName());
        Logger2.d("AppStoreAppInstallDelayDispatch", "msg.isShouldVerifyDeeplinkMatchThirdPackageName=" + msg.isReceived());
        return true;
    }

    @Override
    int getMaxCacheSize() {
        // Each app identity holds up to 30 messages.
        return 30;
    }

    @Override
    protected void onNotifyIdReplaced(StoredMessage oldMessage, StoredMessage newMessage) {
        // Dropping the replaced message's entry means a later ack for it marks nothing.
        if (readyMsgs.get(oldMessage.getMessageRecord()) != null) {
            readyMsgs.remove(oldMessage.getMessageRecord());
        }
    }

    @Override
    int getMaxCacheErrorCode() {
        return 2313;
    }

    @Override
    int getDelayResultCode() {
        return 6028;
    }
}
