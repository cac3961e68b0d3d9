/*
 * Looks up one configuration record through a content provider and returns its raw bytes, or null
 * when the key is empty, no row matches or any step fails. The provider authority depends on the
 * API level. The finally block releases the client whenever one was acquired.
 */
package app.config;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.util2.Logger2;

public class UnifiedConfigUtils {

    /**
     * Devices below API 28 use this first authority and later ones the second; both use the same
     * configs path.
     */
    private static final Uri CONFIG_URI_OLD = Uri.parse("content://com.vivo.daemonservice.unifiedconfigprovider/configs");
    private static final Uri CONFIG_URI_NEW = Uri.parse("content://com.vivo.abe.unifiedconfig.provider/configs");

    // 按 key 查询统一配置，返回第 4 列的数据，查不到返回 null
    public static byte[] queryConfigBlob(String module, String tag, String type, String key) {
        byte[] configData = null;
        if (!TextUtils.isEmpty(key)) {
            ContentProviderClient contentProviderClient = null;
            try {
                Uri uri = Build.VERSION.SDK_INT < 28 ? CONFIG_URI_OLD : CONFIG_URI_NEW;
                contentProviderClient = PushContext.getContext().getContentResolver().acquireUnstableContentProviderClient(uri);
                if (contentProviderClient != null) {
                    try {
                        String[] selectionArgs = new String[]{module, tag, type, key};
                        byte[] blob = null;
                        // The four values go in as selection arguments with a null selection
                        // string, so the provider decides how they filter; the loop then keeps
                        // only the first row whose column 1 equals key and reads column 3 as a
                        // blob.
                        try (Cursor cursor = contentProviderClient.query(uri, null, null, selectionArgs, null)) {
                            if (cursor != null && cursor.getCount() > 0) {
                                while (cursor.moveToNext()) {
                                    if (key.equals(cursor.getString(1))) {
                                        blob = cursor.getBlob(3);
                                        break;
                                    }
                                }
                            }
                        }
                        // configData stays null when no row matched, and a query failure caught
                        // just below also leaves it null.
                        configData = blob;
                    } catch (Exception e) {
                        Logger2.error("UnifiedConfigUtils", "open database error!!!", e);
                    }
                } else {
                    Logger2.warn("UnifiedConfigUtils", "UnifiedConfig contentProviderClient is null!!!");
                }
            } catch (Exception e) {
                Logger2.error("UnifiedConfigUtils", "unknown error", e);
            } finally {
                try {
                    if (contentProviderClient != null) {
                        // close() on the client exists from API 24; older releases free it with
                        // release(), and any error while freeing is ignored.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            contentProviderClient.close();
                        } else {
                            contentProviderClient.release();
                        }
                    }
                } catch (Exception e2) {
                    // 释放失败时忽略
                }

            }
        } else {
            return null;
        }
        return configData;
    }
}
