package com.vivo.pushservice;

import static org.junit.Assert.assertTrue;

import com.vivo.push.sdk.service.PushService;
import com.vivo.pushservice.core.internal.PushEngineProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import app.push.DependencyManager;
import stubserver.LocalPushServer;

/**
 * The engine's uncaught exception is handed to the core, which keeps its text for the next start's
 * report, and the process is ended (under Robolectric only recorded).
 */
@RunWith(RobolectricTestRunner.class)
public class UncaughtExceptionReportTest {
    @Test
    public void crashIsStoredForReportAndProcessKilled() throws Exception {
        PushEngineApplication app = (PushEngineApplication) RuntimeEnvironment.getApplication();
        LocalPushServer.bootEngine();
        Robolectric.buildService(PushService.class).create();
        // the service's start registers the core as the engine's report listener
        LocalPushServer.await(() -> PushEngineProxy.getInstance().getOnReportListener() != null, 5000);

        app.uncaughtException(Thread.currentThread(), new IllegalStateException("boom-9"));

        String stored = DependencyManager.getInstance().getPrefs().getUncaughtExceptionContent();
        assertTrue(stored, stored != null && stored.contains("boom-9"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
