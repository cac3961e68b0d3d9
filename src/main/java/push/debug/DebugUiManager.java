package push.debug;

import com.vivo.push.restructure.PushCoreController;

import app.util2.Logger2;

/**
 * Shows on screen that debug logging is on for a package.
 */
public class DebugUiManager {

    private static final DebugUiManager INSTANCE = new DebugUiManager();

    public static DebugUiManager getInstance() {
        return INSTANCE;
    }

    public void showDebugUi(String packageName) {
        Logger2.toast(PushCoreController.getInstance().getContext(), "push debug log on: " + packageName);
    }
}
