/*
 * Wraps the platform NotificationManager and its backing service object, which is reached through
 * reflection, so callers can query and change notification state, channels and channel groups of
 * other packages by package name and uid. A single lazily built instance fetches the manager and
 * the service once. Each public method then looks up a hidden method by name and signature on
 * first use, caches that Method in a field, and invokes it on either the service or the manager.
 * Failures are mostly logged and turned into a default result such as false, true, null or -1,
 * though channel creation and cancelNotificationWithTag let reflection exceptions reach the
 * caller. Several calls branch on Build.VERSION.SDK_INT because the hidden signatures differ by
 * API level.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;

import com.vivo.pushcommon.util.reflect.ReflectUtils;
import com.vivo.pushservice.core.internal.PushEngineProxy;
import com.vivo.pushservice.core.notification.FakeNotifyChannelManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.config.AppUtils;
import app.config.DeviceUtils;
import app.config.PushContext;

import app.info.AppInfoManager;

import app.util2.ThreadPools;
import app.util2.StringUtils;
import app.util2.Logger2;

public class NotificationManagerDelegate {
    private static final String TAG = "NotificationManagerDelegate";
    /**
     * Held volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile NotificationManagerDelegate instance;

    /**
     * Used directly for the manager-level hidden calls: mute state, SuperX version, notifyAsUser
     * and customizeUnifiedExternalInterface.
     */
    private NotificationManager notificationManager;
    /**
     * Set from the manager's getService in the constructor and left null if that lookup fails;
     * every service-based method then skips its call.
     */
    private Object service;

    /**
     * Method caches: each is filled on first use by a name-and-signature lookup and reused
     * afterwards; they are written without locking, so concurrent first calls may each do the
     * lookup.
     */
    private Method areNotificationsEnabledMethod;
    private Method cancelNotificationWithTagMethod;
    private Method createNotificationChannelsForPackageMethod;
    private Method createNotificationChannelsMethod;

    private Method joinVivoPushMethod;
    private Method requestSecondlyInquiryMethod;
    private Method getSuperXVersionMethod;
    private Method isPackageMuteMethod;
    private Method getListMethod;

    private Method getNotificationChannelsForPackageMethod;
    private Method updateNotificationChannelForPackageMethod;
    private Method getNotificationChannelGroupForPackageMethod;
    private Method updateNotificationChannelGroupForPackageMethod;
    private Method customizeUnifiedExternalInterfaceMethod;
    private Method getNotificationChannelMethod;
    private Method notifyAsUserMethod;



    /**
     * Private so that getInstance is the only way to create an instance.
     */
    private NotificationManagerDelegate() {
        try {
            this.notificationManager = (NotificationManager) PushContext.getContext().getSystemService("notification");
            // Any reflection failure is logged and leaves service null, while notificationManager
            // may already be set by the line above.
            this.service = com.vivo.pushcommon.util.reflect.ReflectUtils.invokeMethodByName(this.notificationManager, "getService", null);
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Logger2.logThrowable("NotificationManagerDelegate", (Throwable) e);
        }
    }

    /**
     * Creates the channel through the two-argument createNotificationChannels(String,
     * ParceledListSlice) service call, which is used on API 26 to 30; every failure propagates to
     * ensureChannelsForPackage, which then falls back to the uid variant.
     */
    private void createChannelsWithoutUid(String pkgName,Object notificationChannel) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // ParceledListSlice is a hidden class, so it is loaded by name on each call, and its List
        // constructor is also looked up on each call.
        Class<?> parceledListSlice = Class.forName("android.content.pm.ParceledListSlice");
        if (createNotificationChannelsMethod == null) {
            createNotificationChannelsMethod = service.getClass().getMethod("createNotificationChannels", String.class, parceledListSlice);
            createNotificationChannelsMethod.setAccessible(true);
        }
        // A one-element raw list, so the service receives exactly this one channel wrapped in the
        // slice.
        List list = new ArrayList();
        list.add(notificationChannel);
        Constructor<?> constructor = parceledListSlice.getConstructor(List.class);
        Object obj = constructor.newInstance(list);
        createNotificationChannelsMethod.invoke(service, pkgName, obj);
    }


    /**
     * Same as createChannelsWithoutUid, but it calls createNotificationChannelsForPackage(String,
     * int, ParceledListSlice), which also takes the uid; it is used above API 30 and as the
     * fallback on older levels.
     */
    private void createChannelsForPackageWithUid(String pkgName, int uid, Object notificationChannel) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> parceledListSlice = Class.forName("android.content.pm.ParceledListSlice");
        if (createNotificationChannelsForPackageMethod == null) {
            createNotificationChannelsForPackageMethod = service.getClass().getMethod("createNotificationChannelsForPackage", String.class, int.class, parceledListSlice);
            createNotificationChannelsForPackageMethod.setAccessible(true);
        }
        List arrayList = new ArrayList();
        arrayList.add(notificationChannel);
        Constructor<?> constructor = parceledListSlice.getConstructor(List.class);
        Object obj = constructor.newInstance(arrayList);
        createNotificationChannelsForPackageMethod.invoke(service, pkgName, Integer.valueOf(uid), obj);
    }

    /**
     * The unsynchronized first check avoids locking once the instance exists, and the second check
     * inside the lock stops two racing threads from each building one.
     */
    public static NotificationManagerDelegate getInstance() {
        if (instance == null) {
            synchronized (NotificationManagerDelegate.class) {
                if (instance == null) {
                    instance = new NotificationManagerDelegate();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the service's areNotificationsEnabledForPackage about str under uid; returns false when
     * the service is missing, the call fails or the result is null.
     */
    public boolean areNotificationsEnabled(String str, int uid) {
        if (this.service != null) {
            try {
                if (this.areNotificationsEnabledMethod == null) {
                    this.areNotificationsEnabledMethod = service.getClass().getMethod("areNotificationsEnabledForPackage", String.class, int.class);
                    this.areNotificationsEnabledMethod.setAccessible(true);
                }
                Object invoke = this.areNotificationsEnabledMethod.invoke(service, str, Integer.valueOf(uid));
                if (invoke != null) {
                    return ((Boolean) invoke).booleanValue();
                }
                return false;
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                Logger2.logThrowable("NotificationManagerDelegate", (Throwable) e);
            }
        } else {
            Logger2.error("NotificationManagerDelegate", "areNotificationsEnabledForPackage but NotificationManagerService is null");
        }
        return false;
    }

    /**
     * Cancels a posted notification by package, tag and the two ints; unlike most methods here,
     * reflection failures are thrown to the caller instead of being logged.
     */
    public void cancelNotificationWithTag(String str, String str2, int i, int i2) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (this.service != null) {
            if (this.cancelNotificationWithTagMethod == null) {
                // From API 30 the service method takes an extra String before the tag, so the
                // cached lookup and the invoke below must both use the same SDK check.
                if (Build.VERSION.SDK_INT >= 30) {
                    cancelNotificationWithTagMethod = this.service.getClass().getMethod("cancelNotificationWithTag", String.class, String.class, String.class, Integer.TYPE, Integer.TYPE);
                } else {
                    cancelNotificationWithTagMethod = this.service.getClass().getMethod("cancelNotificationWithTag", String.class, String.class, Integer.TYPE, Integer.TYPE);
                }
                cancelNotificationWithTagMethod.setAccessible(true);
            }
            if (Build.VERSION.SDK_INT >= 30) {
                // str fills both leading String parameters; for example str "a.b" and str2 "t"
                // give invoke(service, "a.b", "a.b", "t", i, i2).
                cancelNotificationWithTagMethod.invoke(this.service, str, str, str2, Integer.valueOf(i), Integer.valueOf(i2));
            } else {
                cancelNotificationWithTagMethod.invoke(this.service, str, str2, Integer.valueOf(i), Integer.valueOf(i2));
            }
        } else {
            Logger2.error("NotificationManagerDelegate", "cancelNotificationWithTag but NotificationManagerService is null");
        }
    }

    /**
     * Creates notificationChannel for pkgName and uid, first attaching it to a group when the
     * package must be grouped; failures of the final create call reach the caller.
     */
    public void ensureChannelsForPackage(String pkgName, int uid,Object notificationChannel) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        if (this.service != null) {
            //强制分组的应用：先把通道挂到对应的分组上再创建
            if (PushEngineProxy.getInstance().isForceChannelGroupApp(pkgName)
                    &&DeviceUtils.isSupportLocalNotificationControl()) {

                // Grouping needs a non-empty channel id; with an empty id the channel is created
                // without a group.
                String channelid = NotificationChannelDelegate.getInstance().getId(notificationChannel);
                Logger2.d(TAG, StringUtils.format("createNotificationChannelsForPackage channelId is ", channelid));
                if (!TextUtils.isEmpty(channelid)) {
                    // The group must exist before setGroup points the channel at it, so it is
                    // created first; on failure the channel is created ungrouped and only a
                    // warning is logged.
                    boolean isAppender = FakeNotifyChannelManager.getInstance().createChannelGroupForChannel(pkgName, uid, channelid);
                    if (isAppender) {

                        String groupId = FakeNotifyChannelManager
                                .getInstance().getChannelGroupName(channelid);

                        NotificationChannelDelegate.getInstance().setGroup(notificationChannel,groupId);

                        Logger2.d(TAG, StringUtils.format("setGroup for ", pkgName, " groupId is ", groupId));
                    } else {
                            Logger2.warn(TAG, "createNotificationChannelGroupForPackage fail");
                    }
                }
            }

            // Above R (API 31+) only the uid variant is used. On API 26 to 30 the two-argument
            // call is tried first and any exception switches to the uid variant; for example, SDK
            // 29 with a NoSuchMethodException ends in createNotificationChannelsForPackage. Below
            // 26 nothing is created.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                createChannelsForPackageWithUid(pkgName, uid, notificationChannel);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    createChannelsWithoutUid(pkgName, notificationChannel);
                } catch (Exception e) {
                    Logger2.error("NotificationManagerDelegate", StringUtils.format("createNotificationChannelsForPackage without uid exception:", e));
                    createChannelsForPackageWithUid(pkgName, uid, notificationChannel);
                }
            }
        } else {
            Logger2.error("NotificationManagerDelegate", "createNotificationChannelsForPackage but NotificationManagerService is null");
        }
    }


    /**
     * Forwards i and obj to the manager's customizeUnifiedExternalInterface(int, Bundle). Returns
     * true only when that call returns Boolean true, and false when local notification control is
     * unsupported, the manager is null or the call fails.
     */
    public boolean customizeUnifiedExternalInterface(int i, Object obj) {
        if (!DeviceUtils.isSupportLocalNotificationControl()) {
            Logger2.warn("NotificationManagerDelegate", "customizeUnifiedExternalInterface fail due to system not supported");
            return false;
        }
        if (this.notificationManager != null) {
            try {
                if (customizeUnifiedExternalInterfaceMethod == null) {
                    customizeUnifiedExternalInterfaceMethod = NotificationManager.class.getMethod("customizeUnifiedExternalInterface", new Class[]{Integer.TYPE, Bundle.class});
                    customizeUnifiedExternalInterfaceMethod.setAccessible(true);
                }
                // obj must be a Bundle or null; any other type makes invoke throw
                // IllegalArgumentException, which the catch list here does not include.
                Object invoke = customizeUnifiedExternalInterfaceMethod.invoke(notificationManager, new Object[]{Integer.valueOf(i), obj});
                return (invoke == null || !((Boolean) invoke).booleanValue()) ? false : true;
            } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                Logger2.logThrowable(TAG, (Throwable) e);
            }
        }
        return false;
    }

    /**
     * Returns the raw channel object from the service's getNotificationChannel(String, int,
     * String, String), passing the arguments in the given order, or null when the service is
     * missing or the call fails.
     */
    public Object getNotificationChannel(String str, int uid, String str2, String str3) {
        if (this.service != null) {
            try {
                if (this.getNotificationChannelMethod == null) {
                    this.getNotificationChannelMethod = this.service.getClass().getMethod("getNotificationChannel", new Class[]{String.class, Integer.TYPE, String.class, String.class});
                    this.getNotificationChannelMethod.setAccessible(true);
                }
                return getNotificationChannelMethod.invoke(this.service, new Object[]{str, Integer.valueOf(uid), str2, str3});
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                Logger2.logThrowable(TAG, (Throwable) e);
            }
        } else {
            Logger2.error(TAG, "getNotificationChannel but NotificationManagerService is null");
        }
        return null;
    }

    public NotificationChannelGroup getNotificationChannelGroupForPackage(String packageName, String channelId, int uid) {
        // Returns null before any lookup when there is no service or the API level is below 26.
        if (this.service == null || Build.VERSION.SDK_INT < 26) {
            return null;
        }
        try {
            if (this.getNotificationChannelGroupForPackageMethod == null) {
                this.getNotificationChannelGroupForPackageMethod = this.service.getClass().getMethod("getNotificationChannelGroupForPackage", new Class[]{String.class, String.class, Integer.TYPE});
                this.getNotificationChannelGroupForPackageMethod.setAccessible(true);
            }
            Object  invoke= getNotificationChannelGroupForPackageMethod.invoke(this.service, new Object[]{packageName, channelId, Integer.valueOf(uid)});
            return invoke != null ? (NotificationChannelGroup)invoke : null;
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            Logger2.logThrowable(TAG, (Throwable) e);
            return null;
        }
    }

    /**
     * Lists the package's channels as plain objects, with includeDeleted passed through. When uid
     * is null, the uid comes from the app info for the current user.
     */
    public List<Object> getNotificationChannelsForPackage(String pkg, Integer uid, boolean includeDeleted) {
        if (this.service != null) {
            try {
                if (this.getNotificationChannelsForPackageMethod == null) {
                    this.getNotificationChannelsForPackageMethod = this.service.getClass().getMethod("getNotificationChannelsForPackage", new Class[]{String.class, Integer.TYPE, Boolean.TYPE});
                    this.getNotificationChannelsForPackageMethod.setAccessible(true);
                }
                // Checked before the call so that the uid lookup in the argument list below never
                // sees a missing app info; an unknown package with no uid returns null.
                if (uid == null && AppInfoManager.getInstance().getAppInfo(AppUtils.getMyUserId(), pkg) == null) {
                    return null;
                }
                Object invoke = this.getNotificationChannelsForPackageMethod.invoke(this.service, new Object[]{pkg, uid == null ? Integer.valueOf(AppInfoManager.getInstance().getAppInfo(AppUtils.getMyUserId(), pkg).getUid()) : uid, Boolean.valueOf(includeDeleted)});
                if (this.getListMethod == null) {
                    // The service returns a ParceledListSlice, and its getList unwraps the
                    // contained list; this Method is cached like the others.
                    this.getListMethod = Class.forName("android.content.pm.ParceledListSlice").getMethod("getList", new Class[0]);
                    this.getListMethod.setAccessible(true);
                }
                return (List) getListMethod.invoke(invoke, new Object[0]);
            } catch (Exception e) {
                Logger2.logThrowable(TAG, (Throwable) e);
            }
        } else {
            Logger2.error(TAG, "getNotificationChannelsForPackage but NotificationManagerService is null");
        }
        return null;
    }

    /**
     * Reads an int from the manager's getSuperXVersion; -1 covers every failure: a null manager, a
     * missing method, a failed call or a null result.
     */
    public int getSuperXVersion() {
        if (this.notificationManager != null) {
            try {
                if (this.getSuperXVersionMethod == null) {
                    this.getSuperXVersionMethod = NotificationManager.class.getMethod("getSuperXVersion", new Class[0]);
                    this.getSuperXVersionMethod.setAccessible(true);
                }
                Object invoke = this.getSuperXVersionMethod.invoke(this.notificationManager, new Object[0]);
                if (invoke != null) {
                    return ((Integer) invoke).intValue();
                }
                return -1;
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                Logger2.logThrowable(TAG, (Throwable) e);
            }
        } else {
            Logger2.error(TAG, "getSuperXVersion: mNotificationManager is null");
        }
        return -1;
    }

    /**
     * Calls isPackageMute on the manager rather than on the service, with the package and uid;
     * returns false for a null manager, a failure or a null result.
     */
    public boolean isPackageMute(String str, int uid) {
        if (this.notificationManager != null) {
            try {
                if (this.isPackageMuteMethod == null) {
                    Class cls = Integer.TYPE;
                    this.isPackageMuteMethod = NotificationManager.class.getMethod("isPackageMute", new Class[]{String.class, cls});
                    this.isPackageMuteMethod.setAccessible(true);
                }
                Object invoke = this.isPackageMuteMethod.invoke(this.notificationManager, new Object[]{str, Integer.valueOf(uid)});
                if (invoke != null) {
                    return ((Boolean) invoke).booleanValue();
                }
                return false;
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                Logger2.errorWithThrowable(TAG, "isPackageMute error:", e);
            }
        } else {
            Logger2.error(TAG, "isPackageMute but NotificationManagerService is null");
        }
        return false;
    }

    /**
     * Passes str to the service's one-String hidden method of the same name and returns its
     * Boolean; returns false when the service is missing, the call fails or the result is null.
     */
    public boolean joinVivoPush(String str) {
        if (this.service != null) {
            try {
                if (this.joinVivoPushMethod == null) {
                    this.joinVivoPushMethod = this.service.getClass().getMethod("joinVivoPush", new Class[]{String.class});
                    this.joinVivoPushMethod.setAccessible(true);
                }
                Object invoke = this.joinVivoPushMethod.invoke(this.service, new Object[]{str});
                if (invoke != null) {
                    return ((Boolean) invoke).booleanValue();
                }
                return false;
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                Logger2.logThrowable(TAG, (Throwable) e);
            }
        } else {
            Logger2.error(TAG, "joinVivoPush but NotificationManagerService is null");
        }
        return false;
    }

    /**
     * Posts notification with tag str and id i for userId through the manager's
     * notifyAsUser(String, int, Notification, UserHandle).
     */
    public void notifyAsUser(String str, int i, Notification notification, int userId) {
        if (this.notificationManager != null) {
            try {
                Class cls = Integer.TYPE;
                if (this.notifyAsUserMethod == null) {
                    this.notifyAsUserMethod = NotificationManager.class.getMethod("notifyAsUser", new Class[]{String.class, cls, Notification.class, UserHandle.class});
                    this.notifyAsUserMethod.setAccessible(true);
                }
                // The UserHandle is built reflectively from its int constructor, so userId 0 gives
                // a handle for user 0; if construction fails, the error is caught with the other
                // reflection exceptions and nothing is posted.
                this.notifyAsUserMethod.invoke(this.notificationManager, new Object[]{str, Integer.valueOf(i), notification, ReflectUtils.newInstanceWithArgs("android.os.UserHandle", new Class[]{cls}, Integer.valueOf(userId))});
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException | ClassNotFoundException e) {
                Logger2.logThrowable(TAG, (Throwable) e);
            }
        } else {
            Logger2.error(TAG, "notifyAsUser but NotificationManager is null");
        }
    }

    /**
     * Turns notifications on for pkgName by calling setNotificationsEnabledForPackage(String, int,
     * boolean) with true, and returns true only when that call completes.
     */
    public boolean openNotify(String pkgName, int uid) {
        try {
            int pkgUid = -1;
            // The push service package keeps uid -1; every other package resolves its uid through
            // AppUtils.getPackageUid, with uid passed as the first argument.
            if (!TextUtils.equals("com.vivo.pushservice", pkgName)) {
                pkgUid = AppUtils.getPackageUid(uid, pkgName);
            }
            NotificationManager notificationManager2 = (NotificationManager) PushContext.getApplication().getApplicationContext().getSystemService("notification");
            // Uses a freshly fetched manager and service instead of the cached fields, and
            // getDeclaredMethod finds only methods declared on the runtime class itself, not
            // inherited ones.
            Method method = notificationManager2.getClass().getDeclaredMethod("getService", new Class[0]);
            method.setAccessible(true);
            Object invoke = method.invoke(notificationManager2, new Object[0]);
            Method method2 = invoke.getClass().getDeclaredMethod("setNotificationsEnabledForPackage", String.class, Integer.TYPE, Boolean.TYPE);
            method2.setAccessible(true);
            method2.invoke(invoke, new Object[]{pkgName, Integer.valueOf(pkgUid), true});
            // Any exception, including a null service returned by getService, is logged and turns
            // into false.
            return true;
        } catch (Exception e) {
            Logger2.errorWithThrowable(TAG, "openNotify error:", e);
            return false;
        }
    }

    /**
     * Calls the service's requestSecondlyInquiry with pkg, agreeService and timeStamp. Unlike the
     * other queries it defaults to true when the service is missing or the call fails, and it is
     * false only when the call returns null or false.
     */
    public boolean requestSecondlyInquiry(String pkg, int agreeService, long timeStamp) {
        if (this.service == null) {
            return true;
        }
        try {
            if (this.requestSecondlyInquiryMethod == null) {
                this.requestSecondlyInquiryMethod = this.service.getClass().getMethod("requestSecondlyInquiry", new Class[]{String.class, Integer.TYPE, Long.TYPE});
                this.requestSecondlyInquiryMethod.setAccessible(true);
            }
            Object invoke = this.requestSecondlyInquiryMethod.invoke(this.service, new Object[]{pkg, Integer.valueOf(agreeService), Long.valueOf(timeStamp)});
            return (invoke == null || !((Boolean) invoke).booleanValue()) ? false : true;
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            Logger2.logThrowable(TAG, (Throwable) e);
            return true;
        }
    }

    /**
     * 在后台线程向 systemui 发送广播，为指定应用设置通知权限（perState 为 1）
     */
    public void sendPermissionNotifyBroadcast(final String pkgName, final int iperState) {
        // The work runs on the shared pool, so the method returns at once and the caller never
        // learns whether the broadcast was sent; failures are only logged.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // iperState is passed as the first argument of AppUtils.getPackageUid, while
                    // the perState extra below is fixed; apart from that, iperState appears only
                    // in the log line.
                    int pkgUid = AppUtils.getPackageUid(iperState, pkgName);
                    Intent intent = new Intent("com.vivo.permissionmanager.notification.set");
                    intent.putExtra("perState", 1);
                    intent.putExtra("pkgName", pkgName);
                    intent.putExtra("uid", pkgUid);
                    // Restricting the intent to the systemui package means only that package can
                    // receive the broadcast.
                    intent.setPackage("com.android.systemui");
                    Logger2.d(TAG, "Dialog sendNotifyBroadcast:" + iperState + "pkg : " + pkgName + "uid : " + pkgUid);
                    PushContext.getContext().sendBroadcast(intent);
                } catch (Exception e) {
                    Logger2.error(TAG, "Dialog sendNotifyBroadcast:" + e);
                }
            }
        });
    }

    /**
     * Updates the channel for pkgName and uid through the service; returns true only when the
     * invoke completes, and false without a service, below API 26 or on any listed failure.
     */
    public boolean updateNotificationChannelForPackage(String pkgName, int uid,
                                                       Object notificationChannel) {
        if (this.service != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    if (this.updateNotificationChannelForPackageMethod == null) {
                        // NotificationChannel is loaded by name to build the parameter type, so
                        // notificationChannel must be an instance of it for invoke to accept the
                        // argument.
                        this.updateNotificationChannelForPackageMethod = this.service.getClass().getMethod("updateNotificationChannelForPackage", new Class[]{String.class, Integer.TYPE, Class.forName("android.app.NotificationChannel")});
                        this.updateNotificationChannelForPackageMethod.setAccessible(true);
                    }
                    updateNotificationChannelForPackageMethod.invoke(this.service, new Object[]{pkgName, Integer.valueOf(uid), notificationChannel});
                    return true;
                } catch (SecurityException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException e) {
                    Logger2.logThrowable(TAG, (Throwable) e);
                }
            }
        } else {
            Logger2.error(TAG, "updateNotificationChannelForPackage but NotificationManagerService is null");
        }
        return false;
    }

    /**
     * Updates a channel group for the package through the service. Unlike the other methods, it
     * does nothing and logs nothing when the service is missing or the API level is below 26;
     * failures are only logged.
     */
    public void updateNotificationChannelGroupForPackage(String packageName, int uid, Object notificationChannelGroup) {
        if (this.service != null && Build.VERSION.SDK_INT >= 26) {
            try {
                if (this.updateNotificationChannelGroupForPackageMethod == null) {
                    // NotificationChannelGroup.class is the parameter type, so
                    // notificationChannelGroup must be an instance of it or null.
                    this.updateNotificationChannelGroupForPackageMethod = this.service.getClass().getMethod("updateNotificationChannelGroupForPackage", String.class, Integer.TYPE, NotificationChannelGroup.class);
                    this.updateNotificationChannelGroupForPackageMethod.setAccessible(true);
                }
                this.updateNotificationChannelGroupForPackageMethod.invoke(this.service, new Object[]{packageName, Integer.valueOf(uid), notificationChannelGroup});
            } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                Logger2.logThrowable(TAG, (Throwable) e);
            }
        }
    }

}
