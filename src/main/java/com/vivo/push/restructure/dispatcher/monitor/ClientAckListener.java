/*
 * Receives client acknowledgements for a message, identified by message ID and appId.
 */
package com.vivo.push.restructure.dispatcher.monitor;

public interface ClientAckListener {
  void onPerformanceMonitoringClientAck(String messageID, int appId, String data);

  void onReceiveClientAck(String messageID, int appId);
}
