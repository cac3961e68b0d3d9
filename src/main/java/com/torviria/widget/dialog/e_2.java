package com.torviria.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ui.dialog.AlertDialogBuilder;

/**
 * Short-named dialog builder of the widget library (the API of ui/dialog/VAlertDialog, which
 * stays out of the build), on the plain AlertDialogBuilder: m title, l description, k positive,
 * g negative, h cancel and j dismiss listener, a create.
 */
public class e_2 {
    private final AlertDialogBuilder builder;

    public e_2(Context context, int themeResId) {
        this.builder = new AlertDialogBuilder(context, themeResId);
    }

    public e_2 m(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public e_2 l(int descriptionId) {
        builder.setMessage(descriptionId);
        return this;
    }

    public e_2 k(int okResId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(okResId, listener);
        return this;
    }

    public e_2 g(int cancelResId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(cancelResId, listener);
        return this;
    }

    public e_2 h(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
        return this;
    }

    public e_2 j(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
        return this;
    }

    public AlertDialog a() {
        return builder.create();
    }
}
