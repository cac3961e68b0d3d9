/*
 * Closes a database cursor, ignoring null and logging rather than rethrowing any exception from
 * close.
 */
package app.report2;

import android.database.Cursor;

import app.util2.Logger2;

public class AppReportUtils {
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                Logger2.error("AppReportUtils", e);
            }
        }
    }
}
