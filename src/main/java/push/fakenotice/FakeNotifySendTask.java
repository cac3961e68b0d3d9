package push.fakenotice;

import android.content.Context;
import android.os.Build;

import app.push.DependencyManager;
import app.push.DeviceInfoProvider;
import app.push.command.OnNotifyArrivedCommand;
import app.push.config.PushConfig2;
import app.report.ReporterCenter;
import app.util2.Logger2;
import app.platform.MessageUtil;
import dispatch.DispatchManager;
import com.vivo.push.PushServer;

/**
 * Handles one fake notice. It checks the notification info, picks a task by skip type, and then
 * discards the stored message.
 */
public class FakeNotifySendTask {
    private static final String TAG = "FakeNotifySendTask";
    private OnNotifyArrivedCommand message;
    private String packageName;
    private Context context;

    public FakeNotifySendTask(Context context, String packageName, OnNotifyArrivedCommand message) {
        this.context = context;
        this.packageName = packageName;
        this.message = message;
    }

    private void checkSdkAndSend() {
        // Whether the package has a push alias is passed to the task as hasSdk.
        boolean hasSdk = PushServer.getInstance().hasAlias(context, packageName);
        Logger2.d(TAG, "sendFakeNotice() hasSDK = " + hasSdk);
        sendByType(hasSdk);
    }

    private void sendByType(boolean hasSdk) {
        // Without a stored client nothing is sent, and no dispatch result is reported.
        if (message.getClient() == null) {
            Logger2.warn(TAG,"sendFakeNotice storeMessage is null ");
        } else {
            int skipType = message.getClient().getSkipType();
            Logger2.e(TAG,
              "Build.VERSION.SDK_INT = ",
              Build.VERSION.SDK_INT,
              ", BuildConfig.CORE_SDK_VERSION_CODE = ",
              6800L,
              " skipType= ",
              skipType
            );
            ReporterCenter reporter = ReporterCenter.getInstance();
            DeviceInfoProvider deviceInfoProvider =  DependencyManager.getInstance().getCoreSettings();
            PushConfig2 pushConfig = DependencyManager.getInstance().getServerConfig();
            BaseFakeNoticeSendTask task = BaseFakeNoticeSendTask.createTask(skipType, context, packageName, message, reporter, DependencyManager.getInstance().getConfigHolder(), deviceInfoProvider, pushConfig);
            // When createTask returns null, nothing is sent.
            if (task != null) {
                task.sendFakeNotice(hasSdk);
            }

        }
    }

    public void send() {
        // Missing notification info is reported with code 1018 instead of being sent.
        if (message.getNotificationInfo() == null) {
            DispatchManager.getInstance().notifyDispatchResult(message.getClient(),  1018, null);
        } else {
            checkSdkAndSend();
        }

        Logger2.info(TAG, "ready send message ", message.getNotifyId(), " to abe.");
        // The message is discarded on every path, including the 1018 rejection and a missing
        // client.
        MessageUtil.discardMessage(context, String.valueOf(message.getNotifyId()), message.getUserId());
    }
}
