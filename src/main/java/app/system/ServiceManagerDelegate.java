package app.system;

import com.vivo.pushcommon.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;

/**
 * Reaches the hidden android.os.ServiceManager by reflection.
 */
public class ServiceManagerDelegate {
    private static final ServiceManagerDelegate instance = new ServiceManagerDelegate();

    public static ServiceManagerDelegate getInstance() {
        return instance;
    }

    /**
     * Returns the system service binder registered under name, or null when there is none.
     */
    public Object getService(String name) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return ReflectUtils.invokeStaticMethod(ReflectUtils.classForName("android.os.ServiceManager"), "getService", new Class[]{String.class}, name);
    }
}
