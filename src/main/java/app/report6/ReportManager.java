/*
 * Central entry for sending report messages to ReporterCenter. reportEvent, reportOffline,
 * reportOnline and reportChecked run a message through a filter chain and drop it if the chain
 * rejects it. reportEvent, reportOffline and reportOnline also raise a per-event upload counter
 * after the filter passes. reportHttp and reportMessage skip both steps. The filter chain exists
 * only after init, and before that isFiltered lets every message pass.
 */
package app.report6;

import android.content.Context;

import app.filter.BlackListFilter;
import app.filter.EnabledFilter;
import app.filter.MessageFilter;
import app.filter.ReportFilter;
import app.message.BaseOnlineMessage;
import app.message.OfflineMessage;
import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import app.message.SimpleReportMessage;
import app.report.ReporterCenter;
import app.stat.MsgReportFrequencyHelper;
import app.util2.Logger2;

import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;

public class ReportManager {
    private MessageFilter msgFilter;
    private boolean initialized = false;

    private static class InstanceHolder {
        static ReportManager instance = new ReportManager();
    }

    public static ReportManager getInstance() {
        return InstanceHolder.instance;
    }

    private ReportManager() {
    }

    // chain: black list -> report -> enabled
    private void initFilters() {
        MessageFilter reportFilter = new ReportFilter();
        reportFilter.setNextFilter(new EnabledFilter());
        // The chain is built back to front. The black list filter is the head, so it runs first,
        // followed by the report filter and then the enabled filter.
        msgFilter = new BlackListFilter();
        msgFilter.setNextFilter(reportFilter);
    }

    private boolean isFiltered(Context context, ReportMsg reportMsg) {

        // Before init the chain is absent, so every message passes unfiltered.
        if (msgFilter == null) {
            Logger2.logError("ReportManager", "mMsgFilter is null");
            return false;
        }
        if (msgFilter.filter(reportMsg, context)) {
            Logger2.logError("ReportManager", "report msg" + reportMsg.type
                    + " is filter");
            return true;

        }
        return false;
    }

    public void init(Context context) {
        // Only the first call does any work. It gives the worker its context, which starts the
        // worker's cache load, clears stored upload counts and builds the filter chain.
        if (initialized) {
            return;
        }
        initialized = true;
        ReportTaskWorker.getInstance().setContext(context);
        MsgReportFrequencyHelper.getInstance().clearUploadCount(context);
        initFilters();
    }

    public void reportEvent(Context context, int type,
                            HashMap<String, String> params) {
        if (context != null && params != null) {
            // The factory picks the concrete message for the type. The counter is keyed by that
            // message's event code and rises only after the filter passes.
            ReportMsg reportMsg = ReportMsgFactory.createMsg(context, type,
                    params);
            if (isFiltered(context, reportMsg)) {
                Logger2.logError("ReportManager", "report msg" + reportMsg.type
                        + " is filter");
                return;
            }
            MsgReportFrequencyHelper.getInstance().increaseUploadCount(
                    reportMsg.getEventCode(), context);

            ReporterCenter.getInstance().report(reportMsg);

        }
    }

    @Deprecated
    public void reportHttp(Context context, SimpleReportMessage reportMsg) {
        // Unlike reportEvent, no filter or upload counting is applied here, and the context
        // argument is not used.
        if (reportMsg == null) {
            Logger2.logError("ReportManager", "http msg null");
            return;
        }

        ReporterCenter.getInstance().report(reportMsg);
    }

    public void reportMessage(ReportMsg reportMsg) {
        if (reportMsg == null) {
            Logger2.logError("ReportManager", "report msg null");
            return;
        }

        ReporterCenter.getInstance().report(reportMsg);
    }

    public void reportOffline(Context context, OfflineMessage reportMsg) {
        if (reportMsg == null) {
            Logger2.logError("ReportManager", "offline msg null");
            return;
        }

        if (isFiltered(context, reportMsg)) {
            Logger2.logError("ReportManager",
                    "report msg" + reportMsg.type + " msgKey= "
                            + reportMsg.getEventCode() + " is filter");
            return;
        }

        MsgReportFrequencyHelper.getInstance().increaseUploadCount(
                reportMsg.getEventCode(), context);

        ReporterCenter.getInstance().report(reportMsg);
    }

    public void reportOnline(Context context, BaseOnlineMessage reportMsg) {
        if (reportMsg == null) {
            Logger2.logError("ReportManager", "online msg null");
            return;
        }
        if (isFiltered(context, reportMsg)) {
            Logger2.logError("ReportManager", "report msg" + reportMsg.type
                    + " is filter");
            return;
        }
        MsgReportFrequencyHelper.getInstance().increaseUploadCount(
                reportMsg.getEventCode(), context);

        ReporterCenter.getInstance().report(reportMsg);
    }

    public void reportChecked(ReportMsg reportMsg) {
        if (reportMsg == null) {
            return;
        }
        // No context is passed in, so the core controller's context is used. The message is
        // filtered but its upload is not counted.
        Context context = PushCoreController.getInstance().getContext();
        if (isFiltered(context, reportMsg)) {
            Logger2.e("ReportManager", "report msg", reportMsg.type,
                    " is in black list");
            return;
        }
        ReporterCenter.getInstance().report(reportMsg);
    }

}
