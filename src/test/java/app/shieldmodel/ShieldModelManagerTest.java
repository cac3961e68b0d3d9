package app.shieldmodel;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalPushServer;

/** Without the downloaded native model library the model call answers its error code -101. */
@RunWith(RobolectricTestRunner.class)
public class ShieldModelManagerTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void missingNativeModelGivesMinus101() throws Exception {
        LocalPushServer.bootEngine();
        assertEquals(-101.0f, ShieldModelManager.getInstance().runNoticeModel(new byte[]{1}, "m", "c", "s"), 0f);
    }
}
