/*
 * One tappable image inside an assist image list. When the item's image path is non-empty, the
 * image is built and, if the item carries skip info, a click PendingIntent is built the same way
 * as in AssistInfo. An empty path leaves both fields null.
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

public class ImageSkipInfo {
    private PendingIntent clickIntent;
    private ImageContent imageInfo;

    public ImageSkipInfo(MqttPublishPayload.CustomImageSkipContent customImageSkipContent, IPushInterface.AppIdentity appIdentity, String str) {
        if (!TextUtils.isEmpty(customImageSkipContent.getImgContent().getImgPath())) {
            MqttPublishPayload.CustomImageContent imgContent = customImageSkipContent.getImgContent();
            this.imageInfo = new ImageContent(imgContent.getImgType().getNumber(), imgContent.getImgPath(), imgContent.getImgUri(), imgContent.getScale());
            // This checks only that skip info is present. A skip type of 0 still builds an intent,
            // whereas AssistInfo requires a positive type.
            if (customImageSkipContent.hasSkipInfo()) {
                MqttPublishPayload.ClickSkipInfo skipInfo = customImageSkipContent.getSkipInfo();
                this.clickIntent = createPendingIntent(new SkipInfo(skipInfo.getSkipType().getNumber(), skipInfo.getSkipContent().toStringUtf8()), appIdentity, str);
            }
        }
    }

    private PendingIntent createPendingIntent(SkipInfo skipInfo, IPushInterface.AppIdentity appIdentity, String str) {
        Context context = PushCoreController.getInstance().getContext();
        // The str argument must parse as a long; otherwise a NumberFormatException escapes from
        // the constructor.
        Intent createIntentForSkipType = new ButtonIntentManager().createIntentForSkipType(skipInfo, appIdentity.getPackageName(), Long.parseLong(str), appIdentity.getUserId());
        createIntentForSkipType.putExtra("intent_userId", appIdentity.getUserId());
        return MessageFactory.getContentPendingIntent(context, skipInfo.getSkipType(), appIdentity.getUserId(), (int) SystemClock.uptimeMillis(), createIntentForSkipType);
    }

    public ImageContent getImageInfo() {
        return this.imageInfo;
    }

    public PendingIntent getClickIntent() {
        return this.clickIntent;
    }
}
