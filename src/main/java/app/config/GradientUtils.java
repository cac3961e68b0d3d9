/*
 * Builds two-color linear gradients from an orientation code, two color strings and a corner
 * radius in dp. The result is either a GradientDrawable or that drawable drawn into a new
 * ARGB_8888 bitmap whose size is given in dp. createGradientBitmap delegates to
 * createGradientDrawable and returns null whenever either color fails parseColor.
 */
package app.config;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import java.util.HashMap;

import app.util2.Logger2;

public class GradientUtils {
    /**
     * The codes move the gradient's start edge clockwise around the shape, beginning at the top
     * for 1. Any code outside 1 to 8 has no entry.
     */
    private static final HashMap<Integer, GradientDrawable.Orientation> ORIENTATION_MAP = new HashMap<>();

    static {
        // 方向编号到 GradientDrawable 渐变方向的映射

        ORIENTATION_MAP.put(1, GradientDrawable.Orientation.TOP_BOTTOM);   // 上朝下
        ORIENTATION_MAP.put(2, GradientDrawable.Orientation.TR_BL);        // 右上朝左下
        ORIENTATION_MAP.put(3, GradientDrawable.Orientation.RIGHT_LEFT);   // 右朝左
        ORIENTATION_MAP.put(4, GradientDrawable.Orientation.BR_TL);        // 右下朝左上
        ORIENTATION_MAP.put(5, GradientDrawable.Orientation.BOTTOM_TOP);   // 下朝上
        ORIENTATION_MAP.put(6, GradientDrawable.Orientation.BL_TR);        // 左下朝右上
        ORIENTATION_MAP.put(7, GradientDrawable.Orientation.LEFT_RIGHT);   // 左朝右
        ORIENTATION_MAP.put(8, GradientDrawable.Orientation.TL_BR);        // 左上朝右下
    }

    /**
     * 创建梯度位图
     */
    public static Bitmap createGradientBitmap(int orientationDegree, String startColor, String endColor,
                                              float cornerRadiusDp, int widthDp, int heightDp) {
        GradientDrawable drawable = createGradientDrawable(orientationDegree, startColor, endColor, cornerRadiusDp);
        if (drawable == null) {
            return null;
        }

        // Example: widthDp 100 at density 3.0 gives 300 px.
        int widthPx = DensityUtils.dp2px(widthDp);
        int heightPx = DensityUtils.dp2px(heightDp);

        // The sizes from DensityUtils.dp2px must be positive; createBitmap throws on a zero or negative width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds match the full canvas so the gradient and its rounded corners span the whole
        // bitmap; pixels outside the corners stay transparent.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * 创建梯度 Drawable
     */
    public static GradientDrawable createGradientDrawable(int orientationDegree, String startColor, String endColor,
                                                          float cornerRadiusDp) {
        // A code with no map entry yields null here, and that null is passed to the constructor
        // unchanged.
        GradientDrawable.Orientation orientation = ORIENTATION_MAP.get(orientationDegree);
        Integer start = parseColor(startColor);
        Integer end = parseColor(endColor);

        if (start == null || end == null) {
            return null;
        }

        GradientDrawable drawable = new GradientDrawable(orientation, new int[]{start, end});
        // The radius is converted with dp2px, so it is rounded to whole pixels before being
        // applied.
        drawable.setCornerRadius(
            DensityUtils.dp2px(cornerRadiusDp));
        return drawable;
    }

    /**
     * Returns null for null or empty input, or for a string that Color.parseColor rejects; only
     * the rejection is logged.
     */
    public static Integer parseColor(String color) {
        try {
            if (!TextUtils.isEmpty(color)) {
                return Color.parseColor(color);
            }
        } catch (Exception e) {
            Logger2.error("ColorUtils", "parseColor:", e);
        }
        return null;
    }
}
