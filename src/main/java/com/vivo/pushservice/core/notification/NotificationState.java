/*
 * Empty final class that holds no state, fields or behavior.
 */
package com.vivo.pushservice.core.notification;

public final class NotificationState {
}
