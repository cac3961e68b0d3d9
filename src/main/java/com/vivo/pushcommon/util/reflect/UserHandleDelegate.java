/*
 * A lazily created singleton that calls UserHandle's getIdentifier, myUserId and getUserId through
 * reflection, keeping each Method after its first lookup so later calls skip the search. Any
 * reflection failure or null result is logged and reported as USER_NULL. getMyUserId additionally
 * remembers its last successful answer, keyed by the uid that Process.myUid returned at that time.
 */
package com.vivo.pushcommon.util.reflect;

import android.os.Process;
import android.os.UserHandle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.util2.Logger2;

/**
 * Reflection proxy for {@link UserHandle}
 */
public class UserHandleDelegate {
    private static final String TAG = "UserHandleDelegate";
    /**
     * Sentinel returned by all three lookups when reflection fails.
     */
    private static final int USER_NULL = -10000;

    private Method getIdentifierMethod;
    private Method myUserIdMethod;
    private Method getUserIdMethod;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile UserHandleDelegate instance;
    /**
     * cachedUid and cachedUserId form a pair that only getMyUserId writes, and only after a
     * successful call; both start at 0.
     */
    private int cachedUid;
    private int cachedUserId;

    private UserHandleDelegate() {
    }

    public static UserHandleDelegate getInstance() {
        if (instance == null) {
            synchronized (UserHandleDelegate.class) {
                if (instance == null) {
                    instance = new UserHandleDelegate();
                }
            }
        }
        return instance;
    }

    public int getIdentifier(UserHandle userHandle) {
        Object object;
        try {
            if (getIdentifierMethod == null) {
                getIdentifierMethod = UserHandle.class.getMethod("getIdentifier");
                getIdentifierMethod.setAccessible(true);
            }
            object = getIdentifierMethod.invoke(userHandle);
            if (object != null) {
                // The result is the boxed Integer returned by invoke, unboxed here.
                return (int) object;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Logger2.error(TAG, e);
        }
        return USER_NULL;
    }

    public int getMyUserId() {
        Object object;
        int uid = Process.myUid();
        // Example: for uid 10123 the first call misses because cachedUid is 0, so it invokes
        // myUserId, stores 10123 with the returned id and returns it; later calls from the same
        // uid return the stored id without reflection.
        if (cachedUid == uid) {
            return cachedUserId;
        }
        try {
            if (myUserIdMethod == null) {
                myUserIdMethod = UserHandle.class.getMethod("myUserId");
                myUserIdMethod.setAccessible(true);
            }
            if (myUserIdMethod != null) {
                object = myUserIdMethod.invoke(null);
                if (object != null) {
                    cachedUid = uid;
                    cachedUserId = (int) object;
                    return cachedUserId;
                }
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Logger2.error(TAG, "getMyUserId", e);
        }
        return USER_NULL;
    }

    public int getUserId(int uid) {
        try {
            if (getUserIdMethod == null) {
                getUserIdMethod = UserHandle.class.getMethod("getUserId", int.class);
                getUserIdMethod.setAccessible(true);
            }
            if (getUserIdMethod != null) {
                // UserHandle.getUserId is static, so it is invoked with no receiver and the uid is
                // autoboxed as its single argument.
                Object object = getUserIdMethod.invoke(null, uid);
                if (object != null) {
                    return (int) object;
                }
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Logger2.error(TAG, "getUserId", e);
        }
        return USER_NULL;
    }
}
