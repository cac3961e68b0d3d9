/*
 * Builds closed Paths outlining a rectangle in which each corner can be rounded or left square.
 * fillG2RoundCornerPath makes each rounded corner from a cubic curve, a 40-degree circular arc and
 * a second cubic. When the radius is too large for the box, it falls back to fillNormalCornerPath,
 * which uses plain quarter-circle arcs. Both trace clockwise from the left edge below the top-left
 * corner, and either reset and fill the caller's Path or allocate a new one.
 */
package com.torviria.core.utils;

import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.Nullable;

public class RoundRectPathUtils {

    public static Path getG2RoundCornerPath(float left, float top, float right, float bottom, float radius, boolean isLeftTop, boolean isRightTop, boolean isRightBottom, boolean isLeftBottom) {
        return fillG2RoundCornerPath(null, left, top, right, bottom, radius, isLeftTop, isRightTop, isRightBottom, isLeftBottom);
    }
    
    public static Path fillG2RoundCornerPath(@Nullable Path outPath, float left, float top, float right, float bottom, float radius, boolean isLeftTop, boolean isRightTop, boolean isRightBottom, boolean isLeftBottom) {
        Path path;
        if (outPath == null) {
            path = new Path();
        } else {
            outPath.reset();
            path = outPath;
        }
        // 25 degrees in radians
        double radians = 0.4363323129985824;
        float width = right - left;
        float height = bottom - top;
        // Negative width or height returns the reset, empty path, whereas fillNormalCornerPath
        // returns null in the same case.
        if (width < 0.0f || height < 0.0f) {
            if (DebugLog.debugMode) {
                DebugLog.logInfo("getG2RoundConerPath is  null");
            }
            return path;
        } else if (!(radius * 2.6f > width) && !(radius * 2.6f > height)) {
            double d = radius;
            // cos and sin are the offsets from the box edges of the point 25 degrees into the
            // corner's quarter circle. For radius 10 they are about 0.94 and 5.77, so the top-left
            // curve meets the circle at (left+0.94, top+5.77).
            float cos = (float) (d - (Math.cos(radians) * d));
            float sin = (float) (d - (Math.sin(radians) * d));
            // f nudges the inner control point slightly, f2 sets how far the control points sit
            // along the straight edges, and f3 is where each edge's straight part ends. For radius
            // 10 they are 0.1, 5.5 and 13.
            float f = radius * 0.01f;
            float f2 = radius * 0.55f;
            float f3 = radius * 1.3f;
            path.moveTo(left, top + f3);
            if (isLeftTop) {
                path.cubicTo(left, (f3 + top) - f2, (left + cos) - f, top + sin, left + cos, top + sin);
                // The arc starts at 205 degrees, where the first cubic ended, and sweeps 40
                // degrees to 245. That leaves 25 degrees at each end for the curves; the other
                // corners use the same layout rotated by 90 degrees.
                path.arcTo(new RectF(left, top, left + (radius * 2.0f), top + (radius * 2.0f)), 205.0f, 40.0f);
                path.cubicTo(left + sin, (cos + top) - f, (left + f3) - f2, top, left + f3, top);
            } else {
                // A square corner still walks on to the f3 point, so the next straight edge starts
                // where it would after a rounded corner.
                path.lineTo(left, top);
                path.lineTo(left + f3, top);
            }
            path.lineTo(right - f3, top);
            if (isRightTop) {
                path.cubicTo((right - f3) + f2, top, right - sin, (top + cos) - f, right - sin, top + cos);
                path.arcTo(new RectF(right - (radius * 2.0f), top, right, top + (radius * 2.0f)), 295.0f, 40.0f);
                path.cubicTo((right - cos) + f, top + sin, right, (f3 + top) - f2, right, top + f3);
            } else {
                path.lineTo(right, top);
                path.lineTo(right, top + f3);
            }
            path.lineTo(right, bottom - f3);
            if (isRightBottom) {
                path.cubicTo(right, (bottom - f3) + f2, (right - cos) + f, bottom - sin, right - cos, bottom - sin);
                path.arcTo(new RectF(right - (radius * 2.0f), bottom - (radius * 2.0f), right, bottom), 25.0f, 40.0f);
                path.cubicTo(right - sin, (bottom - cos) + f, (right - f3) + f2, bottom, right - f3, bottom);
            } else {
                path.lineTo(right, bottom);
                path.lineTo(right - f3, bottom);
            }
            path.lineTo(left + f3, bottom);
            if (isLeftBottom) {
                path.cubicTo((left + f3) - f2, bottom, left + sin, (bottom - cos) + f, left + sin, bottom - cos);
                path.arcTo(new RectF(left, bottom - (radius * 2.0f), left + (radius * 2.0f), bottom), 115.0f, 40.0f);
                path.cubicTo((cos + left) - f, bottom - sin, left, (bottom - f3) + f2, left, bottom - f3);
            } else {
                path.lineTo(left, bottom);
                path.lineTo(left, bottom - f3);
            }
            path.lineTo(left, top + f3);
            path.close();
            return path;
        } else {
            if (DebugLog.debugMode) {
                DebugLog.logInfo("Return to normal rounded corners, g2 corner path radius max is " + radius);
            }
            return fillNormalCornerPath(path, left, top, right, bottom, radius, isLeftTop, isRightTop, isRightBottom, isLeftBottom);
        }
    }

    public static Path fillNormalCornerPath(@Nullable Path outPath, float left, float top, float right, float bottom, float radius, boolean isLeftTop, boolean isRightTop, boolean isRightBottom, boolean isLeftBottom) {
        Path path;
        if (outPath == null) {
            path = new Path();
        } else {
            outPath.reset();
            path = outPath;
        }
        int i = (int) (right - left);
        int i2 = (int) (bottom - top);
        // Sizes are truncated to ints for these checks only; the path itself uses the float
        // bounds.
        if (i < 0 || i2 < 0) {
            if (DebugLog.debugMode) {
                DebugLog.logInfo("getNormalCornerPath is  null");
            }
            return null;
        }
        // The radius is capped at half the smaller side; for example, a 30 by 20 box with radius
        // 15 is drawn with radius 10.
        if (radius * 2.0f > ((float) i) || radius * 2.0f > ((float) i2)) {
            radius = Math.min(i, i2) / 2.0f;
            if (DebugLog.debugMode) {
                DebugLog.logInfo("normal corner path radius max is " + radius);
            }
        }
        path.moveTo(left, top + radius);
        if (isLeftTop) {
            // Arcs start at 180, 270, 0 and 90 degrees in turn and each sweeps 90 degrees, running
            // clockwise on screen.
            path.arcTo(new RectF(left, top, left + (radius * 2.0f), top + (radius * 2.0f)), 180.0f, 90.0f);
        } else {
            path.lineTo(left, top);
            path.lineTo(left + radius, top);
        }
        path.lineTo(right - radius, top);
        if (isRightTop) {
            path.arcTo(new RectF(right - (radius * 2.0f), top, right, top + (radius * 2.0f)), 270.0f, 90.0f);
        } else {
            path.lineTo(right, top);
            path.lineTo(right, top + radius);
        }
        path.lineTo(right, bottom - radius);
        if (isRightBottom) {
            path.arcTo(new RectF(right - (radius * 2.0f), bottom - (radius * 2.0f), right, bottom), 0.0f, 90.0f);
        } else {
            path.lineTo(right, bottom);
            path.lineTo(right - radius, bottom);
        }
        path.lineTo(left + radius, bottom);
        if (isLeftBottom) {
            path.arcTo(new RectF(left, bottom - (radius * 2.0f), left + (radius * 2.0f), bottom), 90.0f, 90.0f);
        } else {
            path.lineTo(left, bottom);
            path.lineTo(left, bottom - radius);
        }
        path.lineTo(left, top + radius);
        path.close();
        return path;
    }
}
