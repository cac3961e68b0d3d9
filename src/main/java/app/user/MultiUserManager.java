/*
 * Caches per-process facts about Android users: this process's user id, the foreground user id and
 * whether the device supports multiple users. It fetches them by reflection and keeps a flag that
 * turns multi-user handling off. The static initializer fills in the support flag and this
 * process's user id when the class loads. clearRemovedUsers sends each id held by
 * RemoveUserPreferenceManager to the server through PushConnectTask. On result code "0", the
 * listener removes that id from the store, so ids not yet reported stay for the next call.
 */
package app.user;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.util.reflect.ReflectUtils;

import java.util.HashMap;
import java.util.List;

import app.request.RequestParams;

import app.result.BaseResult;

import app.util2.Logger2;

import net.ConnectTask;
import net.PushConnectTask;

import removeuser.RemoveUserParser;
import removeuser.RemoveUserResult;

/**
 * 多用户管理
 */
public class MultiUserManager {
    /**
     * -1 means not fetched yet; a failed fetch returns 0 without caching, so the next call tries
     * again.
     */
    private static int myUserId = -1;
    private static int foregroundUserId = -1;
    /**
     * null means not yet known; a failed query returns false without caching it.
     */
    private static Boolean multiUserSupported = null;
    private static boolean multiUserDisabled;

    static {
        isMultiUserDevice();
        //获取当前用户id
        getMyUserId();
    }

    /**
     * 获取前台用户id
     *
     */
    public static int getForegroundUserId() {
        // Locks the class object, the same lock used by isMultiUserEnabled, disableMultiUser and
        // resetForegroundUserId.
        synchronized (MultiUserManager.class) {
            if (foregroundUserId == -1) {
                try {
                    Class<?> cls = Class.forName("android.app.ActivityManager");
                    Object invoke = cls.getMethod("getCurrentUser").invoke(null);
                    foregroundUserId = (int) invoke;
                    Logger2.info("MultiUserManager", "get foregroundUserId = " + foregroundUserId);
                } catch (Exception e) {
                    Logger2.error("MultiUserManager", "get foregroundUserId error.", e);
                    // foregroundUserId stays -1 here, so the next call repeats the reflective
                    // lookup.
                    return 0;
                }
            }
            return foregroundUserId;
        }
    }

    /**
     * 获取当前用户id<br>
     */
    public static int getMyUserId() {
        // 判断是否已经设置了，没设置则调用方法获取。
        if (myUserId != -1) {
            return myUserId;
        }
        try {
            // The cast unboxes the result; a null result throws inside the try and gives 0.
            myUserId = (int) ReflectUtils.invokeStaticMethod(UserHandle.class,
                    "myUserId", null, null);
            Logger2.info("MultiUserManager", "getMyUserId = " + myUserId);
            return myUserId;
        } catch (Exception e) {
            Logger2.warn("MultiUserManager", "getMyUserId error " + e.getMessage());
            return 0;
        }
    }

    /**
     * 判断当前用户是否在前台
     *
     */
    public static boolean isCurrentUserForeground() {
        // Both lookups fall back to 0 on failure, so two failed lookups compare equal and give
        // true.
        return getForegroundUserId() == getMyUserId();
    }

    /**
     * 判断设备是否支持多用户
     */
    public static boolean isMultiUserDevice() {
        //设备是否支持多用户
        if (multiUserSupported != null) {
            return multiUserSupported;
        }
        try {
            multiUserSupported = (Boolean) ReflectUtils.invokeStaticMethod(UserManager.class,
                    "supportsMultipleUsers", null, null);
            Logger2.info("MultiUserManager", "is multi user device: " + multiUserSupported);
            return multiUserSupported;
        } catch (Exception e) {
            Logger2.error("MultiUserManager", "invoke supportsMultipleUsers error.", e);
            return false;
        }
    }

    /**
     * 判断多用户功能是否开启, 多用户设备上，如果没有关闭则认为是开启了
     */
    public static synchronized boolean isMultiUserEnabled() {
        return (isMultiUserDevice() && !multiUserDisabled);
    }

    /**
     * 关闭多用户功能
     */
    public static synchronized void disableMultiUser() {
        // No method in this class clears the flag again, so isMultiUserEnabled stays false
        // afterwards.
        multiUserDisabled = true;
    }

    /**
     * 告诉服务器 我们从多用户中收到删除用户了，同时也要判断当前有没有删除用户了，也要清除接口
     */
    public static void clearRemovedUsers() {
        List<String> removedUserIds = RemoveUserPreferenceManager.getInstance().getRemovedUserIds();

        if (removedUserIds == null || removedUserIds.size() <= 0) {
            return;
        }
        for (String removedId : removedUserIds) {
            // Ids containing a comma are skipped and remain stored, so they are never reported
            // from here.
            if (!removedId.contains(",")) {
                clearUser(removedId);
            }
        }

    }

    public static void clearUser(String userId) {
        //1.获取上下文
        Context context = PushCoreController.getInstance().getContext();
        if (context != null) {
            HashMap<String, String> params = new HashMap<>();

            // The request names both this process's user and the user to clear.
            params.put("sysUserId", String.valueOf(getMyUserId()));
            params.put("clearUserId", userId);

            new PushConnectTask(context, removeListener,
                    new RemoveUserParser(), RequestParams.clearUserUrl,
                    params, 1).execute();
        }
    }

    private static ConnectTask.OnParseListener removeListener = new ConnectTask.OnParseListener() {

        @Override
        public void onParse(int resultCode, Object result) {

            if (result == null) {
                Logger2.info("MultiUserManager","obj is null");
                return;
            }
            try {
                RemoveUserResult  resultInfo = (RemoveUserResult)result;
                // On success, the id removed from the store is the one the server returns, not
                // necessarily the one sent.
                if ("0".equals(resultInfo.getCode())) {
                    String clearUserId = resultInfo.getClearUserId();

                    Logger2.info("MultiUserManager", "report remove user " + clearUserId
                            + " success , remove stored info");
                    RemoveUserPreferenceManager.getInstance().removeRemovedUser(clearUserId);
                } else {
                    Logger2.info("MultiUserManager", "report failure");
                }
            } catch (Exception e) {
                // A result that isn't a RemoveUserResult throws ClassCastException, which is
                // logged here; the id stays stored.
                Logger2.warn("MultiUserManager", "parse err , " + e.getMessage());
            }

        }

        @Override
        public void onResult(BaseResult arg0) {
            Logger2.debug("MultiUserManager","onResult , null opera");

        }
    };

    /**
     * Resets and fetches again under the class lock, so no caller can read the -1 in between.
     */
    public static synchronized void resetForegroundUserId() {
        foregroundUserId = -1;
        getForegroundUserId();
    }

}
