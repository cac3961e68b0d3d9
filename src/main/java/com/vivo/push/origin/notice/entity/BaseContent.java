/*
 * Turns a base-content protobuf message into lists of main and sub text items, plus an optional
 * icon, for the big card of a live notification. Text entries with empty text are dropped. A
 * colour is copied, and logged, only when it is present. All work happens in the constructor.
 */
package com.vivo.push.origin.notice.entity;

import android.text.TextUtils;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.vivoannotations.NoPorGuard;
import app.util2.Logger2;

import java.util.ArrayList;
import java.util.List;

@NoPorGuard
public class BaseContent {
    private CustomImageContent mIcon;
    private List<CustomTextContent> mMainTextList;
    private List<CustomTextContent> mSubTextList;

    public BaseContent(MqttPublishPayload.BaseContent baseContent) {
        List<MqttPublishPayload.CustomTextContent> mainTextList = baseContent.getMainTextList();
        List<MqttPublishPayload.CustomTextContent> subTextList = baseContent.getSubTextList();
        String imgPath = baseContent.getIcon().getImgPath();
        // Both lists are built only when both incoming lists are non-empty; if either one is
        // empty, getMainText and getSubText both return null rather than an empty list. Example:
        // three main items and zero sub items give null for both.
        if (!mainTextList.isEmpty() && !subTextList.isEmpty()) {
            this.mMainTextList = new ArrayList();
            this.mSubTextList = new ArrayList();
            for (MqttPublishPayload.CustomTextContent item : mainTextList) {
                if (!item.getText().isEmpty()) {
                    CustomTextContent textContent = new CustomTextContent(item.getText());
                    if (!TextUtils.isEmpty(item.getColor())) {
                        textContent.setColor(item.getColor());
                        Logger2.info("TAG", "mainTextContent.color=" + textContent.getColor());
                    }
                    this.mMainTextList.add(textContent);
                }
            }
            for (MqttPublishPayload.CustomTextContent item : subTextList) {
                if (!item.getText().isEmpty()) {
                    CustomTextContent textContent = new CustomTextContent(item.getText());
                    if (!TextUtils.isEmpty(item.getColor())) {
                        textContent.setColor(item.getColor());
                        Logger2.info("TAG", "subTextContent.color=" + textContent.getColor());
                    }
                    this.mSubTextList.add(textContent);
                }
            }
        }
        // The icon does not depend on the text check above, so an icon can be kept while both text
        // lists stay null.
        if (!TextUtils.isEmpty(imgPath)) {
            this.mIcon = new CustomImageContent(baseContent.getIcon().getImgType().getNumber(), imgPath);
        }
    }

    public CustomImageContent getIcon() {
        return this.mIcon;
    }

    public List<CustomTextContent> getMainText() {
        return this.mMainTextList;
    }

    public List<CustomTextContent> getSubText() {
        return this.mSubTextList;
    }
}
