/*
 * Calls NotificationListenerService.registerAsSystemService through reflection, registering the
 * given service against the application context captured once when the singleton is built.
 */
package app.notification;

import android.content.ComponentName;
import android.content.Context;
import android.service.notification.NotificationListenerService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.config.PushContext;

import app.util2.Logger2;

public class NotificationListenerDelegate {

    private final Context appContext;
    private Method registerMethod;
    private static volatile NotificationListenerDelegate instance;

    private NotificationListenerDelegate(){
        // The push context is read at construction, so PushContext must already hold a context
        // before the first getInstance call. The application context is kept rather than the given
        // one.
        appContext = PushContext.getContext().getApplicationContext();
    }

    public static NotificationListenerDelegate getInstance() {
        if (instance == null) {
            synchronized (NotificationListenerDelegate.class) {
                if (instance == null) {
                    instance = new NotificationListenerDelegate();
                }
            }
        }
        return instance;
    }

    public void registerAsSystemService(NotificationListenerService service, ComponentName name, int currentUser) {

        try {
            if (registerMethod == null) {
                registerMethod = NotificationListenerService.class.
                        getMethod("registerAsSystemService", Context.class, ComponentName.class, int.class);
                registerMethod.setAccessible(true);
            }
            // The Method is cached after the first successful lookup. Failures to find or call it
            // are logged and not rethrown, so callers cannot tell whether registration succeeded.
            registerMethod.invoke(service, appContext, name, currentUser);

        } catch (NoSuchMethodException
                | InvocationTargetException
                | IllegalAccessException e ) {
            Logger2.logException("NotificationListenerServiceDelegate", e);
        }

    }
}
