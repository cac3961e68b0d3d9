/*
 * Stand-in for the result type of the device maker's platform key service
 * (com.vivo.services.cipher.utils, part of its framework, served by no registry): only the fields
 * the app's SecurityKeyProxy copies.
 */
package com.vivo.services.cipher.utils;

public class VivoSecurityKeyResult {
    public int resultCode;
    public byte[] operateData;
    public int keyVersion;
    public String uniqueId;
    public byte[] publicKeyHash;
    public int needUpdateKey;

    public VivoSecurityKeyResult(int resultCode, byte[] operateData, int keyVersion) {
        this.resultCode = resultCode;
        this.operateData = operateData;
        this.keyVersion = keyVersion;
    }
}
