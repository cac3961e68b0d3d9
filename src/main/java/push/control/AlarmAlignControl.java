/*
 * Decides whether dynamic alarm alignment is on by combining a server config switch, a device
 * capability check and a "1"/"0" flag kept in secure settings. Construction registers the object
 * as a refresh listener and pushes the current server switch into the stored flag, and each
 * onRefresh repeats that push. The write runs on a background thread and only when the device is
 * supported and the heartbeat-sync preference, set by FrozeCallbackImpl after its first system
 * call, reports success. Capability and flag are cached in nullable Booleans and filled lazily.
 */
package push.control;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import app.callback.RefreshListener;
import app.crypto.SecureSettings;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.util2.DeviceFlags;
import app.util2.Logger2;
import app.util2.ThreadPools;

public class AlarmAlignControl implements RefreshListener {

    private static final String DYNAMIC_ALARM_ENABLED_KEY = "pem_enable_dynamic_align";
    private static final String TAG = "AlarmAlignControl";
    /**
     * Null means not read yet; filled from secure settings on the first isDynamicAlarmEnabled
     * call, or set directly by a successful applyAlignState.
     */
    private Boolean mIsDynamicAlarmEnabled;
    /**
     * Null until the first isPhoneSupported call; after that the cached answer is kept for the
     * object's life.
     */
    private Boolean mIsSupportAlarmAlign;

    public AlarmAlignControl() {
        init();
    }

    /**
     * If either guard fails, neither the stored setting nor the cache changes, so a server switch
     * turned off does not clear an earlier "1".
     */
    private void applyAlignState(final boolean isOpen) {
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                boolean hasSyncHearBeatToSystem = DependencyManager.getInstance().getPrefs().isSyncHeartbeatToSystemSuccess();

                Logger2.info(TAG, "isPhoneSupportDynamicAlarm:", isPhoneSupported(),
                        " hasSyncHearBeatToSystem:", hasSyncHearBeatToSystem,
                        " enable:", isOpen);
                if (isPhoneSupported() && hasSyncHearBeatToSystem) {
                    SecureSettings.getInstance().putString(DYNAMIC_ALARM_ENABLED_KEY,
                            isOpen ? "1" : "0");
                    mIsDynamicAlarmEnabled = isOpen;
                }
            }
        });
    }


    private void init() {
        ListenerRegistry.getInstance().getRefreshCache().register(this);
        if (ServerConfigManagerImpl.getInstance(
                PushCoreController.getInstance().getContext()).isOpenDynamicAlarmAlign()) {
            applyAlignState(true);
        } else {
            applyAlignState(false);
        }
    }

    public boolean isDynamicAlarmEnabled() {
        boolean isOpenServerConfig = ServerConfigManagerImpl.getInstance(PushCoreController
                .getInstance().getContext()).isOpenDynamicAlarmAlign();

        boolean isPhoneSupport = isPhoneSupported();

        // A missing key reads as the default "0", so an unset device counts as disabled.
        if (mIsDynamicAlarmEnabled == null) {
            mIsDynamicAlarmEnabled = "1".equals(
                    SecureSettings.getInstance().getString(DYNAMIC_ALARM_ENABLED_KEY, "0"));
        }
        // All three must hold; for example, server switch on and device supported but stored "0"
        // gives false.
        boolean result = isOpenServerConfig && isPhoneSupport && mIsDynamicAlarmEnabled;

        Logger2.e(TAG, "isServerConfigOpen:", isOpenServerConfig,
                " isPhoneSupport:", isPhoneSupport,
                " mIsDynamicAlarmEnabled:", mIsDynamicAlarmEnabled);
        return result;
    }

    public boolean isPhoneSupported() {
        if (mIsSupportAlarmAlign == null) {
            // Only a stored int of exactly 1 counts; an absent key defaults to 0.
            boolean pemSupport = SecureSettings.getInstance().getInt("pem_support_dynamic_alarm", 0) == 1;
            // 仅在PEM支持时才检查设备支持
            mIsSupportAlarmAlign = pemSupport && DeviceFlags.supportsDynamicAlarm();

            Logger2.e(TAG, "init mIsSupportAlarmAlign result:", mIsSupportAlarmAlign,
                    " isPemSupport:", pemSupport);
        }
        return mIsSupportAlarmAlign;
    }

    @Override
    public void onRefresh() {
        // Same branch as init, so each refresh rewrites the stored flag to match the current
        // server switch.
        if (ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isOpenDynamicAlarmAlign()) {
            applyAlignState(true);
        } else {
            applyAlignState(false);
        }
    }
}
