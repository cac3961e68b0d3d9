/*
 * Drives android.app.NotificationChannel only through reflection, so callers hold channels as
 * plain Objects. One shared instance, reached through getInstance, looks up each Method by name
 * the first time it is needed and caches it in a field, so later calls skip the lookup.
 * createChannel builds a channel object, and the other methods then read or change it. Every
 * method except createChannel logs and swallows reflection failures, so setters fail silently and
 * getters fall back to a default value. A null channel makes each setter a no-op.
 */
package app.notification;

import android.media.AudioAttributes;
import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.vivo.pushcommon.util.reflect.ReflectUtils;

import app.util2.Logger2;

public class NotificationChannelDelegate {

    /**
     * Each Method field starts null and is filled by the first call to its accessor, then reused
     * for every later call on any channel. If the lookup throws, the field stays null and the next
     * call repeats the lookup.
     */
    private Method nameMethod;
    private Method descriptionMethod;
    private Method lightsMethod;
    private Method lightColorMethod;
    private Method vibrationPatternMethod;
    private Method badgeMethod;
    private Method groupMethod;
    private Method importanceMethod;
    private Method soundMethod;
    private Method vibrationEnableMethod;
    private Method bypassDndMethod;
    private Method lockscreenMethod;
    private Method idMethod;
    private Method lockedFieldsMethod;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile NotificationChannelDelegate instance;

    private NotificationChannelDelegate() {

    }

    /**
     * The unlocked check serves the common case, and the second check inside the lock keeps two
     * racing threads from both building an instance.
     */
    public static NotificationChannelDelegate getInstance() {
        if (instance == null) {
            synchronized (NotificationChannelDelegate.class) {
                if (instance == null) {
                    instance = new NotificationChannelDelegate();
                }
            }
        }

        return instance;
    }

    /**
     * 设置是否使能
     * @see
     * <pre>android.app.NotificationChannel#enableVibration(boolean)</pre>
     * */
    public void enableVibration(Object channelObj, boolean enable) {
        // The Method is looked up and cached before the channel is checked, so a null channelObj
        // still loads the class and fills the cache but invokes nothing. invoke boxes the boolean
        // and unboxes it for the primitive parameter.
        try {
            if (vibrationEnableMethod == null) {
                vibrationEnableMethod = Class.forName("android.app.NotificationChannel").
                        getMethod("enableVibration", boolean.class);
                vibrationEnableMethod.setAccessible(true);
            }
            if (channelObj != null) {
                vibrationEnableMethod.invoke(channelObj, enable);
            }
        } catch (NoSuchMethodException
                | InvocationTargetException
                | IllegalAccessException
                | ClassNotFoundException e) {
            // Reflection errors, including an exception thrown inside the framework method and
            // wrapped as InvocationTargetException, are only logged, so the caller gets no signal.
            Logger2.logException("NotificationChannelDelegate", e);
        }
    }

    /**
     * 获取id
     * @see
     * <pre>android.app.NotificationChannel#getId()</pre>
     * */
    public String getId(Object channelObj) {

        try {
            if (idMethod == null) {
                idMethod = Class.forName("android.app.NotificationChannel").
                        getMethod("getId");
                idMethod.setAccessible(true);
            }

            // A null channel yields an empty string. The result of the getter is cast to String,
            // so a null id from the channel is returned as null.
            return channelObj != null ? (String)idMethod.invoke(channelObj) : "";
        } catch (NoSuchMethodException
                | InvocationTargetException
                | IllegalAccessException
                | ClassNotFoundException e) {
            Logger2.logException("NotificationChannelDelegate", e);
        }
        // Reached only after a logged reflection failure, and gives the same empty string as a
        // null channel.
        return "";
    }

    /**
     * 获取重要度
     * @see
     * <pre>android.app.NotificationChannel#getImportance()</pre>
     * */
    public int getImportance(Object channelObj) {

        try {
            if (importanceMethod == null) {
                importanceMethod = Class.forName("android.app.NotificationChannel").
                        getMethod("getImportance");
                importanceMethod.setAccessible(true);
            }
            if (channelObj != null) {
                // invoke returns the primitive result boxed as an Integer, which is unboxed below.
                // A null channel or a null result skips the return.
                Object object = importanceMethod.invoke(channelObj);
                if (object != null) {
                    return (Integer) object;
                }
            }

        } catch (NoSuchMethodException
                | InvocationTargetException
                | IllegalAccessException
                | ClassNotFoundException e) {
            Logger2.logException("NotificationChannelDelegate", e);
        }
        // -3 is returned alike for a null channel, a null result and any logged reflection
        // failure.
        return -3;
    }

    /**
     * 获取用户锁定字段
     * @see
     * <pre>android.app.NotificationChannel#getUserLockedFields()</pre>
     * */
    public int getUserLockedFields(Object channelObj) {

        try {
            if (lockedFieldsMethod == null) {
                lockedFieldsMethod = Class.forName("android.app.NotificationChannel").
                        getMethod("getUserLockedFields");
                lockedFieldsMethod.setAccessible(true);
            }

            // The method is invoked only for a non-null channel. A null channel or a null result
            // both give -1.
            Object object = channelObj != null ? lockedFieldsMethod.invoke(channelObj) : null;
            if (object != null) {
                int lockedFields = (Integer) object;
                return lockedFields;
            } else {
                return -1;
            }


        } catch (NoSuchMethodException
                | InvocationTargetException
                | IllegalAccessException
                | ClassNotFoundException e) {
            Logger2.logException("NotificationChannelDelegate", e);
        }
        // A reflection failure also returns -1, the same value as a null channel.
        return -1;
    }

    /**
     * 创建通道
     * @see
     * <pre>android.app.NotificationChannel#NotificationChannel(String, CharSequence, int)</pre>
     * */
    public Object createChannel(String id, CharSequence name, int importance)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        // No exception is caught here, unlike in the other methods: every declared reflection
        // exception reaches the caller. The parameter types (String, CharSequence, int) are passed
        // along with the arguments, and importance is boxed into the Object array.
        return ReflectUtils.newInstanceWithArgs("android.app.NotificationChannel",
                new Class[]{String.class, CharSequence.class, int.class},
                new Object[]{id, name, importance});
    }

    /**
     * 设置是否跳过勿扰
     * @see
     * <pre>android.app.NotificationChannel#setBypassDnd(boolean)</pre>
     * */
    public void setBypassDnd(Object channelObj, boolean bypass) {

        try {
            if (bypassDndMethod == null) {
                bypassDndMethod = Class.forName("android.app.NotificationChannel").
                        getMethod("setBypassDnd", boolean.class);
                bypassDndMethod.setAccessible(true);
            }
            // As in every setter, a null channel only fills the Method cache.
            if (channelObj != null) {
                bypassDndMethod.invoke(channelObj, bypass);
            }

        } catch (NoSuchMethodException
                | InvocationTargetException
                | IllegalAccessException
                | ClassNotFoundException e) {
            Logger2.logException("NotificationChannelDelegate", e);
        }
    }

    /**
     * 设置描述
     * @see
     * <pre>android.app.NotificationChannel#setDescription(String)</pre>
     * */
    public void setDescription(Object channelObj, String desc) {

        try {
            if (descriptionMethod == null) {
                descriptionMethod = Class.forName("android.app.NotificationChannel").
                        getMethod("setDescription", String.class);
                descriptionMethod.setAccessible(true);
            }
            if (channelObj != null) {
                // desc is passed through unchanged, with no null check of its own.
                descriptionMethod.invoke(channelObj, desc);
            }

        } catch (NoSuchMethodException
                | InvocationTargetException
                | IllegalAccessException
                | ClassNotFoundException e) {
            Logger2.logException("NotificationChannelDelegate", e);
        }
    }

    /**
     * 设置组
     * @see
     * <pre>android.app.NotificationChannel#setGroup(String)</pre>
     * */
    public void setGroup(Object channelObj, String group) {

        try {
            if (groupMethod == null) {

                // The method is looked up by its exact parameter type. getMethod finds only public
                // methods, so a missing or differently typed method lands in the
                // NoSuchMethodException branch.
                groupMethod = Class.forName("android.app.NotificationChannel").
                        getMethod("setGroup", String.class);
                groupMethod.setAccessible(true);
            }
            if (channelObj != null) {
                groupMethod.invoke(channelObj, group);
            }

        } catch (NoSuchMethodException
                | InvocationTargetException
                | IllegalAccessException
                | ClassNotFoundException e) {
            Logger2.logException("NotificationChannelDelegate", e);
        }
    }

    /**
     * 设置灯光是否打开
     * @see
     * <pre>android.app.NotificationChannel#enableLights(boolean)</pre>
     * */
    public void enableLights(Object channelObj, boolean enable) {

        try {
            if (lightsMethod == null) {

                lightsMethod = Class.forName("android.app.NotificationChannel").
                        getMethod("enableLights", boolean.class);
                lightsMethod.setAccessible(true);
            }
            if (channelObj != null) {
                // Follows the same lazy lookup and null-channel rule as enableVibration.
                lightsMethod.invoke(channelObj, enable);
            }

        } catch (NoSuchMethodException
                | InvocationTargetException
                | IllegalAccessException
                | ClassNotFoundException e) {
            Logger2.logException("NotificationChannelDelegate", e);
        }
    }

    /**
     * 设置灯光颜色
     * @see
     * <pre>android.app.NotificationChannel#setLightColor(int)</pre>
     * */
    public void setLightColor(Object channelObj, int color) {

        try {
            if (lightColorMethod == null) {

                // The lookup uses int.class, not Integer.class, to match the primitive parameter,
                // and invoke unboxes color on the call.
                lightColorMethod = Class.forName("android.app.NotificationChannel").
                        getMethod("setLightColor", int.class);
                lightColorMethod.setAccessible(true);
            }
            if (channelObj != null) {
                lightColorMethod.invoke(channelObj, color);
            }

        } catch (NoSuchMethodException
                | InvocationTargetException
                | IllegalAccessException
                | ClassNotFoundException e) {
            Logger2.logException("NotificationChannelDelegate", e);
        }
    }

    /**
     * 设置锁屏显示
     * @see
     * <pre>android.app.NotificationChannel#setLockscreenVisibility(int)</pre>
     * */
    public void setLockscreenVisibility(Object channelObj, int visibility) {

        try {
            if (lockscreenMethod == null) {

                lockscreenMethod = Class.forName("android.app.NotificationChannel").
                        getMethod("setLockscreenVisibility", int.class);
                lockscreenMethod.setAccessible(true);
            }
            if (channelObj != null) {
                // visibility is forwarded without range checks. Any exception the framework method
                // throws arrives as an InvocationTargetException and is logged.
                lockscreenMethod.invoke(channelObj, visibility);
            }

        } catch (NoSuchMethodException
                | InvocationTargetException
                | IllegalAccessException
                | ClassNotFoundException e) {
            Logger2.logException("NotificationChannelDelegate", e);
        }
    }

    /**
     * 设置名称
     * @see
     * <pre>android.app.NotificationChannel#setName(CharSequence)</pre>
     * */
    public void setName(Object channelObj, CharSequence name) {

        try {
            if (nameMethod == null) {

                // This matches the CharSequence parameter, so a String name is accepted because
                // invoke checks each argument against the parameter type at runtime.
                nameMethod = Class.forName("android.app.NotificationChannel").
                        getMethod("setName", CharSequence.class);
                nameMethod.setAccessible(true);
            }
            if (channelObj != null) {
                nameMethod.invoke(channelObj, name);
            }

        } catch (NoSuchMethodException
                | InvocationTargetException
                | IllegalAccessException
                | ClassNotFoundException e) {
            Logger2.logException("NotificationChannelDelegate", e);
        }
    }

    /**
     * 设置是否显示小红点
     * @see
     * <pre>android.app.NotificationChannel#setShowBadge(boolean)</pre>
     * */
    public void setShowBadge(Object channelObj, boolean show) {

        try {
            if (badgeMethod == null) {

                badgeMethod = Class.forName("android.app.NotificationChannel").
                        getMethod("setShowBadge", boolean.class);
                badgeMethod.setAccessible(true);
            }
            if (channelObj != null) {
                // show is forwarded unchanged.
                badgeMethod.invoke(channelObj, show);
            }

        } catch (NoSuchMethodException
                | InvocationTargetException
                | IllegalAccessException
                | ClassNotFoundException e) {
            Logger2.logException("NotificationChannelDelegate", e);
        }
    }

    /**
     * 设置声音
     * @see
     * <pre>android.app.NotificationChannel#setSound(Uri, AudioAttributes)</pre>
     * */
    public void setSound(Object channelObj, Uri sound, AudioAttributes audioAttributes) {

        try {
            if (soundMethod == null) {

                // Both parameter types must match the framework signature exactly. Only the
                // channel is null-checked, so sound and audioAttributes go through as given.
                soundMethod = Class.forName("android.app.NotificationChannel").
                        getMethod("setSound", Uri.class, AudioAttributes.class);
                soundMethod.setAccessible(true);
            }
            if (channelObj != null) {
                soundMethod.invoke(channelObj, sound, audioAttributes);
            }

        } catch (NoSuchMethodException
                | InvocationTargetException
                | IllegalAccessException
                | ClassNotFoundException e) {
            Logger2.logException("NotificationChannelDelegate", e);
        }
    }

    /**
     * 设置震动形状
     * @see
     * <pre>android.app.NotificationChannel#setVibrationPattern(long[])</pre>
     * */
    public void setVibrationPattern(Object channelObj, long pattern[]) {

        try {
            if (vibrationPatternMethod == null) {

                vibrationPatternMethod = Class.forName("android.app.NotificationChannel").
                        getMethod("setVibrationPattern", long[].class);
                vibrationPatternMethod.setAccessible(true);
            }
            if (channelObj != null) {
                // long[] is not an Object[], so invoke does not spread it as varargs. The whole
                // array arrives as the single argument.
                vibrationPatternMethod.invoke(channelObj, pattern);
            }

        } catch (NoSuchMethodException
                | InvocationTargetException
                | IllegalAccessException
                | ClassNotFoundException e) {
            Logger2.logException("NotificationChannelDelegate", e);
        }
    }
}
