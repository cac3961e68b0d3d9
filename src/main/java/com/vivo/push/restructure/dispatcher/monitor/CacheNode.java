package com.vivo.push.restructure.dispatcher.monitor;

import com.vivo.push.docking.MessageStore;

import app.util2.Logger2;

/**
 * First node of an arrived message: a message already past its time (isDisplayable) stops here
 * with 2144.
 */
class CacheNode extends MessageNode<MessageStore.StoredMessage> {

  public CacheNode(MessageStore.StoredMessage msg, NodeCallback callback) {
    super("CacheNode", msg, callback);
  }

  @Override
  protected int doTask(MessageStore.StoredMessage msg) {
    if (msg.isDisplayable()) {
      Logger2.info("CacheNode", "msg out of time: " + msg.getMessageRecord());
      return 2144;
    }
    return 0;
  }
}
