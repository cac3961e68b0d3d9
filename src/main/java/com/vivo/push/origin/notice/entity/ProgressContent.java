/*
 * Turns a progress-content protobuf message into a progress value, progress and background
 * colours, an indicator location, an optional indicator icon and a list of node images. Every
 * field except the indicator icon is final and set once in the constructor.
 */
package com.vivo.push.origin.notice.entity;

import android.text.TextUtils;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.vivoannotations.NoPorGuard;

import java.util.ArrayList;
import java.util.List;

@NoPorGuard
public class ProgressContent {
    private final String mBgColor;
    private CustomImageContent mIndicatorIcon;
    private final int mIndicatorLoc;
    /**
     * Starts empty and is never null. getNodeList returns this same list instance, so changes made
     * through it show up here.
     */
    private final List<CustomImageContent> mNodeList = new ArrayList();
    private final int mProgress;
    private final String mProgressColor;

    public ProgressContent(MqttPublishPayload.ProgressContent progressContent) {
        if (!progressContent.getIconList().isEmpty()) {
            // Icons with empty paths are skipped, so node positions can shift: input icons A,
            // empty, B give the two-item list A, B.
            for (MqttPublishPayload.CustomImageContent customImageContent : progressContent.getIconList()) {
                if (!TextUtils.isEmpty(customImageContent.getImgPath())) {
                    this.mNodeList.add(new CustomImageContent(customImageContent.getImgType().getNumber(), customImageContent.getImgPath()));
                }
            }
        }
        if (!TextUtils.isEmpty(progressContent.getIndicatorIcon().getImgPath())) {
            this.mIndicatorIcon = new CustomImageContent(progressContent.getIndicatorIcon().getImgType().getNumber(), progressContent.getIndicatorIcon().getImgPath());
        }
        this.mIndicatorLoc = progressContent.getIndicatorLoc().getNumber();
        // The progress and both colours are copied with no range or format check.
        this.mProgress = progressContent.getProgress();
        this.mProgressColor = progressContent.getProgressColor();
        this.mBgColor = progressContent.getBgColor();
    }

    public String getBgColor() {
        return this.mBgColor;
    }

    public CustomImageContent getIndicatorIcon() {
        return this.mIndicatorIcon;
    }

    public int getIndicatorLoc() {
        return this.mIndicatorLoc;
    }

    public List<CustomImageContent> getNodeList() {
        return this.mNodeList;
    }

    public int getProgress() {
        return this.mProgress;
    }

    public String getProgressColor() {
        return this.mProgressColor;
    }
}
