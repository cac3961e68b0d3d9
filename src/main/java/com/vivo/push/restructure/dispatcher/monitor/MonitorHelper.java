package com.vivo.push.restructure.dispatcher.monitor;

import android.content.Context;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.restructure.PushCoreController;

/**
 * Node monitoring for a message sent outside the node chain (VOIP pass-through). A node that
 * passed is kept with the chain's records until the client ack arrives; one that failed is
 * reported at once, since no ack will follow.
 */
public class MonitorHelper {

  private final CoreMessageNodeManager manager;

  private MonitorHelper(CoreMessageNodeManager manager) {
    this.manager = manager;
  }

  /**
   * Null when there is no message or the server allows no monitor rows.
   */
  public static MonitorHelper forMessage(MessageStore.StoredMessage msg) {
    Context context = PushCoreController.getInstance().getContext();
    if (msg == null || context == null || ServerConfigManagerImpl.getInstance(context).getNodeMonitorMaxRowCount() <= 0) {
      return null;
    }
    return new MonitorHelper(CoreMessageNodeManager.getInstance());
  }

  public void reportSuccess(MessageStore.StoredMessage msg, String nodeJson) {
    manager.getStore().addToCache(msg, new AckRecord(msg, "[" + nodeJson + "]"));
  }

  public void reportFailure(MessageStore.StoredMessage msg, String nodeJson) {
    manager.getAckReporter().report(new AckRecord(msg, "[" + nodeJson + "]"));
  }
}
