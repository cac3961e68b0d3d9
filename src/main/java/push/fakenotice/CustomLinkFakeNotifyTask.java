package push.fakenotice;

import android.content.Context;
import android.content.Intent;

import app.push.DeviceInfoProvider;
import app.push.LogPrinter;
import app.push.command.OnNotifyArrivedCommand;
import app.push.config.PushConfig2;
import app.report.ReporterCenter;

/**
 * Builds a deep-link intent from skip content checked by DeepLinkChecker.
 */
public class CustomLinkFakeNotifyTask extends BaseFakeNoticeSendTask {

    private int resultCode;
    private Intent intent;

    private DeepLinkChecker linkValidator = new DeepLinkChecker();

    public CustomLinkFakeNotifyTask(Context context, String packageName, OnNotifyArrivedCommand message, ReporterCenter eventReporter, LogPrinter logger, DeviceInfoProvider deviceInfoProvider, PushConfig2 pushConfig) {
        super(context, packageName, message, eventReporter, logger, deviceInfoProvider, pushConfig);
    }

    @Override
    public int getErrorCode() {
        resultCode = linkValidator.validate(message.getClient().getSkipContent(), message.getPushInterface(), context, pushSettings, message.getClient());
        // External clients pass even when deep-link validation fails.
        if (resultCode != 0) {
            if (message.getClient().isExternal()) {
                resultCode = 0;
            }
        }
        return resultCode;
    }

    @Override
    public Intent createIntent() {
        // getErrorCode must run first, because its stored code is passed on to
        // parseDeeplinkSkipContent.
        intent = parseDeeplinkSkipContent(message.getClient().getSkipContent(), message.getClient(),
                skipContent, resultCode);
        if (intent != null) {
            intent.putExtra("vivo_push_messageId", message.getNotifyId());
        }
        return intent;
    }

}
