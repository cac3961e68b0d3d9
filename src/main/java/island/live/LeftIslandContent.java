/*
 * Builds the island's left area from its payload. The icon is always set, and the text, with its
 * color and background color, is set only when the payload carries non-empty text.
 */
package island.live;

import android.text.TextUtils;

import com.vivo.push.core.proto.MqttPublishPayload;

public class LeftIslandContent {
    private ImageContent icon;
    private TextInfo text;

    public LeftIslandContent(MqttPublishPayload.LiveIslandLeftContent livePayload) {
        // The icon is built whether or not the payload sets one, using whatever values its getters
        // return.
        String imagePath = livePayload.getIcon().getImgPath();
        String imageUri = livePayload.getIcon().getImgUri();
        this.icon = new ImageContent(livePayload.getIcon().getImgType().getNumber(), imagePath, imageUri, livePayload.getIcon().getScale());
        if (livePayload.hasText()) {
            String text = livePayload.getText().getText();
            // text stays null when it is absent or empty. That way getText() returning null means
            // "no text".
            if (!TextUtils.isEmpty(text)) {
                this.text = new TextInfo(text);
                this.text.setColor(livePayload.getText().getColor());
                this.text.setBgColor(livePayload.getText().getBgColor());
            }
        }
    }

    public ImageContent getIcon() {
        return this.icon;
    }

    public TextInfo getText() {
        return this.text;
    }
}
