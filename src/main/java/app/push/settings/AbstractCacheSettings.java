/*
 * Keeps a typed list cache in one of two stores, chosen at init: the base cache's own storage, or
 * a private SharedPreferences file with a stronger cipher. That "crypt mode" applies only when
 * AesGcmUtil supports it and the running package equals the name checked in init. On entering
 * crypt mode, init reads legacy data from the base storage into the cache. It then merges that
 * with the preferences copy and blanks the base storage. After init, readData, saveData, encrypt
 * and decrypt all branch on the same cryptMode flag, so they must not be used before init sets it.
 */
package app.push.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.cache.GenericCache;
import app.crypto.AesGcmUtil;
import app.util2.CacheRegistry;
import app.util2.Logger2;
import app.util2.PreferenceStore;

public abstract class AbstractCacheSettings<T> extends GenericCache<T> {
    /**
     * Name of the SharedPreferences file used only in crypt mode; it is shared by every subclass,
     * which keep apart by key.
     */
    private static String configName = "com.vivo.push.config";

    /**
     * Set only by init and read by readData, saveData, encrypt and decrypt; until init runs it is
     * false, so those methods use the base-class storage and compatibility cipher.
     */
    protected boolean cryptMode;
    private SharedPreferences prefs;

    protected AbstractCacheSettings(Context context) {
        super(context);
    }

    /**
     * Per-cache key inside the shared preferences file, e.g. a cache name "n" is stored under
     * "n_v1".
     */
    private String getPrefsKey() {
        return getCacheName() + "_v1";
    }

    /**
     * Rebuilds the in-memory cache from base storage under the shared lock, decrypting with the
     * compatibility cipher. Empty or over-long stored text leaves the cache empty. A decrypt or
     * parse failure blanks the base storage instead of leaving the bad text in place.
     */
    private void loadLegacyData() {
        synchronized(lock) {
            this.cache.clear();
            String strApps = super.readData();
            if (!TextUtils.isEmpty(strApps)) {
                // Text over 10000 characters is not parsed at all; the cache stays cleared and the
                // stored text is left as is.
                if (strApps.length() > 10000) {
                    Logger2.info("CacheSettings", "sync ", getCacheName(), " strApps lenght too large");
                    return;
                }

                try {
                    Logger2.info("CacheSettings", "ClientManager init ", getCacheName(), " strApps : ", strApps);
                    List<T> items = this.parse(AesGcmUtil.getInstance().decryptByCompatibility(this.context, strApps));
                    if (items != null) {
                        this.cache.addAll(items);
                    }
                } catch (Exception e) {
                    super.saveData("");
                    Logger2.info("CacheSettings", "loadOldData", e);
                }
            } else {
                Logger2.info("CacheSettings", "ClientManager init ", getCacheName(), " strApps empty.");
            }
        }
    }

    /**
     * Runs after loadLegacyData in crypt mode, so readData here reads the preferences entry. If
     * that entry is empty, legacy items in the cache are handed to save. Otherwise the preferences
     * data wins: the cache is cleared and restored from it, discarding whatever the legacy load
     * produced.
     */
    private void mergeOldData() {
        String data = this.readData();
        if (TextUtils.isEmpty(data)) {
            if (this.cache.size() > 0) {
                Logger2.info("CacheSettings", " merge old data to new data : ", this.cryptMode);
                this.save(this.cache);
            }
        } else {
            synchronized (lock) {
                this.cache.clear();
                this.restore(data);
            }
        }
    }

    @Override
    public String decrypt(String value) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return this.cryptMode ? AesGcmUtil.getInstance().decrypt(value) : AesGcmUtil.getInstance().decryptByCompatibility(this.context, value);
    }

    @Override
    public String encrypt(String value) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return this.cryptMode ? AesGcmUtil.getInstance().encrypt(value) : AesGcmUtil.getInstance().encryptByCompatibility(this.context, value);
    }

    @Override
    protected String readData() {
        // In crypt mode a missing key yields null, which callers test with TextUtils.isEmpty.
        return this.cryptMode ? this.prefs.getString(getPrefsKey(), null) : super.readData();
    }

    @Override
    public void init() {
        // The preferences handle is obtained once and reused on later init calls.
        if (this.prefs == null) {
            this.prefs = this.context.getSharedPreferences(configName, 0);
        }

        // Both conditions must hold; on any other package the base-class path is taken even where
        // the cipher is supported.
        this.cryptMode = AesGcmUtil.getInstance().isSupported() && "com.vivo.pushservice".equals(this.context.getPackageName());
        Logger2.info("CacheSettings", " crypt mode : ", this.cryptMode);
        CacheRegistry.register(this.context, getCacheName());
        if (this.cryptMode) {
            // Order matters: the legacy load fills the cache that mergeOldData checks, and base
            // storage is blanked only after the merge.
            loadLegacyData();
            mergeOldData();
            super.saveData("");
        } else {
            super.init();
        }
    }

    @Override
    protected String saveData(String data) {
        if (this.cryptMode) {
            // A null editor means nothing is written and only a warning is logged.
            SharedPreferences.Editor editor = this.prefs.edit();
            if (editor != null) {
                editor.putString(getPrefsKey(), data);
                PreferenceStore.apply(editor);
                Logger2.info("CacheSettings", "save data by ", getPrefsKey());
            } else {
                Logger2.warn("CacheSettings", "save data error by " + getPrefsKey());
            }
        } else {
            super.saveData(data);
        }
        // Returns an empty string in every branch, whether or not the write happened.
        return "";
    }
}
