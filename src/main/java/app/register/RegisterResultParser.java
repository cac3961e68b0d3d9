/*
 * Turns the register reply into a ConnectInfoParser and hands it on. parse builds a parser tagged
 * with the register source code only when the code is 300 and the body is non-empty, and returns
 * null otherwise. deliver passes the code and the parsed data to the connect listener when one is
 * set.
 */
package app.register;

import android.text.TextUtils;

import app.netconfig.ConnectInfoParser;
import app.result.AbstractResultHandler;
import app.result.Callback;
import net.ConnectTask;

public class RegisterResultParser extends AbstractResultHandler<ConnectInfoParser> {
    private ConnectTask.OnParseListener parseListener;
    private int registerSourceCode;

    public RegisterResultParser(Callback result, ConnectTask.OnParseListener listener, int source) {
        super(result);
        this.parseListener = listener;
        this.registerSourceCode = source;
    }

    @Override
    public void deliver(int code, int extra, ConnectInfoParser data) {
        if (this.parseListener != null) {
            this.parseListener.onParse(code, data);
        }
    }

    @Override
    public ConnectInfoParser parse(int code, int type, String data) {
        ConnectInfoParser parser = null;

        if (code == 300 && !TextUtils.isEmpty(data)) {
            parser = new ConnectInfoParser(registerSourceCode);
            parser.parse(data);
        }

        return parser;
    }
}
