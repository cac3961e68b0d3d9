/*
 * Builds the small card from its payload: an icon, a main image, main and sub texts, and an
 * optional tap PendingIntent. The constructor reads every part, builds both images even when the
 * payload omits them, and calls buildSkipIntent only for a positive skip type.
 */
package island.live;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.vivo.push.IPushInterface;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.restructure.PushCoreController;

import app.notification4.ButtonIntentManager;
import push.fakenotice.MessageFactory;
import app.util2.Logger2;

public class SmallCardContent {
    private ImageContent icon;
    private ImageContent image;
    private String mainText;
    private PendingIntent skipIntent;
    private String subText;

    public SmallCardContent(MqttPublishPayload.LiveSmallCardContent livePayload, IPushInterface.AppIdentity appIdentity, String str) {
        String iconPath = livePayload.getIcon().getImgPath();
        String imagePath = livePayload.getImage().getImgPath();
        String iconUri = livePayload.getIcon().getImgUri();
        Logger2.d("LiveSmallCardContent", "iconUri=" + iconUri);
        int scale = livePayload.getIcon().getScale();

        this.icon = new ImageContent(livePayload.getIcon().getImgType().getNumber(), iconPath, iconUri, scale);
        String imageUri = livePayload.getImage().getImgUri();
        Logger2.d("LiveSmallCardContent", "imgUri=" + imageUri);
        int imageScale = livePayload.getImage().getScale();
        this.image = new ImageContent(livePayload.getImage().getImgType().getNumber(), imagePath, imageUri, imageScale);
        // Texts are stored as sent, so an empty string stays empty rather than becoming null as it
        // does in PriorityContent.
        this.mainText = livePayload.getMainText().getText();
        this.subText = livePayload.getSubText().getText();
        // A skip type number of 0 or less leaves skipIntent null.
        if (livePayload.getSkipInfo().getSkipType().getNumber() > 0) {
            buildSkipIntent(new SkipInfo(livePayload.getSkipInfo().getSkipType().getNumber(), livePayload.getSkipInfo().getSkipContent().toStringUtf8()), appIdentity, str);
        }
    }

    /**
     * str is the message id and must be a decimal long, because Long.parseLong throws
     * NumberFormatException otherwise. The user id is put on the intent as an extra before
     * MessageFactory wraps it, with uptimeMillis cast to int as the request code.
     */
    private void buildSkipIntent(SkipInfo skipInfo, IPushInterface.AppIdentity appIdentity, String str) {
        Context context = PushCoreController.getInstance().getContext();
        ButtonIntentManager p = new ButtonIntentManager();
        Intent intent = p.createIntentForSkipType(skipInfo, appIdentity.getPackageName(), Long.parseLong(str), appIdentity.getUserId());
        intent.putExtra("intent_userId", appIdentity.getUserId());
        this.skipIntent = MessageFactory.getContentPendingIntent(context, skipInfo.getSkipType(), appIdentity.getUserId(), (int) SystemClock.uptimeMillis(), intent);
    }

    public String getSubText() {
        return this.subText;
    }

    public ImageContent getIcon() {
        return this.icon;
    }

    public ImageContent getImage() {
        return this.image;
    }

    public PendingIntent getSkipIntent() {
        return this.skipIntent;
    }

    public String getMainText() {
        return this.mainText;
    }
}
