/*
 * Holds the process context for static callers. getContext prefers the running application's
 * context and otherwise falls back to the context stored in the singleton built by getInstance, so
 * getInstance must run first in that case. It also offers keyguard and feature-flag queries, the
 * second cached after its first read.
 */
package app.config;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.FtFeature;

import com.vivo.pushcommon.util.reflect.ContextDelegate;
import com.vivo.pushservice.PushEngineApplication;

public class PushContext {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile PushContext instance;
    private static Boolean supportSecondlyInquiry;
    private Context context;

    /**
     * A null context leaves the field null.
     */
    private PushContext(Context context) {
        if (context != null) {
            this.context = ContextDelegate.getContext(context);
        }
    }

    public static Application getApplication() {
        return PushEngineApplication.getInstance();
    }

    public static Context getContext() {
        Application application = getApplication();
        Context appContext = application != null ? application.getApplicationContext() : null;
        // When there is no application or application context, this reads instance.context, which
        // relies on getInstance having been called.
        return appContext != null ? appContext : instance.context;
    }

    /**
     * Only the first call's context is kept; later arguments are ignored.
     */
    public static PushContext getInstance(Context context) {
        if (instance == null) {
            synchronized (PushContext.class) {
                if (instance == null)
                    instance = new PushContext(context);
            }
        }
        return instance;
    }

    public static Handler getHandler() {
        return PushEngineApplication.getMainHandler();
    }

    /**
     * Any failure getting the service or reading its state gives false.
     */
    public static boolean isKeyguardSecure() {
        try {
            return ((KeyguardManager) (getContext().getSystemService("keyguard"))).isKeyguardSecure();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads "notifyVersion" and retries the lowercase spelling when the first read returns the
     * "-1" default. Only a value of exactly "0" means supported, and any Throwable caches false.
     */
    public static boolean isSecondlyInquirySupported() {
        if (supportSecondlyInquiry != null) {
            return supportSecondlyInquiry;
        }
        try {
            String value = FtFeature.getFeatureAttribute("vivo.opt.notification.secondly_inquiry", "notifyVersion", "-1");
            if (TextUtils.equals("-1", value)) {
                value = FtFeature.getFeatureAttribute("vivo.opt.notification.secondly_inquiry", "notifyversion", "-1");
            }
            supportSecondlyInquiry = "0".equals(value);
        } catch (Throwable ignored) {
            supportSecondlyInquiry = false;
        }
        return supportSecondlyInquiry;
    }
}
