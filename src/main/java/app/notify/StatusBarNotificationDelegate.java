/*
 * Reads a notification's group key through a getGroup method looked up by reflection, held by a
 * single shared instance.
 */
package app.notify;

import android.service.notification.StatusBarNotification;

import java.lang.reflect.Method;

import app.util2.Logger2;

public class StatusBarNotificationDelegate {

    private static volatile StatusBarNotificationDelegate instance = null;
    /**
     * Looked up once from the first notification's runtime class and reused for every later call.
     */
    private Method getGroupMethod;

    public static StatusBarNotificationDelegate getInstance() {
        if (instance == null) {
            synchronized (StatusBarNotificationDelegate.class) {
                if (instance == null) {
                    instance = new StatusBarNotificationDelegate();
                }
            }
        }
        return instance;
    }

    /**
     * 通过反射调用 getGroup() 获取分组 key
     */
    public String getGroupKey(StatusBarNotification sbn) {
        if (sbn == null) {
            return null;
        }
        try {
            // getMethod finds only public methods. If the lookup or the invoke throws, the error
            // is logged and null is returned, and a failed lookup is tried again on the next call.
            if (getGroupMethod == null) {
                getGroupMethod = sbn.getClass().getMethod("getGroup");
                getGroupMethod.setAccessible(true);
            }
            Object key = getGroupMethod.invoke(sbn);
            // A non-string result is converted with toString, and a null result stays null.
            return key == null ? null : key.toString();
        } catch (Exception e) {
            Logger2.logError(TAG, "getGroupKey", e);
        }
        return null;
    }

    private StatusBarNotificationDelegate() {
    }

    private static final String TAG = "StatusBarNotificationDelegate";
}
