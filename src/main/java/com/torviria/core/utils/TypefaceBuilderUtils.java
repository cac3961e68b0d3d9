/*
 * Creates an Android Typeface.Builder for a font file path; that constructor needs API 26 or
 * higher.
 */
package com.torviria.core.utils;

import android.graphics.Typeface;

public final class TypefaceBuilderUtils {

    public static Typeface.Builder createBuilder(String path) {
        return new Typeface.Builder(path);
    }
}
