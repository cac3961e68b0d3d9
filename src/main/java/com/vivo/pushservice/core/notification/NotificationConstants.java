/*
 * Empty final class that holds no constants, fields or behavior.
 */
package com.vivo.pushservice.core.notification;

public final class NotificationConstants {
}
