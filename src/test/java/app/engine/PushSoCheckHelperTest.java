package app.engine;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.PushInfoStore;

/** The daily security-key library check finds the library (the stand-in) and does not end the process. */
@RunWith(RobolectricTestRunner.class)
public class PushSoCheckHelperTest {
    @Test
    public void libraryLoadsSoNoExitIsPosted() {
        PushSoCheckHelper.checkSoAndRestart();
        assertNotEquals(-1L, PushInfoStore.getInstance().getLong("noFindSoFileTime", -1L));
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
