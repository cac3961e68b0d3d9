/*
 * This show handler serves the builder below API level 24 and is set on the dialog after it is
 * built. Like the other show handler, it reports code 0.
 */
package push.dialog;

import android.content.DialogInterface;

import com.vivo.push.IPushInterface;

import app.util2.Logger2;

class DialogShowListenerAlt implements DialogInterface.OnShowListener {
    final IPushInterface.CybeLiaListener callback;
    final ShowDialogTask task;

    DialogShowListenerAlt(ShowDialogTask task, IPushInterface.CybeLiaListener callback) {
        super();
        this.callback = callback;
        this.task = task;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        callback.onGuideResult(0, null);
        // The dialog field is read from the shared PushDialog, which holds this dialog while it is
        // showing.
        Logger2.debug("PushDialog", "Dialog show :" + task.pushDialog.dialog.isShowing());
    }
}
