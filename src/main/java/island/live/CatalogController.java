/*
 * Tracks which badge-showing ("catalog") messages are on screen and enforces limits on them. The
 * set is a map from MessageIdentity to notify id, persisted as a string in PushSettings after each
 * change. checkShowResult is called before a message is displayed and returns 0 to allow it, or a
 * code to refuse it. onMessageShow records the message and the show time. When replacement is
 * enabled and the map grows past the coexist limit, it undoes the first active catalog
 * notification after sorting and remembers it in pendingQueue, where isReplaceCatalogMessage can
 * recognise it. onMessageClear removes entries when messages go away.
 */
package island.live;

import android.os.BaseBundle;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;

import app.callback.MessageStatusListener;
import app.crypto.UserHandleDelegate;
import app.push.DependencyManager;
import app.push.PushSettings;
import ad.util.MessageIdentity;
import app.util2.AppLogger;
import app.util2.CollectionUtils;
import app.util2.NumberParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class CatalogController implements MessageStatusListener {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile CatalogController instance;
    /**
     * Values are notify ids. Entries are added in onMessageShow and removed through onMessageClear
     * or loadCatalogMap.
     */
    private ConcurrentHashMap<MessageIdentity, Integer> catalogShowMap = new ConcurrentHashMap<>();
    /**
     * Wall-clock milliseconds of the last shown badge message. It is loaded from settings at
     * construction and compared in isIntervalPassed.
     */
    private long lastShowTime;
    /**
     * Bounded to 24 entries. When it is full, the oldest entry is dropped to make room.
     */
    private LinkedBlockingQueue<CatalogMessage> pendingQueue = new LinkedBlockingQueue<>(24);
    private PushSettings settings;

    /**
     * Building the instance reads and prunes the persisted map immediately, so the first
     * getInstance call does storage work.
     */
    private CatalogController(PushSettings pushSettings) {
        this.settings = pushSettings;
        loadCatalogMap();
    }

    /**
     * Undoes an already-shown catalog message that has the same positive notify id and the same
     * sender identity as the new one. The undo result is only logged; the map is not changed here.
     */
    private void cancelNotifiedMessage(StoredMessage storedMessage) {
        if (storedMessage.getNotifyId() <= 0) {
            return;
        }
        final MessageIdentity findIdentityByNotifyId = findIdentityByNotifyId(storedMessage.getNotifyId());
        if (findIdentityByNotifyId == null || !findIdentityByNotifyId.isValid()) {
            return;
        }
        StoredMessage message = MqttPushConnection.getInstance(PushCoreController.getInstance().getContext()).getMessageCache().getMessage(findIdentityByNotifyId.getMessageId(), findIdentityByNotifyId.getUserId());
        if (message != null && storedMessage.getSenderIdentity().equals(message.getSenderIdentity())) {
            AppLogger.d("CatalogController", "cancel messageIdentity:" + findIdentityByNotifyId);
            // The message id is parsed with Long.parseLong, so a non-numeric id throws out of this
            // method.
            PushInterfaceManager.getInstance().undoMessage(Long.parseLong(findIdentityByNotifyId.getMessageId()), findIdentityByNotifyId.getUserId(), new IPushInterface.HandleResultListener() {
                @Override
                public void onHandleResult(IPushInterface.SendFakeMessageResult sendFakeMessageResult) {
                    if (sendFakeMessageResult == null) {
                        AppLogger.d("CatalogController", "push engine control error, result is null");
                    } else if (sendFakeMessageResult.getCode() == 0) {
                        AppLogger.d("CatalogController", "cancel message success , message id: " + findIdentityByNotifyId.getMessageId());
                    } else {
                        AppLogger.warn("CatalogController", "cancel fake message " + findIdentityByNotifyId.getMessageId() + " failed, code = " + sendFakeMessageResult.getCode() + ", desc = " + sendFakeMessageResult.getDescription());
                    }
                }
            });
        }
    }

    private boolean isIntervalPassed(StoredMessage storedMessage) {
        // A positive per-message gap overrides the server value. If both are 0 or below, there is
        // no interval rule. Example: a gap of 60000 with the last show 30000 ms ago gives 30000 >
        // 60000, which is false, so the message is blocked.
        int catalogGapTime = storedMessage.getCatalogGapTime();
        if (catalogGapTime <= 0) {
            catalogGapTime = DependencyManager.getInstance().getServerConfig().getCatalogGapTime();
        }
        if (catalogGapTime <= 0) {
            return true;
        }
        // Math.abs means a lastShowTime in the future is still measured as a distance rather than
        // passing at once.
        return Math.abs(System.currentTimeMillis() - this.lastShowTime) > ((long) catalogGapTime);
    }

    /**
     * Runs after the new message has been put into the map. It acts only when replacement is on
     * and the map holds more entries than the coexist limit. It then needs at least that many
     * active catalog notifications; it sorts them, takes the first, queues it, and asks the push
     * interface to undo it.
     */
    private void clearOldestMessage(StoredMessage storedMessage, boolean z) {
        if (!z || storedMessage == null) {
            AppLogger.e("CatalogController", "clearMultipleShowMsg showMsg isempty : ", Boolean.valueOf(storedMessage == null), " isOpenCheckMultipleShowCount= ", Boolean.valueOf(z));
            return;
        }
        boolean shouldClearOldMsg = shouldClearOldMsg(storedMessage);
        if (!shouldClearOldMsg) {
            AppLogger.e("CatalogController", "clearMultipleShowMsg : ", storedMessage.getMessageRecord());
            return;
        }
        final List<CatalogMessage> activeCatalogMessages = getActiveCatalogMessages();
        if (CollectionUtils.isEmptyList(activeCatalogMessages)) {
            AppLogger.e("CatalogController", "clearMultipleShowMsg   catalogMsgList : ", activeCatalogMessages);
        } else if (activeCatalogMessages.size() < getMultipleShowCount(storedMessage)) {
            AppLogger.e("CatalogController", "clearMultipleShowMsg   catalogMsgList : ", activeCatalogMessages, " count= ", Integer.valueOf(getMultipleShowCount(storedMessage)));
        } else {
            AppLogger.e("CatalogController", "clearMultipleShowMsg 排序前 catalogMsgList : ", activeCatalogMessages);
            Collections.sort(activeCatalogMessages);
            AppLogger.e("CatalogController", "clearMultipleShowMsg 排序后 catalogMsgList : ", activeCatalogMessages);
            final CatalogMessage catalogMessage = activeCatalogMessages.get(0);
            if (catalogMessage == null || catalogMessage.getMessageIdentity() == null || !catalogMessage.getMessageIdentity().isValid()) {
                AppLogger.e("CatalogController", "clearMultipleShowMsg oldestMsg : ", catalogMessage);
                return;
            }
            AppLogger.d("CatalogController", "clearMultipleShowMsg oldestMsg:" + catalogMessage);
            // offer fails only when all 24 slots are full. Each poll drops the head, the earliest
            // inserted entry, so the queue keeps the most recent 24.
            while (!this.pendingQueue.offer(catalogMessage)) {
                this.pendingQueue.poll();
            }
            PushInterfaceManager.getInstance().undoMessage(NumberParser.parseLong(catalogMessage.getMessageId()), catalogMessage.getUserId(), new IPushInterface.HandleResultListener() {
                public void onHandleResult(IPushInterface.SendFakeMessageResult sendFakeMessageResult) {
                    if (sendFakeMessageResult == null) {
                        AppLogger.d("CatalogController", "clearMultipleShowMsg  push engine control error, result is null");
                    } else if (sendFakeMessageResult.getCode() == 0) {
                        AppLogger.d("CatalogController", "clearMultipleShowMsg success , oldestMsg: " + catalogMessage);
                    } else {
                        AppLogger.warn("CatalogController", "clearMultipleShowMsg failed " + catalogMessage + "  code = " + sendFakeMessageResult.getCode() + ", desc = " + sendFakeMessageResult.getDescription());
                    }
                }
            });
        }
    }

    /**
     * A positive per-message value wins, otherwise the server config is used. A null message gives
     * 0, which callers treat as no limit.
     */
    private int getMultipleShowCount(StoredMessage storedMessage) {
        if (storedMessage == null) {
            return 0;
        }
        int catalogMultipleShow = storedMessage.getCatalogMultipleShow();
        return catalogMultipleShow <= 0 ? DependencyManager.getInstance().getServerConfig().getCatalogMultipleShowCount() : catalogMultipleShow;
    }

    /**
     * The pushSettings argument is used only by the call that creates the instance and is ignored
     * afterwards.
     */
    public static CatalogController getInstance(PushSettings pushSettings) {
        if (instance == null) {
            synchronized (CatalogController.class) {
                if (instance == null) {
                    instance = new CatalogController(pushSettings);
                }
            }
        }
        return instance;
    }

    /**
     * Linear scan that returns the first entry whose value equals i. Values of 0 or below never
     * match, and with duplicate notify ids the map's iteration order decides which identity is
     * returned.
     */
    private MessageIdentity findIdentityByNotifyId(int i) {
        for (Map.Entry next : this.catalogShowMap.entrySet()) {
            MessageIdentity messageIdentity = (MessageIdentity) next.getKey();
            int intValue = ((Integer) next.getValue()).intValue();
            if (intValue > 0 && intValue == i) {
                return messageIdentity;
            }
        }
        return null;
    }

    /**
     * Collects active notifications whose extras carry a pushId other than -1 or 0, that belong to
     * the current user or user 999, and whose cached message exists and shows a badge. Any
     * exception is logged and the entries gathered so far are returned.
     */
    private List<CatalogMessage> getActiveCatalogMessages() {
        StoredMessage message;
        ArrayList arrayList = new ArrayList();
        try {
            for (StatusBarNotification statusBarNotification : PushInterfaceManager.getInstance().getActiveNotifications()) {
                if (statusBarNotification != null) {
                    BaseBundle bundle = statusBarNotification.getNotification().extras;
                    long j = -1;
                    if (bundle != null) {
                        j = bundle.getLong("pushId", -1);
                    }
                    if (j != -1 && j != 0) {
                        UserHandle user = statusBarNotification.getUser();
                        int identifier = UserHandleDelegate.getInstance().getIdentifier(user);
                        long postTime = statusBarNotification.getPostTime();
                        int id = statusBarNotification.getId();
                        String packageName = statusBarNotification.getPackageName();
                        if ((identifier == PushInterfaceManager.getInstance().getMyUserId() || identifier == 999) && (message = MqttPushConnection.getInstance(PushCoreController.getInstance().getContext()).getMessageCache().getMessage(String.valueOf(j), identifier)) != null && message.isShowBadge()) {
                            // The pushId becomes the message id string, and the notification's own
                            // id is kept as its notify id.
                            arrayList.add(new CatalogMessage(String.valueOf(j), packageName, identifier, postTime, id));
                        }
                    }
                }
            }
            return arrayList;
        } catch (Exception e) {
            AppLogger.error("CatalogController", "getNotificationsCatalogMsgList error", e);
            return arrayList;
        }
    }

    /**
     * Keeps only persisted entries whose identity is still among the current notifications.
     * Example: stored {A, B} with current [B, C] leaves {B}, which is saved back.
     */
    private void loadCatalogMap() {
        HashMap<MessageIdentity, Integer> readCatalogMap = readCatalogMap();
        this.lastShowTime = this.settings.getCatalogMessageLastShowTime();
        if (CollectionUtils.isEmptyMap(readCatalogMap)) {
            AppLogger.d("CatalogController", "init, localCatalogShowMap is empty ");
            return;
        }
        AppLogger.e("CatalogController", "init, localCatalogShowMap = ", Integer.valueOf(readCatalogMap.size()));
        List<MessageIdentity> currentNotifyMessageIdentityList = PushInterfaceManager.getInstance().getCurrentNotifyMessageIdentityList();
        AppLogger.e("CatalogController", "init, currentNotificationMsgShowList = ", currentNotifyMessageIdentityList);
        // At construction catalogShowMap is still empty here, so this clears storage and writes an
        // empty record.
        if (CollectionUtils.isEmptyList(currentNotifyMessageIdentityList)) {
            this.catalogShowMap.clear();
            saveCatalogMap(this.catalogShowMap);
            return;
        }
        ArrayList arrayList = new ArrayList();
        for (Map.Entry next : readCatalogMap.entrySet()) {
            MessageIdentity messageIdentity = (MessageIdentity) next.getKey();
            if (!currentNotifyMessageIdentityList.contains(messageIdentity)) {
                arrayList.add(messageIdentity);
            }
        }
        AppLogger.e("CatalogController", "init, readyToRemove = ", arrayList);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            readCatalogMap.remove((MessageIdentity) it.next());
        }
        this.catalogShowMap.clear();
        this.catalogShowMap.putAll(readCatalogMap);
        saveCatalogMap(this.catalogShowMap);
    }

    /**
     * Returns true when the message's record equals an identity that clearOldestMessage put into
     * pendingQueue. Entries leave the queue only when it overflows.
     */
    public boolean isReplaceCatalogMessage(StoredMessage storedMessage) {
        if (storedMessage == null || storedMessage.getMessageRecord() == null) {
            AppLogger.d("CatalogController", "isReplaceCatalogMsg newMsg isempty ");
            return false;
        }
        Iterator<CatalogMessage> it = this.pendingQueue.iterator();
        while (it.hasNext()) {
            CatalogMessage next = it.next();
            if (next == null || next.getMessageIdentity() == null) {
                AppLogger.d("CatalogController", "isReplaceCatalogMsg replaceMsg isempty ");
            } else if (storedMessage.getMessageRecord().equals(next.getMessageIdentity())) {
                AppLogger.e("CatalogController", "isReplaceCatalogMsg  istrue= ", next);
                return true;
            }
        }
        return false;
    }

    private boolean canShowByCoexistNumber(StoredMessage storedMessage) {
        int multipleShowCount = getMultipleShowCount(storedMessage);
        if (multipleShowCount <= 0) {
            return true;
        }
        AppLogger.e("CatalogController", "isCanShowByCoexistNumber: " + this.catalogShowMap, " maxShowCount= ", Integer.valueOf(multipleShowCount));
        // Example: a limit of 3 with 3 entries shown gives 3 < 3, which is false, so
        // checkShowResult returns 2335.
        return this.catalogShowMap.size() < multipleShowCount;
    }

    private boolean shouldClearOldMsg(StoredMessage storedMessage) {
        int multipleShowCount = getMultipleShowCount(storedMessage);
        if (multipleShowCount <= 0) {
            return false;
        }
        AppLogger.e("CatalogController", "isClearOldMsgByCoexistNumber: ", this.catalogShowMap, " maxShowCount= ", Integer.valueOf(multipleShowCount));
        // Strictly greater, because it is checked after the new message is added. With a limit of
        // 3, the fourth shown message triggers clearing.
        return this.catalogShowMap.size() > multipleShowCount;
    }

    /**
     * Parses the stored record "messageId,userId,notifyId@#" repeated; for example
     * "12,0,5@#34,0,7@#" gives two entries. Segments with fewer than three comma fields are
     * skipped, and an exception keeps whatever was parsed before it.
     */
    private HashMap<MessageIdentity, Integer> readCatalogMap() {
        HashMap<MessageIdentity, Integer> hashMap = new HashMap<>();
        String str = "";
        try {
            String record = this.settings.getCatalogMessageKey();
            if (!TextUtils.isEmpty(record)) {
                str = record;
            }
            for (String str2 : str.trim().split("@#")) {
                String[] split = str2.trim().trim().split(",");
                if (split.length >= 3) {
                    hashMap.put(new MessageIdentity(split[0], split[1]), NumberParser.parseInt(split[2]));
                }
            }
        } catch (Exception e) {
            AppLogger.error("CatalogController", "readCatalog failed: ", e);
        }
        return hashMap;
    }

    private void saveCatalogMap(ConcurrentHashMap<MessageIdentity, Integer> concurrentHashMap) {
        if (CollectionUtils.isEmptyMap(concurrentHashMap)) {
            this.settings.setCatalogMessageKey("");
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Iterates the field rather than the argument; every caller passes catalogShowMap, so the
        // two are the same map.
        for (Map.Entry next : this.catalogShowMap.entrySet()) {
            MessageIdentity messageIdentity = (MessageIdentity) next.getKey();
            int intValue = ((Integer) next.getValue()).intValue();
            sb.append(messageIdentity.getMessageId());
            sb.append(",");
            sb.append(messageIdentity.getUserId());
            sb.append(",");
            sb.append(intValue);
            sb.append("@#");
        }
        this.settings.setCatalogMessageKey(sb.toString());
    }

    /**
     * Checks run in a fixed order: null or non-badge messages return 0 at once, user 999 returns
     * 2337, the coexist limit returns 2335, and the interval returns 2336.
     */
    public int checkShowResult(StoredMessage storedMessage) {
        if (storedMessage == null) {
            return 0;
        }
        if (!storedMessage.isShowBadge()) {
            return 0;
        }
        if (storedMessage.getUserId() == 999) {
            return 2337;
        }
        // When replacement is on, the coexist limit is not checked here. onMessageShow instead
        // trims the oldest after showing.
        if (!DependencyManager.getInstance().getServerConfig().isOpenCatalogMsgReplace() && !canShowByCoexistNumber(storedMessage)) {
            return 2335;
        }
        if (!isIntervalPassed(storedMessage)) {
            return 2336;
        }
        // This side effect runs only when every check passes: an earlier shown message with the
        // same notify id and sender is undone.
        cancelNotifiedMessage(storedMessage);
        return 0;
    }

    /**
     * Removes the first entry whose positive notify id matches the message and whose cached
     * message has the same sender. It returns at once, so at most one entry is removed; removing
     * during iteration is allowed by ConcurrentHashMap.
     */
    public boolean removeSameNotifyCatalog(StoredMessage storedMessage) {
        if (storedMessage == null) {
            return false;
        }
        if (storedMessage.getNotifyId() <= 0) {
            return false;
        }
        for (Map.Entry next : this.catalogShowMap.entrySet()) {
            MessageIdentity messageIdentity = (MessageIdentity) next.getKey();
            int intValue = ((Integer) next.getValue()).intValue();
            if (intValue > 0 && intValue == storedMessage.getNotifyId()) {
                StoredMessage message = MqttPushConnection.getInstance(PushCoreController.getInstance().getContext()).getMessageCache().getMessage(messageIdentity.getMessageId(), messageIdentity.getUserId());
                if (message != null && storedMessage.getSenderIdentity().equals(message.getSenderIdentity())) {
                    AppLogger.d("CatalogController", "received the same notify id msg, so has showed catalog msg will be removed");
                    onMessageClear(messageIdentity);
                    return true;
                }
            }
        }
        return false;
    }

    public void release() {
    }

    @Override
    public void onMessageIntercepted(StoredMessage storedMessage, int i) {
    }

    @Override
    public void onMessageClear(MessageIdentity messageIdentity) {
        // Only a valid identity already in the map is removed, and each removal is persisted
        // immediately.
        if (messageIdentity.isValid() && !CollectionUtils.isEmptyMap(this.catalogShowMap) && this.catalogShowMap.containsKey(messageIdentity)) {
            this.catalogShowMap.remove(messageIdentity);
            saveCatalogMap(this.catalogShowMap);
            AppLogger.e("CatalogController", "onMessageClear, remove msgIdentity = ", messageIdentity, " mCatalogShowMap ", this.catalogShowMap);
        }
    }

    @Override
    public void onMessageDelayed(StoredMessage storedMessage, int i) {
    }

    @Override
    public void onMessageDispatchSuccess(StoredMessage storedMessage) {
    }

    @Override
    public void onMessageShow(StoredMessage storedMessage) {
        // The same-notify entry is removed before the new one is added, so a replaced message does
        // not count toward the coexist limit.
        if (storedMessage != null) {
            boolean removeSameNotifyCatalog = removeSameNotifyCatalog(storedMessage);
            if (removeSameNotifyCatalog) {
                saveCatalogMap(this.catalogShowMap);
            }
            if (storedMessage.isShowBadge()) {
                AppLogger.d("CatalogController", "onMessageShow: " + storedMessage.getMessageId());
                this.lastShowTime = System.currentTimeMillis();
                DependencyManager.getInstance().getPrefs().setCatalogMessageLastShowTime(this.lastShowTime);
                this.catalogShowMap.put(storedMessage.getMessageRecord(), Integer.valueOf(storedMessage.getNotifyId()));
                saveCatalogMap(this.catalogShowMap);
                // The replace flag passed here decides whether clearOldestMessage does anything at
                // all.
                clearOldestMessage(storedMessage, DependencyManager.getInstance().getServerConfig().isOpenCatalogMsgReplace());
            }
        }
    }
}
