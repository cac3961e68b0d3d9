/*
 * Defines the scrollbar contract a dialog drives. The constructor obtains a scroller object from
 * createScroller and keeps it in delegate. A subclass then overrides the update, touch, padding
 * and enable methods to forward to that object, and create always returns the VFastScroller-based
 * subclass.
 */
package ui.dialog;

import android.view.MotionEvent;
import android.view.ViewGroup;

// 基类方法均由子类实现
public class ScrollbarHelper {
    public Object delegate = null;
    public ScrollbarHelper(ViewGroup viewGroup) {
        // createScroller runs inside this constructor, before a subclass's own field initializers,
        // so subclasses must read the result back from delegate afterwards.
        delegate = createScroller(viewGroup);

    }

    public Object getScroller() {
        throw null;
    }

    protected Object createScroller(ViewGroup viewGroup) {
        throw null;
    }

    public void updateScroll() {
        throw null;
    }

    public void updateScrollOffset(float dy) {
        throw null;
    }

    public static ScrollbarHelper create(ViewGroup viewGroup) {
        return new VFastScrollerHelper(viewGroup);
    }

    public boolean onTouch(MotionEvent ev) {
        throw null;
    }

    public void setPadding2(int left, int top, int right, int bottom) {
        throw null;
    }

    public void setScrollbarEnabled(boolean enabled) {
        throw null;
    }
}
