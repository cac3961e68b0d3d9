/*
 * Keeps a local SQLite backup of per-app push registration records in one table, keyed by package
 * name plus user id, and serves it through the BackupStore interface. A nested SQLiteOpenHelper
 * creates that table, upgrades older schema versions step by step to version 6, and wipes it on
 * downgrade. BackupData carries one record between cursor rows, SubscribeItem objects and callers;
 * toContentValues turns a record back into column values. Most operations first call openDatabase,
 * which opens a writable database through the helper and caches it; if that fails, they return -1
 * or null instead of throwing. closeDatabase drops both the cached handle and the helper, so the
 * next operation reopens them.
 */
package app.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.model.SubscribeItem;
import app.crypto.DatabasesUtils;
import app.util2.CacheRegistry;
import app.util2.Logger2;

/**
 * Every read and write targets the single subscribe table, and the table name is also written
 * literally inside several SQL strings below. Renaming the table means changing all of those
 * strings as well.
 */
class SqliteBackupStore implements BackupStore {

    /**
     * Holds one backup row as boxed values, so any field can be null when it was missing from the
     * source. Equality and hashing use only packageName and userId, the same pair that forms the
     * table's primary key.
     */
    public static class BackupData implements StoredBackup {
        private String alias;
        private String appExt;
        private String appId;
        private String appKey;
        private Integer appUnbindSourceCode;
        private String appVersion;
        private String notifyTime;
        private String packageName;
        private Integer pushAppStatus;
        private String regId;
        private Long sdkVersion;
        private String subStatus;
        /**
         * Filled from SubscribeItem.getType() or from the userid column. Together with packageName
         * it identifies a row.
         */
        private Integer userId;
        private Boolean launch;

        /**
         * The argument order is appId, packageName, alias, regId and so on, not the field order.
         * The iterator below passes the package name second to match. The three trailing ints are
         * boxed, so records built here never have null status, unbind code or user id.
         */
        public BackupData(String str, String str2, String str3, String str4, Long l2, Boolean z2, String str5, String str6, String str7, String str8, String str9, int i2, int i3, int i5) {
            this.appId = str;
            this.alias = str3;
            this.regId = str4;
            this.packageName = str2;
            this.sdkVersion = l2;
            this.launch = z2;
            this.appKey = str5;
            this.subStatus = str6;
            this.appVersion = str7;
            this.appExt = str8;
            this.notifyTime = str9;
            this.pushAppStatus = Integer.valueOf(i2);
            this.appUnbindSourceCode = Integer.valueOf(i3);
            this.userId = Integer.valueOf(i5);
        }

        /**
         * Reads the cursor's current row and does not move the cursor. Every column is read before
         * any field is assigned, so a failing read leaves all fields null rather than a partial
         * mix. A null cursor likewise yields an object whose fields are all null, not an
         * exception.
         */
        public BackupData(Cursor cursor) {
            if (cursor == null) {
                Logger2.debug(SqliteBackupStore.TAG, "DbStoredData() cursor = null ");
                return;
            }
            try {
                String string = cursor.getString(cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_PACKAGENAME));
                String string2 = cursor.getString(cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APPID));
                String string3 = cursor.getString(cursor.getColumnIndex("alias"));
                String string4 = cursor.getString(cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_REGID));
                Long valueOf = Long.valueOf(cursor.getLong(cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_SDKVERSION)));
                // Only a stored value of exactly 1 counts as launched. Any other stored integer
                // reads as false.
                Boolean valueOf2 = Boolean.valueOf(cursor.getInt(cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_ISLAUNCH)) == 1);
                String string5 = cursor.getString(cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APPKEY));
                String string6 = cursor.getString(cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APPSUBSTATUS));
                String string7 = cursor.getString(cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APPVERSION));
                String string8 = cursor.getString(cursor.getColumnIndex("app_ext"));
                String string9 = cursor.getString(cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APP_NOTIFYTIME));
                Integer valueOf3 = Integer.valueOf(cursor.getInt(cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APP_PUSHAPPSTATUS)));
                Integer valueOf4 = Integer.valueOf(cursor.getInt(cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APP_UNBINDSOURCECODE)));
                Integer valueOf5 = Integer.valueOf(cursor.getInt(cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_USERID)));
                this.appId = string2;
                this.alias = string3;
                this.regId = string4;
                this.packageName = string;
                this.sdkVersion = valueOf;
                this.launch = valueOf2;
                this.appKey = string5;
                this.subStatus = string6;
                this.appVersion = string7;
                this.appExt = string8;
                this.notifyTime = string9;
                this.pushAppStatus = valueOf3;
                this.appUnbindSourceCode = valueOf4;
                this.userId = valueOf5;
            } catch (Exception e2) {
                Logger2.error(SqliteBackupStore.TAG, "DbStoredData: Exception:  " + e2);
            }
        }

        /**
         * Maps SubscribeItem accessors onto columns: tag becomes appId, extra becomes packageName,
         * key becomes appKey, push app type becomes pushAppStatus, and type becomes userId. A null
         * item leaves every field null.
         */
        public BackupData(SubscribeItem subscribeItem) {
            if (subscribeItem != null) {
                this.appId = subscribeItem.getTag();
                this.alias = subscribeItem.getAlias();
                this.regId = subscribeItem.getRegId();
                this.packageName = subscribeItem.getExtra();
                this.sdkVersion = subscribeItem.getSdkVersion();
                // A record built from a subscription is always marked as launched, whatever its
                // source says.
                this.launch = true;
                this.appKey = subscribeItem.getKey();
                this.subStatus = subscribeItem.getSubStatus();
                this.appVersion = subscribeItem.getAppVersion();
                this.appExt = subscribeItem.getAppExt();
                // A notify time of -1 becomes null, so toContentValues leaves the column out
                // instead of storing "-1". For example, 1500 is stored as the text "1500".
                this.notifyTime = subscribeItem.getNotifyTime() == -1 ? null : String.valueOf(subscribeItem.getNotifyTime());
                this.pushAppStatus = subscribeItem.getPushAppType();
                this.appUnbindSourceCode = subscribeItem.getUnbindSourceCode();
                this.userId = subscribeItem.getType();
            }
        }

        /**
         * Two records match when both packageName and userId are equal, with null equal to null.
         * All other fields, including regId and appId, are ignored. This mirrors the (packagename,
         * userid) primary key.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof BackupData)) {
                return false;
            }
            BackupData backupData = (BackupData) obj;
            String str = this.packageName;
            boolean z2 = str != null ? str.equals(backupData.packageName) : backupData.packageName == null;
            Integer num = this.userId;
            Integer num2 = backupData.userId;
            return z2 && (num != null ? num.equals(num2) : num2 == null);
        }

        @Override
        public String getAlias() {
            return this.alias;
        }

        @Override
        public String getAppExt() {
            return this.appExt;
        }

        @Override
        public String getAppId() {
            return this.appId;
        }

        @Override
        public String getAppKey() {
            return this.appKey;
        }

        @Override
        public Integer getAppUnbindSourceCode() {
            return this.appUnbindSourceCode;
        }

        @Override
        public String getAppVersion() {
            return this.appVersion;
        }

        @Override
        public String getNotifyTime() {
            return this.notifyTime;
        }

        @Override
        public String getPackageName() {
            return this.packageName;
        }

        @Override
        public Integer getPushAppStatus() {
            return this.pushAppStatus;
        }

        @Override
        public String getRegId() {
            return this.regId;
        }

        @Override
        public Long getSdkVersion() {
            return this.sdkVersion;
        }

        @Override
        public String getSubStatus() {
            return this.subStatus;
        }

        @Override
        public Integer getUserId() {
            return this.userId;
        }

        /**
         * Combines the same two fields that equals compares. For example, package "a" (hash 97)
         * and user 0 give 97 * 31 + 0 = 3007. A null package or user contributes 0.
         */
        @Override
        public int hashCode() {
            String str = this.packageName;
            int hashCode = (str != null ? str.hashCode() : 0) * 31;
            Integer num = this.userId;
            return hashCode + (num != null ? num.intValue() : 0);
        }

        @Override
        public Boolean isLaunch() {
            return this.launch;
        }
    }

    /**
     * Opens backup.db at schema version 6. A newer stored version triggers onDowngrade, an older
     * one triggers onUpgrade, and a fresh file triggers onCreate.
     */
    private class BackupDatabaseHelper extends SQLiteOpenHelper {
        static final String COLUMN_NAME_PACKAGENAME = "packagename";
        static final String COLUMN_NAME_APPID = "appid";
        static final String COLUMN_NAME_REGID = "regid";
        static final String COLUMN_NAME_SDKVERSION = "sdkversion";
        static final String COLUMN_NAME_ISLAUNCH = "islaunch";
        static final String COLUMN_NAME_APPKEY = "appkey";
        static final String COLUMN_NAME_APPSUBSTATUS = "appsubstatus";
        static final String COLUMN_NAME_APPVERSION = "appversion";
        static final String COLUMN_NAME_APP_NOTIFYTIME = "app_notifytime";
        static final String COLUMN_NAME_APP_PUSHAPPSTATUS = "app_pushappstatus";
        static final String COLUMN_NAME_APP_UNBINDSOURCECODE = "app_unbindsourcecode";
        static final String COLUMN_NAME_USERID = "userid";

        private Context context;

        public BackupDatabaseHelper(Context context2) {
            super(context2, DATABASE_NAME, (SQLiteDatabase.CursorFactory) null, 6);
            this.context = context2;
        }

        /**
         * Rebuilds the table into the schema with the (packagename, userid) primary key. It
         * creates a temp table, copies each row across, drops the old table and renames the temp
         * table into its place. The caller runs this inside a transaction.
         */
        private void migrateTable(SQLiteDatabase sQLiteDatabase) {
            sQLiteDatabase.execSQL(TABLE_SUBSCRIBE_NEW_CREATE);
            // The copy ignores any user id the old rows carried and stamps every row with the
            // current user id from the push interface manager.
            int myUserId = PushInterfaceManager.getInstance().getMyUserId();
            Cursor query = sQLiteDatabase.query(SUBSCRIBE_TABLE_NAME, null, null, null, null, null, null);
            if (query != null && query.moveToFirst()) {
                do {
                    String string = query.getString(query.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_PACKAGENAME));
                    String string2 = query.getString(query.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APPID));
                    String string3 = query.getString(query.getColumnIndex("alias"));
                    String string4 = query.getString(query.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_REGID));
                    Long valueOf = Long.valueOf(query.getLong(query.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_SDKVERSION)));
                    int i2 = query.getInt(query.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_ISLAUNCH));
                    String string5 = query.getString(query.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APPKEY));
                    String string6 = query.getString(query.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APPSUBSTATUS));
                    String string7 = query.getString(query.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APPVERSION));
                    String string8 = query.getString(query.getColumnIndex("app_ext"));
                    String string9 = query.getString(query.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APP_NOTIFYTIME));
                    Integer valueOf2 = Integer.valueOf(query.getInt(query.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APP_PUSHAPPSTATUS)));
                    Integer valueOf3 = Integer.valueOf(query.getInt(query.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APP_UNBINDSOURCECODE)));
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(BackupDatabaseHelper.COLUMN_NAME_PACKAGENAME, string);
                    contentValues.put(BackupDatabaseHelper.COLUMN_NAME_APPID, string2);
                    contentValues.put("alias", string3);
                    contentValues.put(BackupDatabaseHelper.COLUMN_NAME_REGID, string4);
                    contentValues.put(BackupDatabaseHelper.COLUMN_NAME_SDKVERSION, valueOf);
                    contentValues.put(BackupDatabaseHelper.COLUMN_NAME_ISLAUNCH, Integer.valueOf(i2));
                    contentValues.put(BackupDatabaseHelper.COLUMN_NAME_APPKEY, string5);
                    contentValues.put(BackupDatabaseHelper.COLUMN_NAME_APPSUBSTATUS, string6);
                    contentValues.put(BackupDatabaseHelper.COLUMN_NAME_APPVERSION, string7);
                    contentValues.put("app_ext", string8);
                    contentValues.put(BackupDatabaseHelper.COLUMN_NAME_APP_NOTIFYTIME, string9);
                    contentValues.put(BackupDatabaseHelper.COLUMN_NAME_APP_PUSHAPPSTATUS, valueOf2);
                    contentValues.put(BackupDatabaseHelper.COLUMN_NAME_APP_UNBINDSOURCECODE, valueOf3);
                    contentValues.put(BackupDatabaseHelper.COLUMN_NAME_USERID, Integer.valueOf(myUserId));
                    // Because all copied rows share one user id, a second old row with the same
                    // package name breaks the primary key. SQLiteDatabase.insert reports that by
                    // returning -1 rather than throwing, so only the first such row survives.
                    sQLiteDatabase.insert("SubscibeTable_new_temp", null, contentValues);
                } while (query.moveToNext());
            }
            // The old table is dropped only after every row has been copied. The rename then gives
            // the rebuilt table the live name that all queries use.
            sQLiteDatabase.execSQL("DROP TABLE SubscibeTable");
            sQLiteDatabase.execSQL(TABLE_SUBSCRIBE_NEW_RENAME);
        }

        /**
         * Creates the table in its current schema. Rethrowing makes opening the helper fail, so
         * openDatabase catches the error and leaves the database field null, and the callers
         * return -1 or null.
         */
        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onCreate(SQLiteDatabase sQLiteDatabase) {
            Logger2.info(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, "onCreate {", TABLE_SUBSCRIBE_CREATE, "}");
            try {
                sQLiteDatabase.execSQL(TABLE_SUBSCRIBE_CREATE);
                Logger2.info(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, "created ", SqliteBackupStore.SUBSCRIBE_TABLE_NAME, " table success");
            } catch (SQLException e2) {
                Logger2.errorTrace(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, "onCreate", e2);
                throw e2;
            }
        }

        /**
         * A stored version higher than 6 is handled by dropping every table except
         * android_metadata and then recreating the subscribe table empty, all inside one
         * transaction.
         */
        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onDowngrade(SQLiteDatabase sQLiteDatabase, int i2, int i3) {
            sQLiteDatabase.beginTransaction();
            try {
                Cursor cursorQuery = sQLiteDatabase.query(SqliteBackupStore.SQLITE_MASTER, new String[]{"name"}, "type=?", new String[]{SqliteBackupStore.TYPE_TABLE}, null, null, null);
                try {
                    // Table names come from sqlite_master. A failure while dropping is logged, and
                    // the code still proceeds to onCreate below.
                    while (cursorQuery != null && cursorQuery.moveToNext()) {
                        String string = cursorQuery.getString(0);
                        if (!SqliteBackupStore.ANDROID_METADATA.equals(string)) {
                            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + string);
                        }
                    }
                } catch (Exception e2) {
                    Logger2.error(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, "onDowngrade->execSQL: " + e2);
                } finally {
                    if (cursorQuery != null) {
                        cursorQuery.close();
                    }
                }
                // If this recreate or the lookup throws, the outer catch drops the subscribe table
                // by name and creates it again as a fallback.
                onCreate(sQLiteDatabase);
                sQLiteDatabase.setTransactionSuccessful();
            } catch (Exception e3) {
                sQLiteDatabase.execSQL(SqliteBackupStore.TABLE_SUBSCRIBE_DELETE);
                onCreate(sQLiteDatabase);
                sQLiteDatabase.setTransactionSuccessful();
                Logger2.error(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, "onDowngrade->query: " + e3);
            } finally {
                try {
                    // Ending the transaction in finally commits when setTransactionSuccessful was
                    // reached and rolls back otherwise. An error while ending is only logged.
                    sQLiteDatabase.endTransaction();
                } catch (Exception e4) {
                    Logger2.error(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, "onDowngrade->finally: " + e4);
                }
            }
        }

        /**
         * Each version step runs in its own transaction. A failing step is logged and rolled back,
         * and the later steps still run. For example, upgrading from version 3 adds the
         * unbind-source column in step 4, rebuilds the table in step 5, and then returns.
         */
        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i2, int i3) {
            Logger2.info(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, "onUpgrade oldVersion= ", Integer.valueOf(i2), " newVersion= ", Integer.valueOf(i3));
            // each old version runs its own step and then falls through to the steps of the later versions
            switch (i2) {
                case 1:
                    sQLiteDatabase.beginTransaction();
                    try {
                        // Version 1 tables gain the sdk version and launch flag columns as
                        // INTEGER.
                        DatabasesUtils.addColumnIfAbsent(sQLiteDatabase, SqliteBackupStore.SUBSCRIBE_TABLE_NAME, BackupDatabaseHelper.COLUMN_NAME_SDKVERSION, SqliteBackupStore.TYPE_INTEGER);
                        DatabasesUtils.addColumnIfAbsent(sQLiteDatabase, SqliteBackupStore.SUBSCRIBE_TABLE_NAME, BackupDatabaseHelper.COLUMN_NAME_ISLAUNCH, SqliteBackupStore.TYPE_INTEGER);
                        sQLiteDatabase.setTransactionSuccessful();
                    } catch (SQLException e2) {
                        Logger2.exception(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, e2);
                    } finally {
                        try {
                            sQLiteDatabase.endTransaction();
                        } catch (Exception e3) {
                            Logger2.errorTrace(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, "onUpgrade", e3);
                        }
                    }
                case 2:
                    sQLiteDatabase.beginTransaction();
                    try {
                        // Version 2 tables gain the app key column.
                        DatabasesUtils.addColumnIfAbsent(sQLiteDatabase, SqliteBackupStore.SUBSCRIBE_TABLE_NAME, BackupDatabaseHelper.COLUMN_NAME_APPKEY, "TEXT");
                        sQLiteDatabase.setTransactionSuccessful();
                    } catch (SQLException e4) {
                        Logger2.exception(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, e4);
                    } finally {
                        try {
                            sQLiteDatabase.endTransaction();
                        } catch (Exception e5) {
                            Logger2.errorTrace(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, "onUpgrade", e5);
                        }
                    }
                case 3:
                    sQLiteDatabase.beginTransaction();
                    try {
                        // Version 3 tables gain the sub status, app version, extension, notify
                        // time and push status columns.
                        DatabasesUtils.addColumnIfAbsent(sQLiteDatabase, SqliteBackupStore.SUBSCRIBE_TABLE_NAME, BackupDatabaseHelper.COLUMN_NAME_APPSUBSTATUS, "TEXT");
                        DatabasesUtils.addColumnIfAbsent(sQLiteDatabase, SqliteBackupStore.SUBSCRIBE_TABLE_NAME, BackupDatabaseHelper.COLUMN_NAME_APPVERSION, "TEXT");
                        DatabasesUtils.addColumnIfAbsent(sQLiteDatabase, SqliteBackupStore.SUBSCRIBE_TABLE_NAME, "app_ext", "TEXT");
                        DatabasesUtils.addColumnIfAbsent(sQLiteDatabase, SqliteBackupStore.SUBSCRIBE_TABLE_NAME, BackupDatabaseHelper.COLUMN_NAME_APP_NOTIFYTIME, "TEXT");
                        DatabasesUtils.addColumnIfAbsent(sQLiteDatabase, SqliteBackupStore.SUBSCRIBE_TABLE_NAME, BackupDatabaseHelper.COLUMN_NAME_APP_PUSHAPPSTATUS, SqliteBackupStore.TYPE_INTEGER);
                        sQLiteDatabase.setTransactionSuccessful();
                    } catch (SQLException e6) {
                        Logger2.exception(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, e6);
                    } finally {
                        try {
                            sQLiteDatabase.endTransaction();
                        } catch (Exception e7) {
                            Logger2.errorTrace(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, "onUpgrade", e7);
                        }
                    }
                case 4:
                    sQLiteDatabase.beginTransaction();
                    try {
                        // Version 4 tables gain the unbind source code column.
                        DatabasesUtils.addColumnIfAbsent(sQLiteDatabase, SqliteBackupStore.SUBSCRIBE_TABLE_NAME, BackupDatabaseHelper.COLUMN_NAME_APP_UNBINDSOURCECODE, SqliteBackupStore.TYPE_INTEGER);
                        sQLiteDatabase.setTransactionSuccessful();
                    } catch (SQLException e8) {
                        Logger2.exception(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, e8);
                    } finally {
                        try {
                            sQLiteDatabase.endTransaction();
                        } catch (Exception e9) {
                            Logger2.errorTrace(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, "onUpgrade", e9);
                        }
                    }
                // Version 5 is the last step. It rebuilds the table with the composite key and
                // user id column, then returns so the default branch never runs after an upgrade
                // that reached this point.
                case 5:
                    sQLiteDatabase.beginTransaction();
                    try {
                        migrateTable(sQLiteDatabase);
                        sQLiteDatabase.setTransactionSuccessful();
                    } catch (SQLException e10) {
                        Logger2.exception(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, e10);
                    } finally {
                        try {
                            sQLiteDatabase.endTransaction();
                        } catch (Exception e11) {
                            Logger2.errorTrace(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, "onUpgrade", e11);
                        }
                    }
                    Logger2.debug(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, "onUpgrade complete");
                    return;
                // Any old version outside 1 to 5 drops the table and recreates it empty, so all
                // stored backups are lost.
                default:
                    try {
                        sQLiteDatabase.execSQL(SqliteBackupStore.TABLE_SUBSCRIBE_DELETE);
                    } catch (SQLException e12) {
                        Logger2.errorTrace(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, "onUpgrade", e12);
                        // Rethrowing fails the open, which leaves this store without a database
                        // until a later openDatabase call succeeds.
                        throw e12;
                    }
                    onCreate(sQLiteDatabase);
                    Logger2.debug(SqliteBackupStore.TAG_BACKUPDATABASEHELPER, "onUpgrade complete");
            }
        }
    }

    private static final String ALIAS = "alias";
    private static final String ANDROID_METADATA = "android_metadata";
    private static final String SQLITE_MASTER = "sqlite_master";
    private static final String SUBSCRIBE_TABLE_NAME = "SubscibeTable";
    private static String TAG = "DatabaseBackupStore";
    private static final String TAG_BACKUPDATABASEHELPER = "BackupDatabaseHelper";
    private static final String TYPE_INTEGER = "INTEGER";
    private static final String TYPE_TABLE = "table";
    private static final String DATABASE_NAME = "backup.db";
    /**
     * The primary key (packagename, userid) is what addBackup's replace and BackupData.equals both
     * rely on. A row inserted without a user id gets -1.
     */
    private static final String TABLE_SUBSCRIBE_CREATE = "CREATE TABLE SubscibeTable(packagename TEXT, appid TEXT, alias TEXT, regid TEXT,sdkversion INTEGER, islaunch INTEGER, appkey TEXT,appsubstatus TEXT, appversion TEXT, app_ext TEXT, app_notifytime TEXT, app_pushappstatus INTEGER, app_unbindsourcecode INTEGER, userid INTEGER DEFAULT -1, PRIMARY KEY (packagename, userid));";
    /**
     * Must stay column-for-column identical to the create statement above, since migrateTable
     * renames this temp table into the live table.
     */
    private static final String TABLE_SUBSCRIBE_NEW_CREATE = "CREATE TABLE SubscibeTable_new_temp(packagename TEXT, appid TEXT, alias TEXT, regid TEXT,sdkversion INTEGER, islaunch INTEGER, appkey TEXT,appsubstatus TEXT, appversion TEXT, app_ext TEXT, app_notifytime TEXT, app_pushappstatus INTEGER, app_unbindsourcecode INTEGER, userid INTEGER DEFAULT -1, PRIMARY KEY (packagename, userid));";
    private static final String TABLE_SUBSCRIBE_DELETE = "DROP TABLE IF EXISTS SubscibeTable";
    private static final String TABLE_SUBSCRIBE_NEW_RENAME = "ALTER TABLE SubscibeTable_new_temp RENAME TO SubscibeTable";
    /**
     * Created lazily and replaced with null by closeDatabase. Both of these happen under the lock
     * object.
     */
    private BackupDatabaseHelper helper = null;
    private Context context;
    /**
     * Cached writable handle. openDatabase sets it while holding this object's monitor, while
     * closeDatabase clears it under the lock object.
     */
    private SQLiteDatabase database = null;
    private final Object lock = new Object();

    /**
     * When the flag is false, the given context is first passed through
     * ContextDelegate.getContext. When it is true, the context is kept as given.
     */
    SqliteBackupStore(Context context2, boolean z2) {
        if (!z2) {
            context2 = ContextDelegate.getContext(context2);
        }
        this.context = context2;
    }

    /**
     * Only non-null fields become columns. An update therefore leaves columns untouched where the
     * record holds null, and a replace gives those columns their defaults (NULL, or -1 for
     * userid).
     */
    private ContentValues toContentValues(StoredBackup storedBackup) {
        ContentValues contentValues = new ContentValues();
        String appId = storedBackup.getAppId();
        if (appId != null) {
            contentValues.put(BackupDatabaseHelper.COLUMN_NAME_APPID, appId);
        }
        String alias = storedBackup.getAlias();
        if (alias != null) {
            contentValues.put(ALIAS, alias);
        }
        String regId = storedBackup.getRegId();
        if (regId != null) {
            contentValues.put(BackupDatabaseHelper.COLUMN_NAME_REGID, regId);
        }
        String packageName = storedBackup.getPackageName();
        // An empty or null package name is logged with a stack trace and left out of the values. A
        // replace then stores a row whose key package is NULL.
        if (!TextUtils.isEmpty(packageName)) {
            contentValues.put(BackupDatabaseHelper.COLUMN_NAME_PACKAGENAME, packageName);
        } else {
            Logger2.errorTrace(TAG, "pkgname is null", new Throwable());
        }
        Long sdkVersion = storedBackup.getSdkVersion();
        if (sdkVersion != null) {
            contentValues.put(BackupDatabaseHelper.COLUMN_NAME_SDKVERSION, sdkVersion);
        }
        Boolean bool = storedBackup.isLaunch();
        if (bool != null) {
            // The launch flag is stored as 1 for true and 0 for false, which the cursor
            // constructor reads back with its == 1 test.
            contentValues.put(BackupDatabaseHelper.COLUMN_NAME_ISLAUNCH, Integer.valueOf(bool.booleanValue() ? 1 : 0));
        }
        String appKey = storedBackup.getAppKey();
        if (appKey != null) {
            contentValues.put(BackupDatabaseHelper.COLUMN_NAME_APPKEY, appKey);
        }
        String subStatus = storedBackup.getSubStatus();
        if (subStatus != null) {
            contentValues.put(BackupDatabaseHelper.COLUMN_NAME_APPSUBSTATUS, subStatus);
        }
        String appVersion = storedBackup.getAppVersion();
        if (appVersion != null) {
            contentValues.put(BackupDatabaseHelper.COLUMN_NAME_APPVERSION, appVersion);
        }
        String appExt = storedBackup.getAppExt();
        if (appExt != null) {
            contentValues.put("app_ext", appExt);
        }
        String notifyTime = storedBackup.getNotifyTime();
        if (notifyTime != null) {
            contentValues.put(BackupDatabaseHelper.COLUMN_NAME_APP_NOTIFYTIME, notifyTime);
        }
        Integer pushAppStatus = storedBackup.getPushAppStatus();
        if (pushAppStatus != null) {
            contentValues.put(BackupDatabaseHelper.COLUMN_NAME_APP_PUSHAPPSTATUS, pushAppStatus);
        }
        Integer appUnbindSourceCode = storedBackup.getAppUnbindSourceCode();
        if (appUnbindSourceCode != null) {
            contentValues.put(BackupDatabaseHelper.COLUMN_NAME_APP_UNBINDSOURCECODE, appUnbindSourceCode);
        }
        Integer userId = storedBackup.getUserId();
        if (userId != null) {
            contentValues.put(BackupDatabaseHelper.COLUMN_NAME_USERID, userId);
        }
        return contentValues;
    }

    /**
     * Converts the cursor's current row without advancing it. It returns null for a null cursor or
     * a failed conversion, and callers skip null results.
     */
    private StoredBackup cursorToBackup(Cursor cursor) {
        if (cursor == null) {
            Logger2.debug(TAG, "cursor2StoredBackup() cursor = null ");
            return null;
        }
        try {
            return new BackupData(cursor);
        } catch (Exception e2) {
            Logger2.error(TAG, "cursor2StoredBackup: Exception:  " + e2);
            return null;
        }
    }

    /**
     * Returns the number of rows in the table, or -1 when the database cannot be opened or the
     * query fails.
     */
    private long countBackups() {
        openDatabase();
        if (this.database == null) {
            return -1;
        }
        Cursor cursorRawQuery = null;
        try {
            cursorRawQuery = this.database.rawQuery("select count(*) from SubscibeTable", null);
            cursorRawQuery.moveToFirst();
            return cursorRawQuery.getLong(0);
        } catch (Exception e2) {
            Logger2.errorTrace(TAG, "get count error", e2);
            return -1;
        } finally {
            if (cursorRawQuery != null) {
                cursorRawQuery.close();
            }
        }
    }

    /**
     * Creates the helper once and reuses it until closeDatabase clears it.
     */
    private BackupDatabaseHelper getHelper() {
        synchronized (this.lock) {
            if (this.helper == null) {
                this.helper = new BackupDatabaseHelper(this.context);
            }
        }
        return this.helper;
    }

    /**
     * Once the handle is cached, this does nothing further. A failed open is logged and leaves the
     * field null, so the next call tries again.
     */
    private void openDatabase() {
        synchronized (this) {
            if (this.database == null) {
                try {
                    this.database = getHelper().getWritableDatabase();
                } catch (Exception e2) {
                    Logger2.exception(TAG, e2);
                }
            }
        }
    }

    /**
     * Deletes the row for one package and user and returns the number of rows removed. It returns
     * -1 without a database and 0 on an SQL error. The user id is bound as text, and the column's
     * INTEGER affinity lets it match the stored number.
     */
    @Override
    public int deleteBackupData(String str, int i2) {
        openDatabase();
        if (this.database == null) {
            return -1;
        }
        try {
            return this.database.delete(SUBSCRIBE_TABLE_NAME, "packagename = ? and userid = ? ", new String[]{str, String.valueOf(i2)});
        } catch (Exception e2) {
            Logger2.error(TAG, "delBackupData: " + e2);
            return 0;
        }
    }

    /**
     * Clears the whole table when it holds more than 1000 rows. For example, 1001 rows are cleared
     * and 1000 are kept. A failed count of -1 never clears anything. The logged count is the one
     * taken before clearing.
     */
    @Override
    public void open() {
        CacheRegistry.register(this.context, "init");
        long jCountBackups = countBackups();
        if (jCountBackups > 1000) {
            Logger2.warn(TAG, "backup is too large " + jCountBackups);
            clearBackups();
        }
        Logger2.info(TAG, "backup count ", Long.valueOf(jCountBackups));
    }

    /**
     * Updates the row matching the record's package name and user id with its non-null fields, and
     * returns the number of rows changed. It returns -1 for a null record or no database, and 0 if
     * the update throws.
     */
    @Override
    public int updateBackup(StoredBackup storedBackup) {
        if (storedBackup == null) {
            Logger2.warn(TAG, "updateBackup error : storedBackup is null");
            return -1;
        }
        openDatabase();
        int i2 = 0;
        if (this.database == null) {
            return -1;
        }
        ContentValues contentValues = toContentValues(storedBackup);
        try {
            // A null user id is bound as the text "null", which matches no stored integer, so
            // nothing is updated.
            i2 = this.database.update(SUBSCRIBE_TABLE_NAME, contentValues, "packagename = ? and userid = ? ", new String[]{storedBackup.getPackageName(), String.valueOf(storedBackup.getUserId())});
            if (i2 <= 0) {
                Logger2.warn(TAG, "update error >> " + i2);
            }
            return i2;
        } catch (Exception e2) {
            Logger2.error(TAG, "updateBackup: " + e2);
            return i2;
        }
    }

    /**
     * Returns rows whose regid is the empty string and whose push status is 0. Rows with a NULL
     * regid do not match "= ?". It returns an empty list when nothing matches, and null only when
     * the database cannot be opened.
     */
    @Override
    public synchronized List<StoredBackup> getAllInnerBackups() {
        openDatabase();
        if (this.database == null) {
            return null;
        }
        List<StoredBackup> arrayList = new ArrayList<>();
        Cursor cursorQuery = null;
        try {
            cursorQuery = this.database.query(SUBSCRIBE_TABLE_NAME, null, "regid = ? and app_pushappstatus = ? ", new String[]{"", String.valueOf(0)}, null, null, null);
            if (cursorQuery != null && cursorQuery.getCount() > 0) {
                Logger2.info(TAG, "getInnerBackupListNoRegId() count = ", Integer.valueOf(cursorQuery.getCount()));
                cursorQuery.moveToFirst();
                for (int i2 = 0; i2 < cursorQuery.getCount(); i2++) {
                    StoredBackup storedBackupCursorToBackup = cursorToBackup(cursorQuery);
                    if (storedBackupCursorToBackup != null) {
                        arrayList.add(storedBackupCursorToBackup);
                    }
                    cursorQuery.moveToNext();
                }
            }
        } catch (Exception e2) {
            Logger2.errorTrace(TAG, "getBackupByPkgName error", e2);
        } finally {
            if (cursorQuery != null) {
                cursorQuery.close();
            }
        }
        return arrayList;
    }

    /**
     * Looks up one row by app id and user. Only the first matching row is returned, and null is
     * returned when there is none.
     */
    @Override
    public StoredBackup getBackupByAppId(String str, int i2) {
        if (TextUtils.isEmpty(str)) {
            Logger2.error(TAG, "getBackupByAppId : appid name is null");
            return null;
        }
        openDatabase();
        if (this.database == null) {
            return null;
        }
        Cursor cursorQuery = null;
        try {
            cursorQuery = this.database.query(SUBSCRIBE_TABLE_NAME, null, "appid = ? and userid = ? ", new String[]{str, String.valueOf(i2)}, null, null, null);
            if (cursorQuery.moveToFirst()) {
                return cursorToBackup(cursorQuery);
            }
            return null;
        } catch (Exception e2) {
            Logger2.errorTrace(TAG, "getBackupByPkgName error", e2);
            return null;
        } finally {
            if (cursorQuery != null) {
                cursorQuery.close();
            }
        }
    }

    /**
     * Matches on package name alone, across all users. With several users only the first row
     * returned by the query comes back, and no ORDER BY fixes which one that is.
     */
    @Override
    public StoredBackup getBackupByPkgName(String str) {
        if (TextUtils.isEmpty(str)) {
            Logger2.error(TAG, "getBackupByPkgName : pkg name is null");
            return null;
        }
        openDatabase();
        if (this.database == null) {
            return null;
        }
        Cursor cursorQuery = null;
        try {
            cursorQuery = this.database.query(SUBSCRIBE_TABLE_NAME, null, "packagename = ? ", new String[]{str}, null, null, null);
            if (cursorQuery.moveToFirst()) {
                return cursorToBackup(cursorQuery);
            }
            return null;
        } catch (Exception e2) {
            Logger2.errorTrace(TAG, "getBackupByPkgName error", e2);
            return null;
        } finally {
            if (cursorQuery != null) {
                cursorQuery.close();
            }
        }
    }

    /**
     * Returns every user's row for one package name. The read is wrapped in a transaction that is
     * ended in finally even when the query fails, so an error yields the rows collected so far.
     */
    @Override
    public List<StoredBackup> getBackupsByPkgName(String str) {
        if (TextUtils.isEmpty(str)) {
            Logger2.error(TAG, "getBackupByPkgName : pkg name is null");
            return null;
        }
        openDatabase();
        if (this.database == null) {
            return null;
        }
        List<StoredBackup> arrayList = new ArrayList<>();
        Cursor cursorQuery = null;
        try {
            this.database.beginTransaction();
            cursorQuery = this.database.query(SUBSCRIBE_TABLE_NAME, null, "packagename = ? ", new String[]{str}, null, null, null);
            if (cursorQuery != null && cursorQuery.getCount() > 0) {
                cursorQuery.moveToFirst();
                for (int i2 = 0; i2 < cursorQuery.getCount(); i2++) {
                    StoredBackup storedBackupCursorToBackup = cursorToBackup(cursorQuery);
                    if (storedBackupCursorToBackup != null) {
                        arrayList.add(storedBackupCursorToBackup);
                    }
                    cursorQuery.moveToNext();
                }
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e2) {
            Logger2.errorTrace(TAG, "getBackupByPkgName error", e2);
        } finally {
            if (cursorQuery != null) {
                cursorQuery.close();
            }
            try {
                this.database.endTransaction();
            } catch (Exception e3) {
                Logger2.errorTrace(TAG, "getBackupByPkgName error", e3);
            }
        }
        return arrayList;
    }

    /**
     * Returns null for a null or empty id array, as opposed to an empty list when nothing matches.
     * It runs one query per id in array order, so a repeated id adds its rows twice.
     */
    @Override
    public List<StoredBackup> getBackupsByAppIds(String[] strArr) {
        openDatabase();
        if (this.database == null || strArr == null || strArr.length <= 0) {
            return null;
        }
        List<StoredBackup> arrayList = new ArrayList<>();
        Cursor cursorQuery = null;
        try {
            this.database.beginTransaction();
            for (String str : strArr) {
                // release the previous id's cursor before querying the next one
                if (cursorQuery != null) {
                    cursorQuery.close();
                    cursorQuery = null;
                }
                cursorQuery = this.database.query(SUBSCRIBE_TABLE_NAME, null, "appid = ? ", new String[]{str}, null, null, null);
                if (cursorQuery != null && cursorQuery.getCount() > 0) {
                    Logger2.info(TAG, "getBackupListByAppids() count = ", Integer.valueOf(cursorQuery.getCount()));
                    cursorQuery.moveToFirst();
                    for (int i2 = 0; i2 < cursorQuery.getCount(); i2++) {
                        StoredBackup storedBackupCursorToBackup = cursorToBackup(cursorQuery);
                        if (storedBackupCursorToBackup != null) {
                            arrayList.add(storedBackupCursorToBackup);
                        }
                        cursorQuery.moveToNext();
                    }
                }
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e2) {
            Logger2.errorTrace(TAG, "getBackupByPkgName error", e2);
        } finally {
            if (cursorQuery != null) {
                cursorQuery.close();
            }
            try {
                this.database.endTransaction();
            } catch (Exception e3) {
                Logger2.errorTrace(TAG, "getBackupByPkgName error", e3);
            }
        }
        return arrayList;
    }

    /**
     * Returns every row whose push status equals the given value, as an empty list when none match
     * or null when the database cannot be opened.
     */
    @Override
    public synchronized List<StoredBackup> getBackupsByStatus(int i2) {
        openDatabase();
        if (this.database == null) {
            return null;
        }
        List<StoredBackup> arrayList = new ArrayList<>();
        Cursor cursorQuery = null;
        try {
            cursorQuery = this.database.query(SUBSCRIBE_TABLE_NAME, null, "app_pushappstatus = ? ", new String[]{String.valueOf(i2)}, null, null, null);
            if (cursorQuery != null && cursorQuery.getCount() > 0) {
                Logger2.info(TAG, "getBackupListByApptype() count = ", Integer.valueOf(cursorQuery.getCount()));
                cursorQuery.moveToFirst();
                for (int i3 = 0; i3 < cursorQuery.getCount(); i3++) {
                    StoredBackup storedBackupCursorToBackup = cursorToBackup(cursorQuery);
                    if (storedBackupCursorToBackup != null) {
                        arrayList.add(storedBackupCursorToBackup);
                    }
                    cursorQuery.moveToNext();
                }
            }
        } catch (Exception e2) {
            Logger2.errorTrace(TAG, "getBackupByPkgName error", e2);
        } finally {
            if (cursorQuery != null) {
                cursorQuery.close();
            }
        }
        return arrayList;
    }

    /**
     * Deletes every user's row for the package. It returns the count removed, -1 without a
     * database, or 0 on error.
     */
    @Override
    public int deleteBackupByPkgName(String str) {
        openDatabase();
        if (this.database == null) {
            return -1;
        }
        try {
            return this.database.delete(SUBSCRIBE_TABLE_NAME, "packagename = ? ", new String[]{str});
        } catch (Exception e2) {
            Logger2.error(TAG, "delBackupByPkgName: " + e2);
            return 0;
        }
    }

    /**
     * Removes all rows but keeps the table. The return codes are the same as for the other
     * deletes.
     */
    @Override
    public int clearBackups() {
        Logger2.debug(TAG, "clear backup.");
        openDatabase();
        if (this.database == null) {
            return -1;
        }
        try {
            return this.database.delete(SUBSCRIBE_TABLE_NAME, null, null);
        } catch (Exception e2) {
            Logger2.error(TAG, "clearBackup: " + e2);
            return 0;
        }
    }

    /**
     * Loads every row into memory at once. Rows that fail to convert are skipped, so the list size
     * can be smaller than the logged query count.
     */
    @Override
    public synchronized List<StoredBackup> getAllBackups() {
        openDatabase();
        if (this.database == null) {
            return null;
        }
        List<StoredBackup> arrayList = new ArrayList<>();
        Cursor cursorQuery = null;
        try {
            cursorQuery = this.database.query(SUBSCRIBE_TABLE_NAME, null, null, null, null, null, null);
            Logger2.info(TAG, "getBackupList() count = ", Integer.valueOf(cursorQuery.getCount()));
            if (cursorQuery.getCount() > 0) {
                cursorQuery.moveToFirst();
                for (int i2 = 0; i2 < cursorQuery.getCount(); i2++) {
                    StoredBackup storedBackupCursorToBackup = cursorToBackup(cursorQuery);
                    if (storedBackupCursorToBackup != null) {
                        arrayList.add(storedBackupCursorToBackup);
                    }
                    cursorQuery.moveToNext();
                }
            }
        } catch (Exception e2) {
            Logger2.errorTrace(TAG, "getBackupByPkgName error", e2);
        } finally {
            if (cursorQuery != null) {
                cursorQuery.close();
            }
        }
        Logger2.info(TAG, "list () count = ", " " + arrayList.size());
        return arrayList;
    }

    /**
     * Applies toContentValues-based updates for every record in one transaction and returns the
     * running total of rows changed. A null list or a missing database gives -1. An exception
     * skips setTransactionSuccessful, so endTransaction rolls back the updates made inside that
     * transaction.
     */
    @Override
    public int updateBackupsStatus(List<StoredBackup> list) {
        if (list == null) {
            Logger2.warn(TAG, "updateBackupsAppSubStatus error : storedBackup is null");
            return -1;
        }
        openDatabase();
        if (this.database == null) {
            return -1;
        }
        int i2 = 0;
        try {
            this.database.beginTransaction();
            for (StoredBackup storedBackup : list) {
                ContentValues contentValues = toContentValues(storedBackup);
                i2 += this.database.update(SUBSCRIBE_TABLE_NAME, contentValues, "packagename = ? and userid = ? ", new String[]{storedBackup.getPackageName(), String.valueOf(storedBackup.getUserId())});
                if (i2 <= 0) {
                    Logger2.warn(TAG, "updateBackupsAppSubStatus error >> " + i2);
                }
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e2) {
            Logger2.error(TAG, "updateBackupsAppSubStatus: " + e2);
        } finally {
            try {
                this.database.endTransaction();
            } catch (Exception e3) {
                Logger2.error(TAG, "updateBackupsAppSubStatus: " + e3);
            }
        }
        return i2;
    }

    /**
     * Returns a lazy iterator over all rows that holds an open cursor. The cursor is closed when
     * hasNext first reports false or when a read fails. It reopens the writable database through
     * the helper directly rather than through openDatabase, and stores the handle in the shared
     * field.
     */
    @Override
    public synchronized Iterator<StoredBackup> iterateBackups() {
        return new Iterator<StoredBackup>() {
            private Cursor cursor;
            private boolean hasMore;

            {
                try {
                    SqliteBackupStore.this.database = SqliteBackupStore.this.getHelper().getWritableDatabase();
                    if (SqliteBackupStore.this.database != null) {
                        this.cursor = SqliteBackupStore.this.database.query(SqliteBackupStore.SUBSCRIBE_TABLE_NAME, null, null, null, null, null, null);
                        // hasMore means the cursor currently sits on an unread row. It starts
                        // false for an empty table or a failed query.
                        this.hasMore = this.cursor.moveToFirst();
                    }
                } catch (Exception e2) {
                    this.hasMore = false;
                    closeCursor();
                }
            }

            private void closeCursor() {
                Cursor cursor = this.cursor;
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e2) {
                    }
                    this.cursor = null;
                }
            }

            // Reads the current row, then advances the cursor and records whether another row
            // follows. A call made with no row left, or after the cursor was closed, fails inside
            // the try and returns null instead of throwing.
            @Override // java.util.Iterator
            public StoredBackup next() {
                try {
                    String string = this.cursor.getString(this.cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_PACKAGENAME));
                    String string2 = this.cursor.getString(this.cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APPID));
                    String string3 = this.cursor.getString(this.cursor.getColumnIndex("alias"));
                    String string4 = this.cursor.getString(this.cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_REGID));
                    long j2 = this.cursor.getLong(this.cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_SDKVERSION));
                    boolean z2 = this.cursor.getInt(this.cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_ISLAUNCH)) == 1;
                    String string5 = this.cursor.getString(this.cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APPKEY));
                    String string6 = this.cursor.getString(this.cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APPSUBSTATUS));
                    String string7 = this.cursor.getString(this.cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APPVERSION));
                    String string8 = this.cursor.getString(this.cursor.getColumnIndex("app_ext"));
                    String string9 = this.cursor.getString(this.cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APP_NOTIFYTIME));
                    int i2 = this.cursor.getInt(this.cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APP_PUSHAPPSTATUS));
                    int i3 = this.cursor.getInt(this.cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_APP_UNBINDSOURCECODE));
                    int i4 = this.cursor.getInt(this.cursor.getColumnIndex(BackupDatabaseHelper.COLUMN_NAME_USERID));
                    this.hasMore = this.cursor.moveToNext();
                    // The package name is the second constructor argument and the app id the
                    // first, matching BackupData's parameter order.
                    return new BackupData(string2, string, string3, string4, Long.valueOf(j2), Boolean.valueOf(z2), string5, string6, string7, string8, string9, i2, i3, i4);
                } catch (Exception e2) {
                    this.hasMore = false;
                    closeCursor();
                    return null;
                }
            }

            // Closing here releases the cursor as soon as a loop sees the end. Callers that stop
            // early leave it open.
            @Override // java.util.Iterator
            public boolean hasNext() {
                if (!this.hasMore) {
                    closeCursor();
                }
                return this.hasMore;
            }
        };
    }

    /**
     * Looks up the row by the exact primary key of package name and user id from the identity. An
     * identity whose isValid() check fails returns null without querying.
     */
    @Override
    public StoredBackup getBackupByKey(IPushInterface.AppIdentity appIdentity) {
        if (!appIdentity.isValid()) {
            Logger2.error(TAG, "getBackupByPkgName : pkg name is null");
            return null;
        }
        openDatabase();
        if (this.database == null) {
            return null;
        }
        Cursor cursorQuery = null;
        try {
            cursorQuery = this.database.query(SUBSCRIBE_TABLE_NAME, null, "packagename = ? and userid = ? ", new String[]{appIdentity.getPackageName(), String.valueOf(appIdentity.getUserId())}, null, null, null);
            if (cursorQuery.moveToFirst()) {
                return cursorToBackup(cursorQuery);
            }
            return null;
        } catch (Exception e2) {
            Logger2.errorTrace(TAG, "getBackupByPkgName error", e2);
            return null;
        } finally {
            if (cursorQuery != null) {
                cursorQuery.close();
            }
        }
    }

    /**
     * Returns the first row whose alias matches, across all users, or null when none does or the
     * alias is empty.
     */
    @Override
    public StoredBackup getBackupByAlias(String str) {
        if (TextUtils.isEmpty(str)) {
            Logger2.error(TAG, "getBackupByAppId : appid name is null");
            return null;
        }
        openDatabase();
        if (this.database == null) {
            return null;
        }
        Cursor cursorQuery = null;
        try {
            cursorQuery = this.database.query(SUBSCRIBE_TABLE_NAME, null, "alias = ? ", new String[]{str}, null, null, null);
            if (cursorQuery.moveToFirst()) {
                return cursorToBackup(cursorQuery);
            }
            return null;
        } catch (Exception e2) {
            Logger2.errorTrace(TAG, "getBackupByPkgName error", e2);
            return null;
        } finally {
            if (cursorQuery != null) {
                cursorQuery.close();
            }
        }
    }

    /**
     * Uses SQLite REPLACE, so an existing row with the same package name and user id is deleted
     * and rewritten. Columns left out of the values take their defaults instead of keeping the old
     * data. It returns the new row id, -1 when the database is missing or the replace fails, or 0
     * when it throws.
     */
    @Override
    public long addBackup(StoredBackup storedBackup) {
        openDatabase();
        if (this.database == null) {
            return -1;
        }
        long j2 = 0;
        try {
            j2 = this.database.replace(SUBSCRIBE_TABLE_NAME, null, toContentValues(storedBackup));
            if (j2 == -1) {
                Logger2.debug(TAG, "add back up error");
                // After a failed replace, the cached database and helper are dropped so the next
                // operation reopens them.
                closeDatabase();
            }
            return j2;
        } catch (Exception e2) {
            Logger2.error(TAG, "addBackup: " + e2);
            return j2;
        }
    }

    /**
     * Clears the cached handle first, then closes the helper. The helper is set to null even if
     * closing throws, so getHelper always builds a fresh one afterwards.
     */
    public void closeDatabase() {
        synchronized (this.lock) {
            this.database = null;
            try {
                if (this.helper != null) {
                    this.helper.close();
                    this.helper = null;
                }
            } catch (Exception e2) {
                this.helper = null;
                Logger2.info(TAG, "close db: ", e2);
            }
        }
    }
}
