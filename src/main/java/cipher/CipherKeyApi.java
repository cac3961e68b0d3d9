/*
 * Key contract that adds availability, key length, signature and status queries to
 * CipherOperations.
 */
package cipher;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import analysis.CipherOperations;

public interface CipherKeyApi extends CipherOperations {
    boolean isAvailable();

    int queryKeyLength(int type);

    boolean checkSignature(String value) throws SecurityKeyException;

    int queryStatus(int type);
}
