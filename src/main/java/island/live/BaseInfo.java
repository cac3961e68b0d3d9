/*
 * Copies a protobuf base content into main texts, sub texts and an icon. Both text lists are built
 * only when the main and sub source lists are both non-empty; otherwise both getters return null
 * rather than empty lists. Entries with empty text are dropped, and a colour is set only when it
 * is non-empty, so it stays null otherwise. The icon is built in every case, whatever happens to
 * the texts.
 */
package island.live;

import android.text.TextUtils;

import com.vivo.push.core.proto.MqttPublishPayload;

import java.util.ArrayList;
import java.util.List;

import app.util2.AppLogger;

public class BaseInfo {
    private ImageContent icon;
    private List<TextInfo> mainTexts;
    private List<TextInfo> subTexts;

    public BaseInfo(MqttPublishPayload.BaseContent baseContent) {
        List<MqttPublishPayload.CustomTextContent> mainTextList = baseContent.getMainTextList();
        List<MqttPublishPayload.CustomTextContent> subTextList = baseContent.getSubTextList();
        String imgPath = baseContent.getIcon().getImgPath();
        // For example, two main texts with zero sub texts leave mainTexts and subTexts both null,
        // and the two main texts are discarded.
        if (!mainTextList.isEmpty() && !subTextList.isEmpty()) {
            this.mainTexts = new ArrayList<>();
            this.subTexts = new ArrayList<>();
            for (MqttPublishPayload.CustomTextContent customTextContent : mainTextList) {
                // If every entry's text is empty, the resulting list is empty but not null.
                if (!customTextContent.getText().isEmpty()) {
                    TextInfo textInfo = new TextInfo(customTextContent.getText());
                    if (!TextUtils.isEmpty(customTextContent.getColor())) {
                        textInfo.setColor(customTextContent.getColor());
                        AppLogger.d("TAG", "mainTextContent.color=" + textInfo.getColor());
                    }
                    this.mainTexts.add(textInfo);
                }
            }
            for (MqttPublishPayload.CustomTextContent customTextContent2 : subTextList) {
                if (!customTextContent2.getText().isEmpty()) {
                    TextInfo textInfo2 = new TextInfo(customTextContent2.getText());
                    if (!TextUtils.isEmpty(customTextContent2.getColor())) {
                        textInfo2.setColor(customTextContent2.getColor());
                        AppLogger.d("TAG", "subTextContent.color=" + textInfo2.getColor());
                    }
                    this.subTexts.add(textInfo2);
                }
            }
        }
        String imgUri = baseContent.getIcon().getImgUri();
        AppLogger.d("BaseContent", "imageUri=" + imgUri);
        // The icon is built even when the image path is empty; imgPath was read before the text
        // handling.
        this.icon = new ImageContent(baseContent.getIcon().getImgType().getNumber(), imgPath, imgUri, baseContent.getIcon().getScale());
    }

    public List<TextInfo> getMainTexts() {
        return this.mainTexts;
    }

    public List<TextInfo> getSubTexts() {
        return this.subTexts;
    }

    public ImageContent getIcon() {
        return this.icon;
    }
}
