package com.vivo.pushservice.utils.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;

import com.vivo.push.restructure.PushCoreController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import app.engine.CoreTaskScheduler;

/** Boot and first unlock as the system broadcasts them to the manifest's BootCompleteReceiver. */
@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        shadowOf(app).declareActionUnbindable("com.vivo.pem.PemService");
        ShadowSystemProperties.override("sys.boot_completed", "1");
    }

    static void deliver(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(CoreTaskScheduler.getHandler().getLooper()).idle();
    }

    @Test
    public void secureKeyguardWaitsForUserPresent() {
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        deliver(Intent.ACTION_LOCKED_BOOT_COMPLETED);
        assertEquals(PushCoreController.STATE_BEFORE_FIRST_UNLOCK, PushCoreController.getInstance().getPushServiceState());
        deliver(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(PushCoreController.STATE_BEFORE_FIRST_UNLOCK, PushCoreController.getInstance().getPushServiceState());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));

        deliver(Intent.ACTION_USER_PRESENT);
        assertEquals(PushCoreController.STATE_FIRST_UNLOCK, PushCoreController.getInstance().getPushServiceState());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));
    }
}
