/*
 * Process-wide holder for a base Context and a Handler, created lazily through a holder class on
 * the first getInstance call. The first context passed is stored, and after that only an
 * Application replaces it; the handler keeps the first non-null value given.
 */
package app.router2;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import app.util2.Logger2;

public class AppModuleRouter {
    private Context baseContext;
    private Handler handler;

    private static class InstanceHolder {
        private final static AppModuleRouter INSTANCE = new AppModuleRouter();
    }

    public static AppModuleRouter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A later context that is not an Application is ignored and only logged, so a stored
     * Application can be replaced only by another Application.
     */
    public void initBaseContext(Context paramContext) {
        if (this.baseContext == null) {
            this.baseContext = paramContext;
            return;
        }
        if (paramContext instanceof Application) {
            this.baseContext = paramContext;
            return;
        }
        Logger2.info("AppModuleRouter", new Object[]{"mBaseContext inited"});
    }

    /**
     * Returns null until initBaseContext has run.
     */
    public Context getBaseContext() {
        return this.baseContext;
    }

    /**
     * A null argument leaves the field unset, so a later call can still supply the handler.
     */
    public void initHandler(Handler paramHandler) {
        if (this.handler == null) {
            this.handler = paramHandler;
        }
    }
}
