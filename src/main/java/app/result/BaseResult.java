/*
 * Base for parse listeners that keep a result code and message. getCode returns the initial -10000
 * until a subclass calls setResult.
 */
package app.result;

import net.ConnectTask.OnParseListener;

/**
 * 结果处理
 */
public abstract class BaseResult implements OnParseListener {

    protected int code = -10000;
    protected String message = "";

    protected void setResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }
}
