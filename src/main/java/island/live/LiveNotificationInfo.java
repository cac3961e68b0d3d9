/*
 * Turns one live-notification payload into a plain model that the rest of the app reads through
 * getters. The constructor reads the scene, operation type, template type and common properties.
 * It then builds each optional section (the big card's base, priority, progress and assist parts,
 * the small card, the origin lock icon, the capsule and the island) only when the payload has it,
 * and leaves absent sections null. The app identity and message id are passed to every section
 * that may build a tap PendingIntent, and to each mapping parameter. After construction,
 * setIslandContent is the only way to change anything.
 */
package island.live;

import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.core.proto.MqttPublishPayload;

import java.util.ArrayList;
import java.util.List;

import app.util2.CollectionUtils;
import app.util2.Logger2;

public class LiveNotificationInfo {
    private AssistInfo assistContent;
    private BaseInfo baseContent;
    /**
     * Starts as true, but the constructor always overwrites it with the payload's replaceNormal
     * flag.
     */
    private boolean replaceNormal = true;
    private CapsuleInfo capsuleContent;
    private String customSuperx;
    /**
     * Keeps -100 when the payload has no displays field, so getDisplays() returns -100 in that
     * case.
     */
    private int displays = -100;
    private int index;
    private int keepDuration;
    private IslandContent islandContent;
    private List<MappingParameter> mappingParameters;
    private ImageContent originLockIcon;
    private PriorityContent priorityContent;
    private ProgressContent progressContent;
    private String scene;
    private SmallCardContent smallCardContent;
    private int templateType;

    public LiveNotificationInfo(MqttPublishPayload.LiveNotification livePayload, IPushInterface.AppIdentity appIdentity, String messageId) {
        setScene(livePayload.getScene());
        setOperationType(livePayload.getOperationType().getNumber());
        this.customSuperx = livePayload.getCustomSuperx();
        if (!TextUtils.isEmpty(this.customSuperx)) {
            Logger2.d("LiveNotification", "mCustomSuperx=" + this.customSuperx);
        }
        // A custom template type takes precedence; the enum template type's number is used only
        // when no custom type is present.
        if (livePayload.hasCustomTemplateType()) {
            setTemplateType(livePayload.getCustomTemplateType());
        } else {
            setTemplateType(livePayload.getTemplateType().getNumber());
        }
        // keepDuration stays 0 unless the payload sends a value of at least 0; negative values are
        // ignored.
        if (livePayload.getCommonProperty().hasKeepDuration()) {
            int keepDuration = livePayload.getCommonProperty().getKeepDuration();
            if (keepDuration >= 0) {
                setKeepDuration(keepDuration);
            }
        }
        // index stays 0 unless the payload's index is positive, so a sent 0 or a negative index
        // changes nothing.
        if (livePayload.getCommonProperty().getIndex() > 0) {
            setIndex(livePayload.getCommonProperty().getIndex());
        }
        setReplaceNormal(livePayload.getCommonProperty().getReplaceNormal());
        // Each big-card part is built only if present, so any of the four getters may return null
        // even when a big card exists.
        if (livePayload.hasBigCardContent()) {
            MqttPublishPayload.LiveBigCardContent customBigCardInfo = livePayload.getBigCardContent();
            if (customBigCardInfo.hasBaseContent()) {
                setBaseContent(new BaseInfo(customBigCardInfo.getBaseContent()));
            }
            if (customBigCardInfo.hasPriorityContent()) {
                setPriorityContent(new PriorityContent(customBigCardInfo.getPriorityContent(), appIdentity, messageId));
            }
            if (customBigCardInfo.hasProgressContent()) {
                setProgressContent(new ProgressContent(customBigCardInfo.getProgressContent()));
            }
            if (customBigCardInfo.hasAssistContent()) {
                setAssistContent(new AssistInfo(customBigCardInfo.getAssistContent(), appIdentity, messageId));
            }
        }
        if (livePayload.hasSmallCardContent()) {
            MqttPublishPayload.LiveSmallCardContent customSmallCardInfo = livePayload.getSmallCardContent();
            this.smallCardContent = new SmallCardContent(customSmallCardInfo, appIdentity, messageId);
        }
        // Only the icon of the origin lock content is read; no other field of that message is
        // used.
        if (livePayload.hasOriginLockContent()) {
            String imagePath = livePayload.getOriginLockContent().getIcon().getImgPath();
            int imageType = livePayload.getOriginLockContent().getIcon().getImgType().getNumber();
            String imageUri = livePayload.getOriginLockContent().getIcon().getImgUri();
            Logger2.d("LiveNotification", "imgUri=" + imageUri);
            int scale = livePayload.getOriginLockContent().getIcon().getScale();
            setOriginLockIcon(new ImageContent(imageType, imagePath, imageUri, scale));
        }
        if (livePayload.hasCapsuleContent()) {
            setCapsuleContent(new CapsuleInfo(livePayload.getCapsuleContent()));
        }
        if (livePayload.hasIslandContent()) {
            setIslandContent(new IslandContent(livePayload.getIslandContent(), appIdentity, messageId));
        }
        if (livePayload.hasDisplays()) {
            Logger2.log("LiveNotification", "displays=" + livePayload.getDisplays());
            this.displays = livePayload.getDisplays();
        }
        // Runs unconditionally. An empty list leaves mappingParameters null rather than empty.
        setMappingParameters(livePayload.getMappingParameterList(), appIdentity, messageId);
    }

    private void setAssistContent(AssistInfo customAssistContent) {
        this.assistContent = customAssistContent;
    }

    private void setBaseContent(BaseInfo customBaseContent) {
        this.baseContent = customBaseContent;
    }

    private void setCapsuleContent(CapsuleInfo customCapsuleInfo) {
        this.capsuleContent = customCapsuleInfo;
    }

    private void setIndex(int index) {
        this.index = index;
    }

    private void setKeepDuration(int keepDuration) {
        this.keepDuration = keepDuration;
    }

    /**
     * Converts each payload parameter into a MappingParameter, in payload order, and each of those
     * builds its own value and any skip intents. When CollectionUtils.isEmpty reports the list as
     * empty, the method logs and returns before creating the list. getMappingParameters() can then
     * return null, so callers must not assume a list.
     */
    private void setMappingParameters(List<MqttPublishPayload.LiveMappingParameter> mappingParameterList, IPushInterface.AppIdentity appIdentity, String messageId) {
        if (CollectionUtils.isEmpty(mappingParameterList)) {
            Logger2.d("LiveNotification", "mappingParameterList is null");
            return;
        }
        this.mappingParameters = new ArrayList<>();
        for (MqttPublishPayload.LiveMappingParameter liveDelegateParams : mappingParameterList) {
            this.mappingParameters.add(new MappingParameter(liveDelegateParams, appIdentity, messageId));
        }
    }

    private void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    private void setOriginLockIcon(ImageContent imageContent) {
        this.originLockIcon = imageContent;
    }

    private void setPriorityContent(PriorityContent priorityContent) {
        this.priorityContent = priorityContent;
    }

    private void setProgressContent(ProgressContent progressContent) {
        this.progressContent = progressContent;
    }

    private void setReplaceNormal(boolean replaceNormal) {
        this.replaceNormal = replaceNormal;
    }

    private void setScene(String scene) {
        this.scene = scene;
    }

    private void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public AssistInfo getAssistContent() {
        return this.assistContent;
    }

    public BaseInfo getBaseContent() {
        return this.baseContent;
    }

    public CapsuleInfo getCapsuleContent() {
        return this.capsuleContent;
    }

    public String getCustomSuperx() {
        return this.customSuperx;
    }

    public int getDisplays() {
        return this.displays;
    }

    /**
     * Returns 0 when the payload's index was not positive.
     */
    public int getIndex2() {
        return this.index;
    }

    /**
     * Returns 0 when the payload omitted keepDuration or sent a negative value.
     */
    public int getKeepDuration2() {
        return this.keepDuration;
    }

    public IslandContent getIslandContent() {
        return this.islandContent;
    }

    public List<MappingParameter> getMappingParameters() {
        return this.mappingParameters;
    }

    /**
     * Holds the operation type enum's number, stored by the constructor's second step.
     */
    private int operationType;

    public SmallCardContent getSmallCardContent() {
        return this.smallCardContent;
    }

    public int getTemplateType() {
        return this.templateType;
    }

    public int getOperationType() {
        return this.operationType;
    }

    public ImageContent getOriginLockIcon() {
        return this.originLockIcon;
    }

    public PriorityContent getPriorityContent() {
        return this.priorityContent;
    }

    public ProgressContent getProgressContent() {
        return this.progressContent;
    }

    public String getScene() {
        return this.scene;
    }

    public boolean getReplaceNormal2() {
        return this.replaceNormal;
    }

    /**
     * The only public mutator; replacing the island content leaves every other section unchanged.
     */
    public void setIslandContent(IslandContent customIslandInfo) {
        this.islandContent = customIslandInfo;
    }
}
