/*
 * Bound service that ties its lifecycle to the SystemUiCallback singleton: onCreate starts it,
 * onDestroy stops it, and every bind returns that singleton's binder, so all clients share one
 * binder.
 */
package com.vivo.pushservice.core.external;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import push.systemui.SystemUiCallback;

public class PushEngineService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        SystemUiCallback.getInstance().create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SystemUiCallback.getInstance().destroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return SystemUiCallback.getInstance().getBinder();
    }
}
