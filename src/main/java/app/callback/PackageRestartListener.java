/*
 * Declares one no-argument callback method for implementers to override.
 */
package app.callback;

/**
 * 应用包重启事件回调
 */
public interface PackageRestartListener {

    void onPackageRestart();

}
