/*
 * Adds a column to an SQLite table only when a probe query shows it is missing.
 */
package app.crypto;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util2.Logger2;

public class DatabasesUtils {

    /**
     *
     * @param tableName 表名
     * @param dbTable 字段名
     * @param columnType 字段类型
     */
    public static void addColumnIfAbsent(SQLiteDatabase sqLiteDatabase, String tableName,
                                         String dbTable, String columnType) {
        // If the probe itself failed, it reports false, so the ALTER is still attempted and any
        // exception it throws reaches the caller.
        if (columnExists(sqLiteDatabase, tableName, dbTable)) {
            return;
        }
        sqLiteDatabase.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + dbTable + " " + columnType);
    }

    /**
     * 判断指定字段是否存在
     */
    public static boolean columnExists(SQLiteDatabase sqLiteDatabase, String tableName,
                                       String dbTable) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            StringBuilder append = new StringBuilder().append("SELECT *");
            // LIMIT 0 returns no rows but still carries the column names that getColumnIndex
            // checks. A query that throws, such as one on a missing table, is logged and gives
            // false.
            cursor = sqLiteDatabase.rawQuery(append.append(" FROM ").append(tableName).append(" LIMIT 0").toString(), null);
            if (!(cursor == null || cursor.getColumnIndex(dbTable) == -1)) {
                exists = true;
            }
        } catch (Exception e) {
            Logger2.exception("DatabasesUtils", "checkColumnExist=", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger2.info("DatabasesUtils", tableName + " contains " + dbTable + " ?= " + exists);
        return exists;
    }

}
