/*
 * Builds and shows the notification guide dialog on the main thread for one showDialog request,
 * and reports through the callback's codes: -1 on refusal or failure, 0 when shown, 1 for allow, 2
 * for the negative button, 3 for cancel and 4 for any other close. At API level 24 and up it uses
 * AlertDialogBuilder with the plain listeners; lower levels use the e_2 builder with the Alt
 * listeners. On tablets it also fixes the window width, adds a pre-draw hook and registers
 * DialogConfigCallbacks, so a rotation rebuilds the dialog through the dismiss listener.
 */
package push.dialog;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.vivo.push.IPushInterface;
import com.vivo.pushservice.R;

import app.config.AppUtils;
import app.config.PushContext;
import app.notification.NotificationManagerDelegate;
import app.util2.DeviceFlags;
import app.util2.DeviceInfo;
import app.util2.Logger2;
import ui.dialog.AlertDialogBuilder;

class ShowDialogTask implements Runnable {
    final String pkg;
    final int sysUserId;
    final IPushInterface.CybeLiaListener callback;
    final PushDialog pushDialog;

    ShowDialogTask(PushDialog pushDialog, String pkg, int sysUserId, IPushInterface.CybeLiaListener callback) {
        super();
        this.pkg = pkg;
        this.sysUserId = sysUserId;
        this.callback = callback;
        this.pushDialog = pushDialog;
    }

    @Override
    public void run() {
        try {
            // Only one dialog may show at a time. A second request gets -1, and the shown dialog
            // and the cached request stay untouched.
            if (pushDialog.dialog != null && pushDialog.dialog.isShowing()) {
                callback.onGuideResult(-1, "current already has dialog showing!");
                return;
            }
            // Stored after the already-showing check, so a rejected request leaves the pkg,
            // sysUserId and callback that a rotation rebuild of the shown dialog uses.
            pushDialog.pkg = pkg;
            pushDialog.sysUserId = sysUserId;
            pushDialog.callback = callback;
            // getApplicationInfo throws for a package that is not installed. The catch below turns
            // that into -1 with the exception text.
            PackageManager packageManager = PushContext.getContext().getPackageManager();
            ApplicationInfo applicationInfo =
                            packageManager.getApplicationInfo(pkg, 0);
            String label = (String) packageManager.getApplicationLabel(applicationInfo);
            String tmplMsg = PushContext.getContext().getResources().getString(R.string.vivo_push_sdk_notification_dialog_message);
            // The app label fills the placeholder in the message template, and the result becomes
            // the dialog title.
            String title = String.format(tmplMsg, label);
            ShowDialogTask task = this;
            if (Build.VERSION.SDK_INT >= 24) {
                AlertDialogBuilder builder = new AlertDialogBuilder(PushContext.getApplication().getApplicationContext(), -2)
                        .setTitle(title);
                // The message is dropped only on a tablet outside bottom-sheet mode. A phone shows
                // it, a tablet in bottom-sheet mode shows it, and a plain tablet does not.
                boolean shouldShowMessage = !(DeviceInfo.isTablet && !DeviceFlags.isBottomSheetMode());
                if (shouldShowMessage) {
                    builder.setMessage(R.string.vivo_push_sdk_notification_dialog_message_2);
                }
                // The allow, negative, show, cancel and dismiss handlers are all chained onto the
                // builder before create(). The dismiss handler also drives the rotation rebuild.
                pushDialog.dialog = builder.setPositiveButton(R.string.vivo_push_sdk_notification_dialog_allow, (dialog1, which) -> {
                            // Notifications are switched on first and the state is checked
                            // afterwards; either result counts as success.
                            int uid = AppUtils.getPackageUid(sysUserId, pkg);
                            boolean isPushOpenNotifySwitch = NotificationManagerDelegate.getInstance().openNotify(pkg, sysUserId);
                            boolean isAreNotificationsEnabled = NotificationManagerDelegate.getInstance().areNotificationsEnabled(pkg, uid);
                            Logger2.debug("PushDialog", "uid:" + uid + ",isPushOpenNotifySwitch:" + isPushOpenNotifySwitch + ",isAreNotificationsEnabled:" + isAreNotificationsEnabled);
                            if (isPushOpenNotifySwitch || isAreNotificationsEnabled) {
                                // On success, shieldingPkg holds the package until
                                // scheduleClearShield clears it after 3000 ms, and the block state
                                // is reported in the background.
                                PushDialog.shieldingPkg = pkg;
                                task.pushDialog.reportShieldChange(pkg, sysUserId);
                                // The broadcast follows the same rule as the message: it is
                                // skipped only on a tablet outside bottom-sheet mode.
                                boolean shouldSendBroadcast = !DeviceInfo.isTablet || DeviceFlags.isBottomSheetMode();
                                if (shouldSendBroadcast) {
                                    NotificationManagerDelegate.getInstance().sendPermissionNotifyBroadcast(pkg, sysUserId);
                                }
                                task.pushDialog.scheduleClearShield();
                            }
                            // Code 1 is sent whether or not enabling worked. dismissedByUser is
                            // set afterwards, so if the dialog then closes, the dismiss listener
                            // reports no 4.
                            callback.onGuideResult(1, null);
                            task.pushDialog.dismissedByUser = true;
                            Logger2.debug("PushDialog", "Dialog allow");
                        }
                ).setNegativeButton(R.string.vivo_push_sdk_notification_dialog_cancel, (dialog, which) -> {
                    Logger2.debug("PushDialog", "Dialog cancel");
                    // The flag keeps the later dismiss from adding code 4 on top of code 2.
                    task.pushDialog.dismissedByUser = true;
                    callback.onGuideResult(2, null);
                }).setOnShowListener(new DialogShowListener(this, callback)).setOnCancelListener(new DialogCancelListener(this, callback)).setOnDismissListener(new DialogDismissListener(this, callback)).create();
            } else {
                // Below API 24 the flow matches the branch above, with two differences: the
                // message and the broadcast depend on isTablet alone, and the show listener is set
                // on the built dialog rather than on the builder.
                com.torviria.widget.dialog.e_2 builder = new com.torviria.widget.dialog.e_2(PushContext.getApplication().getApplicationContext(), -2).m(title);
                if (!DeviceInfo.isTablet) {
                    builder.l(R.string.vivo_push_sdk_notification_dialog_message_2);
                }
                pushDialog.dialog = builder.k(R.string.vivo_push_sdk_notification_dialog_allow, (dialog3, which) -> {
                    int uid = AppUtils.getPackageUid(sysUserId, pkg);
                    boolean isPushOpenNotifySwitch = NotificationManagerDelegate.getInstance().openNotify(pkg, sysUserId);
                    boolean isAreNotificationsEnabled = NotificationManagerDelegate.getInstance().areNotificationsEnabled(pkg, uid);
                    if (isPushOpenNotifySwitch || isAreNotificationsEnabled) {
                        PushDialog.shieldingPkg = pkg;
                        task.pushDialog.reportShieldChange(pkg, sysUserId);
                        if (!DeviceInfo.isTablet) {
                            NotificationManagerDelegate.getInstance().sendPermissionNotifyBroadcast(pkg, sysUserId);
                        }
                        task.pushDialog.scheduleClearShield();
                    }
                    callback.onGuideResult(1, null);
                    task.pushDialog.dismissedByUser = true;
                    Logger2.debug("PushDialog", "Dialog allow");
                }).g(R.string.vivo_push_sdk_notification_dialog_cancel, (dialogInterface, i) -> {
                    Logger2.debug("PushDialog", "Dialog cancel");
                    task.pushDialog.dismissedByUser = true;
                    callback.onGuideResult(2, null);
                }).h(new DialogCancelListenerAlt(this, callback)).j(new DialogDismissListenerAlt(this, callback)).a();
                pushDialog.dialog.setOnShowListener(new DialogShowListenerAlt(this, callback));
            }
            WindowManager.LayoutParams lp = pushDialog.dialog.getWindow().getAttributes();
            // The builder is given the application context rather than an activity, so the window
            // uses the overlay type to appear over other apps.
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            boolean isTablet = DeviceInfo.isTablet;
            if (isTablet) {
                // On tablets the width is fixed here, so setDialogWidth later finds it positive
                // and reuses it.
                lp.width = pushDialog.calculateDialogWidth(pushDialog.dialog);
            }
            if (isTablet && DeviceFlags.isBottomSheetMode()) {
                // Bottom gravity applies only to a tablet in bottom-sheet mode; every other case
                // keeps the builder's gravity.
                lp.gravity = Gravity.BOTTOM;
            }
            // The attributes are written back before show so the first layout uses them.
            pushDialog.dialog.getWindow().setAttributes(lp);
            if (isTablet) {
                // The hook is added before show, so the first draw already has the widened views.
                pushDialog.dialog.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new DialogPreDrawListener(this));
            }
            if (isTablet) {
                // The orientation is recorded before the callback is registered, so the first
                // change compares against the orientation at show time.
                pushDialog.orientation = PushContext.getApplication().getResources().getConfiguration().orientation;
                pushDialog.configCallback = new DialogConfigCallbacks(this);
                PushContext.getApplication().registerComponentCallbacks(pushDialog.configCallback);
            }
            // Showing fires the show listener, which reports code 0.
            pushDialog.dialog.show();
        } catch (Exception e) {
            // Any failure, including one after registration, rolls back the rebuild flag, the
            // callback registration and the dialog, so a later request is not refused as already
            // showing.
            pushDialog.recreating = false;
            pushDialog.unregisterConfigCallback();
            pushDialog.dialog = null;
            callback.onGuideResult(-1, e.toString());
            Logger2.error("PushDialog", e.toString());
        }
    }
}
