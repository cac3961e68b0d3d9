/*
 * Main push service entry, reached both by binding and by start intents. Bound callers get an
 * IPCInvoke stub whose asyncCall checks readiness, then resolves and verifies the caller package,
 * initializes the service and processes a PushRequest synchronously on the binder thread. Start
 * intents are parsed into a request processed on the common thread pool, or, with a stop flag from
 * an allowed caller, trigger a posted destroy that may kill the process. Every entry gates on
 * checkAndInitPushService. The static needsRestart, set on destroy, makes the next bind call
 * refresh the registrar.
 */
package com.vivo.push.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import app.innet.AppInNetReporter;
import app.message.OfflineMessage;
import app.push.DependencyManager;
import app.report.ReporterCenter;
import app.timer.TimerManager;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.ThreadPools;
import app.crypto.CallerPackageUtils;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.PushServer;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.util.reflect.ContextDelegate;
import com.vivo.vms.IPCCallback;
import com.vivo.vms.IPCInvoke;

import registrar.PushRegistrar;

import java.util.Arrays;
import java.util.HashMap;

import push.manager.PushServiceInitManager;
import push.message.PushRequest;

/**
 * [ClassName]: [PushService]<BR>
 * [Description]: [启动service的入口]<BR>
 *
 */
public class PushService extends Service {

    // the field if should restart
    private static volatile boolean needsRestart = false;

    // when exit, mode is process or service
    private int exitMode = 1;

    /**
     * Resolved in onCreate; each entry point returns early while it is null.
     */
    private Context context;


    @Override
    public IBinder onBind(Intent intent) {
        // In the abe adapter package no binder is returned, so bind calls there get no IPCInvoke
        // interface.
        if ("com.vivo.abe".equals(getPackageName())) {
            Logger2.info("PushService", "abe adapter -- onBind");
            return null;
        } else {
            return new IPCInvoke.Stub() {

                @Override
                public Bundle asyncCall(Bundle bundle, IPCCallback callback) {
                    Logger2.d("PushService", "PushService -- check init on bind");
                    // Calls arriving before the core may start are dropped, not queued. asyncCall
                    // returns null on every path, so callers get no reply bundle.
                    if (!checkAndInitPushService()) {
                        Logger2.d("PushService", "PushService -- wait for engine");
                        return null;
                    }

                    Logger2.d("PushService", "PushService -- start on bind");

                    if (PushService.this.context == null) {
                        Logger2.d("PushService", "asyncCall error : context is null");
                        return null;
                    }

                    if (bundle == null) {
                        Logger2.i(PushService.this.context,
                                "asyncCall error : bundle is null");
                        return null;
                    }

                    // get the calller's uid
                    int ipcUid = Binder.getCallingUid();
                    // Calling uid and pid are read on the binder thread inside the transaction, so
                    // they identify the remote caller.
                    int ipcPid = Binder.getCallingPid();

                    // get the user's id
                    int userId = DependencyManager.getInstance().getPushCallback().getUserId(ipcUid);
                    Logger2.info("PushService", "bind Service uid=" + ipcUid + " ; userId=" + userId);

                    String[] pkgList = CallerPackageUtils.getPackagesForCaller(PushService.this.context, ipcPid, ipcUid);

                    // When the caller's packages are known, client_pkgname must be one of them;
                    // with a null list the check is skipped and the bundle value is used.
                    String pkgnameInBundle = bundle.getString("client_pkgname");
                    // 判断调用方和传递数据中的packagename是否一致
                    if (pkgList != null && !Arrays.asList(pkgList).contains(pkgnameInBundle)) {
                        Logger2.error("PushService", "not legal binder source");
                        return null;
                    }

                    String pkgname;

                    // A single caller package wins over the bundle value. With several, e.g. a
                    // shared uid with packages a and b and bundle b, the check above already
                    // ensured b is among them, and b is used.
                    if (pkgList != null && pkgList.length == 1) {
                        pkgname = pkgList[0];
                    } else {
                        Logger2.i(PushService.this.context, "asyncCall error : pkgList is " + Arrays.toString(pkgList));
                        pkgname = pkgnameInBundle;
                    }
                    // An empty name skips processing but still falls through to the restart check
                    // below.
                    if (TextUtils.isEmpty(pkgname)) {
                        Logger2.error("PushService", "asyncCall error : pkgname is null");
                    } else {
                        // shutdownEngine initializes the service, runs the in-net report check and
                        // sets state 5, so the request runs after initialization.
                        shutdownEngine();

                        PushRequest request = new PushRequest(pkgname, PushService.this.getPackageName(), bundle, userId);

                        // A request already running is rejected, and this early return also skips
                        // the needsRestart refresh.
                        if (PushServer.getInstance().isCommandRunning(request)) {
                            Logger2.info("PushService", "onBind not support click event!!!");
                            return null;
                        }
                        // execute the command
                        Logger2.d("PushService", "sendPushCommand bind");
                        PushServer.getInstance().processCommand(request);
                    }
                    // needsRestart is static and set by onDestroy. After this service is destroyed
                    // and recreated in the same process, the first bind call reaching here
                    // refreshes the registrar once and clears the flag.
                    if (needsRestart) {
                        needsRestart = false;
                        PushRegistrar.refresh();
                    }
                    return null;
                }
            };
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger2.d("PushService", "PushService -- check init on create");
        this.context = ContextDelegate.getContext(getApplicationContext());
        if (PushCoreController.getInstance().getContext() == null) {
            PushCoreController.getInstance().setContext(getApplicationContext());
        }
        //错误码实在PushService的checkAndInitPushService中的
        if (checkAndInitPushService()) {
            Logger2.d("PushService", "PushService -- onCreate");
            // Initialization is posted to the common pool so onCreate returns without waiting;
            // when the core may not start yet, error "1" is recorded instead.
            postCommand(1);
        } else {
            Logger2.d("PushService", "PushService -- wait for engine");
            AppInNetReporter.getInstance().recordError("1");
        }
    }

    @Override
    public void onDestroy() {
        Logger2.d("PushService", "PushService -- onDestroy");
        needsRestart = true;
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger2.d("PushService", "PushService -- onStart");
        // The legacy onStart path reuses onStartCommand with zero flags and start id, discarding
        // its return value.
        onStartCommand(intent, 0, 0);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        int userId;

        // intent impossible to be empty, in case of unusual processing
        if (intent == null) {
            Logger2.d("PushService", "PushService -- onStartCommand intent is NULL");
            return Service.START_NOT_STICKY;
        }
        Logger2.d("PushService", "PushService -- check init on start command");
        if (!checkAndInitPushService()) {
            Logger2.d("PushService", "PushService -- wait for engine");
            return Service.START_NOT_STICKY;
        }
        Logger2.d("PushService", "PushService -- onStartCommand can start");
        if (context == null) {
            Logger2.d("PushService", "PushService -- onStartCommand context is NULL");
            return Service.START_NOT_STICKY;
        }
        // The abe adapter package consumes every start intent through CollectionUtils and never
        // processes push requests.
        if ("com.vivo.abe".equals(getPackageName())) {
            Logger2.info("PushService", "abe adapter -- onStartCommand");
            CollectionUtils.handleAbeCommand(context, intent);
            return Service.START_NOT_STICKY;
        }
        Logger2.d("PushService", "PushService -- onStartCommand");
        int stopServiceFlag;
        // Reading extras may throw while the bundle is unparcelled, so any failure is treated as
        // the absent value -1.
        try {
            stopServiceFlag = intent.getIntExtra("extra_stop_service_flag", -1);
        } catch (Exception e) {
            Logger2.info("PushService", "PushService -- getIntExtra error=" + e.getMessage());
            stopServiceFlag = -1;
        }

        // Any flag other than -1 makes this a stop request that never reaches command processing
        // and returns START_NOT_STICKY whether or not the caller is allowed. A flag of 2 later
        // kills the process; any other value only destroys the service.
        if (stopServiceFlag != -1) {
            if (isCallerAllowed()) {
                exitMode = stopServiceFlag;
                postCommand(2); // post a msg to start stop process
            }
            return Service.START_NOT_STICKY; // 用于开关push service
        }

        int userUid;
        try {
            userUid = intent.getIntExtra("doubleApp_uid", -1);
        } catch (Exception e) {
            Logger2.info("PushService", "PushService -- getIntExtra  userUid  error=" + e.getMessage());
            userUid = -1;
        }

        // doubleApp_uid is a uid, not a user id: -1 means the current user, and any other value is
        // mapped to its user through the push callback.
        if (userUid == -1) {
            // -1 for compatibility
            userId = PushInterfaceManager.getInstance().getMyUserId();
        } else {
            userId = DependencyManager.getInstance().getPushCallback().getUserId(userUid);
        }
        Logger2.info("PushService", "start Service uid=" + userUid + " ; userId=" + userId);

        final Bundle bundleWapper = intent.getExtras();

        // Parsing happens before the extras check, but a null bundle still ends the start before
        // the request is used.
        final PushRequest request = PushRequest.parseWithUser(intent, userId);
        if (bundleWapper == null) {
            Logger2.i(context, "bundle is null by " + intent);
            return Service.START_NOT_STICKY;
        }

        // confirm if the pkgname is empty
        if (request == null || TextUtils.isEmpty(request.getPkgName())) {
            Logger2.error("PushService", "bundleWapper is illegality");
            return Service.START_NOT_STICKY;
        }

        // Unlike the bind path, processing runs on the common pool, and the target package is set
        // to this service's package before the command runs.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            public void run() {
                PushService.this.shutdownEngine();
                if (PushServer.getInstance().isCommandRunning(request)) {
                    Logger2.info("PushService", "not support click event!!!");
                } else {
                    // this service is the request's target
                    request.setTargetPackage(PushService.this.getPackageName());

                    // execute the command
                    Logger2.d("PushService", "sendPushCommand");
                    PushServer.getInstance().processCommand(request);
                }
            }
        });
        // START_STICKY is returned only after a request was queued; every rejection above returns
        // START_NOT_STICKY.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        Logger2.d("PushService", "unBind");
        return super.onUnbind(intent);
    }

    /**
     * 初始化引擎并设置服务状态
     */
    private void shutdownEngine() {
        // Every command path calls this before processCommand, and onCreate posts it too, so
        // initService may run several times; state 5 is set after the in-net report check.
        PushServiceInitManager.getInstance().initService();
        "com.vivo.pushservice".equals(getPackageName());
        AppInNetReporter.getInstance().checkAndReport();
        PushCoreController.getInstance().setPushServiceState(5);
    }

    /**
     * 引擎的关闭，按退出模式结束进程
     */
    private void killProcess() {
        PushServiceInitManager.getInstance().destroyService();
        // Only exitMode 2 kills the process; the default 1 or any other stop flag leaves the
        // process running after destroyService.
        if (exitMode == 2) {
            try {
                Process.killProcess(Process.myPid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void postCommand(final int command) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {

            @Override
            public void run() {
                // Command 1 initializes; every other value, here 2 from a stop request, destroys
                // the service.
                if (command == 1) {
                    // shut down engine
                    shutdownEngine();
                } else {
                    // kill process
                    killProcess();
                }
            }

        });
    }

    // check if push service can init
    private boolean checkAndInitPushService() {
        // Only 0 lets callers proceed; 1082 also triggers core initialization, and any other code
        // just returns false.
        final int errorCode = PushCoreController.getInstance().checkCanInitPushService(getPackageName());
        if (errorCode == 0) {
            return true;
        } else if (errorCode == 1082) {
            PushCoreController.getInstance().init(getApplicationContext());
            // Unlike PushClickService, the report is scheduled on the handler timer with no delay
            // rather than sent inline, so this check returns without waiting for it; false is
            // still returned for 1082.
            TimerManager.getHandlerTimer().schedule(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("state", String.valueOf(PushCoreController.getInstance().getPushServiceState()));
                    params.put("event", String.valueOf(errorCode));
                    params.put("core_ver", String.valueOf(6800L));
                    OfflineMessage msg = new OfflineMessage("00075|050", params);
                    ReporterCenter.getInstance().report(msg);
                }
            }, 0L);
        }
        return false;
    }

    // check if caller can stop push service
    private boolean isCallerAllowed() {
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();
        Logger2.e("PushService", "onStartCommand caller uid=", uid, " ; pid=", pid);
        // A stop is allowed when the calling uid equals this process uid or when any of the
        // caller's packages equals this package name.
        if (uid != Process.myUid() && !containsOwnPackage(CallerPackageUtils.getPackagesForCaller(context, pid, uid))) {
            Logger2.e("PushService", "onStartCommand stop rejected, illegal caller uid=", uid);
            return false;
        }
        return true;
    }

    private boolean containsOwnPackage(String[] packages) {
        // A null package list counts as not containing this package.
        if (packages != null) {
            String ownPkg = getPackageName();
            for (String pkg : packages) {
                if (ownPkg.equals(pkg)) {
                    return true;
                }
            }
        }
        return false;
    }
}
