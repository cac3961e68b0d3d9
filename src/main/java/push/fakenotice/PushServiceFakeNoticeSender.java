/*
 * Specializes the service-pull sender so that the notice goes to the push service package's own
 * receive action and click service, with call parameters built for packageName.
 */
package push.fakenotice;

import android.content.Context;
import android.content.Intent;

import app.push.LogPrinter;
import app.push.command.OnNotifyArrivedCommand;
import app.push.command2.ServiceCallParams;

/**
 * Sends the fake notice through the push service package.
 */
public class PushServiceFakeNoticeSender extends FakeNoticePullByServiceManner implements FakeNoticeSender {
    public PushServiceFakeNoticeSender(Context context, String packageName, OnNotifyArrivedCommand message, LogPrinter logger) {
        super(context, packageName, message, logger);
    }

    @Override
    protected String getReceiveAction() {
        return "com.vivo.pushclient.action.RECEIVE";
    }

    @Override
    protected String getServiceClassName() {
        return "com.vivo.push.sdk.service.PushClickService";
    }

    @Override
    protected ServiceCallParams createCallParams() {
        // The call is built for the push service package with the notifyId and the message's
        // settings; setPackageName records the target app. prepare runs before the instance is
        // returned.
        ServiceCallParams callParams = new ServiceCallParams("com.vivo.pushservice",
                message.getNotifyId(), message.getNotificationSettings());
        callParams.setPackageName(packageName);
        callParams.prepare();
        return callParams;
    }

    @Override
    protected Intent createServiceIntent() {
        // Both setPackage and setClassName name the push service package, so the Intent is
        // explicit and resolves to that service rather than to the target app.
        Intent intent = new Intent(getReceiveAction());
        intent.setPackage("com.vivo.pushservice");
        intent.setClassName("com.vivo.pushservice", getServiceClassName());
        return intent;
    }
}
