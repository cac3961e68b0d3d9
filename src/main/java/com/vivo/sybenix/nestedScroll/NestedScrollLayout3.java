/*
 * Adapts the base nested scroll layout to the androidx NestedScrollingParent2/3 callbacks, sharing
 * its state fields (moveDistance, isOverScrolling, overScroller, parentHelper, scrollTarget). The
 * untyped legacy callbacks forward to the typed versions as touch input. A nested scroll is
 * accepted only along the layout's own orientation. Pre-scroll deltas go to consumePreScroll for
 * every input type, but leftover post-scroll deltas reach the base onNestedScroll only for touch.
 * When the scroll stops, any displacement left over springs back to zero, and pre-fling decides
 * whether the layout starts its own fling or holds the fling back from the child.
 */
package com.vivo.sybenix.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.ViewCompat;

import sybenix.SpringLog;

public class NestedScrollLayout3 extends NestedScrollLayout implements NestedScrollingParent2, NestedScrollingParent3 {
    public NestedScrollLayout3(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollLayout3(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target,
                                       int axes) {
        // Legacy callbacks carry no input type, so they count as touch.
        return onStartNestedScroll(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes) {
        onNestedScrollAccepted(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target) {
        onStopNestedScroll(target, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public int getNestedScrollAxes() {
        // The axes come from the shared helper, which records them in onNestedScrollAccepted
        // below.
        return super.parentHelper.getNestedScrollAxes();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        SpringLog.logVerbose("NestedScrollLayout", "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY + ", moveDistance = " + moveDistance);
        // The layout acts only when it is at rest, with no displacement and no spring-back
        // running; in that case false is returned so the child flings too.
        if (moveDistance == 0 && !isOverScrolling) {
            if (getOrientation() == LinearLayout.VERTICAL) {
                // A disabled edge in the fling's direction returns false without starting a fling;
                // e.g. topOverScrollEnable false and velocityY -3000 leaves the fling entirely to
                // the child.
                if (!topOverScrollEnable && velocityY < 0) {
                    return false;
                } else if (!bottomOverScrollEnable && velocityY > 0) {
                    return false;
                }
            } else {
                // Horizontally, negative velocityX is gated by the left flag and positive by the
                // right flag.
                if (!leftOverScrollEnable && velocityX < 0) {
                    return false;
                } else if (!rightOverScrollEnable && velocityX > 0) {
                    return false;
                }
            }
            // Both velocities are passed on, and false still lets the child fling at the same
            // time.
            startFling(velocityX, velocityY);
            return false;
        }

        // True claims the fling while the layout is displaced or springing back, so the child does
        // not fling.
        return true;
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // consumePreScroll fills consumed with the part the layout takes, for touch and non-touch
        // types alike.
        consumePreScroll(dx, dy, consumed);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed,
                               int dyConsumed,
                               int dxUnconsumed,
                               int dyUnconsumed, int type) {
        // This routes to the Parent3 variant, passing mNestedOffsets as the consumed array; that
        // variant never writes into it.
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, mNestedOffsets);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed,
            int dyConsumed,
            int dxUnconsumed,
            int dyUnconsumed, int type, @NonNull int[] consumed) {
        // Non-touch steps, such as those from a child's fling, are dropped here and cause no
        // over-scroll.
        if (type == ViewCompat.TYPE_TOUCH) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        // Base acceptance runs first; then the helper records axes and type, and the target is
        // kept until onStopNestedScroll clears it.
        super.onNestedScrollAccepted(child, target, axes);
        SpringLog.logVerbose("NestedScrollLayout", "onNestedScrollAccepted");
        super.parentHelper.onNestedScrollAccepted(child, target, axes, type);
        scrollTarget = target;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        SpringLog.logVerbose("NestedScrollLayout", "onStartNestedScroll2");
        // The offered axes must include the one matching the orientation; e.g. a horizontal layout
        // rejects a purely vertical scroll.
        return getOrientation() == LinearLayout.VERTICAL ? (axes & SCROLL_AXIS_VERTICAL) != 0 : (axes & SCROLL_AXIS_HORIZONTAL) != 0;
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        SpringLog.logVerbose("NestedScrollLayout", "onStopNestedScroll, mMoveDistance = " + moveDistance);
        super.parentHelper.onStopNestedScroll(target, type);
        // A nonzero displacement at stop springs back from moveDistance to 0; isOverScrolling is
        // set so onNestedPreFling consumes flings while this runs.
        if (moveDistance != 0) {
            isOverScrolling = true;
            if (getOrientation() == LinearLayout.VERTICAL) {
                overScroller.springBackY((int) moveDistance, 0, 0);
            } else {
                overScroller.springBackX((int) moveDistance, 0, 0);
            }

            // Schedules a redraw on the next animation frame after the spring starts.
            postInvalidateOnAnimation();
        }

        // Ends the link to the target that onNestedScrollAccepted set up.
        scrollTarget = null;
    }
}
