package app.push.command2;

import java.util.HashMap;

import push.message.PushCommand;
import push.message.PushRequest;

/**
 * Command 2013: a statistics event of a report type with its parameters.
 */
public class StatEvent extends PushCommand {

    private long reportType;
    private HashMap<String, String> params;

    public StatEvent() {
        super(2013);
    }

    public StatEvent(long reportType) {
        this();
        this.reportType = reportType;
    }

    @Override
    protected void readFrom(PushRequest request) {
        this.reportType = request.getLong("report_type", 0L);
        this.params = request.getObject("params");
    }

    @Override
    protected void writeTo(PushRequest request) {
        request.putLong("report_type", reportType);
        request.putObject("params", params);
    }

    public long getReportType() {
        return reportType;
    }

    public void setType(long reportType) {
        this.reportType = reportType;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "StatEvent(" + reportType + ")";
    }
}
