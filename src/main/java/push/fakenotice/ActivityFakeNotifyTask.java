package push.fakenotice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.push.DeviceInfoProvider;
import app.push.LogPrinter;
import app.push.command.OnNotifyArrivedCommand;
import app.push.config.PushConfig2;
import app.report.ReporterCenter;

/**
 * Opens the skip-content URL through an ACTION_VIEW activity intent.
 */
public class ActivityFakeNotifyTask extends BaseFakeNoticeSendTask {
    private int resultCode;
    private Intent activityIntent;

    private UrlSkipChecker skipValidator = new UrlSkipChecker();

    public ActivityFakeNotifyTask(Context context, String packageName, OnNotifyArrivedCommand message, ReporterCenter eventReporter, LogPrinter logger, DeviceInfoProvider deviceInfoProvider, PushConfig2 pushConfig) {
        super(context, packageName, message, eventReporter, logger, deviceInfoProvider, pushConfig);
    }

    @Override
    public int getErrorCode() {
        // This must run before createIntent, which reads the stored code. A code of 0 means the
        // URL passed UrlSkipChecker.
        resultCode = skipValidator.validate(message.getClient().getSkipContent(), message.getPushInterface(), context, pushSettings, message.getClient());
        return resultCode;
    }

    @Override
    public Intent createIntent() {
        String url = message.getClient().getSkipContent();
        // On a non-zero code no intent is built, and the current field value is returned. That
        // value is null on first use.
        if (resultCode == 0) {
            Uri uri = Uri.parse(url);
            activityIntent = new Intent("android.intent.action.VIEW", uri);
            // FLAG_ACTIVITY_NEW_TASK.
            activityIntent.setFlags(268435456);
            putExtras(activityIntent, skipContent.getExtras());
            activityIntent.putExtra("vivo_push_messageId", message.getNotifyId());
            logger.logInfo("BaseFakeNotifySendClientTask", "getActivityIntent url urlAddr ::" + url);
        } else {
            logger.logError("BaseFakeNotifySendClientTask", "getActivityIntent url not legal");
        }

        return activityIntent;
    }
}
