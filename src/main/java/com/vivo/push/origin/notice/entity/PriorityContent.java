/*
 * Turns a priority-content protobuf message into a priority text, an assist text, an optional
 * image and an optional PendingIntent for the skip target. The three raw values are logged first,
 * and empty values leave their fields null. The intent is built only for a positive skip type,
 * using the app identity and message id.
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
import app.util2.Logger2;

@NoPorGuard
public class PriorityContent {
    private static final String TAG = "PriorityContent";
    private String mAssistText;
    private CustomImageContent mImgContent;
    private PendingIntent mPendingIntent;
    private String mPriorityText;

    public PriorityContent(MqttPublishPayload.PriorityContent priorityContent, IPushInterface.AppIdentity appIdentity, String msgId) {
        CustomImageContent customImageContent;
        String text = priorityContent.getPriorityText().getText();
        String assistText = priorityContent.getAssistText().getText();
        String imgPath = priorityContent.getImgContent().getImgPath();
        // The log runs before any check, so empty values appear in it as empty strings.
        Logger2.info(TAG, "priorityText:" + text + " assistText:" + assistText + "imgPath:" + imgPath);
        // Empty strings become null here, unlike in the small card, where texts are kept as they
        // come.
        if (!TextUtils.isEmpty(text)) {
            this.mPriorityText = text;
        }
        if (!TextUtils.isEmpty(assistText)) {
            this.mAssistText = assistText;
        }
        // The local variable ends up as either the new image or null and is assigned to the field
        // once below.
        if (!TextUtils.isEmpty(imgPath)) {
            customImageContent = new CustomImageContent(priorityContent.getImgContent().getImgType().getNumber(), imgPath);
        } else {
            customImageContent = null;
        }
        this.mImgContent = customImageContent;
        // A skip type of 0 or below leaves mPendingIntent null.
        if (priorityContent.getSkipInfo().getSkipType().getNumber() > 0) {
            parsePendingIntent(new SkipInfo(priorityContent.getSkipInfo().getSkipType().getNumber(), priorityContent.getSkipInfo().getSkipContent().toStringUtf8()), appIdentity, msgId);
        }
    }

    /**
     * Wraps the Intent for the skip type as an immutable PendingIntent for the app's user. msgId
     * must parse as a long, and the request code is the uptime in milliseconds cast to int.
     */
    private void parsePendingIntent(SkipInfo skipInfo, IPushInterface.AppIdentity appIdentity, String msgId) {
        Context context = PushCoreController.getInstance().getContext();
        ButtonIntentManager intentManager = new ButtonIntentManager();
        Intent intent = intentManager.createIntentForSkipType(skipInfo, appIdentity.getPackageName(), Long.parseLong(msgId), appIdentity.getUserId());
        intent.putExtra("intent_userId", appIdentity.getUserId());
        this.mPendingIntent = DependencyManager.getInstance().getPushCallback().getActivityAsUser(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT, null, appIdentity.getUserId());
    }

    public String getAssistText() {
        return this.mAssistText;
    }

    public CustomImageContent getImgContent() {
        return this.mImgContent;
    }

    public PendingIntent getPendingIntent() {
        return this.mPendingIntent;
    }

    public String getPriorityText() {
        return this.mPriorityText;
    }
}
