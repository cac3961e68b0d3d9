/*
 * Empty final class that holds no extras keys, fields or behavior.
 */
package com.vivo.pushservice.core.notification;

public final class NotificationExtras {
}
