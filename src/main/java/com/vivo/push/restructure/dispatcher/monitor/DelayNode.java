/*
 * Chain step for delayed dispatch that stores the message's own timestamp and always continues.
 * Its JSON reports cost as wall-clock milliseconds from that timestamp to serialization, with code
 * forced to 0.
 */
package com.vivo.push.restructure.dispatcher.monitor;

import com.vivo.push.docking.MessageStore;

import app.util2.Logger2;

class DelayNode extends MessageNode<MessageStore.StoredMessage> {

  private long timeStamp = 0;

  public DelayNode(MessageStore.StoredMessage msg, NodeCallback callback) {
    super("DelayNode", msg, callback);
  }

  @Override
  protected int doTask(MessageStore.StoredMessage msg) {
    timeStamp = msg.getTimeStamp();

    /** 返回0，应该进行走到下一个节点 */
    return 0;
  }

  @Override
  public synchronized String toJson() {
    cost = (System.currentTimeMillis() - timeStamp);
    code = 0;

    Logger2.debug("DelayDispatchNode", "DelayDispatchNode, cost : " + cost);
    return super.toJson();
  }
}
