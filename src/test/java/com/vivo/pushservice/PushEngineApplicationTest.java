package com.vivo.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.vivo.push.sdk.service.PushService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import app.engine.CoreTaskScheduler;
import app.engine.PushEngineCoreManager;
import push.manager.PushServiceInitManager;
import stubserver.LocalPushServer;

/** The start with setup already complete: the Application's agreed branch runs to our own service's core. */
@RunWith(RobolectricTestRunner.class)
public class PushEngineApplicationTest {
    @Rule
    public LocalPushServer server = new LocalPushServer();
    private final PushEngineApplication app = (PushEngineApplication) RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        shadowOf(app).declareActionUnbindable("com.vivo.pem.PemService");
        ShadowSystemProperties.override("sys.boot_completed", "1");
    }

    @Test
    public void agreedStartRunsEngineAndStartsOwnPushServiceCore() throws Exception {
        assertFalse(PushLifecycle.isReady());
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        assertTrue(PushLifecycle.isReady());

        app.onCreate();
        Intent[] own = new Intent[1];
        LocalPushServer.await(() -> {
            shadowOf(CoreTaskScheduler.getHandler().getLooper()).idle();
            own[0] = shadowOf(app).getNextStartedService();
            return own[0] != null;
        }, 10000);
        assertTrue(PushEngineCoreManager.getInstance().isReady());
        assertEquals(new ComponentName(app, PushService.class), own[0].getComponent());
        assertTrue(PushServiceInitManager.getInstance().isServiceStopped());

        Robolectric.buildService(PushService.class, own[0]).create().startCommand(0, 1);
        LocalPushServer.await(() -> !PushServiceInitManager.getInstance().isServiceStopped(), 10000);
    }
}
