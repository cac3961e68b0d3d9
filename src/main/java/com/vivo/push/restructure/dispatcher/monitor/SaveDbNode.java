/*
 * Chain step that saves the message through the connection's saveMessage and refreshes the app's
 * notify time at most once a day per package and user. It then logs the save result. The node code
 * is saveMessage's result, or 2177 when there is no Context; a non-zero code stops the chain
 * before DispatchNode.
 */
package com.vivo.push.restructure.dispatcher.monitor;

import android.content.Context;

import com.vivo.push.docking.MessageStore;
import com.vivo.push.restructure.PushCoreController;

import ad.util.MqttAction;
import app.logging.LogStorageManager;
import app.model.SubscribeItem;
import app.push.DependencyManager;
import app.util2.Logger2;

import java.util.HashMap;

class SaveDbNode extends MessageNode<MessageStore.StoredMessage> {

  /**
   * Static map, shared by every SaveDbNode, from the package name joined with the user ID to the
   * last update time.
   */
  private static HashMap<String, Long> receiveTimes = new HashMap<String, Long>();

  public SaveDbNode(MessageStore.StoredMessage msg, NodeCallback callback) {
    super("SaveDBNode", msg, callback);
  }

  private void updateReceiveTime(MessageStore.StoredMessage message) {
    if (message == null) {
      return;
    }

    String linkTitle = message.getAppPackage() + message.getUserId();
    long now = System.currentTimeMillis();
    Long lastCheckTime = receiveTimes.get(linkTitle);
    // An unseen key counts as time 0, so its first message always updates. Updates are skipped
    // within 86400000 ms (24 h): a stamp 3 h old is skipped, while one 25 h old triggers an
    // update.
    long lastReceiveTime = (lastCheckTime != null ? lastCheckTime : 0L);
    // 一天内只更新一次
    if (Math.abs(now - lastReceiveTime) <= 86400000L) {
      Logger2.debug("MessageSaveDbNode", " this app today has received msg and update receive time:" + linkTitle);
      return;
    }

    SubscribeItem replyItem = DependencyManager.getInstance().getClientState().getSubscribeDao()
        .getBackupAppSubscribeItem(message.getAppPackage(), message.getUserId());
    if (replyItem != null) {
      replyItem.setNotifyTime(now);
      DependencyManager.getInstance().getClientState().getSubscribeDao().updateAppSubscribeItem(replyItem);
      // Recorded only when a subscribe item exists, so a missing item is looked up again on the
      // next message.
      receiveTimes.put(linkTitle, now);
    }
  }

  /**
   * 执行保存DB
   *
   * @param message 待处理消息
   * @return 结果码，成功返回0
   */
  @Override
  protected int doTask(MessageStore.StoredMessage message) {
    int result;

    Context context = PushCoreController.getInstance().getContext();
    if (context != null) {
      result = MqttAction.getInstance(context).getConnection()
          .saveMessage(message.getLinkTitle(), message.getPushParams());
    } else {
      Logger2.info("MessageSaveDbNode##doTask() error, context is null");
      result = 2177;
    }

    //更新收到消息的时间
    updateReceiveTime(message);

    // The notify-time refresh above runs whatever the save result, even without a Context.
    LogStorageManager.getInstance().getLogDelegate()
        .onMessageNodeDispatchResult(message.getMessageRecord(), result, "MessageSaveDbNode", false);

    return result;
  }
}
