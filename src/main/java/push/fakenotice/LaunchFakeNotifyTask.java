package push.fakenotice;

import android.content.Context;
import android.content.Intent;

import com.vivo.push.docking.MessageStore;

import java.util.Map;

import app.push.DependencyManager;
import app.push.DeviceInfoProvider;
import app.push.LogPrinter;
import app.push.command.OnNotifyArrivedCommand;
import app.push.config.PushConfig2;
import app.report.ReporterCenter;

/**
 * Opens the target app's launch activity. The target is the client's tag, or this task's package
 * when there is no client.
 */
public class LaunchFakeNotifyTask extends BaseFakeNoticeSendTask {

    private int resultCode;
    private Intent launchIntent;

    public LaunchFakeNotifyTask(Context context, String packageName, OnNotifyArrivedCommand message, ReporterCenter eventReporter, LogPrinter logger, DeviceInfoProvider deviceInfoProvider, PushConfig2 pushConfig) {
        super(context, packageName, message, eventReporter, logger, deviceInfoProvider, pushConfig);
    }

    /**
     * Returns the intent and sets resultCode: 0 when a launch intent exists, 2162 when there is
     * none, and 2159 when the lookup throws.
     */
    private Intent createLaunchIntent(Map<String, String> extras, String targetPackage) {
        Intent intent = new Intent();
        intent.setPackage(targetPackage);

        try {
            // This replaces the bare intent above. On an exception the bare intent, with only its
            // package set, is returned alongside 2159, so callers must check the code rather than
            // the intent.
            intent = DependencyManager.getInstance().getCoreSettings().getLaunchIntent(targetPackage);
            if (intent != null) {
                MessageStore.StoredMessage client = message.getClient();
                boolean special = false;
                if (client != null) {
                    special = client.isSpecial();
                }

                // Launch flags depend on the client's special flag. A missing client counts as not
                // special.
                intent.setFlags(DependencyManager.getInstance().getChannelManager().getPendingIntentFlags(special));
                putExtras(intent, extras);
                resultCode = 0;
            } else {
                logger.logError("BaseFakeNotifySendClientTask", "sendFakeNoticeToClient LaunchIntent is null");
                resultCode = 2162;
            }
        } catch (Exception e) {
            logger.logError("BaseFakeNotifySendClientTask", "sendFakeNoticeToClient LaunchIntent Exception" + e.getMessage());
            resultCode = 2159;
        }

        return intent;
    }

    @Override
    public int getErrorCode() {
        String targetPackage = packageName;
        if (message.getClient() != null) {
            targetPackage = message.getClient().getTag();
        }

        // This must run before createIntent, which only adds the message id to the intent built
        // here.
        launchIntent = createLaunchIntent(skipContent.getExtras(), targetPackage);
        return resultCode;
    }

    @Override
    public Intent createIntent() {
        if (launchIntent != null) {
            launchIntent.putExtra("vivo_push_messageId", message.getNotifyId());
        }
        return launchIntent;
    }
}
