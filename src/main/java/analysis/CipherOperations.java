/*
 * Declares the operations a cipher backend offers: readiness and mode queries, key-material
 * lookup, paired encrypt and decrypt calls for tagged, body and payload data, MAC, integrity and
 * signature checks, alias-based encryption, key unwrapping, signing, and device and key
 * identification. Every data-processing and verification method may throw SecurityKeyException.
 * mapMode, isReady, setDebugEnabled, getMode, getKeyName and getKeyVersion declare no checked
 * exception, so callers of those six need no SecurityKeyException handling.
 */
package analysis;

import com.vivo.seckeysdk.utils.SecurityKeyException;

public interface CipherOperations {
    int mapMode(int cipherMode);
    boolean isReady();
    boolean isModeSupported(int cipherMode) throws SecurityKeyException;
    byte[] getKeyMaterial(int dataKeyType) throws SecurityKeyException;
    byte[] encryptWithTag(byte[] data, String tag) throws SecurityKeyException;
    byte[] decryptWithTag(byte[] data, String tag) throws SecurityKeyException;
    byte[] encryptBody(byte[] data) throws SecurityKeyException;
    byte[] decryptBody(byte[] data) throws SecurityKeyException;
    byte[] encryptPayload(byte[] data) throws SecurityKeyException;
    byte[] decryptPayload(byte[] data) throws SecurityKeyException;
    boolean verifyMac(byte[] message, byte[] mac) throws SecurityKeyException;
    boolean checkIntegrity() throws SecurityKeyException;
    boolean verifySignature(byte[] signedBytes, byte[] signature) throws SecurityKeyException;
    boolean hasAlias(String alias) throws SecurityKeyException;
    byte[] encryptAlias(byte[] data, String alias) throws SecurityKeyException;
    byte[] unwrapKey(byte[] wrapped) throws SecurityKeyException;
    byte[] signData(byte[] data) throws SecurityKeyException;
    String getDeviceId() throws SecurityKeyException;
    boolean setDebugEnabled(boolean debugEnabled);
    int getMode();
    byte[] getKeyForMode(int mode) throws SecurityKeyException;
    String getKeyName();
    String getKeyVersion();
}
