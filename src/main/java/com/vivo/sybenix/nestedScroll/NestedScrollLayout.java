/*
 * Gives a LinearLayout an elastic edge by translating one content child along the layout's
 * orientation instead of scrolling it. Nested-scroll callbacks from a scrolling descendant drive
 * the effect. Pre-scroll first takes back any existing displacement, unconsumed scroll past an
 * edge becomes a damped translation, and stopping the nested scroll starts a spring back to rest.
 * Each fling is replayed on a SpringScroller starting at 0, and computeScroll watches that replay
 * for the frame where the child can no longer scroll, then hands over to a spring seeded with the
 * fling's velocity. moveDistance is the offset that every path reads and writes through
 * transContent, and isOverScrolling marks that a spring owns the child. onFinishInflate or
 * onViewAdded must run before any scroller call, because they create the scroller and pick the
 * child.
 */
package com.vivo.sybenix.nestedScroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;

import com.vivo.sybenix.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.FlingListenerStub;
import sybenix.SpringLog;
import app.math.MathUtil;
import ui.fling.NestedListener;
import ui.fling.ViewScrollUtils;
import app.config2.SpringScroller;
import app.snap.PagerSnapper;
import app.snap.VivoHelper;

/**
 * 嵌套滑动，本层通过Translate边滑动时效果，实现NestedScrollingParent
 */

public class NestedScrollLayout extends LinearLayout implements NestedScrollingParent {
    protected final String tag = "NestedScrollLayout";
    //中心View的滑动距离：mMoveDistance
    protected float moveDistance;
    //滑动系数
    private float scrollFactor = -1f;
    /**
     * -1 means no search has run yet and 0 means no ViewPager2 was found so far; a positive value
     * is the index of a ViewPager2 found after the first child, and findChildView then stops
     * searching.
     */
    private int viewPagerIndex = -1;
    //过度滑动状态
    protected boolean isOverScrolling = false;
    /**
     * Set by dragOverScroll on the first nonzero unconsumed delta and cleared in
     * onStopNestedScroll.
     */
    protected boolean isOverScrollDragging = false;

    //滑动方向：mTopOverScrollEnable等
    protected boolean topOverScrollEnable = true;
    /**
     * Each edge flag gates three things: the translation direction in transContent, its max
     * distance (0 when off) and an at-rest fling toward that edge in onNestedPreFling.
     */
    protected boolean bottomOverScrollEnable = true;
    protected boolean leftOverScrollEnable = true;
    protected boolean rightOverScrollEnable = true;
    //最大滑动距离：mTopMaxDistance
    private int topMaxDistance;
    /**
     * Limits in pixels, recomputed by updateMaxDistances and the edge setters; a limit of 0 makes
     * dragOverScroll skip the move for that side.
     */
    private int bottomMaxDistance;
    private int rightMaxDistance;
    private int leftMaxDistance;
    //回弹动画
    protected SpringScroller overScroller;
    //过度滑动的中心view
    private View childView;
    protected View scrollTarget;
    //嵌套滑动辅助类
    protected final NestedScrollingParentHelper parentHelper;
    protected final int[] nestedOffsets = new int[2];
    //触摸事件。手指记录如downRawX
    private float downRawX = 0f;
    /**
     * Screen coordinates of ACTION_DOWN; MOVE deltas are measured from here, so they are totals
     * since the finger went down, not per-event steps.
     */
    private float downRawY = 0f;
    //是否disallow拦截触摸（注意stop时回到原来状态）
    private boolean disallowIntercept;
    /**
     * Becomes true after the third MOVE of a gesture, after which disallowIntercept no longer
     * changes the parents' intercept rights; ACTION_DOWN resets it together with moveEventCount.
     */
    private boolean consumeMoveEvent;
    private int moveEventCount;
    /**
     * Extra ancestors that receive the same disallow-intercept request as the direct parent; null
     * entries are skipped.
     */
    private final List<ViewParent> viewParents = new ArrayList<>();
    //上一次滚动器位置
    private int lastScrollX;
    /**
     * Last scroller position seen by computeScroll; startFling resets it to 0 because every fling
     * starts at 0, so the first frame's delta equals the first position.
     */
    private int lastScrollY;


    /**
     * onFinishInflate中调用
     */
    private void initListener() {
    }

    public NestedScrollLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //开启嵌套滑动并读取属性
    public NestedScrollLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.parentHelper = new NestedScrollingParentHelper(this);
        setNestedScrollingEnabled(true);
        // getIndexCount and getIndex enumerate only the attributes actually set, so unset ones
        // keep the field defaults (disallowIntercept false, touchEnable true); the finally block
        // recycles the array even if a setter throws.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollLayout, defStyleAttr, 0);
        try {
            int len = arr.getIndexCount();
            for (int i = 0; i < len; i++) {
                int attr = arr.getIndex(i);
                if (attr == R.styleable.NestedScrollLayout_disallowintercept_enable) {
                    //自己是否拦截触摸事件
                    setDisallowIntercept(arr.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollLayout_touch_enable) {
                    setTouchEnable(arr.getBoolean(attr, true));
                }
            }
        } finally {
            arr.recycle();
        }
    }

    //中断回弹动画
    private void abortSpringAnimation() {
        // Stops only a running animation; isOverScrolling is left as it is and is cleared when
        // computeScroll next finds the scroller finished.
        if (overScroller != null && !overScroller.isFinished()) {
            SpringLog.d(tag, "abortAnimation");
            overScroller.abortAnimation();
        }
    }

    //回弹效果
    private void springBack(int orientation, float distent) {
        // Seeds a spring from the fling's velocity at the moment the edge was hit, so the child
        // keeps moving with the fling's momentum and then springs back.
        SpringLog.d(tag, "doSpringBack orientation=" + orientation + " , offset = " + distent);
        if (getOrientation() == LinearLayout.VERTICAL) {
            //上下滑动
            float distance = (int) overScroller.getCurrVelocityY();
            // The velocity is truncated to int and then scaled. For example, -1830.7 with
            // multiplier 1.5 becomes -1830, then -2745. It is negated below because the
            // translation's sign is the opposite of the scroller's: a fling toward the top
            // (negative dy) must push the child to a positive offset.
            int velocityY = (int) (distance * velocityMultiplier);
            SpringLog.d(tag, "doSpringBack velocityY=" + velocityY);
            if (isViewPager) {
                //VP2下不需要考虑，横滑问题，不考虑方向
                overScroller.overScrollViewPagerY(0, 0, -velocityY);
                // Thresholds are applied only on the ViewPager2 path and only when set above 0;
                // the default -1 leaves the scroller's own values, and onStartNestedScroll resets
                // them for each gesture.
                if (displacementThreshold > 0) {
                    overScroller.setDisplacementThreshold(displacementThreshold);
                }
                if (velocityThreshold > 0) {
                    overScroller.setVelocityThreshold(velocityThreshold);
                }
            } else {
                if (orientation == 0) {
                    overScroller.overScrollY(0, 0, -velocityY);
                } else if (orientation == 1) {
                    overScroller.overScrollY(0, 0, -velocityY);
                }
            }
        } else if (getOrientation() == LinearLayout.HORIZONTAL) {
            //左右方向，速度取x轴
            float distance = (int) overScroller.getCurrVelocityX();
            int velocityX = (int) (distance * velocityMultiplier);
            SpringLog.d(tag, "doSpringBack velocityX=" + velocityX);
            if (isViewPager) {
                //VP2下不需要考虑，竖滑问题，不考虑方向
                overScroller.overScrollViewPagerX(0, 0, -velocityX);
            } else if (orientation == 2) {
                overScroller.overScrollX(0, 0, -velocityX);
            } else if (orientation == 3) {
                overScroller.overScrollX(0, 0, -velocityX);
            }
        }
        // Schedules the next computeScroll, which reads the new spring position and translates the
        // child.
        postInvalidateOnAnimation();
    }

    //判断是否处于child区域点击
    private boolean isTouchInChild(int x, int y) {
        // Tests against the first child, which may differ from childView. x and y are in this
        // view's coordinates, and only the vertical bounds are shifted by scrollY: with child top
        // 100, bottom 400 and scrollY 50, y values from 50 up to 349 count as inside.
        if (getChildCount() > 0) {
            int scrollY = getScrollY();
            final View child = getChildAt(0);
            return !(y < child.getTop() - scrollY
                    || y >= child.getBottom() - scrollY
                    || x < child.getLeft()
                    || x >= child.getRight());
        }

        return false;
    }

    //找到当前的view，如果是vp则有些不同属性
    private void findChildView() {
        // The children are searched again on each call while the index is 0 or unset, since
        // onViewAdded calls this as each child is added. Any non-ViewPager2 child sets it to 0, and
        // a ViewPager2 child overrides that and stops the loop, so a ViewPager2 anywhere wins over
        // earlier children. Looking the class up by name lets this run when ViewPager2 is not on
        // the classpath; in that case the index falls back to 0.
        if (viewPagerIndex <= 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                SpringLog.d(tag, i + " = " + view.getClass() + "");
                try {
                    Class clz = Class.forName("androidx.viewpager2.widget.ViewPager2");
                    if (clz.isInstance(view)) {
                        isViewPager = true;
                        viewPagerIndex = i;
                        break;
                    }
                } catch (ClassNotFoundException e) {
                }
                viewPagerIndex = 0;
            }
        }
        SpringLog.d(tag, "Is ViewPager?= " + isViewPager + "");
        // With no children the loop never runs and the index stays -1; getChildAt then returns
        // null and the exception below is thrown, so inflating an empty layout fails.
        childView = getChildAt(viewPagerIndex);
        if (childView == null) {
            throw new RuntimeException("NestedScrollLayout must have at least one child!");
        }
    }

    private void initOverScroller() {
        // Repeated onFinishInflate calls from onViewAdded reuse the existing scroller, so a
        // running spring and its settings survive adding children.
        if (overScroller != null) {
            //只创建一次
            return;
        }
        overScroller = new SpringScroller(getContext());
        overScroller.setOption(false);
    }

    private NestedScrollLayout getSelf() {
        return this;
    }

    /**
     * The scroller's coordinate is used directly as the translation in pixels, not as a delta.
     */
    private void onSpringScroll(float offsetY) {
        SpringLog.d(tag, "onSpringScroll:" + offsetY);
        transContent(offsetY);
    }

    //接管触摸时中断动画
    private void clearTouchState() {
        // Called on the first MOVE after DOWN so a finger grabbing the child halts a running
        // spring; clearing isTouchActive stops later moves from aborting again.
        abortSpringAnimation();
        isTouchActive = false;
    }

    /**
     * 区分过度滑动开始的回调
     */
    private void onFlingOverScrollStart(int orientation, int offset) {
        // isOverScrolling is set before springBack so the following computeScroll frames go to
        // onSpringScroll instead of detecting the edge again.
        SpringLog.d(tag, "OnFlingOverScrollStart, orientation = " + orientation + ", offset = " + offset);
        isOverScrolling = true;
        springBack(orientation, offset);
    }

    private void requestParentsDisallowIntercept(boolean disallow) {
        for (ViewParent vp : this.viewParents) {
            if (vp != null) {
                vp.requestDisallowInterceptTouchEvent(disallow);
            }
        }
    }

    //改变弹簧参数是实时生效的。依赖mOverScroller进行绘制参数
    private void updateSpringParams() {
        // Tension and friction reach the scroller only when the child is a ViewPager2 and the
        // scroller exists; otherwise they are only stored, and onFinishInflate applies them under
        // the same ViewPager2 condition.
        if (isViewPager) {
            if (overScroller != null) {
                //实时生效
                overScroller.setSpringConfig(springTension, springFriction);
            }
        }
    }

    //根据用户设定或屏幕尺寸计算最大滑动距离
    private void updateMaxDistances() {
        // A user limit above 0 wins; otherwise the screen height (vertical edges) or width
        // (horizontal edges) is used, and a disabled edge gets 0. The pull-left value sets
        // rightMaxDistance and pull-right sets leftMaxDistance, as in the edge setters. Example:
        // pull-down 0 on a 2400 px tall screen gives topMaxDistance 2400, and pull-down 300 gives
        // 300.
        int height = ViewScrollUtils.getScreenHeight(getContext());
        int width = ViewScrollUtils.getScreenWidth(getContext());

        if (userMaxPullDownDistance > 0) {
            topMaxDistance = topOverScrollEnable ? userMaxPullDownDistance : 0;
        } else {
            topMaxDistance = topOverScrollEnable ? height : 0;
        }
        if (userMaxPullUpDistance > 0) {
            bottomMaxDistance = bottomOverScrollEnable ? userMaxPullUpDistance : 0;
        } else {
            bottomMaxDistance = bottomOverScrollEnable ? height : 0;
        }
        if (userMaxPullLeftDistance > 0) {
            rightMaxDistance = rightOverScrollEnable ? userMaxPullLeftDistance : 0;
        } else {
            rightMaxDistance = rightOverScrollEnable ? width : 0;
        }
        if (userMaxPullRightDistance > 0) {
            leftMaxDistance = leftOverScrollEnable ? userMaxPullRightDistance : 0;
        } else {
            leftMaxDistance = leftOverScrollEnable ? width : 0;
        }
    }

    //移动中心view，并执行过度滑动
    private void transContent(float distance) {
        SpringLog.d(tag, "transContent : distance = " + distance);
        //反方向情况
        boolean outOfLeftOrTop = (getOrientation() == LinearLayout.VERTICAL ? topOverScrollEnable : leftOverScrollEnable) || !(distance > 0);
        boolean outOfRightOrBottom = (getOrientation() == LinearLayout.VERTICAL ? bottomOverScrollEnable : rightOverScrollEnable) || !(distance < 0);
        // Returns without moving when the offset is rejected: a positive distance needs the top
        // edge (left when horizontal) enabled, a negative one the bottom (right) edge, and its
        // magnitude may not exceed the larger limit on the current axis. A rejected offset also
        // leaves moveDistance unchanged.
        int result = !(Math.abs(distance) > Math.max(topMaxDistance, bottomMaxDistance)) ? 1 : 0;
        int result1 = !(Math.abs(distance) > Math.max(rightMaxDistance, leftMaxDistance)) ? 1 : 0;
        boolean isMoveSuccess = outOfLeftOrTop && outOfRightOrBottom && (getOrientation() == LinearLayout.VERTICAL ? result != 0 : result1 != 0);
        if (isMoveSuccess) {
            //中心view才需要过度滑动
            moveDistance = distance;
            // moveDistance is updated before this check, so without a child the offset is still
            // recorded.
            if (childView == null) {
                return;
            }
            // 按方向平移child
            if (getOrientation() == LinearLayout.VERTICAL) {
                childView.setTranslationY(moveDistance);
            } else {
                childView.setTranslationX(moveDistance);
            }

        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset runs only when a scroller exists and is not finished; it advances
        // the scroller, and a false return also ends the frame loop.
        boolean isFinish = (overScroller == null || overScroller.isFinished() || !overScroller.computeScrollOffset());
        if (isFinish) {
            SpringLog.d(tag, "isFinish=" + isFinish);
        }
        if (!isFinish) {
            //一直是子View滑动到底部，嵌套的SLL开启过度滑动。。。
            if (getOrientation() == LinearLayout.VERTICAL) {
                int currY = overScroller.getCurrY();
                // dy is the scroller's movement since the previous frame; its sign gives the fling
                // direction, negative toward the top.
                int dy = currY - lastScrollY;
                lastScrollY = currY;
                // Edge detection during a fling. If the fling moves toward the top, the child is
                // not displaced toward the bottom and cannot scroll further up, the spring takes
                // over with code 0; the next branch mirrors this for the bottom with code 1.
                // Example: frames at 0, -40, -90 give dy -40 and then -50, and the first frame
                // where canScrollUp is false switches to the spring.
                if (!isOverScrolling && dy < 0 && moveDistance >= 0 && !ViewScrollUtils.canScrollUp(childView)) {
                    //回弹方向判断，过度滑动，Y
                    SpringLog.d(tag, "ORIENTATION_DOWN overScroll");
                    onFlingOverScrollStart(0, dy);
                } else if (!isOverScrolling && dy > 0 && moveDistance <= 0 && !ViewScrollUtils.canScrollDown(childView)) {
                    SpringLog.d(tag, "ORIENTATION_UP overScroll");
                    onFlingOverScrollStart(1, dy);
                } else if (isOverScrolling) {
                    onSpringScroll(currY);
                }
            } else {
                //左右
                int currX = overScroller.getCurrX();
                int dx = currX - lastScrollX;
                lastScrollX = currX;
                // Horizontal mirror of the vertical checks, using the x position and codes 2 and
                // 3.
                if (!isOverScrolling && dx < 0 && moveDistance >= 0 && !ViewScrollUtils.canScrollLeft(childView)) {
                    //回弹方向判断，过度滑动，X
                    SpringLog.d(tag, "ORIENTATION_RIGHT overScroll");
                    onFlingOverScrollStart(2, dx);
                } else if (!isOverScrolling && dx > 0 && moveDistance <= 0 && !ViewScrollUtils.canScrollRight(childView)) {
                    SpringLog.d(tag, "ORIENTATION_LEFT overScroll");
                    onFlingOverScrollStart(3, dx);
                } else if (isOverScrolling) {
                    onSpringScroll(currX);
                }
            }
            //继续重绘
            invalidate();
        } else {
            // Clearing the flag here lets the next fling detect an edge again.
            isOverScrolling = false;
            SpringLog.d(tag, "OnFlingOverScrollEnd");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When touch is disabled the method returns true without calling super, so the whole
        // gesture is swallowed and children receive nothing.
        if (touchEnable) {
            // 当前拦截事件，是否打断内部滑动
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    SpringLog.d(tag, "MotionEvent.ACTION_DOWN");
                    //强制接管触屏的控制
                    isTouchActive = true;
                    // Per-gesture counters start fresh so the first three moves decide the
                    // intercept again.
                    moveEventCount = 0;
                    consumeMoveEvent = false;
                    downRawX = ev.getRawX();
                    downRawY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    SpringLog.d(tag, "MotionEvent.ACTION_UP/ACTION_CANCEL");
                    // Gives intercept rights back only if this view was managing them; the MOVE
                    // branch below took them under the same flag.
                    if (disallowIntercept) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        requestParentsDisallowIntercept(false);
                    }
                    // A touch that began outside the child moved it directly through transContent,
                    // so the nested-stop path is reused to spring it back.
                    if (touchOutsideChild) {
                        onStopNestedScroll(childView);
                    }
                    touchOutsideChild = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Totals from the DOWN point. For example, down at y 500 and a move to y 560
                    // give dy 60, which becomes a 60 px translation when touchOutsideChild is set.
                    float dx = ev.getRawX() - downRawX;
                    float dy = ev.getRawY() - downRawY;
                    lastDeltaX = dx;
                    lastDeltaY = dy;

                    // 事件是否消耗：如果是开始触碰滑动而没有移动顶部控件，是否需要上级禁止拦截
                    if (isOverScrolling) {
                        if (getOrientation() == LinearLayout.VERTICAL) {
                            //VERTICAL竖向先检查X方向过度滑动。外部-》内部
                            if (Math.abs(dx) >= Math.abs(dy)) {
                                SpringLog.d(tag, "VERTICAL consume");
                                return true;
                            }
                        } else if (getOrientation() == LinearLayout.HORIZONTAL) {
                            if (Math.abs(dx) <= Math.abs(dy)) {
                                //HORIZONTAL
                                SpringLog.d(tag, "HORIZONTAL consume");
                                return true;
                            }
                        }
                    }

                    // 强制接管之前的动画控制
                    if (isTouchActive) {
                        clearTouchState();
                    }
                    //滑动允许
                    if (touchOutsideChild) {
                        // The raw total delta is applied with no damping; only the direction and
                        // size limits of transContent restrict it.
                        transContent(getOrientation() == LinearLayout.VERTICAL ? dy : dx);
                    }

                    // Vertical example: dx 5 and dy 20 keep parents from intercepting, while dx 20
                    // and dy 5 let them. Equal deltas favor this view in a horizontal layout (>=)
                    // and favor the parent in a vertical one (<).
                    if (!consumeMoveEvent && disallowIntercept) {
                        //非消耗性事件：根据自定义的方向，代理父view判断是否优先拦截touch事件
                        ViewParent parent = getParent();
                        if (getOrientation() == LinearLayout.HORIZONTAL) {
                            if (Math.abs(dx) >= Math.abs(dy)) {
                                parent.requestDisallowInterceptTouchEvent(true);
                                requestParentsDisallowIntercept(true);
                            } else {
                                parent.requestDisallowInterceptTouchEvent(false);
                                requestParentsDisallowIntercept(false);
                            }
                        } else if (Math.abs(dx) < Math.abs(dy)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                            requestParentsDisallowIntercept(true);
                        } else {
                            SpringLog.d(tag, "request X");
                            parent.requestDisallowInterceptTouchEvent(false);
                            requestParentsDisallowIntercept(false);
                        }
                    }
                    moveEventCount++;
                    // After the third MOVE the count reaches 3, so the intercept decision above is
                    // frozen for the rest of the gesture.
                    if (!consumeMoveEvent && moveEventCount > 2) {
                        consumeMoveEvent = true;
                    }
                    break;
                default:
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    /**
     * Replays the fling on this layout's own scroller from 0 with an unbounded range, so
     * computeScroll can follow its position and read its velocity; overScroller must already
     * exist.
     */
    protected void startFling(float velocityX, float velocityY) {
        if (getOrientation() == LinearLayout.VERTICAL) {
            lastScrollY = 0;
            overScroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            lastScrollX = 0;
            overScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        invalidate();
    }

    public boolean getAllowedListenOutOfChild() {
        return this.allowedListenOutOfChild;
    }

    public SpringScroller getOverScroller() {
        return overScroller;
    }

    public float getScrollFactor() {
        return scrollFactor;
    }

    public float getSpringFriction() {
        return springFriction;
    }

    public float getSpringTension() {
        return springTension;
    }

    public int getUserMaxPullDownDistance() {
        return userMaxPullDownDistance;
    }

    public int getUserMaxPullLeftDistance() {
        return userMaxPullLeftDistance;
    }

    public int getUserMaxPullRightDistance() {
        return userMaxPullRightDistance;
    }

    public int getUserMaxPullUpDistance() {
        return userMaxPullUpDistance;
    }

    public float getVelocityMultiplier() {
        return velocityMultiplier;
    }

    //消耗移动(逆向，边回弹)
    protected void consumePreScroll(int dx, int dy, int[] consumed) {
        // Takes scroll back while the child is displaced and the scroll heads toward rest.
        // Example: moveDistance 30 and dy 10 add 10 to consumed[1] and leave offset 20; dy 50 adds
        // 30 and resets to 0, leaving 20 for the child. The compound += narrows the float offset
        // to int.
        if (getOrientation() == LinearLayout.VERTICAL) {
            if (dy > 0 && moveDistance > 0) {
                //中心个体才会发生移动
                if (dy > moveDistance) {
                    //向下移动
                    consumed[1] += moveDistance;
                    transContent(0);
                } else {
                    //未全移动完，继续移动
                    consumed[1] += dy;
                    transContent(moveDistance - dy);
                }
            } else if (dy < 0 && moveDistance < 0) {
                if (dy < moveDistance) {
                    //向上移动
                    consumed[1] += moveDistance;
                    transContent(0);
                } else {
                    //未全移动完，继续移动
                    consumed[1] += dy;
                    transContent(moveDistance - dy);
                }
            }
        } else {
            // Same rule on the x axis, written into consumed[0].
            if (dx > 0 && moveDistance > 0) {
                //中心个体才会发生移动
                if (dx > moveDistance) {
                    //向右移动
                    consumed[0] += moveDistance;
                    transContent(0);
                } else {
                    //左滑未全移动完，继续移动
                    consumed[0] += dx;
                    transContent(moveDistance - dx);
                }
            }
            if (dx < 0 && moveDistance < 0) {
                //向左移动
                if (dx < moveDistance) {
                    consumed[0] += moveDistance;
                    transContent(0);
                } else {
                    //左滑未全移动完，继续移动
                    consumed[0] += dx;
                    transContent(moveDistance - dx);
                }
            }
        }
    }

    //发生过度滑动常见于在边缘位置（动画回弹状态看下转换的过度滑动）
    protected void dragOverScroll(float deltaUnconsumed) {
        // Zero does nothing; any nonzero delta takes intercept rights from all ancestors first,
        // even when the limit below is 0 and the child does not move.
        if (deltaUnconsumed != 0) {
            isOverScrollDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            requestParentsDisallowIntercept(true);
            float maxDistance;
            if (getOrientation() == LinearLayout.VERTICAL) {
                //求出关于Y轴的过度滑动
                maxDistance = deltaUnconsumed > 0 ? bottomMaxDistance : topMaxDistance;
            } else {
                maxDistance = deltaUnconsumed > 0 ? rightMaxDistance : leftMaxDistance;
            }
            // Worked example with the defaults (zoom 2.5, pow 1, fix 1, factorPow 1.2,
            // scrollFactor -1) and a limit of 1000. At rest, delta -30 gives factor 0 and divisor
            // 1, so the offset becomes 30. Then at moveDistance 30, factor is 0.03 and the divisor
            // is about 0.075 + 1.036 = 1.111, so delta -30 gives -27 after the int cast and the
            // offset becomes 57. Each further pixel moves the child less.
            if (maxDistance != 0) {
                //original：偏移系数
                float factor = Math.abs(moveDistance) / maxDistance;
                //阻尼系数,没超出多少，增加阻尼大小
                float factorPow = (float) Math.pow(1 + factor, dampCoeffFactorPow);
                //偏移距离,factor越大，阻尼越大
                float offsetDelta = (int) (deltaUnconsumed / (dampCoeffZoom * (float) Math.pow(factor, dampCoeffPow) + dampCoeffFix * factorPow));
                // scrollFactor turns the unconsumed delta's sign into the translation's sign: with
                // -1, a negative delta, which selected the top limit, yields a positive offset.
                float offsetScrollY = moveDistance + scrollFactor * offsetDelta;
                transContent(offsetScrollY);
            }
        }
    }

    //退出应该中断动画
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the spring so no frames keep translating a detached child.
        abortSpringAnimation();
    }

    //获得中心view以及spring参数初始化
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        SpringLog.d(tag, "onFinishInflate");
        // Order matters: the child must be found before the limits or listeners touch it, and the
        // scroller must exist before setSpringConfig. onViewAdded repeats this whole sequence for
        // each added child.
        findChildView();
        initOverScroller();
        if (isViewPager) {
            overScroller.setSpringConfig(springTension, springFriction);
        }
        updateMaxDistances();
        //中心view转变，嵌套滑动代理
        initListener();
    }

    //仅设置child布局即可
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only childView is placed, at the top-left padding plus its margins. LinearLayout
        // stacking is bypassed, so other children are not laid out here. The cast works because
        // LinearLayout's params extend MarginLayoutParams.
        final MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();
        childView.layout(getPaddingLeft() + params.leftMargin, getPaddingTop() + params.topMargin,
                getPaddingLeft() + params.leftMargin + childView.getMeasuredWidth(),
                getPaddingTop() + params.topMargin + childView.getMeasuredHeight());
    }

    //测量child的Margin
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the normal pass, each child is measured again against the full specs minus padding
        // and its margins, with nothing counted as used by siblings.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    //速度发生变化时，该类如何处理（根据滑动方向，临界点来）
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        SpringLog.d(tag, "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY + ", moveDistance = " + moveDistance);
        // Returning true eats the fling and false lets the child fling. At rest, a fling toward a
        // disabled edge (negative velocity meaning toward the top or left) returns false before
        // startFling, so no edge tracking begins.
        if (moveDistance == 0) {
            //中心与初始，不能超边沿回弹（回弹动作由动画实现）
            if (getOrientation() == LinearLayout.VERTICAL) {
                if (!topOverScrollEnable && velocityY < 0) {
                    return false;
                }
                if (!bottomOverScrollEnable && velocityY > 0) {
                    return false;
                }
            } else {
                if (!leftOverScrollEnable && velocityX < 0) {
                    return false;
                }
                if (!rightOverScrollEnable && velocityX > 0) {
                    return false;
                }
            }
        }
        //正在过度滑动，该方向不能发生其他滑动
        if (isOverScrolling) {
            SpringLog.d(tag, "PreFling forbidden, Is over scrolling!");
            return true;
        }
        if (getOrientation() == LinearLayout.VERTICAL) {
            //向下移动（转向上）  || 向上移动（转向下）
            if ((velocityY > 0 && moveDistance > 0) || (velocityY < 0 && moveDistance < 0)) {
                // Example: moveDistance 40 with velocityY 3000 is eaten here, and the spring
                // started in onStopNestedScroll returns the child instead.
                SpringLog.d(tag, "PreFling forbidden!");
                return true;
            }
        } else {
            //向左移动（转向右）
            if ((velocityX > 0 && moveDistance > 0) || (velocityX < 0 && moveDistance < 0)) {
                SpringLog.d(tag, "PreFling forbidden!");
                return true;
            }
        }
        // Otherwise the child flings normally while startFling mirrors the fling so computeScroll
        // can catch the edge.
        startFling(velocityX, velocityY);
        return false;
    }

    //先消耗过度滑动的偏移量，使其归0
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        consumePreScroll(dx, dy, consumed);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, final int dyConsumed,
                               final int dxUnconsumed, final int dyUnconsumed) {
        // With over-drag off, unconsumed scroll is dropped, but pre-scroll still runs, so an
        // existing displacement can still be scrolled back.
        if (enableOverDrag) {
            SpringLog.d(tag, "onNestedScroll, dyConsumed = " + dyConsumed
                    + ", dyUnconsumed = " + dyUnconsumed + " , target.getY=" + target.getY()
                    + " , target.getX=" + target.getX() + " , mConsumeMoveEvent=" + consumeMoveEvent);
            //移动中心view
            if (getOrientation() == LinearLayout.VERTICAL) {
                dragOverScroll(dyUnconsumed);
            } else {
                dragOverScroll(dxUnconsumed);
            }
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        super.onNestedScrollAccepted(child, target, nestedScrollAxes);
        SpringLog.d(tag, "onNestedScrollAccepted");
        parentHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
    }


    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        SpringLog.d(tag, "onStartNestedScroll and reset Displacement+Velocity threshold");
        // The thresholds that springBack sets for a ViewPager2 last only until the next nested
        // scroll starts; overScroller must already exist here.
        overScroller.resetDisplacementThreshold();
        overScroller.resetVelocityThreshold();
        if (getOrientation() == LinearLayout.VERTICAL) {
            // Accepts only the axis that matches this layout's orientation, so cross-axis nested
            // scrolls go elsewhere.
            return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
        } else {
            return (nestedScrollAxes & SCROLL_AXIS_HORIZONTAL) != 0;
        }
    }

    /**
     * 嵌套滑动停止时重置状态并开始回弹动画(针对动画中断，将中心view修正到中间位置)
     */
    @Override
    public void onStopNestedScroll(View target) {
        SpringLog.d(tag, "onStopNestedScroll, mMoveDistance = " + moveDistance);
        parentHelper.onStopNestedScroll(target);
        isOverScrollDragging = false;
        // Intercept rights are released unconditionally; dispatchTouchEvent also calls this method
        // on UP for outside touches, passing childView as the target.
        getParent().requestDisallowInterceptTouchEvent(false);
        requestParentsDisallowIntercept(false);
        //回弹
        if (moveDistance != 0.0f) {
            // The spring runs from the current offset to 0, and the flag routes the spring's
            // positions through onSpringScroll. The offset is truncated, so a moveDistance of 0.6
            // springs from 0.
            isOverScrolling = true;
            if (getOrientation() == LinearLayout.VERTICAL) {
                // Orientation: DOWN ,UP
                overScroller.springBackY((int) moveDistance, 0, 0);
            } else {
                overScroller.springBackX((int) moveDistance, 0, 0);
            }
            postInvalidateOnAnimation();
        }
    }

    /**
     * 事件更多给自己拦截处理
     */
    //判断是否在中心view外touch
    boolean touchOutsideChild = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //没被子view拦截更多的触摸时候，自己可以拿来做别的事情
        if (allowedListenOutOfChild && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Checked only on DOWN and only when enabled; this method never clears the flag, which
            // dispatchTouchEvent resets on UP or CANCEL.
            if (!isTouchInChild((int) event.getX(), (int) event.getY())) {
                //触摸区域允许在子view外
                touchOutsideChild = true;
            }
        }
        // Returning true for an outside touch makes this view the target of the rest of the
        // gesture, so later MOVEs reach the drag path in dispatchTouchEvent.
        return super.onTouchEvent(event) || touchOutsideChild;
    }

    //view添加，初始化sll
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        SpringLog.d(tag, "onViewAdded");
        // Every added child reruns the inflate setup. The scroller is still created only once, and
        // the child index stays fixed once a ViewPager2 after the first child is found.
        onFinishInflate();
    }

    //允许在子view外监听触摸
    public void setAllowedListenOutOfChild(boolean allowed) {
        this.allowedListenOutOfChild = allowed;
    }

    public void setBottomOverScrollEnable(boolean flag) {
        // No change means no work; the limit is recomputed with the same rule as
        // updateMaxDistances, with the user pull-up value taking priority.
        if (flag == bottomOverScrollEnable) {
            return;
        }
        if (userMaxPullUpDistance > 0) {
            bottomMaxDistance = flag ? userMaxPullUpDistance : 0;
        } else {
            bottomMaxDistance = flag ? ViewScrollUtils.getScreenHeight(getContext()) : 0;
        }
        bottomOverScrollEnable = flag;
    }

    /**
     * The damping values feed the divisor in dragOverScroll, zoom * factor^pow + fix * (1 +
     * factor)^factorPow; with positive values, larger ones make each pixel of drag move the child
     * less.
     */
    public void setDampCoeffFactorPow(float coeff) {
        this.dampCoeffFactorPow = coeff;
    }

    public void setDampCoeffFix(float f) {
        this.dampCoeffFix = f;
    }

    public void setDampCoeffPow(float f) {
        this.dampCoeffPow = f;
    }

    public void setDampCoeffZoom(float f) {
        this.dampCoeffZoom = f;
    }

    /**
     * 强制拦截触碰事件设置
     */
    public void setDisallowIntercept(boolean disallow) {
        SpringLog.d(tag, "setDisallowIntercept, disallow = " + disallow);
        this.disallowIntercept = disallow;
    }

    /**
     * Has the same effect as setDisallowIntercept.
     */
    public void setDisallowInterceptEnable(boolean enable) {
        SpringLog.d(tag, "setDisalowInterceptEnable, enable = " + enable);
        this.disallowIntercept = enable;
    }

    /**
     * Used only on the ViewPager2 path of springBack, and only when above 0.
     */
    public void setDisplacementThreshold(int displacementThreshold){
        this.displacementThreshold = displacementThreshold;
    }
    public void setEnableOverDrag(boolean enableHPDD) {
        this.enableOverDrag = enableHPDD;
    }

    public void setFlingSnapHelper(FlingListenerStub flingListener) {
    }

    /**
     * findChildView sets this true when it finds a ViewPager2 but never sets it false, so true
     * persists; it switches springBack and the spring-parameter updates to the ViewPager2 path.
     */
    public void setIsViewPager(boolean isViewPager) {
        this.isViewPager = isViewPager;
    }

    public void setLeftOverScrollEnable(boolean flag) {
        if (flag == leftOverScrollEnable) {
            return;
        }
        // The left limit comes from the user pull-right value, matching updateMaxDistances.
        if (userMaxPullRightDistance > 0) {
            leftMaxDistance = flag ? userMaxPullRightDistance : 0;
        } else {
            leftMaxDistance = flag ? ViewScrollUtils.getScreenWidth(getContext()) : 0;
        }
        leftOverScrollEnable = flag;
    }

    public void setNestedListener(NestedListener listener) {
        initListener();
    }

    public void setRightOverScrollEnable(boolean flag) {
        if (flag == rightOverScrollEnable) {
            return;
        }
        // The right limit comes from the user pull-left value, matching updateMaxDistances.
        if (userMaxPullLeftDistance > 0) {
            rightMaxDistance = flag ? userMaxPullLeftDistance : 0;
        } else {
            rightMaxDistance = flag ? ViewScrollUtils.getScreenWidth(getContext()) : 0;
        }
        rightOverScrollEnable = flag;
    }

    /**
     * Its sign decides which way an unconsumed delta moves the child and its size scales the
     * damped step; the default -1 maps a negative delta to a positive offset.
     */
    public void setScrollFactor(float f) {
        this.scrollFactor = f;
    }

    /**
     * 阻尼比率，换算为friction
     */
    public void setSpringDampingRatio(final float dampingRatio) {
        // Friction is derived from the ratio and the current tension, so when both change, set
        // stiffness or tension before the damping ratio.
        springFriction = (float) MathUtil.scaleBySqrt(dampingRatio, springTension);
        updateSpringParams();
    }

    /**
     * 控制动画振荡频率
     */
    public void setSpringFriction(float f) {
        this.springFriction = f;
        updateSpringParams();
    }

    /**
     * 刚度，换算为tension
     */
    public void setSpringStiffness(final float stiffness) {
        // Stored as tension and applied right away only on the ViewPager2 path.
        springTension = (float) MathUtil.identity(stiffness);
        updateSpringParams();
    }

    /**
     * 控制动画振幅
     */
    public void setSpringTension(float f) {
        this.springTension = f;
        updateSpringParams();
    }

    public void setTopOverScrollEnable(boolean flag) {
        if (flag == topOverScrollEnable) {
            return;
        }
        if (userMaxPullDownDistance > 0) {
            topMaxDistance = flag ? userMaxPullDownDistance : 0;
        } else {
            topMaxDistance = flag ? ViewScrollUtils.getScreenHeight(getContext()) : 0;
        }
        topOverScrollEnable = flag;
    }

    /**
     * 触碰总开关
     */
    public void setTouchEnable(boolean touchEnable) {
        // When false, dispatchTouchEvent swallows every event and children receive none.
        this.touchEnable = touchEnable;
    }

    public void setUserMaxPullDownDistance(int userMaxPullDownDistance) {
        // Each user-limit setter recomputes all four limits; a value of 0 or less reverts that
        // edge to the screen size.
        this.userMaxPullDownDistance = userMaxPullDownDistance;
        updateMaxDistances();
    }

    public void setUserMaxPullLeftDistance(int userMaxPullLeftDistance) {
        this.userMaxPullLeftDistance = userMaxPullLeftDistance;
        updateMaxDistances();
    }

    public void setUserMaxPullRightDistance(int userMaxPullRightDistance) {
        this.userMaxPullRightDistance = userMaxPullRightDistance;
        updateMaxDistances();
    }

    public void setUserMaxPullUpDistance(int userMaxPullUpDistance) {
        this.userMaxPullUpDistance = userMaxPullUpDistance;
        updateMaxDistances();
    }

    public void setVelocityMultiplier(float multiplier) {
        // Scales the fling velocity passed to the spring in springBack; 1 keeps it unchanged.
        this.velocityMultiplier = multiplier;
    }

    public void setVelocityThreshold(int v){
        this.velocityThreshold = v;
    }
    public void setVivoHelper(VivoHelper vivoHelper){
    }
    public void setVivoPagerSnapHelper(PagerSnapper vivoPagerSnapHelper) {
    }

    //阻尼参数
    private float dampCoeffZoom = 2.5f;
    private float dampCoeffPow = 1f;
    private float dampCoeffFix = 1f;
    private float dampCoeffFactorPow = 1.2f;
    //中心view是否是vp（嵌套滑动才能用于vp上）
    private boolean isViewPager = false;
    // 是否允许过度拖拽
    private boolean enableOverDrag = true;
    private float lastDeltaX = 0f;
    private float lastDeltaY = 0f;
    /**
     * Default spring values, pushed to the scroller only when the child is a ViewPager2.
     */
    private float springFriction = 30f;
    private float springTension = 250f;
    //回弹阈值
    private int displacementThreshold = -1;
    private int velocityThreshold = -1;
    //允许在中心view外touch，控制托底的能力
    private boolean allowedListenOutOfChild = false;
    //是否允许触摸
    private boolean touchEnable = true;
    /**
     * Set on ACTION_DOWN and cleared at the first MOVE by clearTouchState.
     */
    private boolean isTouchActive;
    private float velocityMultiplier = 1f;
    //用户设定的最大拉动距离
    private int userMaxPullDownDistance;
    /**
     * 0 by default, which makes updateMaxDistances use the screen size for these edges.
     */
    private int userMaxPullLeftDistance;
    private int userMaxPullRightDistance;
    private int userMaxPullUpDistance;

}
