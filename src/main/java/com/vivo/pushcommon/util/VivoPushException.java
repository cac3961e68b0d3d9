/*
 * Checked exception that carries an integer reason code next to its message. The message-only
 * constructor sets that code to REASON_CODE_ACCESS, and getCode returns whichever code was stored.
 */
package com.vivo.pushcommon.util;

import com.vivo.vivoannotations.NoPorGuard;

@NoPorGuard
public class VivoPushException extends Exception {
    public static final int REASON_CODE_ACCESS = 10000;
    private final int mReasonCode;

    public int getCode() {
        return this.mReasonCode;
    }

    public VivoPushException(String message) {
        this(REASON_CODE_ACCESS, message);
    }

    public VivoPushException(int code, String message) {
        super(message);
        this.mReasonCode = code;
    }
}
