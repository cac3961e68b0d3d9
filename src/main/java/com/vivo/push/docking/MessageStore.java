/*
 * Declares a local message store keyed by package name. It can load and clear, count and list
 * entries, look messages up by MessageIdentity, int id, message type or time range, and update or
 * remove them singly or per package. createMessage and buildMessage both turn a package or
 * identity string, a uri and an MqttMessage into a StoredMessage, and only createMessage declares
 * VivoPushException. StoredMessage is the record handed back, and its only void methods are
 * setScale, clearButtons, setStyle, setCreateTime, recycle, setNotificationSettings, markShown and
 * markExpired.
 */
package com.vivo.push.docking;

import android.graphics.Bitmap;

import com.vivo.push.IPushInterface;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.pushcommon.model.NotificationButton;
import com.vivo.pushcommon.model.RemoteNotificationContent;
import com.vivo.pushcommon.util.VivoPushException;

import mqtt.MqttMessage;

import java.util.Iterator;
import java.util.List;

import ad.util.MessageIdentity;

import island.live.LazyLiveNotification;

import island.live.MessageParams;

/**
 * 消息数据库操作接口
 * 抽象对应本地数据库的各种操作
 */
public interface MessageStore {

    /**
     * 加载数据库
     */
    void load();

    /**
     * 清空全部数据库内容
     */
    void clear();

    /**
     * 获取成员的个数
     */
    int size();

    /**
     * 获取数据库中全部的数据集合
     */
    List<StoredMessage> getAllMessages();

    /**
     * 获取数据库中特定包名的数据迭代器的方法
     */
    Iterator<StoredMessage> getIterator(String packageName);

    /**
     * 根据包名和消息ID与消息服务等级标识符标识判断是否存在相同的消息
     * @param packageName 标识消息包名
     * @param params 消息ID与标识消息服务等级的标识符
     */
    boolean hasMessage(String packageName, MessageIdentity params);

    /**
     * 把消息植入本地数据库的方法
     * @param messageIdentity 消息来源的身份信息封装的实体
     */
    void putMessage(MessageIdentity messageIdentity);

    /**
     * 标识数据库中是否存在匹配的数据
     */
    boolean contains(String packageName, int index);

    /**
     * 创建一个可以保存进数据库的数据
     */
    StoredMessage createMessage(String packageName, String uri, MqttMessage mqttMessage) throws VivoPushException;

    /**
     * 对数据库的某一消息记录进行更新
     */
    boolean updateMessage(String packageName, MessageIdentity params, boolean param2);

    /**
     * 移除与包名有关的的消息信息
     */
    void removePackage(String packageName);

    /**
     * 从原始数据构建一个可以保存进数据库的消息实体
     */
    StoredMessage buildMessage(String appIdentity, String uri, MqttMessage payload);

    /**
     * 根据消息来源的包名以及消息ID移除数据库中对应的消息
     * @param packageName 消息包名
     * @param messageIdentity 消息的唯一标识
     */
    boolean removeMessage(String packageName, MessageIdentity messageIdentity);

    /**
     * 获取一定时间间隔内的全部消息
     */
    List<StoredMessage> getMessagesBetween(long start, long end);

    /**
     * 获取一段时间之后所有的消息
     */
    List<StoredMessage> getMessagesSince(long since);

    /**
     * 获取特定标识的消息
     */
    StoredMessage getMessage(String packageName, int messageId);

    /**
     * 获取特定包名下所有的消息
     */
    List<StoredMessage> getMessagesByPackage(String packageName);

    /**
     * 根据包名和消息类型从数据库中获取消息集合
     * @param packageName 消息来源包名
     * @param messageType 消息类型
     */
    List<StoredMessage> getMessagesByType(String packageName, int messageType);

    /**
     * 设置特定包名与消息类型的状态
     */
    void setStatus(String packageName, int messageType);

    /**
     * 获取符合具体行为标志的数据库的条目数量
     */
    int getCount(String packageName, int messageType);

    /**
     * 获取数据库中数据所保存的类
     */
    interface StoredMessage {

        /**
         * Most members from here on are boolean flags or getters with no matching setter, so
         * callers cannot change those values through this interface.
         */
        boolean isReadOnly();

        boolean isHidden();

        boolean isCached();

        boolean isExternal();

        String getSourcePackage();

        boolean isLocal();

        boolean isPersistent();

        boolean isExpirable();

        boolean isRevoked();

        boolean isSpecial();

        boolean isPaused();

        boolean isReceived();

        boolean isHighPriority();

        boolean isVisible();

        boolean isNeedAlert();

        boolean isLightScreen();

        boolean isSilent();

        boolean isMuted();

        boolean isSoundEnabled();

        /**
         * Scale is one of the few values that can be both read and written here, as a float getter
         * and setter pair.
         */
        float getScale();

        void setScale(float scale);

        boolean isForeground();

        boolean isClicked();

        boolean isPlayed();

        boolean isRefresh();

        boolean isDownload();

        /**
         * getButtons and getDefaultButton both read NotificationButton values, and clearButtons is
         * the only member here that changes them.
         */
        List<NotificationButton> getButtons();

        NotificationButton getDefaultButton();

        void clearButtons();

        /**
         * Returns the same MqttMessage type that createMessage and buildMessage take as input.
         */
        MqttMessage getPushParams();

        long getDisplayEndTime();

        void setStyle(int style);

        int getStyle();

        int getBadgeCount();

        boolean isShowBadge();

        List<MessageParams> getMedias();

        String getSourceUrl();

        /**
         * Returns the MessageIdentity type that putMessage, hasMessage, updateMessage and
         * removeMessage take, so a record's value can be passed straight back to the store.
         */
        MessageIdentity getMessageRecord();

        /**
         * Three members return an AppIdentity: this one, getSenderIdentity and
         * getAppPackageIdentity. getUserId and getAppPackage return plain values beside them.
         */
        IPushInterface.AppIdentity getAppIdentity();

        long getDuration();

        boolean isLocked();

        long getShowTime();

        /**
         * Creation time is the only time value with a setter. Every other long time or duration
         * member here is read-only.
         */
        long getCreateTime();

        void setCreateTime(long time);

        long getReadTime();

        boolean isDismissible();

        boolean isAutoRead();

        boolean isCollapsible();

        String getTag();

        String getSignature();

        boolean isSticky();

        boolean isUpdatable();

        long getExpireTime();

        boolean isExpired();

        boolean isTimeout();

        IPushInterface.AppIdentity getSenderIdentity();

        boolean isTimeLimited();

        boolean isTop();

        String getChannelId();

        long getReceiveTime();

        boolean isDisplayable();

        boolean isCustomView();

        int getPriority();

        boolean isSupportRich();

        boolean isSupportWidget();

        LazyLiveNotification getStyleInfo();

        boolean isEnabled();

        boolean isRepeat();

        boolean isWindowed();

        int getOrder();

        long getTimeToLive();

        List<String> getTags();

        String getCustomLayout();

        int getAppVersion();

        boolean isOffline();

        boolean isPreLoaded();

        boolean isSelected();

        int getMsgType();

        String getExtra();

        boolean isQuiet();

        boolean isBlocked();

        boolean isHtml();

        boolean isRead();

        boolean isRequireAck();

        boolean isStale();

        boolean isAdult();

        boolean isTextOnly();

        boolean isFrozen();

        boolean isGroupSummary();

        boolean isChatStyleExtended();

        boolean isGroupPresentation();

        boolean isBanned();

        boolean isEncrypted();

        boolean isAlive();

        boolean isVibrate();

        String getSound();

        boolean isAlarmable();

        int getFlags();

        int getRetryCount();

        boolean isStarred();

        void recycle();

        /**
         * Notification settings form a RemoteNotificationContent setter and getter pair. By
         * contrast, getNotificationInfo and getMessageInfo below return MqttPublishPayload types
         * and have no setters.
         */
        void setNotificationSettings(RemoteNotificationContent settings);

        RemoteNotificationContent getNotificationSettings();

        MqttPublishPayload.NotificationInfo getNotificationInfo();

        MqttPublishPayload.MessageInfo getMessageInfo();

        boolean isOpenUrl();

        String getSummary();

        Bitmap getIconBitmap();

        boolean isTransparent();

        boolean isGroup();

        String getTargetUrl();

        String getLinkTitle();

        boolean isPinned();

        int getVersion();

        boolean isNew();

        String getAppPackage();

        int getLevel();

        /**
         * markShown and markExpired take no arguments, so the change they make is decided by the
         * implementation, not by the caller.
         */
        void markShown();

        boolean isWakeable();

        boolean isDisplayed();

        String getLargeIconUrl();

        boolean isShown();

        int getAfterShowClearTime();

        int getAppType();

        String getAvatarUrl();

        int getCatalogGapTime();

        int getCatalogMultipleShow();

        long getClearTime();

        String getContent();

        String getContext();

        String getCoverUrl();

        String getDyekey();

        int getExtensionBanSwitch();

        int getExtensionTimeOut();

        long getFreqInterval();

        String getGroupId();

        String getIconUrl();

        int getInnerContextSwitch();

        String getInnerDye();

        String getMessageId();

        int getNoClearTime();

        int getNotifyId();

        String getPersonName();

        int getPullingUpTime();

        long getSendTime();

        String getShieldModelBlackList();

        String getSkipContent();

        int getSkipType();

        String getSubtitle();

        String getTargetContent();

        int getTargetType();

        String getThirdPackageName();

        long getTimeStamp();

        String getTitle();

        int getUserId();

        boolean hasCustomChannel();

        boolean hasSubtitle();

        boolean isValid();

        boolean isClickable();

        String getAppId();

        int getMiddlePicCheckCode();

        boolean hasExtendStatus400000();

        void markExpired();

        boolean hasDisplayStyle80();

        boolean hasDisplayStyle8Or200();

        boolean hasExtendStatus2000();

        boolean isUpdatableOrGroup();

        boolean hasGoFakeStyle();

        boolean hasExtendStatus10000000();

        long getClearTimeStamp();

        int getSkipCheckCode();

        boolean isThirdPackageMsg();

        boolean isDefaultAppType();

        String getChannelName();

        boolean hasDisplayStyle8000();

        long getDelayTime();

        boolean isStyleActive();

        IPushInterface.AppIdentity getAppPackageIdentity();

        boolean isSpecialAppType();

        int getLiveSkipCheckCode();

        boolean isInnerGoFakeMsg();

        /** Whether the message itself permits a non-exported target activity. */
        boolean canOpenNoExportActivity();
    }
}
