/*
 * Device-level checks for IMEI access, CPU frequency boosting, domain properties and a keep-alive
 * interface, each returning 0 on pass. checkHostIsAllowObtainIMEI temporarily swaps the IMEI
 * permission checker held by DependencyManager. It restores the original before its early returns
 * and before the final read, because later IMEI reads through core settings follow whichever
 * checker is installed.
 */
package com.vivo.push.restructure.usecase;

import android.content.Context;
import android.text.TextUtils;

import app.crypto.DeviceStateUtils;
import app.crypto.PemServiceManager;

import app.push.DependencyManager;
import app.push.ImeiPermissionChecker;

import app.push.notify.DeviceIdUtils;

import app.util2.Logger2;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.vivoannotations.VivoTest;
import com.vivo.vivoannotations.VivoUseCase;

@VivoUseCase
public class SystemUseCase {
    private static final String TAG = "SystemUseCase";
    /**
     * 获取imei是否正常
     *
     * @return 0 成功，其他为错误
     */
    @VivoTest(id = 0, name = "验证获取imei是否正常")
    public int getImei() {
        Context context = PushCoreController.getInstance().getContext();
        // Both IMEI sources are read before the usability check. When the IMEI is not usable, the
        // check passes with 0 regardless of them.
        String imeiFromImplicit = DeviceIdUtils.getImei();
        String imeiFromSettings = DependencyManager.getInstance().getCoreSettings().getImei();
        if (!DeviceIdUtils.isImeiUsable()) {
            Logger2.d(TAG, "getImei can not use imei ");
            return 0;
        }

        if (TextUtils.isEmpty(imeiFromImplicit) || TextUtils.isEmpty(imeiFromSettings)) {
            // 6004 means one source gave nothing, and -1 means both gave values that differ.
            return 6004;
        }

        if (imeiFromImplicit.equals(imeiFromSettings)) {
            return 0;
        }
        return -1;
    }

    /**
     * 验证宿主设置获取imei行为是否生效
     *
     * @return 0 成功，其他为错误
     */
    @VivoTest(id = 1, name = "验证宿主设置获取imei行为是否生效")
    public int checkHostIsAllowObtainIMEI() {
        ImeiPermissionChecker checkerOld = DependencyManager.getInstance().getHelperConfig();
        // Installs a checker that always denies IMEI access. The read below must then come back
        // empty.
        DependencyManager.getInstance().setHelperConfig(new ImeiPermissionChecker() {
            @Override
            public boolean isAllowGetIMEI() {
                return false;
            }
        });

        String imei = DependencyManager.getInstance().getCoreSettings().getImei();
        // A non-empty IMEI under the denying checker means the host setting was ignored: restore
        // and return -1.
        if (!TextUtils.isEmpty(imei)) {
            DependencyManager.getInstance().setHelperConfig(checkerOld);
            return -1;
        }
        if (!DeviceIdUtils.isImeiUsable()) {
            Logger2.d(TAG, "checkHostIsAllowObtainIMEI can not use imei ");
            DependencyManager.getInstance().setHelperConfig(checkerOld);
            return 0;
        }
        DependencyManager.getInstance().setHelperConfig(checkerOld);

        // With the original checker back, the IMEI must be readable again. An empty value returns
        // -2.
        imei = DependencyManager.getInstance().getCoreSettings().getImei();
        if (TextUtils.isEmpty(imei)) {
            return -2;
        }
        return 0;
    }

    @VivoTest(id = 2, name = "验证cpu提频是否生效")
    public int checkIncreaseFrequencyIsValid() {
        // Passes on a positive return from increaseFrequency. Zero or negative fails.
        int ret = PushInterfaceManager.getInstance().increaseFrequency(1 * 1000);
        if (ret > 0) {
            return 0;
        }
        return -1;
    }

    @VivoTest(id = 4, name = "检测能否取动态域名")
    public int checkGetDomain() {
        // Both properties default to an empty string, and the check passes only if both are
        // non-empty.
        String sCurDomain = DeviceStateUtils.getInstance().getProperty("com.vivo.push_p_key", "");
        String sCurLogDomain = DeviceStateUtils.getInstance().getProperty("com.vivo.push_stp_key", "");
        Logger2.d(TAG, "checkGetDomain sCurDomain= " + sCurDomain + "  sCurLogDomain= " + sCurLogDomain);
        if (!TextUtils.isEmpty(sCurDomain) && !TextUtils.isEmpty(sCurLogDomain)) {
            return 0;
        }
        return -1;
    }

    @VivoTest(id = 3, name = "检测PEM保活接口是否可用")
    public int checkPEMIsEnable() {
        // Maps the PEM no-kill flag directly: enabled gives 0, disabled gives -1.
        boolean keep = PemServiceManager.getInstance().isPemNoKillEnabled();
        if (keep) {
            return 0;
        }
        return -1;
    }
}
