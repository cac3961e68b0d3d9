package com.vivo.push.restructure.dispatcher.monitor;

import com.vivo.push.docking.MessageStore;

/**
 * Keeps the node records of dispatched messages until their client ack arrives.
 */
public interface MessageInterceptor {

  AckRecord getFromCache(String messageId, int userId);

  void addToCache(MessageStore.StoredMessage msg, AckRecord record);
}
