package report.monitor;

/**
 * Sends the stored network-quality records (NetMonitorCenter's reporter).
 */
public interface ReportSender {
    void report();
}
