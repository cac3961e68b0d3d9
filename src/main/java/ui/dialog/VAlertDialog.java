/*
 * Builds a themed AlertDialog through a wrapped AlertDialog.Builder. The fluent setters forward
 * title, description, buttons and listeners to the builder while setting bits in b. a() creates
 * the dialog, runs n() on it, installs q as its show listener and registers it with ConfigMonitor.
 * n() adjusts content padding and dim amount. o() restyles the three buttons from the destructive
 * and negativeStyle flags chosen in the constructor, then sets the list choice mode. Title and
 * description share one lazily inflated custom title view, so either may be set first.
 */
package ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.g_2;
import com.torviria.core.utils.h_2;
import com.torviria.core.utils.k_2;
import com.torviria.core.utils.n_2;
import com.torviria.core.utils.u_2;
import com.torviria.resmap.ConfigMonitor;
import com.torviria.resmap.attr.ParserUtil;
import com.torviria.widget.dialog.R;

public class VAlertDialog extends com.torviria.widget.dialog.a_2 {

    private AlertDialog.Builder builder = null;
    private boolean destructive = false; // 破坏性按钮样式（删除）
    private boolean negativeStyle = false; // 只有一个按钮的样式（两边隐藏）
    /**
     * Per-row checked state for a multi-choice list; o() checks rows from it and the click
     * listener writes each new state back into it.
     */
    private boolean[] checkedItems = null;
    /**
     * Latest title passed to m(), kept so that setDescription can copy it into the custom title
     * view when that view is first inflated.
     */
    private CharSequence title = null;
    private View titleView = null;
    /**
     * Told of each row click in a multi-choice list, with the row index and its new checked state;
     * when null, no click listener is installed.
     */
    private DialogInterface.OnMultiChoiceClickListener multiChoiceListener = null;

    /**
     * A themeResId of zero or below is a style code, not a theme: -3 and -6 mark the positive
     * button destructive, -2 and -5 select negativeStyle, and other such values set neither.
     * Example: -3 on a non-pad device sets destructive, then looks up the named alert style, and
     * the builder uses it when the lookup returns a positive id.
     */
    public VAlertDialog(Context context, int themeResId) {

        super(context, themeResId);
        a = 2;
        if (themeResId <= 0) {
            destructive = themeResId == -3 || themeResId == -6;
            negativeStyle = themeResId == -2 || themeResId == -5;
            if (!VivoUtils.isPad()) {
                // getIdentifier returns 0 when the style is absent, which keeps themeResId at or
                // below zero so the builder is made without a theme; on a pad the code value is
                // kept and the same happens.
                themeResId = c.getResources().getIdentifier("Theme.Vigour.Light.Dialog.Alert", "style", "vivo");
            }
        }
        if (themeResId > 0) {
            // Only a positive, real theme id is stored in d and handed to the builder.
            d = themeResId;
            builder = new AlertDialog.Builder(c, themeResId);
        } else {
            builder = new AlertDialog.Builder(c);
        }

    }

    /**
     * Reads the title layout from the VDialog attributes with the alert style as default, using
     * the built-in title layout when the attribute is unset; the TypedArray is recycled before
     * inflating, and the view is inflated with no parent so the builder can host it as a custom
     * title.
     */
    private void inflateTitleView() {
        TypedArray typedArray =
                c.obtainStyledAttributes(null,
                        R.styleable.VDialog,
                        0,
                        R.style.Vigour_VDialog_Alert);
        int dialogHapticTitleLayout = typedArray.getResourceId(R.styleable.VDialog_frameworkDialogTitleLayout, R.layout.torviria_dialog_title_view_rom12_0);
        typedArray.recycle();
        titleView = LayoutInflater.from(c).inflate(dialogHapticTitleLayout, null);
    }

    @Override
    public void n(Dialog dialog) {
        super.n(dialog);
        // Padding is adjusted only when e is present and e() returns false.
        if (e != null && !e()) {
            TypedArray typedArray =
                    c.obtainStyledAttributes(null,
                            R.styleable.VDialog,
                            0,
                            R.style.Vigour_VDialog_Alert);
            int topPaddingNoTitle = 0;
            int mBottomPaddingNoButton = 0;
            // With bit 0x2000 of b set the loading paddings are read, otherwise the content
            // paddings; either way the values passed on are dimension resource ids, not pixel
            // sizes.
            if ((b & 0x2000) == 0x2000){
                topPaddingNoTitle =typedArray.getResourceId(R.styleable.VDialog_dialogLoadingTopPaddingNoTitle, R.dimen.torviria_dialog_loading_padding_top_no_title);
                mBottomPaddingNoButton = typedArray.getResourceId(R.styleable.VDialog_dialogLoadingBottomPaddingNoButton, R.dimen.torviria_dialog_loading_content_padding_bottom_no_button);
            } else {
                topPaddingNoTitle = typedArray.getResourceId(R.styleable.VDialog_dialogContentTopPaddingNoTitle, R.dimen.torviria_dialog_center_content_padding_top_no_title);
                mBottomPaddingNoButton = typedArray.getResourceId(R.styleable.VDialog_dialogContentBottomPaddingNoButton, R.dimen.torviria_dialog_center_content_padding_bottom_no_button);
            }
            typedArray.recycle();
            int noDp = R.dimen.torviria_dialog_no_dp;
            // Left and right always get the zero-dp resource, the top gets it too when f() is true
            // and the no-title padding otherwise, and the bottom always gets the no-button
            // padding.
            ParserUtil.setViewPadding(e, noDp, f()?noDp:topPaddingNoTitle, noDp, mBottomPaddingNoButton);
        }
        // A dim amount already non-zero is left as it is; only zero is replaced, by 0.6 when
        // VThemeIconUtils.x(b()) is true and 0.3 otherwise.
        if (dialog.getWindow().getAttributes().dimAmount == 0) {
            // 调整默认遮罩背景色透明度
            dialog.getWindow().setDimAmount(VThemeIconUtils.x(b()) ? 0.6f : 0.3f);
        }
    }

    @Override
    public void o(Dialog dialog) {
        super.o(dialog);
        // Any exception while styling ends the remaining steps and is only logged below, so the
        // dialog keeps whatever was applied before it.
        try {
            if (dialog instanceof AlertDialog) {
                // When the OS check passes, a named highlight colour resource id is looked up; a
                // result of 0 means no override, and the theme colour is used instead.
                boolean isVueOS = VivoUtils.isVivoOs(c);
                int colorButtonTextColorHighlightInverse = 0;
                if (isVueOS) {
                    colorButtonTextColorHighlightInverse = g_2.a(c, "dialog_btn_text_normal_light", "color", "vivo");
                }
                // The first branch applies when n_2.c(b()) is 13 or more; below that only text
                // colours change and no background is set.
                if (n_2.c(b()) >= 13) {
                    // Theme colours are used only when VThemeIconUtils.v is set, no override
                    // colour was found, and k() and y() are not both true; otherwise fixed
                    // resource colours and backgrounds apply.
                    if (VThemeIconUtils.v && colorButtonTextColorHighlightInverse == 0 && (!VThemeIconUtils.k() || !VThemeIconUtils.y())) {
                        // With neither flag set, all three buttons share one text colour: the
                        // override colour when one was found, else this theme colour.
                        int themeColor = VThemeIconUtils.t(c);
                        // destructive wins over negativeStyle for the positive button, and in
                        // either case the negative and neutral buttons get the cancel colour.
                        if(negativeStyle || destructive) {
                            if (destructive) {
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(b().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setBackground(b().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_del));
                            } else {
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
                                // Only a GradientDrawable can take the stroke; any other drawable
                                // type is set as loaded, with its own outline.
                                Drawable torviria_alert_dialog_button_background_ok_rom13_0 = b().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_ok);
                                // 按钮描边颜色跟随按钮文字颜色
                                if(torviria_alert_dialog_button_background_ok_rom13_0 instanceof GradientDrawable) {
                                    ((GradientDrawable) torviria_alert_dialog_button_background_ok_rom13_0).setStroke(k_2.a(3.0f), themeColor);
                                }
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setBackground(torviria_alert_dialog_button_background_ok_rom13_0);
                            }
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(b().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(b().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                        } else {
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorButtonTextColorHighlightInverse != 0 ? c.getResources().getColor(colorButtonTextColorHighlightInverse) : themeColor);
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorButtonTextColorHighlightInverse != 0 ? c.getResources().getColor(colorButtonTextColorHighlightInverse) : themeColor);
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(colorButtonTextColorHighlightInverse != 0 ? c.getResources().getColor(colorButtonTextColorHighlightInverse) : themeColor);
                        }
                    } else {
                        // Here destructive and negativeStyle dialogs get fixed text colours and
                        // backgrounds with u_2.n applied to the positive button, while a plain
                        // dialog gets only u_2.m on its positive button and keeps its other
                        // colours.
                        if(negativeStyle || destructive) {
                            if (destructive) {
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(b().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setBackground(b().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_del));
                            } else {
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(b().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_ok));
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setBackground(b().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_ok));
                            }
                            u_2.n(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(b().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(b().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                        } else {
                            u_2.m(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
                        }
                    }
                } else {
                    // Below 13 the positive button takes the delete colour when destructive and
                    // the theme colour otherwise, even with negativeStyle set.
                    int themeColor = VThemeIconUtils.t(c);
                    if (destructive) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(b().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                    } else {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
                    }
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorButtonTextColorHighlightInverse != 0 ? c.getResources().getColor(colorButtonTextColorHighlightInverse) : themeColor);
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(colorButtonTextColorHighlightInverse != 0 ? c.getResources().getColor(colorButtonTextColorHighlightInverse) : themeColor);
                }
                // 多选列表
                if((b & 0x20000) == 0x20000) {
                    // Bit 0x20000 is tested before 0x40000, so with both set the list becomes
                    // multi-choice.
                    final AlertDialog alertDialog = (AlertDialog) dialog;
                    final ListView listView = alertDialog.getListView();
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    // The loop reads checkedItems.length, so the array must be non-null whenever
                    // bit 0x20000 is set, or the catch below ends styling; only true entries are
                    // applied, as rows start unchecked.
                    for (int i = 0; i < checkedItems.length; i++) {
                        boolean checked = checkedItems[i];
                        if (checked) {
                            listView.setItemChecked(i, checked);
                        }
                    }
                    // Without multiChoiceListener no click listener is added, and checkedItems
                    // then stays as first given.
                    if (multiChoiceListener != null) {
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (checkedItems != null) {
                                    // In multiple choice mode ListView toggles the row before
                                    // calling this listener, so isItemChecked already gives the
                                    // new state, which is stored before the listener is told.
                                    // Example: clicking unchecked row 2 sets checkedItems[2] to
                                    // true, then calls onClick(dialog, 2, true).
                                    checkedItems[position] = listView.isItemChecked(position);
                                }
                                multiChoiceListener.onClick(dialog, position, listView.isItemChecked(position));
                            }
                        });
                    }
                }
                // 单选列表
                else if((b & 0x40000) == 0x40000){
                    final AlertDialog alertDialog = (AlertDialog) dialog;
                    final ListView listView = alertDialog.getListView();
                    // Single-choice mode is set without checking any row or adding a click
                    // listener.
                    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                }
            }
        } catch (Throwable throwable) {
            h_2.c("error = " + throwable.toString());
        }
    }

    @Override
    public AlertDialog a() {
        // Each call creates a new dialog from the builder's current settings, and n() styles it
        // before it is returned.
        AlertDialog alertDialog = builder.create();
        n(alertDialog);
        alertDialog.setOnShowListener(q);
        ConfigMonitor.get().onDialogCreate(alertDialog);
        return alertDialog;
    }

    @Override
    public VAlertDialog g(int cancelResId, DialogInterface.OnClickListener cancelOnClickListener) {
        // Bit 0x200000 of b records a negative button; AlertDialog.Builder setters return the same
        // builder, so reassigning builder keeps it unchanged.
        b |= 0x200000;

        builder = builder.setNegativeButton(cancelResId, cancelOnClickListener);

        return this;
    }

    @Override
    public VAlertDialog h(DialogInterface.OnCancelListener onCancelListener) {
        // Listener setters only forward to the builder and set no bit of b.
        builder = builder.setOnCancelListener(onCancelListener);
        return this;
    }

    @Override
    public VAlertDialog j(DialogInterface.OnDismissListener onDismissListener) {
        builder = builder.setOnDismissListener(onDismissListener);
        return this;
    }

    @Override
    public VAlertDialog k(int okResId, DialogInterface.OnClickListener okOnClickListener) {
        // Bit 0x100000 of b records a positive button.
        b |= 0x100000;

        builder = builder.setPositiveButton(okResId, okOnClickListener);

        return this;
    }

    @Override
    public VAlertDialog l(int descriptionId) {
        // Bit 4 is set before the string is resolved, and setDescription sets it again, so the
        // result equals calling setDescription with c.getText(descriptionId).
        b |= 4;
        return setDescription(c.getText(descriptionId));
    }

    /**
     * 副标题
     */
    public VAlertDialog setDescription(CharSequence description) {
        b |= 4;
        // A title given earlier through m() went to builder.setTitle, which setCustomTitle below
        // replaces, so it must be copied into the new view or it would be lost.
        if (titleView == null) {
            inflateTitleView();

            // 标题视图刚创建时，补设之前记录的标题
            if(title != null) {
                m(title);
            }
        }
        ((TextView) titleView.findViewById(R.id.description_title)).setText(description);
        // u_2.l is applied only on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            u_2.l(((TextView) titleView.findViewById(R.id.description_title)));
        }
        titleView.findViewById(R.id.description_title).setVisibility(View.VISIBLE);
        // Setting the custom title on every call keeps the builder pointing at the shared view
        // after each change.
        builder = builder.setCustomTitle(titleView);
        return this;
    }

    /**
     * 标题
     */
    @Override
    public VAlertDialog m(CharSequence title) {
        // Bit 1 of b records a title, and the text is stored either way so a later setDescription
        // can copy it.
        b |= 1;
        this.title = title;
        // Once the custom title view exists the title goes into it, since a custom title replaces
        // the plain one; below API 26 the default bold typeface is used in place of u_2.o.
        if(titleView != null) {
            ((TextView) titleView.findViewById(R.id.alertTitle)).setText(this.title);
            titleView.findViewById(R.id.alertTitle).setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                u_2.o(((TextView) titleView.findViewById(R.id.alertTitle)));
            } else {
                ((TextView) titleView.findViewById(R.id.alertTitle)).setTypeface(Typeface.DEFAULT_BOLD);
            }
            builder = builder.setCustomTitle(titleView);
        } else {
            builder = builder.setTitle(title);
        }

        return this;
    }

}
