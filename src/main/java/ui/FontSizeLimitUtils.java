/*
 * Caps the app's font scale at one of a fixed list of levels. The levels are read once from a
 * system property holding semicolon-separated floats. A built-in seven-entry list is used when the
 * property cannot be read or parsed. The chosen list is cached in a static field for every later
 * call.
 */
package ui;

import android.content.Context;

import com.torviria.core.utils.DebugLog;

import java.lang.reflect.Method;

public class FontSizeLimitUtils {
    private static float[] fontScaleLevels;

    /**
     * Returns the smaller of the current configuration font scale and the chosen level. With the
     * built-in list, level 5 is 1.25, so a device scale of 1.5 gives 1.25 and a scale of 1.12
     * stays 1.12.
     */
    public static float getFontScaleLimit(Context context, int level) {
        float scaleLevel = getScaleLevel(level);
        if (context.getApplicationContext().getResources().getConfiguration().fontScale > scaleLevel) {
            return scaleLevel;
        }
        return context.getApplicationContext().getResources().getConfiguration().fontScale;
    }

    public static float getScaleLevel(int level) {
        // Levels are 1-based, so level 0 or a number past the list length throws
        // ArrayIndexOutOfBoundsException.
        return loadScaleLevels()[level - 1];
    }

    public static float[] loadScaleLevels() {
        float[] cached = fontScaleLevels;
        if (cached != null) {
            return cached;
        }
        try {
            String systemProperty = getSystemProperty("persist.vivo.font_size_level");
            DebugLog.logDebugWithTag("FontSizeLimitUtils", "getSysLevel: " + systemProperty);
            if (systemProperty != null) {
                String[] split = systemProperty.split(";");
                fontScaleLevels = new float[split.length];
                for (int i = 0; i < split.length; i++) {
                    fontScaleLevels[i] = Float.parseFloat(split[i]);
                }
                return fontScaleLevels;
            }
        } catch (Exception e) {
            // A value that fails to parse ends up here, and the built-in list then replaces
            // whatever was stored.
            DebugLog.logErrorWithTag("FontSizeLimitUtils", "getSysLevel error=" + e.getMessage());
        }
        float[] defaults = {0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.54f, 1.88f};
        fontScaleLevels = defaults;
        return defaults;
    }

    public static String getSystemProperty(String key) {
        try {
            // Reads the property by reflection on the platform's hidden SystemProperties class.
            // Any failure is logged and yields null.
            Method declaredMethod = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
            declaredMethod.setAccessible(true);
            return (String) declaredMethod.invoke(null, key);
        } catch (Exception e) {
            DebugLog.logErrorWithTag("FontSizeLimitUtils", "getSystemProperties exception, e = " + e.getMessage());
            return null;
        }
    }
}
