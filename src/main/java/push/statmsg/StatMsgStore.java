/*
 * Stores online statistics messages in one SQLite table, ONLINE_MSG_TABLE, keyed by event_id, and
 * rebuilds typed message objects from its rows. open() must run first. It builds the DbHelper once
 * under the lock and caches a writable database. Until that succeeds, every write is skipped and
 * getOnlineStatMsgs returns an empty list. addMsg inserts a row, updateMsg and removeMsg find a
 * row by event_id, and getOnlineStatMsgs reads up to 1000 rows back, choosing each message
 * subclass from topic_type. Database failures are caught and logged, not thrown to the caller.
 */
package push.statmsg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import java.util.ArrayList;
import java.util.List;

import app.util2.CacheRegistry;
import app.util2.Logger2;

import app.message.BatchReportShieldInfoMsg;
import app.message.BaseOnlineMessage;
import app.message.MsgTypeOnlineMessage;
import app.message.OperationOnlineMsg;
import app.message.ShieldInfoMsg;
import app.message.ShieldInfoOnlineMsg;

public class StatMsgStore {
    private DbHelper helper;
    private Context context;
    /**
     * Null until open() succeeds; every read and write checks it and quietly does nothing while it
     * is still null.
     */
    private SQLiteDatabase database;
    /**
     * Guards only the lazy creation of helper in getHelper.
     */
    private final Object lock;

    public StatMsgStore(Context context) {
        this.lock = new Object();
        this.database = null;
        this.helper = null;
        this.context = ContextDelegate.getContext(context);
        Logger2.debug("StatMsgStore", "StatMsgStore<init> complete");
    }

    /**
     * Returns true for a null message or one whose isValid() is false. addMsg and updateMsg write
     * only legal messages.
     */
    private boolean isIllegal(BaseOnlineMessage baseOnlineMessage) {
        if (baseOnlineMessage == null || !baseOnlineMessage.isValid()) {
            Logger2.debug("StatMsgStore", "msg is not legal");
            return true;
        }
        return false;
    }

    /**
     * Creates the DbHelper at most once, and the lock keeps two threads from each building one.
     * SQLiteOpenHelper creates or migrates the file only when a database is first requested, which
     * happens in open().
     */
    private DbHelper getHelper() {
        synchronized (this.lock) {
            if (this.helper == null) {
                this.helper = new DbHelper(this.context);
            }
        }
        return this.helper;
    }

    public void open() {
        CacheRegistry.register(this.context, "init");
        try {
            // getWritableDatabase runs DbHelper.onCreate on a fresh file, or onUpgrade or
            // onDowngrade when the stored version is not 1. If it throws, database keeps its old
            // value and the store stays inert.
            this.database = getHelper().getWritableDatabase();
        } catch (Exception e) {
            Logger2.logException("StatMsgStore", e);
        }
    }

    public void addMsg(BaseOnlineMessage baseOnlineMessage) {
        if (!isIllegal(baseOnlineMessage)) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("client_id", baseOnlineMessage.clientId);
                contentValues.put("create_time", Long.valueOf(baseOnlineMessage.createTime));
                contentValues.put("topic_type", Integer.valueOf(baseOnlineMessage.topicType));
                contentValues.put("topic_id", baseOnlineMessage.topicId);
                // msgStatus is stored under fail_count and msgPriority under status.
                // getOnlineStatMsgs reads them back with the same pairing, so the two methods must
                // change together.
                contentValues.put("fail_count", Integer.valueOf(baseOnlineMessage.msgStatus));
                contentValues.put("status", Integer.valueOf(baseOnlineMessage.msgPriority));
                contentValues.put("event_id", Integer.valueOf(baseOnlineMessage.eventId));
                contentValues.put("payload", baseOnlineMessage.payload);
                if (this.database != null) {
                    // A second row with an existing event_id breaks the primary key, so
                    // insertOrThrow throws; the catch below logs it and the stored row is left
                    // unchanged.
                    this.database.insertOrThrow("ONLINE_MSG_TABLE", null, contentValues);
                }
            } catch (Exception e) {
                Logger2.error("StatMsgStore", "addMsg error", e);
            }
        }
    }

    public void updateMsg(BaseOnlineMessage baseOnlineMessage) {
        if (!isIllegal(baseOnlineMessage)) {
            try {
                ContentValues contentValues = new ContentValues();
                // Only these two fields are rewritten, with the same column pairing as addMsg.
                contentValues.put("fail_count", Integer.valueOf(baseOnlineMessage.msgStatus));
                contentValues.put("status", Integer.valueOf(baseOnlineMessage.msgPriority));
                if (this.database != null) {
                    // Matches by event_id; when no row has that id nothing changes and no error is
                    // raised.
                    this.database.update("ONLINE_MSG_TABLE", contentValues, "event_id = ? ", new String[]{String.valueOf(baseOnlineMessage.eventId)});
                }
            } catch (Exception e) {
                Logger2.logException("StatMsgStore", e);
            }
        }
    }

    public void removeMsg(BaseOnlineMessage baseOnlineMessage) {
        // Unlike add and update, removal only needs a non-null message, not a valid one, because
        // only eventId is read.
        if (baseOnlineMessage != null) {
            try {
                if (this.database != null) {
                    this.database.delete("ONLINE_MSG_TABLE", "event_id = ? ", new String[]{String.valueOf(baseOnlineMessage.eventId)});
                }
            } catch (Exception e) {
                Logger2.logException("StatMsgStore", e);
            }
        }
    }

    public List<BaseOnlineMessage> getOnlineStatMsgs() {
        CacheRegistry.register(this.context, "init");
        Logger2.debug("StatMsgStore", "getOnlineStatMsgs");
        List<BaseOnlineMessage> messages = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (this.database != null) {
                // Rows come back in ascending event_id order and capped at 1000, so rows beyond
                // that stay in the table until earlier ones are removed.
                cursor = this.database.query("ONLINE_MSG_TABLE", null, null, null, null, null, "event_id", "1000");
            }
            if (cursor == null) {
                return messages;
            }
            while (cursor.moveToNext()) {
                BaseOnlineMessage message;
                // The column names read here must match those created in DbHelper.onCreate.
                String clientId = cursor.getString(cursor.getColumnIndex("client_id"));
                long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
                int topicType = cursor.getInt(cursor.getColumnIndex("topic_type"));
                String topicId = cursor.getString(cursor.getColumnIndex("topic_id"));
                int failCount = cursor.getInt(cursor.getColumnIndex("fail_count"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                int eventId = cursor.getInt(cursor.getColumnIndex("event_id"));
                byte[] payload = cursor.getBlob(cursor.getColumnIndex("payload"));
                if (topicType == 1) {
                    message = new MsgTypeOnlineMessage();
                } else if (topicType == 2) {
                    message = new ShieldInfoOnlineMsg();
                } else if (topicType == 3) {
                    message = new OperationOnlineMsg();
                } else if (topicType != 4) {
                    // unknown topic types are skipped
                    continue;
                } else {
                    // For topic_type 4 the subclass depends on the server config flag at read
                    // time. The same stored row can therefore come back as either type.
                    if (ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isOpenBatchReportShieldInfos()) {
                        message = new BatchReportShieldInfoMsg();
                    } else {
                        message = new ShieldInfoMsg();
                    }
                }
                // Each column is copied onto the new object, so a returned message carries the
                // values addMsg stored, apart from its concrete type.
                message.clientId = clientId;
                message.createTime = createTime;
                message.topicType = topicType;
                message.topicId = topicId;
                message.msgStatus = failCount;
                message.msgPriority = status;
                message.eventId = eventId;
                message.payload = payload;
                messages.add(message);
                Logger2.debug("StatMsgStore", "getOnlineStatMsgs:" + messages.size());
            }
        } catch (Exception e) {
            // A failure partway through the loop still returns the messages built so far, because
            // the list is returned after the finally block.
            Logger2.logException("StatMsgStore", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger2.logException("StatMsgStore", e);
                }
            }
        }
        return messages;
    }

    /**
     * The schema version is fixed at 1. Any other stored version goes through onUpgrade or
     * onDowngrade, and both discard the existing rows.
     */
    private class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, "statmsg.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger2.debug("ReportMsgDatabaseHelper", "onCreate {" + "CREATE TABLE " + "ONLINE_MSG_TABLE" + "(" + "event_id" + " INTEGER PRIMARY KEY, " + "client_id" + " TEXT, " + "create_time" + " INTEGER, " + "topic_id" + " TEXT, " + "topic_type" + " INTEGER, " + "fail_count" + " INTEGER, " + "status" + " INTEGER DEFAULT -1, " + "payload" + " BLOB" + ");" + "}");
            try {
                // event_id as INTEGER PRIMARY KEY makes it the SQLite row id. status defaults to
                // -1 only for rows inserted without it, and addMsg always supplies it.
                db.execSQL("CREATE TABLE ONLINE_MSG_TABLE(" + "event_id" + " INTEGER PRIMARY KEY, " + "client_id" + " TEXT, " + "create_time" + " INTEGER, " + "topic_id" + " TEXT, " + "topic_type" + " INTEGER, " + "fail_count" + " INTEGER, " + "status" + " INTEGER DEFAULT -1, " + "payload" + " BLOB" + ");");
                Logger2.debug("ReportMsgDatabaseHelper", "created the table");
            } catch (SQLException e) {
                Logger2.error("ReportMsgDatabaseHelper", "onCreate", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger2.debug("ReportMsgDatabaseHelper", "onUpgrade");
            try {
                // No data is migrated: the table and any messages still in it are dropped, then
                // recreated empty.
                db.execSQL("DROP TABLE IF EXISTS ONLINE_MSG_TABLE");
            } catch (SQLException e) {
                Logger2.error("ReportMsgDatabaseHelper", "onUpgrade", e);
            }
            onCreate(db);
            Logger2.debug("ReportMsgDatabaseHelper", "onUpgrade complete");
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS ONLINE_MSG_TABLE");
            } catch (SQLException e) {
                Logger2.error("ReportMsgDatabaseHelper", "onUpgrade", e);
            }
            onCreate(db);
            Logger2.debug("ReportMsgDatabaseHelper", "onUpgrade complete");
            // After ONLINE_MSG_TABLE is recreated outside any transaction, this transaction drops
            // every table listed in sqlite_master and creates the table again. Tables other than
            // ONLINE_MSG_TABLE are removed as well.
            db.beginTransaction();
            try {
                Cursor query = db.query("sqlite_master", new String[]{"name"}, "type=?", new String[]{"table"}, null, null, null);
                try {
                    // drop every table except Android's own metadata table
                    while (query != null && query.moveToNext()) {
                        String tableName = query.getString(0);
                        if (!"android_metadata".equals(tableName)) {
                            db.execSQL("DROP TABLE IF EXISTS " + tableName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (query != null) {
                        query.close();
                    }
                }
                onCreate(db);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // If the sweep or recreation fails, the fallback drops and recreates only
                // ONLINE_MSG_TABLE and still marks the transaction successful, so endTransaction
                // commits it.
                try {
                    db.execSQL("DROP TABLE IF EXISTS ONLINE_MSG_TABLE");
                } catch (Exception e1) {
                    Logger2.logException("ReportMsgDatabaseHelper", e1);
                }
                onCreate(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
