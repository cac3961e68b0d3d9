/*
 * Routes a notify-arrived command through the push engine's control check before handing it on.
 * send first requires both notification info and message info, and reports 1018 to DispatchManager
 * when either is missing. Otherwise the message built by MessageFactory.createNotifyMsg goes to
 * PushInterfaceManager, and its listener forwards the command to the com.vivo.hybrid package only
 * when the result code is 0. Non-null result codes are reported to DispatchManager for the
 * command's client, and the stored message is discarded after each send call on both branches.
 */
package push.fakenotice;

import android.content.Context;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;

import app.push.command.OnNotifyArrivedCommand;
import dispatch.DispatchManager;
import app.platform.MessageUtil;
import sender.CommandSender;
import app.util2.Logger2;

public class FakeNotifySendTask2 {
    private Context context;
    private OnNotifyArrivedCommand command;

    public FakeNotifySendTask2(Context context, OnNotifyArrivedCommand onNotifyArrivedCommand) {
        this.context = context;
        this.command = onNotifyArrivedCommand;
    }

    private void sendToPushEngine() {
        IPushInterface.Message createNotifyMsg = MessageFactory.createNotifyMsg(this.context, this.command);
        PushInterfaceManager.getInstance().sendMessage(createNotifyMsg, new IPushInterface.HandleResultListener() {
            @Override
            public void onHandleResult(IPushInterface.SendFakeMessageResult sendFakeMessageResult) {
                // A null result is logged and returns early, so no dispatch result is reported for
                // it.
                if (sendFakeMessageResult == null) {
                    Logger2.debug("FakeNotifySendTask", "push engine control error, result is null ");
                    Logger2.trace(FakeNotifySendTask2.this.context, "push引擎管控失败，, result is null ");
                    return;
                } else if (sendFakeMessageResult.getCode() == 0) {
                    Logger2.debug("FakeNotifySendTask", "push engine control pass, message id: " + FakeNotifySendTask2.this.command.getNotifyId() + " result = " + sendFakeMessageResult.toString());
                    Logger2.trace(FakeNotifySendTask2.this.context, "push引擎管控通过，消息id: " + FakeNotifySendTask2.this.command.getNotifyId() + " result = " + sendFakeMessageResult.toString());
                    // Code 0 means the engine let the notification through, and the command is
                    // forwarded under the command's own user id.
                    CommandSender.sendCommandToClient(FakeNotifySendTask2.this.context, FakeNotifySendTask2.this.command, "com.vivo.hybrid", FakeNotifySendTask2.this.command.getUserId());
                } else {
                    Logger2.error("FakeNotifySendTask", "message id: " + FakeNotifySendTask2.this.command.getNotifyId() + ", shield by push engine, result = " + sendFakeMessageResult.getDescription());
                    Logger2.traceError(FakeNotifySendTask2.this.context, "push引擎管控未通过，原因：" + sendFakeMessageResult.getDescription() + ", 消息id: " + FakeNotifySendTask2.this.command.getNotifyId() + " result = " + sendFakeMessageResult.toString());
                }
                // Runs for every non-null result and passes the engine's code through unchanged,
                // so a shielded message reports its non-zero code.
                if (FakeNotifySendTask2.this.command != null && FakeNotifySendTask2.this.command.getClient() != null) {
                    DispatchManager.getInstance().notifyDispatchResult(FakeNotifySendTask2.this.command.getClient(), sendFakeMessageResult.getCode(), null);
                }
            }
        });
    }

    public void send() {
        if (this.command.getNotificationInfo() == null || this.command.getMessageInfo() == null) {
            DispatchManager.getInstance().notifyDispatchResult(this.command.getClient(), 1018, null);
        } else {
            sendToPushEngine();
        }
        Logger2.debug("FakeNotifySendTask", "ready send message " + this.command.getNotifyId() + " to abe.");
        // Reached after either branch, so the stored copy keyed by the notify id as a string and
        // the user id is dropped even when 1018 was reported.
        MessageUtil.discardMessage(this.context, String.valueOf(this.command.getNotifyId()), this.command.getUserId());
    }
}
