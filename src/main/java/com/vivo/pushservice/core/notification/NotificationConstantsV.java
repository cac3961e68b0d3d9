/*
 * Declares a final class with no declared fields or methods.
 */
package com.vivo.pushservice.core.notification;

public final class NotificationConstantsV {
}
