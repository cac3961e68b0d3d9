/*
 * Defines one step in a singly linked chain over a single shared data object. execute runs doTask
 * either inline or on the message dispatch thread and times it. A non-zero code stops the chain
 * and calls onNodeError; otherwise control passes to next, and the last node calls
 * onAllNodeExecuteComplete. toJsonArray walks from this node to the end and collects each node's
 * name, code and cost.
 */
package com.vivo.push.restructure.dispatcher.monitor;

import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.Logger2;
import app.util2.ThreadPools;

/**
 * 消息处理节点类
 */
public abstract class MessageNode<T> {

  protected String name;
  /**
   * A value of -1 for cost or code marks a node that never ran, so unreached steps show -1 in the
   * toJsonArray output.
   */
  protected long cost = -1;
  protected int code = -1;
  private T data;
  private MessageNode next;
  private NodeCallback callback;

  private boolean async = false;

  /**
   * 构造节点
   *
   * @param name 节点的名字
   * @param data 待处理数据
   * @param callback  回调
   */
  public MessageNode(String name, T data, NodeCallback callback) {
    this.name = name;
    this.data = data;
    this.callback = callback;
  }

  /**
   * 执行真正的节点任务，并根据返回码来判断是否执行下一节点
   */
  private void runNode() {
    long beginTime = SystemClock.elapsedRealtime();
    code = doTask(data);
    // elapsedRealtime is immune to wall-clock changes; the cost excludes any time spent waiting in
    // the thread pool.
    cost = SystemClock.elapsedRealtime() - beginTime;

    if (code != 0) {   // 0代表正常
      if (callback != null) {
        callback.onNodeError(this, data, code);
      }
      return;  //返回后 就不再往下执行
    }

    //没有失败
    if (next != null) {
      // A synchronous next node runs on whichever thread this node ran on, so steps after an async
      // node stay on the dispatch thread.
      next.execute();
    } else if (callback != null) {
      callback.onAllNodeExecuteComplete(data);
    }
  }

  /**
   * 节点执行基本任务
   *
   * @param data 待处理数据
   * @return 错误码，0 代表成功
   */
  protected abstract int doTask(T data);

  /**
   * 设置下一个节点
   *
   * @param next    下一节点
   */
  public void setNext(MessageNode next) {
    // Null and self links are ignored, which keeps any earlier next; longer cycles are not
    // checked.
    if (next != null && this != next) {
      this.next = next;
    }
  }

  /**
   * 判断是否执行异步线程,默认同步
   *
   * @return true 是否异步执行
   */
  public boolean isAsync() {
    return async;
  }

  /**
   * 设置是否执行异步线程
   *
   * @param async 是否异步执行
   */
  public void setAsync(boolean async) {
    this.async = async;
  }

  /**
   * 执行线程方法
   */
  public void execute() {
    if (isAsync()) {
      ThreadPools.runOnMsgDispatchThread(new Runnable() {
        @Override
        public void run() {
          runNode();
        }
      });
    } else {
      runNode();
    }
  }

  /**
   * 获取下一个节点
   */
  public MessageNode getNext() {
    return next;
  }

  /**
   * 转换成JsonArray
   */
  public JSONArray toJsonArray() {
    JSONArray jsonArray = new JSONArray();
    MessageNode nodeTask = this;
    try {
      while (nodeTask != null) {
        jsonArray.put(nodeTask.toJson());
        nodeTask = nodeTask.getNext();
      }
    } catch (Exception e) {
      Logger2.printStackTrace("AbstractMessageNodeMoni", e);
    }
    return jsonArray;
  }

  /**
   * 转换成Json字符串
   */
  public synchronized String toJson() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("name", name);
      jsonObject.put("code", code);
      jsonObject.put("cost", cost);
    } catch (Exception e) {
      Logger2.printStackTrace("AbstractMessageNodeMoni", e);
    }
    return jsonObject.toString();
  }

}
