/*
 * Acknowledgement listener bound to one stored message. It logs every ack it receives. When an
 * ack's ID equals the stored ID and the further check succeeds, it records success in mCode and
 * counts down the shared latch.
 */
package com.vivo.push.restructure.usecase;

import android.text.TextUtils;

import com.vivo.push.restructure.catch_.class_;
import com.vivo.push.restructure.dispatcher.monitor.new_;
import com.vivo.push.try_.byte_;
import app.util2.Logger2;

import java.util.concurrent.CountDownLatch;

class DevTestUseCase$5 implements new_ {
    /**
     * Reference message; acks for other IDs are ignored apart from logging.
     */
    final byte_.do_ storedMessage;
    final DevTestUseCase this$0;
    final CountDownLatch val$signal;

    public void onPerformanceMonitoringClientAck(String messageID, int userId, String clientNodeJsonArrayStr) {
        Logger2.info("DevTestUseCase", " storedMessage msgId= " + storedMessage.do__3() + "onPerformanceMonitoringClientAck = messageID = " + messageID + "userId = " + userId + "clientNodeJsonArrayStr = " + clientNodeJsonArrayStr);
        // The && short-circuits, so the extra check only runs for acks with a matching ID.
        if (TextUtils.equals(messageID, storedMessage.do__3()) && class_.do__3().char__3().do__3().if__6(messageID, storedMessage.o())) {
            this$0.mCode = 0;
            // Called after mCode is set, so the awaiting side reads the success value.
            val$signal.countDown();
        }
    }

    public void onReceiveClientAck(String messageID, int userId) {
        Logger2.info("DevTestUseCase", " storedMessage msgId= " + storedMessage.do__3() + "onReceiveClientAck = messageID = " + messageID + "userId = " + userId);
        // Either ack type satisfies the wait; repeated matching acks leave an already-zero latch
        // at zero.
        if (TextUtils.equals(messageID, storedMessage.do__3()) && class_.do__3().char__3().do__3().if__6(messageID, storedMessage.o())) {
            this$0.mCode = 0;
            val$signal.countDown();
        }
    }

    /**
     * Binds the use case, the stored message and the latch for later ack matching.
     */
    DevTestUseCase$5(DevTestUseCase devTestUseCase, byte_.do_ storedmessage, CountDownLatch countdownlatch) {
        this$0 = devTestUseCase;
        storedMessage = storedmessage;
        val$signal = countdownlatch;
    }
}
