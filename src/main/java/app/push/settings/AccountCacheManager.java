/*
 * Process-wide single point of access to the account cache; every method forwards directly to one
 * AccountCacheSettings, which owns locking, parsing and storage. The context is passed through
 * ContextDelegate.getContext before the settings are built.
 */
package app.push.settings;

import android.content.Context;

import app.model.AccountItem;

import com.vivo.pushcommon.util.reflect.ContextDelegate;

import java.util.List;

public class AccountCacheManager {
    private static volatile AccountCacheManager instance;
    private Context context;
    private AccountCacheSettings settings;

    private AccountCacheManager(Context context) {
        this.context = ContextDelegate.getContext(context);
        this.settings = new AccountCacheSettings(this.context);
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the context given on any
     * later call is ignored.
     */
    public static synchronized AccountCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountCacheManager(context);
        }
        return instance;
    }

    public void addAccount(AccountItem account) {
        this.settings.add(account);
    }

    public void clear() {
        this.settings.clear();
    }

    public String getAccountsString() {
        return this.settings.getAccountsString();
    }

    public String serializeAccounts(List<AccountItem> list) {
        return this.settings.serialize(list);
    }

    public AccountItem findAccount(String openId) {
        return this.settings.findAccount(openId);
    }

    public boolean isAvailable() {
        return this.settings.isAvailable();
    }

    public List<AccountItem> parseAccounts(String str) {
        return this.settings.parse(str);
    }

    public void removeAccount(AccountItem account) {
        this.settings.remove(account);
    }

    public void setAccounts(List<AccountItem> list) {
        this.settings.setAccounts(list);
    }
}
