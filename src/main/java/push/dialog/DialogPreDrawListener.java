/*
 * Runs once, just before the tablet dialog's first draw, to widen the dialog's views through
 * setDialogWidth.
 */
package push.dialog;

import android.view.ViewTreeObserver;

class DialogPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ShowDialogTask task;

    DialogPreDrawListener(ShowDialogTask task) {
        super();
        this.task = task;
    }

    @Override
    public boolean onPreDraw() {
        // The listener is removed first so it fires only once. Returning false cancels this draw
        // pass.
        task.pushDialog.dialog.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
        task.pushDialog.setDialogWidth(task.pushDialog.dialog);
        return false;
    }
}
