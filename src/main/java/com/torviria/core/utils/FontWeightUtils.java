/*
 * Picks a Typeface for a TextView from a weight or text-size level, building variable-font
 * instances from a system font file and caching them by path plus variation settings. The public
 * entry points branch on isVariableFontSupported, map levels to weights through the two lookup
 * methods, and reach getScaledTypeface. That method may scale the weight by the current system
 * font-size property before buildVariableTypeface assembles the axis string. getOrCreateTypeface
 * builds the result and stores it in a shared concurrent map. When building fails or the marker
 * fonts are absent, callers fall back to the plain or bold default typeface.
 */
package com.torviria.core.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.system.Os;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 字重调节工具类
 */
public class FontWeightUtils {

    /**
     * Keyed by font path concatenated with the variation settings string, so one file with
     * different settings gives separate entries; failed builds are never stored.
     */
    private static final ConcurrentHashMap<String, Typeface> typefaceCache = new ConcurrentHashMap<>();

    /**
     * Symlink whose target is read by both installed-font checks; its directory depends on whether
     * the API level is above 30.
     */
    private static final String systemFontPath = Build.VERSION.SDK_INT > 30 ?
            "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";

    /**
     * Reference value for the font-size scaling in getScaledTypeface; read once at class load, and
     * 550 when the property is missing or the lookup fails.
     */
    private static final int defaultFontSize = SystemPropertiesUtils.getInt("persist.vivo.defaultsize", 550);

    private static Typeface defaultTypeface = null;

    /**
     * This flag and the next are passed as enableScale and forceEnable to getScaledTypeface;
     * neither is reassigned in this class, so scaling is attempted whenever a marker font is
     * linked.
     */
    private static boolean fontScaleEnabled = true;

    private static boolean fontScaleForced = true;


    /**
     * 根据文字大小Level获取字体粗细值
     * @return 字体粗细值
     */
    public static int getWeightFromTextLevel(int textSizeLevel) {
        // 0微调后的字重计算
        if (textSizeLevel <= 25) return 10;
        if (textSizeLevel > 85) return 80;
        // Between the bounds the level is floored to a multiple of ten and lowered by ten: 26
        // gives 10, 55 gives 40, 85 gives 70, and anything above 85 gives 80.
        return textSizeLevel / 10 * 10 - 10;
    }

    /**
     * 根据文字大小Level获取字体粗细值
     */
    public static int getWeightFromSizeLevel(int sizeLevel) {
        // Bands of ten levels map to weights 35 to 95; for example, 45 falls in the 41–50 band and
        // gives 65.
        if (sizeLevel <= 20) return 35;
        if (sizeLevel <= 30) return 45;
        if (sizeLevel <= 40) return 55;
        if (sizeLevel <= 50) return 65;
        if (sizeLevel <= 60) return 75;
        if (sizeLevel <= 70) return 85;
        return 95;
    }

    private static String getFontFilePath() {
        // API 35 and above uses one variable font file, older levels another; only
        // buildVariableTypeface uses this, and only when at least one axis is set.
        return Build.VERSION.SDK_INT >= 35 ?
                "system/fonts/vivoSansSCVF.ttf" :
                "system/fonts/DroidSansFallbackMonster.ttf";
    }

    /**
     * 根据文字大小-内部可在【字体粗细】范围内使用
     */
    public static Typeface getTypefaceForWeight(int textSizeLevel) {
        // This method and getTypefaceForSize call each other, and the chain ends at
        // getScaledTypeface because both branch on the same check. When supported, level 55
        // becomes weight 40 and goes on to getTypefaceForSize; when unsupported, the raw level is
        // used as the weight.
        if (isVariableFontSupported()) {
            return getTypefaceForSize(getWeightFromTextLevel(textSizeLevel), 0);
        } else {
            return getScaledTypeface(textSizeLevel, 0, 0, fontScaleEnabled, fontScaleForced);
        }
    }

    /**
     * 构建可变字体
     *
     * @return 构建好的Typeface，失败时返回null
     */
    private static Typeface buildVariableTypeface(int wght, int wdth, int opsz) {
        // Each positive argument appends one axis, comma-separated after the first; zero or
        // negative values leave that axis out.
        String fontVariationSettings = "";

        if (wght > 0) {
            // The weight is multiplied by ten, so 40 becomes 'wght' 400.
            fontVariationSettings += "'wght' " + wght * 10;
        }
        //wdth
        if (wdth > 0) {
            fontVariationSettings = TextUtils.isEmpty(fontVariationSettings) ? fontVariationSettings + "'wdth' " + wdth * 100 : fontVariationSettings + ",'wdth' " + wdth * 100;
        }
        //opticalSize
        if (opsz > 0) {
            // Optical size is clamped to 10..22, so 30 becomes 22 and 5 becomes 10; with wght 40
            // and opsz 30 the string is 'wght' 400,'opsz' 22.
            if (opsz < 10) {
                opsz = 10;
            } else if (opsz > 22) {
                opsz = 22;
            }
            fontVariationSettings = TextUtils.isEmpty(fontVariationSettings) ? fontVariationSettings + "'opsz' " + opsz : fontVariationSettings + ",'opsz' " + opsz;
        }

        if (DebugLog.debugMode) {
            DebugLog.logDebugWithTag("TextWeightUtilsDemestic", "fontVariationSettings = " + fontVariationSettings);
        }

        // An empty string means no axes, so a separate fixed font file is loaded without
        // variation; otherwise the API-dependent variable font receives the settings.
        return fontVariationSettings.isEmpty() ? getOrCreateTypeface("system/fonts/HYLiLiangHeiJ.ttf", fontVariationSettings)
                : getOrCreateTypeface(getFontFilePath(), fontVariationSettings);
    }

    /**
     * @param wght  字重等级
     * @param wdth  字宽
     * @param opsz  显示尺寸
     * @return Typeface
     */
    public static Typeface getScaledTypeface(int wght, int wdth, int opsz, boolean enableScale, boolean forceEnable) {
        // With scaling off, the weight passes through unchanged.
        if (enableScale) {
            if (isSystemFallbackFontInstalled() || isSansFontInstalled()) {
                //系统版本为14及以上时对字体缩放进行处理
                if (forceEnable || RomVersionUtils.getRomVersionNumber() >= 14) {
                    // The weight scales by the current system font size over the default,
                    // truncated to int: with 600 against a default of 550, 40 becomes 43.
                    wght = (int) (wght * ((SystemPropertiesUtils.getInt("persist.system.vivo.fontsize", defaultFontSize) * 1.f) / defaultFontSize));
                }
            } else {
                // Neither marker font is linked, so no variable font is built and the plain
                // default is returned.
                return Typeface.DEFAULT;
            }
        }
        return buildVariableTypeface(wght, wdth, opsz);
    }

    /**
     * @param textSize  文字大小Level
     * @param opticalSize 显示尺寸
     * @return Typeface
     */
    public static Typeface getTypefaceForSize(int textSize, int opticalSize) {
        // When supported, the level goes straight to getScaledTypeface as the weight; when
        // unsupported, it is first mapped through getWeightFromSizeLevel, for example 45 to 65.
        if (isVariableFontSupported()) {
            return getScaledTypeface(textSize, 0, opticalSize, fontScaleEnabled, fontScaleForced);
        } else {
            return getTypefaceForWeight(getWeightFromSizeLevel(textSize));
        }
    }

    private static int getTextSizeLevel(TextView textView) {
        // COMPLEX_UNIT_PX makes applyDimension return its input, so the rounded pixel text size is
        // what toTextSizeLevel receives; a null view gives 0.
        return textView == null ? 0 : ColorResolver.toTextSizeLevel(
                Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                        textView.getTextSize(), textView.getResources()
                                .getDisplayMetrics())));
    }

    private static Typeface getOrCreateTypeface(String fontPath, String fontVariationSettings) {
        String key = fontPath + fontVariationSettings;
        // A hit returns without rebuilding; a miss builds, stores and returns the new Typeface.
        if (typefaceCache.containsKey(key)) {
            return typefaceCache.get(key);
        } else {
            try {
                DebugLog.logDebugWithTag("TextWeightUtilsDemestic", "getTypeface build and cache , key :  " + key);
                final Typeface typeface;
                // Typeface.Builder exists from API 26. Below that the file is loaded directly and
                // the variation settings are not applied, though they are still part of the cache
                // key.
                if (Build.VERSION.SDK_INT >= 26) {
                    if (!fontVariationSettings.isEmpty()) {
                        TypefaceBuildHelper.prepare();
                        typeface = TypefaceBuilderUtils.createBuilder(fontPath).setFontVariationSettings(fontVariationSettings).build();
                    } else {
                        TypefaceBuildHelper.prepare();
                        typeface = TypefaceBuilderUtils.createBuilder(fontPath).build();
                    }
                } else {
                    typeface = Typeface.createFromFile(fontPath);
                }
                typefaceCache.put(key, typeface);
                return typeface;
            } catch (Exception e) {
                // Any build failure is logged and returns null without caching, so the next call
                // with the same key tries again; callers treat null as a cue to use a default
                // typeface.
                DebugLog.logDebugWithTag("TextWeightUtilsDemestic", "getTypeface exception: " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * 判断是否支持可变字体
     */
    public static boolean isVariableFontSupported() {
        // Requires ROM version 14 or higher and the fallback-font marker in the font symlink
        // target.
        return RomVersionUtils.getRomVersionNumber() >= 14 && isSystemFallbackFontInstalled();
    }

    private static boolean isSansFontInstalled() {
        try {
            // Os.readlink fails when the path is missing or is not a symlink; the exception is
            // caught and reads as not installed.
            return Os.readlink(systemFontPath).contains("vivo旗黑");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Regular, medium, semibold and bold pass 55, 60, 70 and 75; on the variable path these go
     * through getWeightFromTextLevel, so regular becomes weight 40.
     */
    public static void applyRegularFont(TextView textView) {
        applyFontWeight(textView, 55);
    }

    public static void applyMediumFont(TextView textView) {
        applyFontWeight(textView, 60);
    }

    public static void applySemiBoldFont(TextView textView) {
        applyFontWeight(textView, 70);
    }

    public static void applyBoldFont(TextView textView) {
        applyFontWeight(textView, 75);
    }

    /**
     * 按字体粗细设置TextView字体
     */
    public static void applyFontWeight(TextView textView, int weight) {
        if (isVariableFontSupported()) {
            // The weight level becomes a weight, and the view's text-size level is passed as the
            // optical size. For example, regular 55 on a view at level L gives 'wght' 400 before
            // font-size scaling, with opsz L clamped to 10..22.
            applyFontWeightWithSize(textView, getWeightFromTextLevel(weight), getTextSizeLevel(textView));
        } else {
            if (textView == null) {
                return;
            }
            if (isSystemFallbackFontInstalled() || isSansFontInstalled()) {
                // On the non-variable path the weight reaches getScaledTypeface unchanged, so 55
                // gives 'wght' 550 before scaling.
                Typeface tf = getTypefaceForWeight(weight);
                if (tf == null) {
                    // A null typeface from a failed build falls back by threshold: 65 and above is
                    // bold, anything below is regular.
                    if (weight >= 65) {
                        tf = Typeface.DEFAULT_BOLD;
                    } else {
                        tf = Typeface.DEFAULT;
                    }
                }
                textView.setTypeface(tf);
            } else {
                if (weight >= 65) {
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    textView.setTypeface(Typeface.DEFAULT);
                }
            }
        }
    }

    /**
     * 设置字体粗细同时可指定实际字体大小
     *
     * @param textSizeLevel 当前字体大小Level
     */
    public static void applyFontWeightWithSize(TextView textView, int textSizeLevel, int opticalSize) {
        if (isVariableFontSupported()) {
            if (textView == null) {
                return;
            }
            if (isSystemFallbackFontInstalled() || isSansFontInstalled()) {
                Typeface tf = getTypefaceForSize(textSizeLevel, opticalSize);
                if (tf == null) {
                    // Same fallback as applyFontWeight, but with a threshold of 50 on the level.
                    if (textSizeLevel >= 50) {
                        tf = Typeface.DEFAULT_BOLD;
                    } else {
                        tf = Typeface.DEFAULT;
                    }
                }
                textView.setTypeface(tf);
            } else {
                if (textSizeLevel >= 50) {
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    textView.setTypeface(Typeface.DEFAULT);
                }
            }
        } else {
            // When unsupported, the level is mapped through getWeightFromSizeLevel, for example 45
            // to 65, and applyFontWeight's non-variable branch applies it.
            applyFontWeight(textView, getWeightFromSizeLevel(textSizeLevel));
        }
    }

    public static boolean isSystemFallbackFontInstalled() {
        try {
            // Installed means the symlink target contains the marker; the link is read again on
            // every call rather than cached.
            return Os.readlink(systemFontPath).contains("DroidSansFallbackBBK");
        } catch (Exception e) {
            return false;
        }
    }
}
