/*
 * Handles start intents that deliver push commands once the push core reports it may start. An
 * intent flagged as a button jump is handed whole to PushEntry. Any other intent is parsed into a
 * PushRequest for the resolved user and processed by PushServer. Both paths run on the common
 * thread pool, and the command path initializes the push service first. onCreate must run before
 * onStartCommand, because it sets the context the latter checks.
 */
package com.vivo.push.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import app.notification4.PushEntry;
import app.message.OfflineMessage;
import app.report.ReporterCenter;
import app.util2.Logger2;
import app.util2.ThreadPools;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.PushServer;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import java.util.HashMap;

import push.manager.PushServiceInitManager;
import push.message.PushRequest;

/**
 * PushService --- 投递cmd service
 *
 */
public class PushClickService extends Service {
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.d("PushClickService", "PushService -- check init on create");
        this.context = ContextDelegate.getContext(getApplicationContext());
        // Seeds the shared PushCoreController context only when none is set, so an earlier value
        // from another component is kept.
        if (PushCoreController.getInstance().getContext() == null) {
            PushCoreController.getInstance().setContext(getApplicationContext());
        }
    }

    @Override
    public void onDestroy() {
        Logger2.d("PushClickService", " -- onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger2.d("PushClickService", "PushService -- onStart");
        onStartCommand(intent, 0, 0);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        int userId;

        // intent impossible to be empty, in case of unusual processing
        if (intent == null) {
            Logger2.d("PushClickService", "-- onStartCommand intent is NULL");
            return Service.START_NOT_STICKY;
        }
        Logger2.d("PushClickService", "-- check init on start command");
        // A non-zero check result drops this intent instead of queueing it; the 1082 case starts
        // core init, so a later start can pass.
        if (!checkAndInitPushService()) {
            Logger2.d("PushClickService", "-- wait for engine");
            return Service.START_NOT_STICKY;
        }
        Logger2.d("PushClickService", "-- onStartCommand can start");
        if (this.context == null) {
            Logger2.d("PushClickService", "-- onStartCommand context is NULL");
            return Service.START_NOT_STICKY;
        }
        Logger2.d("PushClickService", "PushService -- onStartCommand");
        // A negative or missing intent_userId falls back to the current user id, so -1 resolves to
        // the own user while 10 is used as is.
        int userUid = intent.getIntExtra("intent_userId", -1);
        if (userUid < 0) {
            userId = PushInterfaceManager.getInstance().getMyUserId();
        } else {
            userId = userUid;
        }

        int ifButton = intent.getIntExtra("btn_jump", 0);

        // btn_jump equal to 1 bypasses request parsing and the package name check; PushEntry
        // receives the raw intent.
        if (ifButton == 1) {
            ThreadPools.runOnCommonThreadPool(new Runnable() {
                @Override
                public void run() {
                    new PushEntry().dispatch(intent);
                }
            });
            return Service.START_STICKY;
        }

        final Bundle bundleWapper = intent.getExtras();

        final PushRequest request = PushRequest.parseWithUser(intent, userId);
        if (bundleWapper == null) {
            Logger2.i(this.context, "bundle is null by " + intent);
            return Service.START_NOT_STICKY;
        }

        // confirm if the pkgname is empty
        if (request == null || TextUtils.isEmpty(request.getPkgName())) {
            Logger2.error("PushClickService", "bundleWapper is illegality");
            return Service.START_NOT_STICKY;
        }

        // Initialization runs before processCommand on the same worker thread, so initService has
        // returned before the command is processed.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            public void run() {
                PushClickService.this.flushEngine();

                // this service is the request's target
                request.setTargetPackage(PushClickService.this.getPackageName());

                PushServer.getInstance().processCommand(request);
            }
        });
        return Service.START_STICKY;
    }


    /**
     * 引擎的初始化
     */
    private void flushEngine() {
        PushServiceInitManager.getInstance().initService();
    }

    // check if push service can init
    private boolean checkAndInitPushService() {
        // Only 0 lets the start proceed. For 1082 the core is initialized, and a report with the
        // service state, the code and a fixed core version is sent at once on this thread, yet
        // false is still returned. Every other code returns false with no action.
        int errorCode = PushCoreController.getInstance().checkCanInitPushService(getPackageName());
        if (errorCode == 0) {
            return true;
        } else if (errorCode == 1082) {
            PushCoreController.getInstance().init(getApplicationContext());
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("state", String.valueOf(PushCoreController.getInstance().getPushServiceState()));
            params.put("event", String.valueOf(errorCode));
            params.put("core_ver", String.valueOf(6800L));
            OfflineMessage msg = new OfflineMessage("00075|050", params);
            ReporterCenter.getInstance().report(msg);
        }
        return false;
    }
}
