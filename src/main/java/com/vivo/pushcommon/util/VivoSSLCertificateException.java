/*
 * Certificate exception type plus a static check that recognises it, or any other throwable, by
 * testing whether the message contains either of two fixed phrases. A null throwable or a null
 * message yields false.
 */
package com.vivo.pushcommon.util;

import java.security.cert.CertificateException;

public class VivoSSLCertificateException extends CertificateException {
    public VivoSSLCertificateException(String msg) {
        super(msg);
    }

    public static boolean isVivoCertificateError(Throwable tr) {
        if (tr != null) {
            String message = tr.getMessage();
            return message != null && (message.contains("com.vivo.pushservice vivo push certificate chain has expired") || message.contains("com.vivo.pushservice vivo push not find vivo certificate"));
        }
        return false;
    }
}
