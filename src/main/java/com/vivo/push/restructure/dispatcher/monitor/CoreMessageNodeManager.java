/*
 * Builds and starts chains of MessageNode steps for one stored message, and reports monitoring
 * data when a client acknowledges it. Each dispatch variant links its nodes with setNext, gives
 * the head to the callback, and calls execute on the head. Every node therefore shares the same
 * message and callback, and the chain stops at the first non-zero code. The singleton registers
 * itself with the monitor cache when it is built, so client acks arrive through
 * onPerformanceMonitoringClientAck. That method prefers a cached AckRecord and falls back to the
 * message held by the push connection.
 */
package com.vivo.push.restructure.dispatcher.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.restructure.PushCoreController;

import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.report.ReporterCenter;
import app.util2.Logger2;

/**
 * 核心节点监控组织类
 */
public class CoreMessageNodeManager implements ClientAckListener {

  /**
   * Shared by every NodeCallbackImpl built here, and also searched for a cached AckRecord when a
   * client ack arrives.
   */
  private MessageInterceptor store;
  private AckReporter ackReporter;

  private CoreMessageNodeManager() {
    store = new MessageInterceptorImpl();
    ackReporter = new ReporterAdapter(ReporterCenter.getInstance());
    // Runs once, when getInstance first loads the holder class.
    ListenerRegistry.getInstance().getMonitorCache().register(this);
  }

  /**
   * The instance is created on the first getInstance call, and class initialization guarantees it
   * is built only once across threads.
   */
  private static class InstanceHolder {
    static CoreMessageNodeManager instance = new CoreMessageNodeManager();
  }

  public static CoreMessageNodeManager getInstance() {
    return InstanceHolder.instance;
  }

  MessageInterceptor getStore() {
    return store;
  }

  AckReporter getAckReporter() {
    return ackReporter;
  }

  /**
   * 进行延迟派发(组装节点-派发,注意顺序)
   *
   * @param msg 待处理消息
   */
  public void dispatchDelayed(final MessageStore.StoredMessage msg) {
    if (msg == null) {
      Logger2.error("CoreMessageNodeManager", "dispatchDelayedMsg error msg is null");
      return;
    }
    Context context = PushCoreController.getInstance().getContext();

    NodeCallbackImpl nodeCallback = new NodeCallbackImpl(store, ackReporter, ServerConfigManagerImpl.getInstance(context));

    // 构建节点链
    MessageNode<MessageStore.StoredMessage> cacheNode = new DelayNode(msg, nodeCallback);
    // The delayed chain skips CacheNode and SaveDbNode: DelayNode only records the message
    // timestamp and always continues to DispatchNode.
    MessageNode<MessageStore.StoredMessage> dispatchNode = new DispatchNode(msg, nodeCallback);
    cacheNode.setNext(dispatchNode);

    // The callback receives the chain head before anything runs, so it already knows the first
    // node when a node reports back.
    nodeCallback.setFirstNode(cacheNode);
    // Synchronous nodes run on the caller's thread; DispatchNode is async, so the final step runs
    // on the message dispatch thread.
    cacheNode.execute();
  }

  /**
   * 进行派发(分三步,组装节点-数据库-派发,注意顺序)
   *
   * @param msg 待处理消息
   */
  public void dispatch(final MessageStore.StoredMessage msg) {
    Context context = PushCoreController.getInstance().getContext();

    NodeCallbackImpl nodeCallback = new NodeCallbackImpl(store, ackReporter, ServerConfigManagerImpl.getInstance(context));

    // 构建节点链
    MessageNode<MessageStore.StoredMessage> cacheNode = new CacheNode(msg, nodeCallback);
    MessageNode<MessageStore.StoredMessage> saveDbNode = new SaveDbNode(msg, nodeCallback);
    MessageNode<MessageStore.StoredMessage> dispatchNode = new DispatchNode(msg, nodeCallback);
    cacheNode.setNext(saveDbNode);
    saveDbNode.setNext(dispatchNode);

    nodeCallback.setFirstNode(cacheNode);
    cacheNode.execute();
  }

  /**
   * 进行派发(分三步,组装节点-维护数据库-派发,注意顺序)
   *
   * @param msg 待处理消息
   */
  public void dispatchWithCallback(final MessageStore.StoredMessage msg, NodeCallback nodeCallback) {

    // 构建节点链
    MessageNode<MessageStore.StoredMessage> cacheNode = new CacheNode(msg, nodeCallback);
    // Same three-node chain as dispatch, except that outcomes go to the caller's callback instead
    // of a new NodeCallbackImpl; setFirstNode is still called on that callback.
    MessageNode<MessageStore.StoredMessage> saveDbNode = new SaveDbNode(msg, nodeCallback);
    MessageNode<MessageStore.StoredMessage> dispatchNode = new DispatchNode(msg, nodeCallback);
    cacheNode.setNext(saveDbNode);
    saveDbNode.setNext(dispatchNode);

    nodeCallback.setFirstNode(cacheNode);
    cacheNode.execute();
  }

  /**
   * 进行派发(组装节点-维护数据库-派发,注意顺序)
   *
   * @param msg 待处理消息
   */
  public void dispatchWithSaveDb(final MessageStore.StoredMessage msg) {
    Context context = PushCoreController.getInstance().getContext();

    NodeCallbackImpl nodeCallback = new NodeCallbackImpl(store, ackReporter, ServerConfigManagerImpl.getInstance(context));

    // 构建节点链
    MessageNode<MessageStore.StoredMessage> saveDbNode = new SaveDbNode(msg, nodeCallback);
    MessageNode<MessageStore.StoredMessage> dispatchNode = new DispatchNode(msg, nodeCallback);
    // Two-node chain: the message is saved and then dispatched, with no CacheNode step in front.
    saveDbNode.setNext(dispatchNode);

    nodeCallback.setFirstNode(saveDbNode);
    saveDbNode.execute();
  }

  /**
   * 收到客户端回执
   *
   * @param messageID  消息ID
   * @param appId      appId
   * @param clientNodeJsonArrayStr 客户端节点
   */
  @Override
  public void onPerformanceMonitoringClientAck(String messageID, int appId, String clientNodeJsonArrayStr) {

    // An empty message ID or empty client node string ends the call with nothing reported.
    if (TextUtils.isEmpty(messageID)) {
      Logger2.info("onReceiveClientAck messageID is empty");
      return;
    }

    if (TextUtils.isEmpty(clientNodeJsonArrayStr)) {
      Logger2.info("onReceiveClientAck clientNodeJsonArrayStr is empty");
      return;
    }

    AckRecord ackRecord = store.getFromCache(messageID, appId);
    if (ackRecord == null) {
      // On a cache miss, the message is looked up in the push connection's store and reported with
      // the raw client node string only.
      MessageStore messageStore = DependencyManager.getInstance().getChannelManager().getPushConnection();

      // 实在获取不到信息，不进行上报
      if (messageStore == null) {
        Logger2.info("onReceiveClientAck messageStore is null，"
            + " can not find local MessageStore obj, so do not report");
        return;
      }

      MessageStore.StoredMessage receivedMsg = messageStore.getMessage(messageID, appId);
      if (receivedMsg == null) {
        Logger2.info("onReceiveClientAck receivedMsg is null，"
            + " can not find local MessageStore.StoredMessage obj, so do not report");
        return;
      }

      if (ackReporter != null) {
        ackReporter.reportMessage(receivedMsg, clientNodeJsonArrayStr);
      }

      return;
    }

    // On a cache hit, the client's node JSON is attached to the cached record before the whole
    // record is reported.
    ackRecord.setClientNodes(clientNodeJsonArrayStr);
    Logger2.info("onReceiveClientAck report , data : " + ackRecord.getReportData());
    if (ackReporter != null) {
      ackReporter.report(ackRecord);
    }
  }

  /**
   * Plain acks are deliberately ignored; only performance-monitoring acks lead to a report.
   */
  @Override
  public void onReceiveClientAck(String messageID, int appId) {
  }

}
