/*
 * Declares the contract between a push client and the host notification system. It covers
 * capability and version queries, per-app and per-channel shield lookups, channel management, and
 * sending or undoing messages. A message travels as the Parcelable Message, and its outcome comes
 * back through a HandleResultListener as a SendFakeMessageResult, which can carry
 * RemoteImageResult entries about remote images. AppIdentity pairs a package name with a user id
 * and serves as the key for the set-in, map-out lookups. The callback interfaces at the end are
 * registered through the register methods, so the host can push state, config, package and report
 * events back to the client.
 */
package com.vivo.push;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.vivo.push.appinfo.AppInfo;
import com.vivo.vivoannotations.NoPorGuard;
import com.vivo.pushcommon.model.NotificationButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import flags.NotificationFlags;
import ad.util.MessageIdentity;
import island.live.LiveNotificationInfo;
import island.live.MessageParams;
import app.util2.Logger2;
import app.model.FlowDataItem;
import app.platform.MessageUtil;

/**
 * Every method declared directly here is abstract, so how null, unknown or invalid arguments are
 * handled is decided entirely by the implementing class.
 */
public interface IPushInterface {
    String getSecuritySdkToken();

    int getPushSupportVersion();

    int getOriginalNotificationVersion();

    int getSuperXNotificationVersion();

    long getNewPhoneActiveTime();

    String getAppInstallOrigin(String packageName);

    int getSystemNotifyStyle();

    String getGroupKey(StatusBarNotification statusBarNotification);

    boolean isGroupModifyFromFramework();

    /**
     * The returned map is keyed by AppIdentity, whose equals compares package name and user id, so
     * a freshly built identity with the same two values finds its entry.
     */
    Map<AppIdentity, Integer> getShieldInfos(Set<AppIdentity> identities);

    boolean isAppSilenceOpen(AppIdentity appIdentity);

    /**
     * Same keying rule as getShieldInfos, but each value is a NotificationFlags object for the
     * app's channels rather than a single int.
     */
    Map<AppIdentity, NotificationFlags> getChannelShieldInfos(Set<AppIdentity> identities);

    boolean isOriginNotificationOpen();

    void turnAppNotify(String packageName, int userId);

    StatusBarNotification[] getActiveNotifications();

    void cancelNotifications(String[] keys);

    /**
     * The listener receives the state as an int, the same type getState returns, so a caller can
     * read the current value once and then follow changes through the callback.
     */
    void registerPushStateChangeListener(PushStateChangeListener stateChangeListener);

    int getState();

    boolean killPkgByAbe(String packageName, int userId);

    void onPackageRestart();

    boolean isSupportKillPkg();

    boolean isSupportOriginNotification();

    boolean isSupportDefaultExpand();

    boolean isSupportVivoCustomViewStyle();

    boolean isSupportReplaceIcon();

    boolean isSupportOpenAppNotifySwitch();

    boolean isSupportPullDownEvent();

    boolean isSupportAdExposeReport();

    boolean isBootpageUserAuthorizationSwitchOn();

    List<String> getVpushChannelList();

    /**
     * The outcome is reported to the listener as a SendFakeMessageResult, whose code and
     * description carry the result; its msgId stays -1 unless the implementation calls setMsgId.
     */
    void sendMessage(Message pushMessage, HandleResultListener listener);

    boolean isInBootGard();

    HashSet<String> getPackagesByUid(int uid);

    boolean isSupportReportButtonClick();

    boolean isSupportVosNotificationEvent();

    boolean isSupportObmeRix();

    void onSwitchEnv(int oldEnv, int newEnv);

    /**
     * The callback reports an AppIdentity with an int config, the same shape getPushAppConfig
     * returns for one identity.
     */
    void registerAppPushConfigChangeListener(AppPushConfigChangeListener listener);

    void registerReportListener(ReportListener listener);

    void registerSeparatedAppEventListener(SeparatedAppEventListener listener);

    AppInfo getAppInfo(String packageName, int userId);

    AppInfo getArchivedAppInfo(String packageName, int userId);

    int increaseFrequency(int value);

    /**
     * Three undoMessage overloads pick the target differently: by message id and type plus user
     * and package, by notification id plus package and user, or by message id and type alone; each
     * reports through the same HandleResultListener type.
     */
    void undoMessage(long messageId, int type, int userId, String packageName, HandleResultListener listener);

    void undoMessage(int notifyId, String packageName, int userId, HandleResultListener listener);

    void undoMessage(long messageId, int type, HandleResultListener listener);

    boolean callNotificationFrameCustomizeInterface(int code, Bundle bundle);

    /**
     * The outcome of the dialog comes back through CybeLiaListener.onGuideResult as a code and a
     * message.
     */
    void showCybeLiaDialog(String packageName, int userId, CybeLiaListener listener);

    /**
     * Looks a message up by the same notification id, user and package triple that the second
     * undoMessage overload uses.
     */
    MessageIdentity getMessageByNotifyId(int notifyId, int userId, String packageName);

    List<MessageIdentity> getCurrentNotifyMessageIdentityList();

    Set<AppIdentity> getAllPushAppIdentity();

    void sendFlowData(FlowDataItem flowDataItem);

    boolean createPushChannelByPkg(AppIdentity appIdentity);

    boolean hasNotifyChannelByPkg(AppIdentity appIdentity, String channelId);

    int getPushAppConfig(AppIdentity appIdentity);

    int getChannelImportance(AppIdentity appIdentity, int channelType);

    NotificationChannel getChannelInfo(AppIdentity appIdentity, int channelType);

    /**
     * Takes the channel as Object, the same type getNotificationChannel returns, so that result
     * can be passed straight in.
     */
    int getUserLockedFields(Object channel);

    Object getNotificationChannel(String packageName, Integer uid, String channelId);

    List<NotificationChannel> getNotificationChannelsForPackage(String packageName, Integer uid, boolean includeDeleted);

    boolean updateNotificationChannelForPackage(String packageName, int uid, NotificationChannel notificationChannel);

    NotificationChannelGroup getNotificationChannelGroup(String groupId, String packageName, int uid);

    boolean createNotificationChannelGroupForPackage(String packageName, int uid, int type);

    int updateCornerMarker(String key, AppIdentity appIdentity, int count, int type);

    int addCornerMarker(String key, AppIdentity appIdentity, int count);

    int getArdAppStatus();

    /**
     * A Parcelable value naming a scene code, a key and a size; scene and key are final, and size
     * has no setter, so all three are fixed once built.
     */
    @NoPorGuard
    public static class RemoteImageResult implements Parcelable {
        /**
         * Android looks up this static CREATOR field by name when unparceling; both methods
         * delegate to the Parcel constructor or plain array allocation.
         */
        public static final Parcelable.Creator<RemoteImageResult> CREATOR = new Parcelable.Creator<RemoteImageResult>() {
            @Override
            public RemoteImageResult createFromParcel(Parcel in) {
                return new RemoteImageResult(in);
            }

            @Override
            public RemoteImageResult[] newArray(int size) {
                return new RemoteImageResult[size];
            }
        };
        /**
         * The only scene codes defined here, meant for the first constructor argument; the
         * constructors do not check that a passed scene is one of them.
         */
        public static final int SCENE_LIVE_NOTIFICATION_IMAGE_DOWN_FAILED = 1;
        public static final int SCENE_LIVE_NOTIFICATION_IMAGE_TOO_LARGE = 2;
        private final String mKey;
        private final int mScene;
        private long mSize;

        public RemoteImageResult(int scene, String key) {
            // With no size supplied, the size reads as -1; the three-argument constructor stores
            // whatever is passed, including -1 or 0.
            this.mSize = -1;
            this.mScene = scene;
            this.mKey = key;
        }

        public RemoteImageResult(int scene, String key, long size) {
            this.mScene = scene;
            this.mKey = key;
            this.mSize = size;
        }

        /**
         * Reads int scene, string key, long size in exactly the order writeToParcel writes them;
         * changing either side alone shifts every later read. The -1 assignment is overwritten at
         * once by readLong.
         */
        protected RemoteImageResult(Parcel in) {
            this.mSize = -1;
            this.mScene = in.readInt();
            this.mKey = in.readString();
            this.mSize = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here is the contract the Parcel constructor relies on.
            dest.writeInt(this.mScene);
            dest.writeString(this.mKey);
            dest.writeLong(this.mSize);
        }

        public int getScene() {
            return this.mScene;
        }

        public String getKey() {
            return this.mKey;
        }

        public long getSize() {
            return this.mSize;
        }

        public String toString() {
            return "RemoteImageResult{mScene=" + this.mScene + ", mKey=" + this.mKey + ", mSize=" + this.mSize + '}';
        }
    }

    /**
     * Not Parcelable, so it is handed to HandleResultListener in-process rather than across a
     * Parcel.
     */
    public static class SendFakeMessageResult {
        private int code;
        private long coverMsgId;
        private String description;
        private int messageShowId;
        private long msgId;
        private int realChannel;
        /**
         * Stays null until setRemoteImageResults is called; no constructor sets it.
         */
        private List<RemoteImageResult> remoteImageResults;
        private int targetChannel;
        private boolean useAppIconReplace;

        /**
         * Delegates with targetChannel and realChannel both -1.
         */
        public SendFakeMessageResult(int code, String description, int messageShowId, long coverMsgId) {
            this(code, description, messageShowId, coverMsgId, -1, -1);
        }

        /**
         * Delegates with coverMsgId 0; for example (0, "ok", 7) ends with coverMsgId 0,
         * targetChannel -1, realChannel -1 and msgId -1.
         */
        public SendFakeMessageResult(int code, String description, int messageShowId) {
            this(code, description, messageShowId, 0);
        }

        public SendFakeMessageResult(int code, String description, int messageShowId, long coverMsgId, int targetChannel, int realChannel) {
            // msgId starts at -1 on every construction path, since the shorter constructors all
            // chain here, and changes only through setMsgId.
            this.msgId = -1;
            this.code = code;
            this.description = description;
            this.messageShowId = messageShowId;
            this.coverMsgId = coverMsgId;
            this.targetChannel = targetChannel;
            this.realChannel = realChannel;
        }

        public void setMsgId(long msgId) {
            this.msgId = msgId;
        }

        public long getMsgId() {
            return this.msgId;
        }

        public long getCoverMsgId() {
            return this.coverMsgId;
        }

        public int getCode() {
            return this.code;
        }

        public String getDescription() {
            return this.description;
        }

        public int getMessageShowId() {
            return this.messageShowId;
        }

        public int getTargetChannel() {
            return this.targetChannel;
        }

        public int getRealChannel() {
            return this.realChannel;
        }

        /**
         * May return null when nothing was set; callers must check before iterating.
         */
        public List<RemoteImageResult> getRemoteImageResults() {
            return this.remoteImageResults;
        }

        public void setRemoteImageResults(List<RemoteImageResult> remoteImageResults) {
            this.remoteImageResults = remoteImageResults;
        }

        public boolean isUseAppIconReplace() {
            return this.useAppIconReplace;
        }

        public void setUseAppIconReplace(boolean useAppIconReplace) {
            this.useAppIconReplace = useAppIconReplace;
        }

        public String toString() {
            return "SendFakeMessageResult{mCode=" + this.code + ", mDescription='" + this.description + "', mMessageShowId=" + this.messageShowId + ", mCoverMsgId=" + this.coverMsgId + ", mTargetChannel=" + this.targetChannel + ", mRealChannel=" + this.realChannel + ", mRemoteImageResults=" + this.remoteImageResults + ", mUseAppIconReplace=" + this.useAppIconReplace + ", mMsgId=" + this.msgId + '}';
        }
    }

    /**
     * Carries one notification's content and options; most members are plain accessors, while
     * mDisplayStyle is a bit field read by several predicates. Only some fields are parceled, so
     * which fields survive a Parcel round trip depends on writeToParcel.
     */
    @NoPorGuard
    public static class Message implements Parcelable {
        public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
            @Override
            public Message createFromParcel(Parcel in) {
                return new Message(in);
            }

            @Override
            public Message[] newArray(int size) {
                return new Message[size];
            }
        };
        private static final String TAG = "Message";
        private int mAppPriority;
        private String mArdContent;
        private String mArdTitle;
        private Bitmap mAvatarBitmap;
        private String mAvatarUrl;
        private int mBadgeNum;
        private int mBadgeType;
        private List<NotificationButton> mButtons;
        private List<MessageParams> mCatalogContents;
        private int mChannelType;
        private long mClearTime;
        private int mClickReport;
        private PendingIntent mContentIntent;
        private String mCoverImageUrl;
        private int mCustomChannelType;
        /**
         * Bit field tested by the predicates below with masks 1, 2, 4, 128, 0x1000, 0x2000, 0x4000
         * and 0x10000; for example 0x1003 makes isNoticeShowOutside, isNoticeShowInMsgBox and
         * isExpandDisplay true.
         */
        private int mDisplayStyle;
        private String mGroupId;
        private boolean mHasCustomChannel;
        private boolean mHasSubtitle;
        private Bitmap mIconImageBitmap;
        private String mIconImageUrl;
        private boolean mIsAppActivated;
        private boolean mIsAppFakeMsg;
        private boolean mIsChatStyle;
        private boolean mIsGroupChat;
        private boolean mIsGroupPresentation;
        private boolean mIsShowTime;
        private int mInnerPriority;
        private LiveNotificationInfo mLiveNotification;
        private int mMessageBizType;
        /**
         * A negative value makes isTestMsg return true.
         */
        private long mMessageId;
        /**
         * isReactMsg compares this to 2.
         */
        private int mMessageType;
        private String mMiddlePictureUrl;
        private boolean mNeedCheckBitmapMd5;
        private int mNoClearTime;
        private String mNoticeContent;
        private int mNoticeStyle;
        private String mNoticeTitile;
        private int mNoticeType;
        private int mNotifyIcon;
        private int mNotifyId;
        /**
         * isActiveApp compares this to 6.
         */
        private int mNotifyType;
        private String mPackageName;
        private String mPersonName;
        private String mPurePicUrl;
        private String mReplaceIconUrl;
        private long mSendTime;
        private boolean mShowTitle;
        private int mSmallIcon;
        private String mSubtitle;
        private List<String> mThreePictureUrls;
        private long mTopTime;
        private int mUserId;

        /**
         * Leaves every field at its Java default, so mButtons and mThreePictureUrls are null here,
         * while a Message built from a Parcel gets non-null lists for both.
         */
        public Message() {
        }

        public Bitmap getAvatarBitmap() {
            return this.mAvatarBitmap;
        }

        public Bitmap getIconImageBitmap() {
            return this.mIconImageBitmap;
        }

        public void setIconImageBitmap(Bitmap iconImageBitmap) {
            this.mIconImageBitmap = iconImageBitmap;
        }

        public void setAvatarBitmap(Bitmap avatarBitmap) {
            this.mAvatarBitmap = avatarBitmap;
        }

        /**
         * True when any of the 0x2000, 0x4000 or 0x10000 bits of mDisplayStyle is set; for example
         * 0x4000 gives true, and 0x8000 alone gives false.
         */
        public boolean needReplaceIcon() {
            return isShowHongBaoIcon() || isShowShoppingIcon() || isShowAiTaoBaoIcon();
        }

        public boolean isShowTitle() {
            return this.mShowTitle;
        }

        public void setShowTitle(boolean showTitle) {
            this.mShowTitle = showTitle;
        }

        public boolean isChatStyle() {
            return this.mIsChatStyle;
        }

        public void setIsChatStyle(boolean isChatStyle) {
            this.mIsChatStyle = isChatStyle;
        }

        public boolean isGroupChat() {
            return this.mIsGroupChat;
        }

        public void setIsGroupChat(boolean isGroupChat) {
            this.mIsGroupChat = isGroupChat;
        }

        public void setGroupId(String groupId) {
            this.mGroupId = groupId;
        }

        public String getGroupId() {
            return this.mGroupId;
        }

        public String getPersonName() {
            return this.mPersonName;
        }

        public void setPersonName(String personName) {
            this.mPersonName = personName;
        }

        public String getAvatarUrl() {
            return this.mAvatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.mAvatarUrl = avatarUrl;
        }

        public void setMessageId(long messageId) {
            this.mMessageId = messageId;
        }

        public long getMessageId() {
            return this.mMessageId;
        }

        public String getPackageName() {
            return this.mPackageName;
        }

        public void setPackageName(String packageName) {
            this.mPackageName = packageName;
        }

        public String getNoticeTitile() {
            return this.mNoticeTitile;
        }

        public void setNoticeTitile(String noticeTitile) {
            this.mNoticeTitile = noticeTitile;
        }

        public String getNoticeContent() {
            return this.mNoticeContent;
        }

        public void setNoticeContent(String noticeContent) {
            this.mNoticeContent = noticeContent;
        }

        public boolean isIsShowTime() {
            return this.mIsShowTime;
        }

        public void setIsShowTime(boolean isShowTime) {
            this.mIsShowTime = isShowTime;
        }

        public String getIconImageUrl() {
            return this.mIconImageUrl;
        }

        public void setIconImageUrl(String iconImageUrl) {
            this.mIconImageUrl = iconImageUrl;
        }

        public String getCoverImageUrl() {
            return this.mCoverImageUrl;
        }

        public void setCoverImageUrl(String coverImageUrl) {
            this.mCoverImageUrl = coverImageUrl;
        }

        public String getMidPictureUrl() {
            return this.mMiddlePictureUrl;
        }

        public void setMidPictureUrl(String midPictureUrl) {
            this.mMiddlePictureUrl = midPictureUrl;
        }

        public int getNoticeType() {
            return this.mNoticeType;
        }

        public void setNoticeType(int noticeType) {
            this.mNoticeType = noticeType;
        }

        public int getNoticeStyle() {
            return this.mNoticeStyle;
        }

        public void setNoticeStyle(int noticeStyle) {
            this.mNoticeStyle = noticeStyle;
        }

        public void setContentIntent(PendingIntent contentIntent) {
            this.mContentIntent = contentIntent;
        }

        public PendingIntent getContentIntent() {
            return this.mContentIntent;
        }

        public void setUserId(int userId) {
            this.mUserId = userId;
        }

        public int getUserId() {
            return this.mUserId;
        }

        public int getMessageBizType() {
            return this.mMessageBizType;
        }

        public void setMessageBizType(int messageBizType) {
            this.mMessageBizType = messageBizType;
        }

        public int getAppPriority() {
            return this.mAppPriority;
        }

        public void setAppPriority(int appPriority) {
            this.mAppPriority = appPriority;
        }

        public int getInnerPriority() {
            return this.mInnerPriority;
        }

        public void setInnerPriority(int innerPriority) {
            this.mInnerPriority = innerPriority;
        }

        public long getTopTime() {
            return this.mTopTime;
        }

        public void setTopTime(long topTime) {
            this.mTopTime = topTime;
        }

        public void setPurePicUrl(String purePicUrl) {
            this.mPurePicUrl = purePicUrl;
        }

        public String getPurePicUrl() {
            return this.mPurePicUrl;
        }

        public List<String> getThreePictureUrls() {
            return this.mThreePictureUrls;
        }

        public void setThreePictureUrls(List<String> threePictureUrls) {
            this.mThreePictureUrls = threePictureUrls;
        }

        /**
         * Requires exactly three URLs: a null list, or one with 2 or 4 entries, returns false.
         */
        public boolean isThreePictureMsg() {
            List<String> list = this.mThreePictureUrls;
            return list != null && list.size() == 3;
        }

        /**
         * TextUtils.isEmpty counts both null and "" as empty, so either value yields false.
         */
        public boolean isMiddlePictureMsg() {
            return !TextUtils.isEmpty(this.mMiddlePictureUrl);
        }

        public boolean isReactMsg() {
            return this.mMessageType == 2;
        }

        public int getBadgeNum() {
            return this.mBadgeNum;
        }

        public void setBadgeNum(int badgeNum) {
            this.mBadgeNum = badgeNum;
        }

        /**
         * Uses the sign of the id alone: -5 gives true, while 0 and any positive id give false.
         */
        public boolean isTestMsg() {
            return this.mMessageId < 0;
        }

        /**
         * Tests bit 128 through the deprecated getter; for example a display style of 0x81 gives
         * true, and 0x01 gives false.
         */
        public boolean isDirectionalPush() {
            return (getDisplayStyle() & 128) != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in a fixed order that the Parcel constructor reads back one for
            // one. mAvatarBitmap, mAvatarUrl, mBadgeNum, mBadgeType, mCatalogContents,
            // mIconImageBitmap, mIsChatStyle, mIsGroupChat, mIsGroupPresentation,
            // mLiveNotification, mNoClearTime, mPersonName, mReplaceIconUrl and mSendTime are not
            // written, so a rebuilt copy holds their defaults.
            dest.writeLong(this.mMessageId);
            dest.writeInt(this.mMessageBizType);
            dest.writeInt(this.mAppPriority);
            dest.writeInt(this.mInnerPriority);
            dest.writeLong(this.mTopTime);
            dest.writeString(this.mPackageName);
            dest.writeString(this.mNoticeTitile);
            dest.writeString(this.mNoticeContent);
            // Booleans travel as one byte each, 1 or 0, and the reader treats any nonzero byte as
            // true.
            dest.writeByte(this.mIsShowTime ? (byte) 1 : 0);
            dest.writeString(this.mIconImageUrl);
            dest.writeString(this.mCoverImageUrl);
            dest.writeString(this.mPurePicUrl);
            dest.writeInt(this.mNoticeType);
            dest.writeInt(this.mNoticeStyle);
            dest.writeString(this.mMiddlePictureUrl);
            dest.writeParcelable(this.mContentIntent, flags);
            dest.writeInt(this.mMessageType);
            dest.writeInt(this.mChannelType);
            dest.writeInt(this.mDisplayStyle);
            dest.writeInt(this.mClickReport);
            dest.writeInt(this.mNotifyType);
            dest.writeString(this.mArdTitle);
            dest.writeString(this.mArdContent);
            dest.writeInt(this.mSmallIcon);
            dest.writeInt(this.mNotifyIcon);
            dest.writeByte(this.mIsAppFakeMsg ? (byte) 1 : 0);
            dest.writeByte(this.mShowTitle ? (byte) 1 : 0);
            dest.writeByte(this.mIsAppActivated ? (byte) 1 : 0);
            dest.writeList(this.mButtons);
            dest.writeInt(this.mNotifyId);
            dest.writeList(this.mThreePictureUrls);
            dest.writeInt(this.mUserId);
            dest.writeByte(this.mHasSubtitle ? (byte) 1 : 0);
            dest.writeString(this.mSubtitle);
            dest.writeByte(this.mHasCustomChannel ? (byte) 1 : 0);
            dest.writeInt(this.mCustomChannelType);
            dest.writeLong(this.mClearTime);
            dest.writeByte(this.mNeedCheckBitmapMd5 ? (byte) 1 : 0);
            dest.writeString(this.mGroupId);
        }

        /**
         * Each read must match the type and position of the corresponding write in writeToParcel;
         * adding a field means adding it at the same position on both sides.
         */
        protected Message(Parcel in) {
            this.mMessageId = in.readLong();
            this.mMessageBizType = in.readInt();
            this.mAppPriority = in.readInt();
            this.mInnerPriority = in.readInt();
            this.mTopTime = in.readLong();
            this.mPackageName = in.readString();
            this.mNoticeTitile = in.readString();
            this.mNoticeContent = in.readString();
            this.mIsShowTime = in.readByte() != 0;
            this.mIconImageUrl = in.readString();
            this.mCoverImageUrl = in.readString();
            this.mPurePicUrl = in.readString();
            this.mNoticeType = in.readInt();
            this.mNoticeStyle = in.readInt();
            this.mMiddlePictureUrl = in.readString();
            // The PendingIntent class loader is passed so the platform can instantiate the
            // parceled object.
            this.mContentIntent = (PendingIntent) in.readParcelable(PendingIntent.class.getClassLoader());
            this.mMessageType = in.readInt();
            this.mChannelType = in.readInt();
            this.mDisplayStyle = in.readInt();
            this.mClickReport = in.readInt();
            this.mNotifyType = in.readInt();
            this.mArdTitle = in.readString();
            this.mArdContent = in.readString();
            this.mSmallIcon = in.readInt();
            this.mNotifyIcon = in.readInt();
            this.mIsAppFakeMsg = in.readByte() != 0;
            this.mShowTitle = in.readByte() != 0;
            this.mIsAppActivated = in.readByte() != 0;
            // readList adds into the given list, so it must exist first
            this.mButtons = new ArrayList<>();
            in.readList(this.mButtons, NotificationButton.class.getClassLoader());
            this.mNotifyId = in.readInt();
            // Created up front for the same reason as mButtons, so after unparceling this list is
            // non-null even when no URLs were sent.
            this.mThreePictureUrls = new ArrayList<>();
            in.readList(this.mThreePictureUrls, List.class.getClassLoader());
            this.mUserId = in.readInt();
            this.mHasSubtitle = in.readByte() != 0;
            this.mSubtitle = in.readString();
            this.mHasCustomChannel = in.readByte() != 0;
            this.mCustomChannelType = in.readInt();
            this.mClearTime = in.readLong();
            this.mNeedCheckBitmapMd5 = in.readByte() != 0;
            this.mGroupId = in.readString();
        }

        /**
         * Prints only the message id and channel type, not the content fields.
         */
        public String toString() {
            return "NotifyMessageInfo: id = " + this.mMessageId + ", channelType = " + this.mChannelType;
        }

        public long getSendTime() {
            return this.mSendTime;
        }

        public void setSendTime(long sendTime) {
            this.mSendTime = sendTime;
        }

        public int getNoClearTime() {
            return this.mNoClearTime;
        }

        public void setNoClearTime(int clearTime) {
            this.mNoClearTime = clearTime;
        }

        public String getReplaceIconUrl() {
            return this.mReplaceIconUrl;
        }

        public void setReplaceIconUrl(String replaceIconUrl) {
            this.mReplaceIconUrl = replaceIconUrl;
        }

        public int getChannelType() {
            return this.mChannelType;
        }

        public void setChannelType(int channelType) {
            this.mChannelType = channelType;
        }

        /**
         * Maps the numeric channel type to a name through MessageUtil.getChannelName, so changing
         * mChannelType also changes this id.
         */
        public String getChannelId() {
            return MessageUtil.getChannelName(getChannelType());
        }

        /**
         * Still read internally by isDirectionalPush, while the other bit predicates read
         * mDisplayStyle directly; both paths see the same value.
         */
        @Deprecated
        public int getDisplayStyle() {
            return this.mDisplayStyle;
        }

        public void setDisplayStyle(int displayStyle) {
            this.mDisplayStyle = displayStyle;
        }

        public boolean isHasSubtitle() {
            return this.mHasSubtitle;
        }

        public void setHasSubtitle(boolean hasSubtitle) {
            this.mHasSubtitle = hasSubtitle;
        }

        public String getSubtitle() {
            return this.mSubtitle;
        }

        public void setSubtitle(String subtitle) {
            this.mSubtitle = subtitle;
        }

        public boolean hasCustomChannel() {
            return this.mHasCustomChannel;
        }

        public void setHasCustomChannel(boolean hasCustomChannel) {
            this.mHasCustomChannel = hasCustomChannel;
        }

        /**
         * Returns an empty string rather than null when the custom-channel flag is clear, whatever
         * mCustomChannelType holds; only with the flag set is the type mapped through MessageUtil.
         */
        public String getCustomChannelId() {
            if (!hasCustomChannel()) {
                return "";
            }
            return MessageUtil.getChannelName(getCustomChannelType());
        }

        public int getCustomChannelType() {
            return this.mCustomChannelType;
        }

        public void setCustomChannelType(int customChannelType) {
            this.mCustomChannelType = customChannelType;
        }

        public boolean isGroupPresentation() {
            return this.mIsGroupPresentation;
        }

        public void setIsGroupPresentation(boolean isGroupPresentation) {
            this.mIsGroupPresentation = isGroupPresentation;
        }

        public List<NotificationButton> getButtons() {
            return this.mButtons;
        }

        public void setButtons(List<NotificationButton> buttons) {
            this.mButtons = buttons;
        }

        /**
         * Tests bit 1 of mDisplayStyle; the next two predicates test bits 2 and 4 the same way, so
         * several can be true at once.
         */
        public boolean isNoticeShowOutside() {
            return (this.mDisplayStyle & 1) != 0;
        }

        public boolean isNoticeShowInMsgBox() {
            return (this.mDisplayStyle & 2) != 0;
        }

        public boolean isNoticeShowInProcessAlive() {
            return (this.mDisplayStyle & 4) != 0;
        }

        /**
         * Tests bit 0x1000; for example a display style of 0x1001 also leaves isNoticeShowOutside
         * true.
         */
        public boolean isExpandDisplay() {
            return (this.mDisplayStyle & 0x1000) != 0;
        }

        /**
         * The three icon checks test 0x2000, 0x4000 and 0x10000, the same bits needReplaceIcon
         * combines.
         */
        public boolean isShowHongBaoIcon() {
            return (this.mDisplayStyle & 0x2000) != 0;
        }

        public boolean isShowShoppingIcon() {
            return (this.mDisplayStyle & 0x4000) != 0;
        }

        public boolean isShowAiTaoBaoIcon() {
            return (this.mDisplayStyle & 0x10000) != 0;
        }

        public void setNotifyId(int notifyId) {
            this.mNotifyId = notifyId;
        }

        public int getNotifyId() {
            return this.mNotifyId;
        }

        public int getSmallIcon() {
            return this.mSmallIcon;
        }

        public void setSmallIcon(int smallIcon) {
            this.mSmallIcon = smallIcon;
        }

        public int getNotifyIcon() {
            return this.mNotifyIcon;
        }

        public void setNotifyIcon(int notifyIcon) {
            this.mNotifyIcon = notifyIcon;
        }

        public int getClickReport() {
            return this.mClickReport;
        }

        public void setClickReport(int clickReport) {
            this.mClickReport = clickReport;
        }

        public int getNotifyType() {
            return this.mNotifyType;
        }

        public void setNotifyType(int notifyType) {
            this.mNotifyType = notifyType;
        }

        /**
         * True only for notify type 6; any other value, including the default 0, gives false.
         */
        public boolean isActiveApp() {
            return this.mNotifyType == 6;
        }

        public String getArdTitle() {
            return this.mArdTitle;
        }

        public void setArdTitle(String ardTitle) {
            this.mArdTitle = ardTitle;
        }

        public String getArdContent() {
            return this.mArdContent;
        }

        public void setArdContent(String ardContent) {
            this.mArdContent = ardContent;
        }

        public int getMessageType() {
            return this.mMessageType;
        }

        public void setMessageType(int messageType) {
            this.mMessageType = messageType;
        }

        public boolean isAppFakeMsg() {
            return this.mIsAppFakeMsg;
        }

        public void setAppFakeMsg(boolean appFakeMsg) {
            this.mIsAppFakeMsg = appFakeMsg;
        }

        public boolean isAppActivated() {
            return this.mIsAppActivated;
        }

        public void setAppActivated(boolean appActivated) {
            this.mIsAppActivated = appActivated;
        }

        public List<MessageParams> getCatalogContents() {
            return this.mCatalogContents;
        }

        public void setCatalogContents(List<MessageParams> catalogContents) {
            this.mCatalogContents = catalogContents;
        }

        public LiveNotificationInfo getLiveNotification() {
            return this.mLiveNotification;
        }

        public void setLiveNotification(LiveNotificationInfo liveNotification) {
            this.mLiveNotification = liveNotification;
        }

        public int getBadgeType() {
            return this.mBadgeType;
        }

        public void setBadgeType(int badgeType) {
            this.mBadgeType = badgeType;
        }

        public long getClearTime() {
            return this.mClearTime;
        }

        public void setClearTime(long clearTime) {
            this.mClearTime = clearTime;
        }

        public boolean isNeedCheckBitmapMd5() {
            return this.mNeedCheckBitmapMd5;
        }

        public void setNeedCheckBitmapMd5(boolean needCheckBitmapMd5) {
            this.mNeedCheckBitmapMd5 = needCheckBitmapMd5;
        }
    }

    /**
     * An immutable key of package name and user id, used as the element type of the identity sets
     * and the key type of the maps in this interface.
     */
    public static class AppIdentity {
        private final String mPackageName;
        private final int mUserId;

        public AppIdentity(String packageName, int userId) {
            this.mPackageName = packageName;
            this.mUserId = userId;
        }

        public String getPackageName() {
            return this.mPackageName;
        }

        public int getUserId() {
            return this.mUserId;
        }

        /**
         * Rejects a null or empty package name or a negative user id and logs the values; for
         * example ("", 0) and ("app", -1) both return false, while ("app", 0) returns true.
         */
        public boolean isValid() {
            if (TextUtils.isEmpty(this.mPackageName) || this.mUserId < 0) {
                Logger2.log("AppIdentity", "appIdentity is illegal mPackageName: ", this.mPackageName, " mUserId: ", this.mUserId);
                return false;
            }
            return true;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // The getClass comparison means an instance of a subclass is never equal to a plain
            // AppIdentity, even with the same fields.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            AppIdentity that = (AppIdentity) o;
            // Objects.equals lets two identities with null package names compare equal when their
            // user ids match.
            if (!Objects.equals(this.mPackageName, that.mPackageName) || this.mUserId != that.mUserId) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            // A null package name contributes 0, so (null, 10) hashes to 10; equal identities
            // always get equal hashes, which keeps map lookups consistent with equals.
            int result = this.mPackageName != null ? this.mPackageName.hashCode() : 0;
            return (result * 31) + this.mUserId;
        }

        public String toString() {
            return "AppIdentity{mPackageName='" + this.mPackageName + "', mUserId=" + this.mUserId + '}';
        }
    }

    /**
     * Receives the same int state that getState returns; registered through
     * registerPushStateChangeListener.
     */
    public interface PushStateChangeListener {
        void onPushStateChanged(int state);
    }

    /**
     * The single callback type used by sendMessage and by every undoMessage overload.
     */
    public interface HandleResultListener {
        void onHandleResult(SendFakeMessageResult sendFakeMessageResult);
    }

    public interface AppPushConfigChangeListener {
        void onAppPushConfigChanged(AppIdentity appIdentity, int config);
    }

    /**
     * Each package event has a plain form and a form that also carries a Bundle, plus a separate
     * callback for enabled-state changes.
     */
    public interface SeparatedAppEventListener {
        void onPackageEvent(String packageName);

        void onPackageEventWithData(Bundle data, String packageName);

        void onPackageRemoved(String packageName);

        void onPackageRemovedWithData(Bundle data, String packageName);

        void onPackageEnabledChanged(String packageName, boolean enabled);
    }

    /**
     * Registered through registerReportListener; the methods differ only in how the event data is
     * shaped: single fields, a map, a Bundle, a message list, or a notification.
     */
    public interface ReportListener {
        void onAppSwitchesChanged(boolean enabled, Map<String, Boolean> oldSwitches, Map<String, Boolean> newSwitches);

        void onNotificationClick(StatusBarNotification statusBarNotification, int type, long time, int index);

        void onNotificationReport(StatusBarNotification statusBarNotification, int type, long time);

        void onReport(String event, int type, int code, Map<String, Object> params);

        void onReportBundle(int type, Bundle bundle);

        void onReportEvent(long id, int type, String key, String value);

        void onReportMap(int type, Map<String, Object> params);

        void onReportMessageList(int type, List<Map<String, Object>> messages);

        void onReportMessages(int type, ArrayList<Map<String, Object>> messages);

        void onReportWithMap(long id, int type, Map<String, Object> params);

        void onUncaughtException(Thread thread, Throwable throwable);
    }

    /**
     * Receives the result of showCybeLiaDialog as a code and a message.
     */
    public interface CybeLiaListener {
        void onGuideResult(int code, String message);
    }
}
