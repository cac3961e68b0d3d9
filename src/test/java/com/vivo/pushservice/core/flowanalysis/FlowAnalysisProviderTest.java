package com.vivo.pushservice.core.flowanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.flowanalysis.FlowAnalysisManager;
import app.util2.DateUtils;
import stubserver.LocalPushServer;

/**
 * Flow data is summed per app, day and network, records older than 3 days are pruned on the alarm
 * tick, and the provider serves it only to its one allowed caller.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowAnalysisProviderTest {
    private static final Uri URI = Uri.parse("content://com.vivo.pushservice.flowanalysis/flow");

    @Test
    public void flowIsSummedPrunedAndServedOnlyToItsCaller() throws Exception {
        LocalPushServer.bootEngine();
        FlowAnalysisManager flow = FlowAnalysisManager.getInstance();
        flow.updateFlow("com.example.a", 0, 100, "wifi");
        flow.updateFlow("com.example.a", 0, 50, "wifi");
        ContentValues old = new ContentValues();
        old.put("pkg", "com.example.old");
        old.put("userid", 0);
        old.put("date", DateUtils.getDaysAgo(5));
        old.put("networktype", "mobile");
        old.put("databytes", 10L);
        flow.insertFlow(old);
        flow.onTick(0);

        FlowAnalysisProvider provider = Robolectric.setupContentProvider(FlowAnalysisProvider.class,
                "com.vivo.pushservice.flowanalysis");
        shadowOf(provider).setCallingPackage("com.example.other");
        assertNull(provider.query(URI, null, null, null, null));

        shadowOf(provider).setCallingPackage("com.iqoo.secure");
        try (Cursor c = provider.query(URI, new String[]{"pkg", "databytes"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("com.example.a", c.getString(0));
            assertEquals(150L, c.getLong(1));
            assertFalse(c.moveToNext());
        }
    }
}
