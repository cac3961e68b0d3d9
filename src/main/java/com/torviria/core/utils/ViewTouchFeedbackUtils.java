/*
 * Drives press and release feedback on a View by animating scale and alpha with ValueAnimators
 * kept in the view's own tags. Per-view settings also come from tags: an animation-type bit mask,
 * pressed scale and alpha, release duration and an optional extra touch listener, each with a
 * default when absent. ViewTouchListener starts the press animation on down and the release
 * animation on cancel or up. Each animation cancels the other's running animator and starts from
 * its current values, so the view does not jump. The rest are null-guarded helpers for tags, hit
 * testing, tint, click listeners and alpha.
 */
package com.torviria.core.utils;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import com.torviria.core.R;

/**
 * View按压缩放/透明度反馈动画工具
 */
public class ViewTouchFeedbackUtils {
    /**
     * Both the press and the release animators created below use this curve.
     */
    private static final Interpolator downInterpolator = PathInterpolators.createPathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
    private static final Interpolator upInterpolator = PathInterpolators.createPathInterpolator(0.33f, 0.1f, 0.67f, 1.0f);

    /**
     * The two listeners differ only in performClickOnUp and hold no per-view state, so any number
     * of views can share them.
     */
    private static final ViewTouchListener downTouchListener = new ViewTouchListener(true);
    private static final ViewTouchListener upTouchListener = new ViewTouchListener(false);

    private static int pressState = -1;

    public static Object getViewTag(View view, int key) {
        if (view == null) {
            return null;
        }
        return view.getTag(key);
    }

    /**
     * Only enabled, clickable views animate on press. When tags are absent the defaults are
     * alpha-only (type 0x02), scale 0.9 and alpha 0.3.
     */
    public static void startPressAnimation(View view) {
        boolean clickableEnabled = isClickableEnabled(view);
        if (!clickableEnabled) {
            return;
        }
        Object downAnimatorTag = getViewTag(view, R.id.torviria_vcore_viewtouchlistener_down_animator_rom14);
        Object upAnimatorTag = getViewTag(view, R.id.torviria_vcore_viewtouchlistener_up_animator_rom14);
        Object animTypeTag = getViewTag(view, R.id.torviria_vcore_viewtouchlistener_animType_rom14);
        Object scaleTag = getViewTag(view, R.id.torviria_vcore_viewtouchlistener_scale_rom14);
        Object alphaTag = getViewTag(view, R.id.torviria_vcore_viewtouchlistener_alpha_rom14);

        ValueAnimator downAnimator = downAnimatorTag instanceof ValueAnimator ? (ValueAnimator) downAnimatorTag : null;
        ValueAnimator upAnimator = upAnimatorTag instanceof ValueAnimator ? ((ValueAnimator) upAnimatorTag) : null;
        int animType = animTypeTag instanceof Integer ? (Integer) animTypeTag : 0x02;
        float scale = scaleTag instanceof Float ? (float) scaleTag : 0.9f;
        float alpha = alphaTag instanceof Float ? (float) alphaTag : 0.3f;

        // The reused animator is cancelled and stripped of listeners; otherwise each press would
        // add another update listener and every frame would run the stale ones too.
        if(downAnimator != null) {
            if(downAnimator.isRunning()) {
                downAnimator.cancel();
            }
            downAnimator.removeAllUpdateListeners();
            downAnimator.removeAllListeners();
        }

        float currentScaleX = 1f;
        float currentScaleY = 1f;
        float currentAlpha = 1f;
        // A still-running release supplies the start point, so a view halfway back at alpha 0.65
        // fades from 0.65 to 0.3 instead of snapping to 1 first.
        if(upAnimator != null) {
            if(upAnimator.isRunning()) {
                // These names match the property names of View.SCALE_X, View.SCALE_Y and
                // View.ALPHA used by the value holders.
                currentScaleX = (float) upAnimator.getAnimatedValue("scaleX");
                currentScaleY = (float) upAnimator.getAnimatedValue("scaleY");
                currentAlpha = (float) upAnimator.getAnimatedValue("alpha");
                upAnimator.cancel();
            }
            upAnimator.removeAllUpdateListeners();
            upAnimator.removeAllListeners();
        }

        // One animator per view is created lazily and kept in a tag, so later presses reuse it.
        if(downAnimator == null) {
            downAnimator = new ValueAnimator();
            downAnimator.setInterpolator(downInterpolator);
            setViewTag(view, R.id.torviria_vcore_viewtouchlistener_down_animator_rom14, downAnimator);
        }
        downAnimator.setDuration(200);

        int finalAnimType = animType;
        downAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Bit 0x01 enables scale and 0x02 enables alpha, so 0x03 does both; all three
                // values are animated either way, but only flagged ones reach the view.
                if ((finalAnimType & 0x01) != 0) {
                    // set pivot
                    view.setPivotX(view.getWidth() >> 1);
                    view.setPivotY(view.getHeight() >> 1);

                    // Scaling happens about the centre pivot set on every frame, so width 101
                    // gives pivot 50.
                    view.setScaleX((Float) animation.getAnimatedValue("scaleX"));
                    view.setScaleY((Float) animation.getAnimatedValue("scaleY"));
                }
                if ((finalAnimType & 0x02) != 0) {
                    setViewAlpha(view, ((Float) animation.getAnimatedValue("alpha")));
                }
            }
        });
        // The holders run from the current values to the pressed targets.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, currentScaleX, scale);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, currentScaleY, scale);
        PropertyValuesHolder alphaAni = PropertyValuesHolder.ofFloat(View.ALPHA, currentAlpha, alpha);
        downAnimator.setValues(scaleX, scaleY, alphaAni);
        downAnimator.start();
    }

    /**
     * Unlike the press, this runs for disabled or non-clickable views too, but with duration 0, so
     * the view returns to normal at once. Otherwise the duration tag is used, defaulting to 250
     * ms.
     */
    public static void startReleaseAnimation(View view) {
        boolean clickableEnabled = isClickableEnabled(view);
        long upAnimationDuration;
        if(clickableEnabled) {
            upAnimationDuration = BooleanUtils.toLongOrDefault(getViewTag(view, R.id.torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14), 250);
        } else {
            upAnimationDuration = 0;
        }
        Object downAnimatorTag = getViewTag(view, R.id.torviria_vcore_viewtouchlistener_down_animator_rom14);
        Object upAnimatorTag = getViewTag(view, R.id.torviria_vcore_viewtouchlistener_up_animator_rom14);
        Object animTypeTag = getViewTag(view, R.id.torviria_vcore_viewtouchlistener_animType_rom14);
        Object scaleTag = getViewTag(view, R.id.torviria_vcore_viewtouchlistener_scale_rom14);
        Object alphaTag = getViewTag(view, R.id.torviria_vcore_viewtouchlistener_alpha_rom14);
        
        ValueAnimator downAnimator = downAnimatorTag instanceof ValueAnimator ? (ValueAnimator) downAnimatorTag : null;
        ValueAnimator upAnimator = upAnimatorTag instanceof ValueAnimator ? ((ValueAnimator) upAnimatorTag) : null;
        int animType = animTypeTag instanceof Integer ? (Integer) animTypeTag : 0x02;
        float scale = scaleTag instanceof Float ? (float) scaleTag : 0.9f;
        float alpha = alphaTag instanceof Float ? (float) alphaTag : 0.3f;

        // The start values assume the press finished at its targets; a still-running press
        // supplies its current values instead.
        float currentScaleX = scale;
        float currentScaleY = scale;
        float currentAlpha = alpha;
        if (downAnimator != null) {
          if (downAnimator.isRunning()) {
            currentScaleX = (float) downAnimator.getAnimatedValue("scaleX");
            currentScaleY = (float) downAnimator.getAnimatedValue("scaleY");
            currentAlpha = (float) downAnimator.getAnimatedValue("alpha");
            downAnimator.cancel();
          }
          downAnimator.removeAllUpdateListeners();
          downAnimator.removeAllListeners();
        }

        // A running release is cancelled so the restart below replaces it.
        if (upAnimator != null) {
          if (upAnimator.isRunning()) {
            upAnimator.cancel();
          }
          upAnimator.removeAllUpdateListeners();
          upAnimator.removeAllListeners();
        }

        if (upAnimator == null) {
          upAnimator = new ValueAnimator();
          upAnimator.setInterpolator(downInterpolator);
          setViewTag(view, R.id.torviria_vcore_viewtouchlistener_up_animator_rom14, upAnimator);
        }
        upAnimator.setDuration(upAnimationDuration);
        upAnimator.removeAllUpdateListeners();

        int finalAnimType = animType;
        upAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            if ((finalAnimType & 0x01) != 0) {
              // set pivot
              view.setPivotX(view.getWidth() >> 1);
              view.setPivotY(view.getHeight() >> 1);

              view.setScaleX(((Float) animation.getAnimatedValue("scaleX")));
              view.setScaleY(((Float) animation.getAnimatedValue("scaleY")));
            }
            if ((finalAnimType & 0x02) != 0) {
                setViewAlpha(view, ((Float) animation.getAnimatedValue("alpha")));
            }
          }
        });

        // Every release ends at full size and full opacity.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, currentScaleX, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, currentScaleY, 1f);
        PropertyValuesHolder alphaAni = PropertyValuesHolder.ofFloat(View.ALPHA, currentAlpha, 1f);
        upAnimator.setValues(scaleX, scaleY, alphaAni);
        upAnimator.start();
    }

    /**
     * MotionEvent coordinates are relative to the view, so they are checked against the view's own
     * 0..width by 0..height bounds.
     */
    public static boolean isTouchInside(View view, MotionEvent motionEvent) {
        if (motionEvent == null) {
            return false;
        }
        return isPointInside(view, new float[]{motionEvent.getX(), motionEvent.getY()});
    }

    public static boolean isPointInside(View view, float[] point) {
        if (point == null || point.length < 2) {
            return false;
        }

        // The view must be non-null. Rect.contains excludes the right and bottom edges: with width
        // 100, x 99.6 rounds to 100 and counts as outside.
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        return rect.contains(Math.round(point[0]), Math.round(point[1]));
    }

    /**
     * 判断View是否可用
     */
    public static boolean isViewEnabled(View view) {
        return view != null && view.isEnabled();
    }

    public static boolean isClickableEnabled(View view) {
        // The null check in isViewEnabled runs first, so isClickable is never called on null.
        return ViewTouchFeedbackUtils.isViewEnabled(view) && view.isClickable();
    }

    public static <T extends View> void setTintList(T view, ColorStateList colorStateList) {
        // The comparison is by reference, so an equal but distinct ColorStateList instance is
        // still applied.
        if (view == null || view.getBackgroundTintList() == colorStateList) {
            return;
        }
        view.setBackgroundTintList(colorStateList);
        view.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
    }

    public static void setClickListenerSafe(View view, View.OnClickListener onClickListener) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(onClickListener);
    }

    public static void setViewTag(View view, int key, Object tag) {
        if (view == null) {
            return;
        }
        view.setTag(key, tag);
    }

    /**
     * Flips to false on the first NoSuchMethodError and stays false, so later calls go straight to
     * setAlpha.
     */
    private static boolean transitionAlphaSupported = true;
    @SuppressLint("NewApi")
    public static void setViewAlpha(View view, float alpha) {
        if (view == null) {
            return;
        }
        // Transition alpha is a factor separate from the view's alpha property, so the feedback
        // fade leaves any alpha the app set untouched.
        if (transitionAlphaSupported) {
            try {
              view.setTransitionAlpha(alpha);
                return;
            } catch (NoSuchMethodError e) {
              transitionAlphaSupported = false;
            }
        }

        view.setAlpha(alpha);
    }

    private static class ViewTouchListener implements View.OnTouchListener {
        public boolean performClickOnUp;

        public ViewTouchListener(boolean performClickOnUp) {
            this.performClickOnUp = performClickOnUp;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startPressAnimation(view);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    startReleaseAnimation(view);
                    break;
                case MotionEvent.ACTION_UP:
                    // A click fires only when the finger lifts inside the view's bounds and this
                    // listener was built with performClickOnUp; the release animation runs either
                    // way.
                    if (isTouchInside(view, motionEvent) && performClickOnUp) {
                        view.performClick();
                    }
                    startReleaseAnimation(view);
                    break;
            }
            
            // A custom listener from the tag sees every event after the animation step, and its
            // return value decides consumption. Without one, returning true consumes the stream
            // and skips the view's own onTouchEvent, which is why the click is performed here.
            // Returning false lets the view handle clicks itself.
            Object listener = getViewTag(view,R.id.torviria_vcore_viewtouchlistener_customtouchlistener_rom14);
            if(listener instanceof  View.OnTouchListener){
                return ((View.OnTouchListener)listener).onTouch(view,motionEvent);
            }else{
                return performClickOnUp;
            }
        }
    }

    /**
     * Ordered state sets: in a ColorStateList the first matching set wins, so pressed outranks the
     * rest. The negated enabled attribute matches a disabled view, and the empty last set matches
     * any state as the default.
     */
    private static final int[][] TINT_STATES = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_selected}, new int[]{android.R.attr.state_activated}, new int[]{android.R.attr.state_focused}, new int[]{-android.R.attr.state_enabled}, new int[]{}};
}
