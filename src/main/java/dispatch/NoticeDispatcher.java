/*
 * Runs the checks shared by system and inner-push notification messages and builds the notify
 * command that subclasses send later. doDispatch goes through the checks in a fixed order and
 * returns the first non-zero code. Only when all of them pass does it create messageCommand, and
 * only if none exists yet; the processor is set to this dispatcher.
 */
package dispatch;

import android.util.Log;

import com.vivo.push.restructure.PushCoreController;

import app.push.command.CommandCreater;
import app.push.command.OnNotifyArrivedCommand;
import app.util2.Logger2;
import com.vivo.push.docking.MessageStore;

/**
 * 系统消息 内推消息的通知分发
 */
public abstract class NoticeDispatcher extends BaseDispatcher {

    /**
     * 通知信息缓存，在doDispatch阶段创建，onDispatch阶段复用
     */
    protected OnNotifyArrivedCommand messageCommand;

    /**
     * Classifications 0 and 1 pass; any other value, including negatives, yields 1025.
     */
    private int checkClassification(int classification) {

        switch (classification) {
        case 0:
        case 1:
            return 0;
        default:
            return 1025;

        }
    }

    private int checkNotificationInfo(MessageStore.StoredMessage storedMessage) {

        if (storedMessage.getNotificationInfo() == null) {
            Log.e("NoticeDispatcher", "notification info is null, abort.");
            return 1024;
        }
        return 0;
    }

    @Override
    protected int doDispatch(MessageStore.StoredMessage storedMessage) {


        // This must come first: the log line below and later checks read notification info, which
        // would be null otherwise.
        int code = checkNotificationInfo(storedMessage);

        if (code != 0) {
            return code;
        }

        Logger2.record(
                PushCoreController.getInstance().getContext(),
                "messageBizType: " + storedMessage.getNotificationInfo().getMessageBizType()
                        + " ;classification: " + storedMessage.getMessageInfo().getClassification()
        );

        code = checkClassification(storedMessage.getMessageInfo().getClassification());

        if (code != 0) {
            return code;
        }

        code = checkSuspended(storedMessage);

        if (code != 0) {
            return code;
        }

        code = checkForbidden(storedMessage);

        if (code != 0) {
            return code;
        }


        code = checkRegId(storedMessage);

        if (code != 0) {
            return code;
        }

        code = checkAlias(storedMessage);

        if (code != 0) {
            return code;
        }

        code = checkUserId(storedMessage);

        if (code != 0) {
            return code;
        }

        // The command is created once and kept while it stays non-null, so later calls reuse the
        // existing instance; a creation failure returns 2148 and leaves the field null for the
        // next attempt.
        if (messageCommand == null) {
            messageCommand = CommandCreater.createNotifyArrivedSendCommand(storedMessage);
            if (messageCommand == null) {
                return 2148;
            }
            messageCommand.setProcessor(this);
        }
        return 0;
    }
}
