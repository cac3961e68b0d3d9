/*
 * Callback matching acknowledgements against a stored message. Both ack kinds are logged. Only an
 * ack whose ID matches the stored message and that passes an extra check sets mCode to 0 and
 * counts down the latch shared with the enclosing use case.
 */
package com.vivo.push.restructure.usecase;

import android.text.TextUtils;

import com.vivo.push.restructure.catch_.class_;
import com.vivo.push.restructure.dispatcher.monitor.new_;
import com.vivo.push.try_.byte_;
import app.util2.Logger2;

import java.util.concurrent.CountDownLatch;

class DevTestUseCase$3 implements new_ {
    /**
     * Fixed target message; its ID is read on every ack for logging and comparison.
     */
    final byte_.do_ storedMessage;
    final DevTestUseCase this$0;
    final CountDownLatch val$signal;

    public void onPerformanceMonitoringClientAck(String messageID, int userId, String clientNodeJsonArrayStr) {
        Logger2.info("DevTestUseCase", " storedMessage msgId= " + storedMessage.do__3() + "onPerformanceMonitoringClientAck = messageID = " + messageID + "userId = " + userId + "clientNodeJsonArrayStr = " + clientNodeJsonArrayStr);
        // A non-matching ack only logs, leaving mCode and the latch untouched.
        if (TextUtils.equals(messageID, storedMessage.do__3()) && class_.do__3().char__3().do__3().if__6(messageID, storedMessage.o())) {
            // Setting the code before countDown publishes it to any thread released from await.
            this$0.mCode = 0;
            val$signal.countDown();
        }
    }

    public void onReceiveClientAck(String messageID, int userId) {
        Logger2.info("DevTestUseCase", " storedMessage msgId= " + storedMessage.do__3() + "onReceiveClientAck = messageID = " + messageID + "userId = " + userId);
        // Identical condition to the other ack, so either ack can release the waiter.
        if (TextUtils.equals(messageID, storedMessage.do__3()) && class_.do__3().char__3().do__3().if__6(messageID, storedMessage.o())) {
            this$0.mCode = 0;
            val$signal.countDown();
        }
    }

    /**
     * Stores the use case, the target message and the latch passed in at creation.
     */
    DevTestUseCase$3(DevTestUseCase devTestUseCase, byte_.do_ storedmessage, CountDownLatch countdownlatch) {
        this$0 = devTestUseCase;
        storedMessage = storedmessage;
        val$signal = countdownlatch;
    }
}
