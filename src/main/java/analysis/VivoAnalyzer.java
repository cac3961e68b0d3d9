/*
 * Reports analytics events through two platform classes reached only by reflection. getInstance
 * builds the singleton once and resolves EventTransfer and VivoCollectData. reportEvent then hands
 * each event to EventTransfer on a lazily started background HandlerThread and, when allowed, to
 * VivoCollectData.writeData on the caller's thread. A main-looper handler shuts the worker thread
 * down after a quiet period. It locks the same object as reportEvent, so thread creation and
 * shutdown never overlap.
 */
package analysis;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VivoAnalyzer {
    /**
     * These start as "unknown" from the static block and are replaced in initReflection only if
     * the EventTransfer lookups before them succeed.
     */
    private static String appVersionName;
    private static String appVersionCode;
    private static String appPackageName;
    private static VivoAnalyzer instance=null;
    private Object collectDataInstance=null;
    private Class<?> collectDataClass=null;
    private Method collectDataMethod=null;
    private Object transferInstance=null;
    private Class<?> transferClass=null;
    private Method singleEventMethod=null;
    private Handler vcodeHandler=null;
    /**
     * Runs on the main thread. Message 4097 removes every task still queued on the worker, quits
     * its looper and clears the field, so the next reportEvent starts a fresh thread. Events that
     * have not yet run at that point are dropped.
     */
    private final Handler uiHandler=new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what==4097) {
                Logger.logInfo("SecurityKey","vcode thread quit");
                synchronized (uiHandler) {
                    if (vcodeHandler!=null)
                    {
                        vcodeHandler.removeCallbacksAndMessages(null);
                        vcodeHandler.getLooper().quitSafely();
                        vcodeHandler=null;
                    }
                }
            }
        }
    };
    static {
        appPackageName=appVersionCode=appVersionName="unknown";
    }
    private VivoAnalyzer() {}
    public static VivoAnalyzer getInstance(Context context) {
        if (instance==null)
            synchronized (VivoAnalyzer.class) {
                if (instance==null)
                {
                    instance=new VivoAnalyzer();
                    if (!instance.initReflection(context))
                        Logger.logError("SecurityKey"," VivoAnalysis Reflect Failed");
                }
            }
        // Returns null whenever no VivoCollectData object was obtained, even if EventTransfer was
        // resolved, so callers must check for null. The lookup runs only once, so after a failed
        // lookup every later call also yields null.
        return (instance.collectDataInstance==null) ? null : instance;
    }
    private boolean initReflection(Context context) {
        try {
            // A failure here is only logged, and fields set before it keep their values. The
            // package and version reads come after the lookups, so on failure they stay "unknown".
            transferClass=Class.forName("com.vivo.vcodetransbase.EventTransfer");
            Method method=transferClass.getMethod("getInstance", new Class[0]);
            transferInstance=method.invoke(null);
            singleEventMethod=transferClass.getMethod("singleEvent", new Class[] { String.class, String.class, long.class, long.class, Map.class });
            appPackageName=context.getPackageName();
            appVersionCode=getVersionCode(context);
            appVersionName=getVersionName(context);
        } catch (Throwable throwable) {
            Logger.logException("SecurityKey","Error: " + throwable.getMessage(),throwable);
        }
        Class<?> clazz=null;
        try {
            // A missing VivoCollectData class returns false at once, before any construction is
            // tried.
            clazz=Class.forName("com.vivo.common.VivoCollectData");
        } catch (Exception exception) {
            Logger.logException("SecurityKey","Error: " + exception.getMessage(),exception);
            return false;
        }
        Method method=null;
        try {
            method=clazz.getMethod("getInstance", new Class[] { Context.class });
        } catch (Throwable throwable) {
            Logger.logException("SecurityKey","Error: " + throwable.getMessage(),throwable);
        }
        if (method!=null) {
            try {
                collectDataInstance=method.invoke(null, new Object[] { context });
                return true;
            } catch (Throwable throwable) {
                Logger.logException("SecurityKey","Error: " + throwable.getMessage(),throwable);
            }
        }
        // fall back to the constructor when getInstance is missing or fails
        try {
            Constructor<?> constructor=clazz.getDeclaredConstructor(new Class[] { Context.class });
            collectDataInstance=constructor.newInstance(new Object[] { context });
        } catch (Throwable throwable) {
            Logger.logException("SecurityKey","Error: " + throwable.getMessage(),throwable);
            return false;
        }
        return true;
    }
    private static String getVersionCode(Context context) {
        int i=0;
        try {
            PackageManager packageManager=context.getApplicationContext().getPackageManager();
            i=packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            Logger.logException("SecurityKey","Exception:" + exception.getMessage(),exception);
        }
        // Returns "0" when the package cannot be found.
        return Integer.toString(i);
    }
    private static String formatVcode(String value) {
        // Parses the event code as a decimal integer and offsets it, so "11310" becomes "F428|1".
        // A non-numeric code throws NumberFormatException, which the worker task catches and logs,
        // so that event is not sent.
        return "F428|" + (Integer.parseInt(value)-11309);
    }
    private static String getVersionName(Context context) {
        String str="";
        try {
            PackageManager packageManager=context.getApplicationContext().getPackageManager();
            str=packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            Logger.logException("SecurityKey","Exception:" + exception.getMessage(),exception);
        }
        return str;
    }
    //将事件数据发送至分析平台
    public void reportEvent(boolean collectEnabled, final String eventGroup, final String eventCode,
                            long timestamp, long dataValue, long dataExtra, int dataFlag, HashMap<String, String> eventParams)
    {
        final  long eventTimestamp=timestamp;
        // The copy is made on the caller's thread, which fixes the parameters at call time. Later
        // changes to eventParams by the caller do not reach the transfer event.
        final HashMap<String, String> params=(eventParams==null) ? null : new HashMap<String, String>(eventParams);
        if (transferInstance!=null && singleEventMethod!=null)
        {
            // Removing the pending quit message here and re-sending it below restarts the idle
            // timer on every event, so the worker stops only after a full quiet period.
            uiHandler.removeMessages(4097);
            Runnable task= new Runnable() {
                private Object[] getData() {
                    // Only the event code, timestamp and parameters vary. eventGroup, dataValue,
                    // dataExtra and dataFlag are not passed to EventTransfer, and the fourth
                    // argument is always 0.
                    return new Object[]{
                            "F428",
                            formatVcode(eventCode),
                            eventTimestamp,
                            (long) 0,
                            params };
                }

                @Override
                public void run() {
                    try {
                        Object[] objects=getData();
                        // These keys are written into a copy of the caller's map, on the worker thread,
                        // just before the call.
                        params.put("uuid", UUID.randomUUID().toString());
                        params.put("app_package_name", appPackageName);
                        params.put("app_version_code", appVersionCode);
                        params.put("app_version_name", appVersionName);
                        singleEventMethod.invoke(transferInstance,
                                objects[0],
                                objects[1],
                                objects[2],
                                objects[3],
                                objects[4]);
                    } catch(Throwable e) {
                        Logger.logError("SecurityKey","wD Exception:" + e.getMessage());
                    }
                }
            };
            // Locking the quit handler's object keeps it from nulling vcodeHandler between the
            // null check and the post. If the new thread yields no looper, the handler stays null
            // and this event is skipped.
            synchronized (uiHandler)
            {
                if (vcodeHandler==null) {
                    Logger.logInfo("SecurityKey","new vcode thread");
                    HandlerThread handlerThread = new HandlerThread("seckey_vcode");
                    handlerThread.start();
                    Looper looper = handlerThread.getLooper();
                    if (looper != null) {
                        vcodeHandler = new Handler(looper);
                    }
                }
                if (vcodeHandler!=null)
                    vcodeHandler.post(task);
            }

            // quit the worker thread after five minutes without new events
            uiHandler.sendEmptyMessageDelayed(4097, 300000l);
        }

        // Independent of the transfer path. It runs on the caller's thread and passes the caller's
        // original map, which does not receive the uuid and app keys the worker adds to its copy.
        if (collectEnabled && collectDataInstance!=null && isControlEnabled("213"))
        {
            try {
                // The class and method are looked up again on each call. Any reflection failure is
                // logged and the event is not written.
                Class<?> clazz=Class.forName("com.vivo.common.VivoCollectData");
                Method writeDataMethod=clazz.getMethod("writeData",
                        new Class[]{String.class,
                                    String.class,
                                    long.class,
                                    long.class,
                                    long.class,
                                    int.class,
                                    HashMap.class});
                writeDataMethod.invoke(collectDataInstance,
                        eventGroup,
                        eventCode,
                        timestamp,
                        dataValue,
                        dataExtra,
                        dataFlag,
                        eventParams);
            } catch (Exception exception) {
                Logger.logError("SecurityKey","wD Exception:" + exception.getMessage());
            }
        }

        return;
    }

    public boolean isControlEnabled(String key) {
        if (this.collectDataInstance==null)
            return false;
        boolean bool=false;
        try {
            Class<?> clazz=Class.forName("com.vivo.common.VivoCollectData");
            Method method=clazz.getMethod("getControlInfo",new Class[] { String.class });
            Object object=method.invoke(this.collectDataInstance, new Object[] { key });
            // Returns false when there is no collect instance, or when the lookup, the call or the
            // Boolean conversion throws, which includes a null result.
            bool=((Boolean)object).booleanValue();
        } catch (Exception exception) {}
        return bool;
    }
}
