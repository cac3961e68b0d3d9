package com.vivo.pushservice.utils.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.vivo.push.restructure.PushCoreController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import app.engine.CoreTaskScheduler;
import app.engine.PushEngineCoreManager;
import stubserver.LocalPushServer;

/** The boot broadcast re-kicks the engine start only once the user agreed (PushLifecycle.isReady). */
@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverGateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        shadowOf(app).declareActionUnbindable("com.vivo.pem.PemService");
        ShadowSystemProperties.override("sys.boot_completed", "1");
        LocalPushServer.pointApp();
    }

    @Test
    public void bootUnlocksAndStartsTheEngineOnlyOnceAgreed() throws Exception {
        BootCompleteReceiverTest.deliver(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(PushCoreController.STATE_FIRST_UNLOCK, PushCoreController.getInstance().getPushServiceState());
        assertFalse(PushEngineCoreManager.getInstance().isReady());

        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        BootCompleteReceiverTest.deliver(Intent.ACTION_BOOT_COMPLETED);
        LocalPushServer.await(() -> {
            shadowOf(CoreTaskScheduler.getHandler().getLooper()).idle();
            return PushEngineCoreManager.getInstance().isReady();
        }, 10000);
    }
}
