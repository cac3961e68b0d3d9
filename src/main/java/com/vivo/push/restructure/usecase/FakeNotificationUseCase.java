/*
 * Runs self-test cases that push fake or inner notification messages through a dispatch pipeline
 * and turn the outcome into an integer result, where 0 means the expected outcome. Most cases hand
 * a message and a callback to for_.do__5, each time after a call to for_.do__3. They then block on
 * a CountDownLatch sized to the number of dispatches until every callback has counted down. The
 * callbacks write the shared field mCode, so each case resets it first and returns what the last
 * callback left there, or a value derived from it. One case instead sends two messages through
 * PushInterfaceManager and counts the result codes it expects.
 */
package com.vivo.push.restructure.usecase;

import android.content.Context;
import android.content.Intent;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.int_.int_;
import com.vivo.push.notice.if_.this_;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.restructure.catch_.catch_;
import com.vivo.push.restructure.dispatcher.monitor.byte_;
import com.vivo.push.restructure.dispatcher.monitor.do_;
import com.vivo.push.restructure.dispatcher.monitor.for_;
import com.vivo.push.try_.try_;
import com.vivo.pushcommon.util.h;
import com.vivo.vivoannotations.VivoTest;
import com.vivo.vivoannotations.VivoUseCase;

import java.util.concurrent.CountDownLatch;

@VivoUseCase(id = 20, name = "伪装通知用例")
public class FakeNotificationUseCase extends BaseUseCase {
    private static final String TAG = "FakeNotificationUseCase";
    /**
     * Result shared between a case and its callbacks; any callback may overwrite it, so a case
     * reads it only after its latch opens.
     */
    int mCode = 0;

    @VivoTest(name = "正常打开首页的伪装通知")
    public int fakeNotify() {
        // One count for the single dispatch; either callback releases it, so a dispatch that
        // reports an error still ends the wait.
        final CountDownLatch latch = new CountDownLatch(1);
        // Reset so that a value left by an earlier case cannot leak into this result.
        mCode = 0;
        for_.do__3();
        for_.do__5(this.createOpenClientFakeMessageOpenApp(),
                new byte_<try_.do_>() {
                    @Override
                    public void setFirstNode(do_ firstNode) {

                    }

                    @Override
                    public void onNodeError(do_ node, try_.do_ info, int errorCode) {
                        latch.countDown();
                        // The failing node's error code becomes the case result unless a later
                        // success overwrites it.
                        mCode = errorCode;
                        h.d("error nodeInfo: " + node.if__3());
                    }

                    @Override
                    public void onAllNodeExecuteComplete(try_.do_ receivedMessage) {
                        latch.countDown();
                        mCode = 0;
                    }
                });
        try {
            // Waits with no timeout, so the case returns only after a callback fires; on interrupt
            // the trace is printed and the current mCode is returned.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mCode;
    }

    @VivoTest(name = "连续分发10条正常打开首页的伪装通知")
    public int fakeTenNotify() {
        // Ten counts, one for each dispatch in the loop below; each dispatch's callback removes
        // one.
        final CountDownLatch latch = new CountDownLatch(10);
        mCode = 0;
        // Each iteration repeats the for_.do__3 and for_.do__5 pair with a message from a fresh
        // call to createOpenClientFakeMessageOpenApp.
        for(int i = 0; i < 10; i++) {
            for_.do__3();
            for_.do__5(this.createOpenClientFakeMessageOpenApp(),
                    new byte_<try_.do_>() {
                        @Override
                        public void setFirstNode(do_ firstNode) {

                        }

                        @Override
                        public void onNodeError(do_ node, try_.do_ info, int errorCode) {
                            latch.countDown();
                            mCode = errorCode;
                            h.d("error nodeInfo: " + node.if__3());
                        }

                        @Override
                        public void onAllNodeExecuteComplete(try_.do_ receivedMessage) {
                            latch.countDown();
                            // A success resets mCode to 0, so across ten callbacks the result is
                            // whatever the last one to run wrote; for example, error 5 followed by
                            // a success yields 0.
                            mCode = 0;
                        }
                    });
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mCode;
    }

    @VivoTest(name = "连续分发10条正常打开首页的内部应用通知")
    public int innerNotify() {
        final CountDownLatch latch = new CountDownLatch(10);
        mCode = 0;
        for(int i = 0; i < 10; i++) {
            for_.do__3();
            // Same flow as fakeTenNotify, but with messages from createInnerClientMessageOpenApp.
            for_.do__5(this.createInnerClientMessageOpenApp(),
                    new byte_<try_.do_>() {
                        @Override
                        public void setFirstNode(do_ firstNode) {

                        }

                        @Override
                        public void onNodeError(do_ node, try_.do_ info, int errorCode) {
                            latch.countDown();
                            mCode = errorCode;
                            h.d("error nodeInfo: " + node.if__3());
                        }

                        @Override
                        public void onAllNodeExecuteComplete(try_.do_ receivedMessage) {
                            latch.countDown();
                            mCode = 0;
                        }
                    });
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mCode;
    }

    @VivoTest(name = "伪装通知-相同id")
    public int fakeNotifySameMsgID() {
        // Two counts for the two dispatches below, whose messages come from the same factory
        // method.
        final CountDownLatch latch = new CountDownLatch(2);
        mCode = 0;
        for_.do__3();
        for_.do__5(this.createOpenClientFakeMessageSameMsgID(),
                new byte_<try_.do_>() {
                    @Override
                    public void setFirstNode(do_ firstNode) {

                    }

                    @Override
                    public void onNodeError(do_ node, try_.do_ info, int errorCode) {
                        latch.countDown();
                        mCode = errorCode;
                        h.d("error nodeInfo: " + node.if__3());
                    }

                    @Override
                    public void onAllNodeExecuteComplete(try_.do_ receivedMessage) {
                        latch.countDown();
                        mCode = 0;
                    }
                });
        for_.do__3();
        // Second dispatch of a message from the same factory; the case expects the final reported
        // code to be error 2143.
        for_.do__5(this.createOpenClientFakeMessageSameMsgID(),
                new byte_<try_.do_>() {
                    @Override
                    public void setFirstNode(do_ firstNode) {

                    }

                    @Override
                    public void onNodeError(do_ node, try_.do_ info, int errorCode) {
                        latch.countDown();
                        mCode = errorCode;
                        h.d("error nodeInfo: " + node.if__3());
                    }

                    @Override
                    public void onAllNodeExecuteComplete(try_.do_ receivedMessage) {
                        latch.countDown();
                        mCode = 0;
                    }
                });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Only 2143 as the final code passes; if both dispatches succeed, mCode ends at 0 and the
        // case returns -1.
        if (mCode == 2143) {
            return 0;
        } else {
            return -1;
        }
    }

    @VivoTest(name = "伪装通知-分发引擎相同消息")
    public int fakeNoticeToEngineSameMsgId() {
        final CountDownLatch latch = new CountDownLatch(2);
        // Starts at -2; reaches 0 only if the first send succeeds (code 0) and the second is rejected (code 2185)
        mCode = -2;
        // One received message is the source for both outgoing messages, so they share its long__2
        // value and pushInfo.
        final try_.do_ receivedMessage = this.createOpenClientFakeMessageOpenApp();
        PushCoreController controller = PushCoreController.getInstance();
        Context context = controller.getContext();
        int_ pushInfo = com.vivo.push.int_.do_.do__3(receivedMessage);
        Intent intent = new Intent();
        IPushInterface.Message message = this_.do__3(context, receivedMessage.long__2(), pushInfo, intent, true);
        // Built with the same arguments as message, including the same Intent instance.
        IPushInterface.Message message1 = this_.do__3(context, receivedMessage.long__2(), pushInfo, intent, true);
        // Shared by both sends; its mCode guards make the count depend on order: code 0 moves -2
        // to -1 only once, and 2185 moves -1 to 0 only after a success.
        IPushInterface.HandleResultListener listener = new IPushInterface.HandleResultListener() {
            @Override
            public void onHandleResult(IPushInterface.SendFakeMessageResult sendFakeMessageResult) {
                h.d(TAG, "sendMessage result code = " + sendFakeMessageResult.getCode());
                if(sendFakeMessageResult.getCode() == 0) {
                    if(mCode == -2) {
                        mCode++;
                    }
                    com.vivo.push.restructure.this_.do_.do_.do__3().do__7(receivedMessage);
                } else if(sendFakeMessageResult.getCode() == 2185
                        && mCode == -1) {
                    mCode++;
                }
                latch.countDown();
            }
        };
        // Both sends are issued back to back before waiting; the latch of two loses one count per
        // listener call.
        PushInterfaceManager.getInstance().sendMessage(message, listener);
        PushInterfaceManager.getInstance().sendMessage(message1, listener);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Trace: results 0 then 2185 give -2, -1, 0 and pass; 0 then 0 stop at -1; 2185 then 0
        // also stop at -1, since 2185 arrived while mCode was still -2.
        return mCode;
    }

    @VivoTest(name = "设置伪装通知notifyId为-2002")
    public int setNotifyId() {
        // Writes -2003 through the catch_.do__3().goto__3() chain and reads it back through the
        // same chain; the case passes only when the value read equals the value written.
        catch_.do__3().goto__3().do__3(-2003);
        if (catch_.do__3().goto__3().this__2() == -2003) {
            return 0;
        } else {
            return -1;
        }
    }
}
