package push.fakenotice;

import android.content.Context;
import android.content.Intent;

import com.vivo.push.IPushInterface;
import com.vivo.push.docking.MessageStore;

import app.push.DependencyManager;
import app.push.DeviceInfoProvider;
import app.util2.Logger2;

/**
 * 判断主页面是否在，通过 launch intent
 */
public class MainActivityChecker implements SkipChecker {
    /**
     * Returns 0 when a launch intent exists, 2162 when there is none, and 2159 when the lookup
     * throws. The intent itself is not returned.
     */
    private int canFindMainActivity(String packageName) {
        Intent intent = new Intent();
        intent.setPackage(packageName);

        try {
            Intent launchIntent = DependencyManager.getInstance().getCoreSettings().getLaunchIntent(packageName);
            if (launchIntent != null) {
                // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP.
                launchIntent.setFlags(335544320);
                return 0;
            } else {
                Logger2.warn("FindMainTask", "canFindMainAct LaunchIntent is null");
                return 2162;
            }
        } catch (Exception e) {
            Logger2.warn("FindMainTask", "canFindMainAct LaunchIntent Exception" + e.getMessage());
            return 2159;
        }
    }

    @Override
    public int validate(String skipContent, IPushInterface.AppIdentity pushInterface, Context context, DeviceInfoProvider pushSettings, MessageStore.StoredMessage client) {
        // The client's tag is used as the package name, so the client must be non-null.
        return canFindMainActivity(client.getTag());
    }


}
