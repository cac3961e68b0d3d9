/*
 * Listens for the configuration-update broadcast whose action ends in "_PushEngine" and passes the
 * string identifiers it carries to a ConfigUpdateHandler. register must be called before any
 * broadcast can arrive. onReceive checks the intent and its action, then reads the "identifiers"
 * string array. It posts the handler call onto the common thread pool, so the receiver returns at
 * once. Nothing reaches the handler when the handler is null or the array is null or empty.
 */
package com.vivo.push.restructure.config.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.push.config.ConfigUpdateHandler;

import java.util.Arrays;

import app.util2.Logger2;
import app.util2.ThreadPools;

public class PushConfigReceiver extends BroadcastReceiver {

  /**
   * Gets the updated identifiers; when null, broadcasts are only logged and dropped.
   */
  private ConfigUpdateHandler listener;

  public PushConfigReceiver(ConfigUpdateHandler listener) {
    this.listener = listener;
  }

  public void register(Context context) {
    try {
      IntentFilter intentFilter = new IntentFilter("com.vivo.daemonService.unifiedconfig.update_finish_broadcast" + "_"
          + "PushEngine");
      // From API 26 the flags overload is used, marking the receiver exported so broadcasts sent
      // from other processes can reach it; older releases only offer the two-argument form.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.registerReceiver(this, intentFilter, Context.RECEIVER_EXPORTED);
      } else {
        context.registerReceiver(this, intentFilter);
      }
      Logger2.debug("PushConfigReceiver", "注册配置监听成功");
    } catch (Exception e) {
      Logger2.error("PushConfigReceiver", "注册配置广播失败");
      Logger2.printStackTrace("PushConfigReceiver", e);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger2.debug("PushConfigReceiver", "收到配置监听广播");
    if (intent == null) {
      Logger2.debug("PushConfigReceiver", "收到配置监听广播, 传入intent参数有误");
      return;
    }

    String action = intent.getAction();
    if (action == null) {
      Logger2.debug("PushConfigReceiver", "收到配置监听广播, 传入intent参数有误");
      return;
    }
    // The label repeats the concatenated action from register; both strings must change together
    // or matching broadcasts fall through and are ignored.
    switch (action) {
      case "com.vivo.daemonService.unifiedconfig.update_finish_broadcast"
          + "_"
          + "PushEngine":

        String[] identifiers = getIdentifiers(intent);
        Logger2.debug("PushConfigReceiver", "identifiers:" + Arrays.toString(identifiers));
        if (listener != null && identifiers != null && identifiers.length > 0) {
          Runnable task = new Runnable() {
            @Override
            public void run() {
              listener.onConfigUpdated(identifiers);
            }
          };
          // The handler runs on a pool thread rather than the thread that delivered the broadcast.
          ThreadPools.runOnCommonThreadPool(task);
        }
        break;
    }
  }

  /**
   * A failed read yields null instead of an exception, which onReceive treats the same as a
   * missing array.
   */
  private static String[] getIdentifiers(Intent intent) {
    try {
      return intent.getStringArrayExtra("identifiers");
    } catch (Exception e) {
      Logger2.printStackTrace("PushConfigReceiver", e);
      return null;
    }
  }

}
