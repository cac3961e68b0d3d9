/*
 * Receives a chain's outcome: completion after the last node, or the first failing node and its
 * code.
 */
package com.vivo.push.restructure.dispatcher.monitor;

/**
 * 节点回调方法
 */
public interface NodeCallback<T> {

  /**
   * 所有节点执行完成后
   *
   * @param data 待处理数据
   */
  void onAllNodeExecuteComplete(T data);

  /**
   * 出错
   *
   * @param data    待处理数据
   * @param errCode 错误码
   */
  void onNodeError(MessageNode node, T data, int errCode);

  void setFirstNode(MessageNode firstNode);

}
