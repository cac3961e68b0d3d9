package app.crypto;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalPushServer;

/** Without the vendor keep-alive service the binder calls answer false instead of throwing. */
@RunWith(RobolectricTestRunner.class)
public class PemServiceManagerTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    @Test
    public void absentPemServiceKeepsNothing() throws Exception {
        LocalPushServer.bootEngine();
        assertFalse(PemServiceManager.getInstance().noteNoKill("com.example.client", 5));
        assertFalse(PemServiceManager.getInstance().keepProcessAlive("com.example.client:push", 30));
        assertFalse(PemServiceManager.getInstance().isPemNoKillEnabled());
    }
}
