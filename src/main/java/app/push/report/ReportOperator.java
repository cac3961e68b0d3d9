package app.push.report;

import java.util.Collection;

import report.ReportItem;

/**
 * Reports a batch of app status items and returns whether reporting went ahead.
 */
public interface ReportOperator {

  boolean reportAppStatus(Collection<ReportItem> lists);
}
