/*
 * Holds the big card's progress bar, built once from its payload: an ordered list of icons, an
 * indicator icon and its location number, the progress value, and foreground and background color
 * strings.
 */
package island.live;

import com.vivo.push.core.proto.MqttPublishPayload;

import java.util.ArrayList;
import java.util.List;

public class ProgressContent {
    private final String bgColor;
    private ImageContent indicatorIcon;
    private final int indicatorLoc;
    /**
     * Final and created empty, so getIcons() never returns null. It returns this same list, so a
     * caller that adds to it changes this object.
     */
    private final List<ImageContent> icons = new ArrayList<>();
    private final int progress;
    private final String progressColor;
    public String getBgColor() {
        return this.bgColor;
    }

    public ImageContent getIndicatorIcon() {
        return this.indicatorIcon;
    }

    public int getIndicatorLoc() {
        return this.indicatorLoc;
    }

    public List<ImageContent> getIcons() {
        return this.icons;
    }

    public int getProgress() {
        return this.progress;
    }

    public String getProgressColor() {
        return this.progressColor;
    }

    public ProgressContent(MqttPublishPayload.ProgressContent livePayload) {
        // The isEmpty check only skips the loop; an empty payload list leaves icons empty.
        if (!livePayload.getIconList().isEmpty()) {

            for (MqttPublishPayload.CustomImageContent customImageContent : livePayload.getIconList()) {
                this.icons.add(new ImageContent(customImageContent.getImgType().getNumber(), customImageContent.getImgPath(), customImageContent.getImgUri(), customImageContent.getScale()));
            }
        }
        // The indicator icon is always built, even when the payload does not set one.
        this.indicatorIcon = new ImageContent(livePayload.getIndicatorIcon().getImgType().getNumber(), livePayload.getIndicatorIcon().getImgPath(), livePayload.getIndicatorIcon().getImgUri(), livePayload.getIndicatorIcon().getScale());
        this.indicatorLoc = livePayload.getIndicatorLoc().getNumber();
        this.progress = livePayload.getProgress();
        this.progressColor = livePayload.getProgressColor();
        this.bgColor = livePayload.getBgColor();
    }
}
