/*
 * Holds one static method that does nothing and returns immediately.
 */
package com.vivo.pushservice.core.notification;

public final class NotificationNoOp {
    public static void doNothing() {
    }
}
