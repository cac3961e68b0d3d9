/*
 * Acts as a nested-scrolling parent and translates its first child along the layout's orientation
 * when a scrolling child reports distance it could not use. mMoveDistance holds that translation
 * and only translateContent writes it: consumePreScroll gives scroll back to shrink it,
 * pullOverScroll grows it against rising resistance, and onStopNestedScroll passes it to the
 * SpringScroller's spring-back. Flings run on the same scroller; computeScroll, driven by
 * invalidation, starts an overscroll bounce when the child can scroll no further and, while
 * bouncing, applies scroller positions as the offset. onFinishInflate must run before layout and
 * scrolling, since it finds the child and creates the scroller.
 */
package com.vivo.sybenix.nestedScroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import com.vivo.sybenix.R$styleable;

import app.config2.SpringScroller;
import sybenix.SpringLog;
import ui.fling.ViewScrollUtils;

@Deprecated
public class NestedDragLayout extends LinearLayout implements NestedScrollingParent {
	private final String tag = "NestedDragLayout";
	private final String debugTag = "test>>>";

	/**
	 * First child, the only view that is translated and laid out; null until onFinishInflate.
	 */
	private View mContent;
	/**
	 * Created once in onFinishInflate and shared by flings, spring-backs and overscroll bounces,
	 * all read back in computeScroll.
	 */
	private SpringScroller mSpringScroller;
	/**
	 * Last scroller position seen by computeScroll; fling resets it to 0 so the first delta is
	 * measured from the fling's start.
	 */
	private int mLastScrollY;
	private int mLastScrollX;

	/**
	 * Current translation of mContent, 0 at rest; positive values move the child down or right and
	 * are gated by the top or left switch, negative ones by the bottom or right switch.
	 */
	private float mMoveDistance;
	private final NestedScrollingParentHelper mParentHelper;

	/**
	 * 拖动偏移量的乘数
	 */
	private float mScrollFactor = -1f;

	/**
	 * 是否正在被惯性滚动
	 */
	private boolean mOverScrolling = false;

	/**
	 * 4个触底反馈的上限距离
	 */
	private int mTopOverScrollMax, mBottomOverScrollMax, mRightOverScrollMax, mLeftOverScrollMax;

	/**
	 * 是否支持4个触底反馈
	 */
	private boolean mTopEnabled = true, mBottomEnabled = true, mLeftEnabled = true, mRightEnabled = true;

	private int mMaxDistance;

	private float mDownX, mDownY;
	/**
	 * Becomes true after the third MOVE of a gesture, freezing the parent-intercept choice made so
	 * far.
	 */
	private boolean mDirectionLocked = false;

	/**
	 * 执行过移动的次数
	 */
	private int mMoveCount = 0;

	private boolean mTouchEnable = true;

	/**
	 * 控制是否禁止父布局拦截事件
	 */
	private boolean mDisalowInterceptEnable = false;
	/**
	 * 手指是否触碰中
	 */
	private boolean mTouching = false;
	/**
	 * 自定义倍数
	 */
	private float mVelocityMultiplier = 1.0f;
	/**
	 * 拉动阻力系数，越大，拉动越困难
	 */
	private float mSpringStiffness = 2.5f;
	/**
	 * 拉动阻力的指数
	 */
	private float mPullExponent = 1.0f;
	/**
	 * 越大，拉动越困难
	 */
	private float mPullWeight = 1.0f;
	/**
	 * 底部越大，拉动越困难
	 */
	private float mOverScrollExponent = 1.2f;

	/**
	 * 拖动回调的距离
	 */
	private float mDragCallDistance = 600f;
	/**
	 * 当前状态
	 */
	private int mStatus = StatusHelper.sStatusDefault;
	/**
	 * 拖动回调模式
	 */
	private int mDragCallMode = 1;

	public NestedDragLayout(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Only attributes actually set in XML are visited through getIndexCount, so unset ones keep
	 * the field defaults; the array is recycled even if reading throws.
	 */
	public NestedDragLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mParentHelper = new NestedScrollingParentHelper(this);
		setNestedScrollingEnabled(true);

		TypedArray a = context.obtainStyledAttributes(attrs, R$styleable.NestedScrollLayout, defStyleAttr, 0);
		try {
			final int indexCount = a.getIndexCount();
			for (int i = 0; i < indexCount; i++) {
				int index = a.getIndex(i);
				if (index == R$styleable.NestedScrollLayout_disallowintercept_enable) {
					setDisallowInterceptEnable(a.getBoolean(index, false));
				} else if (index == R$styleable.NestedScrollLayout_touch_enable) {
					setTouchEnable(a.getBoolean(index, true));
				}
			}
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// findContentView must run first, because onLayout and computeScroll use mContent.
		findContentView();
		ensureScroller();
		// Each enabled edge may be pulled up to one screen height (top, bottom) or width (left,
		// right); a disabled edge gets 0, which pullOverScroll treats as no pull. The limits
		// follow the enable flags, so setters called before inflation finishes keep their effect.
		final int screenHeight = ViewScrollUtils.getScreenHeight(getContext());
		final int screenWidth = ViewScrollUtils.getScreenWidth(getContext());
		mTopOverScrollMax = mTopEnabled ? screenHeight : 0;
		mBottomOverScrollMax = mBottomEnabled ? screenHeight : 0;
		mRightOverScrollMax = mRightEnabled ? screenWidth : 0;
		mLeftOverScrollMax = mLeftEnabled ? screenWidth : 0;
		updateMaxDistance();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the first child is positioned, at the padding plus its margins with its measured
		// size; translateContent then shifts it by translation. The cast relies on LinearLayout's
		// own params, which extend MarginLayoutParams.
		final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mContent.getLayoutParams();
		mContent.layout(getPaddingLeft() + lp.leftMargin,
			getPaddingTop() + lp.topMargin,
			getPaddingLeft() + lp.leftMargin + mContent.getMeasuredWidth(),
			getPaddingTop() + lp.topMargin + mContent.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Re-measures every child with its margins and no used space after LinearLayout's own
			// pass.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops any running scroller animation when the view leaves the window.
		abortScroller();
	}

	@Override
	public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
		// A nested scroll is accepted only on the axis matching the orientation.
		if (getOrientation() == VERTICAL) {
			return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
		} else {
			return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0;
		}
	}

	@Override
	public void onNestedScrollAccepted(View child, View target, int axes) {
		mParentHelper.onNestedScrollAccepted(child, target, axes);
	}

	@Override
	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
		consumePreScroll(dx, dy, consumed);
	}

	@Override
	public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		SpringLog.logVerbose(debugTag, "onNestedScroll, dyConsumed = " + dyConsumed + ", dyUnconsumed = " + dyUnconsumed);
		// Only distance the child could not use becomes a pull; consumed distance is ignored.
		if (getOrientation() == VERTICAL) {
			pullOverScroll(dyUnconsumed);
		} else {
			pullOverScroll(dxUnconsumed);
		}
	}

	@Override
	public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
		SpringLog.logVerbose(tag, "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY + ", moveDistance = " + mMoveDistance);
		// At rest, a fling toward a disabled edge is declined before the scroller starts, leaving
		// it entirely to the child.
		if (mMoveDistance == 0) {
			if (getOrientation() == VERTICAL) {
				if (!mTopEnabled && velocityY < 0) {
					return false;
				}
				if (!mBottomEnabled && velocityY > 0) {
					return false;
				}
			} else {
				if (!mLeftEnabled && velocityX < 0) {
					return false;
				}
				if (!mRightEnabled && velocityX > 0) {
					return false;
				}
			}
		}
		// Otherwise the scroller always starts its own fling; the result is true, claiming the
		// fling from the child, only when the velocity and the current offset share a sign.
		fling(velocityX, velocityY);
		if (getOrientation() == VERTICAL) {
			if ((velocityY > 0 && mMoveDistance > 0) || (velocityY < 0 && mMoveDistance < 0)) {
				return true;
			} else {
				return false;
			}
		} else {
			if ((velocityX > 0 && mMoveDistance > 0) || (velocityX < 0 && mMoveDistance < 0)) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
		return super.onNestedFling(target, velocityX, velocityY, consumed);
	}

	@Override
	public void onStopNestedScroll(View target) {
		SpringLog.logVerbose(tag, "onStopNestedScroll, mMoveDistance = " + mMoveDistance);
		// When displaced, mOverScrolling is set first so computeScroll treats scroller positions
		// as absolute offsets; the truncated offset is then handed to springBackY or springBackX
		// and a frame is scheduled.
		if (mMoveDistance != 0) {
			mOverScrolling = true;
			if (getOrientation() == VERTICAL) {
				mSpringScroller.springBackY((int) mMoveDistance, 0, 0);
			} else {
				mSpringScroller.springBackX((int) mMoveDistance, 0, 0);
			}
			postInvalidateOnAnimation();
		}
	}

	@Override
	public void computeScroll() {
		// Runs each frame while the scroller is active. Before a bounce, the delta from the last
		// position detects a fling heading past an edge the child cannot scroll beyond (codes 0
		// and 1 vertical, 2 and 3 horizontal) and starts the bounce; during one, the scroller
		// position becomes the offset. invalidate keeps frames coming.
		if (mSpringScroller != null && !mSpringScroller.isFinished() && mSpringScroller.computeScrollOffset()) {
			if (getOrientation() == VERTICAL) {
				int currY = mSpringScroller.getCurrY();
				int dy = currY - mLastScrollY;
				mLastScrollY = currY;
				if (!mOverScrolling && dy < 0 && mMoveDistance >= 0 && !ViewScrollUtils.canScrollUp(mContent)) {
					SpringLog.logVerbose(tag, "ORIENTATION_DOWN overScroll");
					startOverScroll(0, dy);
				} else if (!mOverScrolling && dy > 0 && mMoveDistance <= 0 && !ViewScrollUtils.canScrollDown(mContent)) {
					SpringLog.logVerbose(tag, "ORIENTATION_UP overScroll");
					startOverScroll(1, dy);
				} else if (mOverScrolling) {
					SpringLog.logVerbose(debugTag, "currY=" + currY);
					scrollContentTo(currY);
				}
			} else {
				int currX = mSpringScroller.getCurrX();
				int dx = currX - mLastScrollX;
				mLastScrollX = currX;
				if (!mOverScrolling && dx < 0 && mMoveDistance >= 0 && !ViewScrollUtils.canScrollLeft(mContent)) {
					SpringLog.logVerbose(tag, "ORIENTATION_RIGHT overScroll");
					startOverScroll(2, dx);
				} else if (!mOverScrolling && dx > 0 && mMoveDistance <= 0 && !ViewScrollUtils.canScrollRight(mContent)) {
					SpringLog.logVerbose(tag, "ORIENTATION_LEFT overScroll");
					startOverScroll(3, dx);
				} else if (mOverScrolling) {
					SpringLog.logVerbose(debugTag, "currX=" + currX);
					scrollContentTo(currX);
				}
			}
			invalidate();
		} else {
			// Once the scroller is finished or absent, status returns to default and
			// mOverScrolling clears, so the next fling may start a new bounce.
			if (!StatusHelper.isDefault(mStatus)) {
				setStatus(StatusHelper.sStatusDefault);
			}
			SpringLog.logVerbose(tag, "computeScroll finish!");
			mOverScrolling = false;
		}
	}

	private void findContentView() {
		// Throws if there is no child, so a childless layout fails at inflation.
		mContent = getChildAt(0);
		if (mContent == null) {
			throw new RuntimeException("NestedScrollLayout must have at least one child!");
		}
	}

	private void ensureScroller() {
		if (mSpringScroller != null) {
			return;
		}
		mSpringScroller = new SpringScroller(getContext());
		mSpringScroller.setFlag(false);
	}

	private void abortScroller() {
		if (mSpringScroller != null && !mSpringScroller.isFinished()) {
			mSpringScroller.abortAnimation();
		}
	}

	/**
	 * While the child is displaced, scroll moving it back toward rest is taken here first, up to
	 * the offset, and added to consumed so the scrolling child gets only the rest. Example: offset
	 * 50 and dy 80 consume 50 and reset to 0, leaving 30; dy 20 consumes 20 and leaves offset 30.
	 * Scroll away from rest, or any scroll at rest, passes through.
	 */
	private void consumePreScroll(int dx, int dy, int[] consumed) {
		if (getOrientation() == VERTICAL) {
			//move up
			if (dy > 0 && mMoveDistance > 0) {
				if (dy > mMoveDistance) {
					// The compound assignment truncates the float offset to an int.
					consumed[1] += mMoveDistance;
					translateContent(0);
				} else {
					consumed[1] += dy;
					translateContent(mMoveDistance - dy);
				}
				return;
			}
			//move down
			if (dy < 0 && mMoveDistance < 0) {
				if (dy < mMoveDistance) {
					consumed[1] += mMoveDistance;
					translateContent(0);
				} else {
					consumed[1] += dy;
					translateContent(mMoveDistance - dy);
				}
				return;
			}
		} else {
			//move left
			if (dx > 0 && mMoveDistance > 0) {
				if (dx > mMoveDistance) {
					consumed[0] += mMoveDistance;
					translateContent(0);
				} else {
					consumed[0] += dx;
					translateContent(mMoveDistance - dx);
				}
				return;
			}
			//move right
			if (dx < 0 && mMoveDistance < 0) {
				if (dx < mMoveDistance) {
					consumed[0] += mMoveDistance;
					translateContent(0);
				} else {
					consumed[0] += dx;
					translateContent(mMoveDistance - dx);
				}
				return;
			}
		}
	}

	private void fling(float velocityX, float velocityY) {
		if (getOrientation() == VERTICAL) {
			// Each fling starts at position 0, so the matching last position is reset; bounds are
			// unlimited on the flinging axis and 0 on the other.
			mLastScrollY = 0;
			mSpringScroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
		} else {
			mLastScrollX = 0;
			mSpringScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		}
		invalidate();
	}

	/**
	 * Divides the unused distance by a resistance that grows with the offset's share of the edge
	 * limit, truncates it, and applies it with mScrollFactor's sign. Example with limit 2000, at
	 * rest, 30 px: divisor 2.5*0 + 1*1^1.2 = 1, so the offset becomes -30; the next 30 px: divisor
	 * 2.5*0.015 + 1.015^1.2 ≈ 1.055, step 28, offset -58.
	 */
	private void pullOverScroll(float dUnused) {
		if (dUnused == 0) {
			return;
		}
		int overScrollMax;
		if (getOrientation() == LinearLayout.VERTICAL) {
			// Positive unused distance pulls against the bottom or right limit, negative against
			// the top or left.
			overScrollMax = dUnused > 0 ? mBottomOverScrollMax : mTopOverScrollMax;
		} else {
			overScrollMax = dUnused > 0 ? mRightOverScrollMax : mLeftOverScrollMax;
		}

		// 最大距离为0时不处理
		if (0 == overScrollMax) {
			return;
		}

		// 偏移越大、越接近上限，拉动阻力越大
		final float absPos = Math.abs(mMoveDistance);
		final float input_dUnused = (int) (dUnused / (mSpringStiffness * (float) Math.pow(absPos / overScrollMax, mPullExponent) + mPullWeight * (float) Math.pow(1 + absPos / overScrollMax, mOverScrollExponent)));
		final float newPos = mMoveDistance + input_dUnused * mScrollFactor;
		notifyDragDistance(newPos);
		translateContent(mMoveDistance + input_dUnused * (float) mScrollFactor);
		return;
	}

	private void scrollContentTo(float y) {
		translateContent(y);
	}

	/**
	 * Called on the first MOVE of a gesture: aborts any running fling or bounce, and clearing
	 * mTouching keeps later MOVEs from aborting again.
	 */
	private void stopTouch() {
		abortScroller();
		mTouching = false;
	}

	private void startOverScroll(int direction, int distanceY) {
		SpringLog.logVerbose(tag, "overScroll, orientation = " + direction + ", offset = " + distanceY);
		mOverScrolling = true;
		springBack(direction, distanceY);
	}

	/**
	 * spring back content view.
	 */
	private void springBack(int direction, float offset) {
		SpringLog.logVerbose(tag, "doSpringBack orientation=" + direction + " , offset = " + offset);
		if (getOrientation() == LinearLayout.VERTICAL) {
			// The fling's current velocity, negated, is passed to the overscroll call; both codes
			// of an axis make the same call.
			int distance = (int) mSpringScroller.getCurrVelocityY();
			if (direction == 0) {
				mSpringScroller.overScrollY(0, 0, -distance);
			} else if (direction == 1) {
				mSpringScroller.overScrollY(0, 0, -distance);
			}

		} else if (getOrientation() == LinearLayout.HORIZONTAL) {
			int distance = (int) mSpringScroller.getCurrVelocityX();
			if (direction == 2) {
				mSpringScroller.overScrollX(0, 0, -distance);
			} else if (direction == 3) {
				mSpringScroller.overScrollX(0, 0, -distance);
			}
		}
		postInvalidateOnAnimation();
	}

	public void setDragCallDistance(float targetCallDistance) {
		mDragCallDistance = targetCallDistance;
	}

	/**
	 * 取值范围[1,4]，超出范围时不改变
	 */
	public void setDragCallMode(int mode) {
		if (mode < 1 || mode > 4) {
			return;
		}
		mDragCallMode = mode;
	}

	private void notifyDragDistance(final float newDistance) {
	}

	/**
	 * Each edge setter updates the flag and limit together: one screen height or width when on, 0
	 * when off.
	 */
	public void setTopOverScrollEnable(boolean enable) {
		mTopOverScrollMax = enable ? ViewScrollUtils.getScreenHeight(getContext()) : 0;
		mTopEnabled = enable;
		updateMaxDistance();
	}

	public void setBottomOverScrollEnable(boolean enable) {
		mBottomOverScrollMax = enable ? ViewScrollUtils.getScreenHeight(getContext()) : 0;
		mBottomEnabled = enable;
		updateMaxDistance();
	}

	public void setLeftOverScrollEnable(boolean enable) {
		mLeftOverScrollMax = enable ? ViewScrollUtils.getScreenWidth(getContext()) : 0;
		mLeftEnabled = enable;
		updateMaxDistance();
	}

	public void setRightOverScrollEnable(boolean enable) {
		mRightOverScrollMax = enable ? ViewScrollUtils.getScreenWidth(getContext()) : 0;
		mRightEnabled = enable;
		updateMaxDistance();
	}

	/**
	 * 滑动时是否禁止父ViewGroup拦截触摸事件
	 */
	public void setDisallowInterceptEnable(boolean enable) {
		SpringLog.logVerbose(tag, "setDisalowInterceptEnable, enable = " + enable);
		mDisalowInterceptEnable = enable;
	}

	private void updateMaxDistance() {
		if (getOrientation() == LinearLayout.VERTICAL) {
			mMaxDistance = Math.max(mTopOverScrollMax, mBottomOverScrollMax);
		} else {
			mMaxDistance = Math.max(mRightOverScrollMax, mLeftOverScrollMax);
		}
		SpringLog.logVerbose(tag, "mMaxDistance=" + mMaxDistance);
	}

	/**
	 * A value toward a disabled edge, or beyond the larger limit of the axis, is dropped rather
	 * than clamped, so the offset stays where it was; with limits of 2000, 2100 is ignored.
	 */
	private void translateContent(float ty) {
		SpringLog.logVerbose("test>>>", "transContent : distance = " + ty);
		//正负两个方向的位移分别受对应方向开关的控制
		if (!(getOrientation() == LinearLayout.VERTICAL ? mTopEnabled : mLeftEnabled) && ty > 0) {
			return;
		}
		if (!(getOrientation() == LinearLayout.VERTICAL ? mBottomEnabled : mRightEnabled) && ty < 0) {
			return;
		}
		//超出滚动范围时
		if ((getOrientation() == LinearLayout.VERTICAL ? Math.abs(ty) > Math.max(mTopOverScrollMax, mBottomOverScrollMax)
				: Math.abs(ty) > Math.max(mRightOverScrollMax, mLeftOverScrollMax))) {
			return;
		}

		mMoveDistance = ty;
		if (null != mContent) {
			if (getOrientation() == LinearLayout.VERTICAL) {
				mContent.setTranslationY(mMoveDistance);
			} else {
				mContent.setTranslationX(mMoveDistance);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With touch disabled every event is reported handled and none reaches the children.
		if (!mTouchEnable) {
			return true;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mTouching = true;
				mMoveCount = 0;
				mDirectionLocked = false;
				mDownX = ev.getRawX();
				mDownY = ev.getRawY();

				// A gesture that starts at rest clears any leftover status.
				if (mMoveDistance == 0 && !StatusHelper.isDefault(mStatus)) {
					setStatus(StatusHelper.sStatusDefault);
				}
				break;
			// CANCEL falls through to UP: both hand interception back to the parent when that
			// feature is on.
			case MotionEvent.ACTION_CANCEL:

			case MotionEvent.ACTION_UP:
				if (mDisalowInterceptEnable) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (mTouching) {
					stopTouch();
				}
				float moveX = ev.getRawX() - mDownX;
				float moveY = ev.getRawY() - mDownY;
				// Until the direction locks, each MOVE asks the parent not to intercept when the
				// gesture runs mainly along this layout's axis, and allows it otherwise; ties
				// count as horizontal.
				if (!mDirectionLocked && mDisalowInterceptEnable) {
					ViewParent parent = getParent();
					if (getOrientation() == LinearLayout.HORIZONTAL) {
						if (Math.abs(moveX) >= Math.abs(moveY)) {
							parent.requestDisallowInterceptTouchEvent(true);
						} else {
							parent.requestDisallowInterceptTouchEvent(false);
						}
					} else {
						if (Math.abs(moveX) < Math.abs(moveY)) {
							parent.requestDisallowInterceptTouchEvent(true);
						} else {
							parent.requestDisallowInterceptTouchEvent(false);
						}
					}
				}
				mMoveCount++;
				// The lock sets on the third MOVE, so the first three can each change the request.
				if (mMoveCount > 2) {
					mDirectionLocked = true;
				}
				break;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 设置放大倍数
	 */
	public void setMultiplier(float multiplier) {
		mVelocityMultiplier = multiplier;
	}

	public void setVelocityMultiplier(float multiplier) {
		mVelocityMultiplier = multiplier;
	}

	public float getMultiplier() {
		return mVelocityMultiplier;
	}

	/**
	 * 关闭后消费所有触摸事件，不再向下分发
	 */
	public void setTouchEnable(boolean enableTouch) {
		mTouchEnable = enableTouch;
	}

	private void setStatus(int newStatus) {
		SpringLog.logVerbose(tag, "setStatus from:" + mStatus + " to:" + newStatus);
		mStatus = newStatus;
		StatusHelper.printStatus(mStatus);
	}

	public float getScrollFactor() {
		return mScrollFactor;
	}

	public void setScrollFactor(Float scrollFactor) {
		mScrollFactor = scrollFactor;
	}
	
	/**
	 * Status codes: 0 is the default, negative values the refresh states and positive values the
	 * load-more states; here they are read only by isDefault and the logging.
	 */
	private static final class StatusHelper {
		private static final int sStatusDefault = 0;
		private static final int sStatusSwipingToRefresh = -1;
		private static final int sStatusReleaseToRefresh = -2;
		private static final int sStatusRefreshing = -3;
		private static final int sStatusRefreshReturning = -4;

		private static final int sStatusSwipingToLoadMore = 1;
		private static final int sStatusReleaseToLoadMore = 2;
		private static final int sStatusLoadingMore = 3;
		private static final int sStatusLoadMoreReturning = 4;

		private static boolean isDefault(int status) {
			return status == sStatusDefault;
		}

		private static void printStatus(int status) {
			SpringLog.logInfo("STATUS", "printStatus:" + statusName(status));
		}

		private static String statusName(int status) {
			switch (status) {
				case sStatusDefault:
					return "status_default";
				case sStatusSwipingToRefresh:
					return "status_swiping_to_refresh";
				case sStatusReleaseToRefresh:
					return "status_release_to_refresh";
				case sStatusRefreshing:
					return "status_refreshing";
				case sStatusSwipingToLoadMore:
					return "status_swiping_to_load_more";
				case sStatusReleaseToLoadMore:
					return "status_release_to_load_more";
				case sStatusLoadingMore:
					return "status_loading_more";
				case sStatusRefreshReturning:
					return "status_refresh_returning";
				case sStatusLoadMoreReturning:
					return "status_load_more_returning";
				// Any code outside the nine constants is logged as illegal.
				default:
					return "status_illegal!";
			}
		}
	}
}
