/*
 * Declares how apps hidden per package and user id are tracked: marking and unmarking them,
 * loading the list, querying membership, and checking whether a hidden app may launch.
 */
package app.push;

import android.content.Intent;

import com.vivo.push.IPushInterface;

public interface HideAppManager {
    boolean checkHiddenAppLaunchable(String pkgName, int userId);

    boolean handleVhAction(Intent intent, String pkgName, int userId);

    void hideApp(String pkgName, int userId);

    void initAppList();

    boolean isPrivate(String pkgName, int userId);

    boolean isPrivateSystemLaunch();

    boolean isSurvive(IPushInterface.AppIdentity appIdentity);

    void unhideApp(String pkgName, int userId);

    boolean tryHideApp(Intent intent, String pkgName, int userId);
}
