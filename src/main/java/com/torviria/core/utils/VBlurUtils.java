/*
 * Static helpers that apply a platform material blur to views by calling View methods through
 * reflection, caching the looked-up Method objects in static fields. isFeatureSupported gates all
 * blur. setBlurEffect checks that gate, the process-wide window and view flags, the caller's flags
 * and the view's clear-material tag. It then maps an abstract material type to a day or night id
 * through getMaterialByMode and two lazily built maps and calls setMaterial. It reports the result
 * to an optional listener synchronously, then applies any settings carried by a ViewportState.
 * Reflection failures are logged, not thrown.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.IntRange;

import com.torviria.core.R$id;

import layout.BooleanListener;
import layout.Spacing;
import layout.ViewportState;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class VBlurUtils {
    private static float defaultCornerRadius = DimensionUtils.dpToPx(16.0f);
    /**
     * Built on the first getMaterial call and then reused; both maps take the same abstract keys
     * to a day or night id.
     */
    private static Map<Integer, Integer> dayMaterialMap;
    private static Map<Integer, Integer> nightMaterialMap;
    private static boolean globalBlurEnabled = true;
    private static boolean globalWindowBlurEnabled = true;
    /**
     * While this is false, every non-window setBlurEffect call is refused and clears the view's
     * material.
     */
    private static boolean globalViewBlurEnabled = false;
    /**
     * When true, any materialNightMode other than 2 resolves to the night map.
     */
    private static boolean nightModeOverride = false;
    private static int globalMaterialNightMode = 0;
    /**
     * Each cached Method is looked up once, from the class or object of the first view passed in,
     * and reused for every later view.
     */
    private static Method setMaterialMethod = null;
    private static Method setMaterialCornerRadiusMethod = null;
    private static Method isFeatureSupportMethod = null;
    private static Method getFeatureAttributeMethod = null;
    private static Method setMaterialAlphaMethod = null;
    private static Method clearMaterialMethod = null;

    public static boolean isGlobalViewBlurEnabled() {
        return globalViewBlurEnabled;
    }

    public static boolean isGlobalBlurEnabled() {
        // Feature support is checked first, so its reflective lookup runs on every call even when
        // globalBlurEnabled is false.
        return isFeatureSupported() && globalBlurEnabled;
    }

    // Blur is available only when the space system feature is supported at version 2
    public static boolean isFeatureSupported() {
        // Class.forName runs on every call, while the two Methods are cached. Any exception (class
        // or method absent, version not numeric) is logged and yields false.
        try {
            Class<?> clazz = Class.forName("android.util.FtFeature");
            if (isFeatureSupportMethod == null) {
                isFeatureSupportMethod = clazz.getDeclaredMethod("isFeatureSupport", String.class);
                isFeatureSupportMethod.setAccessible(true);
            }
            Boolean supported = (Boolean) isFeatureSupportMethod.invoke(null, "vivo.software.spacesystem");
            // A null result from the reflective call counts as unsupported.
            if (supported == null) {
                return false;
            }
            if (!supported.booleanValue()) {
                return false;
            }
            if (getFeatureAttributeMethod == null) {
                getFeatureAttributeMethod = clazz.getDeclaredMethod("getFeatureAttribute", String.class, String.class, String.class);
                getFeatureAttributeMethod.setAccessible(true);
            }
            // The version attribute defaults to "1" when absent, and only a parsed value of
            // exactly 2 passes, so "1" or "3" both give false.
            return Integer.parseInt((String) getFeatureAttributeMethod.invoke(clazz, "vivo.software.spacesystem", "version", "1")) == 2;
        } catch (Exception e) {
            DebugLog.logErrorWithTag("VBlurUtils", "isFeatureSupport failed: " + e.toString());
            return false;
        }
    }

    public static void setBlurEffectDefaultRegion(View view, int material, ViewportState viewportState, boolean isWindow, boolean isViewBlurEnabled, boolean isApplyGlobalTheme, boolean hasCustomBackground, final BooleanListener resultListener) {
        // Fixes materialNightMode at 0, so the day or night choice comes from the override flag,
        // the global mode or the current theme.
        setBlurEffect(view, material, viewportState, isWindow, isViewBlurEnabled, isApplyGlobalTheme, hasCustomBackground, 0, resultListener);
    }

    /**
     * viewportState may be null, and its getters use -1, -1.0f or null to mean leave unchanged. On
     * every path that returns normally, the listener is called exactly once, before any optional
     * settings are applied.
     */
    public static void setBlurEffect(View view, int material, ViewportState viewportState, boolean isWindow, boolean isViewBlurEnabled, boolean isApplyGlobalTheme, boolean hasCustomBackground, @IntRange(from = -1, to = 2) int materialNightMode, final BooleanListener resultListener) {
        boolean blurEnabled = isGlobalBlurEnabled();
        if (DebugLog.debugMode) {
            DebugLog.logDebugWithTag("VBlurUtils", "view:" + view + ",globalBlurEnabled:" + blurEnabled + ",sGlobalWindowBlurEnabled:" + globalWindowBlurEnabled + ",sGlobalViewBlurEnabled:" + globalViewBlurEnabled + ",isAcmePhone:" + DeviceTypeUtils.isSupportedBrand() + ",isViewBlurEnabled:" + isViewBlurEnabled + ",isApplyGlobalTheme:" + isApplyGlobalTheme + ",hasCustomBackground:" + hasCustomBackground + ",clearMaterialTag:" + BooleanUtils.toBoolean(ViewTouchFeedbackUtils.getViewTag(view, R$id.tag_child_view_clear_material), false) + ",materialTag:" + ViewTouchFeedbackUtils.getViewTag(view, R$id.tag_child_view_clear_material) + ",materialNightMode:" + materialNightMode);
        }
        // A null view is only reported as a failure; nothing is cleared.
        if (view == null) {
            DebugLog.logDebugWithTag("VBlurUtils", "view == null");
            notifyBlurResult(resultListener, false);
        } else if (!isGlobalBlurEnabled() || ((isWindow && !globalWindowBlurEnabled) || ((!isWindow && !globalViewBlurEnabled) || !isViewBlurEnabled || isApplyGlobalTheme || hasCustomBackground || !DeviceTypeUtils.isSupportedBrand() || BooleanUtils.toBoolean(ViewTouchFeedbackUtils.getViewTag(view, R$id.tag_child_view_clear_material), false)))) {
            DebugLog.logDebugWithTag("VBlurUtils", "can not setBlurEffect");
            clearMaterial(view);
            notifyBlurResult(resultListener, false);
        } else {
            // contentType is 0 for window blur and 1 for view blur, unless viewportState overrides
            // it.
            int material2 = getMaterialByMode(view, material, materialNightMode);
            int contentType = isWindow ? 0 : 1;
            // Overrides apply in order: startPage replaces the type before mapping, endPage
            // replaces contentType, and pageCount replaces the mapped id outright. For example,
            // material 2 with startPage 5 in night mode sends 260, and with pageCount 300 the id
            // sent is 300.
            if (viewportState != null && viewportState.getStartPage() != -1) {
                material2 = getMaterialByMode(view, viewportState.getStartPage(), materialNightMode);
            }
            if (viewportState != null && viewportState.getEndPage() != -1) {
                contentType = viewportState.getEndPage();
            }
            if (viewportState != null && viewportState.getPageCount() != -1) {
                material2 = viewportState.getPageCount();
            }
            if (DebugLog.debugMode) {
                DebugLog.logDebugWithTag("VBlurUtils", "material:" + material2 + ",contentType:" + contentType);
            }
            boolean result = setMaterial(view, material2, contentType);
            if (DebugLog.debugMode) {
                DebugLog.logDebugWithTag("VBlurUtils", "blur result:" + result);
            }
            // The listener learns the result before the frame rate and viewport extras are set,
            // and those extras are attempted even when setMaterial returned false.
            notifyBlurResult(resultListener, result);
            setBlurFps(view, 60);
            if (viewportState != null) {
                // A rotation of -1 skips this; 0 sends false and any other value sends true.
                if (viewportState.getRotation() != -1) {
                    setBlurForceUpdateBg(view, viewportState.getRotation() != 0);
                }
                if (viewportState.getMargins() != null) {
                    Spacing bounds = viewportState.getMargins();
                    // Margins are sent as bottom, right, left, top, in setBlurCornerRadius's
                    // parameter order.
                    setBlurCornerRadius(view, bounds.bottom, bounds.right, bounds.left, bounds.top);
                }
                // A zoom of -1.0f means unset; any other value becomes the material alpha.
                if (viewportState.getZoom() != -1.0f) {
                    setBlurAlpha(view, viewportState.getZoom());
                }
                if (viewportState.getBounds() != null) {
                    // Scale is read only when bounds are present, and the two are sent together.
                    setBlurRegion(view, viewportState.getBounds(), viewportState.getScale());
                }
                if (viewportState.getPageIndex() != -1) {
                    setBlurGroupId(view, viewportState.getPageIndex());
                }
                if (viewportState.getOffsetX() != -1.0f) {
                    setBlurDarkenPercent(view, viewportState.getOffsetX());
                }
                // isReady is sent only when the state is marked dirty.
                if (viewportState.isDirty()) {
                    setBlurAutoClipToOutline(view, viewportState.isReady());
                }
            }
            // Tests the caller's abstract material type, not the mapped id, and applies only to
            // window blur.
            if (isWindow && (material == 6 || material == 4)) {
                ReflectionUtils.invokeMethod(view, "setMaterialIntersectBounds", new Class[]{Boolean.TYPE}, new Object[]{Boolean.TRUE});
            }
        }
    }

    /**
     * Returns false when the first view's class hierarchy has no setMaterial(int, int) or the call
     * throws; otherwise returns the Boolean that the invoked method gave back.
     */
    public static boolean setMaterial(View view, int material, int contentType) {
        boolean result = false;
        if (setMaterialMethod == null) {
            setMaterialMethod = ReflectionUtils.getDeclaredMethodRecursive(view.getClass(), "setMaterial", Integer.TYPE, Integer.TYPE);
        }
        Method method = setMaterialMethod;
        if (method == null) {
            DebugLog.logDebugWithTag("VBlurUtils", "Method setBlurEffect is null");
            return false;
        }
        try {
            method.setAccessible(true);
            result = (Boolean) setMaterialMethod.invoke(view, Integer.valueOf(material), Integer.valueOf(contentType));
            DebugLog.logDebugWithTag("VBlurUtils", "blur result is " + result);
            return result;
        } catch (Exception e) {
            DebugLog.logErrorWithTag("VBlurUtils", "invoke setMaterial error " + e.getMessage());
            return result;
        }
    }

    /**
     * Like the other ReflectionUtils.invokeMethod wrappers below, this ignores a null view and
     * does not use the static Method caches.
     */
    public static void setBlurFps(View view, int fps) {
        if (view == null) {
            return;
        }
        ReflectionUtils.invokeMethod(view, "setMaterialFPS", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(fps)});
    }

    public static void setBlurForceUpdateBg(View view, boolean forceUpdateBg) {
        if (view == null) {
            return;
        }
        ReflectionUtils.invokeMethod(view, "setMaterialForceUpdateBg", new Class[]{Boolean.TYPE}, new Object[]{Boolean.valueOf(forceUpdateBg)});
    }

    /**
     * The four floats go to setMaterialCornerRadius in argument order; a missing method makes this
     * a no-op, and an invocation error is only logged.
     */
    public static void setBlurCornerRadius(final View view, final float animValue, final float distance, final float distance2, final float distance3) {
        if (view == null) {
            return;
        }
        if (setMaterialCornerRadiusMethod == null) {
            setMaterialCornerRadiusMethod = ReflectionUtils.getDeclaredMethodRecursive(view.getClass(), "setMaterialCornerRadius", Float.TYPE, Float.TYPE, Float.TYPE, Float.TYPE);
        }
        Method method = setMaterialCornerRadiusMethod;
        if (method != null) {
            try {
                method.setAccessible(true);
                setMaterialCornerRadiusMethod.invoke(view, Float.valueOf(animValue), Float.valueOf(distance), Float.valueOf(distance2), Float.valueOf(distance3));
            } catch (Exception e) {
                DebugLog.logErrorWithTag("VBlurUtils", "invoke setBlurCornerRadius error " + e.getMessage());
            }
        }
    }

    public static void setBlurRegion(View blurView, RectF rectF, float scale) {
        if (blurView == null) {
            return;
        }
        ReflectionUtils.invokeMethod(blurView, "setMaterialRegion", new Class[]{RectF.class, Float.TYPE}, new Object[]{rectF, Float.valueOf(scale)});
    }

    public static void setBlurAlpha(View blurView, float zoom) {
        if (blurView == null) {
            return;
        }
        if (setMaterialAlphaMethod == null) {
            // Looked up from the first view object; a failed lookup or invocation here is only
            // logged, never thrown.
            setMaterialAlphaMethod = ReflectionUtils.getDeclaredMethodOf(blurView, "setMaterialAlpha", Float.TYPE);
        }
        try {
            setMaterialAlphaMethod.invoke(blurView, Float.valueOf(zoom));
        } catch (Exception e) {
            DebugLog.logDebugWithTag("VBlurUtils", "sMethodSetMaterialAlpha fail:" + e.getMessage());
        }
    }

    public static void setBlurGroupId(View blurView, int value) {
        if (blurView == null) {
            return;
        }
        ReflectionUtils.invokeMethod(blurView, "setMaterialGroupID", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(value)});
    }

    public static void setBlurDarkenPercent(View blurView, float percent) {
        if (blurView == null) {
            return;
        }
        ReflectionUtils.invokeMethod(blurView, "setMaterialDarkenPercent", new Class[]{Float.TYPE}, new Object[]{Float.valueOf(percent)});
    }

    public static void setBlurAutoClipToOutline(View blurView, boolean autoClip) {
        if (blurView == null) {
            return;
        }
        ReflectionUtils.invokeMethod(blurView, "setWindowBlurAutoClipToOutline", new Class[]{Boolean.TYPE}, new Object[]{Boolean.valueOf(autoClip)});
    }

    /**
     * A null listener means the result is simply dropped.
     */
    private static void notifyBlurResult(BooleanListener resultListener, boolean result) {
        if (resultListener != null) {
            resultListener.onStateChanged(result);
        }
    }

    /**
     * Both maps are built on demand. For type 2 the night map gives 252 and the day map 202. Keys
     * are 0–7 and 9–13; any other type makes get return null, and the unboxing throws
     * NullPointerException.
     */
    public static int getMaterial(Context context, boolean isNightMode, int materialType) {
        initDayMaterialMap();
        initNightMaterialMap();
        if (DebugLog.debugMode) {
            DebugLog.logDebugWithTag("VBlurUtils", "getMaterial-isNightMode:" + isNightMode + ",type:" + materialType);
        }
        if (isNightMode) {
            return nightMaterialMap.get(Integer.valueOf(materialType)).intValue();
        }
        return dayMaterialMap.get(Integer.valueOf(materialType)).intValue();
    }

    /**
     * Precedence: mode 1, or the override unless mode is 2, picks night. Next, a global mode of 1
     * picks night unless mode is 2, and then mode 2 or global 2 picks day. After that, mode or
     * global -1 picks the negation of VThemeIconUtils.x; otherwise x decides directly. For
     * example, mode 0, global 0, no override and type 2 give 252 when x is true and 202 when it is
     * false.
     */
    private static int getMaterialByMode(View view, int material, int mode) {
        int material2;
        if (mode == 1 || (nightModeOverride && mode != 2)) {
            material2 = getMaterial(view.getContext(), true, material);
        } else if (globalMaterialNightMode == 1 && mode != 2) {
            material2 = getMaterial(view.getContext(), true, material);
        } else if (mode == 2 || globalMaterialNightMode == 2) {
            material2 = getMaterial(view.getContext(), false, material);
        } else if (mode == -1 || globalMaterialNightMode == -1) {
            material2 = getMaterial(view.getContext(), !VThemeIconUtils.x(view.getContext()), material);
        } else {
            material2 = getMaterial(view.getContext(), VThemeIconUtils.x(view.getContext()), material);
        }
        if (DebugLog.debugMode) {
            DebugLog.logDebugWithTag("VBlurUtils", "getMaterialByMode-view:" + view + ",type:" + material + ",materialNightMode:" + mode);
        }
        return material2;
    }

    private static void initNightMaterialMap() {
        // Built once; later calls keep the existing map.
        if (nightMaterialMap == null) {
            nightMaterialMap = new HashMap();
            nightMaterialMap.put(0, 256);
            nightMaterialMap.put(1, 257);
            nightMaterialMap.put(2, 252);
            nightMaterialMap.put(3, 258);
            nightMaterialMap.put(4, 254);
            nightMaterialMap.put(5, 260);
            nightMaterialMap.put(6, 251);
            nightMaterialMap.put(7, 259);
            nightMaterialMap.put(9, 255);
            nightMaterialMap.put(10, 261);
            nightMaterialMap.put(11, 253);
            nightMaterialMap.put(12, 262);
            nightMaterialMap.put(13, 263);
        }
    }

    private static void initDayMaterialMap() {
        if (dayMaterialMap == null) {
            dayMaterialMap = new HashMap();
            dayMaterialMap.put(0, 206);
            dayMaterialMap.put(1, 207);
            dayMaterialMap.put(2, 202);
            dayMaterialMap.put(3, 208);
            dayMaterialMap.put(4, 204);
            dayMaterialMap.put(5, 210);
            dayMaterialMap.put(6, 201);
            dayMaterialMap.put(7, 209);
            dayMaterialMap.put(9, 205);
            dayMaterialMap.put(10, 211);
            dayMaterialMap.put(11, 203);
            dayMaterialMap.put(12, 212);
            dayMaterialMap.put(13, 213);
        }
    }

    /**
     * The method is cached from the first view object; a missing method or a failing call is
     * logged and swallowed.
     */
    public static void clearMaterial(View view) {
        if (view == null) {
            return;
        }
        if (clearMaterialMethod == null) {
            clearMaterialMethod = ReflectionUtils.getDeclaredMethodOf(view, "clearMaterial");
        }
        try {
            clearMaterialMethod.invoke(view, new Object[0]);
            if (DebugLog.debugMode) {
                DebugLog.logDebugWithTag("VBlurUtils", "clearMaterial success");
            }
        } catch (Exception e) {
            DebugLog.logDebugWithTag("VBlurUtils", "clearMaterial error:" + e.getMessage());
        }
    }

    /**
     * Source retention only, so the annotation is discarded at compile time and adds no runtime
     * check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MaterialMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BlurType {
    }
}
