/*
 * Owns the single notification guide dialog and the state that its listeners share: the dialog,
 * whether the user closed it, whether a rotation rebuild is in progress, and the request cached
 * for that rebuild. showDialog posts a ShowDialogTask to the main thread. That task builds the
 * dialog, wires the listeners and, on tablets, sizes the window and registers for configuration
 * changes. The posted task and the dialog listeners run on the main thread and share these fields
 * without locking. The allow path calls reportShieldChange and scheduleClearShield so that
 * shieldingPkg stays set for 3000 ms.
 */
package push.dialog;

import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.vivo.push.IPushInterface;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.pushservice.core.internal.PushEngineProxy;

import java.util.Map;

import app.config.PushContext;
import app.engine.CoreTaskScheduler;
import app.info.AppInfoManager;
import app.notification.NotificationManagerDelegate;
import app.util2.Logger2;
import app.util2.ThreadPools;

/**
 * 通知引导弹窗管理器（单例）。
 * <p>
 * 负责展示“开启消息通知”引导弹窗，管理弹窗生命周期，和屏蔽状态变更上报。
 * <p>
 * 支持手机和平板两种模式，在平板模式下宽度自适应屏幕、支持横竖屏切换自动重建。
 */
public class PushDialog {
    // ========== 静态共享状态 ==========
    /**
     * 用户点击"允许"且通知已开启后记录的包名，3 秒后通过 {@link #scheduleClearShield()} 清除。
     */
    public static String shieldingPkg;

    // ========== 实例字段 ==========
    /** 当前展示的引导弹窗 */
    Dialog dialog;
    /**
     * 标记弹窗是被用户点击允许/取消或按返回键关闭的。
     * 在 DialogDismissListener.onDismiss 中读取后重置为 false。
     */
    boolean dismissedByUser;

    /** 主线程 Handler，用于在 UI 线程执行弹窗创建任务 */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 3 秒后清除 {@link #shieldingPkg} 的 Runnable。
     */
    private Runnable clearShieldTask = null;

    /**
     * 仅在平板上注册
     */
    ComponentCallbacks2 configCallback = null;
    /**
     * Recorded when a tablet dialog is shown and compared by DialogConfigCallbacks.
     * unregisterConfigCallback resets it to UNDEFINED, so no stale value survives a close.
     */
    int orientation = Configuration.ORIENTATION_UNDEFINED;

    // -------------------- 当前会话缓存字段 --------------------
    // 缓存本次弹窗展示时的上下文，便于横竖屏切换时重建弹窗
    /** 当前引导弹窗所属的开发者包名 */
    String pkg = null;
    /** 当前用户 id */
    int sysUserId = -1;
    /** 当前引导弹窗的回调 */
    IPushInterface.CybeLiaListener callback = null;
    /** 标记当前是否处于“横竖屏切换重建中”。为 true 时 onDismiss 不向开发者回调关闭。 */
    boolean recreating = false;

    /**
     * 将弹窗 DecorView 及其子 View 的宽度改为 MATCH_PARENT，使弹窗按窗口宽度显示。
     * <p>
     * 在弹窗首次绘制前调用。
     *
     * @param dialog 需要重设宽度的弹窗
     */
    final void setDialogWidth(Dialog dialog) {
        // Without a window there is nothing to size.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // On tablets ShowDialogTask has already set a positive width. WRAP_CONTENT (-2) or
        // MATCH_PARENT (-1) leads to a fresh calculation, and the result only appears in the log
        // lines of the walk.
        int dialogWidth = lp.width;
        if (dialogWidth <= 0) {
            dialogWidth = calculateDialogWidth(dialog);
        }
        Logger2.info("PushDialog", "setDialogWidth dialogWidth:", dialogWidth, ", x=", lp.x, ", gravity=", lp.gravity);
        // The walk starts at the decor view with depth 0 and visits every view in its tree.
        applyWidthRecursive(dialog.getWindow().getDecorView(), 0, dialogWidth);
    }

    /**
     * 取消注册配置改变监听（仅平板会注册），并重置记录的屏幕方向。
     */
    final void unregisterConfigCallback() {
        // The null check means a second call, for example from dismissDialog and then the dismiss
        // listener, only resets the orientation.
        if (configCallback != null) {
            PushContext.getApplication().unregisterComponentCallbacks(configCallback);
            configCallback = null;
        }
        orientation = Configuration.ORIENTATION_UNDEFINED;
    }

    /**
     * Picks a share of the screen width by its size in dp: 60% at 600 dp or more, 75% from 480 dp,
     * otherwise 88%. Example: 1600 px at density 2.0 is 800 dp; 60% gives 480 dp, and round(480 ×
     * 2.0) gives 960 px. Another: 1080 px at density 2.75 is about 392.7 dp; 88% gives 345.6 dp,
     * and round(950.4) gives 950 px.
     */
    final int calculateDialogWidth(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            Logger2.warn("PushDialog", "calculateDialogWidth: dialog or window is null, fallback to WRAP_CONTENT");
            // Returns WRAP_CONTENT (-2), so a caller that stores the result keeps the window at
            // its content width.
            return WindowManager.LayoutParams.WRAP_CONTENT;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidthPx = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        // Float division keeps the fractional dp, so the 600 and 480 cut-offs compare exact
        // values.
        float screenWidthDp = screenWidthPx / density;
        Logger2.verbose("PushDialog", "calculateDialogWidth screenWidthPx:", screenWidthPx, ", screenWidthDp:", screenWidthDp, ", density:", density);
        float percent;
        if (screenWidthDp >= 600f) {
            percent = 0.60f;
        } else if (screenWidthDp >= 480f) {
            percent = 0.75f;
        } else {
            percent = 0.88f;
        }
        float targetWidthDp = screenWidthDp * percent;
        int result = Math.round(targetWidthDp * density);
        Logger2.info("PushDialog", "calculateDialogWidth targetWidthDp:", targetWidthDp, ", result:", result);
        return result;
    }

    /**
     * A depth-first walk clears each view's minimum width and turns WRAP_CONTENT or fixed positive
     * widths into MATCH_PARENT, so every level fills its parent and the dialog spans the window
     * width. MATCH_PARENT and other non-positive values stay as they are. depth and dialogWidth
     * only appear in the log output.
     */
    private void applyWidthRecursive(View v, int depth, int dialogWidth) {
        if (v == null) return;
        v.setMinimumWidth(0);
        ViewGroup.LayoutParams vlp = v.getLayoutParams();
        if (vlp != null) {
            // WindowManager.LayoutParams inherits this constant from ViewGroup.LayoutParams, so it
            // is the same -2.
            if (vlp.width == WindowManager.LayoutParams.WRAP_CONTENT) {
                vlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // setLayoutParams is called after the edit so the view requests a new layout with
                // the changed width.
                v.setLayoutParams(vlp);
                Logger2.info("PushDialog", "depth[", depth, "] ", v.getClass().getSimpleName(), " width: WRAP_CONTENT -> MATCH_PARENT");
            } else if (vlp.width > 0) {
                Logger2.info("PushDialog", "depth[", depth, "] ", v.getClass().getSimpleName(), " width:", vlp.width, " -> MATCH_PARENT (dialogWidth:", dialogWidth, ")");
                vlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                v.setLayoutParams(vlp);
            } else {
                Logger2.info("PushDialog", "depth[", depth, "] ", v.getClass().getSimpleName(), " minWidth cleared, width=", vlp.width);
            }
        }
        // Children are visited even when their parent has no layout params.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyWidthRecursive(vg.getChildAt(i), depth + 1, dialogWidth);
            }
        }
    }

    /**
     * 获取 {@link PushDialog} 单例。
     * <p>
     * 使用静态内部类实现懒加载的线程安全单例。
     */
    public static PushDialog getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 上报屏蔽状态变化（在后台线程执行）。
     * <p>
     * data 内容：
     * <ul>
     *   <li>{@code fw} — 固定值 7</li>
     *   <li>{@code sysUserId} — 当前用户</li>
     *   <li>{@code main_app_is_block} — 主应用通知是否屏蔽（true=屏蔽）</li>
     *   <li>{@code separated_app_is_block} — 分身应用通知是否屏蔽</li>
     * </ul>
     *
     * @param pkg        开发者包名
     * @param sysUserId  当前用户 id
     */
    final void reportShieldChange(final String pkg, final int sysUserId) {
        // Runs on the common thread pool, off the caller's thread. Any exception is caught and
        // logged, and then nothing is reported for that call.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    // Nothing is sent unless there is a package and a registered report listener.
                    if (!TextUtils.isEmpty(pkg) && reportListener != null) {
                        Map<String, Object> dataMap = new ArrayMap<String, Object>();
                        dataMap.put("fw", 7);
                        dataMap.put("sysUserId", sysUserId);
                        // If the lookup with user id 999 finds nothing, only fw and sysUserId are
                        // sent. The two block flags are added only when it succeeds, each being
                        // the negation of areNotificationsEnabled for that uid.
                        AppInfo info = AppInfoManager.getInstance().getAppInfo(999, pkg);
                        if (info != null) {
                            AppInfo mainInfo = AppInfoManager.getInstance().getAppInfo(0, pkg);
                            boolean separatedIsBlock = !NotificationManagerDelegate.getInstance().areNotificationsEnabled(pkg, info.getUid());
                            boolean mainIsBlock = !NotificationManagerDelegate.getInstance().areNotificationsEnabled(pkg, mainInfo.getUid());
                            dataMap.put("main_app_is_block", mainIsBlock);
                            dataMap.put("separated_app_is_block", separatedIsBlock);
                        }
                        Logger2.debug("PushDialog", "onShieldChange :pkg : " + pkg + dataMap);
                        reportListener.onReport(pkg, 2, 1, dataMap);
                    }
                } catch (Exception e) {
                    Logger2.error("PushDialog", "Dialog onShieldChange:" + e.toString());
                }
            }
        });
    }

    /**
     * 关闭当前引导弹窗，并取消注册配置改变监听。
     */
    public void dismissDialog() {
        try {
            // recreating is cleared first so the dismiss listener treats this as an ordinary
            // close: it does not rebuild, and it reports code 4 unless the user had already closed
            // the dialog.
            recreating = false;
            // The callback is unregistered before the dismiss, so a rotation during the close
            // finds nothing to rebuild.
            unregisterConfigCallback();
            // When no dialog is showing, nothing is dismissed and no result code is sent.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Logger2.error("PushDialog", "Dialog pushDismissDialog:" + e.toString());
        }
    }

    /**
     * 为指定包名显示通知引导弹窗。
     * <p>
     * 异步提交到主线程执行 {@link ShowDialogTask}。
     *
     * @param pkg        开发者包名
     * @param sysUserId  当前用户 id
     * @param callback   弹窗结果回调（允许/取消/返回/关闭/展示）
     */
    public void showDialog(final String pkg, final int sysUserId, final IPushInterface.CybeLiaListener callback) {
        // A request with a null package or a null callback is dropped silently and gets no result
        // code.
        if (pkg == null || callback == null) {
            return;
        }
        // Posting lets showDialog be called from any thread. The task runs later on the main
        // looper and checks there whether a dialog is already showing.
        handler.post(new ShowDialogTask(this, pkg, sysUserId, callback));
    }

    /***
     * 3 秒后清除 {@link #shieldingPkg}
     */
    public void scheduleClearShield() {
        // Each call stores a new runnable. After 3000 ms on the CoreTaskScheduler handler, it
        // clears shieldingPkg and removes any queued posts of the runnable that clearShieldTask
        // holds at that moment.
        clearShieldTask = new Runnable() {
            @Override
            public void run() {
                shieldingPkg = null;
                CoreTaskScheduler.getHandler().removeCallbacks(clearShieldTask);
            }
        };
        CoreTaskScheduler.getHandler().postDelayed(clearShieldTask, 3000);
    }

    /**
     * 单例内部持有类。使用静态内部类持有实例，保证懒加载 + 线程安全且无需同步。
     */
    private static class InstanceHolder {
        private static final PushDialog instance = new PushDialog();
    }
}
