/*
 * Package-manager lookups: receivers matching an intent action, and package info either by flags
 * or for a given user.
 */
package app.relay;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

public interface PackageQuery {
    List<ResolveInfo> queryReceivers(String action, Intent intent, int flags);

    PackageInfo getPackageInfo(String packageName, int flags);

    PackageInfo getPackageInfoForUser(String packageName, int userId);
}
