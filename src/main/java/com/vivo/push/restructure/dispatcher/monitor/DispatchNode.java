/*
 * Final chain step that hands the message to DispatchManager on the message dispatch thread and
 * uses the returned value as its code.
 */
package com.vivo.push.restructure.dispatcher.monitor;

import com.vivo.push.docking.MessageStore;

import dispatch.DispatchManager;

class DispatchNode extends MessageNode<MessageStore.StoredMessage> {
  public DispatchNode(MessageStore.StoredMessage m, NodeCallback callback) {
    super("DispatchNode", m, callback);
    super.setAsync(true);
  }

  @Override
  protected int doTask(MessageStore.StoredMessage msg) {
    return DispatchManager.getInstance().dispatchTask(msg);
  }
}
