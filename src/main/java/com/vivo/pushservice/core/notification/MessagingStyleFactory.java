/*
 * Wraps the Notification.MessagingStyle constructor so callers can build a messaging style for a
 * given Person with one static call.
 */
package com.vivo.pushservice.core.notification;

import android.app.Notification;
import android.app.Person;

public final class MessagingStyleFactory {
    public static Notification.MessagingStyle createMessagingStyle(Person person) {
        return new Notification.MessagingStyle(person);
    }
}
