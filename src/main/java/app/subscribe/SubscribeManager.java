/*
 * Contract for managing push subscriptions per package and system user id. It covers subscribing
 * and unsubscribing apps by token and source code, binding and unbinding apps, aliases and tags
 * with result callbacks, resetting or releasing state, and unsubscribing when an app is
 * uninstalled. The subscribe and unsubscribe app calls return an int, and getQueueManager exposes
 * the SubscribeQueueManager that orders app subscribe tasks.
 */
package app.subscribe;

import app.connect.ResultCallback;
import app.model.SubscribeItem;

import com.vivo.push.IPushInterface;

import java.util.List;

public interface SubscribeManager {
  SubscribeQueueManager getQueueManager();

  void subscribe(String msg, int userId, ResultCallback callback);

  void unsubscribe(String msg, int userId);

  boolean isAppSubscribed(String packageName, int userId);

  void reset();

  void release();

  int subscribeApp(String subToken, String packageName, int sourceCode, int pushAppType, int userId);

  int unSubscribeApp(String subToken, String packageName, int userId, boolean notify, int sourceCode);

  void bindApp(SubscribeItem item, ResultCallback callback);

  void bindAppList(List<SubscribeItem> items, ResultCallback callback);

  void unBindApp(SubscribeItem item, ResultCallback callback);

  void bindAlias(SubscribeItem item, List<String> aliasList, ResultCallback callback);

  void unBindAlias(SubscribeItem item, List<String> aliasList, ResultCallback callback);

  void bindTags(SubscribeItem item, List<String> tagList, ResultCallback callback);

  void unBindTags(SubscribeItem item, List<String> tagList, ResultCallback callback);

  void resetAutoCount();

  int unSubscribeAppByUninstall(String token, IPushInterface.AppIdentity appIdentity, String extraId);
}
