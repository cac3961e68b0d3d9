/*
 * Pull-to-refresh and pull-to-load-more container that holds one scrollable content child, with an
 * optional header placed before it and an optional footer after it along the LinearLayout
 * orientation. As a nested-scrolling parent, it takes the scroll deltas the child leaves
 * unconsumed, damps them and turns them into a translation of the content (moveDistance); it
 * translates and fades the header or footer to match, and tracks swiping, release, refreshing or
 * loading in a LoadStatus code. When the child's scroll stops, onStopNestedScroll springs the
 * offset to zero or to a trigger offset through a SpringScroller, and computeScroll feeds the
 * scroller's positions back into the translate methods on each frame. Flings that carry the child
 * to its edge are turned into the same overscroll. Header and footer events pass through two
 * callback objects that check availability and status, and nested scrolls can be forwarded to
 * outer parents through a NestedScrollingChildHelper.
 */
package com.vivo.sybenix.nestedScroll.nestedrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import com.vivo.sybenix.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

import app.config2.SpringScroller;
import sybenix.SpringLog;
import ui.fling.ViewScrollUtils;

/**
 * <pre>
 *      desc: 支持手势操作的下拉刷新上拉加载控件
 * </pre>
 */

public class NestedScrollRefreshLoadMoreLayout extends LinearLayout implements NestedScrollingParent {

    private final String TAG = "NestedScrollRefreshLoadMoreLayout";
    /**
     * Divisor used by normalizeOffset on the part of a pull beyond the trigger offset; with 2.0,
     * each extra pixel of pull moves the header or footer half a pixel.
     */
    public final static float DRAG_RATE = 2.0F;
    /**
     * Duration in milliseconds of resetAnimator, which fades the footer out and moves the
     * content's translation into its scroll position.
     */
    public static final int MAX_RESET_DURATION = 100;
    /**
     * Initial value of resetContentViewDuration, which is only read through its getter here.
     */
    public static final int RESET_ROLL_BACK_DURATION = 100;
    public static final int DEFAULT_BLOCK_REFRESH_MODE = 1;

    /**
     * The single scrollable child chosen by initChildViews; it is translated by moveDistance and
     * must not implement any of the header or footer interfaces.
     */
    protected @Nullable View contentView;
    /**
     * Optional header and footer; each is null when absent or when it does not implement
     * RefreshHeader or LoadMoreFooter respectively, which turns that side off.
     */
    protected @Nullable View refreshHeader, loadMoreFooter;

    /**
     * Largest translation allowed on the vertical axis, set to the screen height in
     * onFinishInflate for each enabled side; translate calls whose magnitude exceeds the larger of
     * the two are ignored.
     */
    private int maxTopOffset = 0, maxBottomOffset = 0;

    private float flingDistanceLimit = 5.0f * 120.0f;

    private boolean isAwaitingSettle = false;
    private int contentLength;
    /**
     * Horizontal limits, set to the screen width; computeDampedDistance uses maxStartOffset for
     * positive deltas and maxEndOffset for negative ones.
     */
    private int maxStartOffset = 0, maxEndOffset = 0;

    /**
     * Last scroller position seen by computeScroll, used to turn absolute positions into per-frame
     * deltas; startFling resets them to 0 because each fling starts at the origin.
     */
    private int  lastScrollX, lastScrollY;

    /**
     * Status codes grouped by sign: negative values belong to the refresh side, positive ones to
     * the load-more side, and 0 is rest, so the isSwiping helpers test a range instead of listing
     * codes.
     */
    public static final class LoadStatus {
        public final static int STATUS_RETURNING_MIN = -4;
        public final static int STATUS_REFRESHING = -3;
        public final static int STATUS_RELEASE_TO_REFRESH = -2;
        public final static int STATUS_SWIPING_TO_REFRESH = -1;
        public final static int STATUS_DEFAULT = 0;
        public final static int STATUS_SWIPING_TO_LOAD_MORE = 1;
        public final static int STATUS_RELEASE_TO_LOAD_MORE = 2;
        public final static int STATUS_LOADING_MORE = 3;
        public final static int STATUS_RETURNING_MAX = 4;

        /**
         * Maps a code to a readable name for logs and getCurrentStatus; any value outside -4..4
         * gives status_illegal!.
         */
        public static String toStatusName(int status) {
            String name = "";
            switch (status) {
                case STATUS_RETURNING_MIN:
                    name = "status_refresh_returning";
                    break;
                case STATUS_REFRESHING:
                    name = "status_refreshing";
                    break;
                case STATUS_RELEASE_TO_REFRESH:
                    name = "status_release_to_refresh";
                    break;
                case STATUS_SWIPING_TO_REFRESH:
                    name = "status_swiping_to_refresh";
                    break;
                case STATUS_DEFAULT:
                    name = "status_default";
                    break;
                case STATUS_SWIPING_TO_LOAD_MORE:
                    name = "status_swiping_to_load_more";
                    break;
                case STATUS_RELEASE_TO_LOAD_MORE:
                    name = "status_release_to_load_more";
                    break;
                case STATUS_LOADING_MORE:
                    name = "status_loading_more";
                    break;
                case STATUS_RETURNING_MAX:
                    name = "status_load_more_returning";
                    break;
                default:
                    name = "status_illegal!";
            }
            return name;
        }

        public static boolean isReleaseToRefresh(int status)    {return status == STATUS_RELEASE_TO_REFRESH; }
        public static boolean isRefreshing(int status)          {return status == STATUS_REFRESHING; }
        /**
         * Every negative status counts here, including refreshing, release-to-refresh and
         * returning.
         */
        public static boolean isSwipingToRefresh(int status)    {return status < 0;}
        public static boolean isStatusDefault(int status)       {return status == STATUS_DEFAULT;}
        public static boolean isReleaseToLoadMore(int status)   {return status == STATUS_RELEASE_TO_LOAD_MORE;}
        /**
         * Every positive status counts here, including loading more.
         */
        public static boolean isSwipingToLoadMore(int status)   {return status > 0;}
        public static boolean isLoadingMore(int status)   {return status == STATUS_LOADING_MORE;}

    }

    /**
     * Edge that a fling overscroll is driving: 0 vertical header, 1 vertical footer, 2 horizontal
     * header side, 3 horizontal footer side, -1 none; reset on each ACTION_DOWN and read by
     * applyScrollOffset.
     */
    private int pullMode = -1;
    /**
     * Set from a layout attribute and applied to childHelper in the constructor; it also gates the
     * extra upward pre-scroll in handlePreScroll.
     */
    private boolean nestedScrollEnabled = false;

    /**
     * Scratch arrays reused by every nested dispatch to outer parents, so their contents hold only
     * for the dispatch that just filled them.
     */
    protected int[] offsetInWindow = new int[2];
    protected int[] consumedOffset = new int[2];

    public SpringScroller getOverScroller() {
        return overScroller;
    }

    /**
     * Drives both flings and spring-backs; created once in initOverScroller and advanced frame by
     * frame in computeScroll.
     */
    private SpringScroller overScroller;

    /**
     * isOverScrolling means scroller positions are the content offset rather than fling deltas;
     * with touchEnabled false, dispatchTouchEvent swallows every event.
     */
    private boolean isOverScrolling = false,
                    touchEnabled = true;

    /**
     * When true, touch moves ask the parents to stop intercepting while the gesture runs along
     * this layout's axis.
     */
    private boolean disallowInterceptEnabled = false;

    /**
     * Extra ancestors that get the same disallow-intercept requests as the direct parent.
     */
    private final List<ViewParent> parents = new ArrayList<>();

    /**
     * Resting coordinate of header and footer along the axis, captured in layoutChildren and
     * compared with getY or getX to tell whether they have moved.
     */
    private float headerStartOffset, footerStartOffset;

    /**
     * Per-edge switches: refresh and load more work only on sides whose flag is true, and
     * onFinishInflate sets the screen-sized limit to 0 for a side that is off.
     */
    private boolean refreshFromTop = true,
            loadMoreFromBottom = true,
            refreshFromStart = true,
            loadMoreFromEnd = true;


    /**
     * Raw screen coordinates of ACTION_DOWN, so the direction is judged from total movement rather
     * than from per-event deltas.
     */
    private float touchDownX = 0, touchDownY = 0;

    /**
     * Once more than MAX_DIRECTION_MOVE_COUNT moves have passed, the intercept decision stays
     * fixed for the rest of the gesture.
     */
    private boolean directionLocked = false;
    private int moveCount = 0;
    private final static int MAX_DIRECTION_MOVE_COUNT = 2;


    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER})
    public @interface DragMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER})
    public @interface FooterCompleteStyle {
    }


    /**
     * isTouching runs from ACTION_DOWN to the first move; isDragging runs from the first move to
     * up or cancel; isSettling makes isHeaderMoved and isFooterMoved report true and changes the
     * flags passed to offset callbacks.
     */
    protected boolean isTouching = false, isSettling = false, isDragging = false;

    /**
     * Both start off; availability also needs the view and the edge flag, see isRefreshAvailable
     * and isLoadMoreAvailable.
     */
    private boolean refreshEnabled = false, loadMoreEnabled = false;


    /**
     * Current LoadStatus code; every change goes through setStatus, which logs it.
     */
    private int status = LoadStatus.STATUS_DEFAULT;

    private long cancelRefreshLoadMoreDuration = 200;
    private long resetContentViewDuration = RESET_ROLL_BACK_DURATION;

    /**
     * notifyFooterCallbacks gates most footer events and the header release event in
     * dispatchTouchEvent; pendingLoadMoreDisable is applied in computeScroll once motion stops.
     */
    private boolean pendingLoadMoreDisable = false, notifyFooterCallbacks = true;

    /**
     * When true, a pull that reaches the footer trigger starts loading at once in translateFooter
     * instead of waiting for release.
     */
    private boolean autoLoadMore = false;
    private float dragDivisor = DRAG_RATE; // 默认2

    /**
     * When true, onStopNestedScroll springs the content back to 0 even while refreshing or
     * loading; otherwise it starts no spring in that case.
     */
    private boolean springBackOnIdle = false;

    private boolean pendingCancel = false;

    private int dragMode = DEFAULT_BLOCK_REFRESH_MODE;

    /**
     * Multiplies the damped delta in handleMoveDistance; -1 flips the sign, so unconsumed scroll
     * past the top (negative dy) becomes a positive, header-side offset.
     */
    private float scrollFactor = -1.0f;
    /**
     * Scales the scroller's current velocity when a fling is turned into an overscroll.
     */
    private float velocityMultiplier = 1.0f;

    /**
     * Defaults for the terms in computeDampedDistance; with these values the first pixels of a
     * pull from rest pass through undamped.
     */
    public static final float DEFAULT_DAMPING_COEFFICIENT = 2.5f;
    public static final float DEFAULT_DAMPING_EXPONENT = 1.0f;
    public static final float DEFAULT_DAMPING_SCALE = 1.0f;
    public static final float DEFAULT_DAMPING_POWER = 1.2f;
    private float dampingCoefficient = DEFAULT_DAMPING_COEFFICIENT; // 阻尼系数
    private float dampingExponent = DEFAULT_DAMPING_EXPONENT; // 阻尼指数
    private float dampingScale = DEFAULT_DAMPING_SCALE; // 阻尼缩放
    private float dampingPower = DEFAULT_DAMPING_POWER; // 阻尼幂

    /**
     * When true and refreshing, upward flings and negative drag deltas are ignored, so the header
     * stays open.
     */
    private boolean blockRefreshFling = false;

    /**
     * Fades the footer from opaque to clear over MAX_RESET_DURATION and, near the end, moves the
     * content's translation into its scroll position.
     */
    private ValueAnimator resetAnimator;

    /**
     * Switches computeScroll from watching a fling to driving the offset and records which edge
     * was hit; distance only reaches the log.
     */
    private void beginOverScroll(int distance, int mode) {
        isOverScrolling = true;
        pullMode = mode;
        startOverScroller(mode, distance);
    }

    /**
     * Sends the same disallow-intercept request to each non-null ancestor in parents.
     */
    private void setParentsDisallowIntercept(final boolean disallowIntercept){
        for (ViewParent p : parents) {
            if(p != null){
                p.requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        }
    }

    /**
     * Decides whether a child's fling is consumed here: true stops the child flinging, while false
     * lets it fling as this layout runs a matching fling through startFling, except in the early
     * false return, where no matching fling starts.
     */
    private boolean blockPreFling(float velocityX, float velocityY) {

        SpringLog.logVerbose(TAG, "onNestedPreFling, velocityX = " + velocityX +
                ", velocityY = " + velocityY + ", moveDistance = " + moveDistance);

        // At rest, a fling toward an edge whose pull is turned off is left entirely to the child.
        if (moveDistance == 0) {
            if (isVertical()) {
                if (((!refreshFromTop) && velocityY < 0) || ((!loadMoreFromBottom) && velocityY > 0)) {
                    return false;
                }
            } else {
                if (((!loadMoreFromEnd) && velocityX < 0) || ((!refreshFromStart) && velocityX > 0)) {
                    return false;
                }
            }
        }
        // Keeps an open refresh header from being flung away while refreshing.
        if (blockRefreshFling && isRefreshAvailable() && velocityY < 0 && isRefreshing()) {
            return true;
        }

        // A spring-back or overscroll already owns the scroller, so the child must not fling on
        // top of it.
        if (isOverScrolling) {
            SpringLog.logVerbose(TAG, "PreFling forbidden, Is over scrolling!");
            return true;
        }

        // While the content is offset, a fling whose sign matches moveDistance, for example
        // velocityY 2000 with moveDistance 80, is consumed, so the child does not scroll under the
        // offset content.
        if (isVertical()) {
            if ((velocityY > 0 && moveDistance > 0) || (velocityY < 0 && moveDistance < 0)) {
                SpringLog.logVerbose(TAG, "PreFling forbidden!");
                return true;
            }
        } else {
            if ((velocityX > 0 && moveDistance > 0) || (velocityX < 0 && moveDistance < 0)) {
                SpringLog.logVerbose(TAG, "PreFling forbidden!");
                return true;
            }
        }

        // Runs the same fling on overScroller so computeScroll can notice when the child reaches
        // its edge and turn the remaining velocity into overscroll.
        startFling(velocityX, velocityY);

        return false;
    }

    /**
     * Fades the footer in with the pull: transparent at 0, opaque beyond loadMoreFooterMaxOffset,
     * and proportional in between, so -50 against a -100 trigger gives 0.5; positive distances
     * leave alpha unchanged.
     */
    private void updateFooterAlpha(float distance) {
        if (distance == 0f) {
            if (loadMoreFooter.getAlpha() != 0) {
                loadMoreFooter.setAlpha(0);
            }
            SpringLog.logVerbose(TAG, "footer alpha: " + 0);
        } else if (distance < 0) {
            if (distance < loadMoreFooterMaxOffset) {
                if (loadMoreFooter.getAlpha() != 1) {
                    loadMoreFooter.setAlpha(1);
                }
            } else {
                float alpha = distance / loadMoreFooterMaxOffset;
                if (alpha < 0) {
                    alpha = 0;
                }
                if (alpha > 1) {
                    alpha = 1;
                }
                loadMoreFooter.setAlpha(alpha);
                SpringLog.logVerbose(TAG, "footer alpha: " + alpha);
            }
        }
    }

    /**
     * Header counterpart of updateFooterAlpha: 30 against a trigger of 120 gives 0.25, and
     * anything past the trigger is fully opaque.
     */
    private void updateHeaderAlpha(float distance) {
        if (distance == 0) {
            if (refreshHeader.getAlpha() != 0) {
                refreshHeader.setAlpha(0);
            }
            SpringLog.logVerbose(TAG, "header alpha: " + 0);
        } else if (distance > 0) {
            if (distance > refreshHeaderMaxOffset) {
                if (refreshHeader.getAlpha() != 1) {
                    refreshHeader.setAlpha(1);
                }
            } else {
                float alpha = distance / refreshHeaderMaxOffset;
                if (alpha < 0) {
                    alpha = 0;
                }
                if (alpha > 1) {
                    alpha = 1;
                }
                refreshHeader.setAlpha(alpha);
                SpringLog.logVerbose(TAG, "header alpha: " + alpha);
            }
        }
    }

    /**
     * Current translation of the content along the axis: positive toward the header, negative
     * toward the footer, 0 at rest; only translateContent and resetContentPosition write it, and
     * most status checks read it.
     */
    protected float moveDistance;

    /**
     * Moves the content and records moveDistance; a call whose sign points at a side that is
     * turned off, or whose size exceeds the screen-sized limit, is dropped and moveDistance keeps
     * its old value.
     */
    private void translateContent(float distance) {

        if ((!refreshFromStart || !refreshFromTop) && distance > 0) {
            return;
        }
        if ((!loadMoreFromEnd || !loadMoreFromBottom) && distance < 0) {
            return;
        }
        if (isVertical()) {
            if (Math.abs(distance) > Math.max(maxTopOffset, maxBottomOffset)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(maxStartOffset, maxEndOffset)) {
                return;
            }
        }
        SpringLog.logVerbose(TAG, "transContent:" + distance);
        moveDistance = distance;
        if (null != contentView) {
            if (isVertical()) {
                contentView.setTranslationY(moveDistance);
            } else {
                contentView.setTranslationX(moveDistance);
            }

        }
    }

    // moves the footer while dragging and notifies its callback, or starts auto load more
    private void translateFooter(float distance) {

        if (!isLoadMoreAvailable()) {
            return;
        }

        // Only zero or negative distances belong to the footer.
        if (distance > 0) {
            return;
        }

        // Same limit as translateContent, so footer and content are rejected together.
        if (isVertical()) {
            if (Math.abs(distance) > Math.max(maxTopOffset, maxBottomOffset)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(maxStartOffset, maxEndOffset)) {
                return;
            }
        }

        updateFooterAlpha(distance);

        // Short of the trigger, for example -60 against -100, the footer follows the raw distance.
        if (distance > loadMoreFooterMaxOffset) {
            if (isVertical()) {
                loadMoreFooter.setTranslationY(distance);
            } else {
                loadMoreFooter.setTranslationX(distance);
            }
            if (notifyFooterCallbacks) {
                // Without auto load, or when already loading or at rest, only the offset is
                // reported; otherwise, in a swiping or release status, loading starts on this
                // frame.
                if (!autoLoadMore || isLoadingMore() || isStatusDefault()) {
                        footerCallback.onOffsetChanged((int) distance, false, false, !isSettling);
                } else {
                    SpringLog.logVerbose(TAG, "transFooter onAutoLoadMore distances = " + distance);
                    setStatus(LoadStatus.STATUS_LOADING_MORE);
                    footerCallback.onLoadMore();
                }
            }
        } else {
            // Past the trigger the extra pull is halved by normalizeOffset, so -160 with a -100
            // trigger and divisor 2 gives -130.
            float translationDistance = normalizeOffset(distance);
            if (isVertical()) {
                loadMoreFooter.setTranslationY(translationDistance);
            } else {
                loadMoreFooter.setTranslationX(translationDistance);
            }
            if (notifyFooterCallbacks) {
                if (!autoLoadMore || isLoadingMore() ||
                        isStatusDefault()) {
                        footerCallback.onOffsetChanged((int) translationDistance, true, false, !isSettling);
                } else {
                    SpringLog.logVerbose(TAG, "transFooter onAutoLoadMore MaxOffset");
                    setStatus(LoadStatus.STATUS_LOADING_MORE);
                    footerCallback.onLoadMore();
                }
            }
        }
    }

    /**
     * Footer update used while a fling overscroll drives the offset; unlike translateFooter, it
     * reports isFling true and starts loading only from the resting status.
     */
    private void translateFooterByFling(float distance) {

        if (!isLoadMoreAvailable()) {
            return;
        }

        if (distance > 0) {
            return;
        }

        if (isVertical()) {
            if (Math.abs(distance) > Math.max(maxTopOffset, maxBottomOffset)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(maxStartOffset, maxEndOffset)) {
                return;
            }
        }

        updateFooterAlpha(distance);

        if (distance > loadMoreFooterMaxOffset) {
            if (isVertical()) {
                loadMoreFooter.setTranslationY(distance);
            } else {
                loadMoreFooter.setTranslationX(distance);
            }
            if (notifyFooterCallbacks) {
                SpringLog.logVerbose(TAG, "transFooterByFling(): onMove distance = " + distance);
                footerCallback.onOffsetChanged((int) distance, false, true, !isSettling);
            }
        } else {
            // Past the trigger a fling starts loading once: status becomes loading before the
            // callbacks because footerCallback.onLoadMore forwards only in that status, and later
            // frames in loading status leave the footer untouched.
            if (LoadStatus.isStatusDefault(status)) {
                float translationDistance = normalizeOffset(distance);
                if (isVertical()) {
                    loadMoreFooter.setTranslationY(translationDistance);
                } else {
                    loadMoreFooter.setTranslationX(translationDistance);
                }
                setStatus(LoadStatus.STATUS_LOADING_MORE);
                if (notifyFooterCallbacks) {
                    SpringLog.logVerbose(TAG, "transFooterByFling(): onLoadMore");
                    footerCallback.onOffsetChanged((int) translationDistance, true, true, !isSettling);
                    footerCallback.onLoadMore();
                }
            }
        }
    }

    /**
     * Header update during a fling overscroll; it reports offsets but never changes status, so a
     * fling alone does not start a refresh.
     */
    private void translateHeaderByFling(float distance) {

        if (!isRefreshAvailable()) {
            return;
        }

        if (distance < 0) {
            return;
        }

        if (isVertical()) {
            if (Math.abs(distance) > Math.max(maxTopOffset, maxBottomOffset)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(maxStartOffset, maxEndOffset)) {
                return;
            }
        }

        updateHeaderAlpha(distance);

        // Below the trigger the raw distance is reported and applied; beyond it, normalizeOffset
        // halves the extra, and that reduced value is both reported and used as the translation.
        if (distance < refreshHeaderMaxOffset) {
                headerCallback.onOffsetChanged((int) distance, false, true, !isSettling);
        } else {
            distance = normalizeOffset(distance);
                headerCallback.onOffsetChanged((int) distance, true, true, !isSettling);
        }

        if (isVertical()) {
            refreshHeader.setTranslationY(distance);
        } else {
            refreshHeader.setTranslationX(distance);
        }
    }

    /**
     * Header update for drags and spring-backs; it passes isSettling as the fling flag and its
     * negation as the spring-back flag, and leaves status changes to the caller.
     */
    private void translateHeader(float distance) {

        if (!isRefreshAvailable()) {
            return;
        }

        if (distance < 0) {
            return;
        }
        if (isVertical()) {
            if (Math.abs(distance) > Math.max(maxTopOffset, maxBottomOffset)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(maxStartOffset, maxEndOffset)) {
                return;
            }
        }

        updateHeaderAlpha(distance);

        if (distance < refreshHeaderMaxOffset) {
                headerCallback.onOffsetChanged((int) distance, false, isSettling, !isSettling);

        } else {
            distance = normalizeOffset(distance);

                headerCallback.onOffsetChanged((int) distance, true, isSettling, !isSettling);
        }

        if (isVertical()) {
            refreshHeader.setTranslationY(distance);
        } else {
            refreshHeader.setTranslationX(distance);
        }
    }

    /**
     * Resists the pull more as the content moves further: percent is |moveDistance| over the limit
     * for the delta's sign, and the delta is divided by dampingScale*(1+percent)^dampingPower +
     * dampingCoefficient*percent^dampingExponent. With defaults at rest the divisor is 1; at half
     * the limit it is about 1.627 + 1.25 = 2.877, so a delta of 30 becomes 10. The result is
     * truncated to an int, so small deltas deep into a pull become 0.
     */
    private float computeDampedDistance(float distance) {

        float maxOffset = 0;
        if (isVertical()) {
            maxOffset = distance > 0 ? maxBottomOffset : maxTopOffset;
        } else {
            maxOffset = distance > 0 ? maxStartOffset : maxEndOffset;
        }
        // A limit of 0 comes from an edge flag being off in onFinishInflate; the delta then passes
        // through undamped, which also avoids dividing by zero.
        if (maxOffset == 0) {
            return distance;
        }

        float percent = Math.abs(moveDistance) / maxOffset;
        float scale = dampingScale * (float) Math.pow(1 + percent, dampingPower) + dampingCoefficient * (float) Math.pow(percent, dampingExponent);

        int result = (int) (distance / scale);

        return result;
    }

    /**
     * Compresses the part of an offset beyond the trigger: (distance + trigger) / dragDivisor
     * equals trigger + (distance - trigger) / dragDivisor, so with trigger 100 and divisor 2 a
     * distance of 160 maps to 130; the footer uses its negative trigger the same way.
     */
    private float normalizeOffset(float distance) {
        if (distance == 0) {
            return distance;
        }
        if (distance > 0) {
            // swiping to refresh, limit positive offset
            return (distance + refreshHeaderMaxOffset) / dragDivisor;
        } else {
            // swiping to load more, limit negative offset
            return (distance + loadMoreFooterMaxOffset) / dragDivisor;
        }

    }

    /**
     * Hands the scroller's current velocity, negated and scaled by velocityMultiplier, to a spring
     * overscroll on the active axis; footer modes pass loadMoreFooterMaxOffset as the second
     * argument when load more is available and 0 otherwise, while header modes always pass 0.
     */
    private void startOverScroller(int mode, float distances) {
        if (isVertical()) {
            int velocity =(int)(overScroller.getCurrVelocityY()*velocityMultiplier);
            SpringLog.logVerbose(TAG, "overScroll offset= " + distances + " velocity= " + velocity + ", orientation= " + mode);
            if (mode == 0) {
                overScroller.overScrollY(0, 0, -velocity);
            } else if (mode == 1) {
                if (isLoadMoreAvailable()) {
                    overScroller.overScrollY(0, (int) loadMoreFooterMaxOffset, -velocity);
                } else {
                    overScroller.overScrollY(0, 0, -velocity);
                }
            }
        } else {
            int velocity =(int)(overScroller.getCurrVelocityX()*velocityMultiplier);
            SpringLog.logVerbose(TAG, "overScroll offset= " + distances + " velocity= " + velocity + ", orientation= " + mode);
            if (mode == 2) {
                overScroller.overScrollX(0, 0, -velocity);
            } else if (mode == 3) {
                if (isLoadMoreAvailable()) {
                    overScroller.overScrollX(0, (int) loadMoreFooterMaxOffset, -velocity);
                } else {
                    overScroller.overScrollX(0, 0, -velocity);
                }
            }
        }
        // Schedules the next animation frame so computeScroll keeps running.
        postInvalidateOnAnimation();
    }

    /**
     * Aborts any running fling or spring; a scroller that has finished is left alone.
     */
    protected void stopScroller() {
        if (overScroller != null && !overScroller.isFinished()) {
            overScroller.abortAnimation();
        }
    }

    /**
     * Called each frame by the view system: while the scroller runs, it either watches a fling for
     * the child reaching an edge or, once overscrolling, applies the scroller position as the
     * offset; when the scroller stops, it notifies resting views and clears the motion flags.
     */
    @Override
    public void computeScroll() {
        if (overScroller != null && !overScroller.isFinished() && overScroller.computeScrollOffset()) {
            if (isVertical()) {
                int curY = overScroller.getCurrY();
                // Delta since the previous frame; a fling starts at the origin, so the first delta
                // equals the first position.
                int dy = curY - lastScrollY;
                lastScrollY = curY;
                // A fling heading toward the start while the child cannot scroll up and the
                // content is not on the footer side becomes a header-side overscroll; the next
                // branch is the footer-side mirror.
                if (!isOverScrolling && dy < 0 && moveDistance >= 0 && !ViewScrollUtils.canScrollUp(contentView)) {
                    beginOverScroll(dy, 0);
                } else if (!isOverScrolling && dy > 0 && moveDistance <= 0 && !ViewScrollUtils.canScrollDown(contentView)) {
                    beginOverScroll(dy, 1);
                } else if (isAwaitingSettle) {
                    if (isFooterMoved()) {
                        translateFooter(curY);
                    }
                } else if (isOverScrolling) {
                    if (isHeaderMoved()) {
                        translateHeader(curY);
                    } else if (isFooterMoved()) {
                        translateFooter(curY);
                    }
                    // applyScrollOffset also moves the content, which updates moveDistance for the
                    // next frame's checks.
                    applyScrollOffset(curY);
                }
            } else {
                int curX = overScroller.getCurrX();
                int dx = curX - lastScrollX;
                lastScrollX = curX;
                if (!isOverScrolling && dx < 0 && moveDistance >= 0 && !ViewScrollUtils.canScrollLeft(contentView)) {
                    beginOverScroll(dx, 2);
                } else if (!isOverScrolling && dx > 0 && moveDistance <= 0 && !ViewScrollUtils.canScrollRight(contentView)) {
                    beginOverScroll(dx, 3);
                } else if (isAwaitingSettle) {
                    if (isFooterMoved()) {
                        translateFooter(curX);
                    }
                } else if (isOverScrolling) {
                    if (isHeaderMoved()) {
                        translateHeader(curX);
                    } else if (isFooterMoved()) {
                        translateFooter(curX);
                    }
                    applyScrollOffset(curX);
                }
            }
            // Requests another frame while the scroller is running.
            invalidate();
        } else {
            SpringLog.logVerbose(TAG, "computeScroll finish!");
            // Only the end of an overscroll gives resting header and footer onReset, so plain
            // child flings do not trigger it.
            if (isOverScrolling || isAwaitingSettle) {
                if (isHeaderIdle()) {
                    headerCallback.onReset();
                }
                if (isFooterIdle() && notifyFooterCallbacks) {
                    footerCallback.onReset();
                }
            }
            if (isSettling) {
                isSettling = false;
            }
            isOverScrolling = false;
            isAwaitingSettle = false;
            pendingCancel = false;
            // A load-more disable deferred during motion takes effect once motion has ended.
            if (pendingLoadMoreDisable) {
                setLoadMoreEnabled(false);
            }
        }
    }

    /**
     * Single path for header events: each one checks that refresh is available and that the header
     * implements the interface, and most also check the status so they fire only at one stage.
     */
    private HeaderCallback headerCallback = new HeaderCallback() {
        @Override
        public void onPullStart() {
            if (isRefreshAvailable() && refreshHeader instanceof NestedRefreshListener) {
                // Forwarded only at rest; handlePreScroll calls it right after resetting status
                // when the content gets back to 0.
                if (LoadStatus.isStatusDefault(status)) {
                    ((NestedRefreshListener) refreshHeader).onPullStart();
                }
            }
        }

        @Override
        public void onRefresh() {
            // Fires only once the status is refreshing, so callers set the status first, as
            // onStopNestedScroll does.
            if (isRefreshAvailable() && LoadStatus.isRefreshing(status)) {
                if (refreshHeader instanceof RefreshHeader) {
                    ((RefreshHeader) refreshHeader).onRefresh();
                }
            }
        }

        @Override
        public void onRefreshComplete() {
            if (isRefreshAvailable() && refreshHeader instanceof NestedRefreshListener) {
                // Forwarded only in release-to-refresh, which is the status dispatchTouchEvent
                // sees when the finger lifts past the trigger.
                if (LoadStatus.isReleaseToRefresh(status)) {
                    ((NestedRefreshListener) refreshHeader).onRefreshComplete();
                }
            }
        }

        @Override
        public void onPullEnd() {
            // handleMoveDistance calls this before leaving the resting status, so it fires when a
            // pull begins from rest.
            if (isRefreshAvailable() && LoadStatus.isStatusDefault(status) && refreshHeader instanceof NestedRefreshListener) {
                ((NestedRefreshListener) refreshHeader).onPullEnd();
            }
        }


        @Override
        public void onReset() {
            if (isRefreshAvailable() && refreshHeader instanceof NestedRefreshListener) {
                ((NestedRefreshListener) refreshHeader).onReset();
            }
        }

        @Override
        public void onOffsetChanged(int offset, boolean isPastTrigger, boolean isFling, boolean isSpringBack) {
            if (isRefreshAvailable() && refreshHeader instanceof NestedRefreshListener) {
                ((NestedRefreshListener) refreshHeader).onOffsetChanged(offset, isPastTrigger, isFling, isSpringBack);
            }
        }
    };

    /**
     * Combines both header interfaces so one object can stand in for either of them in
     * headerCallback.
     */
    abstract static class HeaderCallback implements NestedRefreshListener, RefreshHeader {

    }

    /**
     * Footer counterpart of headerCallback with the same availability and status checks; most call
     * sites also check notifyFooterCallbacks before calling it.
     */
    private FooterCallback footerCallback = new FooterCallback() {

        @Override
        public void onPullStart() {
            if (isLoadMoreAvailable() && loadMoreFooter instanceof NestedRefreshListener) {
                if (LoadStatus.isStatusDefault(status)) {
                    ((NestedRefreshListener) loadMoreFooter).onPullStart();
                }
            }
        }

        @Override
        public void onLoadMore() {
            // Forwarded only in loading status and only to a footer that implements
            // LoadMoreFooter.
            if (isLoadMoreAvailable() && LoadStatus.isLoadingMore(status)) {
                if (loadMoreFooter instanceof LoadMoreFooter) {
                    ((LoadMoreFooter) loadMoreFooter).onLoadMore();
                }
            }
        }

        @Override
        public void onRefreshComplete() {
            if (isLoadMoreAvailable() && loadMoreFooter instanceof NestedRefreshListener) {
                if (LoadStatus.isReleaseToLoadMore(status)) {
                    ((NestedRefreshListener) loadMoreFooter).onRefreshComplete();
                }
            }
        }

        @Override
        public void onPullEnd() {
            if (isLoadMoreAvailable() && LoadStatus.isStatusDefault(status) && loadMoreFooter instanceof NestedRefreshListener) {
                ((NestedRefreshListener) loadMoreFooter).onPullEnd();
            }
        }

        @Override
        public void onReset() {
            if (isLoadMoreAvailable() && loadMoreFooter instanceof NestedRefreshListener) {
                ((NestedRefreshListener) loadMoreFooter).onReset();
            }
        }

        @Override
        public void onOffsetChanged(int offset, boolean isPastTrigger, boolean isFling, boolean isSpringBack) {
            if (isLoadMoreAvailable() && loadMoreFooter instanceof NestedRefreshListener) {
                ((NestedRefreshListener) loadMoreFooter).onOffsetChanged(offset, isPastTrigger, isFling, isSpringBack);
            }
        }
    };

    /**
     * Combines both footer interfaces so one object can stand in for either of them in
     * footerCallback.
     */
    abstract static class FooterCallback implements NestedRefreshListener, LoadMoreFooter {

    }

    protected boolean isVertical(){
        return getOrientation() == LinearLayout.VERTICAL;
    }

    /**
     * Stops the scroller so no further computeScroll frames act on a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroller();
    }

    /**
     * Stops any fling or spring so the finger takes over, and marks the start of the gesture as
     * handled.
     */
    protected void endTouch() {
        stopScroller();
        isTouching = false;
    }

    /**
     * Tracks the gesture before children see it: on down it resets per-gesture state; on moves it
     * stops running motion and decides parent interception; on up or cancel it releases parents
     * and reports the release to header or footer; events still reach the children afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With touch off, every event is reported as handled and none reaches the children.
        if (!touchEnabled) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                moveCount = 0;
                directionLocked = false;
                pullMode = -1;

                touchDownX = ev.getRawX();
                touchDownY = ev.getRawY();

                // A non-default status left over at rest, for example after a refresh sprang back
                // to 0, is cleared when the next gesture begins.
                if (moveDistance == 0) {
                    if (!LoadStatus.isStatusDefault(status)) {
                        setStatus(LoadStatus.STATUS_DEFAULT);
                    }
                    pendingCancel = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the first move of a gesture stops the scroller and clears the overscroll
                // flags, because endTouch clears isTouching.
                if (isTouching) {
                    isDragging = true;
                    isAwaitingSettle = false;
                    isOverScrolling = false;
                    endTouch();
                }

                float dx = ev.getRawX() - touchDownX;
                float dy = ev.getRawY() - touchDownY;

                // Until the lock, the intercept decision follows the dominant direction of total
                // movement since down: a vertical layout keeps the touch when |dy| exceeds |dx|, a
                // horizontal one when |dx| is at least |dy|, so dx 5 with dy 20 keeps it in a
                // vertical layout.
                if (!directionLocked && disallowInterceptEnabled) {
                    ViewParent parent = getParent();

                    if (isVertical()) {
                        parent.requestDisallowInterceptTouchEvent(Math.abs(dx) < Math.abs(dy));
                        setParentsDisallowIntercept(Math.abs(dx) < Math.abs(dy));
                    } else {
                        parent.requestDisallowInterceptTouchEvent(Math.abs(dx) >= Math.abs(dy));
                        setParentsDisallowIntercept(Math.abs(dx) >= Math.abs(dy));
                    }
                }

                // moveCount passes MAX_DIRECTION_MOVE_COUNT on the third move, which locks the
                // decision.
                moveCount++;
                if (moveCount > MAX_DIRECTION_MOVE_COUNT) {
                    directionLocked = true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                if (disallowInterceptEnabled) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    setParentsDisallowIntercept(false);
                }

                // Release notifications; the callbacks forward them only in release-to-refresh or
                // release-to-load-more, and the header one also depends on notifyFooterCallbacks.
                if (isHeaderMoved() && notifyFooterCallbacks) {
                    headerCallback.onRefreshComplete();
                }

                if (isFooterMoved() && notifyFooterCallbacks) {
                    footerCallback.onRefreshComplete();
                }
                break;
            default:

                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Load more needs the flag, a footer that passed initChildViews, and the edge flag for the
     * current orientation.
     */
    public boolean isLoadMoreAvailable() {

        if (isVertical()) {
            return loadMoreEnabled && loadMoreFooter != null && loadMoreFromBottom;
        } else {
            return loadMoreEnabled && loadMoreFooter != null && loadMoreFromEnd;
        }
    }

    /**
     * Moves the content's offset into its own scroll position: a vertical moveDistance of -120
     * becomes scrollBy(0, 120) with translation 0; moveDistance is then 0, so repeated calls
     * scroll by 0.
     */
    protected void resetContentPosition() {
        if (isVertical()) {
            contentView.scrollBy(0, (int) -moveDistance);
            contentView.setTranslationY(.0f);
        } else {
            contentView.scrollBy((int) -moveDistance, 0);
            contentView.setTranslationX(.0f);
        }
        moveDistance = .0f;
    }

    /**
     * Applies an unconsumed nested scroll delta to the pull: damps it, flips it with scrollFactor,
     * adds it to moveDistance, updates status and header or footer, then moves the content. At
     * rest with refresh available, a delta of -30 gives target 30, status goes from default to
     * swiping-to-refresh, and once the target reaches refreshHeaderMaxOffset it becomes
     * release-to-refresh.
     */
    private void handleMoveDistance(float distance) {
        // Zero deltas return early, so empty scrolls fire no callbacks or status changes.
        if (distance == 0) {
            return;
        }
        if (blockRefreshFling && isRefreshAvailable() && distance < 0 && isRefreshing()) {
            SpringLog.logVerbose(TAG, "onScroll: return");
            return;
        }
        float targetDistance = moveDistance + computeDampedDistance(distance) * scrollFactor;

        // Leaving rest fires onPullEnd and picks the side from the target's sign; with neither
        // side available the status stays default and only the content moves.
        if (LoadStatus.isStatusDefault(status)) {
            if (isRefreshAvailable() && targetDistance > 0) {
                SpringLog.logVerbose(TAG, "distance > 0 onScroll mStatus:" +status + ", case of isStatusDefault will call mRefreshCallback.onPrepare()");
                headerCallback.onPullEnd();
                setStatus(LoadStatus.STATUS_SWIPING_TO_REFRESH);
            } else if (isLoadMoreAvailable() && targetDistance < 0) {
                SpringLog.logVerbose(TAG, "distance < 0 onScroll mStatus:" + status + ", case of isStatusDefault will call mLoadMoreCallback.onPrepare()");
                if (notifyFooterCallbacks) {
                    footerCallback.onPullEnd();
                }
                setStatus(LoadStatus.STATUS_SWIPING_TO_LOAD_MORE);
            }
        }

        // Any negative status enters this branch; release-to-refresh is kept as is, and the others
        // are re-derived from the target, so shrinking the pull here does not leave
        // release-to-refresh.
        if (isRefreshAvailable() && LoadStatus.isSwipingToRefresh(status)) {
            if (LoadStatus.isReleaseToRefresh(status)) {

            } else {
                if (targetDistance >= refreshHeaderMaxOffset) {
                    SpringLog.logVerbose(TAG, "onScroll mStatus:" + status + "--> STATUS.STATUS_RELEASE_TO_REFRESH");
                    setStatus(LoadStatus.STATUS_RELEASE_TO_REFRESH);
                } else {
                    SpringLog.logVerbose(TAG, "onScroll mStatus:" + status + "--> STATUS.STATUS_SWIPING_TO_REFRESH");
                    setStatus(LoadStatus.STATUS_SWIPING_TO_REFRESH);
                }
            }
            translateHeader(targetDistance);
        } else if (isLoadMoreAvailable() && LoadStatus.isSwipingToLoadMore(status)) {
            if (LoadStatus.isReleaseToLoadMore(status)) {

            } else {
                // While auto load is loading, the status stays untouched; otherwise reaching the
                // negative trigger, for example -100 against -100, means release-to-load-more.
                if (!autoLoadMore || !isLoadingMore()) {
                    if (targetDistance <= loadMoreFooterMaxOffset) {
                        SpringLog.logVerbose(TAG, "onScroll mStatus:" + status + "--> STATUS.STATUS_RELEASE_TO_LOAD_MORE");
                        setStatus(LoadStatus.STATUS_RELEASE_TO_LOAD_MORE);
                    } else {
                        SpringLog.logVerbose(TAG, "onScroll mStatus:" + status + "--> STATUS.STATUS_SWIPING_TO_LOAD_MORE");
                        setStatus(LoadStatus.STATUS_SWIPING_TO_LOAD_MORE);
                    }
                } else {
                    SpringLog.logVerbose(TAG, "onScroll mStatus:" + status + ", AutoLoadMore not change status");
                }
            }
            translateFooter(targetDistance);
        }
        onMoveDistanceChanged(targetDistance);
        // Content moves last; translateContent may reject the target, and then moveDistance stays
        // unchanged.
        translateContent(targetDistance);
    }

    /**
     * True when refresh is available and the header is at its laid-out resting coordinate; getY
     * includes translation, so any leftover translation counts as moved.
     */
    private boolean isHeaderIdle() {
        if (isVertical()) {
            return isRefreshAvailable() && refreshHeader.getY() == headerStartOffset;
        } else {
            return isRefreshAvailable() && refreshHeader.getX() == headerStartOffset;
        }
    }

    /**
     * Also true while settling, so release and overscroll handling treat a settling header as
     * moved even at rest.
     */
    private boolean isHeaderMoved() {
        if (isVertical()) {
            return isRefreshAvailable() && (refreshHeader.getY() != headerStartOffset || isSettling);
        } else {
            return isRefreshAvailable() && (refreshHeader.getX() != headerStartOffset || isSettling);
        }
    }

    private boolean isFooterIdle() {
        if (isVertical()) {
            return isLoadMoreAvailable() && loadMoreFooter.getY() == footerStartOffset;
        } else {
            return isLoadMoreAvailable() && loadMoreFooter.getX() == footerStartOffset;
        }
    }

    private boolean isFooterMoved() {
        if (isVertical()) {
            return isLoadMoreAvailable() && (loadMoreFooter.getY() != footerStartOffset || isSettling);
        } else {
            return isLoadMoreAvailable() && (loadMoreFooter.getX() != footerStartOffset || isSettling);
        }
    }

    /**
     * Pull distance at which the header triggers, kept positive; set from the attribute and raised
     * in layoutChildren to at least the header's length.
     */
    private float refreshHeaderMaxOffset = 0;

    /**
     * Footer trigger, kept negative; lowered in layoutChildren to at most minus the footer's
     * length, so a 120 px footer with an 80 px attribute ends up at -120.
     */
    private float loadMoreFooterMaxOffset = 0;

    /**
     * Measured size of the header along the axis, recorded in layoutChildren.
     */
    private float headerLength = 0;

    private float footerLength = 0;

    /**
     * Assigns roles by child count: one child is the content; with two, a first child implementing
     * RefreshHeader makes header plus content, otherwise content plus footer; with three, header,
     * content and footer in order. A header or footer slot whose view lacks the right interface
     * becomes null, which turns that side off, and zero or more than three children throw.
     */
    private void initChildViews() {
        int childCount = getChildCount();
        if (childCount <= 0) {
            throw new RuntimeException(TAG + "至少包含1个子view!");
        }
        if (childCount > 3) {
            throw new RuntimeException(TAG + "最多支持3个子View!");
        }

        if (childCount == 1) {
            contentView = getChildAt(0);
        } else if (childCount == 2) {
            View child0 = getChildAt(0);
            if (child0 instanceof RefreshHeader) {
                refreshHeader = child0;
                contentView = getChildAt(1);
            } else {
                contentView = child0;
                loadMoreFooter = getChildAt(1);
                if (!(loadMoreFooter instanceof LoadMoreFooter)) {
                    loadMoreFooter = null;
                }
            }
        } else {
            refreshHeader = getChildAt(0);
            contentView = getChildAt(1);
            loadMoreFooter = getChildAt(2);

            if (!(refreshHeader instanceof RefreshHeader)) {
                refreshHeader = null;
            }
            if (!(loadMoreFooter instanceof LoadMoreFooter)) {
                loadMoreFooter = null;
            }
        }

        // The content must exist and must not implement any header or footer interface, so a
        // misordered layout fails at inflation.
        if (contentView == null || (contentView instanceof NestedRefreshListener) || (contentView instanceof RefreshHeader)
                || (contentView instanceof LoadMoreFooter)) {
            throw new RuntimeException(TAG + "必须包含一个可滑动view");
        }

        if (refreshHeader == null || !(refreshHeader instanceof RefreshHeader)) {
            SpringLog.logVerbose(TAG, "refresh header is null, refresh disabled!");
        }

        if (loadMoreFooter == null || !(loadMoreFooter instanceof LoadMoreFooter)) {
            SpringLog.logVerbose(TAG, "load more header is null, load more disabled!");
        }

        if (android.os.Build.VERSION.SDK_INT > 23) {
            if (contentView != null) {
                // the listener does nothing
                contentView.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                });
            }
        }
    }

    /**
     * Creates the scroller once; later calls keep the existing one.
     */
    private void initOverScroller() {
        if (overScroller != null) {
            return;
        }
        overScroller = new SpringScroller(getContext());
        overScroller.setDebugEnabled(false);
    }

    /**
     * Children are known only after inflation, so roles and the scroller are set up here, followed
     * by the screen-sized translation limits.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initChildViews();
        initOverScroller();

        int screenHeight = ViewScrollUtils.getScreenHeight(getContext());
        int screenWidth = ViewScrollUtils.getScreenWidth(getContext());
        // 宽高值使用屏幕宽高值
        maxTopOffset = refreshFromTop ? screenHeight : 0;
        maxBottomOffset = loadMoreFromBottom ? screenHeight : 0;
        // Horizontally, maxStartOffset follows loadMoreFromEnd and maxEndOffset follows
        // refreshFromStart.
        maxStartOffset = loadMoreFromEnd ? screenWidth : 0;
        maxEndOffset = refreshFromStart ? screenWidth : 0;
    }

    /**
     * After LinearLayout's own pass, each child is measured again against the full spec with no
     * used space, so each one is sized as if alone instead of sharing the orientation's length.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    /**
     * Places the content over the padded area and parks the header just before it and the footer
     * just after it along the axis, so both are out of view at zero translation and slide in as
     * they are translated.
     */
    private void layoutChildren() {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        if (refreshHeader != null) {
            if (isVertical()) {
                headerLength = refreshHeader.getMeasuredHeight();
            } else {
                headerLength = refreshHeader.getMeasuredWidth();
            }
            // The trigger is at least the header's size, so the header is fully in view before
            // release-to-refresh becomes possible.
            if (refreshHeaderMaxOffset < headerLength) {
                refreshHeaderMaxOffset = headerLength;
            }

            MarginLayoutParams Rlp = (MarginLayoutParams) refreshHeader.getLayoutParams();
            int left = 0;
            int top = 0;
            if (isVertical()) {
                left = paddingLeft + Rlp.leftMargin;
                // The header ends where the padded content starts: a 150 px header with no padding
                // or margin spans -150 to 0.
                top = (int) (paddingTop + Rlp.topMargin - headerLength);
            } else {
                left = (int) (paddingLeft + Rlp.leftMargin - headerLength);
                top = paddingTop + Rlp.topMargin;
            }
            final int lcr = left + refreshHeader.getMeasuredWidth();
            final int lcb = top + refreshHeader.getMeasuredHeight();

            // Resting coordinate used by isHeaderIdle and isHeaderMoved.
            headerStartOffset = isVertical() ? top : left;

            refreshHeader.layout(left, top, lcr, lcb);
        }

        if (contentView != null) {
            if (isVertical()) {
                contentLength = contentView.getMeasuredHeight();
            } else {
                contentLength = contentView.getMeasuredWidth();
            }
            SpringLog.logVerbose(TAG, "mContentViewLength: " + contentLength);

            MarginLayoutParams Clp = (MarginLayoutParams) contentView.getLayoutParams();

            final int left = paddingLeft + Clp.leftMargin;
            final int top = paddingTop + Clp.topMargin;
            final int right = left + contentView.getMeasuredWidth();
            final int bottom = top + contentView.getMeasuredHeight();

            contentView.layout(left, top, right, bottom);

            // Moves the content to the end of the child order so it is drawn over the header and
            // footer.
            contentView.bringToFront();
        }

        if (loadMoreFooter != null) {
            if (isVertical()) {
                footerLength = loadMoreFooter.getMeasuredHeight();
            } else {
                footerLength = loadMoreFooter.getMeasuredWidth();
            }
            // Footer trigger stays negative and at least as far as the footer's own length.
            if (loadMoreFooterMaxOffset > -footerLength) {
                loadMoreFooterMaxOffset = -footerLength;
            }
            MarginLayoutParams Flp = (MarginLayoutParams) loadMoreFooter.getLayoutParams();

            int bottom = 0;
            int right = 0;
            if (isVertical()) {
                // The footer's far edge is pushed out by its own length, so its near edge lines up
                // with the padded end of the layout.
                bottom = (int) (height - paddingBottom - Flp.bottomMargin + footerLength);
                right = width - paddingRight - Flp.rightMargin;
            } else {
                bottom = height - paddingBottom - Flp.bottomMargin;
                right = (int) (width - paddingRight - Flp.rightMargin + footerLength);
            }

            int top = bottom - loadMoreFooter.getMeasuredHeight();
            int left = right - loadMoreFooter.getMeasuredWidth();

            // Resting coordinate used by isFooterIdle and isFooterMoved.
            footerStartOffset = isVertical() ? top : left;

            loadMoreFooter.layout(left, top, right, bottom);

        }
    }

    /**
     * Replaces LinearLayout's stacking entirely with layoutChildren.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
        SpringLog.logVerbose(TAG, "header length: " + headerLength + ", header max offset: " + refreshHeaderMaxOffset
                + " --- footer length: " + footerLength + ", footer max offset: " + loadMoreFooterMaxOffset);
    }

    /**
     * Starts an unbounded fling from the origin on the active axis only, and resets the last
     * position so computeScroll's first delta is measured from 0.
     */
    private void startFling(float velocityX, float velocityY) {
        if (isVertical()) {
            lastScrollY = 0;
            overScroller.fling(0, 0, 0,
                    (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            lastScrollX = 0;
            overScroller.fling(0, 0, (int) velocityX,
                    0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        invalidate();
    }

    /**
     * Routes a fling-driven offset to the header for modes 0 and 2 and to the footer for modes 1
     * and 3, then moves the content; with mode -1 only the content moves.
     */
    private void applyScrollOffset(float distance) {
        switch (pullMode) {
            case 0:
            case 2:
                translateHeaderByFling(distance);
                break;
            case 1:
            case 3:
                translateFooterByFling(distance);
                break;
            default:
                break;
        }
        translateContent(distance);
    }

    /**
     * The outer parent is offered the pre-fling only when this layout does not consume it.
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return blockPreFling(velocityX, velocityY) ||
                childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
            return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    /**
     * Before the child scrolls, a delta pointing back toward rest while the content is offset is
     * taken here to close the header or footer, and any part beyond the offset goes to outer
     * parents. With moveDistance 40 and dy 100, 40 is consumed, everything returns to rest and 60
     * is passed on; with moveDistance 100 and dy 30, all 30 is consumed and 70 is left.
     */
    private void handlePreScroll(int dx, int dy, int[] consumed) {
        if (isVertical()) {
            if (dy > 0) {
                if (moveDistance > 0) {
                    // The delta overshoots rest: consume exactly the offset, bring header and
                    // content to 0, reset status and fire onPullStart.
                    if (dy > moveDistance) {
                        consumed[1] = (int) (consumed[1] + moveDistance);
                        if (isRefreshAvailable()) {
                            translateHeader(0);
                            setStatus(LoadStatus.STATUS_DEFAULT);
                            headerCallback.onPullStart();
                        }
                        int remaining = (int) (dy - moveDistance);
                        translateContent(0);
                        if (childHelper.dispatchNestedPreScroll(dx, remaining, consumedOffset, offsetInWindow)) {
                            consumed[0] += consumedOffset[0];
                            consumed[1] += consumedOffset[1];
                        }
                    } else {
                        // The delta stays within the offset: status is chosen from the new offset
                        // moveDistance - dy before translateContent overwrites moveDistance, so
                        // these calls must stay in this order.
                        consumed[1] += dy;
                        if (isRefreshAvailable()) {
                            translateHeader(moveDistance - dy);
                            // Strictly beyond refreshHeaderMaxOffset is release, above 0 is
                            // swiping, and 0 is rest; unlike handleMoveDistance, equality with the
                            // trigger counts as swiping here.
                            if (moveDistance - dy > refreshHeaderMaxOffset) {
                                setStatus(LoadStatus.STATUS_RELEASE_TO_REFRESH);
                            } else if (moveDistance - dy > 0) {
                                setStatus(LoadStatus.STATUS_SWIPING_TO_REFRESH);
                            } else {
                                setStatus(LoadStatus.STATUS_DEFAULT);
                                headerCallback.onPullStart();
                            }
                        }
                        translateContent(moveDistance - dy);
                        // Only the cross-axis delta is offered upward, since the main-axis delta
                        // was consumed here.
                        if (childHelper.dispatchNestedPreScroll(dx, 0, consumedOffset, offsetInWindow)) {
                            consumed[0] += consumedOffset[0];
                        }
                    }
                    return;
                }
            }
            // Footer mirror of the case above, with negative deltas and offsets.
            if (dy < 0) {
                if (moveDistance < 0) {
                    if (dy < moveDistance) {
                        consumed[1] = (int) (consumed[1] + moveDistance);
                        if (isLoadMoreAvailable()) {
                            translateFooter(0);
                            setStatus(LoadStatus.STATUS_DEFAULT);
                            if (notifyFooterCallbacks) {
                                footerCallback.onPullStart();
                            }
                        }
                        int remaining = (int) (dy - moveDistance);
                        translateContent(0);
                        if (childHelper.dispatchNestedPreScroll(dx, remaining, consumedOffset, offsetInWindow)) {
                            consumed[0] += consumedOffset[0];
                            consumed[1] += consumedOffset[1];
                        }
                    } else {
                        consumed[1] += dy;
                        if (isLoadMoreAvailable()) {
                            translateFooter(moveDistance - dy);

                            // While auto load is loading, the status stays loading.
                            if (autoLoadMore && isLoadingMore()) {
                                SpringLog.logVerbose(TAG, "onPreScroll mStatus:" + status + ", AutoLoadMore not change status");
                            } else {
                                // A new offset beyond the negative trigger, for example -130
                                // against -100, is release-to-load-more.
                                if (moveDistance - dy < loadMoreFooterMaxOffset) {
                                    setStatus(LoadStatus.STATUS_RELEASE_TO_LOAD_MORE);
                                } else if (moveDistance - dy < 0) {
                                    setStatus(LoadStatus.STATUS_SWIPING_TO_LOAD_MORE);
                                } else {
                                    setStatus(LoadStatus.STATUS_DEFAULT);
                                    if (notifyFooterCallbacks) {
                                        footerCallback.onPullStart();
                                    }
                                }
                            }
                        }
                        translateContent(moveDistance - dy);
                        if (childHelper.dispatchNestedPreScroll(dx, 0, consumedOffset, offsetInWindow)) {
                            consumed[0] += consumedOffset[0];
                        }
                    }
                    return;
                }
            }
            // nested
            if (nestedScrollEnabled && isDragging && dy > 0) {
                // With no offset to close, a positive delta during a drag is offered to outer
                // parents first when nested scrolling is on.
                if (childHelper.dispatchNestedPreScroll(dx, dy, consumedOffset, offsetInWindow)) {
                    consumed[0] += consumedOffset[0];
                    consumed[1] += consumedOffset[1];
                }
            }
        } else {
            // Horizontal version of the same logic, using dx and consumed[0].
            if (dx > 0) {
                if (moveDistance > 0) {
                    if (dx > moveDistance) {
                        consumed[0] = (int) (consumed[0] + moveDistance);
                        if (isRefreshAvailable()) {
                            translateHeader(0);
                            setStatus(LoadStatus.STATUS_DEFAULT);
                            headerCallback.onPullStart();
                        }
                        int remaining = (int) (dx - moveDistance);
                        translateContent(0);
                        if (childHelper.dispatchNestedPreScroll(remaining, dy, consumedOffset, offsetInWindow)) {
                            consumed[0] += consumedOffset[0];
                            consumed[1] += consumedOffset[1];
                        }
                    } else {
                        consumed[0] += dx;
                        if (isRefreshAvailable()) {
                            translateHeader(moveDistance - dx);
                            if (moveDistance - dx > refreshHeaderMaxOffset) {
                                setStatus(LoadStatus.STATUS_RELEASE_TO_REFRESH);
                            } else if (moveDistance - dx > 0) {
                                setStatus(LoadStatus.STATUS_SWIPING_TO_REFRESH);
                            } else {
                                setStatus(LoadStatus.STATUS_DEFAULT);
                                headerCallback.onPullStart();
                            }
                        }
                        translateContent(moveDistance - dx);
                        if (childHelper.dispatchNestedPreScroll(0, dy, consumedOffset, offsetInWindow)) {
                            consumed[1] += consumedOffset[1];
                        }
                    }
                    return;
                }
            }
            if (dx < 0) {
                if (moveDistance < 0) {
                    if (dx < moveDistance) {
                        consumed[0] = (int) (consumed[0] + moveDistance);
                        if (isLoadMoreAvailable()) {
                            translateFooter(0);
                            setStatus(LoadStatus.STATUS_DEFAULT);
                            if (notifyFooterCallbacks) {
                                footerCallback.onPullStart();
                            }
                        }
                        int remaining = (int) (dx - moveDistance);
                        translateContent(0);
                        if (childHelper.dispatchNestedPreScroll(remaining, dy, consumedOffset, offsetInWindow)) {
                            consumed[0] += consumedOffset[0];
                            consumed[1] += consumedOffset[1];
                        }
                    } else {
                        consumed[0] += dx;
                        if (isLoadMoreAvailable()) {
                            translateFooter(moveDistance - dx);

                            if (autoLoadMore && isLoadingMore()) {
                                SpringLog.logVerbose(TAG, "onPreScroll mStatus:" + status + ", AutoLoadMore not change status");
                            } else {
                                if (moveDistance - dx < loadMoreFooterMaxOffset) {
                                    setStatus(LoadStatus.STATUS_RELEASE_TO_LOAD_MORE);
                                } else if (moveDistance - dx < 0) {
                                    setStatus(LoadStatus.STATUS_SWIPING_TO_LOAD_MORE);
                                } else {
                                    setStatus(LoadStatus.STATUS_DEFAULT);
                                    if (notifyFooterCallbacks) {
                                        footerCallback.onPullStart();
                                    }
                                }
                            }
                        }
                        translateContent(moveDistance - dx);
                        if (childHelper.dispatchNestedPreScroll(0, dy, consumedOffset, offsetInWindow)) {
                            consumed[1] += consumedOffset[1];
                        }
                    }
                    return;
                }
            }
            // nested
            if (nestedScrollEnabled && isDragging && dx > 0) {
                if (childHelper.dispatchNestedPreScroll(dx, dy, consumedOffset, offsetInWindow)) {
                    consumed[0] += consumedOffset[0];
                    consumed[1] += consumedOffset[1];
                }
            }
        }


    }

    /**
     * Pre-scroll entry point from the nested child; the work is done in handlePreScroll.
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {

        SpringLog.logVerbose(TAG, "onNestedPreScroll: " + dx + ", " + dy + ", moveDistance: " + moveDistance);

        handlePreScroll(dx, dy, consumed);
    }

    /**
     * After the child scrolls, leftover deltas go to outer parents first; whatever they moved this
     * view in the window is added back, and the sum is the pull passed to handleMoveDistance.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        SpringLog.logVerbose(TAG, "onNestedScroll, Consumed = " + dxConsumed + ", " + dyConsumed + ", Unconsumed = " + dxUnconsumed + ", " + dyUnconsumed + ", moveDistance: " + moveDistance);

        boolean scrolled = childHelper.dispatchNestedScroll(dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed, offsetInWindow);

        SpringLog.logVerbose(TAG, "scrolled: " + scrolled + ", mParentOffsetInWindow: " + offsetInWindow[0] + ", " + offsetInWindow[1]);

        // If no outer parent scrolled, the direct parent is asked not to intercept, so the pull
        // keeps the gesture.
        if (!scrolled) {
            ViewParent grandPa = getParent();
            if (grandPa != null) {
                grandPa.requestDisallowInterceptTouchEvent(true);
            }
        }

        if (isVertical()) {
            handleMoveDistance(dyUnconsumed + offsetInWindow[1]);
        } else {
            handleMoveDistance(dxUnconsumed + offsetInWindow[0]);
        }
    }

    /**
     * parentHelper tracks the nested scroll this view accepts from its child; childHelper forwards
     * this view's scrolls to its own ancestors.
     */
    private final NestedScrollingParentHelper parentHelper;
    private final NestedScrollingChildHelper childHelper;

    /**
     * Accepting a child's scroll starts a matching nested scroll upward, with only the vertical
     * axis bit passed on.
     */
    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        parentHelper.onNestedScrollAccepted(child, target, axes);
        childHelper.startNestedScroll(axes & ViewCompat.SCROLL_AXIS_VERTICAL);
    }

    /**
     * Accepts a nested scroll only when it includes this layout's own axis.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        if (isVertical()) {
            return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        } else {
            return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0;
        }
    }


    /**
     * When the child's scroll ends with the content offset, picks the spring target: the header
     * trigger and start refreshing, the footer trigger and start loading, hold or spring back
     * during auto load, or back to 0. Status is set before the refresh or load callback because
     * those callbacks forward only in that status.
     */
    @Override
    public void onStopNestedScroll(View child) {
        SpringLog.logVerbose(TAG, "onStopNestedScroll mMoveDistance: " + moveDistance + ", Status: " + LoadStatus.toStatusName(status));

        parentHelper.onStopNestedScroll(child);

        if (moveDistance != 0) {
            // Marks the coming scroller positions as offsets for computeScroll.
            isOverScrolling = true;
            if (isVertical()) {
                if (isRefreshAvailable() && LoadStatus.isReleaseToRefresh(status)) {
                    overScroller.springBackY((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
                    setStatus(LoadStatus.STATUS_REFRESHING);
                    headerCallback.onRefresh();
                } else if (isLoadMoreAvailable() && LoadStatus.isReleaseToLoadMore(status)) {
                    overScroller.springBackY((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    setStatus(LoadStatus.STATUS_LOADING_MORE);
                    if (notifyFooterCallbacks) {
                        footerCallback.onLoadMore();
                    }
                } else if (isLoadMoreAvailable() && autoLoadMore && isLoadingMore()) {
                    // A pull beyond the footer trigger, for example -160 against -100, springs
                    // back to the trigger; a shorter pull stops the scroller instead.
                    if (moveDistance < loadMoreFooterMaxOffset) {
                        SpringLog.logVerbose(TAG, "onStopNestedScroll(): AutoLoadMore spring back !");
                        overScroller.springBackY((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    } else {
                        SpringLog.logVerbose(TAG, "onStopNestedScroll(): AutoLoadMore not spring back !");
                        overScroller.forceFinished(true);
                    }
                } else {
                    // A release during refreshing or loading starts no spring unless
                    // springBackOnIdle is set; any other status springs back to 0.
                    if (LoadStatus.isRefreshing(status) || LoadStatus.isLoadingMore(status)) {
                        if (springBackOnIdle) {
                            overScroller.springBackY((int) moveDistance, 0, 0);
                        }
                    } else {
                        overScroller.springBackY((int) moveDistance, 0, 0);
                    }
                }
            } else {
                if (isRefreshAvailable() && LoadStatus.isReleaseToRefresh(status)) {
                    overScroller.springBackX((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
                    setStatus(LoadStatus.STATUS_REFRESHING);
                    headerCallback.onRefresh();
                } else if (isLoadMoreAvailable() && LoadStatus.isReleaseToLoadMore(status)) {
                    overScroller.springBackX((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    setStatus(LoadStatus.STATUS_LOADING_MORE);
                    if (notifyFooterCallbacks) {
                        footerCallback.onLoadMore();
                    }
                } else if (isLoadMoreAvailable() && autoLoadMore && isLoadingMore()) {
                    if (moveDistance < loadMoreFooterMaxOffset) {
                        SpringLog.logVerbose(TAG, "onStopNestedScroll(): AutoLoadMore spring back !");
                        overScroller.springBackX((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    } else {
                        SpringLog.logVerbose(TAG, "onStopNestedScroll(): AutoLoadMore not spring back !");
                        overScroller.forceFinished(true);
                    }
                } else {
                    if (LoadStatus.isRefreshing(status) || LoadStatus.isLoadingMore(status)) {
                        if (springBackOnIdle) {
                            overScroller.springBackX((int) moveDistance, 0, 0);
                        }
                    } else {
                        overScroller.springBackX((int) moveDistance, 0, 0);
                    }
                }
            }
            postInvalidateOnAnimation();
        }
        // Ends the upward nested scroll whether or not a spring started.
        childHelper.stopNestedScroll();
    }

    private void onMoveDistanceChanged(float distance) {

    }



    /**
     * Refresh needs the flag, a header that passed initChildViews, and the edge flag for the
     * current orientation.
     */
    public boolean isRefreshAvailable() {

        if (isVertical()) {
            return refreshEnabled && refreshHeader != null && refreshFromTop;
        } else {
            return refreshEnabled && refreshHeader != null && refreshFromStart;
        }

    }

    public NestedScrollRefreshLoadMoreLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the layout attributes, then creates the nested-scrolling helpers and the reset
     * animation.
     */
    public NestedScrollRefreshLoadMoreLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollRefreshLoadMoreLayout,
                defStyleAttr, 0);

        try {
            int count = a.getIndexCount();
            for (int i = 0; i < count; i++) {
                int itemId = a.getIndex(i);
                if (itemId == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_nested_scrolling_enable) {
                    nestedScrollEnabled = a.getBoolean(itemId, false);
                } else if (itemId == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_disallow_intercept_enable) {
                    // disallow parent scrolling
                    setDisallowInterceptEnabled(a.getBoolean(itemId, false));
                } else if (itemId == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_touch_enable) {
                    // let NestedScrollRefreshLoadMoreLayout scrolling
                    setTouchEnabled(a.getBoolean(itemId, true));
                } else if (itemId == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_enabled) {
                    setRefreshEnabled(a.getBoolean(itemId, false));
                } else if (itemId == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_header_max_offset) {
                    // The header trigger is stored as a positive magnitude whatever the
                    // attribute's sign.
                    float offset = a.getDimension(itemId, 0.0f);
                    if (offset < 0) {
                        refreshHeaderMaxOffset = -offset;
                    } else {
                        refreshHeaderMaxOffset = offset;
                    }
                } else if (itemId == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_enabled) {
                    setLoadMoreEnabled(a.getBoolean(itemId, false));
                } else if (itemId == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_max_offset) {
                    // The footer trigger is stored as a negative value, so 60 and -60 both become
                    // -60.
                    float offset = a.getDimension(itemId, 0.0f);
                    if (offset > 0) {
                        loadMoreFooterMaxOffset = -offset;
                    } else {
                        loadMoreFooterMaxOffset = offset;
                    }
                }
            }
        } finally {
            a.recycle();
        }
        parentHelper = new NestedScrollingParentHelper(this);
        childHelper = new NestedScrollingChildHelper(this);
        // The view itself always takes part in nested scrolling, while forwarding to outer parents
        // follows the attribute.
        setNestedScrollingEnabled(true);
        childHelper.setNestedScrollingEnabled(nestedScrollEnabled);

        resetAnimator = ValueAnimator.ofFloat(0, 1);
        resetAnimator.setInterpolator(new LinearInterpolator());
        resetAnimator.setDuration(MAX_RESET_DURATION);

        // Each frame sets footer alpha to 1 minus the fraction; once it drops below 0.2, after 80%
        // of the run, resetContentPosition is applied.
        resetAnimator.addUpdateListener(animation -> {
            if (isLoadMoreAvailable()) {
                float fraction = (float) animation.getAnimatedValue();
                float alpha = 1 - fraction;
                if (alpha < 0) {
                    alpha = 0;
                }
                if (alpha > 1) {
                    alpha = 1;
                }
                loadMoreFooter.setAlpha(alpha);
                if (alpha < 0.2f) {
                    resetContentPosition();
                }

            }
        });
        // At the end the footer's translation is cleared, returning it to its resting spot.
        resetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isLoadMoreAvailable()) {
                    if (isVertical()) {
                        loadMoreFooter.setTranslationY(0);
                    } else {
                        loadMoreFooter.setTranslationX(0);
                    }
                }
            }
        });

    }

    public NestedScrollRefreshLoadMoreLayout setDisallowInterceptEnabled(boolean enabled){
        this.disallowInterceptEnabled = enabled;
        return this;
    }

    /**
     * Turning load more on also drops a pending disable, so computeScroll does not undo it when
     * motion stops.
     */
    public NestedScrollRefreshLoadMoreLayout setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        if (loadMoreEnabled) {
            pendingLoadMoreDisable = false;
        }
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        return this;
    }

    public long getCancelRefreshLoadMoreDuration() {
        return cancelRefreshLoadMoreDuration;
    }

    /**
     * Single point for status changes, logging the old and new names.
     */
    protected void setStatus(int status) {
        SpringLog.logVerbose(TAG, "setStatus from:" + LoadStatus.toStatusName(this.status) + " to:" + LoadStatus.toStatusName(status));
        this.status = status;
    }

    /**
     * Returns the status name, not the code.
     */
    public String getCurrentStatus() {
        return LoadStatus.toStatusName(status);
    }

    /**
     * Negative value; see loadMoreFooterMaxOffset.
     */
    public float getLoadMoreFooterMaxOffset() {
        return loadMoreFooterMaxOffset;
    }

    public float getRefreshHeaderMaxOffset() {
        return refreshHeaderMaxOffset;
    }

    public long getResetContentViewDuration() {
        return resetContentViewDuration;
    }

    public float getScrollFactor() {
        return scrollFactor;
    }

    public float getVelocityMultiplier() {
        return velocityMultiplier;
    }

    public boolean isStatusDefault() {
        return LoadStatus.isStatusDefault(status);
    }

    public boolean isLoadingMore() {
        return LoadStatus.isLoadingMore(status);
    }

    public boolean isRefreshing() {
        return LoadStatus.isRefreshing(status);
    }
}
