/*
 * Apart from loadPlatformLib, getVendorName and getVersion, every method takes an int key type and
 * reports its outcome in a returned result object; none declares a checked exception.
 */
package cipher;

import android.content.Context;

import com.vivo.seckeysdk.platform.utils.VivoSecurityKeyResult;

/**
 * PlatformCipherOps 接口提供加密操作（初始化、更新、最终化）、签名与校验、
 * 密钥的生成、删除、包装和解包，以及加载平台库和获取版本信息的方法。
 */
public interface PlatformCipherOps {
    VivoSecurityKeyResult cipherInit(int keyType, int keyFormat, byte[] data);

    VivoSecurityKeyResult cipherFinal(int keyType, byte[] data);

    /**
     * Unlike cipherInit and cipherFinal, this method takes a leading operation code before the key
     * type.
     */
    VivoSecurityKeyResult cipherUpdate(int operation, int keyType, byte[] data);

    /**
     * The only method that needs a Context and a library path; it returns a plain success flag.
     */
    boolean loadPlatformLib(Context context, String libraryPath);

    VivoSecurityKeyResult signData(int keyType, byte[] data);

    VivoSecurityKeyResult unwrapKey(int wrapFormat, int keyType, byte[] data);

    VivoSecurityKeyResult wrapKey(int keyType, byte[] data);

    VivoSecurityKeyResult deleteKey(int keyType, int keyFormat);

    String getVendorName();

    VivoSecurityKeyResult verifyData(int verifyFlag, int keyType, byte[] data);

    String getVersion();

    VivoSecurityKeyResult generateKey(int keyType);
}
