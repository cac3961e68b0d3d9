/*
 * Implements ScrollbarHelper on a VFastScroller built for the given ViewGroup. createScroller
 * configures it during the base constructor, with only the plain scroll bar enabled, and the
 * constructor then copies it from delegate into a typed field. Each update, touch, padding and
 * enable call is forwarded to it; if building failed the field stays null and the calls do
 * nothing, onTouch returning false.
 */
package ui.dialog;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.torviria.widget.scrollbar.VFastScroller;
import com.torviria.widget.scrollbar.VFastScrollerBuilder;

// 基于VFastScroller的滚动条，使dialog可以快速滑动
public class VFastScrollerHelper extends ScrollbarHelper {
    private VFastScroller scroller = null;

    /**
     * Holds the ViewGroup the scroller is built with and is passed to the builder as its view
     * helper.
     */
    private static class ViewGroupHelper implements VFastScroller.ViewHelper {
        private final ViewGroup group;

        public ViewGroupHelper(ViewGroup group) {
            this.group = group;
        }
    }

    public VFastScrollerHelper(ViewGroup viewGroup) {
        super(viewGroup);
        try {
            // Must run here, after super(): createScroller ran inside the base constructor, and
            // this class's field initializer resets scroller to null once super() returns.
            scroller = (VFastScroller) delegate;
        } catch (Throwable throwable) {
        }
    }

    @Override
    public Object getScroller() {
        return scroller;
    }

    @Override
    protected Object createScroller(ViewGroup viewGroup) {
        try {
            VFastScroller fastScroller = new VFastScrollerBuilder(viewGroup)
                    .setPadding(0, 0, 0, 0)
                    .setViewHelper(new ViewGroupHelper(viewGroup))
                    .build();

            fastScroller.setFastScrollBarEnabled(false);
            fastScroller.setScrollBarEnabled(true);
            fastScroller.setTextPopupViewEnabled(false);
            return fastScroller;
        } catch (Throwable throwable) {
            return null;
        }
    }

    @Override
    public void updateScroll() {
        if (scroller != null) {
            scroller.onScrollChanged();
        }
    }

    @Override
    public void updateScrollOffset(float dy) {
        if (scroller != null) {
            scroller.onScrollChanged(dy);
        }
    }

    @Override
    public boolean onTouch(MotionEvent ev) {
        if (scroller != null) {
            return scroller.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public void setPadding2(int left, int top, int right, int bottom) {
        if (scroller != null) {
            // Only top and bottom reach the scroller; left and right are dropped.
            scroller.setScrollbarPadding( top, bottom);
        }
    }

    @Override
    public void setScrollbarEnabled(boolean enabled) {
        if (scroller != null) {
            scroller.setScrollBarEnabled(enabled);
        }
    }
}
