/*
 * Drops null messages and messages over their report limit, recording each over-limit event code
 * with the frequency helper before returning true.
 */
package app.filter;

import android.content.Context;

import app.message.ReportMsg;

import app.stat.MsgReportFrequencyHelper;

public class ReportFilter extends MessageFilter {
    @Override
    public boolean shouldFilter(ReportMsg msg, Context context) {
        if (msg == null) {
            return true;
        }

        if (msg.isOverReportLimit(context)) {
            MsgReportFrequencyHelper.getInstance().
                    recordOutOfLimit(msg.getEventCode());
            return true;
        }
        return false;
    }
}
