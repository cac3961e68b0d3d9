package push.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IProcessObserver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.sdk.service.PushService;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.observer.ProcessObserverManager;
import app.util2.DeviceInfo;
import stubserver.LocalPushServer;

/** The notification guide dialog a client app asks for with command 2022, and its results. */
@RunWith(RobolectricTestRunner.class)
public class PushDialogTest {
    private static final String PKG = "com.example.guide";
    @Rule
    public final LocalPushServer server = new LocalPushServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> sent = new ArrayList<>();

    @Before
    public void boot() throws Exception {
        LocalPushServer.bootEngine();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.nonLocalizedLabel = "Guide";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName receiver = new ComponentName(PKG, "com.vivo.push.sdk.PushMessageReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter("com.vivo.pushclient.action.RECEIVE"));
        ServerConfigManagerImpl.getInstance(app).addConfigs(Collections.singletonMap("NSOGDC", PKG + "|-1|-1|0|" + Long.MAX_VALUE));
    }

    private AlertDialog ask() throws Exception {
        long now = SystemClock.elapsedRealtime();
        Intent intent = new Intent().setPackage(app.getPackageName())
                .putExtra("client_pkgname", PKG).putExtra("command", 2022).putExtra("support_rf", true)
                .putExtra("cf_content", new JSONArray().put(PKG).put(2022).put(now).put(1).toString())
                .putExtra("content", new JSONArray().put(now).put(0).put(2).put(false).toString());
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        LocalPushServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The next command intent the app was started with whose command is code. */
    private Intent awaitToApp(int code) throws Exception {
        Intent[] found = new Intent[1];
        LocalPushServer.await(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                sent.add(i);
            }
            for (Intent i : sent) {
                if (PKG.equals(i.getPackage()) && i.getIntExtra("command", -1) == code) {
                    sent.remove(i);
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    private void assertGuideResult(int result) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(result, awaitToApp(2022).getIntExtra("guide_result", -1));
    }

    @Test
    public void dialogShowsInHostAndEachWayOutReachesTheApp() throws Exception {
        AlertDialog dialog = ask();
        assertTrue(shadowOf(dialog).getTitle().toString().contains("Guide"));
        assertEquals(0, new JSONArray(awaitToApp(2018).getStringExtra("cf_content")).getInt(5));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertGuideResult(1);

        ask().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertGuideResult(2);

        ask().cancel();
        assertGuideResult(3);

        ask();
        IProcessObserver observer = ReflectionHelpers.getField(ProcessObserverManager.getInstance(), "mProcessStub");
        observer.onForegroundActivitiesChanged(1, 10001, true);
        assertGuideResult(4);
    }

    @Test
    public void aRequestRefusedWhileShowingLeavesTheDialogRebuiltOnRotation() throws Exception {
        // The rotation rebuild is done on tablets.
        boolean tablet = DeviceInfo.isTablet;
        ReflectionHelpers.setStaticField(DeviceInfo.class, "isTablet", true);
        try {
            ask();
            List<Integer> refused = new ArrayList<>();
            PushDialog.getInstance().showDialog("com.example.other", 0, (code, message) -> refused.add(code));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.singletonList(-1), refused);
            android.content.res.Configuration rotated = new android.content.res.Configuration(app.getResources().getConfiguration());
            rotated.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
            app.onConfigurationChanged(rotated);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog rebuilt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(rebuilt.isShowing());
            assertTrue(shadowOf(rebuilt).getTitle().toString().contains("Guide"));
        } finally {
            ReflectionHelpers.setStaticField(DeviceInfo.class, "isTablet", tablet);
        }
    }
}
