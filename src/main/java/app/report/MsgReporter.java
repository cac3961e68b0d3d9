package app.report;

import app.message.ReportMsg;

/**
 * 消息上报接口
 */
public interface MsgReporter<T extends ReportMsg> {

    /**
     * 处理对应消息.
     */
    public void report(T reportMsg);
}
