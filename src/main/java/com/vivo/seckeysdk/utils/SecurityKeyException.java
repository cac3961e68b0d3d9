package com.vivo.seckeysdk.utils;

/**
 * A failed security-key operation with its error code (for example 181 bad header, 150 truncated
 * header, 1000 empty input or CRC mismatch, -1000 no platform cipher).
 */
public class SecurityKeyException extends Exception {
    private final int errorCode;

    public SecurityKeyException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public SecurityKeyException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
