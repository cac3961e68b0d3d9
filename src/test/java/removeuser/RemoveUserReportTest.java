package removeuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.vivo.push.multiuser.receiver.MultiUserReceiver;
import com.vivo.push.sdk.service.PushService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.user.RemoveUserPreferenceManager;
import stubserver.LocalPushServer;

/** A removed system user is kept, reported to /clearUser and forgotten once the server answers 0. */
@RunWith(RobolectricTestRunner.class)
public class RemoveUserReportTest {
    @Rule
    public final LocalPushServer server = new LocalPushServer();

    private long clearUserCalls() {
        return server.state.httpLog.stream()
                .filter(l -> l.startsWith("/clearUser") && l.contains("clearUserId=11")).count();
    }

    @Test
    public void removedUserIsReportedAndForgottenOnSuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalPushServer.bootEngine();
        Robolectric.buildService(PushService.class).create();

        Intent removed = new Intent("android.intent.action.USER_REMOVED");
        removed.putExtra("android.intent.extra.user_handle", 11);
        new MultiUserReceiver().onReceive(app, removed);

        LocalPushServer.await(() -> clearUserCalls() == 1
                && RemoveUserPreferenceManager.getInstance().getRemovedUserIds().isEmpty(), 8000);
        assertEquals(1, clearUserCalls());
        assertTrue(RemoveUserPreferenceManager.getInstance().getRemovedUserIds().isEmpty());
    }
}
