/*
 * Forwards each LogPrinter level to the matching Logger2 call.
 */
package app.push;

import com.vivo.push.restructure.PushCoreController;

import app.util2.Logger2;

class LogPrinterImpl implements LogPrinter {
    LogPrinterImpl() {
    }

    @Override // app.push.LogPrinter
    public void logVerbose(String tag, String msg) {
        Logger2.verbose(tag, msg);
    }

    @Override // app.push.LogPrinter
    public void logInfo(String tag, String msg) {
        // Info and warn use Logger2's context-taking calls, which take one string, so tag and
        // message are joined by "---": tag "A" with msg "b" logs "A---b". The other levels pass
        // tag and message separately.
        Logger2.i(PushCoreController.getInstance().getContext(), tag + "---" + msg);
    }

    @Override // app.push.LogPrinter
    public void logWarn(String tag, String msg) {
        Logger2.warn(PushCoreController.getInstance().getContext(), tag + "---" + msg);
    }

    @Override // app.push.LogPrinter
    public void logDebug(String tag, String msg) {
        Logger2.d(tag, msg);
    }

    @Override // app.push.LogPrinter
    public void logError(String tag, String msg) {
        Logger2.error(tag, msg);
    }

    @Override // app.push.LogPrinter
    public void logWtf(String tag, String msg) {
        Logger2.wtf(tag, msg);
    }
}
