/*
 * Dispatch-result callback for the enclosing use case. Completion stores 0 in mDispatchCode, and a
 * node error stores the error value. Both outcomes count down the shared latch, so a waiting
 * thread resumes on either success or failure.
 */
package com.vivo.push.restructure.usecase;

import com.vivo.push.restructure.dispatcher.monitor.case_;
import com.vivo.push.restructure.dispatcher.monitor.do_;
import com.vivo.push.try_.byte_;
import app.util2.Logger2;

import java.util.concurrent.CountDownLatch;

class DevTestUseCase$2 implements case_<byte_.do_> {
    final DevTestUseCase this$0;
    final CountDownLatch val$signal;

    public void onAllNodeExecuteComplete(byte_.do_ receivedMsg) {
        // The latch is released whether or not a node failed, so the code value is what tells the
        // two outcomes apart.
        val$signal.countDown();
        this$0.mDispatchCode = 0;
        Logger2.info("DevTestUseCase", " onAllNodeExecuteComplete receivedMsg= " + receivedMsg.do__3());
    }

    /**
     * Left empty, so the first node has no effect on the code or the latch.
     */
    public void setFirstNode(do_ viewNode) {
    }

    public void onNodeError(do_ nodeInfo, byte_.do_ msg, int error) {
        val$signal.countDown();
        // The error number passed in becomes the dispatch code; the message argument is not used.
        this$0.mDispatchCode = error;
        Logger2.error("DevTestUseCase", "transparentInnerNotify error nodeInfo: " + nodeInfo.if__3());
    }

    DevTestUseCase$2(DevTestUseCase devTestUseCase, CountDownLatch countdownlatch) {
        this$0 = devTestUseCase;
        val$signal = countdownlatch;
    }
}
