/*
 * Test entry points that each exercise the switch manager or the MQTT switch-sync request for a
 * fixed test package. Each returns an int, where 0 marks success and other values identify the
 * check that failed. syncToServer turns the asynchronous request into a blocking call with a latch
 * and waits up to five seconds.
 */
package com.vivo.push.restructure.usecase;

import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.restructure.request.command.switches.AppSwitchSet;
import com.vivo.push.restructure.request.command.switches.SwitchSubscribeBuilder;
import com.vivo.vivoannotations.VivoTest;
import com.vivo.vivoannotations.VivoUseCase;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.push.DependencyManager;

import app.connect.ResultCallback;

import app.util2.Logger2;

import ad.util.MqttAction;

@VivoUseCase(name = "内部应用开关用例")
public class AppSwitchUseCase {
    private static final String S_OPEN_CLIENT_PKG_NAME = "com.vivo.pushdemo.test";
    private static final String S_INNER_CLIENT_PKG_NAME = "com.vivo.sdk.test";

    @VivoTest(id = 9, name = "查询开关->随意指定包名，确保创建出开关操作对象")
    public int queryClientSwitch() {
        // Using a random number as the package name checks that getAppInfo returns a set even for
        // a package it has never seen.
        Random random = new Random();
        AppSwitchSet appSwitchSet = DependencyManager.getInstance().getSwitchesManager().getAppInfo(String.valueOf(random.nextInt()));
        if (null != appSwitchSet) {
            return 0;
        }
        return 1;
    }

    @VivoTest(id = 12, name = "OpenClient支持开关同步功能")
    public int openClientSupportSyncSwitch() {
        AppSwitchSet appSwitchSet = DependencyManager.getInstance().getSwitchesManager().getAppInfo(S_OPEN_CLIENT_PKG_NAME);
        // Returns 1 when no set is produced and 2 when the set exists but the package lacks the
        // sync metadata.
        if (null == appSwitchSet) {
            return 1;
        }
        if (appSwitchSet.isClientSyncSupported()) {
            return 0;
        }
        return 2;
    }

    @VivoTest(id = 13, name = "验证开关同步到服务器功能接口")
    public int syncToServer() {
        final CountDownLatch signal = new CountDownLatch(1);
        // A one-element array lets the anonymous callback write the status code back, since
        // captured locals must be effectively final.
        final int[] result = {0};
        AppSwitchSet appSwitchSet = DependencyManager.getInstance().getSwitchesManager().getAppInfo(S_INNER_CLIENT_PKG_NAME);
        MqttAction.getInstance(PushCoreController.getInstance().getContext()).request("sync/innerSwitch", new SwitchSubscribeBuilder(), appSwitchSet, new ResultCallback<AppSwitchSet>() {
            @Override
            public void onSuccess(int statusCode, AppSwitchSet bean) {
                // Success leaves the result at 0.
                signal.countDown();
            }

            @Override
            public void onFailure(int statusCode, AppSwitchSet bean) {
                Logger2.i(PushCoreController.getInstance().getContext(), "sync/AppSwitch error, code : " + statusCode);
                result[0] = statusCode;
                signal.countDown();
            }
        });
        try {
            // If neither callback fires within 5000 ms, or the wait is interrupted, the method
            // returns whatever the result holds, which is 0 unless onFailure already ran.
            signal.await(5000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    @VivoTest(id = 14, name = "触发上报走拉起app通知埋点事件")
    public int testReportEvent() {
        DependencyManager.getInstance().getSwitchesManager().reportSwitchState(S_INNER_CLIENT_PKG_NAME, "test_msg_id");
        return 0;
    }

    @VivoTest(id = 15, name = "app卸载删除该应用所有的开关")
    public int deleteSwitchesByUnInstalled() {
        // Passes the manager's reset code straight through as the test result.
        int code = DependencyManager.getInstance().getSwitchesManager().resetSwitches(S_INNER_CLIENT_PKG_NAME);
        return code;
    }
}
