/*
 * Turns one assist-content protobuf message into display data for a live notification. The
 * message's numeric type picks the form: a text with a colour, a text with a colour and a
 * background colour, or an image path. When the message carries a positive skip type, it also
 * builds a PendingIntent that opens the skip target for the app's user. All parsing happens in the
 * constructor, so afterwards the object is only read through its getters, and any part the message
 * lacked stays null.
 */
package com.vivo.push.origin.notice.entity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.restructure.PushCoreController;
import app.notification4.ButtonIntentManager;
import app.push.DependencyManager;
import island.live.SkipInfo;
import com.vivo.vivoannotations.NoPorGuard;

@NoPorGuard
public class AssistContent {
    private CustomTextContent mCustomTextContent;
    private String mIcon;
    private PendingIntent mPendingIntent;
    private int mType;

    public AssistContent(MqttPublishPayload.AssistContent assistContent, IPushInterface.AppIdentity appIdentity, String msgId) {
        this.mType = assistContent.getType().getNumber();
        // A type of zero or below leaves every field except mType null, including the
        // PendingIntent, even when skip info is present.
        if (this.mType > 0) {
            // Type 1 keeps only the text and colour, type 2 also keeps the background colour, and
            // type 3 keeps only the image path. Any other positive type sets no content but still
            // reaches the skip check below.
            if (this.mType == 1) {
                String text = assistContent.getTextContent().getText();
                if (!TextUtils.isEmpty(text)) {
                    CustomTextContent customTextContent = new CustomTextContent(text);
                    customTextContent.setColor(assistContent.getTextContent().getColor());
                    setCustomTextContent(customTextContent);
                }
            } else if (this.mType == 2) {
                String text = assistContent.getTextContent().getText();
                if (!TextUtils.isEmpty(text)) {
                    CustomTextContent customTextContent = new CustomTextContent(text);
                    String color = assistContent.getTextContent().getColor();
                    String bgColor = assistContent.getTextContent().getBgColor();
                    customTextContent.setColor(color);
                    customTextContent.setBgColor(bgColor);
                    setCustomTextContent(customTextContent);
                }
            } else if (this.mType == 3) {
                String imgPath = assistContent.getImgContent().getImgPath();
                if (!TextUtils.isEmpty(imgPath)) {
                    setIcon(imgPath);
                }
            }
            if (assistContent.getSkipInfo().getSkipType().getNumber() > 0) {
                parsePendingIntent(new SkipInfo(assistContent.getSkipInfo().getSkipType().getNumber(), assistContent.getSkipInfo().getSkipContent().toStringUtf8()), appIdentity, msgId);
            }
        }
    }

    /**
     * Builds the Intent for the skip type through ButtonIntentManager, tags it with the app's user
     * id and wraps it as an immutable activity PendingIntent for that user. msgId must be a
     * decimal long, or Long.parseLong throws NumberFormatException out of the constructor.
     */
    private void parsePendingIntent(SkipInfo skipInfo, IPushInterface.AppIdentity appIdentity, String msgId) {
        Context context = PushCoreController.getInstance().getContext();
        ButtonIntentManager intentManager = new ButtonIntentManager();
        Intent intent = intentManager.createIntentForSkipType(skipInfo, appIdentity.getPackageName(), Long.parseLong(msgId), appIdentity.getUserId());
        intent.putExtra("intent_userId", appIdentity.getUserId());
        // The request code is the uptime in milliseconds cast to int, which keeps only its low 32
        // bits. Calls made in different milliseconds therefore get different codes.
        this.mPendingIntent = DependencyManager.getInstance().getPushCallback().getActivityAsUser(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT, null, appIdentity.getUserId());
    }

    private void setCustomTextContent(CustomTextContent customTextContent) {
        this.mCustomTextContent = customTextContent;
    }

    private void setIcon(String icon) {
        this.mIcon = icon;
    }

    public CustomTextContent getCustomTextContent() {
        return this.mCustomTextContent;
    }

    public String getIcon() {
        return this.mIcon;
    }

    public PendingIntent getPendingIntent() {
        return this.mPendingIntent;
    }

    public int getType() {
        return this.mType;
    }
}
