/*
 * Empty final class that holds no settings, fields or behavior.
 */
package com.vivo.pushservice.core.notification;

public final class NotificationSettings {
}
