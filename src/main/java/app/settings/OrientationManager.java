/*
 * Singleton that tracks screen orientation through DisplayManager callbacks. init is guarded to
 * run once: it seeds the value from DeviceUtil.getOrientation and registers a display listener on
 * its own HandlerThread. Every display change reads the rotation of display 0 and passes it to
 * updateOrientation. updateOrientation maps the rotation to 1 for portrait, 2 for landscape or -1
 * otherwise, and signals SceneSignalManager when orientation turns to portrait.
 */
package app.settings;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Display;

import com.vivo.push.restructure.PushCoreController;

import app.util.DeviceUtil;
import app.util2.Logger2;
import push.scene.SceneSignalManager;

/**
 * 方向管理类
 */

public class OrientationManager {

    public static OrientationManager getInstance() {
        return OrientationManager.InstanceHolder.instance;
    }

    private static class InstanceHolder {

        private final static OrientationManager instance = new OrientationManager();

    }

    private boolean started = false;
    /**
     * -1 until init seeds it; after that, updateOrientation rewrites it on each display change.
     */
    private int orientation = -1;

    private OrientationManager() {

    }

    /**
     * 更新方向
     *
     * @param rotation 旋转
     */
    private void updateOrientation(int rotation) {
        int currentOrientation = -1;
        // 0度和180度为竖屏(1)，90度和270度为横屏(2)
        switch (rotation) {
            case 0:
                currentOrientation = 1;
                break;
            case 1:
                currentOrientation = 2;
                break;
            case 2:
                currentOrientation = 1;
                break;
            case 3:
                currentOrientation = 2;
                break;
            default:
                currentOrientation = -1;
                break;
        }
        // Only real changes count. Example: rotation 1 gives 2 (landscape), then rotation 2 gives
        // 1, which differs and dispatches. A following rotation 0 also gives 1, which is equal, so
        // there is no log or dispatch.
        if (orientation != currentOrientation) {
            orientation = currentOrientation;
            Logger2.info("OrientationEventManager", "mCurrentOrientation:", orientation);
            if (orientation == 1) {
                SceneSignalManager.getInstance().dispatchScene108(4); // 事件场景
            }
        }
    }

    public void init() {
        try {
            if (!started) {
                // Set before the DisplayManager check, so if the service is null this returns and
                // later init calls do not retry.
                started = true;
                Context context = PushCoreController.getInstance().getContext();
                orientation = DeviceUtil.getOrientation();
                DisplayManager displayManager =
                    (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                if (displayManager == null) {
                    return;
                }
                // Display callbacks are delivered on this dedicated thread's looper rather than on
                // the caller's thread.
                final HandlerThread thread = new HandlerThread("OrientationEventManager");
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
                    @Override
                    public void onDisplayAdded(int i) {

                    }

                    @Override
                    public void onDisplayChanged(int displayId) {
                        try {
                            // Reads display 0 (the default display) whatever displayId changed. A
                            // failure here is caught and logged, leaving orientation as it was.
                            Display displays = displayManager.getDisplay(0);
                            Logger2.verbose("OrientationEventManager", "display.hashCode:",
                                displays.hashCode());
                            int rotation = displays.getRotation();
                            updateOrientation(rotation);
                            Logger2.verbose("OrientationEventManager", "handleRotationChange rotation:",
                                rotation, "displayId:", displayId);
                        } catch (Exception e) {
                            Logger2.error("OrientationEventManager", "handleRotationChange error", e);
                        }
                    }

                    @Override
                    public void onDisplayRemoved(int i) {

                    }
                };
                Logger2.notice("OrientationEventManager", "registerDisplayListener");
                displayManager.registerDisplayListener(displayListener, handler);
            }
        } catch (Exception e) {
            Logger2.error("OrientationEventManager", "init error", e);
        }
    }

    /**
     * 是否横屏
     *
     * @return 设备旋转90度或是270度，返回true
     */
    public boolean isLandscape() {
        return orientation == 2;
    }

}
