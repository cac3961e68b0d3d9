/*
 * Boots the push service process: it wires up shared contexts and routing, installs a crash
 * handler, and starts the push engine once the user has agreed to the service agreement. If
 * agreement is missing at startup, two paths watch for it: a content observer on the agreement URI
 * and a 5-second poll on the core scheduler's handler. Both paths share the serviceExplainAgreed
 * flag, so only the first to see agreement calls startPushEngine and stops the poll.
 */
package com.vivo.pushservice;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushservice.core.internal.PushEngineProxy;

import app.router2.AppModuleRouter;
import app.config.DeviceUtils;
import app.config.PushContext;
import app.engine.CoreTaskScheduler;
import app.engine.PushEngineCoreManager;
import app.fbe.FbeAdapterManager;
import app.report4.ReportManager;
import app.router.ModuleRouter;
import app.util2.AppLogger;
import app.util2.StringUtils;

/**
 * pushengine 服务Application
 */
public class PushEngineApplication extends Application implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "PushEngineApplication";
    /**
     * Assigned in onCreate, so getMainHandler returns null before that runs.
     */
    private static Handler mainHandler;
    private static Application application;
    //内部类，隐私协议变更的内容观察者
    private ContentObserver deviceProObserver = null;
    //轮询用户是否同意服务协议的任务
    private Runnable startTimerTask = null;
    /**
     * Set to true by whichever of the timer or the observer first sees agreement; both check it
     * before starting the engine.
     */
    private boolean serviceExplainAgreed;
    /**
     * Holds the handler that was installed before onCreate replaced it, so crashes the proxy does
     * not claim still reach it.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    public static Application getInstance() {
        return application;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Android calls this before onCreate, so these context setups are already in place when
     * onCreate registers modules.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        AppLogger.debug(TAG, "attachBaseContext: init PushEngineUtils.context.");
        //初始化Context相关信息
        PushContext.getInstance(context);
        //初始化context
        AppModuleRouter.getInstance().initBaseContext(context);
        // The core's fallback context, for core classes used before PushCoreController.init.
        PushCoreController.getInstance().setProvideContext(context);
    }

    /**
     * Does nothing when PushLifecycle is disabled; on API 24 and above it starts the FBE migration
     * instead of calling initPushEngine(0L) directly.
     */
    public void startPushEngine() {
        if (PushLifecycle.isEnabled()) {
            // FBE相关
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FbeAdapterManager.getInstance().startMigration();
            } else {
                //初始化推送引擎
                PushEngineCoreManager.getInstance().initPushEngine(0L);
            }
        }
    }

    public void startAgreementTimer() {
        // The runnable reposts itself before checking, so without the removeCallbacks below it
        // would keep running every 5000 ms even after agreement.
        startTimerTask = new Runnable() {
            @Override
            public void run() {
                //每隔5秒重新执行一次
                CoreTaskScheduler.getHandler().postDelayed(this, 5000L);
                //判断用户是否同意服务协议
                boolean isUserServiceExplainAgree = DeviceUtils.isSetupOrAgreed();
                AppLogger.info(TAG, "pushStartTimer isUserServiceExplainAgree = " + isUserServiceExplainAgree);
                // The flag check stops a second engine start when the observer has already handled
                // agreement.
                if (isUserServiceExplainAgree && !serviceExplainAgreed) {
                    serviceExplainAgreed = true;
                    //启动推送引擎
                    startPushEngine();
                    //停止计时
                    CoreTaskScheduler.getHandler().removeCallbacks(this);
                }
            }
        };
        // A delay of 0 makes the first check happen as soon as the scheduler's handler gets to it,
        // not 5 seconds later.
        CoreTaskScheduler.getHandler().postDelayed(startTimerTask, 0L);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.info(TAG, "onCreate");

        // Read before setDefaultUncaughtExceptionHandler(this) runs; otherwise this class would
        // capture itself and the old handler would be lost.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置默认的未捕获异常处理程序(如果有异常，会交给本类的uncaughtException方法进行处理)
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Must be set before the next line, which reads the main looper through it.
        application = this;
        //创建主线程消息执行者
        mainHandler = new Handler(application.getMainLooper());
        //注册PushEngineProxy
        ModuleRouter.getInstance().registerPushInterface(PushEngineProxy.getInstance());
        ModuleRouter.getInstance().registerPushInterfaceAsUser(PushEngineProxy.getInstance());

        AppModuleRouter.getInstance().initHandler(getMainHandler());
        //初始化context
        AppModuleRouter.getInstance().initBaseContext(getApplicationContext());

        //判断用户是否同意隐私协议
        boolean isServiceExplainAgreeFlag = DeviceUtils.isSetupOrAgreed();
        AppLogger.info(TAG, "onCreate isUserServiceExplainAgree: " + isServiceExplainAgreeFlag);
        // When agreement is missing, the observer is built with mainHandler, so onChange runs on
        // the main thread while the poll runs on the scheduler's handler.
        if (!isServiceExplainAgreeFlag) {
            //获取隐私变更的uri
            Uri agreementUri = DeviceUtils.getAgreementUri();
            //创建监听器
            deviceProObserver = new PushEngineApplication.DeviceProObserver(mainHandler);
            //启动轮询计时
            startAgreementTimer();

            // If registration throws, the error is only logged and the 5-second poll remains the
            // sole way to detect agreement.
            try {
                //注册隐私变更的监听器
                application.getContentResolver().registerContentObserver(agreementUri, true, deviceProObserver);
            } catch (Exception e) {
                AppLogger.error(TAG, StringUtils.join("mDeviceProObserver register fail!!!"), e);
            }
            //如果用户同意了服务协议
        } else {
            //启动推送引擎
            startPushEngine();
        }
        AppLogger.info(TAG, "onCreate finish");
    }

    //处理线程因未被捕获(uncaught)的异常而终止的情况
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        AppLogger.error(TAG, StringUtils.join("uncaughtException!!! pid:", android.os.Process.myPid()), throwable);
        // In the reporting branch the process is killed right after the report, so the earlier
        // default handler is never called; if there is no earlier handler and the proxy declines,
        // the exception is only logged.
        if (PushEngineProxy.getInstance().shouldOpenUncaughtExceptionHandler()) {
            //交给ReportManager处理未捕获的异常
            ReportManager.getInstance().reportUncaughtException(thread, throwable);
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (defaultExceptionHandler != null) {
            //交给原默认处理程序处理异常
            defaultExceptionHandler.uncaughtException(thread, throwable);
        }
    }

    //内部类，用于隐私协议变更通知
    private class DeviceProObserver extends ContentObserver {
        public DeviceProObserver(Handler handler) {
            super(handler);
        }

        /**
         * Returns early for a null URI or path, for paths containing neither agreement key, and
         * once agreement has already been handled.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            AppLogger.debug(TAG,"onChange = " + uri);
            //只处理隐私协议变更的uri
            if (uri == null || uri.getPath() == null || (!uri.getPath().contains("service_explain_agree") && !uri.getPath().contains("service_explain_agreement_agree"))
                    || serviceExplainAgreed) {
                return;
            }
            boolean isUserServiceExplainAgree = DeviceUtils.isSetupOrAgreed();
            AppLogger.info(TAG, "DeviceProObserver agree = " + isUserServiceExplainAgree);
            //判断是否同意服务协议
            if (isUserServiceExplainAgree) {
                // Setting the flag and then removing startTimerTask stops further polling; the
                // observer stays registered but returns early on later changes.
                serviceExplainAgreed = true;
                //停止计时
                CoreTaskScheduler.getHandler().removeCallbacks(startTimerTask);
                //启动推送引擎
                startPushEngine();
            }
        }

    }
}
