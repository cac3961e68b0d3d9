/*
 * Turns a fling effect on or off on the OverScroller inside a NestedScrollView or RecyclerView by
 * reflection. Each apply path first resolves OverScroller.setFlingEffect(Context, boolean) into a
 * static field. It then reads the view's private scroller field and invokes that method on it.
 */
package ui.fling;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.OverScroller;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import sybenix.SpringLog;

public class FlingEffectHelper {
    private static Method setFlingEffectMethod;

    /**
     * Looks the method up again on each call. On failure it logs, returns false and leaves the
     * field as an earlier lookup set it.
     */
    private static boolean initMethod() {
        boolean z = false;
        try {
            setFlingEffectMethod = Class.forName("android.widget.OverScroller").getMethod("setFlingEffect", Context.class, boolean.class);
            z = true;
        } catch (Exception e) {
            Log.e("FlingEffectHelper", "initMethod fail e: " + e.getMessage());
        }
        return z;
    }

    /**
     * Searches only fields declared on the view's runtime class, trying mScroller first and
     * mOverScroller second. A subclass of NestedScrollView therefore ends in the catch and returns
     * false. When the field holds no OverScroller, the method-lookup result is returned instead.
     */
    private static boolean applyToNestedScrollView(Context context, NestedScrollView nestedScrollView, boolean b) {
        if (nestedScrollView == null) {
            return false;
        }
        boolean initMethod = initMethod();
        try {
            Field scrollerField;
            try {
                scrollerField = nestedScrollView.getClass().getDeclaredField("mScroller");
            } catch (NoSuchFieldException e) {
                scrollerField = nestedScrollView.getClass().getDeclaredField("mOverScroller");
            }
            scrollerField.setAccessible(true);
            Object overScroller = scrollerField.get(nestedScrollView);
            if (overScroller instanceof OverScroller) {
                return applySpringEffect(context, (OverScroller) overScroller, b);
            }
            return initMethod;
        } catch (Exception e2) {
            SpringLog.logError("FlingEffectHelper", "nestedScrollView exception : " + e2.getMessage());
            return false;
        }
    }

    /**
     * Reaches the scroller one level deeper, through the mViewFlinger object, with the same field
     * fallback. Any reflection failure, including a null flinger, makes the result false.
     */
    private static boolean applyToRecyclerView(Context context, RecyclerView recyclerView, boolean b) {
        if (recyclerView == null) {
            return false;
        }
        boolean initMethod = initMethod();
        Log.d("FlingEffectHelper", "initOverScrollerMethod: success=" + initMethod);
        try {
            Field flingField = recyclerView.getClass().getDeclaredField("mViewFlinger");
            flingField.setAccessible(true);
            Object viewFlinger = flingField.get(recyclerView);
            Field scrollerField;
            try {
                scrollerField = viewFlinger.getClass().getDeclaredField("mScroller");
            } catch (NoSuchFieldException e) {
                scrollerField = viewFlinger.getClass().getDeclaredField("mOverScroller");
            }
            scrollerField.setAccessible(true);
            Object overScroller = scrollerField.get(viewFlinger);
            if (overScroller instanceof OverScroller) {
                initMethod = applySpringEffect(context, (OverScroller) overScroller, b);
            }
        } catch (Exception e2) {
            initMethod = false;
            Log.e("FlingEffectHelper", "flinger exception : " + e2);
        }
        Log.d("FlingEffectHelper", "hookOverScroller: success=" + initMethod);
        return initMethod;
    }

    /**
     * Returns true only when the resolved method was invoked without throwing.
     */
    private static boolean applySpringEffect(Context context, OverScroller overScroller, boolean b) {
        if (overScroller == null) {
            return false;
        }
        if (setFlingEffectMethod != null) {
            try {
                setFlingEffectMethod.invoke(overScroller, context, b);
                return true;
            } catch (Exception e) {
                Log.e("FlingEffectHelper", "setSpringEffect e: " + e);
                return false;
            }
        }
        return false;
    }

    /**
     * Returns false for every view and flag and leaves the view unchanged.
     */
    public static boolean applyToView(Context context, View view, boolean b) {
        return false;
    }
}
