/*
 * Keeps the look and behaviour of a custom button in one helper: fill, stroke and text colors,
 * corner radii, an optional icon with a title and subtitle, press animations, a download-progress
 * fill and what accessibility services hear. setView must run first, because it builds the icon,
 * title and subtitle children for a LinearLayout root (or adopts a Button as the title) and
 * installs the accessibility delegate. initAttrs then reads the styled attributes and resolves
 * colors, radii, text size and icon through those views. refreshSystemColor and refreshColors
 * later recompute colors from system theme callbacks or resource IDs. They keep the attribute
 * values in the *Source and default* fields, so each pass starts from the same inputs. drawButton
 * paints onto a given canvas according to drawType, and startExpandAnimation and
 * startCollapseAnimation animate press and release, each one taking over from the other while it
 * is still running.
 */
package com.torviria.widget.button;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.torviria.core.utils.ColorResolver;
import com.torviria.core.utils.DebugLog;
import com.torviria.core.utils.FontWeightUtils;
import com.torviria.core.utils.GlobalThemeUtils;
import com.torviria.core.utils.ReflectionUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.RoundRectPathUtils;
import com.torviria.core.utils.RtlUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.resmap.ResMapManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;

import ui.ButtonColorRes;
import ui.FontSizeLimitUtils;

/**
 * Most visual values exist in two forms. A base or default field holds what the attributes or a
 * setter chose, and a current field holds what drawButton and the title view actually use. Theme
 * passes such as refreshSystemColor and updateCornerRadius only rewrite the current fields and
 * read the base ones, so running them again does not compound earlier results.
 */
public class AbsButtonHelper {
    public static final int DEFAULT_STYLE = R.style.VButton;
    public static final int STYLE_S = R.style.VButton_S;
    public static final int STYLE_L = R.style.VButton_L;
    public static final int STYLE_M = R.style.VButton_M;
    public static final int STYLE_XL = R.style.VButton_XL;
    public static final int ANIM_SMALL = R.style.AnimLayout_Small;
    public static final int ANIM_SCALE_SMALL = R.style.AnimLayout_Scale_Small;
    public static final int ANIM_ALPHA = R.style.AnimLayout_Alpha;
    public static final int ANIM_SHADOW = R.style.AnimLayout_Shadow;
    public static final int ANIM_SCALE_SHADOW = R.style.AnimLayout_Scale_Shadow;
    public static final int ANIM_SCALE_STROKE = R.style.AnimLayout_Scale_Stroke;
    public static final int ANIM_ALPHA_STROKE = R.style.AnimLayout_Alpha_Stroke;
    private static final String TAG = "vbutton_5.0.0.7";
    private static final int TITLE_MAX_LINE = 2;
    /**
     * The four curves are cubic Bézier easing control points. The expand and collapse animators
     * use the first two, which share the same curve, so press and release ease identically.
     */
    static final Interpolator expandInterpolator = new PathInterpolator(0.25F, 0.45F, 0.3F, 1.0F);
    static final Interpolator collapseInterpolator = new PathInterpolator(0.25F, 0.45F, 0.3F, 1.0F);
    static final Interpolator fadeInterpolator = new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);
    static final Interpolator easeInterpolator = new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);
    /**
     * The default*Radius fields hold each corner as read from the attributes or set by setFillet.
     * updateRadii matches against these values, never against the current radii, so a later fillet
     * level is always mapped from the original corner sizes.
     */
    protected int defaultRightBottomRadius;
    protected int gravity;
    protected ValueAnimator expandAnimator;
    @ColorInt
    private int subTextColor;
    protected ValueAnimator collapseAnimator;
    private int width;
    /**
     * Target scale factors while the button is pressed. The attributes supply them and they
     * default to 0.9. startExpandAnimation animates toward them and startCollapseAnimation
     * animates from them back to 1.
     */
    protected float pressScaleX;
    protected float pressScaleY;
    private String accessibilityHint;
    /**
     * Set once setPressedAlpha is called. From then on updatePressedAlpha stops replacing
     * pressedAlpha with its night or day default at every draw.
     */
    protected boolean alphaOverridden;
    protected boolean enableAnim;
    private boolean coverCn;
    private boolean followNightSystemColor;
    protected boolean followFillet;
    protected Context context;
    protected View rootView;
    protected boolean followColorAlpha;
    protected int maxLines;
    /**
     * Colors for the selectable state button (animType 5). The four Source fields below copy them
     * once in initAttrs, and every system color pass resolves from those copies. The state colors
     * themselves are overwritten by each pass.
     */
    protected int stateDefaultFillColor;
    protected int stateSelectedFillColor;
    protected int stateDefaultTextColor;
    protected int stateSelectedTextColor;
    protected int stateDefaultFillColorSource;
    protected int stateSelectedFillColorSource;
    protected int stateDefaultTextColorSource;
    protected int stateSelectedTextColorSource;
    protected ImageView iconView;
    @Nullable
    protected View customIconView;
    protected TextView titleView;
    private TextView subTitleView;
    private LinearLayout titleContainer;
    /**
     * strokeWidth is the resting stroke and strokeScaleWidth the pressed target.
     * currentStrokeWidth is the animated value that the drawType 2 outline paint uses, and the
     * press animators write it on every frame.
     */
    protected float strokeWidth;
    protected float strokeScaleWidth;
    protected float currentStrokeWidth;
    @ColorInt
    protected int strokeColor;
    /**
     * Mirrors strokeColor. refreshColors compares it with the previous main color to decide
     * whether the stroke still follows the theme and must be recomputed.
     */
    protected int displayStrokeColor;
    protected int strokeColorResId;
    protected int iconResId;
    @ColorInt
    protected int currentFillColor;
    /**
     * The fill chosen by attributes or setFillColor. currentFillColor may be replaced by system
     * color passes. Those passes test baseFillColor (transparent, gray, main or translucent) to
     * decide how to replace it.
     */
    protected int baseFillColor;
    protected int fillColorResId;
    @ColorInt
    protected int textColor;
    protected int textColorResId;
    @ColorInt
    protected int currentTextColor;
    protected ColorStateList textColorList;
    protected ColorStateList currentTextColorList;
    /**
     * The single radius used by RoundRectPathUtils paths, the drawDownloadProgress end caps and
     * GradientDrawable backgrounds. The four per-corner fields may differ from it.
     */
    protected int currentFillet;
    /**
     * Subtracted from every corner radius when the stroke outline is drawn on API 27 and later, so
     * the inner stroke curve sits slightly tighter than the outer shape.
     */
    protected final int strokeInset = ColorResolver.dp2Px(1.0F);
    protected int defaultFillet;
    /**
     * Selects what drawButton paints: 1 only updates the text color, 2 draws a stroke outline, 3
     * fills the shape and 4 draws a gray track with a download-progress fill. The value 2 is used
     * unless the attributes say otherwise.
     */
    protected int drawType = 2;
    /**
     * Bit 1 enables the press scale and stroke-width animation, and bit 2 enables
     * applyAnimatorValues. The value 5 marks a selectable state button: the press animators skip
     * it entirely, and it uses the state* colors and the state-button corner table.
     */
    protected int animType;
    protected final Paint fillPaint = new Paint(3);
    /**
     * Not final, because the corner-smoothing branches replace it with the path that
     * RoundRectPathUtils returns instead of resetting it.
     */
    protected Path drawPath = new Path();
    /**
     * Reused as the output of Path.op when drawDownloadProgress draws the lens-shaped sliver for
     * very small progress.
     */
    protected final Path clipPath = new Path();
    protected final RectF rectBuffer = new RectF();
    protected final float defaultAlpha;
    protected float pressedAlpha;
    protected float enabledAlpha;
    protected final int shadowColor;
    protected boolean followColor;
    protected int iconMargin;
    protected int iconSize;
    protected boolean defaultSelected;
    protected long lastClickTime;
    /**
     * True while either press animator is delivering frames. Each animator's cancel and end
     * listeners set it back to false.
     */
    protected boolean animating;
    protected int mainColor;
    protected boolean dialogButton;
    protected boolean interceptFastClick;
    protected boolean interceptStateColorComp;
    protected int limitFontSize;
    protected float fontScale;
    protected Resources resources;
    protected AttributeSet attrs;
    protected int defStyleAttr;
    protected int defStyleRes;
    protected float maxWidth;
    protected float textSize;
    protected boolean rightIcon;
    protected int leftTopRadius;
    protected int defaultLeftTopRadius;
    protected int leftBottomRadius;
    protected int defaultLeftBottomRadius;
    protected int rightTopRadius;
    protected int defaultRightTopRadius;
    protected int rightBottomRadius;
    protected float colorAlpha;
    /**
     * Fraction of the download, where 1 means complete. setDownloadProgress clamps values at or
     * above 1 to exactly 1. It starts at 1, so a new button counts as complete for accessibility
     * until progress is set.
     */
    private float downloadProgress;
    /**
     * Base delay in milliseconds for the repeating accessibility progress announcements. Fixed
     * offsets are added to it at each scheduling point.
     */
    private long accessibilityInterval;
    private boolean hasAccessibilityFocus;
    private boolean interceptEnabled;
    /**
     * 30dp in pixels. It is the fallback fillet, the key matched first in the corner-level tables
     * of updateCornerRadius, and part of the pill-shape test in updateFontScale.
     */
    private final int filletMaxPx;
    /**
     * Read once at construction. Later changes in layout direction are not picked up by the
     * drawing code.
     */
    private boolean rtl;
    private Handler accessibilityHandler;

    public AbsButtonHelper() {
        this.defaultAlpha = 0.3F;
        this.pressedAlpha = 0.3F;
        this.enabledAlpha = 1.0F;
        this.shadowColor = 11711154;
        this.followColor = VThemeIconUtils.getFollowSystemColor();
        this.lastClickTime = 0L;
        this.animating = false;
        this.dialogButton = false;
        this.fontScale = 1.0F;
        this.colorAlpha = 1.0F;
        this.downloadProgress = 1.0F;
        this.accessibilityInterval = 2000L;
        this.hasAccessibilityFocus = false;
        this.interceptEnabled = true;
        this.filletMaxPx = ColorResolver.dp2Px(30.0F);
        this.rtl = RtlUtils.isRtlLayout();
        // The handler runs on the main looper so it can touch rootView. Message 1 sends event
        // 32768 and queues message 2. Message 2 announces the percentage and queues itself again,
        // so announcements repeat until cancelAccessibilityMessages clears the queue.
        this.accessibilityHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 1) {
                    AbsButtonHelper.this.rootView.sendAccessibilityEvent(32768);
                    AbsButtonHelper.this.accessibilityHandler.sendEmptyMessageDelayed(2, AbsButtonHelper.this.accessibilityInterval + 2000L);
                } else if (message.what == 2) {
                    // The percentage is truncated, not rounded. With downloadProgress 0.456 the
                    // cast gives (int)45.6 = 45 and the text ends with "45%". With the default
                    // interval of 2000 ms, the next announcement comes 3500 ms later.
                    AbsButtonHelper.this.rootView.announceForAccessibility(ResourceUtils.getFormattedString(AbsButtonHelper.this.context, R.string.torviria_accessibility_downloading, (int)(AbsButtonHelper.this.downloadProgress * 100.0F)) + "%");
                    AbsButtonHelper.this.accessibilityHandler.sendEmptyMessageDelayed(2, AbsButtonHelper.this.accessibilityInterval + 1500L);
                }

            }
        };
    }

    /**
     * Makes the whole button a single accessibility node. The title container is made unfocusable
     * and set to importance level 2, and the delegate below builds the description on the root
     * view.
     */
    private void setupAccessibility() {
        if (this.titleContainer != null) {
            this.titleContainer.setFocusable(false);
            this.titleContainer.setFocusableInTouchMode(false);
            this.titleContainer.setImportantForAccessibility(2);
        }

        this.rootView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                // Events of type 32768 mark the button as focused. Any other event type clears the
                // flag and drops pending announcements, so progress is only spoken while the
                // button holds focus.
                if (event.getEventType() == 32768) {
                    if (DebugLog.debugMode) {
                        DebugLog.logDebugWithTag("vbutton_5.0.0.7", AbsButtonHelper.this.getTitleView().getText() + " play has focus.");
                    }

                    AbsButtonHelper.this.hasAccessibilityFocus = true;
                    // The announcement loop is only started for a download button whose progress
                    // is still below 1.
                    if (AbsButtonHelper.this.drawType == 4 && AbsButtonHelper.this.downloadProgress < 1.0F) {
                        AbsButtonHelper.this.sendFocusAccessibilityEvent();
                    }
                } else {
                    if (DebugLog.debugMode) {
                        DebugLog.logDebugWithTag("vbutton_5.0.0.7", AbsButtonHelper.this.getTitleView().getText() + " play has no focus.");
                    }

                    AbsButtonHelper.this.hasAccessibilityFocus = false;
                    AbsButtonHelper.this.cancelAccessibilityMessages();
                }

                super.onInitializeAccessibilityEvent(host, event);
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The description is chosen in this order: download in progress gives the
                // percentage; download finished gives the completion string; a state button gives
                // its selected or unselected state plus the title; any other button gives the
                // title plus a non-empty subtitle, separated by a comma.
                if (AbsButtonHelper.this.drawType == 4 && AbsButtonHelper.this.downloadProgress != 1.0F) {
                    info.setContentDescription(ResourceUtils.getFormattedString(AbsButtonHelper.this.context, R.string.torviria_accessibility_download_state, (int)(AbsButtonHelper.this.downloadProgress * 100.0F)) + "%");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // setHintText needs API 26. The hint falls back to the title text when no
                        // accessibility hint was set, and the button-name string is appended after
                        // a comma.
                        String hintText = TextUtils.isEmpty(AbsButtonHelper.this.accessibilityHint) ? (String) AbsButtonHelper.this.titleView.getText() : AbsButtonHelper.this.accessibilityHint;
                        String buttonName = ResourceUtils.getString(AbsButtonHelper.this.context, R.string.torviria_accessibility_button_name);
                        info.setHintText(hintText + "," + buttonName);
                    }
                } else {
                    if (AbsButtonHelper.this.drawType == 4 && AbsButtonHelper.this.downloadProgress >= 1.0F) {
                        info.setContentDescription(ResourceUtils.getString(AbsButtonHelper.this.context, R.string.torviria_accessibility_download_complete));
                    } else if (AbsButtonHelper.this.animType == 5) {
                        StringBuilder stringBuilder = new StringBuilder();
                        // Selection is inferred the same way as isSelected, by comparing the
                        // current fill with the selected-state fill color.
                        stringBuilder.append(AbsButtonHelper.this.currentFillColor == AbsButtonHelper.this.stateSelectedFillColor ? ResourceUtils.getString(AbsButtonHelper.this.context, R.string.torviria_accessibility_selection_select_state) : ResourceUtils.getString(AbsButtonHelper.this.context, R.string.torviria_accessibility_selection_unselect_state));
                        if (AbsButtonHelper.this.titleView != null) {
                            stringBuilder.append(",");
                            stringBuilder.append(AbsButtonHelper.this.titleView.getText());
                        }

                        info.setContentDescription(stringBuilder.toString());
                        stringBuilder.setLength(0);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        if (AbsButtonHelper.this.titleView != null) {
                            stringBuilder.append(AbsButtonHelper.this.titleView.getText());
                        }

                        if (AbsButtonHelper.this.subTitleView != null && !TextUtils.isEmpty(AbsButtonHelper.this.subTitleView.getText())) {
                            stringBuilder.append(",");
                            stringBuilder.append(AbsButtonHelper.this.subTitleView.getText());
                        }

                        info.setContentDescription(stringBuilder.toString());
                        stringBuilder.setLength(0);
                    }
                }

                // Reports the node as a Button with a click action, whatever the root view type
                // is, so screen readers treat a LinearLayout root like a plain button.
                info.setClassName(Button.class.getName());
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            }
        });
    }

    /**
     * When touch exploration is on, the button has focus and no announcement is queued, the first
     * announcement is scheduled after interval + 7000 ms (9000 ms by default). Otherwise, once the
     * download has reached 1, all pending messages are dropped and the focus event is sent again.
     */
    private void sendFocusAccessibilityEvent() {
        if (this.isAccessibilityTouchEnabled(this.context) && !this.accessibilityHandler.hasMessages(2) && this.hasAccessibilityFocus) {
            this.accessibilityHandler.sendEmptyMessageDelayed(2, this.accessibilityInterval + 7000L);
        } else {
            if (this.isAccessibilityTouchEnabled(this.context) && this.downloadProgress >= 1.0F) {
                this.accessibilityHandler.removeCallbacksAndMessages((Object)null);
                this.rootView.sendAccessibilityEvent(32768);
            }

        }
    }

    /**
     * Uses reflection on WindowManagerGlobal to read the initial density of display 0 and compares
     * it with the current real densityDpi. For example, initial 440 and current 480 returns true.
     * Any reflection or lookup failure is logged and returns false.
     */
    private boolean isDensityScaled() {
        try {
            Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowManagerServiceMethod = windowManagerGlobalClass.getMethod("getWindowManagerService");
            getWindowManagerServiceMethod.setAccessible(true);
            Object wms = getWindowManagerServiceMethod.invoke(windowManagerGlobalClass);
            Method getInitialDisplayDensityMethod = wms.getClass().getMethod("getInitialDisplayDensity", int.class);
            getInitialDisplayDensityMethod.setAccessible(true);
            int defaultDisplayDensity = (Integer)getInitialDisplayDensityMethod.invoke(wms, 0);
            WindowManager windowManager = (WindowManager)this.context.getSystemService("window");
            DisplayMetrics metric = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metric);
            int currentDensity = metric.densityDpi;
            if (DebugLog.debugMode) {
                DebugLog.logDebugWithTag("vbutton_5.0.0.7", "currentDensity=" + currentDensity + ",defaultDensityDpi=" + defaultDisplayDensity);
            }

            return currentDensity > defaultDisplayDensity;
        } catch (Exception e) {
            DebugLog.logErrorWithTag("vbutton_5.0.0.7", "getDefaultDisplayDensity," + e);
            return false;
        }
    }

    @ColorInt
    public int getTextColor() {
        return this.textColor;
    }

    @Deprecated
    public void setMaxWidth(int dpValue) {
        this.maxWidth = (float)dpValue;
    }

    public ColorStateList getTextColorList() {
        return this.textColorList;
    }

    public void setMinimumHeight(int height) {
        if (this.rootView != null) {
            this.rootView.setMinimumHeight(height);
        }

    }

    /**
     * Multiplies only the alpha channel by the factor and keeps the low 24 RGB bits through the
     * mask. For example, alpha 128 with a factor of 0.5 becomes 64, shifted back into the top
     * byte.
     */
    protected int withAlpha(int color, float alpha) {
        return (int)((float)Color.alpha(color) * alpha) << 24 | color & 16777215;
    }

    /**
     * Values below 1 are stored as given. Values at or above 1 are clamped to 1, announced as
     * complete when touch exploration is on, and stop the announcement loop. The view is
     * invalidated in every case.
     */
    public void setDownloadProgress(float progress) {
        this.downloadProgress = progress;
        if (progress >= 1.0F) {
            if (this.isAccessibilityTouchEnabled(this.context)) {
                this.rootView.announceForAccessibility(ResourceUtils.getString(this.context, R.string.torviria_accessibility_download_complete));
            }

            this.downloadProgress = 1.0F;
            this.cancelAccessibilityMessages();
        }

        this.rootView.invalidate();
    }

    public int getDrawType() {
        return this.drawType;
    }

    /**
     * Replaces only those corners whose default equals defaultRadius, so corners the attributes
     * set to other sizes keep them. For example, with defaultLeftTopRadius equal to filletMaxPx, a
     * call of updateRadii(filletMaxPx, 10dp) sets leftTopRadius to 10dp. currentFillet changes
     * only when defaultFillet matches too.
     */
    protected void updateRadii(int defaultRadius, int radius) {
        if (defaultFillet == defaultRadius) {
            this.currentFillet = radius;
        }
        if (defaultLeftTopRadius == defaultRadius) {
            leftTopRadius = radius;
        }
        if (defaultLeftBottomRadius == defaultRadius) {
            leftBottomRadius = radius;
        }
        if (defaultRightTopRadius == defaultRadius) {
            rightTopRadius = radius;
        }
        if (defaultRightBottomRadius == defaultRadius) {
            rightBottomRadius = radius;
        }
        DebugLog.logDebugWithTag("vbutton_5.0.0.7", getTitleView().getText() + " mLeftTopRadius=" + leftTopRadius + ",mLeftBottomRadius=" + leftBottomRadius + ",mRightTopRadius=" + rightTopRadius + ",mRightBottomRadius=" + rightBottomRadius);
    }

    public boolean isEnableAnim() {
        return this.enableAnim;
    }

    /**
     * initStateButton only acts when the flag is true and animType is 5. Passing false stores the
     * flag and leaves the current colors as they are.
     */
    public void setDefaultSelected(boolean defaultSelected) {
        this.defaultSelected = defaultSelected;
        this.initStateButton();
    }

    public int getFillColor() {
        return this.currentFillColor;
    }

    /**
     * Returns without invalidating when the color is unchanged. displayStrokeColor is kept equal
     * to the new value so refreshColors no longer treats the stroke as theme-following unless it
     * equals the main color.
     */
    public void setStrokeColor(@ColorInt int color) {
        if (this.strokeColor != color) {
            this.strokeColor = color;
            this.displayStrokeColor = color;
            this.rootView.invalidate();
        }

    }

    public boolean isFollowColor() {
        return this.followColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        if (this.strokeWidth != (float)strokeWidth) {
            this.strokeWidth = (float)strokeWidth;
            this.currentStrokeWidth = (float)strokeWidth;
            this.rootView.invalidate();
        }

    }

    public float getMaxWidth() {
        return this.maxWidth;
    }

    public void setSubTextFontWeight(int weight) {
        FontWeightUtils.applyFontWeight(this.subTitleView, weight);
    }

    /**
     * True whenever the current fill equals the selected-state fill. If the default and selected
     * fills are the same color, this reports true in both states.
     */
    public boolean isSelected() {
        return this.currentFillColor == this.stateSelectedFillColor;
    }

    /**
     * For a LinearLayout root, null hides the subtitle and keeps its old text. For a Button root,
     * subTitleView is null, so nothing happens.
     */
    public void setSubText(CharSequence subText) {
        if (rootView instanceof LinearLayout) {
            subTitleView.setVisibility((subText == null) ? View.GONE : View.VISIBLE);
            if (subText == null) {
                return;
            }
        }

        if (subTitleView != null) {
            subTitleView.setText(subText);
        }
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    public void setSubTextColor(int color) {
        this.subTextColor = color;
        if (this.subTitleView != null) {
            this.subTitleView.setTextColor(color);
        }

    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    /**
     * For a LinearLayout root, null hides the title and returns before the icon margins are
     * recomputed. Non-null text shows the title, and updateIconLayout then adjusts the icon margin
     * to the new visibility.
     */
    public void setText(CharSequence text) {
        if (rootView instanceof LinearLayout) {
            titleView.setVisibility((text == null) ? View.GONE : View.VISIBLE);
            if (text == null) {
                return;
            }
        }

        titleView.setText(text);
        updateIconLayout();
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * Updates both the base and current text color and pushes the color to the title. For a
     * VBaseButton title this goes through setTextColorInternal with false instead of setTextColor.
     */
    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        this.currentTextColor = textColor;
        this.applyTextColor(this.titleView, textColor);
    }

    public void setTextColorList(ColorStateList colorList) {
        this.textColorList = colorList;
        this.currentTextColorList = colorList;
        this.applyTextColorList(this.titleView, colorList);
    }

    public void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (DebugLog.debugMode) {
            DebugLog.logDebugWithTag("vbutton_5.0.0.7", "initButtonAttr");
        }

        // Unless a global theme is applied, the context is replaced by one from
        // ResMapManager.byRomVer, and both attribute reads and later resource lookups go through
        // it.
        Context baseContext = context;
        boolean useOriginalContext = GlobalThemeUtils.isApplyGlobalTheme(context);
        if (!useOriginalContext) {
            baseContext = ResMapManager.byRomVer(context);
        }

        this.context = baseContext;
        this.attrs = attrs;
        this.defStyleAttr = defStyleAttr;
        this.defStyleRes = defStyleRes;
        TypedArray ta;
        if (useOriginalContext) {
            ta = context.obtainStyledAttributes(attrs, R.styleable.VButton, defStyleAttr, defStyleRes);
        } else {
            ta = ResMapManager.obtainTypedArray(baseContext, attrs, R.styleable.VButton, defStyleAttr, defStyleRes);
        }

        // Global theme handling needs both the original context and vAutoApplyTheme, which
        // defaults to true.
        boolean enableGlobalTheme = useOriginalContext && ta.getBoolean(R.styleable.VButton_vAutoApplyTheme, true);
        this.rightIcon = ta.getBoolean(R.styleable.VButton_vIsRightIcon, false);
        this.followNightSystemColor = ta.getBoolean(R.styleable.VButton_vFollowNightSystemColor, false);
        this.limitFontSize = ta.getInt(R.styleable.VButton_vlimitFontSize, -1);
        this.pressScaleX = ta.getFloat(R.styleable.VButton_scaleX, 0.9F);
        this.pressScaleY = ta.getFloat(R.styleable.VButton_scaleY, 0.9F);
        this.maxWidth = ta.getDimension(R.styleable.VButton_android_maxWidth, -1.0F);
        this.enabledAlpha = ta.getFloat(R.styleable.VButton_android_alpha, 1.0F);
        // The default stroke is 3dp and the pressed stroke 2dp, both converted with the helper's
        // context density.
        this.currentStrokeWidth = this.strokeWidth = (float)ta.getDimensionPixelSize(R.styleable.VButton_strokeWidth, this.dpToPx(this.context, 3.0F));
        this.strokeScaleWidth = (float)ta.getDimensionPixelSize(R.styleable.VButton_strokeScaleWidth, this.dpToPx(this.context, 2.0F));
        this.defaultFillet = ta.getDimensionPixelSize(R.styleable.VButton_fillet, this.filletMaxPx);
        this.currentFillet = this.defaultFillet;
        this.maxLines = ta.getInt(R.styleable.VButton_android_maxLines, 2);
        this.subTextColor = ta.getColor(R.styleable.VButton_vSubTextColor, this.context.getResources().getColor(ButtonColorRes.getSubTextColor()));
        if (this.titleView != null) {
            this.titleView.setMaxLines(this.maxLines);
            if (ta.hasValue(R.styleable.VButton_android_singleLine)) {
                this.titleView.setSingleLine(ta.getBoolean(R.styleable.VButton_android_singleLine, false));
            }

            if (ta.hasValue(R.styleable.VButton_android_marqueeRepeatLimit)) {
                this.titleView.setMarqueeRepeatLimit(ta.getInt(R.styleable.VButton_android_marqueeRepeatLimit, -1));
            }

            if (ta.hasValue(R.styleable.VButton_android_focusable)) {
                this.titleView.setFocusable(ta.getBoolean(R.styleable.VButton_android_focusable, false));
            }

            if (ta.hasValue(R.styleable.VButton_android_focusable)) {
                this.titleView.setFocusableInTouchMode(ta.getBoolean(R.styleable.VButton_android_focusableInTouchMode, false));
            }

            if (ta.hasValue(R.styleable.VButton_android_ellipsize)) {
                // The attribute integers map 1 to START, 2 to MIDDLE, 3 to END and 4 to MARQUEE.
                // Marquee also selects the title, because TextView only scrolls a selected or
                // focused marquee. Zero and unknown values leave the ellipsize unchanged.
                int ellipsize = ta.getInt(R.styleable.VButton_android_ellipsize, 0);
                switch(ellipsize) {
                    case 0:
                    default:
                        break;
                    case 1:
                        this.titleView.setEllipsize(TextUtils.TruncateAt.START);
                        break;
                    case 2:
                        this.titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        break;
                    case 3:
                        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
                        break;
                    case 4:
                        this.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        this.titleView.setSelected(true);
                }
            }
        }

        // When isOverSeas reports false, the ROM version is below 13 and no fillet attribute
        // changed the 30dp default, the fillet becomes 12dp and a minimum height above 40dp is
        // lowered to 40dp. This runs before the corners are read, so all four inherit 12dp.
        if (!ReflectionUtils.isOverSeas() && RomVersionUtils.getRomVersion(this.context) < 13.0F && this.defaultFillet == this.filletMaxPx) {
            this.currentFillet = this.dpToPx(this.context, 12.0F);
            this.defaultFillet = this.currentFillet;
            if (this.rootView.getMinimumHeight() > this.dpToPx(this.context, 40.0F)) {
                this.setMinimumHeight(this.dpToPx(this.context, 40.0F));
            }
        }

        // Each corner falls back to the fillet. Every value is copied into its default field so
        // updateRadii and updateCornerRadius can map and restore it later.
        this.leftTopRadius = ta.getDimensionPixelSize(R.styleable.VButton_vLeftTopRadius, this.defaultFillet);
        this.defaultLeftTopRadius = this.leftTopRadius;
        this.leftBottomRadius = ta.getDimensionPixelSize(R.styleable.VButton_vLeftBottomRadius, this.defaultFillet);
        this.defaultLeftBottomRadius = this.leftBottomRadius;
        this.rightTopRadius = ta.getDimensionPixelSize(R.styleable.VButton_vRightTopRadius, this.defaultFillet);
        this.defaultRightTopRadius = this.rightTopRadius;
        this.rightBottomRadius = ta.getDimensionPixelSize(R.styleable.VButton_vRightBottomRadius, this.defaultFillet);
        this.defaultRightBottomRadius = this.rightBottomRadius;
        DebugLog.logDebugWithTag("vbutton_5.0.0.7", this.getTitleView().getText() + "======mDefaultLeftTopRadius+" + this.defaultLeftTopRadius + ",mDefaultLeftBottomRadius=" + this.defaultLeftBottomRadius + ",mDefaultRightTopRadius=" + this.defaultRightTopRadius + ",mDefaultRightBottomRadius=" + this.defaultRightBottomRadius);

        this.strokeColorResId = ta.getResourceId(R.styleable.VButton_strokeColor, 0);
        this.drawType = ta.getInt(R.styleable.VButton_drawType, this.drawType);
        // The main color depends on isOverSeas. In that case a text-type button (drawType 1) takes
        // the text-button resource and others take the main-color resource. Otherwise the theme's
        // main color is used.
        if (ReflectionUtils.isOverSeas()) {
            if (this.drawType == 1) {
                this.mainColor = this.context.getResources().getColor(ButtonColorRes.getTextButtonColor());
            } else {
                this.mainColor = this.context.getResources().getColor(ButtonColorRes.getMainColor());
            }
        } else {
            this.mainColor = VThemeIconUtils.getThemeMainColor(this.context);
        }

        // Under the global theme the main color is the fixed resource. Otherwise the
        // "torviria.button.main_color" theme key may override the value just computed.
        this.mainColor = enableGlobalTheme ? this.context.getResources().getColor(ButtonColorRes.getMainColor()) : VThemeIconUtils.getThemeColor(this.context, "torviria.button.main_color", this.mainColor);
        this.strokeColor = enableGlobalTheme ? this.mainColor : ta.getColor(R.styleable.VButton_strokeColor, this.mainColor);
        this.displayStrokeColor = this.strokeColor;
        this.baseFillColor = ta.getColor(R.styleable.VButton_fillColor, this.mainColor);
        this.currentFillColor = this.baseFillColor;
        // Under the global theme, a fill that is not the gray, tertiary or secondary fill resource
        // is forced to the main color, so only those neutral fills survive from the attributes.
        if (enableGlobalTheme && this.currentFillColor != this.context.getResources().getColor(ButtonColorRes.getGrayFillColor()) && this.baseFillColor != this.context.getResources().getColor(ButtonColorRes.getTertiaryFillColor()) && this.baseFillColor != this.context.getResources().getColor(ButtonColorRes.getSecondaryFillColor())) {
            this.baseFillColor = this.mainColor;
            this.currentFillColor = this.baseFillColor;
        }

        this.fillColorResId = ta.getResourceId(R.styleable.VButton_fillColor, 0);
        this.enableAnim = ta.getBoolean(R.styleable.VButton_enableAnim, true);
        // The defaults are weight 75 for the title and 70 for the subtitle. The values go to
        // FontWeightUtils unchanged.
        this.setTitleFontWeight(ta.getInteger(R.styleable.VButton_fontWeight, 75));
        this.setSubTextFontWeight(ta.getInteger(R.styleable.VButton_subFontWeight, 70));
        this.iconMargin = ta.getDimensionPixelSize(R.styleable.VButton_vbuttonIconMargin, this.dpToPx(this.context, 8.0F));
        this.iconSize = ta.getDimensionPixelSize(R.styleable.VButton_iconSize, -1);
        // The fallback of 16 is a raw pixel count, because getDimensionPixelSize returns its
        // default unconverted. The same size is set on the title in pixels.
        this.textSize = (float)ta.getDimensionPixelSize(R.styleable.VButton_android_textSize, 16);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)ta.getDimensionPixelSize(R.styleable.VButton_android_textSize, 16));
        // Must come after textSize and the title's size are set, because the limited size is
        // computed from textSize and written back to the title.
        this.updateFontScale();
        this.titleView.setIncludeFontPadding(ta.getBoolean(R.styleable.VButton_android_includeFontPadding, true));
        // For Chinese language locales, font padding is switched off whatever the attribute says.
        if (TextUtils.equals(this.context.getResources().getConfiguration().locale.getLanguage(), "zh")) {
            this.titleView.setIncludeFontPadding(false);
        }

        // When the ROM is below 14, the button is not text-type and isOverSeas is false, the
        // attribute defaults to 1, but only at ROM 13.5 or lower; between 13.5 and 14 animType
        // keeps its previous value. In every other case the attribute defaults to 2.
        if (!(RomVersionUtils.getRomVersion(this.context) >= 14.0F) && this.drawType != 1 && !ReflectionUtils.isOverSeas()) {
            if (RomVersionUtils.getRomVersion(this.context) <= 13.5F && this.drawType != 1) {
                this.animType = ta.getInt(R.styleable.VButton_vButtonAnimType, 1);
            }
        } else {
            this.animType = ta.getInt(R.styleable.VButton_vButtonAnimType, 2);
        }

        // A layout resource is inflated and used as a custom icon view, and any other resource
        // type is loaded as a drawable. If inflating or lookup throws, it falls back to the
        // drawable.
        this.iconResId = ta.getResourceId(R.styleable.VButton_icon, 0);
        if (this.iconResId != 0) {
            try {
                String resTypeName = this.context.getResources().getResourceTypeName(this.iconResId);
                if ("layout".equals(resTypeName)) {
                    LayoutInflater inflater = LayoutInflater.from(this.context);
                    this.setCustomIconView(inflater.inflate(this.iconResId, (ViewGroup)null, false));
                } else {
                    this.setIconDrawable(ta.getDrawable(R.styleable.VButton_icon));
                }
            } catch (Exception e) {
                if (DebugLog.debugMode) {
                    DebugLog.logException("vbutton_5.0.0.7", "setCustomIconView error " + this.context.getResources().getResourceName(this.iconResId), e);
                }

                this.setIconDrawable(ta.getDrawable(R.styleable.VButton_icon));
            }
        }

        // Text and subtext are set after the icon, so updateIconLayout sees both visibilities when
        // it sets the margins.
        this.setText(ta.getString(R.styleable.VButton_android_text));
        this.setSubText(ta.getString(R.styleable.VButton_vSubText));
        this.dialogButton = ta.getBoolean(R.styleable.VButton_isDialogButton, false);
        // Dialog buttons get 1dp of extra bottom padding on the title.
        if (this.dialogButton) {
            this.titleView.setPadding(this.titleView.getPaddingLeft(), this.titleView.getPaddingTop(), this.titleView.getPaddingRight(), this.titleView.getPaddingBottom() + ColorResolver.dp2Px(1.0F));
        }

        this.textColorResId = ta.getResourceId(R.styleable.VButton_android_textColor, 0);
        int defaultTextColor = this.context.getResources().getColor(ButtonColorRes.getDefaultTextColor());
        if (this.drawType == 1) {
            defaultTextColor = this.context.getResources().getColor(ButtonColorRes.getTextButtonColor());
        }

        // Dialog buttons default to the main color, text buttons to the text-button color, and
        // others to the default text color. The "torviria.button.text_color" theme key can
        // override each.
        int themeTextColor = VThemeIconUtils.getThemeColor(this.context, "torviria.button.text_color", this.dialogButton ? this.mainColor : defaultTextColor);
        // The default text color is the theme key's value, which itself falls back to the main
        // color for dialog buttons. An explicit textColor attribute wins over both.
        this.textColor = ta.getColor(R.styleable.VButton_android_textColor, themeTextColor);
        this.currentTextColor = this.textColor;
        // Under the global theme, text colors other than the secondary, tertiary or default text
        // resources are replaced by the type's default text color.
        if (enableGlobalTheme && this.currentTextColor != this.context.getResources().getColor(ButtonColorRes.getSecondaryTextColor()) && this.textColor != this.context.getResources().getColor(ButtonColorRes.getTertiaryTextColor()) && this.textColor != this.context.getResources().getColor(ButtonColorRes.getDefaultTextColor())) {
            this.textColor = defaultTextColor;
            this.currentTextColor = defaultTextColor;
        }

        this.setTextColor(this.textColor);
        this.setSubTextColor(this.subTextColor);
        this.followColor = ta.getBoolean(R.styleable.VButton_followColor, VThemeIconUtils.getFollowSystemColor());
        this.followFillet = ta.getBoolean(R.styleable.VButton_followFillet, VThemeIconUtils.getFollowSystemFillet());
        this.followColorAlpha = ta.getBoolean(R.styleable.VButton_vfollowColorAlpha, true);
        this.rootView.setEnabled(ta.getBoolean(R.styleable.VButton_android_enabled, true));
        // The selected fill defaults to 0, a fully transparent color, and the selected text
        // defaults to the main color. The Source copies taken next are the inputs for every later
        // system color pass.
        this.stateDefaultFillColor = ta.getColor(R.styleable.VButton_stateButtonDefaultColor, this.baseFillColor);
        this.stateSelectedFillColor = ta.getColor(R.styleable.VButton_stateButtonSelectedColor, 0);
        this.stateDefaultTextColor = ta.getColor(R.styleable.VButton_stateButtonDefaultTextColor, this.textColor);
        this.stateSelectedTextColor = ta.getColor(R.styleable.VButton_stateButtonSelectedTextColor, this.mainColor);
        this.stateDefaultFillColorSource = this.stateDefaultFillColor;
        this.stateSelectedFillColorSource = this.stateSelectedFillColor;
        this.stateDefaultTextColorSource = this.stateDefaultTextColor;
        this.stateSelectedTextColorSource = this.stateSelectedTextColor;
        // A state button starts in its unselected colors. Both setters run so the title and the
        // fill reflect them immediately.
        if (this.animType == 5) {
            this.baseFillColor = this.stateDefaultFillColorSource;
            this.currentFillColor = this.baseFillColor;
            this.currentTextColor = this.stateDefaultTextColorSource;
            this.textColor = this.currentTextColor;
            this.setTextColor(this.currentTextColor);
            this.setFillColor(this.currentFillColor);
        }

        // Read after the colors are settled, so initStateButton at the end can switch a
        // default-selected state button into its selected colors.
        this.defaultSelected = ta.getBoolean(R.styleable.VButton_stateButtonDefaultSelected, false);
        this.interceptFastClick = ta.getBoolean(R.styleable.VButton_isInterceptFastClick, false);
        this.interceptStateColorComp = ta.getBoolean(R.styleable.VButton_isInterceptStateColorComp, false);
        this.coverCn = ta.getBoolean(R.styleable.VButton_vIsCoverCN, false);
        this.gravity = ta.getInt(R.styleable.VButton_android_gravity, -1);
        ta.recycle();
        // ViewGroups skip their own drawing by default. This lets a LinearLayout root reach the
        // drawing code.
        this.rootView.setWillNotDraw(false);
        this.initStateButton();
        this.setupMarqueeTouch(this.coverCn);
        this.onUpdate();
        // Move the icon after the text container
        if (this.rightIcon && rootView instanceof LinearLayout) {
            View view = ((LinearLayout) rootView).getChildAt(0);
            View iconView = ((LinearLayout) rootView).getChildAt(1);
            ((LinearLayout) rootView).removeViewAt(0);
            ((LinearLayout) rootView).removeViewAt(0);
            ((LinearLayout) rootView).addView(iconView, 0);
            ((LinearLayout) rootView).addView(view, 1);
        }
        // Applied last so an explicit gravity attribute overrides the CENTER gravity setView set.
        if (gravity != -1 && rootView instanceof LinearLayout) {
            ((LinearLayout) rootView).setGravity(gravity);
        }
    }

    /**
     * With a size limit, the title size is computed as textSize / current fontScale × limited
     * scale. For example, 32 px at fontScale 2.0 with a limit of 1.3 gives 16 × 1.3 = 20.8 px. The
     * configuration is switched to the limited scale only while setting the size, then restored.
     * Without a limit, fontScale stays at its initial 1.0.
     */
    public void updateFontScale() {
        if (this.limitFontSize != -1) {
            Configuration configuration = this.context.getResources().getConfiguration();
            this.resources = this.context.getResources();
            this.fontScale = configuration.fontScale;
            float pixelSize = this.textSize / configuration.fontScale;
            float newFontSize = FontSizeLimitUtils.getLimitFontScale(this.context, this.limitFontSize);
            float tSize = pixelSize * newFontSize;
            configuration.fontScale = newFontSize;
            this.resources.updateConfiguration(configuration, this.resources.getDisplayMetrics());
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tSize);
            configuration = this.context.getResources().getConfiguration();
            configuration.fontScale = this.fontScale;
            this.resources.updateConfiguration(configuration, this.resources.getDisplayMetrics());
        }

        // A scaled font or an enlarged display turns a button whose left-top matches its
        // right-bottom and whose left-bottom is still 30dp into a pill, with every corner and the
        // fillet set to 100dp. Without a size limit, only the density test can trigger this.
        if ((this.fontScale != 1.0F || this.isDensityScaled()) && this.leftTopRadius == this.rightBottomRadius && this.leftBottomRadius == this.filletMaxPx) {
            this.currentFillet = ColorResolver.dp2Px(100.0F);
            this.leftBottomRadius = this.currentFillet;
            this.leftTopRadius = this.currentFillet;
            this.rightTopRadius = this.currentFillet;
            this.rightBottomRadius = this.currentFillet;
        }

    }

    /**
     * Runs at every draw, so the pressed alpha follows night mode changes (0.4 at night, 0.3 by
     * day) until setPressedAlpha fixes it.
     */
    protected void updatePressedAlpha() {
        if (!this.alphaOverridden) {
            this.pressedAlpha = VThemeIconUtils.isNightMode(this.context) ? 0.4F : 0.3F;
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setView(View view) {
        this.rootView = view;
        if (rootView instanceof LinearLayout) {
            ((LinearLayout) rootView).setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout) rootView).setGravity(Gravity.CENTER);

            if (iconView == null) {
                iconView = new ImageView(((LinearLayout) rootView).getContext());
                iconView.setId(R.id.vbutton_icon);
                iconView.setVisibility(View.GONE);
                LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                try {
                    if (iconView != null) {
                        ((LinearLayout) rootView).addView(iconView, iconLayoutParams);
                    }
                } catch (Exception e) {
                    DebugLog.logDebugWithTag(TAG, "mIconView init error:" + e.toString());
                }
            }

            if (titleContainer == null) {
                titleContainer = new LinearLayout(((LinearLayout) rootView).getContext());
                titleContainer.setOrientation(LinearLayout.VERTICAL);
                titleContainer.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams titleContainerParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout) rootView).addView(titleContainer, titleContainerParams);
            }

            if (titleView == null) {
                titleView = new TextView(((LinearLayout) rootView).getContext());
                titleView.setMaxLines(TITLE_MAX_LINE);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setId(R.id.vbutton_title);
                titleView.setVisibility(View.GONE);
                titleView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                titleContainer.addView(titleView, titleLayoutParams);
            }

            if (subTitleView == null) {
                subTitleView = new TextView(((LinearLayout) rootView).getContext());
                subTitleView.setMaxLines(1);
                subTitleView.setEllipsize(TextUtils.TruncateAt.END);
                subTitleView.setId(R.id.vbutton_sub_title);
                subTitleView.setVisibility(View.GONE);
                subTitleView.setGravity(Gravity.CENTER);
                subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                subTitleView.setFocusableInTouchMode(false);
                subTitleView.setFocusable(false);
                subTitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                LinearLayout.LayoutParams subTitleLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                subTitleLayoutParams.topMargin = ColorResolver.dp2Px(2.0f);
                titleContainer.addView(subTitleView, subTitleLayoutParams);
            }
        } else if (view instanceof Button) {
            this.titleView = (TextView) view;
        }

        this.setupAccessibility();
    }

    /**
     * The new color is applied to the title and returned when the fill is visible and the button
     * is not text-type (or defaultColor differs from the default state text color), and the
     * source's RGB, alpha ignored, is not white, #333333 or black. For example, a source of
     * 0xFF1E88E5 takes the new color, while a white source returns defaultColor.
     */
    protected int chooseTextColor(int color, int sourceColor, int defaultColor) {
        if ((Color.alpha(this.baseFillColor) != 0 && this.getDrawType() != 1 || defaultColor != this.stateDefaultTextColor) && Color.rgb(Color.red(sourceColor), Color.green(sourceColor), Color.blue(sourceColor)) != Color.parseColor("#ffffff") && Color.rgb(Color.red(sourceColor), Color.green(sourceColor), Color.blue(sourceColor)) != Color.parseColor("#333333") && Color.rgb(Color.red(sourceColor), Color.green(sourceColor), Color.blue(sourceColor)) != Color.parseColor("#000000")) {
            this.applyTextColor(this.titleView, color);
            return color;
        }
        return defaultColor;
    }

    /**
     * Switches the current colors to the selected state only when the button is selected by
     * default and is a state button. It never switches back to the unselected colors.
     */
    protected void initStateButton() {
        if (DebugLog.debugMode) {
            DebugLog.logDebugWithTag("vbutton_5.0.0.7", "initStateButton mIsDefaultSelected=" + this.defaultSelected + ",text=" + this.getTitleView().getText());
        }

        if (this.defaultSelected && this.animType == 5) {
            this.currentFillColor = this.stateSelectedFillColor;
            this.currentTextColor = this.stateSelectedTextColor;
            this.applyTextColor(this.titleView, this.currentTextColor);
        }

    }

    /**
     * The same test as chooseTextColor, but it returns colors[2] without touching the title view.
     */
    protected int getStateColor(int[] colors, int sourceColor, int defaultColor) {
        if ((Color.alpha(this.baseFillColor) != 0 && this.getDrawType() != 1 || defaultColor != this.stateDefaultTextColor) && Color.rgb(Color.red(sourceColor), Color.green(sourceColor), Color.blue(sourceColor)) != Color.parseColor("#ffffff") && Color.rgb(Color.red(sourceColor), Color.green(sourceColor), Color.blue(sourceColor)) != Color.parseColor("#333333") && Color.rgb(Color.red(sourceColor), Color.green(sourceColor), Color.blue(sourceColor)) != Color.parseColor("#000000")) {
            return colors[2];
        }
        return defaultColor;
    }

    /**
     * A state button's title is forced to one line with an end ellipsis. The touch listener is
     * installed when the locale country is not CN and the root is a LinearLayout, or whenever
     * coverCn is true. On each down event it switches the title to a three-repeat marquee and
     * requests focus. Returning false lets normal click handling continue.
     */
    public void setupMarqueeTouch(boolean coverCn) {
        if (this.animType == 5 && this.titleView != null) {
            this.titleView.setMaxLines(1);
            this.titleView.setEllipsize(TextUtils.TruncateAt.END);
            if (!TextUtils.equals(this.context.getResources().getConfiguration().locale.getCountry(), "CN") && rootView instanceof LinearLayout || coverCn) {
                this.rootView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == 0) {
                            AbsButtonHelper.this.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            AbsButtonHelper.this.titleView.setMarqueeRepeatLimit(3);
                            AbsButtonHelper.this.titleView.setFocusable(true);
                            AbsButtonHelper.this.titleView.setSingleLine(true);
                            AbsButtonHelper.this.titleView.setFocusableInTouchMode(true);
                            AbsButtonHelper.this.rootView.requestFocus();
                        }

                        return false;
                    }
                });
            }
        }

    }

    /**
     * For a non-neutral source, colors[1] is applied and returned. A white source on a white fill
     * also takes colors[1] when the system palette counts as black. Any other case returns
     * defaultColor unchanged.
     */
    protected int getNightStateColor(int[] colors, int sourceColor, int defaultColor, int fillColor) {
        if (Color.alpha(this.baseFillColor) != 0 && this.getDrawType() != 1 || defaultColor != this.stateDefaultTextColor) {
            if (Color.rgb(Color.red(sourceColor), Color.green(sourceColor), Color.blue(sourceColor)) != Color.parseColor("#ffffff") && Color.rgb(Color.red(sourceColor), Color.green(sourceColor), Color.blue(sourceColor)) != Color.parseColor("#333333") && Color.rgb(Color.red(sourceColor), Color.green(sourceColor), Color.blue(sourceColor)) != Color.parseColor("#000000")) {
                this.applyTextColor(this.titleView, colors[1]);
                return colors[1];
            }
            if (Color.rgb(Color.red(sourceColor), Color.green(sourceColor), Color.blue(sourceColor)) == Color.parseColor("#ffffff") && Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) == Color.parseColor("#ffffff") && Color.rgb(Color.red(sourceColor), Color.green(sourceColor), Color.blue(sourceColor)) != Color.parseColor("#000000") && VThemeIconUtils.isBlackSystemColor(colors)) {
                int color = colors[1];
                this.applyTextColor(this.titleView, color);
                return color;
            }
        }
        return defaultColor;
    }

    public boolean supportsStateColor() {
        return false;
    }

    /**
     * VThemeIconUtils.setSystemColor calls exactly one of the callbacks below, depending on follow
     * state, ROM and night mode. The last argument is 1 when night system colors are followed.
     * Corner radii are refreshed afterwards in every case.
     */
    public void refreshSystemColor() {
        if (DebugLog.debugMode) {
            DebugLog.logDebugWithTag("vbutton_5.0.0.7", "mFollowColor=" + this.followColor + ",getFollowSystemColor=" + VThemeIconUtils.getFollowSystemColor() + ",mFollowNightSystemColor=" + this.followNightSystemColor);
        }

        int romVer = VThemeIconUtils.getSystemColorMode();
        VThemeIconUtils.getSystemFilletLevel();
        VThemeIconUtils.setSystemColor(this.context, this.followColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setMyDynamicColor() {
                if (DebugLog.debugMode) {
                    DebugLog.logDebugWithTag("vbutton_5.0.0.7", "setMyDynamicColor");
                }

                AbsButtonHelper.this.applyDynamicColor();
            }

            @Override
            public void setMyDynamicColorNightMode() {
                if (DebugLog.debugMode) {
                    DebugLog.logDebugWithTag("vbutton_5.0.0.7", "setMyDynamicColorNightMode");
                }

                AbsButtonHelper.this.applyDynamicNightColor();
            }

            // colors[2] is the day accent. For state buttons, the selection is captured before
            // recomputing, because isSelected compares against stateSelectedFillColor, which is
            // about to change.
            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                if (DebugLog.debugMode) {
                    DebugLog.logDebugWithTag("vbutton_5.0.0.7", "setSystemColorByDayModeRom14");
                }

                AbsButtonHelper helper = AbsButtonHelper.this;
                if (helper.animType == 5) {
                    boolean selected = helper.isSelected();
                    helper.stateSelectedFillColor = helper.resolveDayColor(colors, helper.stateSelectedFillColorSource, helper.stateSelectedFillColor);
                    helper.stateDefaultFillColor = helper.resolveDayColor(colors, helper.stateDefaultFillColorSource, helper.stateDefaultFillColor);
                    helper.stateSelectedTextColor = helper.getStateColor(colors, helper.stateSelectedTextColorSource, helper.stateSelectedTextColor);
                    helper.stateDefaultTextColor = helper.getStateColor(colors, helper.stateDefaultTextColorSource, helper.stateDefaultTextColor);
                    if (selected) {
                        helper.currentFillColor = helper.stateSelectedFillColor;
                        helper.currentTextColor = helper.stateSelectedTextColor;
                    } else {
                        helper.currentFillColor = helper.stateDefaultFillColor;
                        helper.currentTextColor = helper.stateDefaultTextColor;
                    }

                    helper.initStateButton();
                    return;
                }

                // The stroke always takes the accent, and the fill does too unless its RGB is
                // white. The checks below then restore a transparent base, use colors[12] for the
                // gray fill, and turn translucent non-main fills into the accent at 10% when
                // followColorAlpha is set. Text that is not white, #333333 or black follows the
                // stroke.
                helper.strokeColor = colors[2];
                if (Color.rgb(Color.red(helper.currentFillColor), Color.green(helper.currentFillColor), Color.blue(helper.currentFillColor)) != Color.parseColor("#ffffff")) {
                    helper.currentFillColor = colors[2];
                }

                if (Color.alpha(helper.baseFillColor) == 0) {
                    helper.currentFillColor = helper.baseFillColor;
                } else if (helper.baseFillColor == helper.context.getResources().getColor(ButtonColorRes.getGrayFillColor())) {
                    helper.currentFillColor = colors[12];
                } else if (helper.baseFillColor != helper.context.getResources().getColor(ButtonColorRes.getMainColor()) && Color.alpha(helper.baseFillColor) != 255 && helper.followColorAlpha) {
                    helper.currentFillColor = helper.adjustAlpha(colors[2], 10);
                }

                if (Color.rgb(Color.red(helper.textColor), Color.green(helper.textColor), Color.blue(helper.textColor)) != Color.parseColor("#ffffff") && Color.rgb(Color.red(helper.textColor), Color.green(helper.textColor), Color.blue(helper.textColor)) != Color.parseColor("#333333") && Color.rgb(Color.red(helper.textColor), Color.green(helper.textColor), Color.blue(helper.textColor)) != Color.parseColor("#000000")) {
                    helper.applyTextColor(helper.titleView, helper.strokeColor);
                    helper.currentTextColor = helper.strokeColor;
                }

            }

            @Override
            public void setSystemColorNightModeRom14(int[] colorlist) {
                if (DebugLog.debugMode) {
                    DebugLog.logDebugWithTag("vbutton_5.0.0.7", "setSystemColorNightModeRom14");
                }

                AbsButtonHelper helper = AbsButtonHelper.this;
                if (helper.animType == 5) {
                    boolean selected = helper.isSelected();
                    helper.stateSelectedFillColor = helper.resolveNightColor(colorlist, helper.stateSelectedFillColorSource, helper.stateSelectedFillColor);
                    helper.stateDefaultFillColor = helper.resolveNightColor(colorlist, helper.stateDefaultFillColorSource, helper.stateDefaultFillColor);
                    helper.stateSelectedTextColor = helper.getNightStateColor(colorlist, helper.stateSelectedTextColorSource, helper.stateSelectedTextColor, helper.stateSelectedFillColor);
                    helper.stateDefaultTextColor = helper.getNightStateColor(colorlist, helper.stateDefaultTextColorSource, helper.stateDefaultTextColor, helper.stateDefaultFillColor);
                    if (selected) {
                        helper.currentFillColor = helper.stateSelectedFillColor;
                        helper.currentTextColor = helper.stateSelectedTextColor;
                    } else {
                        helper.currentFillColor = helper.stateDefaultFillColor;
                        helper.currentTextColor = helper.stateDefaultTextColor;
                    }

                    helper.initStateButton();
                    return;
                }

                helper.strokeColor = colorlist[1];
                if (Color.rgb(Color.red(helper.baseFillColor), Color.green(helper.baseFillColor), Color.blue(helper.baseFillColor)) != Color.parseColor("#ffffff")) {
                    helper.currentFillColor = colorlist[1];
                }

                if (Color.alpha(helper.baseFillColor) == 0) {
                    helper.currentFillColor = helper.baseFillColor;
                } else if (helper.baseFillColor == helper.context.getResources().getColor(ButtonColorRes.getGrayFillColor())) {
                    helper.currentFillColor = helper.adjustAlpha(colorlist[12], 12);
                } else if (helper.baseFillColor != helper.context.getResources().getColor(ButtonColorRes.getMainColor())) {
                    if (helper.baseFillColor != VThemeIconUtils.getDarkModeColor(helper.context.getResources().getColor(ButtonColorRes.getMainColor())) && helper.baseFillColor != VThemeIconUtils.getDarkModeColor(Color.parseColor("#579CF8")) && Color.alpha(helper.baseFillColor) != 255 && helper.followColorAlpha) {
                        if (VThemeIconUtils.isBlackSystemColor(colorlist)) {
                            helper.currentFillColor = helper.adjustAlpha(colorlist[1], 20);
                        } else {
                            helper.currentFillColor = helper.adjustAlpha(colorlist[2], 20);
                        }
                    }
                }

                if (Color.rgb(Color.red(helper.textColor), Color.green(helper.textColor), Color.blue(helper.textColor)) != Color.parseColor("#ffffff") && Color.rgb(Color.red(helper.textColor), Color.green(helper.textColor), Color.blue(helper.textColor)) != Color.parseColor("#333333") && Color.rgb(Color.red(helper.textColor), Color.green(helper.textColor), Color.blue(helper.textColor)) != Color.parseColor("#000000")) {
                    helper.applyTextColor(helper.titleView, helper.strokeColor);
                    helper.currentTextColor = helper.strokeColor;
                } else if (Color.rgb(Color.red(helper.textColor), Color.green(helper.textColor), Color.blue(helper.textColor)) == Color.parseColor("#ffffff") && Color.rgb(Color.red(helper.currentFillColor), Color.green(helper.currentFillColor), Color.blue(helper.currentFillColor)) == Color.parseColor("#ffffff") && Color.rgb(Color.red(helper.textColor), Color.green(helper.textColor), Color.blue(helper.textColor)) != Color.parseColor("#000000") && VThemeIconUtils.isBlackSystemColor(colorlist)) {
                    helper.currentTextColor = Color.parseColor("#000000");
                    helper.applyTextColor(helper.titleView, helper.currentTextColor);
                } else {
                    helper.currentTextColor = helper.textColor;
                }

            }

            @Override
            public void setSystemColorRom13AndLess(float version) {
                if (DebugLog.debugMode) {
                    DebugLog.logDebugWithTag("vbutton_5.0.0.7", "setSystemColorRom13AndLess");
                }

                // Uses the romVer captured before setSystemColor, then reapplies default
                // selection.
                AbsButtonHelper.this.updateColorRom13(romVer);
                AbsButtonHelper.this.initStateButton();
            }

            @Override
            public void setViewDefaultColor() {
                if (DebugLog.debugMode) {
                    DebugLog.logDebugWithTag("vbutton_5.0.0.7", "setViewDefaultColor");
                }

                AbsButtonHelper.this.applyDefaultColor();
            }
        }, this.followNightSystemColor ? 1 : 0);
        this.updateCornerRadius();
    }

    /**
     * Draws the gray track over the whole area first, then the progress part in the current fill
     * color. The progress width comes from the width field set by setWidth, not from the width
     * parameter, so setWidth must have run. On a Button root with white text, the fill alpha is
     * scaled by colorAlpha.
     */
    protected void drawDownloadProgress(Canvas canvas, int width, int height, boolean g2Corner) {
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStrokeWidth(0.0F);
        int fillColor = this.rootView instanceof Button && this.currentTextColor == Color.parseColor("#ffffff") ? this.withAlpha(this.currentFillColor, this.colorAlpha) : this.currentFillColor;
        if (this.currentTextColorList != null) {
            this.applyTextColorList(this.titleView, this.currentTextColorList);
        } else {
            this.applyTextColor(this.titleView, this.currentTextColor);
        }

        // Track background
        this.fillPaint.setColor(this.context.getResources().getColor(ButtonColorRes.getGrayFillColor()));
        this.drawPath.reset();
        int radius = this.leftTopRadius;
        int rightTopRadius = this.rightTopRadius;
        int rightBottomRadius = this.rightBottomRadius;
        int leftBottomRadius = this.leftBottomRadius;
        // Path.addRoundRect takes x and y radius pairs in the order top-left, top-right,
        // bottom-right, bottom-left.
        float[] radiusArray = new float[]{(float)radius, (float)radius, (float)rightTopRadius, (float)rightTopRadius, (float)rightBottomRadius, (float)rightBottomRadius, (float)leftBottomRadius, (float)leftBottomRadius};
        if (!g2Corner) {
            this.drawPath.addRoundRect(new RectF(0.0F, 0.0F, (float)width, (float)height), radiusArray, Path.Direction.CW);
        } else {
            this.drawPath = RoundRectPathUtils.getRoundRectPath(0.0F, 0.0F, (float)width, (float)height, this.currentFillet, radius != 0, rightTopRadius != 0, rightBottomRadius != 0, leftBottomRadius != 0);
        }

        canvas.drawPath(this.drawPath, this.fillPaint);
        // Progress part
        this.fillPaint.setColor(fillColor);
        this.drawPath.reset();
        radius = this.leftTopRadius;
        rightTopRadius = this.rightTopRadius;
        rightBottomRadius = this.rightBottomRadius;
        leftBottomRadius = this.leftBottomRadius;
        radiusArray = new float[]{(float)radius, (float)radius, (float)rightTopRadius, (float)rightTopRadius, (float)rightBottomRadius, (float)rightBottomRadius, (float)leftBottomRadius, (float)leftBottomRadius};
        float cWidth = (float)this.width * this.downloadProgress;
        // halfSide is the end-cap radius, limited to half the shorter side. For example, height 40
        // with a fillet of 60 gives min(60, 20) = 20.
        int halfSide = Math.min(this.currentFillet, Math.min(width, height) / 2);
        // Progress narrower than one full cap is drawn as the overlap of two circles. With
        // halfSide 20 and cWidth 10, the circles centred at x=20 and x=-10 intersect between x=0
        // and x=10. RTL mirrors both centres from the right edge. Zero progress skips this and
        // draws an empty-width rectangle.
        if (this.downloadProgress != 0.0F && cWidth < (float)(halfSide * 2)) {
            // Progress narrower than the rounded end: intersect two circles
            Path bigArcPath = new Path();
            Path smallArcPath = new Path();
            float bigArcLeft = this.rtl ? (float)(this.width - halfSide) : (float)halfSide;
            float arcTop = (float)(height / 2);
            float arcRadius = (float)halfSide;
            Path.Direction direction = Path.Direction.CW;
            bigArcPath.addCircle(bigArcLeft, arcTop, arcRadius, direction);
            smallArcPath.addCircle(this.rtl ? (float)this.width + (float)halfSide - cWidth : cWidth - arcRadius, arcTop, arcRadius, direction);
            this.clipPath.op(bigArcPath, smallArcPath, Path.Op.INTERSECT);
            canvas.drawPath(this.clipPath, this.fillPaint);
            return;
        }

        if (!g2Corner) {
            // Otherwise the progress is a rounded rectangle from the start edge to cWidth,
            // anchored at the right edge in RTL, with the same corner radii as the track.
            this.drawPath.addRoundRect(this.rtl ? new RectF((float)this.width - cWidth, 0.0F, (float)this.width, (float)height) : new RectF(0.0F, 0.0F, cWidth, (float)height), radiusArray, Path.Direction.CW);
        } else {
            this.drawPath = RoundRectPathUtils.getRoundRectPath(this.rtl ? (float)this.width - cWidth : 0.0F, 0.0F, this.rtl ? (float)this.width : cWidth, (float)height, this.currentFillet, this.leftTopRadius != 0, this.rightTopRadius != 0, this.rightBottomRadius != 0, this.leftBottomRadius != 0);
        }

        canvas.drawPath(this.drawPath, this.fillPaint);
    }

    public void drawButton(Canvas canvas, int width, int height, boolean smoothCorner) {
        this.updatePressedAlpha();
        float halfStroke = this.strokeWidth / 2.0F;
        // Smoothed paths are used only when the fillet is well below half the shorter side. For
        // example, with height 48 the threshold is 48 / 2.6 ≈ 18.46, so a fillet of 12 takes
        // RoundRectPathUtils and a fillet of 24 takes addRoundRect.
        boolean g2Corner = this.currentFillet < Math.min(width, height) / 2.6;
        if (this.drawType == 3) {
            this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.fillPaint.setStrokeWidth(0.0F);
            int fillColor = this.rootView instanceof Button && this.currentTextColor == Color.parseColor("#ffffff") ? this.withAlpha(this.currentFillColor, this.colorAlpha) : this.currentFillColor;
            if (this.currentTextColorList != null) {
                this.applyTextColorList(this.titleView, this.currentTextColorList);
            } else {
                this.applyTextColor(this.titleView, this.currentTextColor);
            }

            this.fillPaint.setColor(fillColor);
            this.drawPath.reset();
            boolean rtl = this.rtl;
            // In RTL, the left and right corners are swapped so the visual shape stays mirrored.
            float[] radiusArray = new float[]{rtl ? this.rightTopRadius : this.leftTopRadius, rtl ? this.rightTopRadius : this.leftTopRadius, rtl ? this.leftTopRadius : this.rightTopRadius, rtl ? this.leftTopRadius : this.rightTopRadius, rtl ? this.leftBottomRadius : this.rightBottomRadius, rtl ? this.leftBottomRadius : this.rightBottomRadius, rtl ? this.rightBottomRadius : this.leftBottomRadius, rtl ? this.rightBottomRadius : this.leftBottomRadius};
            if (!g2Corner) {
                this.drawPath.addRoundRect(new RectF(0.0F, 0.0F, (float)width, (float)height), radiusArray, Path.Direction.CW);
            } else {
                this.drawPath = rtl ? RoundRectPathUtils.getRoundRectPath(0.0F, 0.0F, (float)width, (float)height, this.currentFillet, this.rightTopRadius != 0, this.leftTopRadius != 0, this.defaultLeftBottomRadius != 0, this.rightBottomRadius != 0)
                        : RoundRectPathUtils.getRoundRectPath(0.0F, 0.0F, (float)width, (float)height, this.currentFillet, this.leftTopRadius != 0, this.rightTopRadius != 0, this.rightBottomRadius != 0, this.leftBottomRadius != 0);
            }

            canvas.drawPath(this.drawPath, this.fillPaint);
        }

        if (this.drawType == 2) {
            // An outline button uses its stroke color for the title as well, overriding the
            // current text color at every draw.
            int color = this.strokeColor;
            if (DebugLog.debugMode) {
                DebugLog.logDebugWithTag("vbutton_5.0.0.7", this.getTitleView().getText() + ",color=" + Integer.toHexString(color));
            }

            this.applyTextColor(this.titleView, color);
            this.fillPaint.setStyle(Paint.Style.STROKE);
            this.fillPaint.setStrokeWidth(this.currentStrokeWidth);
            this.fillPaint.setColor(color);
            // Before API 27 one uniform radius of fillet - 3 is drawn. From 27 on, per-corner
            // radii reduced by strokeInset are used. The rectangle is inset by half the resting
            // stroke width so the stroke stays inside the bounds.
            if (Build.VERSION.SDK_INT < 27) {
                int fillet = this.currentFillet;
                canvas.drawRoundRect(halfStroke, halfStroke, width - halfStroke, height - halfStroke, fillet - 3, fillet - 3, this.fillPaint);
            } else {
                this.drawPath.reset();
                int leftTop = this.leftTopRadius;
                int inset = this.strokeInset;
                int rightTop = this.rightTopRadius;
                int rightBottom = this.rightBottomRadius;
                int leftBottom = this.leftBottomRadius;
                float[] radiusArray = new float[]{leftTop - inset, leftTop - inset, rightTop - inset, rightTop - inset, rightBottom - inset, rightBottom - inset, leftBottom - inset, leftBottom - inset};
                if (!g2Corner) {
                    this.drawPath.addRoundRect(new RectF(halfStroke, halfStroke, width - halfStroke, height - halfStroke), radiusArray, Path.Direction.CW);
                } else {
                    this.drawPath = RoundRectPathUtils.getRoundRectPath(halfStroke, halfStroke, width - halfStroke, height - halfStroke, this.currentFillet, leftTop != 0, rightTop != 0, rightBottom != 0, leftBottom != 0);
                }

                canvas.drawPath(this.drawPath, this.fillPaint);
            }
        }

        // Text-type buttons draw nothing. They only reapply the current text color or color list.
        if (this.drawType == 1) {
            if (this.currentTextColorList != null) {
                this.applyTextColorList(this.titleView, this.currentTextColorList);
            } else {
                this.applyTextColor(this.titleView, this.currentTextColor);
            }
        }

        if (this.drawType == 4) {
            this.drawDownloadProgress(canvas, width, height, g2Corner);
        }
    }

    /**
     * Empty hooks reached through the dynamic-color callbacks of refreshSystemColor. They do
     * nothing here.
     */
    protected void applyDynamicColor() {
    }

    protected void applyDynamicNightColor() {
    }

    /**
     * Both the accessibility manager and touch exploration must be on. A missing manager counts as
     * off.
     */
    public boolean isAccessibilityTouchEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager)context.getSystemService("accessibility");
        boolean result = am != null && am.isEnabled() && am.isTouchExplorationEnabled();
        return result;
    }

    /**
     * A system primary color of -1 leaves everything unchanged. State buttons are resolved through
     * resolveFillColor and chooseTextColor with the selection kept.
     */
    protected void updateColorRom13(int romVer) {
        int color = VThemeIconUtils.getSystemPrimaryColor();
        if (DebugLog.debugMode) {
            DebugLog.logDebugWithTag("vbutton_5.0.0.7", "updateColorRom13 color=" + Integer.toHexString(color));
        }

        if (color != -1) {
            if (this.animType == 5) {
                boolean selected = this.isSelected();
                this.stateSelectedFillColor = this.resolveFillColor(color, this.stateSelectedFillColorSource, this.stateSelectedFillColor);
                this.stateDefaultFillColor = this.resolveFillColor(color, this.stateDefaultFillColorSource, this.stateDefaultFillColor);
                this.stateSelectedTextColor = this.chooseTextColor(color, this.stateSelectedTextColorSource, this.stateSelectedTextColor);
                this.stateDefaultTextColor = this.chooseTextColor(color, this.stateDefaultTextColorSource, this.stateDefaultTextColor);
                if (selected) {
                    this.currentFillColor = this.stateSelectedFillColor;
                    this.currentTextColor = this.stateSelectedTextColor;
                } else {
                    this.currentFillColor = this.stateDefaultFillColor;
                    this.currentTextColor = this.stateDefaultTextColor;
                }

                this.initStateButton();
                return;
            }

            // The stroke takes the system color. A transparent or gray fill is kept. A translucent
            // non-main fill becomes the color at 10% when followColorAlpha is set, and any other
            // non-white fill takes the color outright.
            this.strokeColor = color;
            if (Color.alpha(this.baseFillColor) != 0 && this.baseFillColor != this.context.getResources().getColor(ButtonColorRes.getGrayFillColor())) {
                if (this.baseFillColor != this.context.getResources().getColor(ButtonColorRes.getMainColor()) && Color.alpha(this.baseFillColor) != 255 && this.followColorAlpha) {
                    this.currentFillColor = this.adjustAlpha(color, 10);
                } else if (Color.rgb(Color.red(this.currentFillColor), Color.green(this.currentFillColor), Color.blue(this.currentFillColor)) != Color.parseColor("#ffffff")) {
                    this.currentFillColor = color;
                }
            }

            if (Color.rgb(Color.red(this.textColor), Color.green(this.textColor), Color.blue(this.textColor)) != Color.parseColor("#ffffff") && Color.rgb(Color.red(this.textColor), Color.green(this.textColor), Color.blue(this.textColor)) != Color.parseColor("#333333") && Color.rgb(Color.red(this.textColor), Color.green(this.textColor), Color.blue(this.textColor)) != Color.parseColor("#000000") && this.animType != 5) {
                this.applyTextColor(this.titleView, this.strokeColor);
                this.currentTextColor = this.strokeColor;
            }
        }

    }

    /**
     * Colors that came from resource IDs are reloaded, so they pick up configuration-specific
     * resources such as night values. Colors without an ID are recomputed from the theme keys only
     * while they still equal the old main color. The old main color is captured first, because
     * mainColor may be reassigned between the checks.
     */
    public void refreshColors() {
        DebugLog.logDebugWithTag("vbutton_5.0.0.7", this.getTitleView().getText() + "refreshNightModeColor");
        int currentButtonMainColor = this.mainColor;
        int buttonDefaultDialogColor = ReflectionUtils.isOverSeas() ? this.context.getResources().getColor(ButtonColorRes.getMainColor()) : VThemeIconUtils.getThemeMainColor(this.context);
        if (this.textColorResId != 0) {
            this.textColor = this.context.getResources().getColor(this.textColorResId);
            this.currentTextColor = this.textColor;
            if (DebugLog.debugMode) {
                DebugLog.logDebugWithTag("vbutton_5.0.0.7", this.getTitleView().getText() + " mDefaultTextColorResourceId=" + Integer.toHexString(this.textColor) + ",=" + this.context.getResources().getResourceName(this.textColorResId));
            }

            this.setTextColor(this.textColor);
        } else if (currentButtonMainColor == this.currentTextColor) {
            this.mainColor = VThemeIconUtils.getThemeColor(this.context, "torviria.button.main_color", buttonDefaultDialogColor);
            this.textColor = VThemeIconUtils.getThemeColor(this.context, "torviria.button.text_color", this.dialogButton ? this.mainColor : this.context.getResources().getColor(ButtonColorRes.getDefaultTextColor()));
            this.currentTextColor = this.textColor;
            if (DebugLog.debugMode) {
                DebugLog.logDebugWithTag("vbutton_5.0.0.7", this.getTitleView().getText() + " mTextColor=" + Integer.toHexString(this.currentTextColor) + ",mButtonMainColor=" + Integer.toHexString(this.mainColor) + ",isDialogButton=" + this.dialogButton);
            }

            this.setTextColor(this.textColor);
        }

        if (this.strokeColorResId != 0) {
            this.strokeColor = this.context.getResources().getColor(this.strokeColorResId);
            this.displayStrokeColor = this.strokeColor;
            this.setStrokeColor(this.strokeColor);
        } else if (currentButtonMainColor == this.displayStrokeColor) {
            this.mainColor = VThemeIconUtils.getThemeColor(this.context, "torviria.button.main_color", buttonDefaultDialogColor);
            this.strokeColor = this.mainColor;
            this.displayStrokeColor = this.mainColor;
            this.setStrokeColor(this.strokeColor);
        }

        if (this.iconResId != 0) {
            this.setIconResId(this.iconResId);
        }

        if (this.fillColorResId != 0) {
            this.setFillColor(this.context.getResources().getColor(this.fillColorResId));
        } else if (currentButtonMainColor == this.baseFillColor) {
            this.mainColor = VThemeIconUtils.getThemeColor(this.context, "torviria.button.main_color", buttonDefaultDialogColor);
            this.setFillColor(this.mainColor);
        }

        this.initStateButton();
    }

    /**
     * Only when followFillet is set are corners remapped by the system fillet level. Levels 0, 2
     * and 3 map the known default sizes (30, 23 and 12dp, or 18 and 8dp for state buttons) to
     * level-specific sizes. For example, level 2 turns 30dp into 42dp. Level 1 and unknown levels
     * restore the defaults.
     */
    public void updateCornerRadius() {
        int level = VThemeIconUtils.getSystemFilletLevel();
        if (DebugLog.debugMode) {
            DebugLog.logDebugWithTag("vbutton_5.0.0.7", this.getTitleView().getText() + " mDefaultFillet=" + this.defaultFillet + ",dp2Px(mContext,30)=" + this.filletMaxPx + ",level=" + level + ",mFollowFillet=" + this.followFillet);
        }

        if (this.followFillet) {
            switch (level) {
                case 0:
                    if (this.animType == 5) {
                        this.updateRadii(this.dpToPx(this.context, 18.0F), this.dpToPx(this.context, 6.0F));
                        this.updateRadii(this.dpToPx(this.context, 8.0F), this.dpToPx(this.context, 4.0F));
                    } else {
                        this.updateRadii(this.filletMaxPx, this.dpToPx(this.context, 10.0F));
                        this.updateRadii(this.dpToPx(this.context, 23.0F), this.dpToPx(this.context, 7.0F));
                        this.updateRadii(this.dpToPx(this.context, 12.0F), this.dpToPx(this.context, 4.0F));
                    }
                    break;
                case 1:
                default:
                    this.leftTopRadius = this.defaultLeftTopRadius;
                    this.leftBottomRadius = this.defaultLeftBottomRadius;
                    this.rightTopRadius = this.defaultRightTopRadius;
                    this.rightBottomRadius = this.defaultRightBottomRadius;
                    this.currentFillet = this.defaultFillet;
                    DebugLog.logDebugWithTag("vbutton_5.0.0.7", this.getTitleView().getText() + " mLeftTopRadius=" + this.leftTopRadius + ",mLeftBottomRadius=" + this.leftBottomRadius + ",mRightTopRadius=" + this.rightTopRadius + ",mRightBottomRadius=" + this.rightBottomRadius);
                    break;
                case 2:
                    if (this.animType == 5) {
                        this.updateRadii(this.dpToPx(this.context, 18.0F), this.dpToPx(this.context, 25.0F));
                        this.updateRadii(this.dpToPx(this.context, 8.0F), this.dpToPx(this.context, 11.0F));
                    } else {
                        this.updateRadii(this.filletMaxPx, this.dpToPx(this.context, 42.0F));
                        this.updateRadii(this.dpToPx(this.context, 23.0F), this.dpToPx(this.context, 32.0F));
                        this.updateRadii(this.dpToPx(this.context, 12.0F), this.dpToPx(this.context, 17.0F));
                    }
                    break;
                case 3:
                    if (this.animType == 5) {
                        this.updateRadii(this.dpToPx(this.context, 18.0F), this.dpToPx(this.context, 35.0F));
                        this.updateRadii(this.dpToPx(this.context, 8.0F), this.dpToPx(this.context, 16.0F));
                    } else {
                        this.updateRadii(this.filletMaxPx, this.dpToPx(this.context, 59.0F));
                        this.updateRadii(this.dpToPx(this.context, 23.0F), this.dpToPx(this.context, 45.0F));
                        this.updateRadii(this.dpToPx(this.context, 12.0F), this.dpToPx(this.context, 24.0F));
                    }
            }

            // A GradientDrawable background on the root, or failing that on the title, is mutated
            // so its own state can change, then given the fillet and set on the root.
            if (this.rootView != null && this.rootView.getBackground() instanceof GradientDrawable) {
                GradientDrawable gd = (GradientDrawable)this.rootView.getBackground().mutate();
                if (gd != null) {
                    gd.setCornerRadius((float)this.currentFillet);
                    this.rootView.setBackground(gd);
                }
            } else if (this.titleView != null && this.titleView.getBackground() instanceof GradientDrawable) {
                GradientDrawable gd = (GradientDrawable)this.titleView.getBackground().mutate();
                if (gd != null) {
                    gd.setCornerRadius((float)this.currentFillet);
                    this.rootView.setBackground(gd);
                }
            }
        }

        this.rootView.invalidate();
    }

    public void setAccessibilityInterval(long interval) {
        this.accessibilityInterval = interval;
    }

    /**
     * A custom icon's visibility replaces that of the icon view. With both icon and text visible,
     * the margin goes on the side facing the text. An icon alone gets its end margin cleared. An
     * iconSize of -1 keeps wrap_content. The custom icon receives the icon view's own LayoutParams
     * instance.
     */
    protected void updateIconLayout() {
        if (rootView instanceof LinearLayout) {
            boolean hasIcon = iconView.getVisibility() == View.VISIBLE;
            boolean hasText = titleView.getVisibility() == View.VISIBLE;

            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            if (customIconView != null) {
                hasIcon = customIconView.getVisibility() == View.VISIBLE;
            }

            if (hasIcon && hasText) {
                if (rightIcon) {
                    iconParams.setMarginStart(iconMargin);
                } else {
                    iconParams.setMarginEnd(iconMargin);
                }
            } else if (hasIcon) {
                iconParams.setMarginEnd(0);
            }

            if (iconSize != -1) {
                iconParams.height = iconSize;
                iconParams.width = iconSize;
            }

            iconView.setLayoutParams(iconParams);
            if (customIconView != null) {
                customIconView.setLayoutParams(iconParams);
            }
        }
    }

    public void setAnimType(@AnimType int animType) {
        this.animType = animType;
    }

    /**
     * Only the stored colors change. Draw types 1, 3 and 4 push the current color to the title at
     * the next draw.
     */
    public void setDefaultTextColor(@ColorInt int color) {
        this.textColor = color;
        this.currentTextColor = color;
    }

    public void setDefaultTextColorList(ColorStateList list) {
        this.textColorList = list;
        this.currentTextColorList = list;
    }

    public void setStateListener(AbsButtonHelper.ButtonStateListener listener) {
    }

    public void setIconMargin(int margin) {
        this.iconMargin = margin;
        this.updateIconLayout();
    }

    /**
     * The icon view is swapped out at its own child index, so the custom icon keeps the same
     * position.
     */
    public void setCustomIconView(View view) {
        this.customIconView = view;
        if (this.iconView != null && this.rootView instanceof LinearLayout) {
            int index = ((LinearLayout) this.rootView).indexOfChild(this.iconView);
            ((LinearLayout) this.rootView).removeView(this.iconView);
            ((LinearLayout) this.rootView).addView(this.customIconView, index);
        }

        this.updateIconLayout();
    }

    public void setEnabledAlpha(float alpha) {
        this.enabledAlpha = alpha;
    }

    public void setAccessibilityHint(String hint) {
        this.accessibilityHint = hint;
    }

    /**
     * VBaseButton titles receive the color through setTextColorInternal with false. Other
     * TextViews use setTextColor.
     */
    public void applyTextColor(TextView view, @ColorInt int color) {
        if (view instanceof VBaseButton) {
            ((VBaseButton)view).setTextColorInternal(color, false);
            return;
        }
        view.setTextColor(color);
    }

    public void setDrawType(int drawType) {
        if (this.drawType != drawType) {
            this.drawType = drawType;
            this.rootView.invalidate();
        }

    }

    public void applyTextColorList(TextView view, ColorStateList list) {
        if (view instanceof VBaseButton) {
            ((VBaseButton)view).setTextColorListInternal(list, false);
            return;
        }
        view.setTextColor(list);
    }

    public void setEnableAnimFlag(boolean enableAnim) {
        this.enableAnim = enableAnim;
    }

    /**
     * The animator is built once and reused, with 200 ms per press. While a release is running,
     * its current values become the start values and it is cancelled, so the press continues from
     * the same scale with no jump. For example, release at scaleX 0.95 gives a press from 0.95 to
     * pressScaleX. State buttons (animType 5) never animate.
     */
    public void startExpandAnimation() {
        if (this.animType != 5) {
            if (this.expandAnimator == null) {
                this.expandAnimator = new ValueAnimator();
                this.expandAnimator.setDuration(200L);
                this.expandAnimator.setInterpolator(expandInterpolator);
                this.expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Scaling pivots on the centre, and the stroke width is animated
                        // alongside. Alpha and shadow go through applyAnimatorValues only while
                        // the view is enabled.
                        if ((AbsButtonHelper.this.animType & 1) != 0) {
                            AbsButtonHelper.this.rootView.setPivotX((float)(AbsButtonHelper.this.rootView.getWidth() >> 1));
                            AbsButtonHelper.this.rootView.setPivotY((float)(AbsButtonHelper.this.rootView.getHeight() >> 1));
                            AbsButtonHelper.this.rootView.setScaleX((Float)animation.getAnimatedValue("scaleX"));
                            AbsButtonHelper.this.rootView.setScaleY((Float)animation.getAnimatedValue("scaleY"));
                            AbsButtonHelper.this.currentStrokeWidth = (Float)animation.getAnimatedValue("strokeWidth");
                        }

                        if ((AbsButtonHelper.this.animType & 2) != 0 && AbsButtonHelper.this.rootView.isEnabled()) {
                            AbsButtonHelper.this.applyAnimatorValues(animation);
                        }

                        AbsButtonHelper.this.animating = true;
                        AbsButtonHelper.this.rootView.invalidate();
                    }
                });
                this.expandAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        AbsButtonHelper.this.animating = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AbsButtonHelper.this.animating = false;
                    }
                });
            }

            float startStrokeWidth = this.strokeWidth;
            float startAlpha = this.getEndAlpha();
            float startScaleX;
            float startScaleY;
            int startShadowColor;
            // Continue from the state of a running release animation
            if (this.collapseAnimator != null && this.collapseAnimator.isRunning()) {
                startScaleX = (Float)this.collapseAnimator.getAnimatedValue("scaleX");
                startScaleY = (Float)this.collapseAnimator.getAnimatedValue("scaleY");
                startStrokeWidth = (Float)this.collapseAnimator.getAnimatedValue("strokeWidth");
                startAlpha = (Float)this.collapseAnimator.getAnimatedValue("alpha");
                startShadowColor = (Integer)this.collapseAnimator.getAnimatedValue("shadow");
                this.collapseAnimator.cancel();
            } else {
                startShadowColor = 16777215;
                startScaleY = 1.0F;
                startScaleX = 1.0F;
            }

            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", startScaleX, this.pressScaleX);
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", startScaleY, this.pressScaleY);
            PropertyValuesHolder strokeWidthHolder = PropertyValuesHolder.ofFloat("strokeWidth", startStrokeWidth, this.strokeScaleWidth);
            PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", startAlpha, 0.3F);
            // ArgbEvaluator blends the shadow color channel by channel. A plain int interpolation
            // would mix the packed bytes.
            PropertyValuesHolder shadowHolder = PropertyValuesHolder.ofInt("shadow", startShadowColor, this.shadowColor);
            shadowHolder.setEvaluator(new ArgbEvaluator());
            this.expandAnimator.setValues(scaleXHolder, scaleYHolder, strokeWidthHolder, alphaHolder, shadowHolder);
            this.expandAnimator.start();
        }
    }

    public void setPressedAlpha(float alpha) {
        this.pressedAlpha = alpha;
        this.alphaOverridden = true;
    }

    /**
     * Mirrors the press, over 250 ms: it returns scale to 1 and stroke to strokeWidth. It takes
     * over from a running press the same way, and otherwise starts from the fully pressed values.
     */
    public void startCollapseAnimation() {
        if (this.animType != 5) {
            if (this.collapseAnimator == null) {
                this.collapseAnimator = new ValueAnimator();
                this.collapseAnimator.setDuration(250L);
                this.collapseAnimator.setInterpolator(collapseInterpolator);
                this.collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if ((AbsButtonHelper.this.animType & 1) != 0) {
                            AbsButtonHelper.this.rootView.setPivotX((float)(AbsButtonHelper.this.rootView.getWidth() >> 1));
                            AbsButtonHelper.this.rootView.setPivotY((float)(AbsButtonHelper.this.rootView.getHeight() >> 1));
                            AbsButtonHelper.this.rootView.setScaleX((Float)animation.getAnimatedValue("scaleX"));
                            AbsButtonHelper.this.rootView.setScaleY((Float)animation.getAnimatedValue("scaleY"));
                            AbsButtonHelper.this.currentStrokeWidth = (Float)animation.getAnimatedValue("strokeWidth");
                        }

                        if ((AbsButtonHelper.this.animType & 2) != 0 && AbsButtonHelper.this.rootView.isEnabled()) {
                            AbsButtonHelper.this.applyAnimatorValues(animation);
                        }

                        AbsButtonHelper.this.animating = true;
                        AbsButtonHelper.this.rootView.invalidate();
                    }
                });
                this.collapseAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        AbsButtonHelper.this.animating = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AbsButtonHelper.this.animating = false;
                    }
                });
            }

            float startScaleX = this.pressScaleX;
            float startScaleY = this.pressScaleY;
            float startStrokeWidth = this.strokeScaleWidth;
            float startAlpha;
            int startShadowColor;
            // Continue from the state of a running press animation
            if (this.expandAnimator != null && this.expandAnimator.isRunning()) {
                startScaleX = (Float)this.expandAnimator.getAnimatedValue("scaleX");
                startScaleY = (Float)this.expandAnimator.getAnimatedValue("scaleY");
                startStrokeWidth = (Float)this.expandAnimator.getAnimatedValue("strokeWidth");
                startAlpha = (Float)this.expandAnimator.getAnimatedValue("alpha");
                startShadowColor = (Integer)this.expandAnimator.getAnimatedValue("shadow");
                this.expandAnimator.cancel();
            } else {
                startAlpha = 0.3F;
                startShadowColor = 11711154;
            }

            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", startScaleX, 1.0F);
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", startScaleY, 1.0F);
            PropertyValuesHolder strokeWidthHolder = PropertyValuesHolder.ofFloat("strokeWidth", startStrokeWidth, this.strokeWidth);
            PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", startAlpha, this.getEndAlpha());
            PropertyValuesHolder shadowHolder = PropertyValuesHolder.ofInt("shadow", startShadowColor, 16777215);
            shadowHolder.setEvaluator(new ArgbEvaluator());
            this.collapseAnimator.setValues(scaleXHolder, scaleYHolder, strokeWidthHolder, alphaHolder, shadowHolder);
            this.collapseAnimator.start();
        }
    }

    /**
     * Runs the onUpdate hook first. Disabled buttons use the pressed alpha as their dimmed level.
     */
    public void setAlphaForEnabled(boolean enabled) {
        this.onUpdate();
        this.rootView.setAlpha(enabled ? this.enabledAlpha : this.pressedAlpha);
        this.rootView.invalidate();
    }

    // Scales the color's alpha by percent (0-100)
    public int adjustAlpha(int originColor, int percent) {
        // The percent becomes an alpha from 0 to 255, then scales the existing alpha. For example,
        // 10% gives round(25.5) = 26, an opaque color ends with alpha 26, and a half-opaque alpha
        // of 128 ends with round(13.05) = 13.
        int alpha = (int)Math.round((double)percent * 2.55D);
        return Color.argb((int)Math.round((double)Color.alpha(originColor) * ((double)alpha / 255.0D)), Color.red(originColor), Color.green(originColor), Color.blue(originColor));
    }

    /**
     * A color equal to the current fill is ignored. Otherwise the base fill changes too, so later
     * theme passes treat this color as the button's chosen fill.
     */
    public void setFillColor(@ColorInt int fillColor) {
        if (this.currentFillColor != fillColor) {
            this.currentFillColor = fillColor;
            this.baseFillColor = fillColor;
            this.rootView.invalidate();
        }

    }

    /**
     * Sets every corner and every default to the same value, so later fillet levels and
     * updateRadii start from it. Passing the current fillet changes nothing.
     */
    public void setFillet(int value) {
        if (this.currentFillet != value) {
            this.currentFillet = value;
            this.leftBottomRadius = this.currentFillet;
            this.leftTopRadius = this.currentFillet;
            this.rightTopRadius = this.currentFillet;
            this.rightBottomRadius = this.currentFillet;
            this.defaultFillet = this.currentFillet;
            this.defaultLeftBottomRadius = this.leftBottomRadius;
            this.defaultLeftTopRadius = this.leftTopRadius;
            this.defaultRightTopRadius = this.rightTopRadius;
            this.defaultRightBottomRadius = this.rightBottomRadius;
            this.rootView.invalidate();
        }

    }

    /**
     * Only an actual change triggers a full refreshSystemColor pass, which also refreshes the
     * corner radii.
     */
    public void setFollowColor(boolean followColor) {
        if (this.followColor != followColor) {
            this.followColor = followColor;
            this.refreshSystemColor();
        }

    }

    protected void onUpdate() {
    }

    public void setFollowFillet(boolean followFillet) {
        if (this.followFillet != followFillet) {
            this.followFillet = followFillet;
            this.refreshSystemColor();
        }

    }

    public void cancelAccessibilityMessages() {
        if (this.accessibilityHandler != null) {
            this.accessibilityHandler.removeCallbacksAndMessages((Object)null);
        }

    }

    public void setFollowNightSystemColor(boolean followNightSystemColor) {
        this.followNightSystemColor = followNightSystemColor;
    }

    /**
     * Rounds to the nearest pixel. For example, density 2.75 × 3dp = 8.25 gives 8.
     */
    public int dpToPx(Context context, float dp) {
        return Math.round(context.getResources().getDisplayMetrics().density * dp);
    }

    public void setTitleFontWeight(int weight) {
        FontWeightUtils.applyFontWeight(this.titleView, weight);
    }

    /**
     * Also sets strokeColor to the given color as a side effect. A transparent or gray source
     * returns defaultColor. A translucent non-main source with followColorAlpha returns the color
     * at 10%, and any other source returns the color.
     */
    protected int resolveFillColor(int color, int sourceColor, int defaultColor) {
        this.strokeColor = color;
        if (Color.alpha(sourceColor) != 0 && sourceColor != this.context.getResources().getColor(ButtonColorRes.getGrayFillColor()) && sourceColor != this.context.getResources().getColor(ButtonColorRes.getGrayFillColor())) {
            if (sourceColor != this.context.getResources().getColor(ButtonColorRes.getMainColor()) && Color.alpha(sourceColor) != 255 && this.followColorAlpha) {
                return this.adjustAlpha(color, 10);
            } else {
                return color;
            }
        } else {
            return defaultColor;
        }
    }

    /**
     * -1 hides the icon and keeps the stored ID. Any other ID is remembered so refreshColors can
     * reload it. With no icon view (a Button root) the call does nothing.
     */
    public void setIconResId(@DrawableRes int resId) {
        if (this.iconView != null) {
            if (resId == -1) {
                this.iconView.setVisibility(View.GONE);
            } else {
                this.iconResId = resId;
                this.iconView.setVisibility(View.VISIBLE);
                this.iconView.setImageResource(resId);
            }

            this.updateIconLayout();
        }

    }

    /**
     * A transparent origin is kept. Gray, light or #1FFFFFFF fills map to colors[5] at 4% for
     * state buttons, or to colors[12] otherwise. Other fills take colors[2], at 10% when
     * translucent and non-main with followColorAlpha set. State buttons use 30% instead when
     * colors[2] equals -12304834.
     */
    protected int resolveDayColor(int[] colors, int originColor, int defaultColor) {
        int fillColor = colors[2];
        if (Color.alpha(originColor) == 0) {
            return originColor;
        } else if (originColor != this.context.getResources().getColor(ButtonColorRes.getGrayFillColor()) && originColor != this.context.getResources().getColor(ButtonColorRes.getLightFillColor()) && originColor != Color.parseColor("#1FFFFFFF")) {
            if (originColor != this.context.getResources().getColor(ButtonColorRes.getMainColor()) && Color.alpha(originColor) != 255 && this.followColorAlpha) {
                if (this.animType == 5 && colors[2] == -12304834) {
                    fillColor = this.adjustAlpha(colors[2], 30);
                } else {
                    fillColor = this.adjustAlpha(colors[2], 10);
                }

                return fillColor;
            } else {
                if (this.animType == 5 && colors[2] == -12304834) {
                    fillColor = this.adjustAlpha(colors[2], 30);
                }

                return fillColor;
            }
        } else {
            return this.animType == 5 ? this.adjustAlpha(colors[5], 4) : colors[12];
        }
    }

    public void setIconDrawable(Drawable drawable) {
        if (this.iconView != null) {
            if (drawable == null) {
                this.iconView.setVisibility(View.GONE);
            } else {
                this.iconView.setVisibility(View.VISIBLE);
                this.iconView.setImageDrawable(drawable);
            }

            this.updateIconLayout();
        }

    }

    /**
     * The night version: neutral fills become colors[12] at 12%. Translucent non-main fills take
     * colors[1] at 20% (30% for state buttons) on a black system palette, or colors[2] at 10%
     * otherwise. Opaque or main fills take colors[1], at 30% for state buttons on a black palette.
     */
    protected int resolveNightColor(int[] colors, int originColor, int defaultColor) {
        int fillColor = colors[1];
        if (Color.alpha(originColor) == 0) {
            return originColor;
        } else if (originColor != this.context.getResources().getColor(ButtonColorRes.getGrayFillColor()) && originColor != this.context.getResources().getColor(ButtonColorRes.getLightFillColor()) && originColor != Color.parseColor("#1FFFFFFF")) {
            if (originColor != this.context.getResources().getColor(ButtonColorRes.getMainColor()) && originColor != VThemeIconUtils.getDarkModeColor(this.context.getResources().getColor(ButtonColorRes.getMainColor())) && originColor != VThemeIconUtils.getDarkModeColor(Color.parseColor("#579CF8")) && Color.alpha(originColor) != 255 && this.followColorAlpha) {
                if (VThemeIconUtils.isBlackSystemColor(colors)) {
                    if (this.animType == 5) {
                        fillColor = this.adjustAlpha(colors[1], 30);
                    } else {
                        fillColor = this.adjustAlpha(colors[1], 20);
                    }
                } else {
                    fillColor = this.adjustAlpha(colors[2], 10);
                }

                return fillColor;
            } else {
                if (this.animType == 5 && VThemeIconUtils.isBlackSystemColor(colors)) {
                    fillColor = this.adjustAlpha(colors[1], 30);
                }

                return fillColor;
            }
        } else {
            return this.adjustAlpha(colors[12], 12);
        }
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
        this.updateIconLayout();
    }

    public int getAnimType() {
        return this.animType;
    }

    public void setInterceptStateColorComp(boolean interceptStateColorComp) {
        this.interceptStateColorComp = interceptStateColorComp;
    }

    public int getIconMargin() {
        return this.iconMargin;
    }

    /**
     * -1 turns the limit off without recomputing the title size, so the last limited size stays
     * until text size is set again.
     */
    public void setLimitFontSize(int limitFontSize) {
        this.limitFontSize = limitFontSize;
        if (limitFontSize != -1) {
            this.updateFontScale();
        }

    }

    public ImageView getIconView() {
        return iconView;
    }

    public void setCoverCn(boolean coverCn) {
        this.coverCn = coverCn;
        this.setupMarqueeTouch(coverCn);
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    @Deprecated
    public void setMaxHeight(int height) {
        if (this.titleView != null) {
            this.titleView.setMaxHeight(height);
        }

    }

    public int getCurrentTextColor() {
        return this.currentTextColor;
    }

    /**
     * Only the title view changes. The maxLines field read from the attributes keeps its old
     * value.
     */
    public void setMaxLines(int maxLines) {
        if (this.titleView != null) {
            this.titleView.setMaxLines(maxLines);
        }

    }

    /**
     * Stores the value as given. The deprecated setMaxWidth stores its int argument the same way,
     * without converting it to pixels.
     */
    public void setMaxWidthPx(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    protected void applyDefaultColor() {
        throw null;
    }

    protected void applyAnimatorValues(ValueAnimator animation) {
        throw null;
    }

    protected float getEndAlpha() {
        throw null;
    }

    public interface ButtonStateListener {
    }

    /**
     * A source-only marker on int parameters such as the one in setAnimType. It declares no
     * allowed values of its own.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawType {
    }
}
