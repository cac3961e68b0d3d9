package app.subscribe;

import app.connect.ResultCallback;
import app.model.SubscribeItem;

import com.vivo.push.IPushInterface;

import java.util.List;

/**
 * Subscribe and unsubscribe entry points per package and user. The item-based calls report
 * completion through ResultCallback.
 */
public interface SubscribeManager {
  int subscribeApp(String packageName, String appId, int userId, boolean flag, int source);

  void init();

  void subscribeTopics(SubscribeItem item, List<String> topics, ResultCallback callback);

  boolean isSubscribed(String packageName, int userId);

  void subscribe(SubscribeItem item, ResultCallback callback);

  int queryState(String packageName, IPushInterface.AppIdentity appIdentity, String token);

  /**
   * Queue that orders item requests per app identity.
   */
  SubscribeQueueManager getQueueManager();

  void unsubscribeTopics(SubscribeItem item, List<String> topics, ResultCallback callback);

  void setTags(SubscribeItem item, List<String> tags, ResultCallback callback);

  void unsubscribe(SubscribeItem item, ResultCallback callback);

  void subscribeAll(List<SubscribeItem> items, ResultCallback callback);

  void deleteTags(SubscribeItem item, List<String> tags, ResultCallback callback);

  int unsubscribeApp(String packageName, String appId, int userId, int type, int source);
}
