/*
 * Declares an empty final class with no fields or methods.
 */
package com.vivo.pushservice.core.notification;

public final class NotificationConstantsN {
}
