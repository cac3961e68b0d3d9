package com.vivo.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

import app.config.DeviceUtils;
import app.engine.CoreTaskScheduler;
import app.engine.PushEngineCoreManager;
import stubserver.LocalPushServer;

/** A start before the user agreed: the engine waits, then starts once when agreement arrives. */
@RunWith(RobolectricTestRunner.class)
public class AgreementWaitTest {
    private final PushEngineApplication app = (PushEngineApplication) RuntimeEnvironment.getApplication();
    private final Looper core = CoreTaskScheduler.getHandler().getLooper();

    @Before
    public void phone() {
        shadowOf(app).declareActionUnbindable("com.vivo.pem.PemService");
        ShadowSystemProperties.override("sys.boot_completed", "1");
        LocalPushServer.pointApp();
    }

    private long engineStarts() {
        return ShadowLog.getLogsForTag("PushEngineCoreThread").stream()
                .filter(item -> item.msg.contains("TaskId:10001")).count();
    }

    @Test
    public void agreementSeenByObserverStartsEngineOnceAndEndsPolling() throws Exception {
        shadowOf(core).idleFor(Duration.ofSeconds(6));
        assertFalse(PushEngineCoreManager.getInstance().isReady());
        assertEquals(0, engineStarts());

        Settings.System.putInt(app.getContentResolver(), "service_explain_agree", 1);
        app.getContentResolver().notifyChange(DeviceUtils.getAgreementUri(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("PushEngineApplication").stream()
                .filter(item -> item.msg.equals("DeviceProObserver agree = true")).count());
        for (int i = 0; i < 4; i++) {
            shadowOf(core).idleFor(Duration.ofSeconds(6));
        }
        assertTrue(PushEngineCoreManager.getInstance().isReady());
        assertEquals(1, engineStarts());
        long polls = ShadowLog.getLogsForTag("PushEngineApplication").stream()
                .filter(item -> item.msg.startsWith("pushStartTimer")).count();
        shadowOf(core).idleFor(Duration.ofSeconds(30));
        assertEquals(polls, ShadowLog.getLogsForTag("PushEngineApplication").stream()
                .filter(item -> item.msg.startsWith("pushStartTimer")).count());
    }
}
