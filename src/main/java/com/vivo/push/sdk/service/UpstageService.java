/*
 * Runs push commands for debug machines only, by bind or by start intent. Both paths require the
 * caller bundle to pass the channel manager's verifyCallerBinder, and the named client package to
 * pass DebugMachineChecker. Only then is a PushRequest built and handed to
 * PushServer.dispatchCommand synchronously. Neither path checks whether the push core may start.
 */
package com.vivo.push.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import app.push.DependencyManager;
import app.util2.Logger2;

import com.vivo.push.PushServer;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.util.reflect.ContextDelegate;
import com.vivo.vms.IPCCallback;
import com.vivo.vms.IPCInvoke;

import push.message.PushRequest;

import debug.DebugMachineChecker;

public class UpstageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new IPCInvoke.Stub() {

            @Override
            public Bundle asyncCall(Bundle bundle, IPCCallback callback) {
                if (bundle == null) {
                    Context context = ContextDelegate.getContext(getApplicationContext());
                    Logger2.i(context, "upstage asyncCall error : bundle is null");
                    return null;
                }
                Context context = ContextDelegate.getContext(getApplicationContext());
                // Only a bundle accepted by verifyCallerBinder proceeds; a rejected one only logs,
                // and asyncCall returns null in every case.
                if (DependencyManager.getInstance().getChannelManager().verifyCallerBinder(bundle, context)) {
                    // get the calller's uid
                    int uid = Binder.getCallingUid();
                    // get the user's id
                    int userId = DependencyManager.getInstance().getPushCallback().getUserId(uid);
                    Logger2.d("UpstageService", "bind Service uid=" + uid + " ; userId=" + userId);

                    String pkgname = bundle.getString("client_pkgname");
                    if (DebugMachineChecker.getInstance().isDebugMachine(context, pkgname)) {
                        // The request is built from client_pkgname, this package as target and the
                        // user id mapped from the calling uid, then dispatched on the binder
                        // thread.
                        PushServer.getInstance().dispatchCommand(ContextDelegate.getContext(getApplicationContext()), new PushRequest(pkgname, getPackageName(), bundle, userId));
                    } else {
                        Logger2.error("UpstageService", "not DebugMachine so not excute PushModeCommand," +
                                "ResetCommand,PushDebugCommand ");
                    }
                } else {
                    Logger2.error("UpstageService", "checkCallingSourceIsRight is fail ");
                }
                return null;
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only seeds the shared controller context if none is set.
        if (PushCoreController.getInstance().getContext() == null) {
            PushCoreController.getInstance().setContext(getApplicationContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.d("UpstageService", "UpstageService -- onStartCommand");

        // intent impossible to be empty, in case of unusual processing
        if (intent == null) {
            Logger2.d("UpstageService", "UpstageService -- onStartCommand intent is NULL");
            // Rejected starts call stopSelf, except an unparsable request or empty package name,
            // which returns without stopping.
            this.stopSelf();
            return Service.START_NOT_STICKY;
        }

        final PushRequest request = PushRequest.parse(intent);

        // confirm if the pkgname is empty
        if (request == null || TextUtils.isEmpty(request.getPkgName())) {
            Logger2.error("UpstageService", "bundleWapper is illegality");
            return Service.START_NOT_STICKY;
        }

        Context context = ContextDelegate.getContext(getApplicationContext());
        Bundle bundle = intent.getExtras();
        // Start intents are verified through their extras, the same check the bind path applies to
        // its bundle.
        if (bundle == null || !DependencyManager.getInstance().getChannelManager().verifyCallerBinder(bundle, context)) {
            Logger2.error("UpstageService", "checkCallingSourceIsRight is fail ");
            this.stopSelf();
            return Service.START_NOT_STICKY;
        }
        if (!DebugMachineChecker.getInstance().isDebugMachine(context, request.getPkgName())) {
            Logger2.error("UpstageService", "not DebugMachine so not excute PushModeCommand," +
                    "ResetCommand,PushDebugCommand ");
            this.stopSelf();
            return Service.START_NOT_STICKY;
        }

        // this service is the request's target
        request.setTargetPackage(this.getPackageName());
        // Dispatch runs inline on the main thread, and stopSelf follows at once, so the service
        // does not stay started after one command even though START_STICKY is returned.
        PushServer.getInstance().dispatchCommand(context, request);
        this.stopSelf();
        return Service.START_STICKY;
    }
}
