/*
 * A report message that accepts any content, has no event code, and keeps RequestParams.pushUrl as
 * its default topic.
 */
package app.message;

import app.request.RequestParams;

import java.util.HashMap;

public class SimpleReportMessage extends ReportMsg {
    private String defaultTopic;

    public SimpleReportMessage(int i, HashMap<String, String> hashMap) {
        super(i, hashMap);
        // The value is read once at construction, so later changes to pushUrl do not reach this
        // instance.
        this.defaultTopic = RequestParams.pushUrl;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getEventCode() {
        return null;
    }

    public String getDefaultTopic() {
        return this.defaultTopic;
    }
}
