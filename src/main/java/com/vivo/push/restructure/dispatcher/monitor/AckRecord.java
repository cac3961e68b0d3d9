package com.vivo.push.restructure.dispatcher.monitor;

import com.vivo.push.docking.MessageStore;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.Logger2;

/**
 * The node timings of one message on this side, joined with the client's own nodes once its ack
 * arrives.
 */
public class AckRecord {

  private final String messageId;
  private final int userId;
  private final String packageName;
  private final String serverNodes;
  private String clientNodes;

  public AckRecord(MessageStore.StoredMessage msg, String serverNodes) {
    this(msg.getMessageId(), msg.getUserId(), msg.getAppPackage(), serverNodes);
  }

  AckRecord(String messageId, int userId, String packageName, String serverNodes) {
    this.messageId = messageId;
    this.userId = userId;
    this.packageName = packageName;
    this.serverNodes = serverNodes;
  }

  String getMessageId() {
    return messageId;
  }

  int getUserId() {
    return userId;
  }

  String getPackageName() {
    return packageName;
  }

  String getServerNodes() {
    return serverNodes;
  }

  public void setClientNodes(String clientNodes) {
    this.clientNodes = clientNodes;
  }

  /**
   * JSON object with the message id, user, package and both node arrays (as given when they do
   * not parse).
   */
  public String getReportData() {
    JSONObject data = new JSONObject();
    try {
      data.put("messageId", messageId);
      data.put("userId", userId);
      data.put("pkg", packageName);
      data.put("serverNodes", toJson(serverNodes));
      data.put("clientNodes", toJson(clientNodes));
    } catch (Exception e) {
      Logger2.printStackTrace("AckRecord", e);
    }
    return data.toString();
  }

  private static Object toJson(String nodes) {
    if (nodes == null) {
      return JSONObject.NULL;
    }
    try {
      return new JSONArray(nodes);
    } catch (Exception e) {
      return nodes;
    }
  }
}
