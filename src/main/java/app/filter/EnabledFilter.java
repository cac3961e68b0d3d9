/*
 * Drops null report messages and any message whose isValid check returns false.
 */
package app.filter;

import android.content.Context;

import app.message.ReportMsg;

public class EnabledFilter extends MessageFilter{
    @Override
    public boolean shouldFilter(ReportMsg msg, Context context) {
        return msg == null || !msg.isValid();
    }
}
