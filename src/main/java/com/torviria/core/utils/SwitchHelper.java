/*
 * Wraps PathInterpolator: a cubic curve from (0,0) to (1,1) with the two given control points.
 */
package com.torviria.core.utils;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public final class SwitchHelper {
    public static Interpolator createPathInterpolator(float x1, float y1, float x2, float y2) {
        return new PathInterpolator(x1, y1, x2, y2);
    }
}
