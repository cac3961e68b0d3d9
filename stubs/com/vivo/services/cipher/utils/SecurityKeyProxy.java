/*
 * Stand-in for the device maker's platform key service (com.vivo.services.cipher.utils
 * .SecurityKeyProxy, a device keystore in its framework that no registry serves). It keeps one
 * software AES key and one RSA key pair for the process and does the two operations the app
 * sends: ENCRYPT with AES (AES/GCM, IV first) and ENCRYPT with RSA under the verify-key type,
 * which the platform treats as signing (SHA256withRSA). DECRYPT with AES reverses the first. Any
 * other operation answers -1.
 */
package com.vivo.services.cipher.utils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class SecurityKeyProxy {
    private static final int OP_ENCRYPT = 1;
    private static final int OP_DECRYPT = 2;
    private static final int TYPE_AES = 1;
    private static final int TYPE_RSA = 2;
    private static final int KEY_VK = 4;
    private static SecretKey aesKey;
    private static KeyPair rsaKeys;
    private static final String UNIQUE_ID = UUID.randomUUID().toString();

    private static synchronized void ensureKeys() throws Exception {
        if (aesKey == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            aesKey = generator.generateKey();
            KeyPairGenerator pairGenerator = KeyPairGenerator.getInstance("RSA");
            pairGenerator.initialize(2048);
            rsaKeys = pairGenerator.generateKeyPair();
        }
    }

    public VivoSecurityKeyResult vivoSecurityKeyOperate(int sessionHandle, int operateType, int encryType, int keyType,
                                                        String callerName, int encryptVer, String keyName,
                                                        String signatureKey, byte[] operateData) {
        try {
            ensureKeys();
            if (operateType == OP_ENCRYPT && encryType == TYPE_AES) {
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(128, iv));
                byte[] body = cipher.doFinal(operateData);
                byte[] out = new byte[iv.length + body.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(body, 0, out, iv.length, body.length);
                return new VivoSecurityKeyResult(0, out, 1);
            }
            if (operateType == OP_DECRYPT && encryType == TYPE_AES) {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, aesKey, new GCMParameterSpec(128, operateData, 0, 12));
                return new VivoSecurityKeyResult(0, cipher.doFinal(operateData, 12, operateData.length - 12), 1);
            }
            if (operateType == OP_ENCRYPT && encryType == TYPE_RSA && keyType == KEY_VK) {
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(rsaKeys.getPrivate());
                signature.update(operateData);
                return new VivoSecurityKeyResult(0, signature.sign(), 1);
            }
            return new VivoSecurityKeyResult(-1, null, 0);
        } catch (Exception e) {
            return new VivoSecurityKeyResult(-1000, null, 0);
        }
    }

    public String vivoKeystoreGetUniqueID() {
        return UNIQUE_ID;
    }
}
