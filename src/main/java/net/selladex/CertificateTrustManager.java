/*
 * Validates server certificate chains for TLS by putting two extra checks in front of the
 * platform's default trust manager. checkServerTrusted first searches the chain for a certificate
 * whose subject CN is exactly the wildcard host. It rejects that certificate if it is within
 * fifteen days of its notAfter date, and only after both checks pass does it hand the chain to the
 * system trust manager built when the object is constructed. Client certificates pass without any
 * check, and the accepted issuers are the system trust manager's.
 */
package net.selladex;

import android.text.TextUtils;

import com.vivo.pushcommon.util.VivoSSLCertificateException;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.util2.AppLogger;

class CertificateTrustManager implements X509TrustManager {

    /**
     * Built during field initialization, so construction fails with IllegalStateException or
     * AssertionError if the platform factory cannot supply exactly one X509 trust manager.
     */
    private final X509TrustManager systemTrustManager = createSystemTrustManager();

    public CertificateTrustManager() {
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String s) {
        //DO NOTHING
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String s)
            throws CertificateException {
        AppLogger.trace("sslCache checkServerTrusted");
        // A matching certificate may sit at any position in the chain; the first one whose subject
        // passes checkSubject is used, even if it is not the leaf.
        X509Certificate certificate = findVivoCertificate(chain);
        if (certificate == null) {
            throw new VivoSSLCertificateException(
                    "com.vivo.pushservice vivo push not find vivo certificate");
        }
        // The margin is 15 days in milliseconds: 1000*60*60*24*15 = 1,296,000,000. A certificate
        // whose notAfter falls on day 100 is rejected from day 85 onward, so connections fail
        // before the real expiry.
        if (System.currentTimeMillis()
                >= certificate.getNotAfter().getTime() - 1000L * 60 * 60 * 24 * 15) {
            throw new VivoSSLCertificateException(
                    "com.vivo.pushservice vivo push certificate chain has expired");
        }
        // Runs last, so the platform's standard chain-of-trust validation still applies after the
        // custom checks pass.
        systemTrustManager.checkServerTrusted(chain, s);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return systemTrustManager.getAcceptedIssuers();
    }

    private boolean checkSubject(String subjectDN) {
        AppLogger.debug("CustomX509TrustManager", "checkSubject: " + subjectDN);
        if (TextUtils.isEmpty(subjectDN)) {
            return false;
        }

        // This is a plain text parse: segments keep any leading space, so a key reading " CN"
        // after a comma and space is not matched, and a value that contains '=' is dropped because
        // it splits into more than two parts.
        String[] dnSegmentArr = subjectDN.split(",");
        if (dnSegmentArr == null || dnSegmentArr.length <= 0) {
            return false;
        }

        Map<String, String> keyValues = new HashMap<String, String>();
        for (String segmentStr : dnSegmentArr) {
            String[] segmentArr = segmentStr.split("=");
            if (segmentArr.length == 2) {
                // When a key appears more than once, the last value seen wins.
                keyValues.put(segmentArr[0], segmentArr[1]);
            }
        }
        // TextUtils.equals returns false when no CN entry was found, so a subject without that
        // exact value fails.
        return TextUtils.equals(keyValues.get("CN"), "*.vivo.com.cn");
    }

    private X509Certificate findVivoCertificate(X509Certificate[] chain) {
        if (chain != null) {
            for (X509Certificate certificate : chain) {
                if (certificate != null && checkSubject(certificate.getSubjectDN().getName())) {
                    return certificate;
                }
            }
        }
        return null;
    }

    private X509TrustManager createSystemTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.
                    getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Exactly one X509TrustManager is accepted; any other result from the factory raises
            // IllegalStateException.
            if (trustManagers.length == 1 && trustManagers[0] instanceof X509TrustManager) {
                return (X509TrustManager) trustManagers[0];
            } else {
                throw new IllegalStateException(
                        "Unexpected default trust managers:" +
                                Arrays.toString(trustManagers));
            }
        } catch (GeneralSecurityException e) {
            // The checked security exception becomes an unchecked error, which escapes through the
            // field initializer and the constructor.
            throw new AssertionError();
        }
    }
}
