/*
 * Base of a filter chain: each filter tests a message with shouldFilter, and the first one that
 * returns true stops the chain. Otherwise the message passes on to the next linked filter.
 */
package app.filter;

import android.content.Context;

import app.util2.Logger2;

import app.message.ReportMsg;

public abstract class MessageFilter {

    /**
     * Null marks the end of the chain, where filter returns false so the message passes.
     */
    private MessageFilter nextFilter;

    /**
     * @param msg     待处理的消息对象
     * @return 如果该消息已处理或无需处理，返回true。
     */
    public boolean filter(ReportMsg msg, Context context) {
        if (shouldFilter(msg, context)) {
            Logger2.d("MsgFilter", getClass().getSimpleName() + "filter msg");
            return true;
        }

        if (nextFilter != null) {
            return nextFilter.filter(msg, context);
        }
        return false;
    }

    public void setNextFilter(MessageFilter filter) {
        this.nextFilter = filter;
    }

    /**
     * @return 筛选消息, 如果该消息已处理或无需处理，返回true。
     */
    public abstract boolean shouldFilter(ReportMsg msg, Context context);

}
