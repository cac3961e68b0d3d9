/*
 * Callback that turns the node-dispatch result into mDispatchCode on the enclosing use case.
 * Completion records 0 and a node failure records its error value. Both count down the latch the
 * use case shares with this callback.
 */
package com.vivo.push.restructure.usecase;

import com.vivo.push.restructure.dispatcher.monitor.case_;
import com.vivo.push.restructure.dispatcher.monitor.do_;
import com.vivo.push.try_.byte_;
import app.util2.Logger2;

import java.util.concurrent.CountDownLatch;

class DevTestUseCase$6 implements case_<byte_.do_> {
    final DevTestUseCase this$0;
    final CountDownLatch val$signal;

    public void onAllNodeExecuteComplete(byte_.do_ receivedMsg) {
        // Success path: the latch is released and the dispatch code is set to 0.
        val$signal.countDown();
        this$0.mDispatchCode = 0;
        Logger2.info("DevTestUseCase", " onAllNodeExecuteComplete receivedMsg= " + receivedMsg.do__3());
    }

    /**
     * The empty body leaves the first-node notification without effect.
     */
    public void setFirstNode(do_ viewNode) {
    }

    public void onNodeError(do_ nodeInfo, byte_.do_ msg, int error) {
        val$signal.countDown();
        // The failing node's error value is stored, and nodeInfo is only logged.
        this$0.mDispatchCode = error;
        Logger2.error("DevTestUseCase", "transparentInnerNotify error nodeInfo: " + nodeInfo.if__3());
    }

    DevTestUseCase$6(DevTestUseCase devTestUseCase, CountDownLatch countdownlatch) {
        this$0 = devTestUseCase;
        val$signal = countdownlatch;
    }
}
