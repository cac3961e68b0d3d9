/*
 * Text with optional foreground and background colour strings. The String constructor leaves both
 * colours null until they are set, while the protobuf constructor copies all three fields at once.
 */
package island.live;

import com.vivo.push.core.proto.MqttPublishPayload;

public class TextInfo {
    private String bgColor;
    private String color;
    private String text;

    public TextInfo(String str) {
        this.text = str;
    }

    public String getBgColor() {
        return this.bgColor;
    }

    public String getColor() {
        return this.color;
    }

    public String getText() {
        return this.text;
    }

    public void setBgColor(String str) {
        this.bgColor = str;
    }

    public void setColor(String str) {
        this.color = str;
    }

    /**
     * Colours are copied even when empty, unlike BaseInfo, which sets a colour only when it is
     * non-empty.
     */
    public TextInfo(MqttPublishPayload.CustomTextContent customTextContent) {
        this.text = customTextContent.getText();
        this.color = customTextContent.getColor();
        this.bgColor = customTextContent.getBgColor();
    }
}
