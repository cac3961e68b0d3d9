/*
 * Exposes static attach, detach and reset hooks for a VCustomScrollView scroll listener; each body
 * is empty, so calling any of them changes nothing.
 */
package ui.dialog;

import com.torviria.widget.dialog.VCustomScrollView;

// 空实现
public final class ScrollViewUtilsKt {
    public static void attachScrollListener(VCustomScrollView.b_2 scrollListener) {
    }

    public static void detachScrollListener(VCustomScrollView.b_2 scrollListener) {
    }

    public static void resetScrollListener(VCustomScrollView.b_2 scrollListener) {
    }
}
