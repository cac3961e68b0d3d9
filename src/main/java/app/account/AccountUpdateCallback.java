/*
 * Receives the SystemAccountManager instance when its accounts-updated listener reports a change.
 */
package app.account;

public interface AccountUpdateCallback {
    void notifyChanged(SystemAccountManager manager);
}
