/*
 * Loads a platform performance manager by reflection and exposes it through a lazily created
 * singleton. The constructor finds the class by name, instantiates it and resolves its acquire and
 * release methods, logging any failure and leaving unresolved fields null. acquirePerfLock invokes
 * the acquire method on that instance, returning -1 when the instance or method is missing or the
 * call throws.
 */
package vivo.boost;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import app.util2.Logger2;

public class VivoBoostFramework {

    /**
     * perfevent预设值
     */
    public static int[] perfPresetTable = { 0x40C00000, 0x0000001, 0x40804000,
        0x0000FFF, 0x40804100, 0x0000FFF,
        0x40800000, 0x0000FFF, 0x40800100,
        0x0000FFF
    };

    /**
     * perfevent预设值
     */
    public static int[] perfPresetTableAlt = { 0x40C00000, 0x0000001, 0x40804000,
        0x0000FFF, 0x40804100, 0x0000FFF,
        0x40800000, 0x0000FFF, 0x40800100,
        0x0000FFF
    };


    /**
     * perfevent预设值（扩展）
     */

    public static int[] perfPresetTableExt = { 0x40C00000, 0x0000001, 0x40804000,
            0x0000FFF, 0x40804100, 0x0000FFF, 0x40804200, 0x0000FFF,
            0x40800000, 0x0000FFF, 0x40800100, 0x0000FFF, 0x40800200,
            0x0000FFF, };


    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile VivoBoostFramework instance;

    private Object perfManager = null;

    private Constructor<?> managerConstructor = null;

    private final Constructor<?> fallbackConstructor = null;

    private Method acquireMethod;

    private Method releaseMethod;

    public VivoBoostFramework() {
        Logger2.d("VivoBoostFramework ", "new VivoBoostFramework () ");
        // A failure part way keeps the fields set before it: if getMethod throws, perfManager is
        // set but acquireMethod stays null, so acquirePerfLock still returns -1.
        try {
            Class<?> vivoPerfManagerCls = Class.forName("com.vivo.framework.vperf.VivoPerfManager");
            this.managerConstructor = vivoPerfManagerCls.getConstructor();
            this.perfManager = this.managerConstructor.newInstance();
            this.acquireMethod = vivoPerfManagerCls.getMethod("perfLockAcquire", int.class, int[].class);
            this.releaseMethod = vivoPerfManagerCls.getMethod("perfLockRelease");
        } catch (Exception e) {
            Logger2.d("VivoBoostFramework ", "new VivoBoostFramework () failed! :" + e);

        }
    }

    public static VivoBoostFramework getInstance() {
        if (instance == null) {
            synchronized (VivoBoostFramework.class) {
                if (instance == null) {
                    instance = new VivoBoostFramework();
                }
            }
        }
        return instance;
    }

    /**
     * 通过反射调用VivoPerfManager的perfLockAcquire()方法
     * @param perfParam perfevent档位
     * @param lists perfevent参数列表
     * @return 调用结果，失败时返回-1
     */
    public int acquirePerfLock(int perfParam, int... lists) {
        if (this.perfManager != null && this.acquireMethod != null) {
            try {
                // The varargs arrive as one int[], matching the reflected (int, int[]) signature;
                // a null result fails on unboxing below and is caught, also giving -1, the same
                // value a real -1 result would give.
                Integer retVal = (Integer) this.acquireMethod.invoke(this.perfManager, perfParam, lists);
                Logger2.info("VivoBoostFramework ", "perfLockAcquire method start retVal: " + retVal);
                int returnVal = retVal;
                return returnVal;
            } catch (Exception e) {
                Logger2.info("VivoBoostFramework ", "perfLockAcquire method invoke failed!" + e);
                return -1;
            }
        }
        return -1;
    }
}
