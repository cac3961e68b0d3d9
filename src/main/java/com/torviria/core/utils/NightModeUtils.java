/*
 * True only when the night bits of uiMode are NIGHT_YES; NIGHT_NO and undefined both give false.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;

public class NightModeUtils {
    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
