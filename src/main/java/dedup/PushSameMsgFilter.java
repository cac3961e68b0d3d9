/*
 * Keeps an in-memory list of message ids, taken from each message's extra string, for messages
 * received within a window of days, and answers whether an incoming message repeats one of them.
 * init loads the ids from the MessageStore and reloads them once the window has run out or after
 * onDeduplicateDaysChanged has cleared the initialized flag. recordMessage appends ids as messages
 * arrive. isMsgHasReceived2 first rejects messages that do not take part, then checks the list.
 * Until init has run, only ids added by recordMessage are checked.
 */
package dedup;

import android.text.TextUtils;

import app.push.config.PushConfig2;

import com.vivo.push.docking.MessageStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util2.DateUtils2;
import app.util2.Logger2;

/**
 * 去重策略
 */

public final class PushSameMsgFilter {

    /**
     * Copy-on-write, so isMsgHasReceived2, which takes no lock, can call contains while the
     * synchronized methods add to or clear the list.
     */
    private List<String> receivedMsgIds = new CopyOnWriteArrayList<>();

    /**
     * 初始化
     */
    private boolean initialized;

    /**
     * 去重天数
     */
    private int deduplicateDays;

    /**
     * 去重起始时间
     */
    private long startTimeMillis;

    /**
     * 消息存储库
     */
    private MessageStore messageStore = null;

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates INSTANCE once without explicit locking.
     */
    private static class InstanceHolder {
        private static PushSameMsgFilter INSTANCE = new PushSameMsgFilter();
    }

    public PushSameMsgFilter() {
        this.initialized = false;
        this.deduplicateDays = 1;
        this.messageStore = null;
        // A day count of 1 and the start from getTodayStartTime hold until init reads the
        // configured count; the first init loads regardless, because initialized is false.
        this.startTimeMillis = DateUtils2.getTodayStartTime();
    }

    public static PushSameMsgFilter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 加载相应天数内的消息ID
     */
    private void loadCachedMsgByDays2(int pushExpireTime) {

        // A count below 1 returns before the start time or the list is touched.
        if (pushExpireTime < 1) {
            Logger2.error("PushSameMsgFilter", "loadCachedMsgByDays() error. the config days is error. must be >= 1");
            return;
        }

        if (messageStore == null) {
            Logger2.error("PushSameMsgFilter", "loadCachedMsgByDays() error. is not init. mMessageStore is null");
            return;
        }

        // 计算起始时间
        startTimeMillis = DateUtils2.getTodayStartTime() - (pushExpireTime - 1) * 86400000L;

        // For 3 days the start is 2 × 86400000 = 172800000 ms before getTodayStartTime(). The old
        // ids are cleared only after this fetch returns.
        List<MessageStore.StoredMessage> messages = messageStore.getMessagesSince(startTimeMillis);

        if (receivedMsgIds != null) {
            receivedMsgIds.clear();
        }

        if (messages == null) {
            return;
        }

        for (MessageStore.StoredMessage message : messages) {
            if (message != null) {
                String uuid = message.getExtra();
                // Skips empty extras and ids already loaded, so each stored id appears once after
                // a load.
                if (!TextUtils.isEmpty(uuid) && !receivedMsgIds.contains(uuid)) {
                    receivedMsgIds.add(message.getExtra());
                }
            }
        }
    }

    /**
     * 记录已经收到的消息
     */
    public synchronized void recordMessage(MessageStore.StoredMessage receivedMessage) {

        // Clickable messages are neither recorded here nor checked by isMsgHasReceived2.
        if (receivedMessage == null || receivedMessage.isClickable()) {
            return;
        }

        if (receivedMsgIds == null) {
            return;
        }

        String uuid = receivedMessage.getExtra();

        // There is no contains check here, so an id recorded twice is listed twice; contains still
        // gives the same answer.
        if (!TextUtils.isEmpty(uuid)) {
            receivedMsgIds.add(uuid);
        }
    }

    /**
     * 初始化方法
     */
    public synchronized void init(MessageStore messageStore, PushConfig2 configIml) {

        // Null arguments return before any field changes, including initialized.
        if (messageStore == null || configIml == null) {
            Logger2.error("PushSameMsgFilter", "init() error: store or configIml is null !!! store = " + messageStore + ", configIml = " + configIml);
            return;
        }

        // Example: with 3 days and start = todayStart − 172800000, this turns true once more than
        // 259200000 ms have passed since start, that is, more than 86400000 ms after todayStart,
        // and a reload follows.
        boolean beyondTheConfigDate = System.currentTimeMillis() - startTimeMillis > deduplicateDays * 86400000L;
        Logger2.debug("PushSameMsgFilter", "init() beyondTheConfigDate = " + beyondTheConfigDate);

        // 初始化过 以及 还在去重得时间段内
        if (initialized && !beyondTheConfigDate) {
            return;
        }

        // The store is assigned before the load because loadCachedMsgByDays2 returns early while
        // messageStore is null. The loader recomputes the start time with the same formula.
        this.messageStore = messageStore;
        deduplicateDays = configIml.getDeduplicateConfigDay();
        startTimeMillis = DateUtils2.getTodayStartTime() - (deduplicateDays - 1) * 86400000L;
        loadCachedMsgByDays2(deduplicateDays);
        initialized = true;
    }

    /**
     * 是否消息得到过
     *
     * @return true 已经收到过该消息
     */
    public boolean isMsgHasReceived2(MessageStore messageStore, MessageStore.StoredMessage storedMessage) {

        // Each rejected case returns false, so the message counts as not yet received.
        if (messageStore == null) {
            Logger2.error("PushSameMsgFilter", "isMsgHasReceived() error: store is null !!!");
            return false;
        }

        if (storedMessage == null) {
            Logger2.error("PushSameMsgFilter", "isMsgHasReceived() error: MessageStore.StoredMessage object is null !!!");
            return false;
        }

        if (!storedMessage.isValid()) {
            Logger2.error("PushSameMsgFilter", "isMsgHasReceived() error: MessageStore.StoredMessage object is not valid !!!");
            return false;
        }

        // 测试消息不做去重处理
        if (storedMessage.isClickable()) {
            Logger2.error("PushSameMsgFilter", "isMsgHasReceived() error: this is test message， do not handle it. msgID = " +
                    storedMessage.getMessageId());
            return false;
        }

        // 根据是否有去重展示策略判定是否进行消息的去重
        if (!storedMessage.getNotificationInfo().getDeduplicateDisplay()) {
            Logger2.debug("PushSameMsgFilter", "isMsgHasReceived() , deduplicateDisplay is false, so do not handle it");
            return false;
        }

        // A message takes part only if it has a title, content or a badge; if all three are
        // absent, the method returns false.
        if (TextUtils.isEmpty(storedMessage.getNotificationInfo().getTitle())
                && TextUtils.isEmpty(storedMessage.getNotificationInfo().getContent())
                && !storedMessage.isShowBadge()) {
            Logger2.debug("PushSameMsgFilter", "isMsgHasReceived() error, title and content all is empty !!!");
            return false;
        }

        if (TextUtils.isEmpty(storedMessage.getMessageInfo().getPackageName())) {
            Logger2.debug("PushSameMsgFilter", "isMsgHasReceived() error, package name is  null !!!");
            return false;
        }

        // The lookup key is the extra string, the same value recordMessage and the loader store,
        // not getMessageId.
        String messageId = storedMessage.getExtra();

        // 本地判定是否存在相同的key值
        if (receivedMsgIds == null || TextUtils.isEmpty(messageId)) {
            return false;
        }

        return receivedMsgIds.contains(messageId);
    }

    /**
     * 去重配置改变
     */
    public synchronized void onDeduplicateDaysChanged(int newDays) {
        // This only clears the flag; ids are reloaded, and the new day count is read from config,
        // on the next init call.
        if (deduplicateDays != newDays) {
            if (initialized) {
                initialized = false;
            }
        }
    }
}
