/*
 * Empty final class that holds no defaults, fields or behavior.
 */
package com.vivo.pushservice.core.notification;

public final class NotificationDefaults {
}
