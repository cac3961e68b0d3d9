/*
 * Creates a new DecoratedCustomViewStyle on each call, which MultiStyleHelper uses to frame its
 * custom views.
 */
package com.vivo.pushservice.core.notification;

import android.app.Notification;

public final class DecoratedCustomViewStyleFactory {
    public static Notification.DecoratedCustomViewStyle create() {
        return new Notification.DecoratedCustomViewStyle();
    }
}
