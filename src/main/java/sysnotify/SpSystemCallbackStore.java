/*
 * Persists the callback state as one JSON string under a single preference key, with an in-memory
 * cache in front. getStatus serves the cache, or else parses the stored JSON, or else builds a
 * default bean. saveStatus updates the cache and rewrites the JSON, and clearStatus empties both.
 * statusToJson and parseStatus must use identical key names, including "mClearStatu" and
 * "mShieldstatus", or saved state stops parsing and defaults are used instead.
 */
package sysnotify;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.restructure.PushCoreController;

import org.json.JSONObject;

import app.push.PushConfig;

import app.util2.Logger2;
import app.util2.PreferenceStore;

/**
 * 系统消息页回调状态，存储，读取，更新类
 */

public class SpSystemCallbackStore extends PreferenceStore implements SystemCallbackStore {

    private String systemVersion;            //Android系统版本号
    private String romVersion;              //rom版本号
    private PushConfig config;              //通道管理类
    /**
     * Once set, getStatus returns this same object, so caller mutations are visible at once, even
     * before saveStatus writes them.
     */
    private SystemCallbackBean cachedStatus; //下拉状态栏状态缓存

    public SpSystemCallbackStore(Context context, PushConfig config,
                                 String systemVersion, String romVersion){
        this.initPreferences(context);
        this.config = config;
        this.systemVersion = systemVersion;
        // A null ROM version is kept as the text "null" and later copied into default beans.
        this.romVersion = romVersion == null ? "null" : romVersion;
    }

    /**
     * 解析SharedPreference数据
     */
    private SystemCallbackBean parseStatus(String spJson) {
        SystemCallbackBean t = new SystemCallbackBean();
        // Empty input, such as the "" that clearStatus writes, yields null rather than a partly
        // filled bean.
        if (TextUtils.isEmpty(spJson)) {
            Logger2.d("SystemNotifyStyleSpManager", " parsObject content is empty ");
            return null;
        } else {
            // The typed JSONObject getters throw when a key is missing or has the wrong type, so
            // an incomplete record is discarded whole and null is returned.
            try {
                JSONObject obJect = new JSONObject(spJson);
                t.setSystemVersion(obJect.getString("mSystemVersion"));
                t.setSystemRomVersion(obJect.getString("mSystemRomVersion"));
                t.setBuildNumber(obJect.getString("mBuildNumber"));
                t.setReportDate(obJect.getLong("mReportDate"));
                t.setCanReportDifference(obJect.getInt("mCanReportDifference"));
                t.setShowStatus(obJect.getInt("mShowStatus"));
                t.setRemoveAll(obJect.getInt("mRemoveAll"));
                t.setClearStatus(obJect.getInt("mClearStatu"));
                t.setDelayStatus(obJect.getInt("mDelayStatus"));
                t.setShieldStatus(obJect.getInt("mShieldstatus"));
                t.setBatchBlock(obJect.getInt("mBatchBlock"));
                t.setSettingBlock(obJect.getInt("mSettingBlock"));
                t.setSettingChannelBlock(obJect.getInt("mSettingChannelBlock"));
                t.setLongpressStatus(obJect.getInt("mLongpressStatus"));
                t.setClickPushRow(obJect.getInt("mClickPushRow"));
                t.setClickGroup(obJect.getInt("mClickGroup"));
                t.setClickStatus(obJect.getInt("mClickStatus"));
                t.setExposureStatus(obJect.getInt("mExposureStatus"));
                t.setClientId(obJect.getString("mClientID"));
                return t;
            } catch (Exception e) {
                Logger2.d("SystemNotifyStyleSpManager", " parsObject error " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * A null context is only logged; the field is still assigned and openPreferences is still
     * called with it.
     */
    public void initPreferences(Context context) {
        if (context == null){
            Logger2.error("SystemNotifyStyleSpManager", " SystemNotifyStyleSpManager.init error context is null ");
        }
        this.context = context;
        this.openPreferences(context, "com.vivo.push_preferences.sysnotifystatus");
    }

    /**
     * A null bean becomes "", which parseStatus reads as no stored data. Any exception while
     * building the JSON also yields "".
     */
    public String statusToJson(SystemCallbackBean spBeanData){
        if(spBeanData == null) {
            return "";
        } else {
            JSONObject obJect = new JSONObject();

            try {
                obJect.put("mSystemVersion", spBeanData.getSystemVersion());
                obJect.put("mSystemRomVersion", spBeanData.getSystemRomVersion());
                obJect.put("mBuildNumber", spBeanData.getBuildNumber());
                obJect.put("mReportDate", spBeanData.getReportDate());
                obJect.put("mCanReportDifference", spBeanData.getCanReportDifference());
                obJect.put("mShowStatus", spBeanData.getShowStatus());
                obJect.put("mRemoveAll", spBeanData.getRemoveAll());
                obJect.put("mClearStatu", spBeanData.getClearStatus());
                obJect.put("mDelayStatus", spBeanData.getDelayStatus());
                obJect.put("mShieldstatus", spBeanData.getShieldStatus());
                obJect.put("mBatchBlock", spBeanData.getBatchBlock());
                obJect.put("mSettingBlock", spBeanData.getSettingBlock());
                obJect.put("mSettingChannelBlock", spBeanData.getSettingChannelBlock());
                obJect.put("mLongpressStatus", spBeanData.getLongpressStatus());
                obJect.put("mClickPushRow", spBeanData.getClickPushRow());
                obJect.put("mClickGroup", spBeanData.getClickGroup());
                obJect.put("mClickStatus", spBeanData.getClickStatus());
                obJect.put("mExposureStatus", spBeanData.getExposureStatus());
                obJect.put("mClientID", spBeanData.getClientId());

                return obJect.toString();
            } catch (Exception e) {
                Logger2.d("SystemNotifyStyleSpManager", " objectToJson error " + e.getMessage());
                return "";
            }
        }
    }

    @Override
    public void saveStatus(SystemCallbackBean bean) {
        // The JSON is rebuilt for each log line and for the write. The cache is set before the
        // write, so getStatus returns this bean whatever the write does.
        Logger2.d("SystemNotifyStyleSpManager", "存储系统支持的通知回调类型: string =" + statusToJson(bean));
        Logger2.logWithContext(PushCoreController.getInstance().getContext(), "存储系统支持的通知回调类型: string =" + statusToJson(bean));
        this.cachedStatus = bean;
        this.putString("system_notify_status", statusToJson(bean));

    }

    @Override
    public SystemCallbackBean getStatus() {
        //先获取缓存
        if (this.cachedStatus != null) {
            return this.cachedStatus;
        } else {
            //第一次读取则读取SharedPreferences文件数据
            String text = this.getString("system_notify_status", "");
            SystemCallbackBean bean = parseStatus(text);
            //数据为空或解析失败时，创建默认数据
            if (bean == null) {
                // The thirteen flags keep their int default of 0.
                bean = new SystemCallbackBean();
                bean.setSystemVersion(systemVersion);
                bean.setSystemRomVersion(romVersion);
                // An empty build number differs from any non-empty current build number, so
                // ClickStatusReporter resets and stamps this bean on its first event.
                bean.setBuildNumber("");
                // 172800000 ms is 48 hours, so no report can be sent until two days after the
                // default is created.
                bean.setReportDate(System.currentTimeMillis() + 172800000L);
                bean.setCanReportDifference(0);
                bean.setClientId(config.getClientId());
            }
            //保存缓存
            this.cachedStatus = bean;
            return bean;
        }

    }

    @Override
    public void clearStatus() {
        //清理缓存
        this.cachedStatus = null;
        //清理文件数据
        this.putString("system_notify_status", "");
    }
}
