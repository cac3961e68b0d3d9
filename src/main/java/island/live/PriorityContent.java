/*
 * Builds the big card's priority section from its payload: priority and assist texts, an image, an
 * optional tap PendingIntent, a subReverse number, and optional main and sub texts. Everything is
 * read in the constructor. buildSkipIntent runs only when the skip type number is positive and is
 * the only place skipIntent is set.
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
import app.util2.Logger2;

public class PriorityContent {
    private String assistText;
    private ImageContent image;
    private PendingIntent skipIntent;
    private String priorityText;
    private int subReverse;
    private TextInfo vcardMainText;
    private TextInfo vcardSubText;

    public PriorityContent(MqttPublishPayload.PriorityContent livePayload, IPushInterface.AppIdentity appIdentity, String str) {
        String priorityText = livePayload.getPriorityText().getText();
        String assistText = livePayload.getAssistText().getText();
        String imagePath = livePayload.getImgContent().getImgPath();
        Logger2.d("PriorityContent", "priorityText:" + priorityText + " assistText:" + assistText + "imgPath:" + imagePath);
        // Empty texts leave these fields null, so getPriorityText() and getAssistText() return
        // null rather than an empty string.
        if (!TextUtils.isEmpty(priorityText)) {
            this.priorityText = priorityText;
        }
        if (!TextUtils.isEmpty(assistText)) {
            this.assistText = assistText;
        }
        String imageUri = livePayload.getImgContent().getImgUri();
        Logger2.d("PriorityContent", "imgUri=" + imageUri);
        int scale = livePayload.getImgContent().getScale();
        // The image is always built, even when the payload does not set one.
        this.image = new ImageContent(livePayload.getImgContent().getImgType().getNumber(), imagePath, imageUri, scale);
        // A skip type number of 0 or less means no tap action, and skipIntent stays null. The skip
        // content bytes are decoded as UTF-8 text.
        if (livePayload.getSkipInfo().getSkipType().getNumber() > 0) {
            buildSkipIntent(new SkipInfo(livePayload.getSkipInfo().getSkipType().getNumber(), livePayload.getSkipInfo().getSkipContent().toStringUtf8()), appIdentity, str);
        }
        this.subReverse = livePayload.getSubReverse();
        // Unlike the island texts, the vcard texts are kept even when empty, and only the color is
        // copied, not a background color.
        if (livePayload.hasVcardMainText()) {
            MqttPublishPayload.CustomTextContent currentContent = livePayload.getVcardMainText();
            this.vcardMainText = new TextInfo(currentContent.getText());
            this.vcardMainText.setColor(currentContent.getColor());
            Logger2.d("PriorityContent", "vcardMainText=" + this.vcardMainText.toString());
        }
        if (livePayload.hasVcardSubText()) {
            MqttPublishPayload.CustomTextContent currentContent2 = livePayload.getVcardSubText();
            this.vcardSubText = new TextInfo(currentContent2.getText());
            this.vcardSubText.setColor(currentContent2.getColor());
            Logger2.d("PriorityContent", "vcardSubText=" + this.vcardSubText.toString());
        }
    }

    /**
     * Follows the same steps as MappingParameter.createSkipIntent but stores the result in
     * skipIntent. str is the message id and must parse as a decimal long, or Long.parseLong throws
     * out of the constructor.
     */
    private void buildSkipIntent(SkipInfo skipInfo, IPushInterface.AppIdentity appIdentity, String str) {
        Context context = PushCoreController.getInstance().getContext();
        ButtonIntentManager p = new ButtonIntentManager();
        Intent intent = p.createIntentForSkipType(skipInfo, appIdentity.getPackageName(), Long.parseLong(str), appIdentity.getUserId());
        intent.putExtra("intent_userId", appIdentity.getUserId());
        this.skipIntent = MessageFactory.getContentPendingIntent(context, skipInfo.getSkipType(), appIdentity.getUserId(), (int) SystemClock.uptimeMillis(), intent);
    }

    public String getAssistText() {
        return this.assistText;
    }

    public ImageContent getImage() {
        return this.image;
    }

    public PendingIntent getSkipIntent() {
        return this.skipIntent;
    }

    public String getPriorityText() {
        return this.priorityText;
    }

    /**
     * Copied as sent; no range check is applied.
     */
    public int getSubReverse() {
        return this.subReverse;
    }

    public TextInfo getVcardMainText() {
        return this.vcardMainText;
    }

    public TextInfo getVcardSubText() {
        return this.vcardSubText;
    }
}
