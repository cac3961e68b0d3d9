/*
 * Exception carrying an integer reason code whose message text comes from MessageCatalog. It holds
 * its own cause field rather than the one built into Throwable, and toString joins the message,
 * the code and that cause.
 */
package com.vivo.push.core.client.mqttv3;

import com.vivo.push.core.client.mqttv3.internal.MessageCatalog;

public class MqttException extends Exception {
    private static final long serialVersionUID = 300;
    /**
     * getCause returns this field, so the cause given to a constructor is what callers see.
     */
    private Throwable cause;
    private final int reasonCode;

    public MqttException(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    /**
     * Wrapping a throwable gives reason code 0.
     */
    public MqttException(Throwable cause) {
        this.reasonCode = 0;
        this.cause = cause;
    }

    public MqttException(int reasonCode, Throwable cause) {
        this.reasonCode = reasonCode;
        this.cause = cause;
    }

    public int getReasonCode() {
        return this.reasonCode;
    }

    public Throwable getCause() {
        return this.cause;
    }

    public String getMessage() {
        return MessageCatalog.getMessage(this.reasonCode);
    }

    public String toString() {
        // Example: a code with message "X" and no cause prints "X (code)"; with a cause, " - " and
        // the cause's toString are appended.
        String basic = getMessage() + " (" + this.reasonCode + ")";
        if (this.cause != null) {
            return basic + " - " + this.cause;
        }
        return basic;
    }
}
