/*
 * An IntentService that, for each intent it handles, initializes MonitorIndex's builder with the
 * delegated application context and fetches its default instance; it ignores the intent's contents
 * and prints any exception.
 */
package com.vivo.push.stat.monitor;

import android.app.IntentService;
import android.content.Intent;

import com.vivo.pushcommon.util.reflect.ContextDelegate;

import app.monitor.MonitorIndex;

public class MonitorIntentService extends IntentService {
    public MonitorIntentService() {
        super("MonitorIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            MonitorIndex.getBuilder().init(ContextDelegate.getContext(getApplicationContext())).getDefaultInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
