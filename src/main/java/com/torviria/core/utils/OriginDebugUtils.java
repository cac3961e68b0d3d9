/*
 * Marks UI elements in a debug mode: it prefixes text with a version tag, outlines drawables in a
 * version-dependent color and overlays a text badge on views. Everything depends on debugEnabled.
 * When it is false, the methods pass their input through, return an empty tag or do nothing; only
 * getDebugColor ignores the flag.
 */
package com.torviria.core.utils;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;

/**
 * 调试工具类
 * <p>
 * 设置调试模式后，界面元素会添加调试描边、调试文本内容添加调试版本号
 */
public class OriginDebugUtils {

    /**
     * Read once at class load. The property must equal 1, and an unset property reads as 0.
     */
    private static final boolean debugEnabled = SystemPropertiesUtils.get2("persist.sys.torviria.debug", "0").equals("1");

    /**
     * 添加调试版本号
     *
     * @param originalText 原始文本
     * @param packageTag   版本号
     * @return 添加调试版本号的文案
     */
    public static CharSequence addDebugPrefix(CharSequence originalText, String packageTag) {
        if (!debugEnabled) {
            return originalText;
        }
        // For example, tag 5.0.2 with text Save gives V5Save, and tag 3.1 gives VSave.
        return getDebugVersionTag(packageTag) + originalText;
    }

    /**
     * 获取调试颜色
     *
     * @param packageTag 版本号
     * @return 调试颜色，蓝色（V5.0），红色（其他）
     */
    public static int getDebugColor(String packageTag) {
        // Not gated by debugEnabled. For example, 5.0.1 gives blue, while 5.1 and 4.2 both give
        // red.
        return (packageTag != null && !TextUtils.isEmpty(packageTag) && packageTag.startsWith("5.0"))
                ? Color.BLUE
                : Color.RED;
    }

    /**
     * 使用描边包装 Drawable
     *
     * @param drawable    原始 Drawable
     * @param strokeWidth 描边宽度
     * @param strokeColor 描边颜色
     * @return 包装后的 Drawable
     */
    public static Drawable wrapWithDebugStroke(Drawable drawable, int strokeWidth, int strokeColor) {
        if (drawable == null) {
            return null;
        }
        if (!debugEnabled) {
            return drawable;
        }
        GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setShape(GradientDrawable.RECTANGLE);
        borderDrawable.setStroke(strokeWidth, strokeColor);

        // The original drawable is the bottom layer and the stroke-only rectangle is drawn over
        // it; both are stretched to the layer's bounds.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable, borderDrawable});
        return layerDrawable;
    }

    /**
     * 添加调试边框
     *
     * @param drawable   原始 Drawable
     * @param packageTag 版本号
     * @return 添加调试边框的 Drawable
     */
    public static Drawable addDebugOutline(Drawable drawable, String packageTag) {
        if (drawable == null) {
            return null;
        }
        if (!debugEnabled) {
            return drawable;
        }
        // Stroke width is 5 pixels, in the tag's debug color.
        return wrapWithDebugStroke(drawable, 5, getDebugColor(packageTag));
    }

    /**
     * 获取调试文本
     *
     * @param text       原始文本
     * @param packageTag 版本号
     * @return 调试文本
     */
    public static String getDebugText(CharSequence text, String packageTag) {
        if (!debugEnabled) {
            return text == null ? "" : text.toString();
        }
        // When enabled, a null text is joined as the word null; for example, tag 4.0 gives V4null.
        return getDebugVersionTag(packageTag) + text;
    }

    /**
     * 获取调试版本号
     *
     * @param packageTag 版本号
     * @return 调试版本号，V5（V5.0），V4（V4.x），V（其他）
     */
    public static String getDebugVersionTag(String packageTag) {
        if (!debugEnabled) {
            return "";
        }
        if (packageTag != null && !TextUtils.isEmpty(packageTag)) {
            // Only a 5.0 prefix maps to V5, so 5.1 falls through to V. Null or empty tags also
            // give V.
            if (packageTag.startsWith("5.0")) {
                return "V5";
            }
            if (packageTag.startsWith("4.")) {
                return "V4";
            }
        }
        return "V";
    }

    /**
     * 显示调试徽标
     *
     * @param targetView 目标视图
     * @param tag        文本
     */
    public static void showDebugBadge(final View targetView, final String tag) {
        if (targetView == null) {
            return;
        }
        // 无调试模式
        if (!debugEnabled) {
            return;
        }
        // Delayed 33 ms rather than run at once, which gives layout a chance to size the view. The
        // badge goes into the view's overlay, which is drawn above its content.
        targetView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (targetView == null) {
                    return;
                }
                TextDrawable badgeDrawable = new TextDrawable(tag);
                Rect badgeBounds = new Rect();
                targetView.getDrawingRect(badgeBounds);
                // If the drawing rect is still empty, the measured size is used instead. If that
                // is also zero, the error is logged and the badge is still added with empty
                // bounds.
                if (badgeBounds.width() == 0 && badgeBounds.height() == 0) {
                    if (targetView.getMeasuredWidth() != 0 && targetView.getMeasuredHeight() != 0) {
                        badgeBounds.set(0, 0, targetView.getMeasuredWidth(), targetView.getMeasuredHeight());
                    } else {
                        DebugLog.logErrorWithTag("TorviRiaDebugUtils", "setTorviRiaDebugUtils ERROR !!! , badgeBounds : " + badgeBounds.toString() + " , view : " + targetView);
                    }
                }
                badgeDrawable.setBounds(badgeBounds);
                targetView.getOverlay().add(badgeDrawable);
            }
        }, 33L);
    }
}
