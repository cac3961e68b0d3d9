/*
 * Records, for each notification-shade position or action, whether its callback has been seen
 * since the current build number was stored, and reports the collected flags. onClickEvent drives
 * every call. It resets the stored state when the stored build number differs from the one passed
 * in, marks the event's flag through setStatusIfUnset, and asks shouldReport whether a report is
 * due. When one is due, it stamps, reports and saves the state through the SystemCallbackStore.
 * With SpSystemCallbackStore, repeated getStatus calls return the same cached bean, so each step
 * mutates one shared instance.
 */
package sysnotify;

import android.text.TextUtils;

import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.Map;

import app.message.OfflineMessage;
import app.report.ReporterCenter;
import app.util2.Logger2;

/**
 * 下拉状态栏各个位置，回调状态，存储，更新，上报类
 */

public class ClickStatusReporter implements ClickEventHandler {

    //存储，读取，更新，上报系统消息页面的各个位置和按钮回调状态接口
    private SystemCallbackStore callbackStore;
    //上报管理接口类
    private ReporterCenter reporter;
    //build_desc
    private String buildNumber;

    /**
     * buildNumber is compared with the bean's stored build number on every event. A null reporter
     * makes reportStatus only log and send nothing.
     */
    public ClickStatusReporter(SystemCallbackStore callbackStore, ReporterCenter reporter, String buildNumber) {
        this.callbackStore = callbackStore;
        this.reporter = reporter;
        this.buildNumber = buildNumber;
    }

    /**
     * 判断build_desc是否变化
     */
    private boolean isBuildChanged(String systemVersion) {
        // TextUtils.equals treats two nulls as equal, so null against null is no change, while
        // null against "" counts as a change.
        return !TextUtils.equals(systemVersion, this.buildNumber);
    }

    /**
     * 更新信息，更新成功返回true，否则返回false
     */
    private boolean setStatusIfUnset(SystemCallbackBean bean, int event) {
        // Maps event codes 1 to 13 onto the thirteen SystemNotifyStatus flags, in the same order
        // as the report keys. A flag only moves from 0 to 1, so each code returns true once until
        // the state is cleared. For example, event 3 with clearStatus 0 sets it to 1 and returns
        // true, and a second event 3 returns false. Any nonzero value already counts as set.
        boolean isUnset = false;
        switch (event) {
            case 1:
                if(bean.getShowStatus() == 0){
                    isUnset = true;
                }
                if (isUnset) {
                    bean.setShowStatus(1);
                }
                return isUnset;
            case 2:
                if(bean.getRemoveAll() == 0){
                    isUnset = true;
                }
                if (isUnset) {
                    bean.setRemoveAll(1);
                }
                return isUnset;
            case 3:
                if(bean.getClearStatus() == 0){
                    isUnset = true;
                }
                if (isUnset) {
                    bean.setClearStatus(1);
                }
                return isUnset;
            case 4:
                if(bean.getDelayStatus() == 0){
                    isUnset = true;
                }
                if (isUnset) {
                    bean.setDelayStatus(1);
                }
                return isUnset;
            case 5:
                if(bean.getShieldStatus() == 0){
                    isUnset = true;
                }
                if (isUnset) {
                    bean.setShieldStatus(1);
                }
                return isUnset;
            case 6:
                if(bean.getBatchBlock() == 0){
                    isUnset = true;
                }
                if (isUnset) {
                    bean.setBatchBlock(1);
                }
                return isUnset;
            case 7:
                if(bean.getSettingBlock() == 0){
                    isUnset = true;
                }
                if (isUnset) {
                    bean.setSettingBlock(1);
                }
                return isUnset;
            case 8:
                if(bean.getSettingChannelBlock() == 0){
                    isUnset = true;
                }
                if (isUnset) {
                    bean.setSettingChannelBlock(1);
                }
                return isUnset;
            case 9:
                if(bean.getLongpressStatus() == 0){
                    isUnset = true;
                }
                if (isUnset) {
                    bean.setLongpressStatus(1);
                }
                return isUnset;
            case 10:
                if(bean.getClickPushRow() == 0){
                    isUnset = true;
                }
                if (isUnset) {
                    bean.setClickPushRow(1);
                }
                return isUnset;
            case 11:
                if(bean.getClickGroup() == 0){
                    isUnset = true;
                }
                if (isUnset) {
                    bean.setClickGroup(1);
                }
                return isUnset;
            case 12:
                if(bean.getClickStatus() == 0){
                    isUnset = true;
                }
                if (isUnset) {
                    bean.setClickStatus(1);
                }
                return isUnset;
            case 13:
                if(bean.getExposureStatus() == 0){
                    isUnset = true;
                }
                if (isUnset) {
                    bean.setExposureStatus(1);
                }
                return isUnset;
            // Codes outside 1 to 13 change nothing, yet shouldReport can still allow a report for
            // them while canReportDifference is 0.
            default:
                return false;
        }
    }

    /**
     * 清理状态
     */
    private void clearCallbackStatus() {
        // Empties both the cache and the persisted copy. With SpSystemCallbackStore, the next
        // getStatus then builds a fresh default bean.
        this.callbackStore.clearStatus();
    }

    private SystemCallbackBean getStatus() {
        return this.callbackStore.getStatus();
    }

    /**
     * 上报回调数据信息
     */
    private void reportStatus(SystemCallbackBean bean) {
        // The bean is logged before the reporter check, so logging happens even when nothing is
        // sent. toString shows only the identity fields, not the flags.
        Logger2.logWithContext(PushCoreController.getInstance().getContext(), "系统支持的通知回调系统版本信息=：" + bean.toString());
        if (this.reporter != null) {
            Map<String, String> params = new HashMap();
            params.put("rom_ver", bean.getSystemRomVersion());
            params.put("an_version", bean.getSystemVersion());
            params.put("core_ver", "6800");
            params.put("client_id", bean.getClientId());
            // Each flag is sent as its decimal string, normally "0" or "1" as setStatusIfUnset
            // leaves it.
            params.put("display", String.valueOf(bean.getShowStatus()));
            params.put("removeall", String.valueOf(bean.getRemoveAll()));
            params.put("swiperemove", String.valueOf(bean.getClearStatus()));
            params.put("snooze", String.valueOf(bean.getDelayStatus()));
            params.put("block", String.valueOf(bean.getShieldStatus()));
            params.put("batch_block", String.valueOf(bean.getBatchBlock()));
            params.put("setting_block", String.valueOf(bean.getSettingBlock()));
            params.put("setting_channel_block", String.valueOf(bean.getSettingChannelBlock()));
            params.put("more_setting", String.valueOf(bean.getLongpressStatus()));
            params.put("click_push", String.valueOf(bean.getClickPushRow()));
            params.put("click_group", String.valueOf(bean.getClickGroup()));
            params.put("click_notification", String.valueOf(bean.getClickStatus()));
            params.put("expose_notification", String.valueOf(bean.getExposureStatus()));
            // pd_version carries the build number the state was last reset for. dt carries the
            // reportDate that onClickEvent has just set to the current time.
            params.put("pd_version", String.valueOf(bean.getBuildNumber()));
            params.put("dt", String.valueOf(bean.getReportDate()));
            Logger2.logWithContext(PushCoreController.getInstance().getContext(), "系统支持的通知回调的params参数=：" + params);
            Logger2.logMap("SystemStatusBarCallbackReport", "系统支持的通知回调的params参数=：", params);
            OfflineMessage message = new OfflineMessage("00069|050", params, true);
            this.reporter.report(message);
        }
    }

    /**
     * 存储信息
     */
    private void saveStatus(SystemCallbackBean bean) {
        this.callbackStore.saveStatus(bean);
    }

    /**
     * Returns false while reportDate lies in the future, and a default bean starts 48 hours ahead,
     * so nothing is sent in the first two days. After that, a bean that has never reported
     * (canReportDifference 0) reports on any event, even a repeated one. After the first report,
     * only an event that newly set a flag reports.
     */
    private boolean shouldReport(boolean isUnset, SystemCallbackBean status) {

        if (status.getReportDate() > System.currentTimeMillis()) {
            return false;
        } else {
            return status.getCanReportDifference() == 0 ? true : isUnset;
        }
    }

    /**
     * 监听存储并处理各个位置状态回调，且去重，上报数据
     */
    @Override
    public void onClickEvent(int clickEventFrom) {
        // On a build change, the old flags are dropped and the state restarts from defaults,
        // stamped with the current build number and saved at once.
        if (isBuildChanged(this.getStatus().getBuildNumber())) {
            //状态清空
            this.clearCallbackStatus();
            //重新设置当前版本信息
            this.getStatus().setBuildNumber(this.buildNumber);
            //保存更新信息
            this.saveStatus(this.getStatus());
        }

        //按钮位置数据更新
        boolean isUnset = this.setStatusIfUnset(this.getStatus(), clickEventFrom);
        //判断是否可以上报,
        boolean canReport = this.shouldReport(isUnset, this.getStatus());
        //存储，上报
        if (canReport) {
            // Setting reportDate to now keeps the future-date check from blocking later events.
            // Setting canReportDifference to 1 means only newly set flags trigger further reports.
            this.getStatus().setReportDate(System.currentTimeMillis());
            this.getStatus().setCanReportDifference(1);
            this.reportStatus(this.getStatus());
            this.saveStatus(this.getStatus());
        }

        // Persists a newly set flag even when no report is due, so it survives restarts and is not
        // counted as new again.
        if (isUnset || canReport) {
            this.saveStatus(this.getStatus());
        }
    }
}
