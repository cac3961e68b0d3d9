/*
 * create returns null for a null context or a missing class loader, and a proxy otherwise;
 * building the proxy never touches the implementation. Each later call goes through invoke, which
 * fetches the PlatformCipherImpl singleton once and reflects the call onto it. Any failure
 * therefore surfaces only when a method is called, and always as SecurityKeyException.
 */
package cipher;

import android.content.Context;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import analysis.Logger;

/**
 * 为PlatformCipherImpl提供运行时动态代理：首次调用时才初始化目标对象，
 * 并将对CipherKeyApi接口方法的调用转发给目标对象，异常统一转换为SecurityKeyException。
 */
public class PlatformCipherProxy implements InvocationHandler {
    private static final String TAG = "PlatformCipherProxy";
    private final Context context;
    private boolean initialized = false;
    private PlatformCipherImpl target = null;

    private PlatformCipherProxy(Context context) {
        this.context = context;
    }

    /**
     * The proxy implements every interface PlatformCipherImpl declares and is then cast, so
     * PlatformCipherImpl must implement CipherKeyApi or the cast throws.
     */
    public static CipherKeyApi create(Context context) {
        if (context == null) {
            return null;
        }
        ClassLoader classLoader = PlatformCipherImpl.class.getClassLoader();
        if (classLoader == null) {
            Logger.logError(TAG, "classLoader is null");
            return null;
        }
        InvocationHandler handler = new PlatformCipherProxy(context);
        return (CipherKeyApi) Proxy.newProxyInstance(classLoader, PlatformCipherImpl.class.getInterfaces(), handler);
    }

    /**
     * Double-checked so only the first caller fetches the singleton. A null result still sets
     * initialized, so the fetch is not repeated and every later call throws.
     */
    private void initTarget() {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    Logger.logInfo(TAG, "init target");
                    target = PlatformCipherImpl.getInstance(context);
                    initialized = true;
                }
            }
        }
    }

    @Override
    public Object invoke(Object proxyObj, Method method, Object[] args) throws SecurityKeyException {
        // The handler answers toString itself, so logging the proxy does not force target
        // initialization.
        if (method.getName().equals("toString")) {
            return toString();
        }
        initTarget();
        if (target == null) {
            Logger.logError(TAG, "target is null");
            throw new SecurityKeyException("target is null", -1000);
        }
        try {
            return method.invoke(target, args);
        } catch (Throwable th) {
            // Reflection wraps the target's own exception; unwrapping it keeps the original type
            // and message for the checks below.
            if (th instanceof InvocationTargetException) {
                th = th.getCause();
            }
            Logger.logError(TAG, method.getName() + " invoke error, msg=" + th.toString());
            if (th instanceof SecurityKeyException) {
                throw ((SecurityKeyException) th);
            }
            throw new SecurityKeyException(th, -1000);
        }
    }
}
