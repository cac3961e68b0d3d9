/*
 * Turns a spring scroll effect on or off through reflective calls to setSpringEffect on scrolling
 * views or on their OverScroller. It can also pass tuned spring constants through
 * setSpringEffectParam. All paths share the static method fields. initMethods stores a view's
 * setSpringEffect(boolean) in setSpringEffectMethod, and initSpringParamMethod overwrites that
 * same field with OverScroller's setSpringEffect(Context, boolean). Each path must therefore redo
 * its own lookup right before invoking, as the methods here do. Results are reported as booleans,
 * and errors are logged, never thrown.
 */
package ui.fling;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import sybenix.SpringLog;

public class SpringEffectHelper {
    /**
     * Holds whichever setSpringEffect variant was looked up last, for a view or for an
     * OverScroller.
     */
    private static Method setSpringEffectMethod;
    private static Method setSpringEffectInverseMethod;
    private static Method setSpringEffectParamMethod;
    /**
     * While set, the next initSpringParamMethod also looks up setSpringEffectParam and then clears
     * the flag, so that lookup happens once.
     */
    private static boolean paramMethodPending;
    /**
     * Spring constants sent by applySpringEffect. The call passes them as tension, mass, friction,
     * stiffness, damping, rest distance, not in declaration order.
     */
    private static double springMass = 1.0D;
    private static double springTension = 2.2D;
    private static double springFriction = 26.0D;
    private static double springStiffness = 176.0D;
    private static double springDamping = 28.0D;
    private static double springRestDistance = 176.0D;

    public SpringEffectHelper() {
    }

    /**
     * Starts from initSpringParamMethod's result, which is false unless the param method was
     * looked up on this call. It replaces that with applySpringEffect's result when mScroller or
     * mOverScroller holds an OverScroller.
     */
    private static boolean applyToNestedScrollView(Context context, NestedScrollView nestedScrollView, boolean enable) {
        if (nestedScrollView == null) {
            return false;
        } else {
            boolean result = initSpringParamMethod();

            try {
                Field scrollerField;
                try {
                    scrollerField = nestedScrollView.getClass().getDeclaredField("mScroller");
                } catch (NoSuchFieldException noSuchField) {
                    scrollerField = nestedScrollView.getClass().getDeclaredField("mOverScroller");
                }

                scrollerField.setAccessible(true);
                Object flinger = scrollerField.get(nestedScrollView);
                if (flinger instanceof OverScroller) {
                    result = applySpringEffect(context, (OverScroller) flinger, enable);
                }
            } catch (Exception e) {
                result = false;
                SpringLog.logError("SpringEffectHelper", "nestedScrollView exception : " + e.getMessage());
            }
            return result;
        }
    }

    /**
     * Same as the NestedScrollView path, but the scroller is read from the object in mViewFlinger.
     * A missing field or a null flinger ends in the catch and yields false.
     */
    private static boolean applyToRecyclerView(Context context, RecyclerView recyclerView, boolean enabled) {
        boolean ret = false;
        if (recyclerView == null) {
            return ret;
        } else {
            boolean result = initSpringParamMethod();

            try {
                Field flingField = recyclerView.getClass().getDeclaredField("mViewFlinger");
                flingField.setAccessible(true);
                Object flinger = flingField.get(recyclerView);
                Field scrollField;
                try {
                    scrollField = flinger.getClass().getDeclaredField("mScroller");
                } catch (NoSuchFieldException e2) {
                    scrollField = flinger.getClass().getDeclaredField("mOverScroller");
                }

                scrollField.setAccessible(true);
                Object scroller = scrollField.get(flinger);
                if (scroller instanceof OverScroller) {
                    result = applySpringEffect(context, (OverScroller) scroller, enabled);
                }
            } catch (Exception ee) {
                result = false;
                SpringLog.logError("SpringEffectHelper", "flinger exception : " + ee.getMessage());
            }
            return result;
        }
    }

    /**
     * Refreshes the OverScroller method, then calls setSpringEffect(context, enabled). When
     * enabling and the param method is resolved, it also sends the spring constants. The result is
     * true if either call succeeds, but a throwing param call forces false even after the first
     * call worked. Disabling never sends constants.
     */
    public static boolean applySpringEffect(Context context, OverScroller overScroller, boolean enabled) {
        if (overScroller == null) {
            return false;
        } else {
            boolean result = false;
            initSpringParamMethod();
            if (setSpringEffectMethod != null) {
                try {
                    setSpringEffectMethod.invoke(overScroller, context, enabled);
                    result = true;
                } catch (Exception e) {
                    SpringLog.logError("SpringEffectHelper", "setSpringEffect e: " + e);
                }
            }

            if (setSpringEffectParamMethod != null && enabled) {
                try {
                    setSpringEffectParamMethod.invoke(overScroller, context, springTension, springMass, springFriction, springStiffness,
                            springDamping, springRestDistance);
                    result = true;
                } catch (Exception e) {
                    result = false;
                    SpringLog.logError("SpringEffectHelper", "setSpringEffect e: " + e.getMessage());
                }
            }
            return result;
        }
    }

    /**
     * Resolves setSpringEffect(boolean) on the framework class that matches the view, and any
     * other view counts as success without a lookup. A failed lookup logs and returns false,
     * leaving the field as it was.
     */
    private static boolean initMethods(View view) {
        boolean result = false;

        try {
            if (view instanceof AbsListView) {
                setSpringEffectMethod = Class.forName("android.widget.AbsListView").getMethod("setSpringEffect", new Class[]{Boolean.TYPE});
                result = true;
            } else if (view instanceof ScrollView) {
                setSpringEffectMethod = Class.forName("android.widget.ScrollView").getMethod("setSpringEffect", new Class[]{Boolean.TYPE});
                result = true;
            } else if (view instanceof HorizontalScrollView) {
                setSpringEffectMethod = Class.forName("android.widget.HorizontalScrollView").getMethod("setSpringEffect", new Class[]{Boolean.TYPE});
                result = true;
            } else {
                result = true;
            }
        } catch (Exception e) {
            SpringLog.logError("SpringEffectHelper", "initMethod fail e: " + e.getMessage());
        }

        return result;
    }

    /**
     * 拿到方法引用
     */
    private static boolean initSpringParamMethod() {
        boolean result = false;

        try {
            Class<?> overScrollerClass = Class.forName("android.widget.OverScroller");
            setSpringEffectMethod = overScrollerClass.getMethod("setSpringEffect", new Class[]{Context.class, Boolean.TYPE});
            if (paramMethodPending) {
                setSpringEffectParamMethod = overScrollerClass.getDeclaredMethod("setSpringEffectParam", new Class[]{Context.class, Double.TYPE,
                        Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE});
                paramMethodPending = false;
                result = true;
            }
        } catch (Exception e) {
            SpringLog.logError("SpringEffectHelper", "initMethod fail e: " + e);
        }

        return result;
    }

    /**
     * For AbsListView, ScrollView and HorizontalScrollView, it resolves and invokes the view's own
     * setSpringEffect with the flag. An inverse method, when set, gets the negated flag, and any
     * invoke failure makes the result false. Other views return true unchanged.
     */
    public static boolean applyToView(Context context, View view, boolean enabled) {
        if (view instanceof AbsListView || view instanceof ScrollView || view instanceof HorizontalScrollView) {
            boolean result = initMethods(view);
            if (setSpringEffectMethod != null) {
                try {
                    setSpringEffectMethod.invoke(view, enabled);
                } catch (Exception e) {
                    result = false;
                    SpringLog.logError("SpringEffectHelper", "setSpringEffect e: " + e.getMessage());
                }
            }

            if (setSpringEffectInverseMethod != null) {
                try {
                    setSpringEffectInverseMethod.invoke(view, !enabled);
                } catch (Exception e) {
                    result = false;
                    SpringLog.logError("SpringEffectHelper", "setSpringEffect e: " + e.getMessage());
                }
            }

            return result;
        } else {
            return true;
        }
    }
}
