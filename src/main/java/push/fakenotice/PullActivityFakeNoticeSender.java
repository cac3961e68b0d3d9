/*
 * Delivers a fake notice by asking the push engine to show a notification that opens the given
 * Intent. sendFakeNotice logs and drops a null Intent. Otherwise sendShowRequest builds the engine
 * message through MessageFactory, and sendToPushEngine runs a pre-show check before sending and
 * then handles the asynchronous result. A failed check, a success and a refusal each report a code
 * through DispatchManager.notifyDispatchResult; a null engine result is only logged.
 */
package push.fakenotice;

import android.content.Context;
import android.content.Intent;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.core.proto.MqttPublishPayload;

import java.util.HashMap;
import java.util.Map;

import ad.memory.AdMonitor;
import app.push.DependencyManager;
import app.push.LogPrinter;
import app.push.command.OnNotifyArrivedCommand;
import app.util2.Logger2;
import dedup.PushSameMsgFilter;
import dispatch.DispatchManager;

public class PullActivityFakeNoticeSender extends BaseFakeNoticeMessageHelper implements FakeNoticeSender {
    private Context context;
    private String packageName;
    private OnNotifyArrivedCommand message;
    private LogPrinter logger;

    public PullActivityFakeNoticeSender(Context context, String packageName, OnNotifyArrivedCommand message, LogPrinter logger) {
        this.context = context;
        this.packageName = packageName;
        this.message = message;
        this.logger = logger;
    }

    /**
     * Sends the message to the push engine to show the notification.
     *
     * @param message
     * @param command
     */
    private void sendToPushEngine(IPushInterface.Message message, OnNotifyArrivedCommand command) {

        int dispatchCode;
        // When the server asks to check only the validity period, the client's isDisplayable flag
        // decides alone: true gives the fixed code 2144 and false gives 0. Otherwise
        // command.dispatch runs the full check.
        if (DependencyManager.getInstance().getServerConfig().checkOnlyMessageValidityPeriod()) {
            dispatchCode = command.getClient().isDisplayable() ? 2144 : 0;
        } else {
            dispatchCode = command.dispatch();
        }

        // Any positive code stops the send before the engine is contacted, and that code is
        // reported as the dispatch result.
        if (dispatchCode > 0) {
            Logger2.error("FakeNoticePullActivityMannerImpl", "message id: " + command.getNotifyId() + ", \u5c55\u793a\u524d\u6821\u9a8c\u4e0d\u901a\u8fc7\uff1a  " + dispatchCode);
            Logger2.traceWarn(context, "\u672a\u5c55\u793a\u4f2a\u88c5\u901a\u77e5\uff0c\u539f\u56e0\uff1a" + dispatchCode + ", \u6d88\u606fid: " + command.getNotifyId());
            DispatchManager.getInstance().notifyDispatchResult(command.getClient(), dispatchCode, null);
            return;
        }


        // The engine answers in a callback. Only a non-null result with code 0 counts as shown.
        PushInterfaceManager.getInstance().sendMessage(message, new IPushInterface.HandleResultListener() {
            @Override
            public void onHandleResult(IPushInterface.SendFakeMessageResult result) {
                if (null == result) {
                    Logger2.d("FakeNoticePullActivityMannerImpl", "push engine control error, result is null ");
                    Logger2.trace(context, "push\u5f15\u64ce\u7ba1\u63a7\u5931\u8d25\uff0c, result is null ");
                    return;
                }

                // On success the steps run in this order: dispatch result 0 with the full report
                // map, the ad show report, recordMessage on PushSameMsgFilter, and finally the
                // listener notification.
                if (result.getCode() == 0) {
                    Logger2.e("FakeNoticePullActivityMannerImpl", "show notification, message id: ", command.getNotifyId(), ", result = ", result.toString());
                    Logger2.trace(context, "\u6210\u529f\u5c55\u793a\u4f2a\u88c5\u901a\u77e5\uff0c\u6d88\u606fid: " + command.getNotifyId() + ", result = " + result.toString());

                    if (command != null && command.getClient() != null) {
                        Map<String, String> reportParams = buildReportParams(command.getClient(), result);
                        DispatchManager.getInstance().notifyDispatchResult(command.getClient(), 0, reportParams);
                    }
                    AdMonitor.getInstance().reportShow(String.valueOf(command.getNotifyId()), command.getUserId(), command.getNotificationInfo(), command.getPushInterface().getPackageName());

                    PushSameMsgFilter.getInstance().recordMessage(command.getClient());

                    notifyMessageShow(command.getClient(), result);

                } else {
                    Logger2.warn("FakeNoticePullActivityMannerImpl", "message id: " + command.getNotifyId() + ", shield by abe, result = " + result.toString());
                    Logger2.traceWarn(context, "\u672a\u5c55\u793a\u4f2a\u88c5\u901a\u77e5\uff0c\u539f\u56e0\uff1a" + result.getDescription() + ", \u6d88\u606fid: " + command.getNotifyId() + " , result = " + result.toString());

                    // the notification was blocked, report the code with the channel info
                    Map<String, String> reportParams = new HashMap<>();
                    // The refusal report takes tc from the client's getVersion, while
                    // buildReportParams takes it from the result. rc is added only when the engine
                    // returned a real channel other than -1.
                    if (command.getClient().hasCustomChannel()) {
                        reportParams.put("tc", String.valueOf(command.getClient().getVersion()));
                    }
                    if (result.getRealChannel() != -1) {
                        reportParams.put("rc", String.valueOf(result.getRealChannel()));
                    }
                    if (command != null && command.getClient() != null) {
                        DispatchManager.getInstance().notifyDispatchResult(command.getClient(), result.getCode(), reportParams);
                    }

                }
            }

        });
    }

    /**
     * Builds the fake notification request and sends it.
     *
     * @param intent
     * @param context
     * @param packageName
     * @param command
     */
    private void sendShowRequest(Intent intent, Context context, String packageName, OnNotifyArrivedCommand command) {
        // notificationInfo must be non-null, since its top time is read without a check. A
        // positive top time changes nothing here except the logs.
        MqttPublishPayload.NotificationInfo notificationInfo = command.getNotificationInfo();

        IPushInterface.Message message = MessageFactory.createFakeNotifyMsg(context, packageName, command, intent, true);

        Logger2.e("FakeNoticePullActivityMannerImpl", "SendClientTask \u5411abe \u53d1\u9001\u4f2a\u88c5\u901a\u77e5\u8bf7\u6c42\uff0c\u6d88\u606fid: ", command.getNotifyId(), " userId=",
                command.getUserId());

        Logger2.trace(context, "SendClientTask \u5411abe\u53d1\u9001\u4f2a\u88c5\u901a\u77e5\u8bf7\u6c42\uff0c\u6d88\u606fid: " + command.getNotifyId() + " userId=" + command.getUserId());
        if (notificationInfo.getTopTime() > 0) {
            Logger2.e("FakeNoticePullActivityMannerImpl", "SendClientTask message id: ", command.getNotifyId(), " will keep at top for ", notificationInfo.getTopTime() / 1000, "s");

            Logger2.trace(context, "SendClientTask \u6d88\u606fid: " + command.getNotifyId() + ", \u5c06\u7f6e\u9876" + notificationInfo.getTopTime() / 1000 + "s");

        }
        sendToPushEngine(message, command);
    }

    @Override
    public void sendFakeNotice(Intent intent) {
        // Sends with the context, package and message given at construction; only the Intent
        // itself comes from the caller.
        if (null != intent) {
            sendShowRequest(intent, context, packageName, message);
        } else {
            logger.logError("FakeNoticePullActivityMannerImpl", "sendFakeNoticeToClient skip type error intent is null msgid= " + (message != null ? message.getNotifyId() : ""));
        }

    }

}
