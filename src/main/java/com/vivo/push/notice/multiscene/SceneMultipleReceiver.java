/*
 * Turns system broadcasts into SceneMultipleManager calls. A headset plug state drives onScreenOn
 * or onScreenOff, and a Bluetooth headset connection state drives the charging connected or
 * disconnected calls. Power connected and battery okay both trigger scene type 7, Bluetooth ACL
 * connect and disconnect go to the scene type 8 handlers, and a connectivity change goes to scene
 * type 9. A null intent or empty action is logged and dropped, and unmatched actions are only
 * logged.
 */
package com.vivo.push.notice.multiscene;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import push.scene2.SceneMultipleManager;

import app.util2.Logger2;

/**
 * 系统广播监听
 */
public class SceneMultipleReceiver extends BroadcastReceiver {
    private static final String TAG = "SceneMultipleReceiver";

    /**
     * 有系统广播，通知
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            Logger2.error(TAG, "onReceive intent == null");
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Logger2.error(TAG, "onReceive action isEmpty");
            return;
        }
        if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            int state;
            // Without a "state" extra no manager call is made, only an error log.
            if (intent.hasExtra("state")) {
                state = intent.getIntExtra("state", 0);
                // Example: state 1 calls onScreenOn, while 0, or any other value such as 2, calls
                // onScreenOff.
                switch (state) {
                    case 0:
                        //拔出
                        SceneMultipleManager.getInstance().onScreenOff();
                        break;
                    case 1:
                        //插入
                        SceneMultipleManager.getInstance().onScreenOn();
                        break;
                    default:
                        SceneMultipleManager.getInstance().onScreenOff();
                        break;
                }
                Logger2.info(TAG, "onReceive action_headset_plug state::" + state);
            } else {
                Logger2.error(TAG, "onReceive intent.hasExtra no");
            }
        } else
        if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            //蓝牙 连接状态
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
            // A missing extra reads as -1 and falls to the default branch. The default branch also
            // catches intermediate states such as connecting, and every one of them is treated as
            // disconnected.
            switch (state) {
                case BluetoothHeadset.STATE_CONNECTED:
                    SceneMultipleManager.getInstance().onChargingConnected();
                    break;
                case BluetoothHeadset.STATE_DISCONNECTED:
                    SceneMultipleManager.getInstance().onChargingDisconnected();
                    break;
                default:
                    SceneMultipleManager.getInstance().onChargingDisconnected();
                    break;
            }
            Logger2.info(TAG, "onReceive bluetooth state ::" + state);
        } else
        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            //连接电源
            SceneMultipleManager.getInstance().triggerSceneType7();
            Logger2.info(TAG, "onReceive connect power");
        } else
        if (action.equals(Intent.ACTION_BATTERY_OKAY)) {
            //电量足够
            SceneMultipleManager.getInstance().triggerSceneType7();
            Logger2.info(TAG, "onReceive battery ok");
        } else
        if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            //连接蓝牙
            SceneMultipleManager.getInstance().handleSceneType8();
            Logger2.info(TAG, "onReceive blue device connect");
        } else
        if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            //蓝牙设备断开
            SceneMultipleManager.getInstance().handleSceneType8Repeat();
            Logger2.info(TAG, "onReceive blue device disconnect");
        } else
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            //网络改变环境，网络切换
            SceneMultipleManager.getInstance().handleSceneType9();
            Logger2.info(TAG, "onReceive connect network action manager");
        } else {
            Logger2.info(TAG, "onReceive other action" + action);
        }
    }
}
