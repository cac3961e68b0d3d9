/*
 * Static helper that builds a NotificationChannelGroup, passing the id and display name straight
 * to the platform constructor.
 */
package com.vivo.pushservice.core.notification;

import android.app.NotificationChannelGroup;

public final class NotificationChannelGroupFactory {
    public static NotificationChannelGroup createChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }
}
