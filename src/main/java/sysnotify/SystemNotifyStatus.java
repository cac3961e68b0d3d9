/*
 * Holds thirteen int flags, one for each notification-shade position or action, where 0 means not
 * yet seen. ClickStatusReporter only ever raises a flag from 0 to 1. SpSystemCallbackStore saves
 * every flag under its own JSON key, and the reporter sends each one as a separate report
 * parameter. NotifyCallbackManager reads the notification-click flag through isClickStatus.
 */
package sysnotify;

/**
 * 各点击位置的回调状态数据bean类
 */
public class SystemNotifyStatus {

    /**
     * The field order matches event codes 1 to 13 in ClickStatusReporter.setStatusIfUnset:
     * showStatus is code 1, clickStatus is code 12 and exposureStatus is code 13.
     */
    private int showStatus;             //推送展示情况
    private int removeAll;              //是否支持一键清除
    private int clearStatus;            //滑动清除
    private int delayStatus;            //在稍后展示
    private int shieldStatus;           //屏蔽消息
    private int batchBlock;             //批量删除通知
    private int settingBlock;           //设置应用通知
    private int settingChannelBlock;    //通知二级页入口设置渠道通知
    private int longpressStatus;        //长按更多设置区域按钮
    private int clickPushRow;           //通知栏一级页
    private int clickGroup;             //通知栏二级页
    private int clickStatus;            //点击通知消息
    private int exposureStatus;         //通知消息曝光

    public void setClearStatus(int clearStatus) {
        this.clearStatus = clearStatus;
    }

    public int getBatchBlock() {
        return batchBlock;
    }

    public int getClickGroup() {
        return clickGroup;
    }

    public int getClickStatus() {
        return clickStatus;
    }

    public int getClickPushRow() {
        return clickPushRow;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public int getShieldStatus() {
        return shieldStatus;
    }

    public int getLongpressStatus() {
        return longpressStatus;
    }

    public int getExposureStatus() {
        return exposureStatus;
    }

    public int getRemoveAll() {
        return removeAll;
    }

    public int getSettingBlock() {
        return settingBlock;
    }

    public int getSettingChannelBlock() {
        return settingChannelBlock;
    }

    public int getDelayStatus() {
        return delayStatus;
    }

    public int getClearStatus() {
        return clearStatus;
    }

    /**
     * Any nonzero value counts as set, which matches setStatusIfUnset testing only for 0.
     */
    public boolean isClickStatus() {
        return clickStatus != 0;
    }

    public void setBatchBlock(int batchBlock) {
        this.batchBlock = batchBlock;
    }

    public void setClickGroup(int clickGroup) {
        this.clickGroup = clickGroup;
    }

    public void setClickStatus(int clickStatus) {
        this.clickStatus = clickStatus;
    }

    public void setClickPushRow(int clickPushRow) {
        this.clickPushRow = clickPushRow;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    public void setShieldStatus(int shieldStatus) {
        this.shieldStatus = shieldStatus;
    }

    public void setLongpressStatus(int longpressStatus) {
        this.longpressStatus = longpressStatus;
    }

    public void setExposureStatus(int exposureStatus) {
        this.exposureStatus = exposureStatus;
    }

    public void setRemoveAll(int removeAll) {
        this.removeAll = removeAll;
    }

    public void setSettingBlock(int settingBlock) {
        this.settingBlock = settingBlock;
    }

    public void setSettingChannelBlock(int settingChannelBlock) {
        this.settingChannelBlock = settingChannelBlock;
    }

    public void setDelayStatus(int delayStatus) {
        this.delayStatus = delayStatus;
    }

}
