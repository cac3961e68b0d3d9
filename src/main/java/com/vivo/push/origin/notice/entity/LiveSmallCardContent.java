/*
 * Turns a small-card protobuf message into an optional icon, an optional image and main and sub
 * texts. When a skip type is set, it also builds a PendingIntent that opens the skip target as the
 * app's user. Parsing and intent creation both run in the constructor.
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
public class LiveSmallCardContent {
    private String mAssistText;
    private CustomImageContent mIcon;
    private CustomImageContent mImgContent;
    private PendingIntent mPendingIntent;
    private String mPriorityText;

    public LiveSmallCardContent(MqttPublishPayload.LiveSmallCardContent liveSmallCardContent, IPushInterface.AppIdentity appIdentity, String msgId) {
        String imgPath = liveSmallCardContent.getIcon().getImgPath();
        String imagePath = liveSmallCardContent.getImage().getImgPath();
        // Each image is kept only when its path is non-empty; otherwise its field stays null.
        if (!TextUtils.isEmpty(imgPath)) {
            this.mIcon = new CustomImageContent(liveSmallCardContent.getIcon().getImgType().getNumber(), imgPath);
        }
        if (!TextUtils.isEmpty(imagePath)) {
            this.mImgContent = new CustomImageContent(liveSmallCardContent.getImage().getImgType().getNumber(), imagePath);
        }
        // Unlike the images, the texts are copied without an emptiness check, so they hold
        // whatever the protobuf getters return, such as an empty string, rather than null.
        this.mPriorityText = liveSmallCardContent.getMainText().getText();
        this.mAssistText = liveSmallCardContent.getSubText().getText();
        // A skip type of 0 or below leaves mPendingIntent null.
        if (liveSmallCardContent.getSkipInfo().getSkipType().getNumber() > 0) {
            parsePendingIntent(new SkipInfo(liveSmallCardContent.getSkipInfo().getSkipType().getNumber(), liveSmallCardContent.getSkipInfo().getSkipContent().toStringUtf8()), appIdentity, msgId);
        }
    }

    /**
     * Builds the Intent for the skip type, adds the user-id extra and wraps the Intent as an
     * immutable PendingIntent for that user. A non-numeric msgId makes Long.parseLong throw
     * NumberFormatException out of the constructor.
     */
    private void parsePendingIntent(SkipInfo skipInfo, IPushInterface.AppIdentity appIdentity, String msgId) {
        Context context = PushCoreController.getInstance().getContext();
        ButtonIntentManager intentManager = new ButtonIntentManager();
        Intent intent = intentManager.createIntentForSkipType(skipInfo, appIdentity.getPackageName(), Long.parseLong(msgId), appIdentity.getUserId());
        intent.putExtra("intent_userId", appIdentity.getUserId());
        // Casting the uptime to int keeps only its low 32 bits, so calls in different milliseconds
        // get different request codes.
        this.mPendingIntent = DependencyManager.getInstance().getPushCallback().getActivityAsUser(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT, null, appIdentity.getUserId());
    }

    public String getAssistText() {
        return this.mAssistText;
    }

    public CustomImageContent getIcon() {
        return this.mIcon;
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
