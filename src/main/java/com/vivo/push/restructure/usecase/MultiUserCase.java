/*
 * Checks that trigger shield-info collection and app reporting. Each calls into the engine and
 * returns 0 unconditionally, so a run passes whenever no exception is thrown. The two collection
 * checks differ only in the value of t in the JSON passed to handleShieldReport: 1 in one and 2 in
 * the other.
 */
package com.vivo.push.restructure.usecase;

import android.content.Context;

import app.push.DependencyManager;

import app.push2.PushReportClient;

import com.vivo.push.restructure.PushCoreController;
import com.vivo.vivoannotations.VivoTest;
import com.vivo.vivoannotations.VivoUseCase;

@VivoUseCase(name = "应用分身相关用例")
public class MultiUserCase {

    @VivoTest(name="收集vPush屏蔽信息")
    public int collectVpushShieldInfos() {
        Context context = PushCoreController.getInstance().getContext();

        String json = "{\n" +
                "\t\"t\": 1\n" +
                "}";
        DependencyManager.getInstance().getMainController().handleShieldReport(context, json, 0);
        return 0;
    }

    @VivoTest(name = "收集全量屏蔽信息")
    public int collectAllShieldInfos() {
        Context context = PushCoreController.getInstance().getContext();

        String json = "{\n" +
                "\t\"t\": 2\n" +
                "}";
        DependencyManager.getInstance().getMainController().handleShieldReport(context, json, 0);
        return 0;
    }

    @VivoTest(name = "测试应用上报功能")
    public int testAppReport() {
        // Restarts push through PushReportClient. Whatever the report does, the result is 0.
        PushReportClient.getInstance().restartPush();
        return 0;
    }
}
