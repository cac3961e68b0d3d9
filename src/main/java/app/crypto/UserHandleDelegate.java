/*
 * Gets a UserHandle's user id by calling its getIdentifier method through reflection, caching the
 * Method after the first lookup in a lazily created single instance. -10000 is returned for a null
 * handle or when the lookup or call fails.
 */
package app.crypto;

import android.os.UserHandle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.util2.Logger2;

public class UserHandleDelegate {
    private static volatile UserHandleDelegate sInstance;
    /**
     * Looked up once and then reused; a failed lookup leaves it null, so the next call tries
     * again.
     */
    private Method getIdentifierMethod;

    private UserHandleDelegate() {
    }

    public static UserHandleDelegate getInstance() {
        // Double-checked creation. The volatile field makes an instance built inside the lock
        // visible to threads that skip the lock.
        if (sInstance == null) {
            synchronized (UserHandleDelegate.class) {
                if (sInstance == null) {
                    sInstance = new UserHandleDelegate();
                }
            }
        }
        return sInstance;
    }

    public int getIdentifier(UserHandle userHandle) {
        if (userHandle == null) {
            Logger2.debug("UserHandleDelegate", " getIdentifier  handle isempty ");
            return -10000;
        }
        try {
            if (this.getIdentifierMethod == null) {
                Method getIdentifier = UserHandle.class.getMethod("getIdentifier");
                this.getIdentifierMethod = getIdentifier;
                getIdentifier.setAccessible(true);
            }
            Object result = this.getIdentifierMethod.invoke(userHandle);
            if (result != null) {
                return  (Integer) result;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Logger2.exception("UserHandleDelegate", " getIdentifier  error ", e);
        }
        return -10000;
    }
}
