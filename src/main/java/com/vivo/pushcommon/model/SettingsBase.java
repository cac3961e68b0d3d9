package com.vivo.pushcommon.model;

import java.util.Map;

/**
 * Content of a push notification as the server sends it: texts, picture URLs, the click target
 * (skip type and content), display flags, third-party monitor data and extra key/values.
 */
public class SettingsBase {
    private String title;
    private String content;
    private String iconUrl;
    private String coverUrl;
    private String purePicUrl;
    private String largeIconUrl;
    private int skipType;
    private String skipContent;
    private int notifyType;
    private boolean showTime;
    private long notifyTime;
    private String thirdMonitorUrl;
    private String thirdPackageName;
    private int macroReplace;
    private int compatibleType;
    private int targetType;
    private String targetContent;
    private Map<String, String> keyValueMap;

    public String getNoticeTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNoticeContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIconImageUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCoverImageUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getPurePicUrl() {
        return purePicUrl;
    }

    public void setPurePicUrl(String purePicUrl) {
        this.purePicUrl = purePicUrl;
    }

    public void setLargeIconUrl(String largeIconUrl) {
        this.largeIconUrl = largeIconUrl;
    }

    public int getSkipType() {
        return skipType;
    }

    public void setSkipType(int skipType) {
        this.skipType = skipType;
    }

    public String getSkipContent() {
        return skipContent;
    }

    public void setSkipContent(String skipContent) {
        this.skipContent = skipContent;
    }

    public int getNoticeType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setNotifyTime(long notifyTime) {
        this.notifyTime = notifyTime;
    }

    public String getThirdMonitorUrl() {
        return thirdMonitorUrl;
    }

    public void setThirdMonitorUrl(String thirdMonitorUrl) {
        this.thirdMonitorUrl = thirdMonitorUrl;
    }

    public void setThirdPackageName(String thirdPackageName) {
        this.thirdPackageName = thirdPackageName;
    }

    /** Macro replacement is on when the server sends 1. */
    public boolean isMacroReplace() {
        return macroReplace == 1;
    }

    public void setMacroReplace(int macroReplace) {
        this.macroReplace = macroReplace;
    }

    public void setCompatibleType(int compatibleType) {
        this.compatibleType = compatibleType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setTargetContent(String targetContent) {
        this.targetContent = targetContent;
    }

    public Map<String, String> getExtras() {
        return keyValueMap;
    }

    public void setKeyValueMap(Map<String, String> keyValueMap) {
        this.keyValueMap = keyValueMap;
    }
}
