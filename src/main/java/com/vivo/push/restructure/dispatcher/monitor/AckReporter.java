package com.vivo.push.restructure.dispatcher.monitor;

import com.vivo.push.docking.MessageStore;

/**
 * Sends the node timings of a message once the client acked it.
 */
public interface AckReporter {

  void report(AckRecord record);

  /**
   * For a message whose own record is gone: only the client's nodes are known.
   */
  void reportMessage(MessageStore.StoredMessage msg, String clientNodes);
}
