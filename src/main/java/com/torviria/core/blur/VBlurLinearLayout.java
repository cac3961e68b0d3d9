/*
 * A LinearLayout that asks VBlurUtils to put a blurred material behind itself and, when that
 * works, makes its own background and its children transparent so the material shows through.
 * blurBackground is the single entry point: it runs on attach, on a uiMode change and from
 * setBlurEnabled. Its result callback either swaps in a transparent background and clears the
 * children's material, or restores the background captured at construction. Children carry the
 * clear-material tag, so later blur calls on them are refused. setMaterial, setMaterialNightMode
 * and setNeedClearAllChildBackground only store values that later calls read.
 */
package com.torviria.core.blur;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torviria.core.R$id;
import com.torviria.core.utils.DebugLog;
import com.torviria.core.utils.GlobalThemeUtils;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.ViewTouchFeedbackUtils;

import layout.BooleanListener;

import java.util.HashMap;
import java.util.Map;

public class VBlurLinearLayout extends LinearLayout {
    private float blurAlpha;
    private boolean blurEnabled;
    private Map<View, Drawable> childBackgrounds;
    private Context context;
    private int lastUiMode;
    private int material;
    private int materialNightMode;
    private boolean needClearAllChildBackground;
    private Drawable originalBackground;

    public static interface BlurResultCallback {
    }

    public VBlurLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBlurLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts enabled only if both the global gate (which also checks feature support) and the
        // global view-blur flag are on.
        this.blurEnabled = VBlurUtils.isGlobalBlurEnabled() && VBlurUtils.isGlobalViewBlurEnabled();
        this.material = 2;
        this.materialNightMode = 0;
        this.childBackgrounds = new HashMap();
        this.lastUiMode = -1;
        this.needClearAllChildBackground = false;
        this.context = context;
        // Read after super() has applied the XML attributes, so this is the inflated background,
        // and it is restored whenever blur fails.
        this.originalBackground = getBackground();
        // Baseline for onConfigurationChanged; the -1 assigned above is replaced here, so only a
        // real uiMode change triggers a reblur.
        this.lastUiMode = context.getResources().getConfiguration().uiMode;
        ViewTouchFeedbackUtils.setClickListenerSafe(this, new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Tags the new child's descendants, not the child itself, before it joins the layout;
        // deeper levels are reached only if needClearAllChildBackground was already set.
        markChildrenClearMaterial(child);
        super.addView(child, index, params);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DebugLog.debugMode) {
            DebugLog.logDebugWithTag("VBlurLinearLayout", "onConfigurationChanged");
        }
        int uiMode = newConfig.uiMode;
        // Only a uiMode change, such as a night mode switch, reblurs; the old material is cleared
        // first so getMaterialByMode can pick the day or night id again.
        if (uiMode != this.lastUiMode) {
            this.lastUiMode = uiMode;
            VBlurUtils.clearMaterial(this);
            blurBackground();
        }
    }

    public float getBlurAlpha() {
        return this.blurAlpha;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilt on every attach and emptied on detach, so it never holds views from an earlier
        // attachment.
        this.childBackgrounds.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            this.childBackgrounds.put(child, child.getBackground());
        }
        blurBackground();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.childBackgrounds.clear();
    }

    public void setBlurResultCallback(BlurResultCallback callback) {
    }

    public void setMaterial(int material) {
        this.material = material;
    }

    /**
     * Passed to setBlurEffect as materialNightMode (-1 to 2) on the next blurBackground; nothing
     * is reapplied here.
     */
    public void setMaterialNightMode(int materialNightMode) {
        this.materialNightMode = materialNightMode;
    }

    public void setBlurEnabled(boolean blurEnabled) {
        if (DebugLog.debugMode) {
            DebugLog.logDebugWithTag("VBlurLinearLayout", "setBlurEnabled:" + blurEnabled);
        }
        this.blurEnabled = blurEnabled;
        blurBackground();
    }

    public void setNeedClearAllChildBackground(boolean needClearAllChildBackground) {
        // Read during addView and blurBackground, so set it before adding children or before the
        // next blur.
        this.needClearAllChildBackground = needClearAllChildBackground;
    }

    public void setBlurAlpha(float alpha) {
        // Stored and tagged onto direct children only; the blur itself receives this alpha on the
        // next successful blurBackground.
        this.blurAlpha = alpha;
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            ViewTouchFeedbackUtils.setViewTag(childAt, R$id.tag_child_view_material_blur_alpha, Float.valueOf(this.blurAlpha));
        }
    }

    public void blurBackground() {
        if (DebugLog.debugMode) {
            DebugLog.logDebugWithTag("VBlurLinearLayout", "BlurLinearLayout-blurBackground-blurEnabled:" + this.blurEnabled + ",global blur enabled:" + VBlurUtils.isGlobalBlurEnabled() + ",view blur enabled:" + VBlurUtils.isGlobalViewBlurEnabled());
        }
        // Always a view blur (isWindow false) with no viewport state and no custom background, so
        // success also needs the global view-blur flag, blurEnabled, no whole global theme and no
        // clear-material tag on this layout; the callback runs before setBlurEffect returns.
        VBlurUtils.setBlurEffect(this, this.material, null, false, this.blurEnabled, GlobalThemeUtils.isWholeGlobalTheme(this.context), false, this.materialNightMode, new BooleanListener() {
            @Override
            public void onStateChanged(boolean result) {
                if (DebugLog.debugMode) {
                    DebugLog.logDebugWithTag("VBlurLinearLayout", "blurBackground-result:" + result);
                }
                if (result) {
                    // Alpha is applied only on success, and it is 0 if setBlurAlpha was never
                    // called.
                    VBlurUtils.setBlurAlpha(VBlurLinearLayout.this, VBlurLinearLayout.this.blurAlpha);
                }
                // A blurred layout shows the material through a transparent background
                VBlurLinearLayout.this.setBackground(result ? new ColorDrawable(0) : VBlurLinearLayout.this.originalBackground);
                // Runs for both outcomes so that a failure also resets the children's tint to
                // null.
                VBlurLinearLayout.this.applyChildrenMaterial(VBlurLinearLayout.this, result);
            }
        });
    }

    /**
     * On success each direct child is tagged and has its material cleared, so only this layout's
     * blur shows. The tint (transparent on success, null on failure) and the alpha tag are set in
     * both cases, and a failure leaves the clear tag as it was.
     */
    private void applyChildrenMaterial(View view, boolean result) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                if (result) {
                    ViewTouchFeedbackUtils.setViewTag(childAt, R$id.tag_child_view_clear_material, true);
                    VBlurUtils.clearMaterial(childAt);
                }
                ViewTouchFeedbackUtils.setTintList(childAt, result ? ColorStateList.valueOf(0) : null);
                ViewTouchFeedbackUtils.setViewTag(childAt, R$id.tag_child_view_material_blur_alpha, Float.valueOf(this.blurAlpha));
                // Recurses into nested groups only when needClearAllChildBackground is true;
                // otherwise only direct children change.
                if (this.needClearAllChildBackground && (childAt instanceof ViewGroup)) {
                    applyChildrenMaterial(viewGroup.getChildAt(i), result);
                }
            }
        }
    }

    private void markChildrenClearMaterial(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                ViewTouchFeedbackUtils.setViewTag(childAt, R$id.tag_child_view_clear_material, true);
                if (this.needClearAllChildBackground && (childAt instanceof ViewGroup)) {
                    markChildrenClearMaterial(viewGroup.getChildAt(i));
                }
            }
        }
    }
}
