/*
 * Callback that tells a listener a keyed model file now has a new version number.
 */
package app.shieldmodel;

public interface ModelFileListener {
    void onFileUpdated(String key, long version);
}
