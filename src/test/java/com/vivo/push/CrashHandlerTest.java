package com.vivo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.sdk.service.PushService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.monitor.MonitorLogStore;
import app.util2.Logger2;
import stubserver.LocalPushServer;

/**
 * The core's crash handler, installed when the service starts, records the crash for the daily
 * monitor report; in release mode it asks its own PushService to end the process, in debug mode it
 * leaves the crash to the handler it replaced. The default handler is restored afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextCommand() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getIntExtra("command", -1) == 2008) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void crashIsRecordedThenEndsProcessInReleaseOrIsPassedOnInDebug() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            LocalPushServer.bootEngine();
            Robolectric.buildService(PushService.class).create();
            CrashHandler handler = CrashHandler.getInstance();
            // installed by the service's start (PushServer.init)
            LocalPushServer.await(() -> Thread.getDefaultUncaughtExceptionHandler() == handler, 5000);

            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash-9"));
            Intent kill = nextCommand();
            assertNotNull(kill);
            assertEquals(2, kill.getIntExtra("extra_stop_service_flag", -1));
            LocalPushServer.await(() -> MonitorLogStore.getInstance().getAll().toString()
                    .contains("IllegalStateException"), 5000);
            assertFalse(passedOn.toString().contains("crash-9"));

            // the debug mode as the mode command saves it, so a version check still running
            // in the background sets it too instead of clearing it
            ServerConfigManagerImpl.getInstance(app).setMode(1);
            Logger2.setDebugMode(true);
            handler.uncaughtException(Thread.currentThread(), new IllegalArgumentException("crash-10"));
            assertTrue(passedOn.toString().contains("crash-10"));
        } finally {
            Logger2.setDebugMode(false);
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
