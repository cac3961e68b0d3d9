/*
 * Builds the full model of one live notification from its protobuf message by handing each part to
 * a content class of this package. The big card's base, priority, progress and assist content, the
 * small card, the capsule and an image taken from the origin-lock content are each built only when
 * the message has them, so absent parts read as null. The app identity and message id are passed
 * to the parts that create PendingIntents. Everything is set in the constructor, and only the
 * getters are public.
 */
package com.vivo.push.origin.notice.entity;

import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.vivoannotations.NoPorGuard;

@NoPorGuard
public class LiveNotification {
    private AssistContent mAssistContent;
    private BaseContent mBaseContent;
    private CapsuleContent mCapsuleContent;
    private int mIndex;
    /**
     * Defaults to true, but the constructor always overwrites it with the message's replaceNormal
     * flag.
     */
    private boolean mIsReplaceNormal = true;
    private int mKeepDuration;
    private LiveSmallCardContent mLiveSmallCardContent;
    private int mLiveTemplateType;
    private int mOperationType;
    private CustomImageContent mOriginBImage;
    private PriorityContent mPriorityContent;
    private ProgressContent mProgressContent;
    private String mSceneId;

    /**
     * Parts are built in a fixed order. A failure in any of them, such as a non-numeric msgId when
     * a skip intent is needed, throws out of this constructor and no object is produced.
     */
    public LiveNotification(MqttPublishPayload.LiveNotification liveNotification, IPushInterface.AppIdentity appIdentity, String msgId) {
        setSceneId(liveNotification.getScene());
        setOperationType(liveNotification.getOperationType().getNumber());
        setLiveTemplateType(liveNotification.getTemplateType().getNumber());
        // A keep duration is stored only when it is present and not negative; otherwise
        // mKeepDuration stays 0, so an explicit 0 looks the same as an absent or negative value.
        // Example: -5 leaves 0.
        if (liveNotification.getCommonProperty().hasKeepDuration() && liveNotification.getCommonProperty().getKeepDuration() >= 0) {
            setKeepDuration(liveNotification.getCommonProperty().getKeepDuration());
        }
        // Only a positive index is stored; 0 or a negative value leaves mIndex at 0.
        if (liveNotification.getCommonProperty().getIndex() > 0) {
            setIndex(liveNotification.getCommonProperty().getIndex());
        }
        setIsReplaceNormal(liveNotification.getCommonProperty().getReplaceNormal());
        // Each big-card part is checked on its own, so a big card may yield, for example, base and
        // progress content while priority and assist content stay null.
        if (liveNotification.hasBigCardContent()) {
            MqttPublishPayload.LiveBigCardContent bigCardContent = liveNotification.getBigCardContent();
            if (bigCardContent.hasBaseContent()) {
                setBaseContent(new BaseContent(bigCardContent.getBaseContent()));
            }
            if (bigCardContent.hasPriorityContent()) {
                setPriorityContent(new PriorityContent(bigCardContent.getPriorityContent(), appIdentity, msgId));
            }
            if (bigCardContent.hasProgressContent()) {
                setProgressContent(new ProgressContent(bigCardContent.getProgressContent()));
            }
            if (bigCardContent.hasAssistContent()) {
                setAssistContent(new AssistContent(bigCardContent.getAssistContent(), appIdentity, msgId));
            }
        }
        // The small card is assigned directly rather than through a setter. It may also create a
        // PendingIntent, which needs msgId to parse as a long.
        if (liveNotification.hasSmallCardContent()) {
            this.mLiveSmallCardContent = new LiveSmallCardContent(liveNotification.getSmallCardContent(), appIdentity, msgId);
        }
        // Only the icon of the origin-lock content is used, and only when its path is non-empty.
        if (liveNotification.hasOriginLockContent()) {
            String imgPath = liveNotification.getOriginLockContent().getIcon().getImgPath();
            if (!TextUtils.isEmpty(imgPath)) {
                setOriginBImage(new CustomImageContent(liveNotification.getOriginLockContent().getIcon().getImgType().getNumber(), imgPath));
            }
        }
        // The capsule is built whenever the field is present; its own fields decide which of its
        // parts stay null.
        if (liveNotification.hasCapsuleContent()) {
            setCapsuleContent(new CapsuleContent(liveNotification.getCapsuleContent()));
        }
    }

    private void setAssistContent(AssistContent assistContent) {
        this.mAssistContent = assistContent;
    }

    private void setBaseContent(BaseContent baseContent) {
        this.mBaseContent = baseContent;
    }

    private void setCapsuleContent(CapsuleContent capsuleContent) {
        this.mCapsuleContent = capsuleContent;
    }

    private void setIndex(int index) {
        this.mIndex = index;
    }

    private void setIsReplaceNormal(boolean isReplaceNormal) {
        this.mIsReplaceNormal = isReplaceNormal;
    }

    private void setKeepDuration(int keepDuration) {
        this.mKeepDuration = keepDuration;
    }

    private void setLiveTemplateType(int liveTemplateType) {
        this.mLiveTemplateType = liveTemplateType;
    }

    private void setOperationType(int operationType) {
        this.mOperationType = operationType;
    }

    private void setOriginBImage(CustomImageContent customImageContent) {
        this.mOriginBImage = customImageContent;
    }

    private void setPriorityContent(PriorityContent priorityContent) {
        this.mPriorityContent = priorityContent;
    }

    private void setProgressContent(ProgressContent progressContent) {
        this.mProgressContent = progressContent;
    }

    private void setSceneId(String sceneId) {
        this.mSceneId = sceneId;
    }

    public AssistContent getAssistContent() {
        return this.mAssistContent;
    }

    public BaseContent getBaseContent() {
        return this.mBaseContent;
    }

    public CapsuleContent getCapsuleContent() {
        return this.mCapsuleContent;
    }

    public int getIndex() {
        return this.mIndex;
    }

    public int getKeepDuration() {
        return this.mKeepDuration;
    }

    public LiveSmallCardContent getLiveSmallCardContent() {
        return this.mLiveSmallCardContent;
    }

    public int getLiveTemplateType() {
        return this.mLiveTemplateType;
    }

    public int getOperationType() {
        return this.mOperationType;
    }

    public CustomImageContent getOriginBImage() {
        return this.mOriginBImage;
    }

    public PriorityContent getPriorityContent() {
        return this.mPriorityContent;
    }

    public ProgressContent getProgressContent() {
        return this.mProgressContent;
    }

    public String getSceneId() {
        return this.mSceneId;
    }

    public boolean isReplaceNormal() {
        return this.mIsReplaceNormal;
    }
}
