/*
 * Builds the island's right area from its payload: wave colors and state, an optional icon and
 * text, an optional tap PendingIntent, and progress and loading fields. All reading happens in the
 * constructor, and buildSkipIntent fills skipIntent only when the skip type number is positive.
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

import java.util.List;

import app.notification4.ButtonIntentManager;
import push.fakenotice.MessageFactory;
import app.util2.NumberParser;

public class RightIslandContent {
    private ImageContent icon;
    private String loadingColor;
    private PendingIntent skipIntent;
    private int progress;
    private String progressBgColor;
    private String progressColor;
    private int progressState;
    private TextInfo text;
    private List<String> waveColors;
    private int waveState;

    public RightIslandContent(MqttPublishPayload.LiveIslandRightContent livePayload, IPushInterface.AppIdentity appIdentity,
            String str) {
        // Stores the list the payload getter returns as is; it is not copied here.
        this.waveColors = livePayload.getWaveColorList();
        this.waveState = livePayload.getWaveState();
        // Unlike the left area, the icon is built only when present, so getIcon() may return null.
        if (livePayload.hasIcon()) {
            String imagePath = livePayload.getIcon().getImgPath();
            String imageUri = livePayload.getIcon().getImgUri();
            int scale = livePayload.getIcon().getScale();
            this.icon = new ImageContent(livePayload.getIcon().getImgType().getNumber(), imagePath, imageUri, scale);
        }
        if (livePayload.hasText()) {
            String text = livePayload.getText().getText();
            // Empty text leaves text null, as in LeftIslandContent; otherwise both the color and
            // the background color are copied.
            if (!TextUtils.isEmpty(text)) {
                this.text = new TextInfo(text);
                this.text.setColor(livePayload.getText().getColor());
                this.text.setBgColor(livePayload.getText().getBgColor());
            }
        }
        // A skip type of 0 or below leaves skipIntent null. The content bytes are decoded as
        // UTF-8.
        if (livePayload.getSkipInfo().getSkipType().getNumber() > 0) {
            buildSkipIntent(
                    new SkipInfo(livePayload.getSkipInfo().getSkipType().getNumber(),
                            livePayload.getSkipInfo().getSkipContent().toStringUtf8()),
                    appIdentity, str);
        }
        // The progress fields are copied as sent, with no range check.
        this.progress = livePayload.getProgress();
        this.progressColor = livePayload.getProgressColor();
        this.progressBgColor = livePayload.getProgressBgColor();
        this.progressState = livePayload.getProgressState();
        this.loadingColor = livePayload.getLoadingColor();
    }

    /**
     * Follows the same steps as the other buildSkipIntent methods, except that the message id goes
     * through NumberParser.parseLong instead of Long.parseLong. The user id is added as an extra,
     * and uptimeMillis cast to int serves as the request code.
     */
    private void buildSkipIntent(SkipInfo skipInfo, IPushInterface.AppIdentity appIdentity, String str) {
        Context context = PushCoreController.getInstance().getContext();
        ButtonIntentManager p = new ButtonIntentManager();
        Intent intent = p.createIntentForSkipType(skipInfo, appIdentity.getPackageName(),
                NumberParser.parseLong(str), appIdentity.getUserId());
        intent.putExtra("intent_userId", appIdentity.getUserId());
        this.skipIntent = MessageFactory.getContentPendingIntent(context, skipInfo.getSkipType(),
                appIdentity.getUserId(), (int) SystemClock.uptimeMillis(), intent);
    }

    public ImageContent getIcon() {
        return this.icon;
    }

    public String getLoadingColor() {
        return this.loadingColor;
    }

    public PendingIntent getSkipIntent() {
        return this.skipIntent;
    }

    public int getProgress() {
        return this.progress;
    }

    public String getProgressBgColor() {
        return this.progressBgColor;
    }

    public String getProgressColor() {
        return this.progressColor;
    }

    public int getProgressState() {
        return this.progressState;
    }

    public TextInfo getText() {
        return this.text;
    }

    public List<String> getWaveColors() {
        return this.waveColors;
    }

    public int getWaveState() {
        return this.waveState;
    }
}
