/*
 * Empty final class that holds no flag values, fields or behavior.
 */
package com.vivo.pushservice.core.notification;

public final class NotificationFlags {
}
