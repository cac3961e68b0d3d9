/*
 * Builds capsule display state from a protobuf capsule content. The icon and state are always
 * copied. The priority text, with both its colours, is kept only when present and non-empty. The
 * new-node value is copied only when present, so absent fields leave priorityText null and newNode
 * at 0.
 */
package island.live;

import android.text.TextUtils;

import com.vivo.push.core.proto.MqttPublishPayload;

import app.util2.AppLogger;

public class CapsuleInfo {
    private ImageContent icon;
    private int newNode;
    private TextInfo priorityText;
    private int state;

    public CapsuleInfo(MqttPublishPayload.CapsuleContent capsuleContent) {
        String imgPath = capsuleContent.getIcon().getImgPath();
        String imgUri = capsuleContent.getIcon().getImgUri();
        AppLogger.d("CapsuleContent", "imageUri=" + imgUri);
        this.icon = new ImageContent(capsuleContent.getIcon().getImgType().getNumber(), imgPath, imgUri, capsuleContent.getIcon().getScale());
        this.state = capsuleContent.getState();
        // This checks that the field is present. An empty text inside a present field still leaves
        // priorityText null.
        if (capsuleContent.hasPriorityText()) {
            String text = capsuleContent.getPriorityText().getText();
            if (!TextUtils.isEmpty(text)) {
                TextInfo textInfo = new TextInfo(text);
                textInfo.setColor(capsuleContent.getPriorityText().getColor());
                textInfo.setBgColor(capsuleContent.getPriorityText().getBgColor());
                setPriorityText(textInfo);
            }
        }
        // When the field is absent newNode keeps its default of 0, which looks the same to callers
        // as an explicit 0.
        if (capsuleContent.hasNewNode()) {
            setNewNode(capsuleContent.getNewNode());
        }
    }

    private void setNewNode(int i) {
        this.newNode = i;
    }

    public ImageContent getIcon() {
        return this.icon;
    }

    public int getNewNode() {
        return this.newNode;
    }

    public TextInfo getPriorityText() {
        return this.priorityText;
    }

    private void setPriorityText(TextInfo textInfo) {
        this.priorityText = textInfo;
    }

    public int getState() {
        return this.state;
    }
}
