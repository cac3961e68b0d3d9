package com.vivo.push.restructure.dispatcher.monitor;

import com.vivo.push.docking.MessageStore;

import java.util.HashMap;
import java.util.Map;

import app.message.ReportMsgFactory;
import app.report.ReporterCenter;

/**
 * Sends node records as report events through the ReporterCenter.
 */
public class ReporterAdapter implements AckReporter {

  private static final String EVENT_ID = "00009|050";

  private final ReporterCenter reporterCenter;

  public ReporterAdapter(ReporterCenter reporterCenter) {
    this.reporterCenter = reporterCenter;
  }

  @Override
  public void report(AckRecord record) {
    send(record.getMessageId(), record.getReportData());
  }

  @Override
  public void reportMessage(MessageStore.StoredMessage msg, String clientNodes) {
    AckRecord record = new AckRecord(msg, null);
    record.setClientNodes(clientNodes);
    report(record);
  }

  private void send(String messageId, String data) {
    Map<String, String> params = new HashMap<>();
    params.put("message_id", messageId);
    params.put("nodes", data);
    reporterCenter.report(ReportMsgFactory.createEvent(EVENT_ID, params, false));
  }
}
