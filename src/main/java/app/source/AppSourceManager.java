/*
 * Builds a text summary of where a package came from. init scans the first of three fixed
 * directories that exists and remembers the names of its subdirectories. getSourceInfo then
 * queries a content provider for the package's recorded source and joins that with source-type
 * codes worked out from the remembered names and the app info registry. If init has not run, no
 * name is ever classed as 3.
 */
package app.source;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.push.appinfo.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.config.AppUtils;
import app.config.PushContext;

import app.info.AppInfoManager;

import app.util2.Logger2;
import app.util2.StringUtils;

public class AppSourceManager {
    private static final String PACKAGE_NAME_PARAM          = "packageName";
    private static final String PACKAGE_SOURCE_PARAM        = "source";
    private static final String APP_SOURCE_URI              = "content://com.vivo.abe.configlist.provider/sourceinfo";
    private static volatile AppSourceManager instance;
    /**
     * Set to true when init finds one of the three directories.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * A static list shared by all callers and guarded by synchronizing on itself. init fills it
     * with unique, non-empty directory names.
     */
    private static final List<String> appDirNames = new ArrayList<>();

    private AppSourceManager() {
    }

    public static AppSourceManager getInstance() {
        if (instance == null) {
            synchronized (AppSourceManager.class) {
                if (instance == null) {
                    instance = new AppSourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 3 if the name is among the scanned directory names, 1 for an app whose info marks it
     * as system, 2 for any other known app, and 0 for unknown or empty names. For example, a name
     * that is both a scanned directory and a system app gives 3, because the list is checked
     * first.
     */
    private int getSourceType(String packagename) {
        if (!TextUtils.isEmpty(packagename)) {
            synchronized (appDirNames) {
                if (appDirNames.contains(packagename)) {
                    return 3;
                }
            }

            // The package is looked up for the current user only.
            AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(AppUtils.getMyUserId(), packagename);
            if (appInfo != null) {
                return appInfo.isSystemFlag()? 1 : 2;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    private String queryAppSource(String packagename) {
        if (!TextUtils.isEmpty(packagename)) {
            ContentProviderClient client = null;
            Cursor cursor = null;

            try {
                Uri uri = Uri.parse(APP_SOURCE_URI);
                // An unstable client is used, so if the provider's process dies, this process is
                // not killed with it.
                client = PushContext.getContext().getContentResolver().acquireUnstableContentProviderClient(uri);

                if (client != null) {
                    // Asks for the packageName and source columns, filtered by the bound package
                    // name, and returns column 1 (source) of the first row only.
                    cursor = client.query(uri, new String[]{PACKAGE_NAME_PARAM, PACKAGE_SOURCE_PARAM},
                            "packageName = ?", new String[]{packagename}, (String)null);
                    if (cursor != null && cursor.moveToNext()) {
                        String source = cursor.getString(1);

                        return source;
                    }
                }
            } catch (Exception exception) {
                // Any query failure is logged and the method returns null, as it does when the
                // provider is absent or no row matches.
                Logger2.logException("getAppSource failed!!!", exception);
            } finally {
                // The cursor and the client are released in finally on every path, including the
                // early return of the source. Errors while closing are ignored.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception exception) {
                    }
                }

                if (client != null) {
                    try {
                        // On API 24 and above the client is closed; older levels call
                        // release() directly.
                        if (Build.VERSION.SDK_INT >= 24) {
                            client.close();
                        } else {
                            client.release();
                        }
                    } catch (Exception exception) {
                    }
                }

            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Joins, in order, the type code of the source string, a pipe, the source (or unKnown when it
     * is null or empty), a pipe, and the type code of the package. The first code classifies the
     * source string as if it were a package name. For example, a package with no provider row and
     * no app info gives the parts 0, unKnown and 0.
     */
    public String getSourceInfo(String packageName) {
        String source = queryAppSource(packageName);
        return StringUtils.concat(getSourceType(source),
                "|", TextUtils.isEmpty(source) ? "unKnown" : source,
                "|", getSourceType(packageName));
    }

    public void init() {
        Logger2.info("AppSourceManager", "init");

        try {
            // The three directories are checked in a fixed order, and only the first that exists
            // as a directory is scanned.
            File dataAppDir = new File("/data/vivo-apps");
            File systemAppDir = new File("/system/vivo-apps/");
            File appDir = new File("/apps/");
            File targetDir = null;
            AtomicBoolean aBoolean;
            if (dataAppDir.exists() && dataAppDir.isDirectory()) {
                targetDir = dataAppDir;
                aBoolean = initialized;
                aBoolean.set(true);
            } else if (systemAppDir.exists() && systemAppDir.isDirectory()) {
                targetDir = systemAppDir;
                aBoolean = initialized;
                aBoolean.set(true);
            } else if (appDir.exists() && appDir.isDirectory()) {
                targetDir = appDir;
                aBoolean = initialized;
                aBoolean.set(true);
            }

            if (targetDir != null) {
                // listFiles returns null when the directory cannot be listed, and that case is
                // logged as a warning.
                File[] files = targetDir.listFiles();
                if (files != null) {
                    int i = 0;

                    for(int length = files.length; i < length; ++i) {
                        File fileItem = files[i];
                        if (fileItem.isDirectory()) {
                            // Each name is added under the list's lock and only if it is not
                            // already present, so repeated init calls add no duplicates.
                            synchronized (appDirNames) {
                                String name = fileItem.getName();
                                if (!TextUtils.isEmpty(name) && !appDirNames.contains(name)) {
                                    appDirNames.add(name);
                                }
                            }
                        }
                    }
                } else {
                    Logger2.warn("AppSourceManager", "files is null!!!");
                }
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException from the file checks, is logged. Names
            // collected before it stay in the list.
            Logger2.logException("AppSourceManager", e);
        }
    }
}
