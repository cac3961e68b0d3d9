/*
 * Watches configuration changes while a tablet dialog is registered. When the orientation differs
 * from the recorded one, it dismisses the showing dialog with recreating set, so the dismiss
 * listener shows it again at the new size.
 */
package push.dialog;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import app.util2.Logger2;

class DialogConfigCallbacks implements ComponentCallbacks2 {
    final ShowDialogTask task;

    DialogConfigCallbacks(ShowDialogTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Nothing is rebuilt if the orientation is unchanged or if the user has already closed the
        // dialog.
        if (newConfig.orientation == task.pushDialog.orientation || task.pushDialog.dismissedByUser) {
            return;
        }
        // The new orientation is recorded even when no dialog is showing, so later changes compare
        // against the latest value.
        task.pushDialog.orientation = newConfig.orientation;
        if (task.pushDialog.dialog != null && task.pushDialog.dialog.isShowing()) {
            Logger2.debug("PushDialog", "onConfigurationChanged orientation changed, recreate dialog");
            task.pushDialog.recreating = true;
            try {
                task.pushDialog.dialog.dismiss();
            } catch (Exception e) {
                Logger2.error("PushDialog", "onConfigurationChanged dismiss failed: ", e);
                // A dismiss that throws means no dismiss listener will rebuild the dialog, so the
                // flag, the registration and the dialog reference are cleared here instead.
                task.pushDialog.recreating = false;
                task.pushDialog.unregisterConfigCallback();
                task.pushDialog.dialog = null;
            }
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
    }
}
