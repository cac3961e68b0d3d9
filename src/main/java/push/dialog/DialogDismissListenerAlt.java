/*
 * This is the dismiss handler for the builder used below API level 24. It applies the same rules
 * as the other one: code 4 only for an ordinary close, a state reset, and a reshow on rotation.
 */
package push.dialog;

import android.content.DialogInterface;

import com.vivo.push.IPushInterface;

import app.util2.Logger2;

class DialogDismissListenerAlt implements DialogInterface.OnDismissListener {
    final IPushInterface.CybeLiaListener callback;
    final ShowDialogTask task;

    DialogDismissListenerAlt(ShowDialogTask task, IPushInterface.CybeLiaListener callback) {
        super();
        this.callback = callback;
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // This is read before the reset below, because recreating is cleared just before the
        // reshow.
        boolean isRecreating = task.pushDialog.recreating && !task.pushDialog.dismissedByUser;
        if (!task.pushDialog.dismissedByUser && !task.pushDialog.recreating) {
            callback.onGuideResult(4, null);
            Logger2.debug("PushDialog", "Dialog Dismiss");
        }
        task.pushDialog.unregisterConfigCallback();
        task.pushDialog.dialog = null;
        task.pushDialog.dismissedByUser = false;
        if (isRecreating) {
            task.pushDialog.recreating = false;
            // The reshow is posted to the main handler, so it starts after this close finishes and
            // dialog is already null.
            task.pushDialog.showDialog(task.pushDialog.pkg, task.pushDialog.sysUserId, task.pushDialog.callback);
        }
    }
}
