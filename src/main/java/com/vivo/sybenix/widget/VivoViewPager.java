/*
 * A ViewPager subclass that tracks the current page scroll offset in pixels and holds a
 * spring-driven translation animation. On construction, initView converts the page spacing from dp
 * to pixels, reads the screen size, and installs a page-change listener that copies each scroll
 * pixel offset into mTempRect.left. While mIsAnimating is set, the animator update listener
 * advances mSpring on each frame and applies its x position as translationX. Once the spring
 * stops, it calls endAnimator, which clears the flag, detaches the listener and ends the animator.
 */
package com.vivo.sybenix.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.config2.SpringScroller;

import sybenix.SpringLog;

import ui.fling.ViewScrollUtils;

@Deprecated
public class VivoViewPager extends ViewPager {
    private SpringScroller mSpring;

    private int mScrollState = 0;

    private Rect mTempRect = new Rect();

    private boolean mIsAnimating = false;

    private boolean mIsDragging = false;

    private boolean mEnabled = true;

    /**
     * Holds 2 in dp until initView replaces it with pixels; e.g. at density 3.0 it becomes 6.
     */
    private int mPageSpacing = 2;

    private float mDamping = 2.5f;

    private float mMinScale = 1.0f;

    private float mMaxScale = 1.0f;

    private float mOverScrollRatio = 1.2f;

    private int mScreenWidth;

    private int mScreenHeight;

    private final int mActivePointerId = MotionEvent.INVALID_POINTER_ID;

    private int mTouchDownX = -1;

    private int mTouchDownY = -1;

    private float mLastVelocity = -1;

    private ValueAnimator mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);

    private ViewPager.OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float offSet, int offSetPixels) {
            mTempRect.left = offSetPixels;
        }

        @Override
        public void onPageSelected(int position) {
        }
    };

    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Frames that arrive after endAnimator cleared the flag do nothing.
            if (mIsAnimating == false) {
                return;
            }

            if (mSpring.computeScrollOffset()) {
                int position = mSpring.getCurrX();
                setTranslationX(position);
            } else {
                endAnimator();
            }
        }
    };

    public VivoViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 2 dp at density 2.75 gives 5.5
        // + 0.5, which becomes 6. The density comes from the system display metrics, not this
        // view's context.
        return (int) (dp * density + 0.5F);
    }

    private void endAnimator() {
        if (mIsAnimating == true) {
            SpringLog.logVerbose("VivoViewPager", "endAnimator");
            // The flag is cleared and the listener removed before end(), so the final frame that
            // end() delivers does not reach the update listener.
            mIsAnimating = false;
            mAnimator.removeUpdateListener(mAnimatorUpdateListener);
            mAnimator.end();
        }
    }

    private void initView() {
        mPageSpacing = dpToPx(mPageSpacing);
        ViewScrollUtils.getScreenHeight(getContext());
        mScreenHeight = ViewScrollUtils.getScreenWidth(getContext());
        mScreenWidth = mScreenHeight;

        addOnPageChangeListener(mPageChangeListener);
    }

}
