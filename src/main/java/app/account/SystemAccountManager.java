/*
 * Singleton that reads user data of the device account and caches its open id. init must run
 * before any lookup, because lookups use the Context and AccountManager it stores. Every lookup
 * goes through getAccountInfo, which returns AccountManager user data as is and, only if that read
 * throws, queries a content provider whose values are Base64 and then AES decoded. The open id is
 * cached as a TimedToken in localOpenId and mirrored into preferences by updateLocalOpenId, and
 * getUniqueTag can fall back to that saved copy. Account changes trigger a refresh on the push
 * core thread and a call to each registered AccountUpdateCallback.
 */
package app.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.push.PushCoreThread;
import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;
import java.util.List;

import app.push.DependencyManager;

import app.crypto.PushStartHelper;

import app.subscribe3.FbeAdapter;

import app.util2.Logger2;
import app.util2.TimedToken;

public class SystemAccountManager {
    private static final String TAG = "VivoSystemAccount";
    /**
     * Fallback source for getAccountInfo; its columns are named like the user-data keys and hold
     * encrypted values.
     */
    private static final Uri accountInfoUri = Uri.parse("content://com.bbk.account.accountinfo/accountinfo");
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final SystemAccountManager instance = new SystemAccountManager();
    private AccountManager accountManager = null;
    private Context context;
    /**
     * Observers called by notifyListeners, each receiving this manager.
     */
    private final List<AccountUpdateCallback> listeners = new ArrayList<>();
    /**
     * Guards the cache check in getOpenIdInternal and the reset in clearLocalOpenId.
     */
    private final Object lock = new Object();
    private OnAccountsUpdateListener accountsListener = null;
    /**
     * Open id with an expiry; null until a lookup returns a non-empty id, and again after
     * clearLocalOpenId.
     */
    private TimedToken localOpenId = null;

    private SystemAccountManager() {
    }

    /**
     * A null handler makes AccountManager deliver callbacks on the main thread, and true also
     * fires the listener at once with the current accounts. A SecurityException is printed and the
     * listener then stays unregistered.
     */
    private void registerListener(final OnAccountsUpdateListener listener) {
        if (null != listener) {
            try {
                this.accountManager.addOnAccountsUpdatedListener(listener, null, true);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" for empty input, the plaintext on success, and null on any failure.
     */
    private String decryptAccountInfo(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String decrypted = null;
        try {
            // Flag 2 is Base64.NO_WRAP. The decoded text is itself the hex ciphertext that
            // AesDecryptor expects.
            decrypted = new String(Base64.decode(value, 2));
            decrypted = AesDecryptor.decrypt(buildKey(), decrypted);
            Logger2.log(TAG, "decryptAccountInfo destStr isempty ? " + TextUtils.isEmpty(decrypted));
            return decrypted;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when no account of the type exists. Otherwise it returns the raw user data,
     * which may itself be null for an unknown key.
     */
    private String getAccountInfo(String type) {
        Account account = getAccount();
        if (null == account) {
            Logger2.log(TAG, "getAccountInfo account isempty");
            return null;
        }
        try {
            String userData = this.accountManager.getUserData(account, type);
            Logger2.log(TAG, "getAccountInfo getUserData openid is empty ? " + TextUtils.isEmpty(userData));
            return userData;
        } catch (Exception e) {
            Logger2.logError(TAG, "get user data error", e);
            // Fall back to the account provider when the account manager fails
            Cursor query = null;
            try {
                query = this.context.getContentResolver().query(accountInfoUri, null, null, null, null);
                // Only the first row is read, using the column named by type.
                if (query != null && query.moveToFirst()) {
                    String string = query.getString(query.getColumnIndex(type));
                    Logger2.log(TAG, "getAccountInfo accountResult isempty ? " + TextUtils.isEmpty(string));
                    if (string != null) {
                        // Provider values are encrypted, unlike AccountManager user data, which is
                        // returned without decoding.
                        return decryptAccountInfo(string);
                    }
                }
                // No row, or a null value, gives null. The finally block closes the cursor on
                // every path.
                return null;
            } catch (Exception e2) {
                Logger2.logError(TAG, "query user data error", e2);
                return null;
            } finally {
                if (query != null) {
                    query.close();
                }
            }
        }
    }

    /**
     * An unexpired cached token is returned without touching AccountManager. Otherwise the id is
     * looked up again, persisted, and cached when non-empty; a missing id yields "" rather than
     * null.
     */
    private String getOpenIdInternal() {
        synchronized (this.lock) {
            if (this.localOpenId != null && !this.localOpenId.isExpired(PushCoreController.getInstance().getContext())) {
                Logger2.log(TAG, "getAccountOpenid local openid isempty ? " + TextUtils.isEmpty(this.localOpenId.getToken()));
                String token = this.localOpenId.getToken();
                return token;
            }
        }
        String accountInfo = getAccountInfo("openid");
        Logger2.log(TAG, "getAccountOpenid openid is empty ? " + TextUtils.isEmpty(accountInfo));
        // Persisting runs before the empty check, so an empty result can clear the saved copy when
        // FbeAdapter reports it is available.
        updateLocalOpenId(accountInfo);
        if (!TextUtils.isEmpty(accountInfo)) {
            this.localOpenId = new TimedToken(accountInfo);
            return accountInfo;
        }
        return "";
    }

    public static final SystemAccountManager getInstance() {
        return instance;
    }

    /**
     * Uses only the first account of the type. No accounts, or an IllegalArgumentException or
     * SecurityException, gives null.
     */
    private Account getAccount() {
        try {
            Account[] accountsByType = this.accountManager.getAccountsByType("BBKOnLineService");
            if (accountsByType == null || accountsByType.length <= 0) {
                return null;
            }
            return accountsByType[0];
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e2) {
            e2.printStackTrace();
        }
        return null;
    }

    // Assembles the AES key for the account provider's data
    private String buildKey() {
        // The key is rebuilt from constants on each call, so every decryptAccountInfo uses the
        // same key. Its byte length must suit AES, otherwise decryption fails and
        // decryptAccountInfo returns null.
        StringBuilder sb = new StringBuilder();
        for (int i = 3; i < 8; i++) {
            sb.append(i);
        }
        sb.append("KEY_PART1");
        for (int i2 = 1; i2 < 10; i2++) {
            sb.append(i2);
        }
        sb.append("KEY_P2");
        sb.append("KP3");
        return sb.toString();
    }

    /**
     * Builds the listener only once, so repeated calls register nothing new.
     */
    private void initAccountListener(final Context context) {
        if (this.accountsListener == null) {
            this.accountsListener = new OnAccountsUpdateListener() {
                @Override
                public void onAccountsUpdated(Account[] accounts) {
                    // The push start and the open id refresh run on the push core thread.
                    // notifyListeners runs straight after posting, so callbacks may see
                    // preferences from before the refresh.
                    PushCoreThread.post(new Runnable() {
                        @Override
                        public void run() {
                            PushStartHelper.startPushIfNeeded(context);
                            SystemAccountManager.this.refreshOpenIdOnChange();
                        }
                    });
                    SystemAccountManager.this.notifyListeners();
                }
            };
            registerListener(this.accountsListener);
        }
    }

    /**
     * Callbacks run in registration order on the thread that delivered the account update.
     */
    private void notifyListeners() {
        for (AccountUpdateCallback accountUpdateCallback : this.listeners) {
            accountUpdateCallback.notifyChanged(this);
        }
    }

    /**
     * Updates only the saved preferences copy. localOpenId keeps its old token until it expires or
     * clearLocalOpenId is called.
     */
    private void refreshOpenIdOnChange() {
        String accountInfo = getAccountInfo("openid");
        Logger2.log(TAG, "updateOpenIByChangedListener openid is empty ? " + TextUtils.isEmpty(accountInfo));
        updateLocalOpenId(accountInfo);
    }

    /**
     * A non-empty id is saved. An empty or null id clears the saved value only when FbeAdapter is
     * available; otherwise the previous value is kept.
     */
    private void updateLocalOpenId(String openId) {
        Logger2.log(TAG, "updateOpenIByGetLocal openid is empty ? " + TextUtils.isEmpty(openId));
        if (!TextUtils.isEmpty(openId)) {
            DependencyManager.getInstance().getPrefs().setLocalOpenid(openId);
        } else if (FbeAdapter.getInstance().isAvailable()) {
            Logger2.log(TAG, "updateOpenIByGetLocal openid reset local openid ");
            DependencyManager.getInstance().getPrefs().setLocalOpenid("");
        }
    }

    /**
     * Like the other getters, this returns the user-data value, the decrypted provider value, or
     * null.
     */
    public String getEmail() {
        return getAccountInfo("email");
    }

    public String getNickName() {
        return getAccountInfo("nickName");
    }

    public String getPhoneNumber() {
        return getAccountInfo("phonenum");
    }

    /**
     * Returns the live open id unless it is empty and FbeAdapter is unavailable. For example, ""
     * with FbeAdapter available returns "", while "" with it unavailable returns the id saved in
     * preferences.
     */
    public String getUniqueTag() {
        String openIdInternal = getOpenIdInternal();
        if (!(TextUtils.isEmpty(openIdInternal) && !FbeAdapter.getInstance().isAvailable())) {
            Logger2.logValues(TAG, " getAccountUniqueTag openid isempyt = ", TextUtils.isEmpty(openIdInternal));
            return openIdInternal;
        }
        String savedOpenId = DependencyManager.getInstance().getPrefs().getLocalOpenid();
        Logger2.logValues(TAG, " getAccountUniqueTag spopenid isempyt = ", TextUtils.isEmpty(savedOpenId));
        return savedOpenId;
    }

    /**
     * Only the first Context is kept. Later calls, even with a different Context, change nothing.
     */
    public synchronized void init(Context context) {
        if (this.context == null) {
            this.accountManager = AccountManager.get(context);
            this.context = context;
            initAccountListener(context);
        }
    }

    /**
     * True when at least one account of the type exists.
     */
    public boolean hasAccount() {
        return null != getAccount();
    }

    /**
     * Forces the next getOpenIdInternal call to look the id up again.
     */
    public void clearLocalOpenId() {
        synchronized (this.lock) {
            this.localOpenId = null;
        }
    }
}
