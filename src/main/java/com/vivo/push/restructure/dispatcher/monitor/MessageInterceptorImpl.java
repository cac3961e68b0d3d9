package com.vivo.push.restructure.dispatcher.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.LruCache;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.restructure.PushCoreController;

import app.util2.Logger2;

/**
 * Node records in memory (the last 50) and in node_monitor.db, whose rows are trimmed to the
 * server's row count and age limits on each insert.
 */
public class MessageInterceptorImpl implements MessageInterceptor {

  private static final String DB_NAME = "node_monitor.db";
  private static final String TABLE = "node_monitor";

  private final LruCache<String, AckRecord> cache = new LruCache<>(50);

  private static String key(String messageId, int userId) {
    return messageId + "_" + userId;
  }

  private static SQLiteOpenHelper helper;

  private static synchronized SQLiteDatabase getDb() {
    Context context = PushCoreController.getInstance().getContext();
    if (helper == null) {
      helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
        @Override
        public void onCreate(SQLiteDatabase db) {
          db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT, "
              + "user_id INTEGER, pkg TEXT, nodes TEXT, create_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
      };
    }
    return helper.getWritableDatabase();
  }

  @Override
  public AckRecord getFromCache(String messageId, int userId) {
    AckRecord record = cache.get(key(messageId, userId));
    return record != null ? record : getFromDb(messageId, userId);
  }

  @Override
  public void addToCache(MessageStore.StoredMessage msg, AckRecord record) {
    cache.put(key(msg.getMessageId(), msg.getUserId()), record);
    insert(record);
  }

  /**
   * Row id, or -1 when the row could not be written.
   */
  public long addToDb(MessageStore.StoredMessage msg, MessageNode node) {
    return insert(new AckRecord(msg, node.toJsonArray().toString()));
  }

  public AckRecord getFromDb(String messageId, int userId) {
    try {
      Cursor cursor = getDb().query(TABLE, new String[] {"pkg", "nodes"}, "msg_id = ? AND user_id = ?",
          new String[] {messageId, String.valueOf(userId)}, null, null, "_id DESC", "1");
      try {
        if (cursor.moveToFirst()) {
          return new AckRecord(messageId, userId, cursor.getString(0), cursor.getString(1));
        }
      } finally {
        cursor.close();
      }
    } catch (Exception e) {
      Logger2.error("MessageInterceptorImpl", "getFromDb error", e);
    }
    return null;
  }

  private synchronized long insert(AckRecord record) {
    try {
      SQLiteDatabase db = getDb();
      long now = System.currentTimeMillis();
      ContentValues values = new ContentValues();
      values.put("msg_id", record.getMessageId());
      values.put("user_id", record.getUserId());
      values.put("pkg", record.getPackageName());
      values.put("nodes", record.getServerNodes());
      values.put("create_time", now);
      long rowId = db.insert(TABLE, null, values);
      ServerConfigManagerImpl config = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext());
      db.delete(TABLE, "create_time < ?", new String[] {String.valueOf(now - config.getNodeMonitorRecordTimeout())});
      db.delete(TABLE, "_id NOT IN (SELECT _id FROM " + TABLE + " ORDER BY _id DESC LIMIT ?)",
          new String[] {String.valueOf(config.getNodeMonitorMaxRowCount())});
      return rowId;
    } catch (Exception e) {
      Logger2.error("MessageInterceptorImpl", "addToDb error", e);
      return -1;
    }
  }
}
