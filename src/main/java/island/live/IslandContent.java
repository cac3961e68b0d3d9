/*
 * Captures the island layout of a live notification: template numbers for the left, right and card
 * areas, two force-show flags, a display time, an AI type and extra data string, and optional left
 * and right content built from nested payload messages. All values are read once in the
 * constructor, and the class exposes only getters afterwards.
 */
package island.live;

import com.vivo.push.IPushInterface;
import com.vivo.push.core.proto.MqttPublishPayload;

public class IslandContent {
    private boolean forceShow;
    private boolean forceShowCard;
    private LeftIslandContent leftContent;
    private int leftTemplate;
    private RightIslandContent rightContent;
    private int rightTemplate;
    private int showTime;
    private int cardTemplate;
    private int aiType;

    private String extraData;

    public int getCardTemplate() {
        return this.cardTemplate;
    }

    public LeftIslandContent getLeftContent() {
        return this.leftContent;
    }

    public int getLeftTemplate() {
        return this.leftTemplate;
    }

    public RightIslandContent getRightContent() {
        return this.rightContent;
    }

    public int getRightTemplate() {
        return this.rightTemplate;
    }

    public int getShowTime() {
        return this.showTime;
    }

    public boolean getForceShow() {
        return this.forceShow;
    }

    public boolean getForceShowCard() {
        return this.forceShowCard;
    }

    public IslandContent(MqttPublishPayload.LiveIslandContent livePayload, IPushInterface.AppIdentity appIdentity, String messageId) {
        this.leftTemplate = livePayload.getLeftTemplate();
        this.rightTemplate = livePayload.getRightTemplate();
        this.forceShow = livePayload.getForceShow();
        this.forceShowCard = livePayload.getForceShowCard();
        // showTime stays 0 when the payload omits it, so a getShowTime() result of 0 also covers
        // the case where nothing was sent.
        if (livePayload.hasShowTime()) {
            this.showTime = livePayload.getShowTime();
        }
        this.cardTemplate = livePayload.getCardTemplate();
        this.aiType = livePayload.getAiType();
        this.extraData = livePayload.getExtraData();
        // Absent left or right content leaves that field null, so callers must null-check
        // getLeftContent() and getRightContent().
        if (livePayload.hasLeftContent()) {
            this.leftContent = new LeftIslandContent(livePayload.getLeftContent());
        }
        if (livePayload.hasRightContent()) {
            // Right content needs the app identity and message id because it may build a tap
            // PendingIntent.
            this.rightContent = new RightIslandContent(livePayload.getRightContent(), appIdentity, messageId);
        }
    }
}
