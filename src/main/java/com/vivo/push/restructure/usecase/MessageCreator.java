/*
 * Builds locally simulated push messages and wraps them as stored message records, shaped as if
 * they had arrived over the push channel. Each factory method of MessageCreator sets up a Builder
 * with two flags. innerPlugin picks the package name, app id and app type, and isSystem picks the
 * extend status and, together with innerPlugin, the message type. Builder setters write into
 * protobuf MessageInfo and NotificationInfo builders, into live-notification, big-card and island
 * sub-builders created on demand, and into a capped list of guide buttons. build() nests the
 * notification bytes inside MessageInfo, while buildTranslateMsg() uses the JSON pass-through
 * payload instead; both wrap the result in an ArrivedMessage and a DbStoredMessage.
 */
package com.vivo.push.restructure.usecase;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.ArrivedMessageStore;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.PushInterfaceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.push.DependencyManager;

import mqtt.ArrivedMessage;

import org.json.JSONArray;

import island.live.SkipInfo;

import app.util2.Logger2;

// 模拟消息创建
public class MessageCreator implements IMessageCreator {

    private static final String TAG = "MessageCreator";
    /**
     * Shared by every Builder in the process. It is seeded with the clock when the class loads,
     * and each Builder constructor pre-increments it. With a seed of 1000, the first builder gets
     * id 1001 and the next gets 1002.
     */
    private static long START_MESSAGE_ID = System.currentTimeMillis();

    @Override
    public MessageStore.StoredMessage createOpenTranslateMsg() {
        // Not a system message, so the type resolves to PENETRATE. buildTranslateMsg then sends
        // the JSON pass-through payload rather than the notification fields.
        return new Builder(false, false).buildTranslateMsg();
    }

    @Override
    public MessageStore.StoredMessage createInnerNoticeMsg() {
        // innerPlugin and isSystem both true resolve the type to NOTIFICATION, with app type 0 and
        // extend status 0. build() sends the title and content set in the constructor.
        return new Builder(true, true).build();
    }

    @Override
    public MessageStore.StoredMessage createFakeNoticeMsg() {
        // isSystem without innerPlugin resolves the type to CUSTOMNOTIFICATION, with app type 1
        // and extend status 0.
        return new Builder(false, true).build();
    }

    @Override
    public MessageStore.StoredMessage createActiveMsg() {
        return null;
    }

    @Override
    public MessageStore.StoredMessage createInnerTranslateMsg() {
        // Takes the same pass-through path as createOpenTranslateMsg, but with the innerPlugin
        // package name and app id and app type 0.
        return new Builder(true, false).buildTranslateMsg();
    }

    /**
     * Fluent builder for one message. Each setter returns this so calls can chain, and nothing is
     * serialized until build() or buildTranslateMsg() runs.
     */
    public static final class Builder {
        private long mMessageId;
        private int mUserid;
        /**
         * Pass-through payload read only by buildTranslateMsg; build() ignores it.
         */
        private ByteString mPushMessage;

        /**
         * Upper limit on the guide buttons that addGuideButton keeps; any buttons past it are
         * dropped.
         */
        private static final int MAX_GUIDE_BUTTON_SIZE = 3;

        private MqttPublishPayload.MessageInfo.Builder mMessageInfoBuilder;
        private MqttPublishPayload.NotificationInfo.Builder mNotificationInfoBuilder;
        /**
         * These three builders are created only on demand by their getters. build() reads a null
         * here as "no live content of this kind was set".
         */
        private MqttPublishPayload.LiveNotification.Builder mLiveNotificationBuilder;
        private MqttPublishPayload.LiveBigCardContent.Builder mLiveBigCardContentBuilder;
        private MqttPublishPayload.LiveIslandContent.Builder mLiveIslandContentBuilder;

        /**
         * Holds button builders rather than built messages; build() builds them and appends them
         * to the notification.
         */
        private List<MqttPublishPayload.GuideButton.Builder> mGuideButtonBuilderList;

        private Builder() {}

        public Builder(boolean innerPlugin, boolean isSystem) {
            mMessageInfoBuilder = MqttPublishPayload.MessageInfo.newBuilder();
            mNotificationInfoBuilder = MqttPublishPayload.NotificationInfo.newBuilder();

            mGuideButtonBuilderList = new ArrayList<>();

            // Takes the next value of the shared static counter, START_MESSAGE_ID.
            mMessageId = ++START_MESSAGE_ID;
            mUserid = PushInterfaceManager.getInstance().getMyUserId();
            // Computed for every builder, although only buildTranslateMsg reads it.
            mPushMessage = getPenetrateString();

            setPackageName(innerPlugin ? "com.vivo.sdk.test" : "com.vivo.pushdemo.test");
            setAppId(innerPlugin ? 444 : 10000);
            // getMessageType explains how the two flags combine.
            setMessageType(getMessageType(innerPlugin, isSystem));
            // 24 * 3600 * 1000 = 86,400,000, which is one day in milliseconds; the long suffix
            // makes the argument a long.
            setTimeout(24 * 3600 * 1000L);
            setAppType(innerPlugin ? 0 : 1);
            setExtendStatus(isSystem ? 0 : 1);
            // Title and content both end with the message id, so successive simulated
            // notifications can be told apart; with id 1001, both strings end in 1001.
            setTitle("本地-" + (innerPlugin ? "内" : "外") + "部demo的伪装通知-" + mMessageId);
            setContent("点击打开首页-" + mMessageId);
            // Callers can change this default after construction with setSkipType and
            // setSkipContent.
            setSkipType(MqttPublishPayload.NotificationInfo.SkipType.OPENAPP); // 默认打开APP
        }

        /**
         * isSystem chooses between a notification and a pass-through message, and innerPlugin
         * matters only for notifications. (true, true) gives NOTIFICATION, (false, true) gives
         * CUSTOMNOTIFICATION, and either value with isSystem false gives PENETRATE.
         */
        private MqttPublishPayload.MessageInfo.MessageType getMessageType(boolean innerPlugin, boolean isSystem) {
            if (isSystem) {
                if (innerPlugin) {
                    return MqttPublishPayload.MessageInfo.MessageType.NOTIFICATION;
                } else {
                    return MqttPublishPayload.MessageInfo.MessageType.CUSTOMNOTIFICATION;
                }
            } else {
                return MqttPublishPayload.MessageInfo.MessageType.PENETRATE;
            }
        }

        /**
         * Builds a JSON array that starts with the target type, the session client id and a fixed
         * text, then stores its string form as UTF-8 bytes. This is the content that pass-through
         * messages carry.
         */
        private ByteString getPenetrateString() {
            JSONArray jsonPush = new JSONArray();
            jsonPush.put(MqttPublishPayload.MessageInfo.TargetType.DEFAULT);
            // Here the client id comes from the session manager, but both build methods take the
            // record's client id from the channel manager.
            jsonPush.put(DependencyManager.getInstance().getSessionManager().getClientId());
            jsonPush.put("我是需要透传的消息内容");
            jsonPush.put(new HashMap().put("key1", "key1"));

            return ByteString.copyFromUtf8(jsonPush.toString());
        }

        /**
         * Replaces the id taken in the constructor; the shared counter is not moved back or
         * forward.
         */
        public Builder setMessageId(long id) {
            mMessageId = id;
            return this;
        }

        public Builder setUserId(int userId) {
            mUserid = userId;
            return this;
        }

        /**
         * Affects only buildTranslateMsg.
         */
        public Builder setPushMessage(ByteString str) {
            mPushMessage = str;
            return this;
        }

        /**
         * Setters from here on write to either the outer MessageInfo builder or the inner
         * NotificationInfo builder, and the difference matters. buildTranslateMsg serializes only
         * MessageInfo, so every NotificationInfo field is lost on that path.
         */
        public Builder setPackageName(String name) {
            mMessageInfoBuilder.setPackageName(name);
            return this;
        }

        public Builder setAppType(int type) {
            mMessageInfoBuilder.setAppType(type);
            return this;
        }

        public Builder setAppId(int id) {
            mMessageInfoBuilder.setAppId(id);
            return this;
        }

        public Builder setMessageType(MqttPublishPayload.MessageInfo.MessageType type) {
            mMessageInfoBuilder.setMessageType(type);
            return this;
        }

        public Builder setTargetType(MqttPublishPayload.MessageInfo.TargetType type) {
            mMessageInfoBuilder.setTargetType(type);
            return this;
        }

        public Builder setTargetContent(String targetContent) {
            mMessageInfoBuilder.setTargetContent(targetContent);
            return this;
        }

        public Builder setMessageChannel(int messageChannel) {
            mMessageInfoBuilder.setMessageChannel(messageChannel);
            return this;
        }

        public Builder setExtendStatus(int extendStatus) {
            mMessageInfoBuilder.setExtendStatus(extendStatus);
            return this;
        }

        public Builder setCustomChannel(int customChannel) {
            mMessageInfoBuilder.setCustomChannel(customChannel);
            return this;
        }

        public Builder setPassCheckSub(boolean isPassCheckSub) {
            mMessageInfoBuilder.setPassCheckSub(isPassCheckSub);
            return this;
        }

        public Builder setClearTime(long clearTime) {
            mMessageInfoBuilder.setClearTime(clearTime);
            return this;
        }

        public Builder setPullingUpTime(int pullingUpTime) {
            mMessageInfoBuilder.setPullingUpTime(pullingUpTime);
            return this;
        }

        /**
         * Unlike the setters around it, this writes to NotificationInfo, so it has no effect on
         * pass-through messages.
         */
        public Builder setProtectionTime(int protectionTime) {
            mNotificationInfoBuilder.setProtectionTime(protectionTime);
            return this;
        }

        public Builder setClassification(int classification) {
            mMessageInfoBuilder.setClassification(classification);
            return this;
        }

        public Builder setNightTimeRange(String nightTimeRange) {
            mMessageInfoBuilder.setNightTimeRange(nightTimeRange);
            return this;
        }

        public Builder setOnlyWifiShow(boolean isOnlyWifiShow) {
            // Only true writes network show 1; false leaves any earlier value in place rather than
            // clearing it.
            if (isOnlyWifiShow) {
                // 该通知仅在wifi环境展示
                mNotificationInfoBuilder.setNetworkShow(1);
            }
            return this;
        }

        public Builder setTitle(String title) {
            mNotificationInfoBuilder.setTitle(title);
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            mNotificationInfoBuilder.setSubtitle(subtitle);
            return this;
        }

        public Builder setContent(String content) {
            mNotificationInfoBuilder.setContent(content);
            return this;
        }

        /**
         * Wraps both bounds in a DisplayTimeRange without checking that startTime comes before
         * endTime.
         */
        public Builder setReservationTime(long startTime, long endTime) {
            MqttPublishPayload.DisplayTimeRange displayTimeRange = MqttPublishPayload.DisplayTimeRange.newBuilder()
                    .setStartTime(startTime)
                    .setEndTime(endTime).build();
            mNotificationInfoBuilder.setDisplayTimeRange(displayTimeRange);
            return this;
        }

        /**
         * The value is stored as the notification's delay time.
         */
        public Builder setCoolingTime(long delayTime) {
            mNotificationInfoBuilder.setDelayTime(delayTime);
            return this;
        }
        /**
         * 设置第三方曝光上报地址
         *
         * @param url url
         */
        public Builder setThirdExposedUrl(String url) {
            // Both third-party URL setters also set macro replace to 1. Calling either one enables
            // it, and nothing in this builder turns it back off.
            mNotificationInfoBuilder.setMacroReplace(1);
            mNotificationInfoBuilder.setThirdExposeUrl(url);
            return this;
        }

        /**
         * 设置第三方监测上报地址
         *
         * @param url url
         */
        public Builder setThirdMonitorUrl(String url) {
            mNotificationInfoBuilder.setMacroReplace(1);
            mNotificationInfoBuilder.setThirdMonitorUrl(url);
            return this;
        }

        public Builder setThreePictureUrlsList(List<String> picturesList) {
            // A null list is ignored, and a non-null list is appended, so repeated calls add to
            // the URLs rather than replacing them.
            if (picturesList != null) {
                mNotificationInfoBuilder.addAllThreePictureUrls(picturesList);
            }
            return this;
        }

        public Builder setCoverUrl(String coverUrl) {
            mNotificationInfoBuilder.setCoverUrl(coverUrl);
            return this;
        }

        public Builder setNotifyType(int type) {
            // Protobuf enum valueOf returns null for an unknown number, and the generated setter
            // throws NullPointerException on null. So type must be a defined NotifyType number.
            mNotificationInfoBuilder.setNotifyType(MqttPublishPayload.NotificationInfo.NotifyType.valueOf(type));
            return this;
        }

        public Builder setMessageBizType(int type) {
            mNotificationInfoBuilder.setMessageBizType(type);
            return this;
        }

        public Builder setThirdPackage(String thirdPackage) {
            mNotificationInfoBuilder.setThirdPackageName(thirdPackage);
            return this;
        }

        public Builder setSkipType(MqttPublishPayload.NotificationInfo.SkipType type) {
            mNotificationInfoBuilder.setSkipType(type);
            return this;
        }

        public Builder setSkipContent(String skipContent) {
            // Null or empty content is skipped, so the field stays unset. Otherwise
            // String.getBytes() encodes it with the platform default charset.
            if (!TextUtils.isEmpty(skipContent)) {
                mNotificationInfoBuilder.setSkipContent(ByteString.copyFrom(skipContent.getBytes()));
            }
            return this;
        }

        public Builder setThirdShowUrl(String showUrl) {
            mNotificationInfoBuilder.setThirdShowUrl(showUrl);
            return this;
        }

        public Builder setDisplayStyle(int displayStyle) {
            mNotificationInfoBuilder.setDisplayStyle(displayStyle);
            return this;
        }

        /**
         * 存在数
         *
         * @param advancedExistNum existNum
         */
        public Builder setAdvancedExistNum(int advancedExistNum) {
            // The count is stored in advanceStyleExistFreq.
            mNotificationInfoBuilder.setAdvanceStyleExistFreq(advancedExistNum);
            return this;
        }

        public Builder setGroupId(String groupId) {
            mNotificationInfoBuilder.setGroupId(groupId);
            return this;
        }

        public Builder setNotifyId(int notifyId) {
            mNotificationInfoBuilder.setNotifyId(notifyId);
            return this;
        }

        public Builder setNoClearTime(int unclearTime) {
            mNotificationInfoBuilder.setNoClearTime(unclearTime);
            return this;
        }

        public Builder setAfterShowClearTime(int afterShowClearTime) {
            mNotificationInfoBuilder.setAfterShowClearTime(afterShowClearTime);
            return this;
        }

        public Builder setFreqInterval(int freqInterval) {
            mMessageInfoBuilder.setFreqInterval(freqInterval);
            return this;
        }

        public Builder addAllProfileId(List<String> profileIdList) {
            // Appends to the repeated profile id field, so repeated calls add to it.
            mMessageInfoBuilder.addAllProfileId(profileIdList);
            return this;
        }

        public Builder setTimeout(long timeout) {
            // Overrides the one-day default set by the constructor.
            mMessageInfoBuilder.setTimeOut(timeout);
            return this;
        }


        /**
         * Builds a PriorityContent and stores it on the big-card builder. build() attaches that
         * builder only when the live notification builder also exists. The image and skip info are
         * optional; both texts are always set.
         */
        public Builder setPriorityContent(String priorityImgUrl, String priorityText, String assistantText, SkipInfo skipInfo) {
            MqttPublishPayload.PriorityContent.Builder priorityBuilder = MqttPublishPayload.PriorityContent.newBuilder();
            if (!TextUtils.isEmpty(priorityImgUrl)) {
                priorityBuilder.setImgContent(MqttPublishPayload.CustomImageContent.newBuilder()
                        .setImgPath(priorityImgUrl)
                        .setImgType(MqttPublishPayload.ImageType.local)
                        .build());
            }
            priorityBuilder.setPriorityText(MqttPublishPayload.CustomTextContent.newBuilder().setText(priorityText).build());
            priorityBuilder.setAssistText(MqttPublishPayload.CustomTextContent.newBuilder().setText(assistantText).build());
            // skipInfo 可以 为空
            if (skipInfo != null) {
                // When present, skipInfo's int skip type passes through SkipType.valueOf, so it
                // must be a defined value. Its content is encoded with the platform default
                // charset.
                priorityBuilder.setSkipInfo(MqttPublishPayload.ClickSkipInfo.newBuilder()
                        .setSkipType(MqttPublishPayload.SkipType.valueOf(skipInfo.getSkipType()))
                        .setSkipContent(ByteString.copyFrom(skipInfo.getSkipContent().getBytes()))
                        .build());
            }

            // getLiveBigCardContentBuilder creates the big-card builder on first use, and a second
            // call to this method replaces the earlier priority content.
            getLiveBigCardContentBuilder().setPriorityContent(priorityBuilder.build());
            return this;
        }

        public Builder setBaseContent(String icon, String mainText, String subText) {
            MqttPublishPayload.BaseContent.Builder baseContent = MqttPublishPayload.BaseContent.newBuilder();
            if (!TextUtils.isEmpty(icon)) {
                baseContent.setIcon(MqttPublishPayload.CustomImageContent.newBuilder()
                        .setImgPath(icon)
                        .setImgType(MqttPublishPayload.ImageType.local)
                        .build());
            }
            // Any exception while adding the texts is printed and swallowed. The base content is
            // still stored with whatever was added before the failure, for example an icon and
            // main text but no sub text.
            try {
                baseContent.addMainText(MqttPublishPayload.CustomTextContent.newBuilder().setText(mainText).build());
                baseContent.addSubText(MqttPublishPayload.CustomTextContent.newBuilder().setText(subText).build());
            } catch (Exception e) {
                e.printStackTrace();
            }

            getLiveBigCardContentBuilder().setBaseContent(baseContent.build());
            return this;
        }

        public Builder setAssistContent(int AssistType, String imgUrl, String text, SkipInfo skipInfo) {
            MqttPublishPayload.AssistContent.Builder assistContent = MqttPublishPayload.AssistContent.newBuilder();
            // AssistType also decides what goes into the payload below. Type 3 keeps only an
            // image, types 1 and 2 keep only text, and any other value keeps neither.
            assistContent.setType(MqttPublishPayload.AssistType.valueOf(AssistType));

            // For example, AssistType 3 with both imgUrl and text set stores the image and drops
            // the text.
            if (!TextUtils.isEmpty(imgUrl) && AssistType == 3) {
                assistContent.setImgContent(MqttPublishPayload.CustomImageContent.newBuilder()
                        .setImgType(MqttPublishPayload.ImageType.local)
                        .setImgPath(imgUrl)
                        .build());

            }
            if (!TextUtils.isEmpty(text) && (AssistType == 1 || AssistType == 2)) {
                assistContent.setTextContent(MqttPublishPayload.CustomTextContent.newBuilder()
                        .setText(text)
                        .build());
            }
            if (skipInfo != null) {
                assistContent.setSkipInfo(MqttPublishPayload.ClickSkipInfo.newBuilder()
                        .setSkipType(MqttPublishPayload.SkipType.valueOf(skipInfo.getSkipType()))
                        .setSkipContent(ByteString.copyFrom(skipInfo.getSkipContent().getBytes()))
                        .build());
            }

            getLiveBigCardContentBuilder().setAssistContent(assistContent.build());
            return this;
        }

        public Builder setCapsuleContent(String iconUrl, String capsuleText, int isNew) {
            MqttPublishPayload.CapsuleContent.Builder capsuleContent = MqttPublishPayload.CapsuleContent.newBuilder();
            // State is always 1 and the text colours are fixed literals; only the icon, text and
            // new-node flag come from the caller.
            capsuleContent.setState(1);
            if (!TextUtils.isEmpty(iconUrl)) {
                capsuleContent.setIcon(MqttPublishPayload.CustomImageContent.newBuilder()
                        .setImgType(MqttPublishPayload.ImageType.local)
                        .setImgPath(iconUrl)
                        .build());
            }
            capsuleContent.setPriorityText(MqttPublishPayload.CustomTextContent.newBuilder()
                    .setText(capsuleText)
                    .setColor("#ff0000")
                    .setBgColor("#00ff00")
                    .build());

            capsuleContent.setNewNode(isNew);

            // Capsule and origin-lock content go onto the live notification builder itself.
            // Creating that builder is also what lets build() attach any big-card and island
            // content.
            getLiveNotificationBuilder().setCapsuleContent(capsuleContent.build());
            return this;
        }

        public Builder setOriginLockContent(String iconUrl) {
            MqttPublishPayload.LiveOriginLockContent.Builder oBuilder = MqttPublishPayload.LiveOriginLockContent.newBuilder();
            if (!TextUtils.isEmpty(iconUrl)) {
                oBuilder.setIcon(MqttPublishPayload.CustomImageContent.newBuilder()
                        .setImgType(MqttPublishPayload.ImageType.local)
                        .setImgPath(iconUrl)
                        .build());
            }
            getLiveNotificationBuilder().setOriginLockContent(oBuilder.build());
            return this;
        }

        /**
         * skipInfo and priceUrl are used without any check, so both must be non-null here.
         */
        public Builder setLiveSmallCardContent(String type, String flag, String priceUrl, SkipInfo skipInfo) {
            MqttPublishPayload.LiveSmallCardContent.Builder oBuilder = MqttPublishPayload.LiveSmallCardContent.newBuilder();
            oBuilder.setMainText(MqttPublishPayload.CustomTextContent.newBuilder().setText(type).build());
            oBuilder.setSubText(MqttPublishPayload.CustomTextContent.newBuilder().setText(flag).build());
            oBuilder.setSkipInfo(MqttPublishPayload.ClickSkipInfo.newBuilder()
                    .setSkipType(MqttPublishPayload.SkipType.valueOf(skipInfo.getSkipType()))
                    .setSkipContent(ByteString.copyFrom(skipInfo.getSkipContent().getBytes()))
                    .build());
            oBuilder.setImage(MqttPublishPayload.CustomImageContent.newBuilder()
                    .setImgType(MqttPublishPayload.ImageType.local)
                    .setImgPath(priceUrl)
                    .build());
            getLiveNotificationBuilder().setSmallCardContent(oBuilder.build());
            return this;
        }

        /**
         * Both ints pass through protobuf valueOf, so they must be defined LiveOperation and
         * LiveTemplateType numbers or the setters throw. This call also creates the live
         * notification builder, which build() needs before it attaches island or big-card content.
         */
        public Builder setLiveBaseData(String scene, int operation, int type) {
            getLiveNotificationBuilder().setScene(scene);
            getLiveNotificationBuilder().setOperationType(MqttPublishPayload.LiveOperation.valueOf(operation));
            getLiveNotificationBuilder().setTemplateType(MqttPublishPayload.LiveTemplateType.valueOf(type));
            return this;
        }

        public Builder setLiveCommonProperty(int index, int keepDuration, boolean replaceNormal) {
            // Each call replaces the whole common property.
            MqttPublishPayload.LiveCommonProperty.Builder oBuilder = MqttPublishPayload.LiveCommonProperty.newBuilder();
            oBuilder.setIndex(index);
            oBuilder.setKeepDuration(keepDuration);
            oBuilder.setReplaceNormal(replaceNormal);
            getLiveNotificationBuilder().setCommonProperty(oBuilder.build());
            return this;
        }


        /**
         * Writes only to the island builder. That content reaches the message only if the live
         * notification builder also exists at build time, for example after setLiveBaseData.
         */
        public Builder setLiveIslandContent(int leftType, int rightType, boolean forceShow,
                                            boolean showBigCard, int islandShowTime, int bigCardType, int aiType, String aiJsonContent) {
            getLiveIslandContentBuilder().setLeftTemplate(leftType);
            getLiveIslandContentBuilder().setRightTemplate(rightType);
            getLiveIslandContentBuilder().setForceShow(forceShow);
            getLiveIslandContentBuilder().setForceShowCard(showBigCard);
            getLiveIslandContentBuilder().setShowTime(islandShowTime);
            getLiveIslandContentBuilder().setCardTemplate(bigCardType);
            getLiveIslandContentBuilder().setAiType(aiType);
            // aiJsonContent is stored as given in extra data and is not parsed here.
            getLiveIslandContentBuilder().setExtraData(aiJsonContent);
            return this;
        }

        public Builder setLiveIslandLeftContent(String text, String color, String bgColor, String icon) {
            MqttPublishPayload.LiveIslandLeftContent.Builder oBuilder = MqttPublishPayload.LiveIslandLeftContent.newBuilder();
            // The text and icon are always set, so all four strings must be non-null for the
            // protobuf setters to accept them.
            oBuilder.setText(MqttPublishPayload.CustomTextContent.newBuilder()
                    .setText(text)
                    .setColor(color)
                    .setBgColor(bgColor)
                    .build());
            oBuilder.setIcon(MqttPublishPayload.CustomImageContent.newBuilder()
                    .setImgType(MqttPublishPayload.ImageType.local)
                    .setImgPath(icon)
                    .build());
            getLiveIslandContentBuilder().setLeftContent(oBuilder.build());
            return this;
        }

        public Builder setLiveIslandRightContent(List<String> colors, int colorIsUse, String icon, String text, SkipInfo info,
                                                 int progress, String progressColor, String progressBgColor, int showLine, String secondTriggelColor, String secondTriggelColorText, String secondTriggerColorBg) {
            MqttPublishPayload.LiveIslandRightContent.Builder oBuilder = MqttPublishPayload.LiveIslandRightContent.newBuilder();
            // colors must be non-null. Each call uses a fresh builder, so wave colours do not pile
            // up across calls.
            for (int i = 0; i < colors.size(); i++) {
                oBuilder.addWaveColor(colors.get(i));
            }
            oBuilder.setWaveState(colorIsUse);
            oBuilder.setIcon(MqttPublishPayload.CustomImageContent.newBuilder()
                    .setImgType(MqttPublishPayload.ImageType.local)
                    .setImgPath(icon)
                    .build());
            // The text takes its colours from the second-trigger text and background parameters.
            // secondTriggelColor becomes the loading colour further down.
            oBuilder.setText(MqttPublishPayload.CustomTextContent.newBuilder().setText(text).
                    setBgColor(secondTriggerColorBg).
                    setColor(secondTriggelColorText).
                    build());
            // info must be non-null; it is used without a check.
            oBuilder.setSkipInfo(MqttPublishPayload.ClickSkipInfo.newBuilder()
                    .setSkipType(MqttPublishPayload.SkipType.valueOf(info.getSkipType()))
                    .setSkipContent(ByteString.copyFrom(info.getSkipContent().getBytes()))
                    .build());

            oBuilder.setProgress(progress);
            oBuilder.setProgressColor(progressColor);
            oBuilder.setProgressBgColor(progressBgColor);
            oBuilder.setProgressState(showLine);
            oBuilder.setLoadingColor(secondTriggelColor);
            getLiveIslandContentBuilder().setRightContent(oBuilder.build());
            return this;
        }

        // 目录类型, 衍生样式
        public Builder setCatalogInfo(String firstText, String secondText, String thitText) {
            MqttPublishPayload.CatalogInfo.Builder oBuilder = MqttPublishPayload.CatalogInfo.newBuilder();

            // 第一条
            MqttPublishPayload.CatalogContent.Builder oBuilder1 = MqttPublishPayload.CatalogContent.newBuilder();
            oBuilder1.setPrefix("·");
            // The current clock value is appended to each entry's text, so texts differ between
            // calls; with a clock of 12345, "A" becomes "A12345".
            oBuilder1.setText(firstText+System.currentTimeMillis());
            oBuilder1.setSuffixStartColor("#f6a400");
            oBuilder1.setSuffixEndColor("#f6c100");
            oBuilder1.setSuffixColorChangeDirection(1);
            oBuilder1.setSuffixText("热");
            oBuilder1.setSuffixTextColor("#ffffff");
            // Entries are added one after another, so the contents list holds them in first,
            // second, third order.
            oBuilder.addContents(oBuilder1.build());

            // 第二条
            MqttPublishPayload.CatalogContent.Builder oBuilder2 = MqttPublishPayload.CatalogContent.newBuilder();
            oBuilder2.setPrefix("·");
            oBuilder2.setText(secondText+System.currentTimeMillis());
            oBuilder2.setSuffixStartColor("#fc6880");
            oBuilder2.setSuffixEndColor("#f46b61");
            oBuilder2.setSuffixColorChangeDirection(1);
            oBuilder2.setSuffixText("新");
            oBuilder2.setSuffixTextColor("#ffffff");
            oBuilder.addContents(oBuilder2.build());

            // 第三条
            MqttPublishPayload.CatalogContent.Builder oBuilder4 = MqttPublishPayload.CatalogContent.newBuilder();
            oBuilder4.setPrefix("·");
            oBuilder4.setText(thitText+System.currentTimeMillis());
            oBuilder4.setSuffixStartColor("#40b0ff");
            oBuilder4.setSuffixEndColor("#0f77ff");
            oBuilder4.setSuffixColorChangeDirection(1);
            oBuilder4.setSuffixText("潮");
            oBuilder4.setSuffixTextColor("#ffffff");
            oBuilder.addContents(oBuilder4.build());


            // 默认间隔
            oBuilder.setCatalogGapTime(60000);
            // The gap time of 60000 and the multiple-show count of 5 are the same for every
            // catalog built here.
            oBuilder.setCatalogMultipleShow(5);


            mNotificationInfoBuilder.setCatalog(oBuilder.build());
            // Setting a catalog also always turns on deduplicated display.
            mNotificationInfoBuilder.setDeduplicateDisplay(true);
            return this;
        }

        /**
         * Puts a single DisplaySceneInfoV2 inside a SceneOrSet, inside a SceneInfo. Each call
         * replaces the whole scene info, so only one scene id and param pair can be set this way.
         */
        public Builder setDisplaySceneInfoV2(int sceneType, int sceneTypeId, String param, int delayTime, int deadLineTime) {

            MqttPublishPayload.SceneInfo.Builder sceneInfoBuilder = MqttPublishPayload.SceneInfo.newBuilder();

            MqttPublishPayload.SceneOrSet.Builder sceneOrSet = MqttPublishPayload.SceneOrSet.newBuilder();
            MqttPublishPayload.DisplaySceneInfoV2.Builder displaySceneInfoV2Builder = MqttPublishPayload.DisplaySceneInfoV2.newBuilder();
            displaySceneInfoV2Builder.setSceneTypeId(sceneTypeId);
            displaySceneInfoV2Builder.setSceneParam(param);
            sceneOrSet.addDisplaySceneInfoV2(displaySceneInfoV2Builder.build());

            sceneInfoBuilder.setSceneOrSet(sceneOrSet.build());
            sceneInfoBuilder.setSceneType(sceneType);
            sceneInfoBuilder.setDelayTime(delayTime);
            sceneInfoBuilder.setDeadlineTime(deadLineTime);

            mNotificationInfoBuilder.setSceneInfo(sceneInfoBuilder.build());
            return this;
        }
        // 场景相关
        /**
         * 设置展示场景
         *
         * @param extraType  扩展类型
         * @param extraValue 扩展值
         * @param delayTime  延迟时间
         * @param deadline   截止时间
         */
        public Builder setDisplaySceneInfo(int extraType, String extraValue, int delayTime, int deadline) {
            // Adds exactly one scene target to a fresh DisplaySceneInfo, which then replaces any
            // earlier one.
            MqttPublishPayload.DisplaySceneInfo.Builder sceneInfo = MqttPublishPayload.DisplaySceneInfo.newBuilder();

            sceneInfo.setSceneType(extraType);
            sceneInfo.addSceneTarget(extraValue);
            sceneInfo.setDelayTime(delayTime);
            sceneInfo.setDeadlineTime(deadline);

            mNotificationInfoBuilder.setDisplaySceneInfo(sceneInfo.build());
            return this;
        }

        public Builder setInnerSwitch(String switchId, int defaultStatus) {
            MqttPublishPayload.InnerSwitch.Builder builder = MqttPublishPayload.InnerSwitch.newBuilder();
            builder.setInnerSwitchId(switchId);
            builder.setDefaultStatus(defaultStatus);
            // Replaces any earlier inner switch.
            mNotificationInfoBuilder.setInnerSwitch(builder.build());
            return this;
        }

        /**
         * Public, so callers can set fields that have no setter here. Calling it also makes
         * build() attach live content, even if nothing else was set.
         */
        public MqttPublishPayload.LiveNotification.Builder getLiveNotificationBuilder() {
            if (mLiveNotificationBuilder == null) {
                mLiveNotificationBuilder = MqttPublishPayload.LiveNotification.newBuilder();
            }
            return mLiveNotificationBuilder;
        }

        /**
         * Creating this builder alone does not make build() attach island content, because build()
         * attaches it only when the live notification builder exists.
         */
        public MqttPublishPayload.LiveIslandContent.Builder getLiveIslandContentBuilder() {
            if (mLiveIslandContentBuilder == null) {
                mLiveIslandContentBuilder = MqttPublishPayload.LiveIslandContent.newBuilder();
            }
            return mLiveIslandContentBuilder;
        }

        public MqttPublishPayload.LiveBigCardContent.Builder getLiveBigCardContentBuilder() {
            if (mLiveBigCardContentBuilder == null) {
                mLiveBigCardContentBuilder = MqttPublishPayload.LiveBigCardContent.newBuilder();
            }
            return mLiveBigCardContentBuilder;
        }

        /**
         * The button builder is assembled before the size check, so once three buttons are held, a
         * fourth call discards its button without notice. skipContent must be non-null, and its
         * bytes use the platform default charset.
         */
        public Builder addGuideButton(int contextIndex, String name, MqttPublishPayload.SkipType skipType, String skipContent) {

            MqttPublishPayload.GuideButton.Builder guideButtonBuilder = MqttPublishPayload.GuideButton.newBuilder();
            guideButtonBuilder.setContentIndex(contextIndex);
            guideButtonBuilder.setName(name);
            guideButtonBuilder.setSkipType(skipType);
            guideButtonBuilder.setSkipContent(ByteString.copyFrom(skipContent.getBytes()));

            if (mGuideButtonBuilderList.size() < MAX_GUIDE_BUTTON_SIZE) {
                mGuideButtonBuilderList.add(guideButtonBuilder);
            }

            return this;
        }

        /**
         * Serializes a notification message in three layers. Guide buttons and any live content go
         * into NotificationInfo, its bytes become MessageInfo's push message, and those bytes
         * become the ArrivedMessage data.
         */
        public MessageStore.StoredMessage build() {
            final long messageId = mMessageId;
            final ArrivedMessage arrivedMessage = new ArrivedMessage();
            arrivedMessage.setMessageId(messageId);
            arrivedMessage.setUserId(mUserid);


            // Button builders are built in the order they were added and appended to the
            // notification.
            if ((mGuideButtonBuilderList != null) && mGuideButtonBuilderList.size() > 0) {

                for (MqttPublishPayload.GuideButton.Builder builder : mGuideButtonBuilderList) {
                    mNotificationInfoBuilder.addGuideButton(builder.build());
                }
            }

            // Big-card and island content are attached only inside this branch. They are dropped
            // unless the live notification builder was created by a live setter or its getter.
            if (mLiveNotificationBuilder != null) {
                // If building the live content fails, the error is logged and the message is still
                // produced without the live notification field, because setLiveNotification is the
                // last step in the try.
                try {
                    if (mLiveBigCardContentBuilder != null) {
                        mLiveNotificationBuilder.setBigCardContent(mLiveBigCardContentBuilder.build());
                    }

                    if (mLiveIslandContentBuilder != null) {
                        mLiveNotificationBuilder.setIslandContent(mLiveIslandContentBuilder.build());
                    }

                    mNotificationInfoBuilder.setLiveNotification(mLiveNotificationBuilder.build());
                } catch (Exception e) {
                    Logger2.error(TAG, e.getMessage());
                }
            }

            // The notification is encoded twice: first as NotificationInfo bytes, then again
            // inside MessageInfo.
            MqttPublishPayload.MessageInfo mMessage = mMessageInfoBuilder.setPushMessage(mNotificationInfoBuilder.build().toByteString()).build();
            arrivedMessage.setData(mMessage.toByteArray());

            // The record key is the message id as a string, and the timestamp is taken now rather
            // than at construction. The client id comes from the channel manager.
            return new ArrivedMessageStore.DbStoredMessage(
                    String.valueOf(messageId),
                    DependencyManager.getInstance().getChannelManager().getClientId(),
                    "app",
                    System.currentTimeMillis(),
                    mUserid,
                    arrivedMessage,
                    0,
                    0
            );
        }

        /**
         * Serializes a pass-through message with mPushMessage as the push message. Every
         * NotificationInfo field, live content and guide button set on this builder is ignored.
         */
        public MessageStore.StoredMessage buildTranslateMsg() {
            final long messageId = mMessageId;
            final ArrivedMessage arrivedMessage = new ArrivedMessage();
            arrivedMessage.setMessageId(messageId);
            arrivedMessage.setUserId(mUserid);
            MqttPublishPayload.MessageInfo mMessage = mMessageInfoBuilder.setPushMessage(mPushMessage).build();
            arrivedMessage.setData(mMessage.toByteArray());

            // Same record layout as build(), differing only in the data payload.
            return new ArrivedMessageStore.DbStoredMessage(
                    String.valueOf(messageId),
                    DependencyManager.getInstance().getChannelManager().getClientId(),
                    "app",
                    System.currentTimeMillis(),
                    mUserid,
                    arrivedMessage,
                    0,
                    0
            );
        }

    }

}
