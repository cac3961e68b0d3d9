/*
 * Holds the four values of one trace upload: log text, message id, client and type. They are
 * filled in through the nested Builder and read back only through getters, so an instance does not
 * change after build.
 */
package app.logging;

public class MsgTraceInfo {

    private String log;
    private String msgId;
    private String client;
    private int type;

    /**
     * A null builder leaves every field at its default: null strings and type 0.
     */
    protected MsgTraceInfo(Builder builder) {
        if (builder != null) {
            this.log = builder.log;
            this.msgId = builder.msgId;
            this.client = builder.client;
            this.type = builder.type;
        }
    }

    public String getClient() {
        return client;
    }

    public String getLog() {
        return log;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getType() {
        return type;
    }

    /**
     * Fields are copied at build time, so later setter calls on the same Builder do not affect
     * instances already built. Each setter returns the Builder for chaining.
     */
    public final static class Builder {
        private String log;
        private String msgId;
        private String client;
        private int type;

        public MsgTraceInfo build() {
            return new MsgTraceInfo(this);
        }

        public Builder setClient(String cli) {
            this.client = cli;
            return this;
        }

        /**
         * Stores its argument as the value getLog returns.
         */
        public Builder setLog(String msgId) {
            this.log = msgId;
            return this;
        }

        /**
         * Stores its argument as the value getMsgId returns.
         */
        public Builder setMsgId(String log) {
            this.msgId = log;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }
    }

}
