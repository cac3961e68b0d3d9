/*
 * Single entry point that routes a report message to one of three reporters by its runtime type. A
 * singleton created on first use holds a proxy plus one online, one offline and one HTTP reporter,
 * all built in the private constructor. Each call passes a security gate, fills common parameters,
 * then checks the type and a per-channel permission before delegating.
 */
package app.report;

import push.security.SecurityStrategyManager;

import app.message.BaseOnlineMessage;
import app.message.OfflineMessage;
import app.message.ReportMsg;
import app.message.SimpleReportMessage;
import app.util2.AppLogger;

/**
 * Implements the raw MsgReporter type, so report accepts any ReportMsg and does the type dispatch
 * itself.
 */
public class ReporterCenter implements MsgReporter {
    private ReporterProxy proxy;

    private OnlineMsgReporter onlineReporter;
    private OfflineEventReporter offlineReporter;
    private HttpMsgReporter httpReporter;

    private ReporterCenter() {
        proxy = new ReporterProxy();
        onlineReporter = new OnlineMsgReporter();
        offlineReporter = new OfflineEventReporter();
        httpReporter = new HttpMsgReporter();
    }

    public static ReporterCenter getInstance() {
        return SingletonHolder.instance;
    }

    public ReporterProxy getProxy() {
        return proxy;
    }

    private boolean isOnlineReportAllowed() {
        // always allow
        return true;
    }

    public boolean isOfflineReportAllowed() {
        // always allow
        return true;
    }

    private boolean isHttpReportAllowed() {
        // always allow
        return true;
    }

    /**
     * 上报消息.
     */
    @Override
    public void report(ReportMsg reportMsg) {
        if (reportMsg == null) {
            AppLogger.error("ReporterCenter", "report params object is null");
            return;
        }
        // When the security manager forbids reporting, the message is dropped before its common
        // parameters are filled.
        if (!SecurityStrategyManager.getInstance().isClickReportAllowed()) {
            AppLogger.d("ReporterCenter", "Not allow to report data");
            return;
        }
        reportMsg.fillCommonParams();
        // Types are tested in this order and the first match wins; a message of none of the three
        // types still has its common parameters filled before it is rejected.
        if (reportMsg instanceof BaseOnlineMessage) {
            AppLogger.d("ReporterCenter", "online report");
            if (isOnlineReportAllowed()) {
                onlineReporter.report((BaseOnlineMessage) reportMsg);
            }
        } else if (reportMsg instanceof OfflineMessage) {
            AppLogger.d("ReporterCenter", "offline report");
            if (isOfflineReportAllowed()) {
                offlineReporter.report((OfflineMessage) reportMsg);
            }
        } else if (reportMsg instanceof SimpleReportMessage) {
            AppLogger.d("ReporterCenter", "offline report");
            if (isHttpReportAllowed()) {
                httpReporter.report((SimpleReportMessage) reportMsg);
            }
        } else {
            AppLogger.error("ReporterCenter", "not support report msg type.");
        }
    }

    private static class SingletonHolder {
        /**
         * The holder class defers construction until getInstance is first called, and
         * class-initialization rules give one shared instance.
         */
        private static final ReporterCenter instance = new ReporterCenter();
    }

}
