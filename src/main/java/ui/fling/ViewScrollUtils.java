/*
 * Small view helpers: checks for whether a view can still scroll in a direction, dp-to-pixel
 * conversion, and screen size with fallbacks when the display reports zero.
 */
package ui.fling;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.core.widget.ListViewCompat;

public class ViewScrollUtils {

    /**
     * Negative directions mean up or left, and positive ones mean down or right. A ListView is
     * checked through ListViewCompat.canScrollList, which tests its vertical scrolling.
     */
    public static boolean canScrollUp(View view) {
        return view instanceof ListView ? ListViewCompat.canScrollList((ListView) view, -1) : view.canScrollVertically(-1);
    }

    public static boolean canScrollRight(View view) {
        return view instanceof ListView ? ListViewCompat.canScrollList((ListView) view, 1) : view.canScrollHorizontally(1);
    }

    public static boolean canScrollLeft(View view) {
        return view instanceof ListView ? ListViewCompat.canScrollList((ListView) view, -1) : view.canScrollHorizontally(-1);
    }

    public static boolean canScrollDown(View view) {
        return view instanceof ListView ? ListViewCompat.canScrollList((ListView) view, 1) : view.canScrollVertically(1);
    }

    /**
     * Adds 0.5 before the cast to round to the nearest pixel; at density 2.75, 10 dp gives 27.5 +
     * 0.5 = 28 px.
     */
    public static int dpToPx(Context context, int dip) {
        return (int) (dip * context.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }

        // With no WindowManager or a zero height, 2400 dp is used instead; at density 1.0 that is
        // 2400 px.
        if (metrics.heightPixels == 0) {
            metrics.heightPixels = dpToPx(context, 2400);
        }

        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }

        // Same fallback for width, using 1080 dp.
        if (metrics.widthPixels == 0) {
            metrics.widthPixels = dpToPx(context, 1080);
        }

        return metrics.widthPixels;
    }
}
