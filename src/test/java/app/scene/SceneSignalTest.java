package app.scene;

import android.app.Application;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import push.scene.SceneConfigManager;
import push.scene.SceneSignalManager;
import stubserver.LocalPushServer;

/** A tracked scene (the phone unlocked) is published on tracker/scene when the server's scene config allows it. */
@RunWith(RobolectricTestRunner.class)
public class SceneSignalTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void unlockIsPublishedOnTrackerScene() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Scene signals on, the unlock scene (107) on any network at any time of day.
        server.state.config.put("SCE_GLO", "{\"switchStatus\":1}");
        server.state.config.put("SCE_LIST", "[{\"sceneId\":\"107\",\"switchStatus\":1,\"timeRange\":[\"00:00-00:00\"]}]");
        server.registerAndConnect();
        // The config request may be put off to its alarm (peak-cut window), which then falls due.
        LocalPushServer.await(() -> SceneConfigManager.getInstance().getSceneConfig("107") != null
                || LocalPushServer.fireConfigAlarm(), 20000);
        LocalPushServer.await(() -> SceneSignalManager.getInstance().getTracker("107") != null
                && SceneConfigManager.getInstance().getSceneConfig("107") != null, 20000);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        LocalPushServer.await(() -> server.mqttSaw("tracker/scene"), 20000);
    }
}
