package app.pendingintent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

import java.lang.reflect.Method;

import app.util2.Logger2;

/**
 * Reflection proxy for the hidden {@code PendingIntent.getActivityAsUser}, which builds an
 * activity PendingIntent for another user. A failed lookup or call gives null.
 */
public class PendingIntentDelegate {
    private static final String TAG = "PendingIntentDelegate";
    private static volatile PendingIntentDelegate instance;
    private Method getActivityAsUserMethod;

    private PendingIntentDelegate() {
    }

    public static PendingIntentDelegate getInstance() {
        if (instance == null) {
            synchronized (PendingIntentDelegate.class) {
                if (instance == null) {
                    instance = new PendingIntentDelegate();
                }
            }
        }
        return instance;
    }

    public PendingIntent getActivityAsUser(Context context, int requestCode, Intent intent, int flags, Bundle options, int userId) {
        try {
            if (getActivityAsUserMethod == null) {
                getActivityAsUserMethod = PendingIntent.class.getMethod("getActivityAsUser", Context.class, int.class,
                        Intent.class, int.class, Bundle.class, UserHandle.class);
            }
            return (PendingIntent) getActivityAsUserMethod.invoke(null, context, requestCode, intent, flags, options, UserHandle.of(userId));
        } catch (Exception e) {
            Logger2.logThrowable(TAG, "getActivityAsUser", e);
            return null;
        }
    }
}
