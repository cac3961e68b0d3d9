/*
 * Turns a protobuf assist payload into display data for one notification area, choosing the
 * content by a numeric type: plain text (1), text with a background colour (2), a single image (3)
 * or a list of tappable images (4). Only the field that matches the type is filled; the others
 * stay null, or empty for the image list. A click PendingIntent is built separately whenever the
 * payload's skip type is positive. It goes through ButtonIntentManager and MessageFactory, using
 * the app identity and the numeric string passed to the constructor.
 */
package island.live;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.restructure.PushCoreController;

import app.notification4.ButtonIntentManager;
import push.fakenotice.MessageFactory;

import java.util.ArrayList;
import java.util.List;

public class AssistInfo {
    private List<ImageSkipInfo> imageSkips = new ArrayList<>();
    private ImageContent imageInfo;
    private PendingIntent clickIntent;
    private TextInfo textInfo;
    private int type;

    public AssistInfo(MqttPublishPayload.AssistContent assistContent, IPushInterface.AppIdentity appIdentity, String str) {
        // The custom type wins when present. For example, a custom type of 3 with an enum type of
        // 1 gives type 3.
        this.type = assistContent.hasCustomAssistType() ? assistContent.getCustomAssistType() : assistContent.getType().getNumber();
        // A type of 0 or below leaves every field unset, clickIntent included, so getTextInfo,
        // getImageInfo and getClickIntent return null and getImageSkips returns an empty list.
        if (this.type > 0) {
            // Type 1 copies only the foreground colour. Type 2 below also copies the background
            // colour. In both cases empty text leaves textInfo null.
            if (this.type == 1) {
                String text = assistContent.getTextContent().getText();
                if (!TextUtils.isEmpty(text)) {
                    TextInfo textInfo = new TextInfo(text);
                    textInfo.setColor(assistContent.getTextContent().getColor());
                    setTextInfo(textInfo);
                }
            } else if (this.type == 2) {
                String text2 = assistContent.getTextContent().getText();
                if (!TextUtils.isEmpty(text2)) {
                    TextInfo textInfo2 = new TextInfo(text2);
                    String color = assistContent.getTextContent().getColor();
                    String bgColor = assistContent.getTextContent().getBgColor();
                    textInfo2.setColor(color);
                    textInfo2.setBgColor(bgColor);
                    setTextInfo(textInfo2);
                }
            } else if (this.type == 3) {
                // Unlike types 1, 2 and 4, type 3 builds the image without checking that the path
                // is non-empty.
                String imgPath = assistContent.getImgContent().getImgPath();
                String imgUri = assistContent.getImgContent().getImgUri();
                int number = assistContent.getImgContent().getImgType().getNumber();
                int scale = assistContent.getImgContent().getScale();
                setImageInfo(new ImageContent(number, imgPath, imgUri, scale));
            } else if (this.type == 4 && !assistContent.getImgListList().isEmpty()) {
                for (MqttPublishPayload.CustomImageSkipContent customImageSkipContent : assistContent.getImgListList()) {
                    // Items whose image path is empty are skipped, so the list can come out empty
                    // even when the payload's list is not.
                    if (!TextUtils.isEmpty(customImageSkipContent.getImgContent().getImgPath())) {
                        this.imageSkips.add(new ImageSkipInfo(customImageSkipContent, appIdentity, str));
                    }
                }
            }
            // This check does not depend on which branch above ran, so any positive type,
            // including values other than 1 to 4, can carry a click intent.
            if (assistContent.getSkipInfo().getSkipType().getNumber() > 0) {
                this.clickIntent = createPendingIntent(new SkipInfo(assistContent.getSkipInfo().getSkipType().getNumber(), assistContent.getSkipInfo().getSkipContent().toStringUtf8()), appIdentity, str);
            }
        }
    }

    private PendingIntent createPendingIntent(SkipInfo skipInfo, IPushInterface.AppIdentity appIdentity, String str) {
        Context context = PushCoreController.getInstance().getContext();
        // The str argument must parse as a long; otherwise a NumberFormatException escapes from
        // the constructor.
        Intent createIntentForSkipType = new ButtonIntentManager().createIntentForSkipType(skipInfo, appIdentity.getPackageName(), Long.parseLong(str), appIdentity.getUserId());
        createIntentForSkipType.putExtra("intent_userId", appIdentity.getUserId());
        // The current uptime, cast to int, is passed as a changing number, so calls made in
        // different milliseconds pass different values.
        return MessageFactory.getContentPendingIntent(context, skipInfo.getSkipType(), appIdentity.getUserId(), (int) SystemClock.uptimeMillis(), createIntentForSkipType);
    }

    public List<ImageSkipInfo> getImageSkips() {
        // Returns the live internal list, not a copy, so changes a caller makes show up here.
        return this.imageSkips;
    }

    public TextInfo getTextInfo() {
        return this.textInfo;
    }

    private void setTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
    }

    public ImageContent getImageInfo() {
        return this.imageInfo;
    }

    private void setImageInfo(ImageContent imageContent) {
        this.imageInfo = imageContent;
    }

    public PendingIntent getClickIntent() {
        return this.clickIntent;
    }

    public int getType() {
        return this.type;
    }
}
