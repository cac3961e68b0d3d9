/*
 * Reads push config entries through a content provider, and each subclass sets the provider's two
 * URIs in its constructor. parse takes an array of keys and sends each known key to one of two
 * queries. Four keys read a file entry, and its first non-empty blob becomes text. The remaining
 * key reads standard config rows, and their item names and values are merged into the result. Both
 * queries build selection arguments from a fixed module, type and version plus the key, and both
 * close their cursor on every path.
 */
package config;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.push.config.ConfigParser;
import app.util2.Logger2;

/**
 * 配置读取
 */
@SuppressWarnings("ALL")
public abstract class ConfigDataLoader implements ConfigParser {
    /**
     * Source of the ContentResolver; when it is null, both queries log and return null.
     */
    private Context context;
    /**
     * Returned as is by getKeys; parse does not read this field and handles whatever keys it is
     * given.
     */
    private String[] configKeys = {
            "channel",
            "vivopush",
            "pushScenePackageInfo",
            "pushSceneInfo",
            "vPhoneSwitch"
    };

    /**
     * Null in this class; queryStandardConfig returns null until a subclass sets it.
     */
    protected String standardConfigUri; // 标准配置
    protected String configsUri; //二进制文件配置

    public ConfigDataLoader(Context context) {
        this.context = context;
    }

    /**
     * 读取二进制配置文件
     * @param key 普通配置key值
     * @return 读到的配置结果
     */
    private String queryFileConfig(String key) {
        // Uses the same fixed module and version as the standard query, but type 1 instead of 4.
        return queryFileContent(configsUri, "PushEngine", "1", "2.0", key);
    }

    /**
     * 读取二进制文件
     */
    private String queryFileContent(String uri, String module, String type, String version, String key) {
        // Returns null when context is null. Returns an empty string when the cursor is null, has
        // no rows, holds only empty blobs, or the query throws. Otherwise returns the first
        // non-empty blob in column 3, as text in the platform default charset.
        Context context = this.context;
        Cursor cursor = null;
        String result = "";
        if (context == null) {
            Logger2.error("ConfigDataLoader", "getFileConfig Error, context is null");
            return null;
        } else {
            ContentResolver cr = context.getContentResolver();
            String[] selectArgs = new String[]{module, type, version, key};

            try {
                cursor = cr.query(Uri.parse(uri), (String[])null, (String)null, selectArgs, (String)null);
                if (cursor == null) {
                    Logger2.error("ConfigDataLoader", "cursor is null, lock failed, continue checking for update!");
                    return result;
                }

                // Positions on the first row before the count check; the loop then walks rows from
                // there.
                cursor.moveToFirst();
                if (cursor.getCount() < 1) {
                    Logger2.debug("ConfigDataLoader", "getFileConfig no data!");
                } else {
                    byte[] content;
                    // Each pass reads columns 0 to 3 by position and advances; isAfterLast ends
                    // the walk when no row has content, leaving result empty. Example: rows with
                    // blobs of length 0, 0 and 5 stop at the third row.
                    do {
                        if (cursor.isAfterLast()) {
                            break;
                        }

                        int id = cursor.getInt(0);
                        String targetIdentifier = cursor.getString(1);
                        String fileVersion = cursor.getString(2);
                        content = cursor.getBlob(3);
                        Logger2.debug("ConfigDataLoader", "id:" + id);
                        Logger2.debug("ConfigDataLoader", "targetIdentifier:" + targetIdentifier);
                        Logger2.debug("ConfigDataLoader", "fileVersion:" + fileVersion);
                        Logger2.debug("ConfigDataLoader", "filecontent:" + "");
                        cursor.moveToNext();
                        if (content != null && content.length > 0) {
                            result = new String(content);
                            break;
                        }
                    } while(content == null || content.length <= 0);
                }
            } catch (Exception e) {
                Logger2.error("ConfigDataLoader", "open database error!");
                Logger2.printException("ConfigDataLoader", e);
                return "";
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

            return result;
        }
    }
    /**
     * 读取标准配置文件
     */
    private Map<String, String> queryStandardConfig(String key) {
        // Null when no standard URI is set, which parse treats as nothing to merge.
        return TextUtils.isEmpty(this.standardConfigUri) ? null : this.queryStandardConfigRows(this.standardConfigUri, "PushEngine", "4", "2.0", key);
    }

    /**
     * 读取标准配置-数据库查询
     */
    private  Map<String, String> queryStandardConfigRows(String uri, String module, String type, String version, String key) {
        // Returns null for a null context, an empty key or any exception, and an empty map for a
        // null cursor or no rows. Otherwise returns a map from item_name to item_value, where a
        // later row overwrites an earlier one with the same item_name.
        Context context = this.context;
        Cursor cursor = null;
        if(context != null && !TextUtils.isEmpty(key)){
            ContentResolver contentResolver = this.context.getContentResolver();
            // Only the module is passed when version is empty; the one caller always passes 2.0,
            // so all four arguments are used.
            String[] selections = TextUtils.isEmpty(version) ? new String[]{module} : new String[]{module, type, version, key};
            Map<String, String> result = new HashMap<>();

            try {
                cursor = contentResolver.query(Uri.parse(uri), (String[])null, (String)null, selections, (String)null);
                if(cursor!=null){
                    try {
                        cursor.moveToFirst();
                        if(cursor.getCount()>0){
                            while (!cursor.isAfterLast()){
                                // Columns are looked up by name here, unlike the positional reads
                                // in queryFileContent.
                                int id = cursor.getInt(cursor.getColumnIndex("id"));
                                String moduleName = cursor.getString(cursor.getColumnIndex("module_name"));
                                String itemName = cursor.getString(cursor.getColumnIndex("item_name"));
                                String itemValue = cursor.getString(cursor.getColumnIndex("item_value"));
                                cursor.moveToNext();
                                result.put(itemName, itemValue);
                                Logger2.debug("ConfigDataLoader", "id = " + id);
                                Logger2.debug("ConfigDataLoader", "module = " + moduleName);
                                Logger2.debug("ConfigDataLoader", "itemName = " + itemName);
                                Logger2.debug("ConfigDataLoader", "itemValue = " + itemValue);
                            }
                        }
                    } catch (Exception e){
                        Logger2.printException("ConfigDataLoader", e);
                        return null;
                    }
                }
            } catch (Exception e) {
                Logger2.printException("ConfigDataLoader", e);
                return null;
            } finally {
                if(cursor!=null){
                    cursor.close();
                }

            }

            return result;
        } else {
            Logger2.error("ConfigDataLoader", "getStandConfig Error, params is null");
            return null;
        }
    }

    /**
     * Returns null when params is not a String[] or anything throws; otherwise returns a map,
     * possibly empty. Empty and unknown keys are skipped. A file key is stored under its own name
     * only when its text is non-empty. The standard key adds its rows under their item names
     * rather than under the key itself. Example: keys channel and other, with channel text abc,
     * give a map of channel to abc.
     */
    @Override
    public Map<String, String> parse(Object params) {
        try {
            if (params instanceof String[]) {
                String[] keys = (String[]) params;
                Map<String, String> results = new HashMap();
                String[] configKeys = keys;
                int len = keys.length;

                for(int i = 0; i < len; ++i) {
                    String key = configKeys[i];
                    if (!TextUtils.isEmpty(key)) {
                        switch(key) {
                            case "channel":
                            case "pushSceneInfo":
                            case "pushScenePackageInfo":
                            case "vPhoneSwitch":
                                String filec = queryFileConfig(key);
                                if (!TextUtils.isEmpty(filec)) {
                                    results.put(key, filec);
                                }
                                break;
                            case "vivopush":
                                Map<String, String> standard = queryStandardConfig(key);
                                if (standard != null) {
                                    results.putAll(standard);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                return results;
            } else {
                Logger2.error("ConfigDataLoader", "loadConfigInfo fail， because params is not String[] type");
            }
        } catch (Exception e) {
            Logger2.error("ConfigDataLoader", "loadConfigInfo fail， occur Exception!!!");
            Logger2.printException("ConfigDataLoader", e);
        }

        Logger2.error("ConfigDataLoader", "loadConfigInfo return null");
        return null;
    }

    /**
     * Returns the field array itself, so changes a caller makes to it show in later calls.
     */
    @Override
    public String[] getKeys() {
        return configKeys;
    }
}
