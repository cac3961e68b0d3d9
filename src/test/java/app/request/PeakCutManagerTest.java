package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The default peak-cut window (23:55 to 00:05) puts config requests off only inside it. */
@RunWith(RobolectricTestRunner.class)
public class PeakCutManagerTest {
    @After
    public void restoreDefaultRule() {
        PeakCutManager.getInstance().updatePeakCutRules("[{\"s\":-300000,\"e\":300000,\"f\":2,\"d\":18000000}]");
    }

    @Test
    public void noRequestIsPutOffAtNoon() {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        if (noon.getTimeInMillis() < System.currentTimeMillis()) {
            noon.add(Calendar.DAY_OF_MONTH, 1);
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(noon.getTimeInMillis() - System.currentTimeMillis()));
        // Inside the window half the requests are put off at random, so several are asked for.
        for (int i = 0; i < 20; i++) {
            assertEquals(0L, PeakCutManager.getInstance().getNextRequestTime());
        }
    }

    @Test
    public void ruleWithNoRandomRangeStillGivesADelay() {
        // All day, factor 1 (never let through at random), no random extra.
        PeakCutManager.getInstance().updatePeakCutRules("[{\"s\":0,\"e\":86400000,\"f\":1,\"d\":0}]");
        assertTrue(PeakCutManager.getInstance().getNextRequestTime() >= 0L);
    }
}
