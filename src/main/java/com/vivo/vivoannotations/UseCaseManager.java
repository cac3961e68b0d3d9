/*
 * Process-wide registry of use-case tags, created lazily as a singleton. init calls a static
 * no-argument init method on each named collector class through reflection. register appends tags
 * to one ArrayList shared by every caller of getInstance.
 */
package com.vivo.vivoannotations;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/*
 * 用例初始化管理器（运行时反射调用各收集类的 init 方法）
 */
public class UseCaseManager {

    public static final String INIT_CLASS = "com.vivo.annotation.UseCaseCollector";
    public static final String INIT_METHOD = "init";

    public static final Class VivoUseCaseClass = VivoUseCase.class;
    public static final Class VivoTestClass = VivoTest.class;
    public static final Class VivoBeforeTestClass = VivoBeforeTest.class;

    private List<String> mUseCaseList = new ArrayList<>();

    public static UseCaseManager getInstance() {
        // The nested holder class is loaded on the first call, so the instance is created then,
        // and JVM class-initialization locking creates it only once.
        return Host.instance;
    }

    private static final class Host {
        private static final UseCaseManager instance = new UseCaseManager();
    }

    private UseCaseManager() {
    }

    public List<String> getUseCaseList() {
        // Returns the live list rather than a copy, so changes the caller makes show up in later
        // calls and in showAllUseCase.
        return mUseCaseList;
    }

    public void init(List<String> collectors) {
        if (collectors == null || collectors.isEmpty()) {
            return;
        }
        // One try wraps the whole loop: the first class that is missing, lacks a public
        // no-argument init, or throws from it stops the remaining collectors, and the error is
        // only printed.
        try {
            for (String name : collectors) {
                Class<?> cls = Class.forName(name);
                Method method = cls.getMethod(INIT_METHOD);
                // The null receiver requires init to be static; an instance method makes invoke
                // throw and ends the loop.
                method.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void register(String tag) {
        if (tag == null) {
            return;
        }
        // Duplicates are kept in insertion order.
        mUseCaseList.add(tag);
    }

    public void showAllUseCase() {
        System.out.println("UseCaseManager:" + mUseCaseList.toString());
    }
}
