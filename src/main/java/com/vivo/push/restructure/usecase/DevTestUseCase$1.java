/*
 * Acknowledgement callback that waits for one stored message. Every ack is logged. An ack whose ID
 * equals the stored message's ID and that passes a second check sets the enclosing use case's
 * mCode to 0 and releases the shared latch.
 */
package com.vivo.push.restructure.usecase;

import android.text.TextUtils;

import com.vivo.push.restructure.catch_.class_;
import com.vivo.push.restructure.dispatcher.monitor.new_;
import com.vivo.push.try_.byte_;
import app.util2.Logger2;

import java.util.concurrent.CountDownLatch;

class DevTestUseCase$1 implements new_ {
    /**
     * The message whose ID each incoming ack is compared against.
     */
    final byte_.do_ storedMessage;
    final DevTestUseCase this$0;
    final CountDownLatch val$signal;

    public void onPerformanceMonitoringClientAck(String messageID, int userId, String clientNodeJsonArrayStr) {
        Logger2.info("DevTestUseCase", " storedMessage msgId= " + storedMessage.do__3() + "onPerformanceMonitoringClientAck = messageID = " + messageID + "userId = " + userId + "clientNodeJsonArrayStr = " + clientNodeJsonArrayStr);
        // TextUtils.equals treats two nulls as equal. The second check is only evaluated when the
        // IDs match.
        if (TextUtils.equals(messageID, storedMessage.do__3()) && class_.do__3().char__3().do__3().if__6(messageID, storedMessage.o())) {
            // mCode is written before countDown, so a thread returning from await on this latch
            // sees the 0.
            this$0.mCode = 0;
            val$signal.countDown();
        }
    }

    public void onReceiveClientAck(String messageID, int userId) {
        Logger2.info("DevTestUseCase", " storedMessage msgId= " + storedMessage.do__3() + "onReceiveClientAck = messageID = " + messageID + "userId = " + userId);
        // Same match rule as the performance ack, so whichever matching ack arrives first releases
        // the latch; a later countDown on a zero latch does nothing.
        if (TextUtils.equals(messageID, storedMessage.do__3()) && class_.do__3().char__3().do__3().if__6(messageID, storedMessage.o())) {
            this$0.mCode = 0;
            val$signal.countDown();
        }
    }

    /**
     * Captures the enclosing use case, the message to match and the latch; all are final for the
     * callback's lifetime.
     */
    DevTestUseCase$1(DevTestUseCase devTestUseCase, byte_.do_ storedmessage, CountDownLatch countdownlatch) {
        this$0 = devTestUseCase;
        storedMessage = storedmessage;
        val$signal = countdownlatch;
    }
}
