/*
 * Account cache whose entries persist as text records "openId,enabled;", converted by parse and
 * serialize, with a lookup by openId done under the shared lock.
 */
package app.push.settings;

import android.content.Context;
import android.text.TextUtils;

import app.model.AccountItem;
import app.util2.Logger2;

import java.util.ArrayList;
import java.util.List;

class AccountCacheSettings extends AbstractCacheSettings<AccountItem> {
    AccountCacheSettings(Context context) {
        super(context);
    }

    @Override
    protected String getCacheName() {
        return "com.vivo.pushservice.account";
    }

    @Override
    public List<AccountItem> parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        List<AccountItem> accounts = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            String[] arr = value.trim().split(";");

            for (String t : arr) {
                String str = t.trim();
                try {
                    String[] arr2 = str.trim().split(",");
                    accounts.add(new AccountItem(arr2[0], Boolean.parseBoolean(arr2[1])));
                } catch (Exception e) {
                    Logger2.error("CacheSettings", "str2Clients E parseClientsStr: ", e);
                }
            }
        }

        return accounts;
    }

    @Override
    public String serialize(List<AccountItem> accounts) {
        if (accounts == null || accounts.size() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < accounts.size(); i++) {
            AccountItem item = accounts.get(i);
            sb.append(item.getOpenId());
            sb.append(",");
            sb.append(item.isEnabled());
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Returns the first cached account with a non-empty equal openId; a null or unmatched openId
     * gives null.
     */
    public AccountItem findAccount(String openId) {
        synchronized (lock) {
            for (AccountItem client: this.cache) {
                if (!TextUtils.isEmpty(client.getOpenId()) && client.getOpenId().equals(openId)) {
                    return client;
                }
            }
            return null;
        }
    }

    public String getAccountsString() {
        synchronized (lock) {
            return serialize(this.cache);
        }
    }

    public void setAccounts(List<AccountItem> accounts) {
        setItems(accounts);
    }
}
