package ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Chainable builder of the guide dialog on the platform AlertDialog. As in VAlertDialog, a
 * non-positive theme id is a style code, not a resource, and gives the plain Builder.
 */
public class AlertDialogBuilder {
    private final AlertDialog.Builder builder;
    private DialogInterface.OnShowListener onShowListener;

    public AlertDialogBuilder(Context context, int themeResId) {
        builder = themeResId > 0 ? new AlertDialog.Builder(context, themeResId) : new AlertDialog.Builder(context);
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialogBuilder setMessage(int messageId) {
        builder.setMessage(messageId);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    public AlertDialogBuilder setOnShowListener(DialogInterface.OnShowListener listener) {
        onShowListener = listener;
        return this;
    }

    public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
        return this;
    }

    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
        return this;
    }

    public AlertDialog create() {
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(onShowListener);
        return dialog;
    }
}
