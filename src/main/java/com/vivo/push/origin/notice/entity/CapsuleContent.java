/*
 * Turns a capsule-content protobuf message into an optional icon, a status number, an optional
 * priority text with its colours and a new-node value, all set once in the constructor.
 */
package com.vivo.push.origin.notice.entity;

import android.text.TextUtils;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.vivoannotations.NoPorGuard;

@NoPorGuard
public class CapsuleContent {
    private CustomImageContent mIcon;
    private int mNewNode;
    private CustomTextContent mPriorityText;
    private int mStatus;

    public CapsuleContent(MqttPublishPayload.CapsuleContent capsuleContent) {
        String imgPath = capsuleContent.getIcon().getImgPath();
        if (!TextUtils.isEmpty(imgPath)) {
            this.mIcon = new CustomImageContent(capsuleContent.getIcon().getImgType().getNumber(), imgPath);
        }
        // The state is copied without a presence check, so a message without it yields whatever
        // getState returns for an unset field.
        this.mStatus = capsuleContent.getState();
        // Priority text is kept only when the field is present and its text is non-empty;
        // otherwise getPriorityText returns null.
        if (capsuleContent.hasPriorityText()) {
            String text = capsuleContent.getPriorityText().getText();
            if (!TextUtils.isEmpty(text)) {
                CustomTextContent customTextContent = new CustomTextContent(text);
                customTextContent.setColor(capsuleContent.getPriorityText().getColor());
                customTextContent.setBgColor(capsuleContent.getPriorityText().getBgColor());
                setPriorityText(customTextContent);
            }
        }
        // Without a newNode field, mNewNode stays at Java's default of 0, so a sent value of 0
        // looks the same as an absent one.
        if (capsuleContent.hasNewNode()) {
            setNewNode(capsuleContent.getNewNode());
        }
    }

    private void setNewNode(int newNode) {
        this.mNewNode = newNode;
    }

    private void setPriorityText(CustomTextContent customTextContent) {
        this.mPriorityText = customTextContent;
    }

    public CustomImageContent getIcon() {
        return this.mIcon;
    }

    public int getNewNode() {
        return this.mNewNode;
    }

    public CustomTextContent getPriorityText() {
        return this.mPriorityText;
    }

    public int getStatus() {
        return this.mStatus;
    }
}
