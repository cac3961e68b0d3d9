/*
 * Adapts the PlatformCipherOps interface to a device keystore service that is reached entirely
 * through reflection. The constructor picks the backend by SDK level: up to API 27 it takes the
 * android.security.KeyStore singleton and its binder, and from API 28 it instantiates a vendor
 * cipher class. loadPlatformLib must be called first to supply the Context and caller name. Each
 * operation then reads the app's signing public key, checks its input, and goes through operate,
 * which calls vivoSecurityKeyOperate with an operate type, an encryption type and a key type.
 * toResult maps either backend's result class to the local VivoSecurityKeyResult and uses code
 * -1000 when nothing usable came back.
 */
package com.vivo.seckeysdk.platform.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import cipher.PlatformCipherOps;

import analysis.AesUtils;
import analysis.HexEncoder;
import analysis.Logger;

public class SecurityKeyProxy implements PlatformCipherOps {

    private Context context = null;
    private String callerName = null;
    /**
     * Holds the reflected keystore object: the KeyStore singleton up to API 27, or the vendor
     * class instance from API 28.
     */
    private Object keystoreService = null;
    private static final String TAG = "SecurityKeyProxy";
    /**
     * The class on which reflective methods are looked up, both in operate from API 28 and in
     * getVersion at every level.
     */
    private String keystoreClassName = "";
    /**
     * Cache for getVendorName. Only a non-empty value counts as cached, so after a failed hash the
     * next call recomputes it.
     */
    private String keyHash = "";

    /**
     * The binder field of the KeyStore singleton, set only up to API 27; operate invokes
     * IKeystoreService methods on it.
     */
    private Object keystoreBinder = null;

    /**
     * The ids differ from the ordinals from VK onward: VK.getId() is 4 but VK.ordinal() is 3. Some
     * methods below send getId() and others ordinal(), so changing either one changes what reaches
     * the service.
     */
    public enum KeyType {
        NONE(0),
        EK(1),
        SK(2),
        VK(4),
        END(5);

        private int id;

        KeyType(int id) {
            this.id = id;
        }

        int getId() {
            return id;
        }
    }

    public SecurityKeyProxy() {
        if (Build.VERSION.SDK_INT <= 27) {
            keystoreClassName = "android.security.KeyStore";
            keystoreService = AesUtils.invokeStaticByClassName(keystoreClassName, "getInstance", new Class[]{},
                    new Object[]{});
            keystoreBinder = AesUtils.getFieldValueByClassName(keystoreClassName, keystoreService, "mBinder");
        } else if (Build.VERSION.SDK_INT >= 28) {
            keystoreClassName = "com.vivo.services.cipher.utils.SecurityKeyProxy";
            keystoreService = AesUtils.newInstanceByName(keystoreClassName);
        }
    }

    /**
     * Stores the context and takes the caller name from its package. For the package "android" the
     * name is qualified with só, for example "android" plus "x" gives "android.x", and a null só
     * fails the load. A null context returns false and leaves earlier state untouched.
     */
    @Override
    public boolean loadPlatformLib(Context context, String só) {
        if (context == null) {
            return false;
        }

        this.context = context;

        callerName = context.getPackageName();

        if (callerName.equals("android")) {
            if (só == null) {
                return false;
            }
            callerName = callerName + "." + só;
        }

        return true;
    }

    /**
     * Every service call goes through here with the full argument tuple. Up to API 27 the method
     * is resolved on the IKeystoreService interface and invoked on the binder; from API 28 it is
     * invoked on the vendor instance. Whatever comes back goes through toResult.
     */
    private VivoSecurityKeyResult operate(int sessionHandle, int operateType, int encryType, int keyType,
                                          String callerName, int encryptVer, String keyName,
                                          String signatureKey, byte[] operateData) {
        Object operateResult = null;
        if (Build.VERSION.SDK_INT <= 27) {
            operateResult = AesUtils.invokeOnTarget("android.security.IKeystoreService",
                    "vivoSecurityKeyOperate",
                    keystoreBinder,
                    new Class[]{int.class, int.class, int.class, int.class,
                            String.class, int.class, String.class, String.class, byte[].class},
                    new Object[]{sessionHandle, operateType, encryType, keyType,
                            callerName, encryptVer, keyName, signatureKey, operateData});
        } else if (Build.VERSION.SDK_INT >= 28) {
            operateResult = AesUtils.invokeOnTarget(keystoreClassName,
                    "vivoSecurityKeyOperate",
                    getServiceHandle(),
                    new Class[]{int.class, int.class, int.class, int.class,
                            String.class, int.class, String.class, String.class, byte[].class},
                    new Object[]{sessionHandle, operateType, encryType, keyType,
                            callerName, encryptVer, keyName, signatureKey, operateData});
        }

        return toResult(operateResult);
    }

    /**
     * The ordinals of these constants, not their names, are sent to the service, so reordering
     * them changes the values sent.
     */
    public enum EncryptType {
        NONE,
        AES,
        RSA,
        END
    }

    public enum OperateType {
        NONE,
        ENCRYPT,
        DECRYPT,
        SIGN,
        VERIFY,
        UPDATE,
        UPDATE_WITH_NAME,
        GET_UNIQUE_ID,
        WRITE_SFS,
        READ_SFS,
        EXPORT_KEY,
        END
    }

    /**
     * AES input may be up to 204800 bytes. The unwrap limit is 16 bytes larger, 204816, so a
     * 204817-byte AES ciphertext is rejected with -201. RSA allows 245 bytes to wrap and 256 to
     * unwrap.
     */
    private final static int AES_WRAP_SIZE_LIMIT = 200 * 1024;
    private final static int AES_UNWRAP_SIZE_LIMIT = 200 * 1024 + 16;
    private final static int RSA_WRAP_SIZE_LIMIT = 256 - 11;
    private final static int RSA_UNWRAP_SIZE_LIMIT = 256;
    private final static int SIGN_SIZE_LIMIT = 200 * 1024;
    private final static int VERIFY_SIZE_LIMIT = 200 * 1024 + 256;

    /**
     * Used by verifyData and unwrapKey. Null or empty data, or data over the unwrap limit for its
     * algorithm, returns -201 before any service call; encryption types other than AES and RSA
     * skip the size check.
     */
    private VivoSecurityKeyResult decrypt(int sessionHandle, int encryType, int keyType, int encryptVer,
                                          String keyName, byte[] operateData) {
        int operateType = OperateType.DECRYPT.ordinal();
        String signatureKey = getSignatureKey();
        String callerName = getCallerName();

        if (operateData == null || operateData.length == 0) {
            Logger.logError(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }

        if (encryType == EncryptType.AES.ordinal() && operateData.length > AES_UNWRAP_SIZE_LIMIT
                || encryType == EncryptType.RSA.ordinal() && operateData.length > RSA_UNWRAP_SIZE_LIMIT) {
            Logger.logError(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }

        return operate(sessionHandle, operateType, encryType, keyType,
                callerName, encryptVer, keyName, signatureKey, operateData);
    }

    /**
     * Used by signData and wrapKey. Works like decrypt but applies the smaller wrap limits and
     * always sends key version 0; for example, a 246-byte RSA input exceeds 245 and returns -201.
     */
    private VivoSecurityKeyResult encrypt(int sessionHandle, int encryType, int keyType,
                                          String keyName, byte[] operateData) {
        int operateType = OperateType.ENCRYPT.ordinal();
        String signatureKey = getSignatureKey();
        String callerName = getCallerName();

        int keyVersion = 0;

        if (operateData == null || operateData.length == 0) {
            Logger.logError(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }

        if (encryType == EncryptType.AES.ordinal() && operateData.length > AES_WRAP_SIZE_LIMIT
                || encryType == EncryptType.RSA.ordinal() && operateData.length > RSA_WRAP_SIZE_LIMIT) {
            Logger.logError(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }


        return operate(sessionHandle, operateType, encryType, keyType,
                callerName, keyVersion, keyName, signatureKey, operateData);

    }

    @Override
    public VivoSecurityKeyResult signData(int sessionHandle, byte[] operateData) {
        // Sent as an RSA ENCRYPT with key type VK (id 4) and no key name.
        return encrypt(sessionHandle, EncryptType.RSA.ordinal(), KeyType.VK.getId(), null,
                operateData);
    }

    @Override
    public VivoSecurityKeyResult verifyData(int sessionHandle, int signVer, byte[] operateData) {


        // Sent as an RSA DECRYPT with key type SK (id 2), passing signVer as the key version.
        return decrypt(sessionHandle, EncryptType.RSA.ordinal(), KeyType.SK.getId(), signVer,
                null, operateData);
    }

    @Override
    public VivoSecurityKeyResult wrapKey(int sessionHandle, byte[] operateData) {
        // Sent as an AES ENCRYPT with key type EK (id 1), subject to the 204800-byte limit.
        return encrypt(sessionHandle, EncryptType.AES.ordinal(), KeyType.EK.getId(), null,
                operateData);
    }

    @Override
    public VivoSecurityKeyResult unwrapKey(int sessionHandle, int encryptVer, byte[] operateData) {


        // Sent as an AES DECRYPT under EK with the caller's encryptVer, for ciphertext up to
        // 204816 bytes.
        return decrypt(sessionHandle, EncryptType.AES.ordinal(), KeyType.EK.getId(), encryptVer,
                null, operateData);
    }

    @Override
    public VivoSecurityKeyResult deleteKey(int sessionHandle, int keyType) {
        // Sends the EXPORT_KEY operate type with the caller's raw keyType, encryption type 0 and
        // no data; nothing is validated before the call.
        int operateType = OperateType.EXPORT_KEY.ordinal();
        String signatureKey = getSignatureKey();
        String callerName = getCallerName();
        int keyVersion = 0;

        return operate(sessionHandle, operateType, 0, keyType, callerName, keyVersion,
                null, signatureKey, null);
    }

    @Override
    public VivoSecurityKeyResult cipherInit(int sessionHandle, int keyVersion, byte[] operateData) {
        // Sends VERIFY with key type VK.ordinal(), which is 3 rather than its id 4. Data must be
        // non-empty and at most 204800 + 256 = 205056 bytes.
        int operateType = OperateType.VERIFY.ordinal();
        String signatureKey = getSignatureKey();
        String callerName = getCallerName();
        if (operateData == null || operateData.length == 0) {
            Logger.logError(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }

        if (operateData.length > VERIFY_SIZE_LIMIT) {
            Logger.logError(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }


        return operate(sessionHandle, operateType,
                0, KeyType.VK.ordinal(), callerName, keyVersion,
                null, signatureKey, operateData);
    }

    @Override
    public VivoSecurityKeyResult cipherUpdate(int sessionHandle, int keyType, byte[] operateData) {
        int operateType = OperateType.UPDATE.ordinal();
        String signatureKey = getSignatureKey();
        String callerName = getCallerName();
        int ecryptType = 0;
        int keyVersion = 0;
        String keyName = null;

        // Only null is rejected here; unlike the other calls, an empty array is passed through to
        // the service.
        if (operateData == null) {
            Logger.logError(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }

        return operate(sessionHandle, operateType, ecryptType, keyType,
                callerName, keyVersion, keyName, signatureKey, operateData);
    }

    @Override
    public VivoSecurityKeyResult cipherFinal(int sessionHandle, byte[] operateData) {
        // Sends SIGN with key type SK.ordinal(), which is 2 and equals its id. Data must be
        // non-empty and at most 204800 bytes.
        int operateType = OperateType.SIGN.ordinal();
        String signatureKey = getSignatureKey();
        String callerName = getCallerName();
        int keyType = KeyType.SK.ordinal();
        int keyVersion = 0;
        String keyName = null;

        if (operateData == null || operateData.length == 0) {
            Logger.logError(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }

        if (operateData.length > SIGN_SIZE_LIMIT) {
            Logger.logError(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }


        return operate(sessionHandle, operateType, 0, keyType, callerName,
                keyVersion, keyName, signatureKey, operateData);
    }

    @Override
    public String getVendorName() {
        // Computes the key hash on first use and returns the cached value after that.
        if (TextUtils.isEmpty(keyHash)) {
            keyHash = computeKeyHash();
        }
        return keyHash;
    }

    @Override
    public String getVersion() {
        // Calls vivoKeystoreGetUniqueID directly instead of through operate; a null reply becomes
        // an empty string, and the reply is cast to String.
        Object ret = AesUtils.invokeOnTarget(keystoreClassName, "vivoKeystoreGetUniqueID",
                getServiceHandle(), new Class[]{}, new Object[]{});
        if (ret == null) {
            return "";
        }

        return (String) ret;
    }

    @Override
    public VivoSecurityKeyResult generateKey(int sessionHandle) {
        // Sends GET_UNIQUE_ID through operate with no data and key type NONE; any id comes back in
        // the result's uniqueId.
        int operateType = OperateType.GET_UNIQUE_ID.ordinal();
        String signatureKey = getSignatureKey();
        String callerName = getCallerName();
        int keyType = KeyType.NONE.ordinal();
        int keyVersion = 0;
        String keyName = null;
        byte[] operateData = null;
        int ecryptType = 0;


        return operate(sessionHandle, operateType, ecryptType, keyType,
                callerName, keyVersion, keyName, signatureKey, operateData);
    }

    private Object getServiceHandle() {
        return keystoreService;
    }

    /**
     * Prefers the name set by loadPlatformLib. Before that call both fields are null, so this
     * returns null.
     */
    private String getCallerName() {
        if (null != callerName) {
            return callerName;
        } else {
            if (null != context) {
                return context.getPackageName();
            } else {
                return null;
            }

        }
    }

    /**
     * Returns the Base64 of the encoded public key from the app's first signing signature and
     * recomputes it on every call. It returns null before loadPlatformLib, when there is no
     * signature, or when the lookup throws.
     */
    private String getSignatureKey() {
        if (context == null) {
            Logger.logError(TAG, "SecurityKeyContext is null");
            return null;
        }

        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        if (null == packageName || null == packageManager) {
            return null;
        }


        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            if (null == packageInfo || packageInfo.signatures.length <= 0) {
                return null;
            }

            // Signature.getPublicKey is invoked reflectively on the first signature only; any
            // other signers are ignored.
            PublicKey publicKey = (PublicKey) AesUtils.invokeInstanceMethod(Signature.class,
                    "getPublicKey", packageInfo.signatures[0], new Class[]{}, new Object[]{});
            if (null == publicKey) {
                return null;
            }

            // Base64.DEFAULT inserts line breaks, so the returned string contains newlines, and
            // computeKeyHash hashes them too.
            return new String(Base64.encode(publicKey.getEncoded(), Base64.DEFAULT));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(TAG, "NameNotFoundException", e);
        } catch (Exception e) {
            Logger.logException(TAG, "Exception", e);
        }

        return null;
    }


    // Converts the result object of either platform keystore implementation
    private VivoSecurityKeyResult toResult(Object rawResult) {
        VivoSecurityKeyResult vivoSecurityKeyResult;

        // Both backend result classes use the same field names, so each branch copies the same six
        // fields. An unrecognized type or null falls through to code -1000.
        if (rawResult instanceof com.vivo.services.cipher.utils.VivoSecurityKeyResult) {
            com.vivo.services.cipher.utils.VivoSecurityKeyResult object = (com.vivo.services.cipher.utils.VivoSecurityKeyResult) rawResult;
            vivoSecurityKeyResult = new VivoSecurityKeyResult(object.resultCode,
                    object.operateData, object.keyVersion,
                    object.uniqueId, object.publicKeyHash,
                    object.needUpdateKey);
        } else if (rawResult instanceof android.security.keymaster.VivoSecurityKeyResult) {
            android.security.keymaster.VivoSecurityKeyResult object = (android.security.keymaster.VivoSecurityKeyResult) rawResult;
            vivoSecurityKeyResult = new VivoSecurityKeyResult(object.resultCode,
                    object.operateData, object.keyVersion,
                    object.uniqueId, object.publicKeyHash,
                    object.needUpdateKey);
        } else {
            vivoSecurityKeyResult = null;
        }
        if (vivoSecurityKeyResult == null) {
            vivoSecurityKeyResult = new VivoSecurityKeyResult(-1000);
        }
        return vivoSecurityKeyResult;
    }

    /**
     * Hex-encoded SHA-256 of the app's signing public key.
     */
    public String computeKeyHash() {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            String signatureKey = getSignatureKey();
            if (signatureKey == null) {
                return "";
            }
            // The digest covers the Base64 text from getSignatureKey, encoded in the default
            // charset, not the raw key bytes.
            md.update(signatureKey.getBytes());
            byte[] digest = md.digest();

            return HexEncoder.encode(digest);
        } catch (NoSuchAlgorithmException e) {
            Logger.logException(TAG, "Error: " + e.getMessage(), e);
        } catch (Exception e) {
            Logger.logException(TAG, "Error: " + e.getMessage(), e);
        }
        return "";
    }

}
