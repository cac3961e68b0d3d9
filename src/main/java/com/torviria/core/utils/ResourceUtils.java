/*
 * Loads drawables, strings and identifiers without letting lookup exceptions escape, and maps
 * failures to null, empty strings or -1. Ids 0 and -1 are rejected as invalid before any lookup.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.appcompat.widget.ResourceManagerInternal;

public class ResourceUtils {

    /**
     * -1 means unknown, 0 means AppCompat's resource manager is absent and 1 means it is present;
     * set by the first compat lookup.
     */
    private static int sAppCompatChecked = -1;

    public static int resolveColor(int colorResId) {
        return ColorResolver.resolveColor(colorResId);
    }

    public static Drawable getDrawableSafe(Context context, int drawableResId) {
        return getDrawableCompat(context, drawableResId, false);
    }

    public static Drawable getDrawableCompat(Context context, int drawableResId, boolean preferCompat) {
        if (context == null) {
            return null;
        }
        try {
            if (!isValidResId(drawableResId)) {
                return null;
            }
            Drawable drawable = null;
            // The AppCompat path is tried only on API 23 and below, and only when the caller asks
            // for it. A null from it falls back to the platform lookup.
            if (preferCompat && Build.VERSION.SDK_INT <= 23) {
                drawable = getAppCompatDrawable(context, drawableResId);
            }
            if (drawable != null) {
                return drawable;
            }
            return context.getDrawable(drawableResId);
        } catch (Exception ignored) {
        }
        return null;
    }

    private static Drawable getAppCompatDrawable(Context context, int resId) {
        if (sAppCompatChecked == -1) {
            // Loading the class by name decides once whether the library is present, before it is
            // used directly.
            sAppCompatChecked = ReflectionUtils.classForName("androidx.appcompat.widget.ResourceManagerInternal") == null ? 0 : 1;
        }
        if (sAppCompatChecked == 0) {
            return null;
        }
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    public static int getResourceId(Context context, String resName, String resType, String packageName) {
        try {
            return context.getResources().getIdentifier(resName, resType, packageName);
        } catch (Exception ignored) {
        }
        // Reached only when getIdentifier throws, for example with a null context. A name that is
        // not found gives 0 from getIdentifier, not -1.
        return -1;
    }

    /**
     * A null context gives null, but an invalid id or a failed lookup gives an empty string.
     */
    public static String getStringSafe(Context context, int stringResId) {
        if (context == null) {
            return null;
        }
        try {
            if (!isValidResId(stringResId)) {
                return "";
            }
            return context.getString(stringResId);
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getFormattedString(Context context, int stringResId, Object... formatArgs) {
        if (context == null) {
            return null;
        }
        try {
            if (!isValidResId(stringResId)) {
                return "";
            }
            // A format mismatch that throws also ends in an empty string.
            return context.getString(stringResId, formatArgs);
        } catch (Exception ignored) {
        }
        return "";
    }

    public static boolean isValidResId(int resId) {
        if (resId == 0 || resId == -1) {
            return false;
        }
        return true;
    }

}
