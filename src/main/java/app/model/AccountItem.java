/*
 * Holds an account's open id with an enabled flag that defaults to true. Identity rests on the
 * open id alone, so two items that differ only in the flag are equal and collide in sets and maps.
 */
package app.model;

public class AccountItem {
    private String mOpenId;
    private boolean mEnabled;

    public AccountItem(String openId) {
        this(openId, true);
    }

    public AccountItem(String openId, boolean enabled) {
        mOpenId = openId;
        mEnabled = enabled;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Uses the usual 31-based hash over the open id alone; a null id contributes 0, so the
        // result is 31.
        int result = 1;
        result = prime * result + ((mOpenId == null) ? 0 : mOpenId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Requires an exact class match, so a subclass instance never equals an AccountItem.
        if (getClass() != obj.getClass()) {
            return false;
        }

        AccountItem other = (AccountItem) obj;
        // Two null ids count as equal.
        if (mOpenId == null) {
            if (other.mOpenId != null) {
                return false;
            }
        } else if (!mOpenId.equals(other.mOpenId)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "AccountItem [mOpenId=" + mOpenId + "]";
    }
}
