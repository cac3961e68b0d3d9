/*
 * True when the default locale lays text out right-to-left (direction 1).
 */
package com.torviria.core.utils;

import android.text.TextUtils;

import java.util.Locale;

public class RtlUtils {

    public static boolean isRtlLayout() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    }
}
