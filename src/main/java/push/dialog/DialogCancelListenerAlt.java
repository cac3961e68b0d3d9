/*
 * This is the cancel handler that the builder below API level 24 attaches. It marks the close as
 * the user's and sends code 3, the same as the other cancel handler.
 */
package push.dialog;

import android.content.DialogInterface;

import com.vivo.push.IPushInterface;

import app.util2.Logger2;

class DialogCancelListenerAlt implements DialogInterface.OnCancelListener {
    final IPushInterface.CybeLiaListener callback;
    final ShowDialogTask task;

    DialogCancelListenerAlt(ShowDialogTask task, IPushInterface.CybeLiaListener callback) {
        super();
        this.callback = callback;
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Logger2.debug("PushDialog", "Dialog back");
        // The flag suppresses code 4 and any rotation rebuild in the dismiss listener that runs
        // next.
        task.pushDialog.dismissedByUser = true;
        callback.onGuideResult(3, null);
    }
}
