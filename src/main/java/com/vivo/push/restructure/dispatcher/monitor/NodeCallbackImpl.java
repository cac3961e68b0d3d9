package com.vivo.push.restructure.dispatcher.monitor;

import com.vivo.push.docking.MessageStore;

import app.push.config.PushConfig2;
import app.util2.Logger2;
import dispatch.DispatchManager;

/**
 * Ends the node chain of one message. When every node passed, the chain's timings are kept until
 * the client acks the message (not when the server allows no monitor rows). A node before the
 * dispatch node that fails ends the message with its code; the dispatch node reports its own
 * result.
 */
public class NodeCallbackImpl implements NodeCallback<MessageStore.StoredMessage> {

  private final MessageInterceptor store;
  private final AckReporter ackReporter;
  private final PushConfig2 config;
  private MessageNode firstNode;

  public NodeCallbackImpl(MessageInterceptor store, AckReporter ackReporter, PushConfig2 config) {
    this.store = store;
    this.ackReporter = ackReporter;
    this.config = config;
  }

  @Override
  public void onAllNodeExecuteComplete(MessageStore.StoredMessage msg) {
    if (store == null || firstNode == null || config == null || config.getNodeMonitorMaxRowCount() <= 0) {
      return;
    }
    store.addToCache(msg, new AckRecord(msg, firstNode.toJsonArray().toString()));
  }

  @Override
  public void onNodeError(MessageNode node, MessageStore.StoredMessage msg, int errCode) {
    Logger2.info("NodeCallbackImpl", "node " + node.toJson() + " stopped msg " + (msg == null ? null : msg.getMessageRecord()));
    if (!(node instanceof DispatchNode) && msg != null) {
      DispatchManager.getInstance().notifyDispatchResult(msg, errCode, null);
    }
  }

  @Override
  public void setFirstNode(MessageNode firstNode) {
    this.firstNode = firstNode;
  }
}
