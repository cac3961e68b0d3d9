/*
 * Self-test cases for heartbeat behaviour. Most of them forward one action to the provider
 * returned by DependencyManager's getRelyProvider and report 0 unconditionally, so their result
 * shows only that the call returned without throwing. The context is taken from PushCoreController
 * once, at construction, so the controller must hold a context before an instance is made. The
 * static-strategy case checks device state first, and the ping case waits on an MQTT publish
 * callback with a timeout.
 */
package com.vivo.push.restructure.usecase;

import android.content.Context;

import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.sdk.BatteryReceiver;
import com.vivo.vivoannotations.VivoTest;
import com.vivo.vivoannotations.VivoUseCase;

import ad.util.MqttAction;
import app.platform.NetworkUtil;
import app.push.DependencyManager;
import mqtt.MqttActionListener;
import mqtt.MqttToken;
import push.scene2.DeviceStateUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@VivoUseCase(name = "心跳策略相关用例")
public class HbStrategyUseCase {
    private Context mContext;

    public HbStrategyUseCase() {
        mContext = PushCoreController.getInstance().getContext();
    }

    @VivoTest(id = 1, name = "启动心跳任务")
    public int startHeartBeat() {
        DependencyManager.getInstance().getRelyProvider().onConnected(NetworkUtil.getNetworkId(), null);

        return 0;
    }

    @VivoTest(id = 2, name = "停止心跳任务")
    public int stopHeartBeat() {
        DependencyManager.getInstance().getRelyProvider().stopHeart();

        return 0;
    }

    @VivoTest(id = 3, name = "切换到亮屏策略")
    public int changeToScreenOnStrategy() {
        DependencyManager.getInstance().getRelyProvider().onScreenStatusChanged();

        return 0;
    }

    @VivoTest(id = 4, name = "切换到充电策略")
    public int changeToBatteryPowerStrategy() {
        DependencyManager.getInstance().getRelyProvider().onBatteryChanged();

        return 0;
    }

    @VivoTest(id = 5, name = "切换到静态策略")
    public int changeToStaticStrategy() {
        // Only when the screen is off and no power is connected does the case call
        // onBatteryChanged and pass; in any other state it returns 1 without calling the provider.
        if (!DeviceStateUtils.isScreenOn(mContext) && !BatteryReceiver.getInstance().isPowerConnected()) {
            DependencyManager.getInstance().getRelyProvider().onBatteryChanged();
            return 0;
        } else {
            return 1;
        }
    }

    @VivoTest(id = 6, name = "发起心跳请求")
    public int doHbPing() {
        final CountDownLatch latch = new CountDownLatch(1);
        // -1: no answer within the timeout, 0: success, 1: failure
        final int[] code = {-1};
        // Publishes with a 5000 ms timeout; the listener writes into the one-element code array
        // because locals captured by the anonymous class must be effectively final.
        MqttAction.getInstance(PushCoreController.getInstance().getContext())
                .publishWithTimeout(new MqttActionListener() {
                    @Override
                    public void onSuccess(MqttToken asyncActionToken) {
                        code[0] = 0;
                        latch.countDown();
                    }

                    @Override
                    public void onFailure(MqttToken asyncActionToken, Throwable exception) {
                        code[0] = 1;
                        latch.countDown();
                    }
                }, 5000L);
        try {
            // Also waits at most 5000 ms; the boolean from await is ignored, so a timeout leaves
            // code at -1, and a callback arriving after the wait no longer changes the returned
            // value.
            latch.await(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return code[0];
    }
}
