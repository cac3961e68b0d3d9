/*
 * Stores arrived MQTT push messages in a SQLite table and keeps recycle instructions in a second
 * table. It wraps each stored row as a DbStoredMessage, which parses its protobuf payload lazily
 * to answer display and routing questions. Every store method first calls openDatabase, which
 * builds the helper on first use and caches the writable database in the volatile db field. A
 * ConcurrentHashMap keyed by MessageIdentity sits in front of single-message lookups:
 * createMessage and getMessage fill it, and putMessage, updateMessage and removeMessage evict from
 * it. size() runs a timed purge of overflowing, long-saved and expired rows. DbStoredMessage reads
 * most flags from bits of extendStatus or displayStyle and checks click targets by dispatching on
 * skip type to SkipChecker implementations.
 */
package com.vivo.push.docking;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.google.protobuf.InvalidProtocolBufferException;
import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.notice.AbeProcessObserver;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.restructure.request.command.switches.AppSwitchSet;
import com.vivo.pushcommon.model.NotificationButton;
import com.vivo.pushcommon.model.RemoteNotificationContent;
import com.vivo.pushcommon.util.VivoPushException;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import mqtt.MqttMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.notification4.PushEntry;
import app.platform.MessageUtil;
import app.report2.AppReportUtils;
import app.crypto.DatabasesUtils;
import common.UserPackageUtil;
import app.push.config.PushConfig2;
import app.push.DependencyManager;
import app.util.HashUtil;
import ad.util.MessageIdentity;
import island.live.LazyLiveNotification;
import island.live.MessageParams;
import push.notify.OpenControlNotifyController;
import mqtt.ArrivedMessage;
import recycle.RecycleInstruction;
import registrar.PushRegistrar;
import push.fakenotice.DeepLinkChecker;
import push.fakenotice.DeepLinkValidator;
import push.fakenotice.MainActivityChecker;
import push.fakenotice.SkipChecker;
import push.fakenotice.UrlSkipChecker;
import app.push.command2.StatEvent;
import app.util2.CacheRegistry;
import app.util2.CollectionUtils;
import app.util2.DeviceFlags;
import app.util2.DeviceInfo;
import app.util2.Logger2;

/**
 * MessageStore over two tables, MqttArrivedMessageTable for messages and RecycleInstructionTable
 * for recycle instructions. msgstatus 0 marks an unread row and 1 a read or discarded one.
 * isLongSave 1 puts a row under the per-app long-save limits instead of the general overflow
 * limit.
 */
public class ArrivedMessageStore implements MessageStore
{
    /**
     * One log tag shared by the store and by the nested DbStoredMessage, which logs through
     * ArrivedMessageStore.TAG.
     */
    private static String TAG = "DatabaseMessageStore";
    
    /**
     * Guards only the lazy creation of dbHelper; the synchronized store methods lock on the store
     * instance itself, not on this object.
     */
    private final Object lock = new Object();
    /**
     * Reassigned by every openDatabase call and read without a lock; if the very first open fails
     * it stays null, which is why each caller checks it before running SQL.
     */
    private volatile SQLiteDatabase                                db = null;
    /**
     * Created once in getDbHelper; which file and schema version it opens depends on the package
     * the code runs in.
     */
    private MqttDatabaseHelper      dbHelper = null;
    /**
     * Front cache for getMessage; addToCache keeps it small by clearing it wholesale, and entries
     * are removed whenever a row's status or exposure changes.
     */
    private Map<MessageIdentity, StoredMessage> msgCache = new ConcurrentHashMap<>();
    /**
     * Context normalised through ContextDelegate; every config lookup, statistics command and path
     * decision below uses it.
     */
    private Context                                context;

    /**
     * Only stores the context; no database is opened until load() or the first store call runs
     * openDatabase.
     */
    public ArrivedMessageStore(Context context)
    {
        this.context = ContextDelegate.getContext(context);
        Logger2.debug(TAG, "DatabaseMessageStore<init> complete");
    }

    /**
     * Purges ordinary (not long-saved) rows and returns the deleted count, or -1 when the delete
     * failed or no database was open. Two rules apply. Among classification-1 rows newest first,
     * LIMIT offset,-1 selects every row after the first msgCacheSize. Any non-long-save row older
     * than the configured number of days is also removed. Example: max cache 100 with 130 matching
     * rows removes the 30 oldest; a timeout of 7 days gives 604800000 ms, so a row received eight
     * days ago goes.
     */
    private int deleteOverflowMessages()
    {
        openDatabase();
        // The day limit is turned into milliseconds (days × 86400000) and formatted straight into
        // the SQL text. The offset and the current time stay bound parameters, in the order of the
        // two ? marks.
        String whereClause = String.format("(messageId in (select messageId from MqttArrivedMessageTable where  isLongSave <> 1 and classiFication = 1   order by  mtimestamp desc limit ?,-1))  or ( isLongSave <> 1 and ? - mtimestamp > %s)",
                                                 new Object[] { String.valueOf(ServerConfigManagerImpl.getInstance(this.context).getMsgDefaultTimeOut() * 86400000L) });

        Logger2.debugParts(TAG, "whereClause=", whereClause);

        int msgCacheSize = ServerConfigManagerImpl.getInstance(this.context).getMsgMaxCacheSize();

        Logger2.debugParts(TAG, "msgCacheSize=", msgCacheSize);
        // The order must match the placeholders: the first ? is the LIMIT offset and the second is
        // "now" in the age comparison.
        String[] whereArgs = { String.valueOf(msgCacheSize),
                                         String.valueOf(System.currentTimeMillis()) };
        // Runs before the delete so that unread rows matching the same clause can still be read
        // and reported as timed out.
        reportUnreadMessages(whereClause, whereArgs);
        int delCount = -1;
        try
        {
            if (this.db != null) {
                delCount = this.db.delete("MqttArrivedMessageTable", whereClause, whereArgs);
            }
        }
        catch (Exception e)
        {
            // Any delete failure lands here; the catch resets the last-delete time and forces the
            // -1 result.
            Logger2.errorWithCause(TAG, "init: ", e);

            // Resetting the last-delete time to 0 makes the gap that size() computes as large as
            // the current time, so the purge is tried again on the next size() call.
            DependencyManager.getInstance().getPrefs().setLastDeleteSqlTime(0L);
            delCount = -1;
        }
        // Any outcome other than -1 counts as a completed purge, including 0 rows, and restarts
        // the gap that size() checks; a null database leaves the time untouched.
        if (delCount != -1) {
            DependencyManager.getInstance().getPrefs().setLastDeleteSqlTime(System.currentTimeMillis());
        }

        // The 1005 statistics event is sent only when at least one row was actually removed, with
        // the count as its "delcount" parameter.
        if (delCount > 0)
        {
            StatEvent event = new StatEvent(1005L);
            String statValue = String.valueOf(delCount);
            HashMap<String, String> statKVPair = new HashMap<>();
            statKVPair.put("delcount", statValue);
            event.setParams(statKVPair);
            PushRegistrar.sendCommand(this.context, this.context.getPackageName(), event);
        }
        Logger2.debugParts(TAG, "DatabaseMessageStore<init> del count ", delCount);

        return delCount;
    }

    /**
     * Trims long-saved rows per app id: it keeps the newest getLongSaveInnerMsgMaxNum rows of each
     * app and drops any older than getLongSaveInnerMsgMaxDays. Example: max 20 and app "123"
     * holding 25 long-saved rows removes that app's 5 oldest. Returns the total count, 0 when
     * nothing is long-saved or no database is open, and -1 when the transaction failed.
     */
    private int deleteLongSaveMessages()
    {
        openDatabase();
        int delCount = 0;
        if (this.db != null)
        {
            Set<String> appIds = new HashSet<>();
            Cursor cursor = null;
            try
            {
                // Collects the distinct app ids first, so that each app gets its own count limit
                // instead of one global limit.
                cursor = this.db.rawQuery("SELECT DISTINCT appid FROM MqttArrivedMessageTable WHERE isLongSave = ?", new String[] { String.valueOf(1) });

                while (cursor.moveToNext())
                {
                    appIds.add(cursor.getString(cursor.getColumnIndex("appid")));
                }
            }
            catch (Exception e)
            {
                Logger2.error(TAG, "query long saved msg failed");
            }
            finally
            {
                AppReportUtils.closeQuietly(cursor);
            }
            // Returning early avoids opening a transaction when there is nothing to trim.
            if (CollectionUtils.isEmpty(appIds))
            {
                Logger2.debug(TAG, "has no long saved msg");
                return 0;
            }
            // The day limit is converted to milliseconds and formatted into the SQL; the count
            // limit and the current time are bound as parameters.
            String maxDaysMillis = String.valueOf(ServerConfigManagerImpl.getInstance(this.context).getLongSaveInnerMsgMaxDays() * 86400000L);

            String maxNum = String.valueOf(ServerConfigManagerImpl.getInstance(this.context).getLongSaveInnerMsgMaxNum());
            String currTime = String.valueOf(System.currentTimeMillis());
            String whereClause = null;
            // All apps are trimmed in one transaction, so a failure for one app rolls back the
            // deletions already made for the others.
            this.db.beginTransaction();
            try
            {
                for (String appId : appIds)
                {
                    // Matches the four ? marks in order: app id, LIMIT offset, app id again for
                    // the age rule, then the current time.
                    String[] whereArgs = { appId, maxNum, appId, currTime };
                    String clause = String.format("(messageId in (select messageId from MqttArrivedMessageTable where appid = ? and isLongSave = 1 order by mtimestamp desc limit ?,-1)) or (appid = ? and isLongSave = 1 and ? - mtimestamp > %s)", new Object[] { maxDaysMillis });

                    delCount += this.db.delete("MqttArrivedMessageTable", clause, whereArgs);
                    // Keeps only the last app's clause, and only for the debug log after the loop.
                    whereClause = clause;
                }

                this.db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                Logger2.error(TAG, "deleteDbLongSaveMsg delete exception");

                // Returning here still runs the finally block; the transaction ends without
                // setTransactionSuccessful, so every delete in it is rolled back.
                return -1;
            } finally {
                try {
                    this.db.endTransaction();
                }
                catch (Exception e) {
                    Logger2.errorWithCause(TAG, "endTransaction exception", e);
                }
            }
            Logger2.debugParts(TAG, "whereClause:", whereClause);
        }

        Logger2.debugParts(TAG, "deleteLongSaveMsg del count ", delCount);

        return delCount;
    }

    /**
     * Turns the current cursor row into a DbStoredMessage without marking its payload as coming
     * from the database. Returns null for a null cursor and for any column read that throws.
     * retained and duplicate are TEXT columns read with Boolean.parseBoolean, so only the text
     * "true" (in any case) yields true.
     */
    private StoredMessage buildStoredMessage(Cursor cursor)
    {
        if (cursor == null)
        {
            Logger2.error(TAG, "generateStoreData cursor is null");

            return null;
        }
        StoredMessage result = null;
        try
        {
            String messageId = cursor.getString(cursor.getColumnIndex("messageId"));
            String clientHandle = cursor.getString(cursor.getColumnIndex("clientHandle"));
            String destName = cursor.getString(cursor.getColumnIndex("destinationName"));
            long timestamp = cursor.getLong(cursor.getColumnIndex("mtimestamp"));
            byte[] payload = cursor.getBlob(cursor.getColumnIndex("payload"));
            int qos = cursor.getInt(cursor.getColumnIndex("qos"));
            boolean retained = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("retained")));
            boolean dup = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("duplicate")));
            int userid = cursor.getInt(cursor.getColumnIndex("userid"));
            int exposed = cursor.getInt(cursor.getColumnIndex("isExposed"));
            int styleChangeType = cursor.getInt(cursor.getColumnIndex("styleChangeType"));
            // The payload bytes become a fresh BytesMessage; qos and the two flags are copied from
            // their own columns, not taken from the payload.
            BytesMessage message = new BytesMessage(payload);

            message.setQos(qos);
            message.setRetained(retained);
            message.setDuplicate(dup);

            // DbStoredMessage keeps the client handle in its linkTitle slot and the destination
            // name in its sound slot; getAppId later reads an "app/" prefix from that destination.
            result = new DbStoredMessage(messageId, clientHandle, destName, timestamp, userid, message, exposed, styleChangeType);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Logger2.error(TAG, "getAllArrivedMessages: next:  " + e);
        }

        return result;
    }

    /**
     * Deletes recycle instructions whose effective time is non-zero and strictly before now; a row whose time
     * equals the current millisecond survives this pass. Returns 0 when the database is
     * unavailable or the delete fails.
     */
    public int deleteExpiredRecycleInstructions()
    {
        // Opens or reuses the database first; the query below compares against a single "now" read
        // once, so every row is judged against the same instant.
        openDatabase();
        if (this.db == null) {
            return 0;
        }
        int delCount = 0;
        try
        {
            long currentTime = System.currentTimeMillis();
            String whereClause = "effective_time <> 0 AND effective_time < ?";
            String[] whereArgs = { String.valueOf(currentTime) };
            delCount = this.db.delete("RecycleInstructionTable", whereClause, whereArgs);
            Logger2.debugParts(TAG, "deleteExpiredRecycleInstructions delCount=", delCount);
        }
        catch (Exception e)
        {
            Logger2.errorWithCause(TAG, "deleteExpiredRecycleInstructions error", e);
        }

        return delCount;
    }

    /**
     * Returns the single helper, creating it under the lock on first use. Inside the push
     * service's own package the default internal file at schema version 8 is used. Elsewhere, with
     * external storage mounted, the file goes in a fixed subfolder and opens at version 3, so
     * SQLiteOpenHelper hands a file written at a higher version to onDowngrade. Without mounted
     * external storage the internal default is used.
     */
    private MqttDatabaseHelper getDbHelper()
    {
        synchronized (lock)
        {
            if (dbHelper == null)
            {
                // The package-name check decides between the internal database and the shared
                // external-storage file.
                if ("com.vivo.pushservice".equals(context.getPackageName())) {
                    dbHelper = new MqttDatabaseHelper(context);
                } else {
                    CacheRegistry.markCall(context, "getMqttDb");
                    String state = Environment.getExternalStorageState();
                    String path;
                    File file;
                    if ("mounted".equals(state))
                    {
                        String filePath;
                        // From API 29 the folder lives under the app-specific external files
                        // directory (the notifications subdirectory); earlier releases use the
                        // root of shared external storage.
                        if (Build.VERSION.SDK_INT >= 29)
                        {
                            String parentPath = context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS).getAbsolutePath();

                            filePath = parentPath + File.separator + ".vivo/pushsdk/database";
                            file = new File(filePath);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            path = file.getAbsolutePath();
                        }
                        else
                        {
                            filePath = Environment.getExternalStorageDirectory().getAbsolutePath();

                            file = new File(filePath + File.separator + ".vivo/pushsdk/database");
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            path = file.getAbsolutePath();
                        }
                        // Both branches end with the same file name inside the chosen folder, then
                        // pass the full path and version 3 to the helper.
                        path = path + File.separator + "mqttAndroidService.db";
                        dbHelper = new MqttDatabaseHelper(context, path, 3);
                    }
                    else
                    {
                        dbHelper = new MqttDatabaseHelper(context);
                    }
                }
            }
        }
        return dbHelper;
    }

    /**
     * Looks up one row by the composite primary key (messageId, userid), so at most one row can
     * match. Returns null when none is found, the database is unavailable, or reading fails. Only
     * getMessage calls it, and getMessage caches the result.
     */
    private StoredMessage queryMessage(String messageId, int userId)
    {
        CacheRegistry.markCall(context, "deleteMessage");
        openDatabase();
        Cursor cursor = null;
        StoredMessage message = null;
        try
        {
            if (this.db != null)
            {
                String whereClause = "messageId = ? and userid = ? ";

                String[] whereArgs = { messageId, String.valueOf(userId) };
                cursor = this.db.query("MqttArrivedMessageTable", null, whereClause, whereArgs, null, null, "mtimestamp ASC");
                if ((cursor != null) && (cursor.moveToFirst()))
                {
                    // Only the first row is read; the primary key means there is no second one to
                    // miss.
                    message = buildStoredMessage(cursor);
                }
            }
        }
        catch (Exception e)
        {
            Logger2.exception(TAG, e);
            message = null;
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * Returns every user's copy of a message id, oldest first. The list is never null: it is empty
     * when the database is unavailable, nothing matches, or the query fails. Rows that fail to
     * convert are skipped.
     */
    private List<StoredMessage> queryMessagesById(String messageId)
    {
        CacheRegistry.markCall(context, "getStoredMessageFromDB: " + messageId);

        List<StoredMessage> messages = new ArrayList<>();

        openDatabase();

        Cursor cursor = null;
        try
        {
            if (this.db != null)
            {
                String whereClause = "messageId = ? ";

                String[] whereArgs = { messageId };
                cursor = this.db.query("MqttArrivedMessageTable", null, whereClause, whereArgs, null, null, "mtimestamp ASC");
                if ((cursor != null) && (cursor.moveToFirst())) {
                    do
                    {
                        StoredMessage message = buildStoredMessage(cursor);
                        if (message != null) {
                            messages.add(message);
                        }
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        catch (Exception e) {
            Logger2.exception(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * Runs before every database operation. SQLiteOpenHelper returns the already open database
     * when there is one, so repeated calls are cheap. If opening throws, db keeps its previous
     * value: an earlier handle stays in use, and a store that never opened keeps null.
     */
    private void openDatabase()
    {
        try
        {
            this.db = getDbHelper().getWritableDatabase();
        }
        catch (Exception e)
        {
            Logger2.exception(TAG, e);
        }
    }

    /**
     * Maps one RecycleInstructionTable row onto a RecycleInstruction column by column. Any read
     * failure, such as a missing column index, is logged and gives null.
     * queryValidRecycleInstructions then skips that row.
     */
    private RecycleInstruction parseRecycleInstruction(Cursor cursor)
    {
        if (cursor == null) {
            return null;
        }
        try
        {
            RecycleInstruction instruction = new RecycleInstruction();
            instruction.setInstructionMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
            instruction.setRecycleMsgId(cursor.getLong(cursor.getColumnIndex("recycle_msg_id")));
            instruction.setNotifyId(cursor.getInt(cursor.getColumnIndex("notify_id")));
            instruction.setPkgName(cursor.getString(cursor.getColumnIndex("pkg_name")));
            instruction.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            instruction.setAppId(cursor.getString(cursor.getColumnIndex("app_id")));
            instruction.setEffectiveTime(cursor.getLong(cursor.getColumnIndex("effective_time")));
            instruction.setRecyclingFrequency(cursor.getInt(cursor.getColumnIndex("recycling_frequency")));
            instruction.setFilterType(cursor.getInt(cursor.getColumnIndex("filterType")));
            instruction.setRevokeType(cursor.getInt(cursor.getColumnIndex("revoke_type")));
            instruction.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
            instruction.setCoreSdkVer(cursor.getString(cursor.getColumnIndex("core_sdk_ver")));
            instruction.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
            instruction.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
            instruction.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
            return instruction;
        }
        catch (Exception e)
        {
            Logger2.errorWithCause(TAG, "parseRecycleInstructionFromCursor error", e);
        }
        return null;
    }

    /**
     * Before a purge, reports the messages it is about to delete that were never read (msgstatus
     * 0) to OpenControlNotifyController as timed out. It does nothing when that controller does
     * not allow reporting. Lists stay empty when the query fails, and they are reported even when
     * empty.
     */
    private void reportUnreadMessages(String whereClause, String[] whereArgs)
    {
        if (!OpenControlNotifyController.getInstance(this.context).isReportAllowed()) {
            return;
        }
        List<String> messageIds = new ArrayList<>();

        List<String> appids = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            if (this.db != null)
            {
                String[] columns = { "messageId", "appid", "userid" };

                // The caller's clause holds a top-level OR, so it is wrapped in parentheses;
                // without them "and msgstatus = 0" would bind only to the second alternative.
                cursor = this.db.query("MqttArrivedMessageTable", columns, "(" + whereClause + ") " + "and msgstatus = 0", whereArgs, null, null, null);
                while ((cursor != null) && (cursor.moveToNext()))
                {
                    // Columns are read by position: 0 is messageId and 1 is appid, as listed in
                    // the projection.
                    messageIds.add(cursor.getString(0));
                    appids.add(cursor.getString(1));
                }
            }
        }
        catch (Exception e)
        {
            Logger2.errorWithCause(TAG, "reportUnreadMsgs: ", e);
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }
        OpenControlNotifyController.getInstance(this.context).reportTimeoutMsgs(messageIds, null, appids);
    }

    /**
     * Adds an entry only when the identity is not cached yet. Once the map holds more than 200
     * entries it is cleared entirely before the insert. Example: at 201 entries the next new key
     * empties the map and it ends up with 1 entry, so the map never exceeds 201 entries.
     */
    private void addToCache(MessageIdentity messageIdentity, StoredMessage storedMessage)
    {
        Map<MessageIdentity, StoredMessage> cache = this.msgCache;
        if ((cache != null) && (storedMessage != null))
        {
            if (!cache.containsKey(messageIdentity))
            {
                if (this.msgCache.size() > 200) {
                    this.msgCache.clear();
                }
                this.msgCache.put(messageIdentity, storedMessage);
            }
        }
        else {
            Logger2.error(TAG, "addMsg2Cache mMsgCache == null or msg == null !!!");
        }
    }

    /**
     * Same row mapping as buildStoredMessage, but it also flags the payload with
     * setFromDatabase(true). Only the time-range queries use it; it returns null on a null cursor
     * or a failed read.
     */
    private StoredMessage cursorToStoredMessage(Cursor cursor)
    {
        if (cursor == null) {
            return null;
        }
        StoredMessage storedMessage = null;
        try
        {
            String messageId = cursor.getString(cursor.getColumnIndex("messageId"));
            String clientHandle = cursor.getString(cursor.getColumnIndex("clientHandle"));
            String topic = cursor.getString(cursor.getColumnIndex("destinationName"));
            long timestamp = cursor.getLong(cursor.getColumnIndex("mtimestamp"));
            byte[] payload = cursor.getBlob(cursor.getColumnIndex("payload"));
            int qos = cursor.getInt(cursor.getColumnIndex("qos"));
            boolean retained = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("retained")));
            boolean duplicate = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("duplicate")));
            int userId = cursor.getInt(cursor.getColumnIndex("userid"));
            int exposed = cursor.getInt(cursor.getColumnIndex("isExposed"));
            int styleChangeType = cursor.getInt(cursor.getColumnIndex("styleChangeType"));
            BytesMessage message = new BytesMessage(payload);

            message.setQos(qos);
            message.setRetained(retained);
            message.setDuplicate(duplicate);
            message.setFromDatabase(true);

            storedMessage = new DbStoredMessage(messageId, clientHandle, topic, timestamp, userId, message, exposed, styleChangeType);
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "cursor2StoredMessage: Exception:  " + e);
        }
        return storedMessage;
    }

    /**
     * Treats a message id as temporary when it parses to a negative number or does not parse at
     * all. Examples: "-5" and "abc" give true and "42" gives false. createMessage uses it to skip
     * inserting temporary ids; clientHandle plays no part.
     */
    public boolean isTempMessage(String clientHandle, String messageId)
    {
        long msgIdNum;
        try
        {
            msgIdNum = Long.parseLong(messageId);
        }
        catch (Exception e)
        {
            Logger2.errorWithCause(TAG, "parse isTemp = " + messageId + " ,error", e);
            msgIdNum = -1L;
        }

        return msgIdNum < 0L;
    }

    /**
     * Returns instructions whose effective time is still ahead or is 0, which means no expiry.
     * These are the rows deleteExpiredRecycleInstructions leaves in place, except those timed
     * exactly at the query instant. The list is empty, never null, when the database is
     * unavailable or the query fails.
     */
    public List<RecycleInstruction> queryValidRecycleInstructions()
    {
        List<RecycleInstruction> instructions = new ArrayList<>();

        openDatabase();
        if (this.db == null) {
            return instructions;
        }
        Cursor cursor = null;
        try
        {
            long currentTime = System.currentTimeMillis();
            String whereClause = "effective_time > ? OR effective_time = 0";
            String[] whereArgs = { String.valueOf(currentTime) };
            cursor = this.db.query("RecycleInstructionTable", null, whereClause, whereArgs, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext())
                {
                    RecycleInstruction instruction = parseRecycleInstruction(cursor);
                    if (instruction != null) {
                        instructions.add(instruction);
                    }
                }
            }
            Logger2.debugParts(TAG, "queryAllValidRecycleInstructions result size=", instructions.size());
        }
        catch (Exception e)
        {
            Logger2.errorWithCause(TAG, "queryAllValidRecycleInstructions error", e);

            return instructions;
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }
        return instructions;
    }

    /**
     * Writes one recycle instruction keyed by (msg_id, user_id). Conflict algorithm 5 is
     * SQLiteDatabase.CONFLICT_REPLACE, so saving again for the same key overwrites the old row.
     * Null instructions and empty message ids are rejected and not saved.
     */
    public void saveRecycleInstruction(RecycleInstruction instruction)
    {
        if ((instruction == null) || (TextUtils.isEmpty(instruction.getInstructionMsgId())))
        {
            Logger2.error(TAG, "saveRecycleInstructionToDb: invalid instruction");

            return;
        }
        openDatabase();
        if (this.db == null)
        {
            Logger2.error(TAG, "saveRecycleInstructionToDb: db is null");

            return;
        }
        try
        {
            ContentValues values = new ContentValues();
            values.put("msg_id", instruction.getInstructionMsgId());
            values.put("recycle_msg_id", Long.valueOf(instruction.getRecycleMsgId()));
            values.put("notify_id", Integer.valueOf(instruction.getNotifyId()));
            values.put("pkg_name", instruction.getPkgName());
            values.put("user_id", Integer.valueOf(instruction.getUserId()));
            values.put("app_id", instruction.getAppId());
            values.put("effective_time", Long.valueOf(instruction.getEffectiveTime()));
            values.put("recycling_frequency", Integer.valueOf(instruction.getRecyclingFrequency()));
            values.put("filterType", Integer.valueOf(instruction.getFilterType()));
            values.put("revoke_type", Integer.valueOf(instruction.getRevokeType()));
            values.put("keyword", instruction.getKeyword());
            values.put("core_sdk_ver", instruction.getCoreSdkVer());
            values.put("start_time", Long.valueOf(instruction.getStartTime()));
            values.put("end_time", Long.valueOf(instruction.getEndTime()));
            // create_time always records the moment of saving; the instruction's own create time
            // is not written.
            values.put("create_time", Long.valueOf(System.currentTimeMillis()));

            this.db.insertWithOnConflict("RecycleInstructionTable", null, values, 5);
            Logger2.debugParts(TAG, "saveRecycleInstructionToDb success, msgId=", instruction.getInstructionMsgId(), " notifyId=", instruction.getNotifyId(), " recycleMsgId=", instruction.getRecycleMsgId());
        }
        catch (Exception e)
        {
            Logger2.errorWithCause(TAG, "saveRecycleInstructionToDb error", e);
        }
    }

    /**
     * Opens the database and does nothing more; createMessage also calls it right before
     * inserting.
     */
    @Override
    public void load()
    {
        CacheRegistry.markCall(this.context, "init");

        openDatabase();
    }

    /**
     * Returns already-read rows (msgstatus 1) whose pullThirdAppScene is 1 or 2, oldest first.
     * getPullingUpScene's -1 value therefore never appears here. The result is null when the
     * database is unavailable, but an empty or partial list when the query fails.
     */
    @Override
    public List<StoredMessage> getAllMessages()
    {
        CacheRegistry.markCall(context, "getPullThirdPkgMsg: ");
        openDatabase();
        if (db == null) return null;

        final List<StoredMessage> storedMessages = new ArrayList<>();

        Cursor cursor = null;

        try
        {
            String selection = "msgstatus = ? AND pullThirdAppScene IN (?, ?)";

            // Bound in order: the status value 1, then the two scene values 1 and 2 for the IN
            // list.
            String[] args = new String[] { Integer.toString(1), Integer.toString(1), Integer.toString(2) };

            cursor = db.query("MqttArrivedMessageTable", null, selection, args, null, null, "mtimestamp ASC");

            if ((cursor != null) && (cursor.moveToFirst())) {
                do {
                    final StoredMessage msg = buildStoredMessage(cursor);
                    if (msg != null) {
                        storedMessages.add(msg);
                    }
                }while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            Logger2.errorWithCause(TAG, "getPullThirdPkgMsg ", e);
        }
        finally {
            AppReportUtils.closeQuietly(cursor);
        }

        return storedMessages;
    }

    /**
     * Does not count rows; it runs the periodic purge and returns how many message rows it
     * removed. The purge runs only when the time since the last recorded purge exceeds
     * getDefaultDeleteSqlData hours. Example: 24 hours gives 86400000 ms, so a purge 25 hours ago
     * (90000000 ms) triggers a new one, while one 2 hours ago returns 0 at once.
     */
    @Override
    public int size()
    {
        int deleteCount = 0;
        long lastDeleteTime = DependencyManager.getInstance().getPrefs().getLastDeleteSqlTime();
        long now = System.currentTimeMillis();
        PushConfig2 settings = ServerConfigManagerImpl.getInstance(this.context);

        long localGap = now - lastDeleteTime;
        long serverConfigGap = settings.getDefaultDeleteSqlData() * 3600000L;
        Logger2.infoParts(TAG, "localGap=", localGap, " serverConfigGap:", serverConfigGap);

        if (localGap > serverConfigGap)
        {
            // Overflow rows go first, then long-saved rows, then expired recycle instructions. The
            // recycle count is not part of the returned sum.
            int overflow = deleteOverflowMessages();
            int longSave = deleteLongSaveMessages();
            int sum = overflow + longSave;
            deleteExpiredRecycleInstructions();
            deleteCount = sum;
        }
        else
        {
            Logger2.debug(TAG, "recent 24 hours has already delete");
        }
        return deleteCount;
    }

    /**
     * Streams unread rows (msgstatus 0) oldest first through one open cursor; the filter argument
     * is ignored. The cursor is opened when the iterator is built, and the synchronized modifier
     * covers only that construction, not later iteration. Callers must follow hasNext/next order,
     * because next reads the current row before advancing.
     */
    @Override
    public synchronized Iterator<StoredMessage> getIterator(String filter)
    {
        CacheRegistry.markCall(this.context, "getAllArrivedMessages");
        return new Iterator<StoredMessage>()
        {
            // The cursor stays open across calls and is closed once iteration ends or any read
            // fails.
            private Cursor  cursor;
            // True while the cursor sits on a row that next has not returned yet.
            private boolean hasMore;

            {
                try
                {
                    // Opens the database directly, not through openDatabase, so an open failure
                    // lands in this catch and yields an empty iterator.
                    ArrivedMessageStore.this.db = getDbHelper().getWritableDatabase();
                    if (ArrivedMessageStore.this.db != null)
                    {
                        this.cursor = ArrivedMessageStore.this.db.query("MqttArrivedMessageTable", null, "msgstatus = ? ", new String[] { String.valueOf(0) }, null, null, "mtimestamp ASC");
                        // moveToFirst is false for an empty result, so hasNext reports false on
                        // its first call.
                        this.hasMore = this.cursor.moveToFirst();
                    }
                }
                catch (Exception e)
                {
                    this.hasMore = false;
                    closeCursor();
                    Logger2.error(TAG, "getAllArrivedMessages: " + e);
                }
            }

            @Override
            public boolean hasNext()
            {
                // The cursor is closed as soon as the caller learns iteration is over, without
                // waiting for finalize.
                if (!this.hasMore) {
                    closeCursor();
                }
                return this.hasMore;
            }

            @Override
            public StoredMessage next()
            {
                // After the cursor has been closed, next returns null instead of throwing
                // NoSuchElementException.
                if (this.cursor == null)
                {
                    Logger2.error(TAG, "cursor is null");
                    return null;
                }
                try
                {
                    String messageId = this.cursor.getString(this.cursor.getColumnIndex("messageId"));
                    String clientHandle = this.cursor.getString(this.cursor.getColumnIndex("clientHandle"));
                    String topic = this.cursor.getString(this.cursor.getColumnIndex("destinationName"));
                    long timestamp = this.cursor.getLong(this.cursor.getColumnIndex("mtimestamp"));
                    byte[] payload = this.cursor.getBlob(this.cursor.getColumnIndex("payload"));
                    int qos = this.cursor.getInt(this.cursor.getColumnIndex("qos"));
                    boolean retained = Boolean.parseBoolean(this.cursor.getString(this.cursor.getColumnIndex("retained")));
                    boolean duplicate = Boolean.parseBoolean(this.cursor.getString(this.cursor.getColumnIndex("duplicate")));
                    int userId = this.cursor.getInt(this.cursor.getColumnIndex("userid"));
                    int exposed = this.cursor.getInt(this.cursor.getColumnIndex("isExposed"));
                    int styleChangeType = this.cursor.getInt(this.cursor.getColumnIndex("styleChangeType"));
                    BytesMessage message = new BytesMessage(payload);

                    message.setQos(qos);
                    message.setRetained(retained);
                    message.setDuplicate(duplicate);
                    message.setFromDatabase(true);

                    // Advancing before returning makes hasMore say whether another row follows the
                    // one being returned.
                    this.hasMore = this.cursor.moveToNext();
                    return new DbStoredMessage(messageId, clientHandle, topic, timestamp, userId, message, exposed, styleChangeType);
                }
                catch (Exception e)
                {
                    // A failed read ends the iteration for good and releases the cursor; this call
                    // returns null.
                    this.hasMore = false;
                    closeCursor();

                    Logger2.error(TAG, "getAllArrivedMessages: next:  " + e);
                }
                return null;
            }

            @Override
            public void remove()
            {
                throw new UnsupportedOperationException();
            }

            // Last-chance cleanup for iterators dropped before reaching the end.
            @Override
            protected void finalize()
                    throws Throwable
            {
                if (this.cursor != null) {
                    try
                    {
                        this.cursor.close();
                    } catch (Exception localException) {
                    }
                }
                super.finalize();
            }

            // Nulling the field makes repeated closes harmless and lets next detect a closed
            // iterator.
            private void closeCursor()
            {
                if (this.cursor != null)
                {
                    try
                    {
                        this.cursor.close();
                    }
                    catch (Exception localException) {
                    }
                    this.cursor = null;
                }
            }
        };
    }

    /**
     * Not a read-only check: it delegates to updateMessage with isLong false, marking the
     * identity's row read (msgstatus 1). It returns whether exactly one row changed. clientHandle
     * is passed as updateMessage's messageId, which that method only logs.
     */
    @Override
    public synchronized boolean hasMessage(String clientHandle, MessageIdentity messageIdentity)
    {
        return updateMessage(clientHandle, messageIdentity, false);
    }

    /**
     * Sets isExposed to 1 for one message. It does nothing for invalid identities, messages not
     * found, or messages already exposed. getMessage is used for the check, so the row may be
     * loaded from the database and cached just before the update.
     */
    @Override
    public synchronized void putMessage(MessageIdentity messageIdentity)
    {
        if ((messageIdentity == null) || (!messageIdentity.isValid()))
        {
            Logger2.info(TAG, "onMessageExposed  messageIdentity isempty =" + messageIdentity);

            return;
        }
        CacheRegistry.markCall(this.context, "onMessageExposed");

        StoredMessage storedMessage = getMessage(messageIdentity.getMessageId(), messageIdentity.getUserId());
        if (storedMessage == null)
        {
            Logger2.info(TAG, "onMessageExposed  storedMessage isempty");

            return;
        }
        // isRead on DbStoredMessage means exposed == 1, so exposing twice skips the second update.
        if (storedMessage.isRead())
        {
            Logger2.info(TAG, "onMessageExposed  {" + messageIdentity + "} msg is exposed ");

            return;
        }

        // The cached object still holds the old exposed value, so it is evicted; the next
        // getMessage reloads the updated row.
        if ((this.msgCache != null) && (this.msgCache.containsKey(messageIdentity))) {
            this.msgCache.remove(messageIdentity);
        }
        openDatabase();
        if (this.db == null) {
            return;
        }
        Logger2.info(TAG, "onMessageExposed  {" + messageIdentity.toString() + "}");
        int rowsAffected;
        try
        {
            ContentValues values = new ContentValues();
            values.put("isExposed", Integer.valueOf(1));
            rowsAffected = this.db.update("MqttArrivedMessageTable", values, "messageId = ? and userid = ? ", new String[] { messageIdentity.getMessageId(), String.valueOf(messageIdentity.getUserId()) });
        }
        catch (Exception e)
        {
            Logger2.errorWithCause(TAG, "onMessageExposed", e);
            return;
        }
        // The primary key allows one row per (messageId, userid); any other count is only logged
        // and the method still returns normally.
        if (rowsAffected != 1) {
            Logger2.error(TAG, "onMessageExposed - Error deleting message {" + messageIdentity.toString() + "} from database: Rows affected = " + rowsAffected);
        }
    }

    /**
     * Reports whether a row is read: the packageName argument is matched against the messageId
     * column together with the user id. It returns true only when that row's msgstatus reads back
     * as "1". A missing row, an unavailable database or a query error all give false.
     */
    @Override
    public boolean contains(String packageName, int userId)
    {
        CacheRegistry.markCall(this.context, "isRead");
        openDatabase();
        Cursor cursor = null;
        boolean isRead = false;
        try
        {
            if (this.db != null)
            {
                cursor = this.db.query("MqttArrivedMessageTable", null, "messageId = ? and userid = ? ", new String[] { packageName, String.valueOf(userId) }, null, null, "mtimestamp ASC");
                if ((cursor != null) && (cursor.moveToFirst())) {
                    isRead = TextUtils.equals(cursor.getString(cursor.getColumnIndex("msgstatus")), String.valueOf(1));
                }
            }
        } catch (Exception e) {
            Logger2.exception(TAG, e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isRead;
    }

    /**
     * Persists a newly arrived message as an unread row and returns it as a DbStoredMessage
     * stamped with the current time. Only ArrivedMessage instances are accepted (code 2141); no
     * database gives 2142 and an insert error gives 2143. Temporary ids (see isTempMessage) are
     * returned but neither inserted nor cached.
     */
    @Override
    public StoredMessage createMessage(String clientHandle, String destName, MqttMessage message)
            throws VivoPushException
    {
        CacheRegistry.markCall(this.context, "storeArrived");
        final byte[] payload = message.getPayload();
        final int qos = message.getQos();
        final boolean retained = message.isRetained();
        final boolean duplicate = message.isDuplicate();

        if (!(message instanceof ArrivedMessage))
        {
            Logger2.infoParts(TAG, "error message type : {", clientHandle, "}, {", -1L, "}");
            throw new VivoPushException(2141, "error message type : " + -1L);
        }
        // The message id and user id taken from the ArrivedMessage become the row's composite
        // primary key.
        ArrivedMessage arriveMsg = (ArrivedMessage)message;
        long messageId = arriveMsg.getMessageId();
        int userId = arriveMsg.getUserId();
        Logger2.debugParts(TAG, "userId=", userId);

        openDatabase();
        if (this.db == null)
        {
            Logger2.infoParts(TAG, "init database error : {", clientHandle, "}, {", messageId, "}");
            throw new VivoPushException(2142, "init database error : " + messageId);
        }
        // The same timestamp goes into the returned object and the mtimestamp column, so later
        // age-based purges and time-range queries match what callers saw.
        long timestamp = System.currentTimeMillis();
        DbStoredMessage newMessage = new DbStoredMessage(String.valueOf(messageId), clientHandle, destName, timestamp, userId, message, 0, 0);
        ContentValues values = new ContentValues();
        values.put("messageId", String.valueOf(messageId));
        values.put("clientHandle", clientHandle);
        values.put("destinationName", destName);
        values.put("payload", payload);
        values.put("qos", Integer.valueOf(qos));
        values.put("retained", Boolean.valueOf(retained));
        values.put("duplicate", Boolean.valueOf(duplicate));
        values.put("mtimestamp", Long.valueOf(timestamp));
        values.put("userid", Integer.valueOf(userId));
        if (payload != null) {
            Logger2.trace(this.context, "消息【" + messageId + "】 共消耗流量:" + arriveMsg.getTrafficBytes() + "字节");
        }
        // If the payload is not a valid MessageInfo, the timeout, appid, scene and classification
        // columns are left out and take their table defaults; the row is still inserted.
        try
        {
            MqttPublishPayload.MessageInfo messageInfo = MqttPublishPayload.MessageInfo.parseFrom(payload);
            values.put("invalidtimeinterval", Long.valueOf(messageInfo.getTimeOut()));

            // A destination such as "app/12345" gives appid "12345"; any other destination falls
            // back to the app id inside the payload.
            values.put("appid", destName.startsWith("app/") ? destName.replace("app/", "") : String.valueOf(messageInfo.getAppId()));

            // getPullingUpScene parses the same payload again through the new message's own lazy
            // MessageInfo.
            values.put("pullThirdAppScene", Integer.valueOf(newMessage.getPullingUpScene()));
            values.put("classiFication", Integer.valueOf(messageInfo.getClassification()));
        }
        catch (InvalidProtocolBufferException e)
        {
            Logger2.errorWithCause(TAG, "storeArrived: ", e);
        }
        // New rows start unread (0), the status that getIterator and reportUnreadMessages select.
        values.put("msgstatus", Integer.valueOf(0));
        try
        {
            // Opens the database again right before the insert so the handle used is the current
            // one.
            load();
            if ((this.db != null) && (!isTempMessage(clientHandle, String.valueOf(messageId))))
            {
                // insertOrThrow raises SQLException when (messageId, userid) already exists, so a
                // redelivered message surfaces as VivoPushException 2143 instead of being stored
                // twice.
                this.db.insertOrThrow("MqttArrivedMessageTable", null, values);
                addToCache(newMessage.getMessageRecord(), newMessage);
            }
        }
        catch (SQLException e)
        {
            Logger2.infoParts(TAG, "storeArrived db error {", clientHandle, "}, {", messageId, "}", e);
            throw new VivoPushException(2143, " errorMsg= " + e.toString());
        }
        message = new BytesMessage(payload);

        ((BytesMessage)message).setQos(qos);
        ((BytesMessage)message).setRetained(retained);
        ((BytesMessage)message).setDuplicate(duplicate);
        return newMessage;
    }

    /**
     * Marks one row as read (msgstatus 1) and, when isLong is true, also sets isLongSave to 1. The
     * row is identified only by messageIdentity; the messageId argument appears only in the log.
     * Returns true only when exactly one row changed, and false when the database is unavailable,
     * the update throws SQLException, or nothing matched.
     */
    @Override
    public boolean updateMessage(String messageId, MessageIdentity messageIdentity, boolean isLong)
    {
        Integer status = 1;
        synchronized (this)
        {
            CacheRegistry.markCall(this.context, "discardArrived");
            // Evicts first so a later getMessage cannot return an object built before the status
            // change.
            if ((this.msgCache != null) && (this.msgCache.containsKey(messageIdentity))) {
                this.msgCache.remove(messageIdentity);
            }
            openDatabase();
            if (this.db != null)
            {
                Logger2.debugParts(TAG, "discardArrived{", messageId, "}, {", messageIdentity.toString(), "}");
                int rowsAffected;
                try
                {
                    ContentValues values = new ContentValues();
                    values.put("msgstatus", status);
                    if (isLong)
                    {
                        // The same Integer value 1 is reused for both columns; long-save rows then
                        // fall under deleteLongSaveMessages' per-app limits instead of the general
                        // overflow purge.
                        values.put("isLongSave", status);

                        Logger2.debugParts(TAG, "updateLongSaveMsg:", messageIdentity.getMessageId());
                    }
                    rowsAffected = this.db.update("MqttArrivedMessageTable", values, "messageId = ? and userid = ? ", new String[] { messageIdentity.getMessageId(), String.valueOf(messageIdentity.getUserId()) });
                }
                catch (SQLException e)
                {
                    Logger2.errorWithCause(TAG, "discardArrived", e);

                    return false;
                }
                if (rowsAffected != 1)
                {
                    Logger2.infoParts(TAG, "discardArrived - Error deleting message {", messageIdentity.toString(), "} from database: Rows affected = ", rowsAffected);

                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Marks every row in the table as read; the update has no where clause, and the handle is only
     * checked for emptiness. An empty handle is logged with a stack trace and nothing changes.
     */
    @Override
    public void removePackage(String clientHandle)
    {
        if (TextUtils.isEmpty(clientHandle))
        {
            Logger2.errorWithCause(TAG, "client handle is null", new Throwable());

            return;
        }
        CacheRegistry.markCall(this.context, "clearArrivedMessages");
        openDatabase();
        if (this.db == null) {
            return;
        }
        int rowsAffected = 0;
        Logger2.debug(TAG, "clearArrivedMessages: clearing the table");

        ContentValues values = new ContentValues();
        values.put("msgstatus", Integer.valueOf(1));
        try
        {
            rowsAffected = this.db.update("MqttArrivedMessageTable", values, null, null);
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "clearArrivedMessages:  " + e);
            rowsAffected = 0;
        }

        Logger2.debugParts(TAG, "clearArrivedMessages: rows affected = ", rowsAffected);
    }

    /**
     * Builds a DbStoredMessage stamped with the current time without touching the database. It
     * returns null when the message is null and a handle is given, and null for any message that
     * is not an ArrivedMessage.
     */
    @Override
    public StoredMessage buildMessage(String topic, String clientHandle, MqttMessage message)
    {
        StoredMessage newMessage = null;
        if ((message == null) && (clientHandle != null)) {
            return null;
        }
        if ((message instanceof ArrivedMessage))
        {
            ArrivedMessage arriveMsg = (ArrivedMessage)message;
            long messageId = arriveMsg.getMessageId();
            int userId = arriveMsg.getUserId();
            newMessage = new DbStoredMessage(String.valueOf(messageId), clientHandle, topic, System.currentTimeMillis(), userId, message, 0, 0);
        }
        return newMessage;
    }

    /**
     * Deletes the identity's row and drops it from the cache; the messageId argument is unused.
     * The cache entry is removed even when no database is open. Returns true only when at least
     * one row was deleted.
     */
    @Override
    public boolean removeMessage(String messageId, MessageIdentity messageIdentity)
    {
        CacheRegistry.markCall(this.context, "deleteMessage");
        openDatabase();
        int rowsAffected = -1;
        try
        {
            if (this.db != null)
            {
                rowsAffected = this.db.delete("MqttArrivedMessageTable", "messageId = ? and userid = ? ", new String[] { messageIdentity.getMessageId(), String.valueOf(messageIdentity.getUserId()) });
            }

            if ((this.msgCache != null) && (this.msgCache.containsKey(messageIdentity))) {
                this.msgCache.remove(messageIdentity);
            }

            Logger2.debugParts(TAG, "deleteMessage messageId: ", messageIdentity.toString(), " success.");
        }
        catch (Exception e)
        {
            Logger2.infoParts(TAG, "deleteMessage messageId: ", messageIdentity.toString(), " failed.");

            Logger2.errorWithCause(TAG, "deleteMessage: ", e);
        }

        return rowsAffected > 0;
    }

    /**
     * Replays the migrations from schema version 4 on the currently open database, without opening
     * one if none is open. Through the fallthrough in onUpgrade this adds the isLongSave,
     * isExposed, classiFication and styleChangeType columns if absent and creates the recycle
     * table if missing. No rows are deleted, and the version passed as 5 is never read by
     * onUpgrade.
     */
    @Override
    public void clear()
    {
        if (this.db != null) {
            getDbHelper().onUpgrade(this.db, 4, 5);
        }
    }

    /**
     * The packageName argument is matched against the messageId column through queryMessagesById,
     * so it returns every user's copy of that id; an empty argument gives an empty list.
     */
    @Override
    public List<StoredMessage> getMessagesByPackage(String packageName)
    {
        List<StoredMessage> return_value;

        if (TextUtils.isEmpty(packageName))
        {
            return_value = new ArrayList<>();
        }
        else
        {
            return_value = queryMessagesById(packageName);
        }
        return return_value;
    }

    /**
     * Returns one message by id and user, checking the cache before the database and caching what
     * the database returns. An empty id or a negative user id gives null without any lookup.
     */
    @Override
    public StoredMessage getMessage(String messageId, int userId)
    {
        if (!TextUtils.isEmpty(messageId) && userId >= 0)
        {
            MessageIdentity identity = new MessageIdentity(messageId, userId);
            if ((this.msgCache != null) && (this.msgCache.containsKey(identity))) {
                return this.msgCache.get(identity);
            }
            StoredMessage message = queryMessage(messageId, userId);
            if (message != null) {
                addToCache(message.getMessageRecord(), message);
            }
            return message;
        }
        return null;
    }

    /**
     * Lists an app's long-saved rows for one user, oldest first. Returns null when the database is
     * unavailable; on a query error it returns the rows converted so far.
     */
    @Override
    public List<StoredMessage> getMessagesByType(String appId, int userId)
    {
        CacheRegistry.markCall(this.context, "getInnerRecentMsgList: " + appId);

        openDatabase();
        if (this.db == null) {
            return null;
        }
        Cursor cursor = null;
        List<StoredMessage> messages = new ArrayList<>();
        try
        {
            String[] columns = null;

            String whereClause = "appid = ? AND userid = ? AND isLongSave = ? ";

            String[] whereArgs = { appId, String.valueOf(userId), String.valueOf(1) };

            String orderBy = "mtimestamp ASC";
            cursor = this.db.query("MqttArrivedMessageTable", columns, whereClause, whereArgs, null, null, orderBy);

            if ((cursor != null) && (cursor.moveToFirst())) {
                do
                {
                    StoredMessage message = buildStoredMessage(cursor);
                    if (message != null) {
                        messages.add(message);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            Logger2.errorWithCause(TAG, "queryInnerRecentMsgList exception", e);

            return messages;
        } finally {
            AppReportUtils.closeQuietly(cursor);
        }

        return messages;
    }

    /**
     * Clears the long-save flag on all of one app's long-saved rows for a user. After this,
     * getCount returns 0 for that pair and the rows fall under deleteOverflowMessages' rules
     * (isLongSave <> 1), no longer under the per-app long-save limits.
     */
    @Override
    public void setStatus(String appId, int userId)
    {
        CacheRegistry.markCall(this.context, "removeLongSaveMsgFlag");

        openDatabase();
        if (this.db == null) {
            return;
        }
        int result = 0;
        try
        {
            ContentValues values = new ContentValues();
            values.put("isLongSave", Integer.valueOf(0));
            String whereClause = "appid = ? AND userid = ? AND isLongSave = ? ";
            String[] whereArgs = { appId, String.valueOf(userId), String.valueOf(1) };
            result = this.db.update("MqttArrivedMessageTable", values, whereClause, whereArgs);
        }
        catch (Exception e)
        {
            Logger2.errorWithCause(TAG, "removeLongSaveMsgFlag exception", e);

            return;
        }
        Logger2.debugParts(TAG, "removeLongSaveMsgFlag result:", result);
    }

    /**
     * Returns rows whose mtimestamp lies in the closed range [start, end], oldest first, built
     * with the from-database flag set. Null is returned for negative bounds, end before start, no
     * database, or no match. Example: start and end both 1000 select only rows stamped exactly
     * 1000. After an exception the list built so far is returned.
     */
    @Override
    public List<StoredMessage> getMessagesBetween(long startTimeStamp, long endTimeStamp)
    {
        Cursor cursor;
        if ((endTimeStamp < 0L) || (startTimeStamp < 0L))
        {
            Logger2.error(TAG, "getStoredMessageByTimeInterval() error, startTime and endTime must be >= 0");

            return null;
        }
        if (endTimeStamp < startTimeStamp)
        {
            Logger2.error(TAG, "getStoredMessageByTimeInterval() error, endTime must be greater than startTime ");

            return null;
        }
        List<StoredMessage> messages = null;
        cursor = null;
        try
        {
            openDatabase();
            if (this.db == null) {
                return null;
            }
            String timeColumnName = "mtimestamp";
            String whereClause = timeColumnName + " >= ? and  " + timeColumnName + " <= ? ";

            String[] whereArgs = { String.valueOf(startTimeStamp), String.valueOf(endTimeStamp) };

            String sortOrder = timeColumnName + " ASC";

            cursor = this.db.query("MqttArrivedMessageTable", null, whereClause, whereArgs, null, null, sortOrder);
            if ((cursor != null) && (cursor.getCount() > 0))
            {
                Logger2.debugParts(TAG, "getStoredMessageByTimeInterval() count = ", cursor.getCount());
                messages = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                // The loop runs getCount times and moves the cursor itself, so a row that fails to
                // convert is skipped without losing its place.
                for (int matchNum = 0; matchNum < cursor.getCount(); matchNum++)
                {
                    StoredMessage message = cursorToStoredMessage(cursor);
                    if (message != null) {
                        messages.add(message);
                    }
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "getStoredMessageByTimeInterval: " + e);
            return messages;
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * Returns rows stamped at or after timeStamp, oldest first, using the same conversion and null
     * rules as getMessagesBetween with only a lower bound.
     */
    @Override
    public List<StoredMessage> getMessagesSince(long timeStamp)
    {
        if (timeStamp < 0L)
        {
            Logger2.error(TAG, "getStoredMessageByTime() error, timeStamp must be >= 0");

            return null;
        }
        List<StoredMessage> messages = null;
        Cursor cursor = null;
        try
        {
            openDatabase();
            if (this.db == null) {
                return null;
            }
            String[] whereArgs = { String.valueOf(timeStamp) };

            cursor = this.db.query("MqttArrivedMessageTable", null, "mtimestamp >= ? ", whereArgs, null, null, "mtimestamp ASC");
            if ((cursor != null) && (cursor.getCount() > 0))
            {
                Logger2.infoParts(TAG, "getStoredMessageByTime() count = ", cursor.getCount());
                messages = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                for (int matchNum = 0; matchNum < cursor.getCount(); matchNum++)
                {
                    StoredMessage message = cursorToStoredMessage(cursor);
                    if (message != null) {
                        messages.add(message);
                    }
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            Logger2.error(TAG, "getAllArrivedMessages: " + e);
            return messages;
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * Counts one app's long-saved rows for a user with COUNT(*), where s is the app id matched
     * against the appid column; it gives 0 when the database is unavailable or the query fails.
     */
    @Override
    public int getCount(String s, int userid)
    {
        CacheRegistry.markCall(this.context, "queryInnerRecentMsgCount: " + s);

        openDatabase();
        if (this.db == null) {
            return 0;
        }
        int count = 0;
        Cursor cursor = null;
        try
        {
            String[] columns = { "COUNT(*)" };

            String whereClause = "appid = ? and userid = ? and isLongSave = ?";

            String[] whereArgs = { s, String.valueOf(userid), String.valueOf(1) };
            cursor = this.db.query("MqttArrivedMessageTable", columns, whereClause, whereArgs, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                count = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            Logger2.errorWithCause(TAG, "queryInnerRecentMsgCount error", e);

            count = 0;
        }
        finally {
            AppReportUtils.closeQuietly(cursor);
        }
        Logger2.debugParts(TAG, "queryInnerRecentMsgCount result:", count);

        return count;
    }

    /**
     * Bare MqttMessage over raw payload bytes, used when rows are rebuilt from the database.
     */
    private static class BytesMessage
            extends MqttMessage
    {
        public BytesMessage(byte[] payload)
        {
            super(payload);
        }

        /**
         * Redeclaring setDuplicate here puts the method in this package, so the store can call it
         * on a BytesMessage reference.
         */
        @Override
        protected void setDuplicate(boolean duplicate)
        {
            super.setDuplicate(duplicate);
        }
    }

    /**
     * Owns the schema. It is an inner class bound to the store, and its constructors choose
     * between the default internal file at version 8 and an explicit path with a caller-given
     * version.
     */
    private class MqttDatabaseHelper
            extends SQLiteOpenHelper
    {
        public MqttDatabaseHelper(Context context)
        {
            super(context, "mqttAndroidService.db", null, 8);
        }

        public MqttDatabaseHelper(Context context, String databasePath, int version)
        {
            super(context, databasePath, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // The composite primary key (messageId, userid) lets one message id exist once per
            // user. Columns default to -1 for msgstatus and userid and to 0 for the long-save,
            // exposed and style-change flags.
            String createArrivedTable = "CREATE TABLE MqttArrivedMessageTable(" + "messageId TEXT , " + "clientHandle TEXT, " + "destinationName TEXT, " + "payload BLOB, " + "qos INTEGER, " + "retained TEXT, " + "appid Long," + "msgstatus INTEGER DEFAULT -1," + "invalidtimeinterval Long DEFAULT -1," + "duplicate TEXT, " + "mtimestamp INTEGER, " + "userid INTEGER DEFAULT -1, " + "pullThirdAppScene INTEGER, " + "isLongSave INTEGER NOT NULL DEFAULT 0, " + "isExposed INTEGER NOT NULL DEFAULT 0, " + "classiFication INTEGER, " + "styleChangeType INTEGER NOT NULL DEFAULT 0, " + "PRIMARY KEY (messageId, userid)" + ");";

            Logger2.debug("MQTTDatabaseHelper", "onCreate {" + createArrivedTable + "}");
            try
            {
                db.execSQL(createArrivedTable);

                Logger2.debug("MQTTDatabaseHelper", "created the table");
            }
            catch (SQLException e)
            {
                Logger2.errorWithCause("MQTTDatabaseHelper", "onCreate", e);

                // Rethrowing makes SQLiteOpenHelper fail the open instead of handing out a
                // database without the message table.
                throw e;
            }
            // The recycle table is created after the message table, so a fresh database always has
            // both.
            createRecycleInstructionTable(db);
        }

        private void createRecycleInstructionTable(SQLiteDatabase db)
        {
            // IF NOT EXISTS lets this run again without error after recreateTables. The (msg_id,
            // user_id) key is what the replace in saveRecycleInstruction conflicts on.
            String createTable = "CREATE TABLE IF NOT EXISTS RecycleInstructionTable(" + "msg_id TEXT NOT NULL, " + "recycle_msg_id INTEGER DEFAULT 0, " + "notify_id INTEGER DEFAULT -1, " + "pkg_name TEXT, " + "user_id INTEGER DEFAULT 0, " + "app_id TEXT, " + "effective_time INTEGER DEFAULT 0, " + "recycling_frequency INTEGER DEFAULT 0, " + "filterType INTEGER DEFAULT -1, " + "revoke_type INTEGER DEFAULT 0, " + "keyword TEXT, " + "core_sdk_ver TEXT, " + "start_time INTEGER DEFAULT 0, " + "end_time INTEGER DEFAULT 0, " + "create_time INTEGER DEFAULT 0, " + "PRIMARY KEY (msg_id, user_id)" + ");";

            Logger2.debug("MQTTDatabaseHelper", "createRecycleInstructionTable {" + createTable + "}");
            try
            {
                db.execSQL(createTable);

                Logger2.debug("MQTTDatabaseHelper", "created RecycleInstructionTable");
            }
            catch (SQLException e)
            {
                Logger2.errorWithCause("MQTTDatabaseHelper", "createRecycleInstructionTable", e);

                throw e;
            }
        }

        /**
         * Creates the recycle table during upgrades only when sqlite_master does not list it yet.
         * The creation runs in its own transaction, and a failed create is logged and followed by
         * a DROP TABLE IF EXISTS.
         */
        private void createRecycleInstructionTableWithFallback(SQLiteDatabase db)
        {
            if (isTableExists(db, "RecycleInstructionTable"))
            {
                Logger2.debug("MQTTDatabaseHelper", "createRecycleInstructionTableWithFallback: table already exists, skip");

                return;
            }
            db.beginTransaction();
            try
            {
                createRecycleInstructionTable(db);

                db.setTransactionSuccessful();

                Logger2.debug("MQTTDatabaseHelper", "createRecycleInstructionTableWithFallback: success");
            }
            catch (SQLException e)
            {
                Logger2.errorWithCause("MQTTDatabaseHelper", "createRecycleInstructionTableWithFallback: create failed, attempt cleanup", e);
                try
                {
                    db.execSQL("DROP TABLE IF EXISTS RecycleInstructionTable");

                    Logger2.debug("MQTTDatabaseHelper", "createRecycleInstructionTableWithFallback: cleanup success");
                }
                catch (Exception cleanupError)
                {
                    Logger2.errorWithCause("MQTTDatabaseHelper", "createRecycleInstructionTableWithFallback: cleanup failed", cleanupError);
                }
            }
            finally
            {
                db.endTransaction();
            }
        }

        /**
         * Drops every table except android_metadata, which Android maintains for the database
         * locale, then recreates the schema. All stored messages and instructions are lost. A
         * failure while listing or dropping is logged and onCreate still runs.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            db.beginTransaction();
            try
            {
                Cursor cursor = db.query("sqlite_master", new String[] { "name" }, "type=?", new String[] { "table" }, null, null, null);
                try
                {
                    while ((cursor != null) && (cursor.moveToNext()))
                    {
                        String tableName = cursor.getString(0);
                        if (!"android_metadata".equals(tableName))
                        {
                            String sql = "DROP TABLE IF EXISTS " + tableName;

                            db.execSQL(sql);
                        }
                    }
                }
                catch (Exception e)
                {
                    Logger2.error("MQTTDatabaseHelper", "onDowngrade:  " + e);
                }
                finally
                {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                onCreate(db);
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                // If recreating failed, the message table is dropped explicitly and onCreate is
                // attempted once more before committing.
                db.execSQL("DROP TABLE IF EXISTS MqttArrivedMessageTable");
                onCreate(db);
                db.setTransactionSuccessful();
                Logger2.error("MQTTDatabaseHelper", "onDowngrade2:  " + e);
            }
            finally
            {
                db.endTransaction();
            }
        }

        /**
         * Brings older files up to the current schema. From version 1 or 2 the message table is
         * recreated or rebuilt; versions 3 to 6 add columns; version 7 only creates the recycle
         * table. Any other old version drops and recreates the message table. Each add-column step
         * catches its own SQLException so later steps still run.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Logger2.debug("MQTTDatabaseHelper", "onUpgrade");
            // Each step falls through so that all later migrations are applied as well.
            switch (oldVersion)
            {
                case 1:
                    // Data at version 1 is discarded and the table recreated with the current
                    // schema; execution then continues into case 2.
                    recreateTables(db);

                case 2:
                    // An empty table is simply recreated; otherwise rows are copied into the
                    // rebuilt table. Coming from case 1 the count is 0, so the table is recreated
                    // again.
                    if (getArrivedRowCount(db) == 0) {
                        recreateTables(db);
                    } else {
                        rebuildMessageTable(db);
                    }

                case 3:
                    db.beginTransaction();
                    try
                    {
                        // addColumnIfAbsent keeps each step repeatable, which clear() relies on
                        // when it replays the steps from version 4.
                        DatabasesUtils.addColumnIfAbsent(db, "MqttArrivedMessageTable", "pullThirdAppScene", "INTEGER");

                        db.setTransactionSuccessful();
                    }
                    catch (SQLException e)
                    {
                        Logger2.exception("MQTTDatabaseHelper", e);
                    }
                    finally {
                        db.endTransaction();
                    }

                case 4:
                    db.beginTransaction();
                    try
                    {
                        DatabasesUtils.addColumnIfAbsent(db, "MqttArrivedMessageTable", "isLongSave", "INTEGER NOT NULL DEFAULT 0");

                        db.setTransactionSuccessful();
                    }
                    catch (SQLException e)
                    {
                        Logger2.exception("MQTTDatabaseHelper", e);
                    }
                    finally {
                        db.endTransaction();
                    }

                case 5:
                    db.beginTransaction();
                    try
                    {
                        DatabasesUtils.addColumnIfAbsent(db, "MqttArrivedMessageTable", "isExposed", "INTEGER NOT NULL DEFAULT 0");

                        DatabasesUtils.addColumnIfAbsent(db, "MqttArrivedMessageTable", "classiFication", "INTEGER");

                        db.setTransactionSuccessful();
                    }
                    catch (SQLException e)
                    {
                        Logger2.exception("MQTTDatabaseHelper", e);
                    }
                    finally {
                        db.endTransaction();
                    }

                case 6:
                    db.beginTransaction();
                    try
                    {
                        DatabasesUtils.addColumnIfAbsent(db, "MqttArrivedMessageTable", "styleChangeType", "INTEGER NOT NULL DEFAULT 0");

                        db.setTransactionSuccessful();
                    }
                    catch (SQLException e)
                    {
                        Logger2.exception("MQTTDatabaseHelper", e);
                    }
                    finally {
                        db.endTransaction();
                    }

                case 7:
                    try
                    {
                        createRecycleInstructionTableWithFallback(db);

                        Logger2.debug("MQTTDatabaseHelper", "upgrade V7->V8: RecycleInstructionTable created successfully");
                    }
                    catch (Exception e)
                    {
                        Logger2.errorWithCause("MQTTDatabaseHelper", "upgrade V7->V8: createRecycleInstructionTable failed, will retry on next startup", e);
                    }
                    // The break keeps an upgrade from version 7 or lower from falling into
                    // default, which would drop the message table.
                    break;

                default:
                    recreateTables(db);
                    break;
            }

            Logger2.debug("MQTTDatabaseHelper", "onUpgrade complete");
        }

        /**
         * Only the message table is dropped; onCreate's IF NOT EXISTS leaves any existing recycle
         * table and its rows in place.
         */
        private void recreateTables(SQLiteDatabase db)
        {
            dropMessageTable(db);
            onCreate(db);
        }

        private void dropMessageTable(SQLiteDatabase db)
        {
            String dropTable = "DROP TABLE IF EXISTS MqttArrivedMessageTable";
            try
            {
                db.execSQL(dropTable);
            }
            catch (SQLException e)
            {
                Logger2.errorWithCause("MQTTDatabaseHelper", "dropTable", e);

                // Rethrowing stops the upgrade instead of letting onCreate fail on a table that
                // still exists.
                throw e;
            }
        }

        /**
         * Counts rows in the message table; any failure counts as 0, which sends case 2 of
         * onUpgrade to recreate the table.
         */
        private int getArrivedRowCount(SQLiteDatabase db)
        {
            int count = 0;
            String[] columns = { "COUNT(*)" };
            Cursor cursor = null;
            try
            {
                if (db != null)
                {
                    cursor = db.query("MqttArrivedMessageTable", columns, null, null, null, null, null);
                    if ((cursor != null) && (cursor.moveToFirst())) {
                        count = cursor.getInt(0);
                    }
                }
            } catch (Exception e) {
                Logger2.errorWithCause("MQTTDatabaseHelper", "getArrivedRowCount error", e);
                count = 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return count;
        }

        /**
         * Checks sqlite_master for a table of the given name; errors count as "does not exist".
         */
        private boolean isTableExists(SQLiteDatabase db, String tableName)
        {
            boolean exists = false;
            Cursor cursor = null;
            try
            {
                String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";

                cursor = db.rawQuery(sql, new String[] { tableName });
                if ((cursor != null) && (cursor.moveToFirst())) {
                    exists = cursor.getInt(0) > 0;
                }
            } catch (Exception e) {
                Logger2.errorWithCause("MQTTDatabaseHelper", "isTableExists error", e);
                exists = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return exists;
        }

        /**
         * Rebuilds the message table in the version-2 layout inside one transaction: it creates a
         * temporary table, copies every row, drops the old table and renames the copy. Every
         * copied row gets the current user id, so a row stored with userid -1 ends up under the
         * device's current user, for example 0. Any failure rolls back and keeps the old table.
         */
        private void rebuildMessageTable(SQLiteDatabase db)
        {
            db.beginTransaction();
            try
            {
                String newTable = "MqttArrivedMessageTable_new_temp";

                // This layout stops at userid; the later upgrade cases add the remaining columns.
                String createNewTable = "CREATE TABLE " + newTable + "(" + "messageId TEXT , " + "clientHandle TEXT, " + "destinationName TEXT, " + "payload BLOB, " + "qos INTEGER, " + "retained TEXT, " + "appid Long," + "msgstatus INTEGER DEFAULT -1," + "invalidtimeinterval Long DEFAULT -1," + "duplicate TEXT, " + "mtimestamp INTEGER, " + "userid INTEGER DEFAULT -1, " + "PRIMARY KEY (messageId, userid)" + ");";

                db.execSQL(createNewTable);

                // Read once, so all copied rows share one user id whatever they held before.
                int currentUserId = PushInterfaceManager.getInstance().getMyUserId();

                String oldTable = "MqttArrivedMessageTable";

                Cursor cursor = db.query(oldTable, null, null, null, null, null, null);

                ContentValues values;
                if ((cursor != null) && (cursor.moveToFirst())) {
                    do
                    {
                        String messageId = cursor.getString(cursor.getColumnIndex("messageId"));
                        String clientHandle = cursor.getString(cursor.getColumnIndex("clientHandle"));
                        String destinationName = cursor.getString(cursor.getColumnIndex("destinationName"));
                        byte[] payload = cursor.getBlob(cursor.getColumnIndex("payload"));
                        int qos = cursor.getInt(cursor.getColumnIndex("qos"));
                        String retained = cursor.getString(cursor.getColumnIndex("retained"));
                        long appId = cursor.getLong(cursor.getColumnIndex("appid"));
                        int msgStatus = cursor.getInt(cursor.getColumnIndex("msgstatus"));
                        long invalidTime = cursor.getLong(cursor.getColumnIndex("invalidtimeinterval"));
                        String duplicate = cursor.getString(cursor.getColumnIndex("duplicate"));
                        long timestamp = cursor.getLong(cursor.getColumnIndex("mtimestamp"));

                        values = new ContentValues();
                        values.put("messageId", messageId);
                        values.put("clientHandle", clientHandle);
                        values.put("destinationName", destinationName);
                        values.put("payload", payload);
                        values.put("qos", Integer.valueOf(qos));
                        values.put("retained", retained);
                        values.put("appid", Long.valueOf(appId));
                        values.put("msgstatus", Integer.valueOf(msgStatus));
                        values.put("invalidtimeinterval", Long.valueOf(invalidTime));
                        values.put("duplicate", duplicate);
                        values.put("mtimestamp", Long.valueOf(timestamp));
                        values.put("userid", Integer.valueOf(currentUserId));

                        db.insert(newTable, null, values);
                    }
                    while (cursor.moveToNext());
                }
                // The old table is dropped only after every row was copied, and inside the same
                // transaction, so a failure leaves the original intact.
                db.execSQL("DROP TABLE " + oldTable);
                db.execSQL("ALTER TABLE " + newTable + " RENAME TO " + oldTable);
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally {
                db.endTransaction();
            }
        }
    }

    /**
     * One stored push message. It keeps the raw MqttMessage and parses its payload into
     * MessageInfo, and MessageInfo's push-message bytes into NotificationInfo, on first use,
     * caching both. Accessors mostly read bits of extendStatus or displayStyle. Equality and
     * hashing use messageId and userId only.
     */
    public static class DbStoredMessage
            implements MessageStore.StoredMessage
    {
        private float        scale;
        private MessageIdentity messageIdentity;
        private int          style;
        private IPushInterface.AppIdentity senderIdentity;
        private IPushInterface.AppIdentity appIdentity;
        /**
         * Null until getMessageInfo first parses the payload; after a failed parse it stays null
         * and the next call tries again.
         */
        private MqttPublishPayload.MessageInfo     messageInfo = null;
        /**
         * Parsed from MessageInfo's push-message bytes on first use; stays null while that parse
         * keeps failing.
         */
        private MqttPublishPayload.NotificationInfo    notificationInfo = null;

        /**
         * Built by getStyleInfo only for messages with a live-notification scene.
         */
        private LazyLiveNotification liveNotification;
        /**
         * Null until isInnerGoFakeMsg runs; afterwards that method's final answer.
         */
        private Boolean        innerGoFake = null;
        /**
         * Caches getExtra's hash; an empty or null result is computed again on the next call.
         */
        private String md5;
        private Boolean        openUrlCache = null;
        private long   createTime;
        private List<NotificationButton> buttons = null;
        private RemoteNotificationContent remoteContent;
        /**
         * The first button whose skip check failed in getLevel, returned by getDefaultButton.
         */
        private NotificationButton defaultButton = null;

        /**
         * Three-picture URLs, filled by getTags once notification info is available.
         */
        private List<String>  threePictureUrls = null;
        /**
         * True until clearButtons is called.
         */
        private boolean       soundEnabled = true;
        /**
         * Starts true, so a message counts as expired and not shown until markShown runs.
         */
        private boolean       expired = true;
        /**
         * Caches isExternal's answer once the skip-type 3 or 4 path has decided it.
         */
        private Boolean   useMainActivityShow = null;
        private String messageId;
        private int          userId;
        private MqttMessage  message;
        private long   timeStamp;
        /**
         * Holds the MQTT destination name passed by the store, which getAppId checks for an "app/"
         * prefix.
         */
        private String        sound;
        /**
         * Holds the client handle passed by the store.
         */
        private String        linkTitle;
        /**
         * Mirror of the isExposed column; 1 makes isRead true.
         */
        private int          exposed;
        private int          styleChangeType = 0;
        private int          extraFlags = 0;

        /**
         * Passes an empty id and user -1 so the full constructor fills both from an
         * ArrivedMessage.
         */
        public DbStoredMessage(String linkTitle, String sound, MqttMessage message)
        {
            this("", linkTitle, sound, System.currentTimeMillis(), -1, message, 0, 0);
        }

        /**
         * Fills a missing id or user from an ArrivedMessage. Example: id "" with user -1 and an
         * ArrivedMessage carrying id 42 and user 0 ends up as "42" and 0. For other message types
         * the values are kept as given.
         */
        public DbStoredMessage(String messageId, String linkTitle, String sound, long timeStamp, int userId, MqttMessage message, int exposed, int styleChangeType)
        {
            this.messageId = messageId;
            this.sound = sound;
            this.message = message;
            this.timeStamp = timeStamp;
            this.linkTitle = linkTitle;
            this.userId = userId;
            if ((message instanceof ArrivedMessage))
            {
                if (TextUtils.isEmpty(messageId)) {
                    this.messageId = String.valueOf(((ArrivedMessage)message).getMessageId());
                }
                if (this.userId < 0) {
                    this.userId = ((ArrivedMessage)message).getUserId();
                }
            }
            this.exposed = exposed;
            this.styleChangeType = styleChangeType;
        }

        /**
         * Hashes package + title + content + userId concatenated as one string with
         * HashUtil.sha256; ("p", "T", "", 0) hashes "pT0". Returns null when the package is empty
         * or when title and content are both empty.
         */
        private String genMsgSha2562(String packageName, String title, String content, int userId)
        {
            if (TextUtils.isEmpty(packageName))
            {
                Logger2.error(ArrivedMessageStore.TAG, "genMsgSha256() error. packageName is empty");
                return null;
            }
            if ((TextUtils.isEmpty(title)) && (TextUtils.isEmpty(content)))
            {
                Logger2.error(ArrivedMessageStore.TAG, "genMsgSha256() error. title and content is empty");
                return null;
            }
            return HashUtil.sha256(packageName + title + content + userId);
        }

        /**
         * Builds a catalog key: it collects getPackageName from each catalog entry, sorts them so
         * entry order does not matter, joins them, and hashes them with the message's package and
         * user. Returns "" when there are no catalog entries or the joined text is empty.
         */
        private String genCatalogMd5(MqttPublishPayload.MessageInfo messageInfo)
        {
            List<String> catalogs = new ArrayList<>();
            List<MessageParams> messageParamsList = getMedias();
            if (CollectionUtils.isEmpty(messageParamsList)) {
                return "";
            }
            for (MessageParams param : messageParamsList) {
                catalogs.add(param.getPackageName());
            }
            Collections.sort(catalogs);
            StringBuilder sb = new StringBuilder();
            for (String cata : catalogs) {
                sb.append(cata);
            }
            String duplicateMd5Str = sb.toString();
            if (TextUtils.isEmpty(duplicateMd5Str)) {
                return "";
            }

            return genMsgSha2562(messageInfo.getPackageName(), "", duplicateMd5Str, getUserId());
        }

        /**
         * Tests bit 0x20000 of displayStyle, the gate isExternal checks first.
         */
        private boolean hasUseMainActivityShowFlag()
        {
            if (getNotificationInfo() == null) {
                return false;
            }
            Logger2.debug(ArrivedMessageStore.TAG, "hasUseMainActivityShowFlag DisplayStyle = " + getNotificationInfo().getDisplayStyle());

            return (getNotificationInfo().getDisplayStyle() & 0x20000) != 0;
        }

        /**
         * Decides from the app's synced switch state whether an inner go-fake message proceeds. No
         * switch data or no client sync support gives false. Without an inner switch id it gives
         * true. With an id it also needs synced switches to be present.
         */
        private boolean isInnerAppGoFakeMsg()
        {
            AppSwitchSet switchCache = DependencyManager.getInstance().getSwitchesManager().getAppInfo(getAppPackage());
            if (switchCache == null)
            {
                Logger2.debug(ArrivedMessageStore.TAG, "isInnerAppGoFakeMsg  switchCache == null ");

                return false;
            }
            if (!switchCache.isClientSyncSupported())
            {
                Logger2.debug(ArrivedMessageStore.TAG, "isInnerAppGoFakeMsg  isClientSupportSyncSwitch = false ");

                return false;
            }
            if (!hasInnerSwitch())
            {
                Logger2.debug(ArrivedMessageStore.TAG, "isInnerAppGoFakeMsg  beControlledBySwitch() = false ");

                // Sync support was confirmed just above, so this branch always returns true.
                return switchCache.isClientSyncSupported();
            }
            if (!switchCache.hasSwitches())
            {
                Logger2.debug(ArrivedMessageStore.TAG, "isInnerAppGoFakeMsg not hasSyncedSwitches");

                return false;
            }

            return true;
        }

        private boolean hasInnerSwitch()
        {
            if (getNotificationInfo() == null) {
                return false;
            }
            MqttPublishPayload.InnerSwitch innerSwitch = getNotificationInfo().getInnerSwitch();
            if ((innerSwitch != null) && (!TextUtils.isEmpty(innerSwitch.getInnerSwitchId())))
            {
                Logger2.debug(ArrivedMessageStore.TAG, "isInnerAppGoFakeMsg  innerSwitch != null && !TextUtils.isEmpty(innerSwitch.getInnerSwitchId()) ");

                return true;
            }
            return false;
        }

        /**
         * Picks a SkipChecker by skip type (1 main activity, 2 URL, 3 DeepLinkChecker, 4
         * DeepLinkValidator) and returns its validate result for the given package and user. Any
         * other type returns -1 without checking. Callers stop at the first non-zero result.
         */
        private int dispatchSkip(int skipType, String skipContent, String packageName, Context context, int uid)
        {
            SkipChecker checker = null;

            switch (skipType)
            {
                case 1:
                    checker = new MainActivityChecker();
                    break;
                case 2:
                    checker = new UrlSkipChecker();
                    break;
                case 3:
                    checker = new DeepLinkChecker();
                    break;
                case 4:
                    checker = new DeepLinkValidator();
                    break;
                default:
                    Logger2.error(ArrivedMessageStore.TAG, "canFindActivity skip type error : notifyDistributionTask null");
            }
            if (checker != null) {
                return checker.validate(skipContent, new IPushInterface.AppIdentity(packageName, uid), context, DependencyManager.getInstance().getCoreSettings(), this);
            }
            return -1;
        }

        /**
         * Walks live-notification mapping parameters and returns the first non-zero skip check.
         * SKIP checks one target and SKIP_LIST checks each target in the list. BUNDLE recurses
         * into its nested list and returns that result directly, so parameters after the first
         * bundle are not checked. A null or empty list gives 0.
         */
        private int checkMappingParameters(List<MqttPublishPayload.LiveMappingParameter> parameters)
        {
            if (CollectionUtils.isEmpty(parameters)) {
                return 0;
            }
            for (MqttPublishPayload.LiveMappingParameter parameter : parameters)
            {
                if (parameter == null) {
                    continue;
                }
                if (parameter.getDynamicType() == MqttPublishPayload.LiveDynamicParamType.SKIP)
                {
                    int code = checkClickSkip(parameter.getDynamicValue().getSkipValue());
                    if (code != 0) {
                        return code;
                    }
                }
                if (parameter.getDynamicType() == MqttPublishPayload.LiveDynamicParamType.SKIP_LIST)
                {
                    for (MqttPublishPayload.ClickSkipInfo info : parameter.getDynamicValue().getSkipListValueList())
                    {
                        int code = checkClickSkip(info);
                        if (code != 0) {
                            return code;
                        }
                    }
                }
                if (parameter.getDynamicType() == MqttPublishPayload.LiveDynamicParamType.BUNDLE) {
                    return checkMappingParameters(parameter.getDynamicValue().getBundleValueList());
                }
            }
            return 0;
        }

        /**
         * A skip type number of 0 or below needs no target and passes with 0 without dispatching.
         */
        private int checkClickSkip(MqttPublishPayload.ClickSkipInfo info)
        {
            MqttPublishPayload.SkipType skipType = info.getSkipType();
            String skipContent = info.getSkipContent().toStringUtf8();
            if (skipType.getNumber() <= 0) {
                return 0;
            }
            return dispatchSkip(skipType.getNumber(), skipContent, getAppPackage(), PushCoreController.getInstance().getContext(), getUserId());
        }

        @Override
        public void setScale(float scale)
        {
            this.scale = scale;
        }

        /**
         * True when the payload's target type number is 3; getSignature returns the target content
         * only in that case.
         */
        @Override
        public boolean isSilent() {
            if (getMessageInfo() == null) {
                Logger2.debug(ArrivedMessageStore.TAG, "DbStoredData.hasAlias() error mMessageInfo is null ");

                return false;
            }
            return getMessageInfo().getTargetType().getNumber() == 3;
        }

        /**
         * Receive time plus the payload timeout; timestamp 1000000 with timeout 60000 gives
         * 1060000. Without message info it returns the current time, so the message counts as due
         * now.
         */
        @Override
        public long getExpireTime()
        {
            if (getMessageInfo() == null) {
                return System.currentTimeMillis();
            }
            return getTimeStamp() + getMessageInfo().getTimeOut();
        }

        @Override
        public boolean isTop()
        {
            if (getNotificationInfo() == null) {
                return false;
            }
            return (getNotificationInfo().getDisplayStyle() & 0x1000) != 0;
        }

        /**
         * Same rule as ArrivedMessageStore.isTempMessage applied to this message's id: negative or
         * unparseable ids give true.
         */
        @Override
        public boolean isClickable()
        {
            long msgIdNum;
            try
            {
                msgIdNum = Long.parseLong(this.messageId);
            }
            catch (Exception e)
            {
                Logger2.errorWithCause(ArrivedMessageStore.TAG, "parse isTemp = " + this.messageId + " ,error", e);
                msgIdNum = -1L;
            }

            return msgIdNum < 0L;
        }

        /**
         * App type 2 is excluded. Otherwise true for CUSTOMNOTIFICATION, CONTROLNOTIFICATION and
         * ACTIVATE_APP messages, and for messages that isInnerGoFakeMsg accepts.
         */
        @Override
        public boolean isRepeat()
        {
            if (getMessageInfo() == null) {
                return false;
            }
            if (isSpecialAppType()) {
                return false;
            }
            return (getMessageInfo().getMessageType() == MqttPublishPayload.MessageInfo.MessageType.CUSTOMNOTIFICATION) || (getMessageInfo().getMessageType() == MqttPublishPayload.MessageInfo.MessageType.CONTROLNOTIFICATION) || (getMessageInfo().getMessageType() == MqttPublishPayload.MessageInfo.MessageType.ACTIVATE_APP) || (isInnerGoFakeMsg());
        }

        /**
         * App type 2, or a tag equal to the app package, gives 1 for ACTIVATE_APP messages and -1
         * otherwise; all other messages give 2. createMessage stores this, and getAllMessages
         * selects only scenes 1 and 2.
         */
        public int getPullingUpScene()
        {
            if ((isSpecialAppType()) || (TextUtils.equals(getTag(), getAppPackage()))) {
                return isAdult() ? 1 : -1;
            }
            return 2;
        }

        @Override
        public String getChannelId()
        {
            // Returns the middle-picture URL field, or "" without notification info.
            return getNotificationInfo() == null ? "" : getNotificationInfo().getMiddlePicUrl();
        }

        @Override
        public long getReceiveTime()
        {
            // Start of the display time range, 0 when there is none; isHtml and getDisplayDuration
            // build on it.
            if ((getNotificationInfo() == null) || (getNotificationInfo().getDisplayTimeRange() == null)) {
                return 0L;
            }
            return getNotificationInfo().getDisplayTimeRange().getStartTime();
        }

        /**
         * End minus start of the display range, 0 when neither exists; isStale compares it with a
         * server time slot.
         */
        public long getDisplayDuration()
        {
            long duration = getDisplayEndTime() - getReceiveTime();
            return duration;
        }

        @Override
        public boolean isDisplayed()
        {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x8000000) != 0);
        }

        @Override
        public boolean isRead()
        {
            return this.exposed == 1;
        }

        /**
         * Hidden when the server's channel-type list contains the custom channel (for messages
         * that have one) or the message channel. Example: list [3] with custom channel 3 gives
         * true.
         */
        @Override
        public boolean isHidden()
        {
            List<Integer> denyExternalTypeList = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getSolveSilenceChannelTypeList();

            if ((hasCustomChannel()) && (denyExternalTypeList.contains(getVersion()))) {
                return true;
            }
            return denyExternalTypeList.contains(getBadgeCount());
        }

        /**
         * Returns 2503 for messages carrying a middle picture on restricted models or ROMs, else
         * 0.
         */
        @Override
        public int getMiddlePicCheckCode()
        {
            if (isCached() && (DeviceFlags.isRestrictedModel() || DeviceFlags.isRestrictedRom())) {
                return 2503;
            }
            return 0;
        }

        /**
         * Looks up the replace-icon index (only when above 0) in the server's replace-icon map
         * keyed by the index as text. It returns the pair's first URL below OS 16 and the second
         * otherwise, or null when there is no entry.
         */
        @Override
        public String getSummary() {
            if (getNotificationInfo() == null) {
                return null;
            }
            if (getNotificationInfo().hasReplaceIcon()) {
                int mReplaceIconIndex = getNotificationInfo().getReplaceIcon();
                if (mReplaceIconIndex > 0)
                {
                    Pair pair = (Pair) DependencyManager.getInstance().getServerConfig().getReplaceIconUrlSetting().get(String.valueOf(mReplaceIconIndex));
                    if (pair != null)
                    {
                        return DeviceFlags.isBelowOs16() ? (String)pair.first : (String)pair.second;
                    }
                }
            }
            return null;
        }

        @Override
        public boolean hasExtendStatus400000()
        {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x400000) != 0);
        }

        /**
         * Either chat bit counts here, while isQuiet tests only 0x40000 and isChatStyleExtended
         * needs 0x80000 as well.
         */
        public boolean isChatStyleFlag()
        {
            if (getNotificationInfo() != null) {
                return ((getNotificationInfo().getDisplayStyle() & 0x40000) != 0) || ((getNotificationInfo().getDisplayStyle() & 0x80000) != 0);
            }
            return false;
        }

        /**
         * 2 for PENETRATE or BADGE_PENETRATE messages with a badge of non-zero type. 1 for
         * isRepeat messages that have such a badge or whose display style carries notify flags.
         * Everything else gives 0.
         */
        @Override
        public int getPriority()
        {
            MqttPublishPayload.MessageInfo messageInfo = getMessageInfo();
            if (messageInfo != null)
            {
                MqttPublishPayload.MessageInfo.MessageType messageType = messageInfo.getMessageType();
                MqttPublishPayload.Badge badge = messageInfo.getBadge();
                if (((messageType == MqttPublishPayload.MessageInfo.MessageType.PENETRATE) || (messageType == MqttPublishPayload.MessageInfo.MessageType.BADGE_PENETRATE)) && (messageInfo.hasBadge()) && (badge.getType() != 0)) {
                    return 2;
                }

                if (isRepeat())
                {
                    if ((messageInfo.hasBadge()) && (badge.getType() != 0)) {
                        return 1;
                    }
                    MqttPublishPayload.NotificationInfo info = getNotificationInfo();
                    if ((info != null) && (PushInterfaceManager.getInstance().hasNotifyFlags(info.getDisplayStyle()))) {
                        return 1;
                    }
                }
            }

            return 0;
        }

        @Override
        public boolean isForeground()
        {
            if (getMessageInfo() == null) {
                return false;
            }
            return getMessageInfo().getClassification() == 1;
        }

        @Override
        public boolean isChatStyleExtended()
        {
            // Requires isQuiet, which is false below OS 16, plus the 0x80000 display bit.
            return (getNotificationInfo() != null) && isQuiet() && ((getNotificationInfo().getDisplayStyle() & 0x80000) != 0);
        }

        @Override
        public boolean isUpdatable()
        {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x200000) != 0);
        }

        @Override
        public void markExpired()
        {
            this.expired = true;
        }

        /**
         * Parsed once from MessageInfo's push-message bytes. If MessageInfo is null the resulting
         * exception is caught too, so the method returns null and retries on the next call.
         */
        @Override
        public MqttPublishPayload.NotificationInfo getNotificationInfo()
        {
            if (null == this.notificationInfo) {
                try {
                    this.notificationInfo = MqttPublishPayload.NotificationInfo.parseFrom(getMessageInfo().getPushMessage());
                }
                catch (Exception e) {
                    Logger2.error(ArrivedMessageStore.TAG, "DbStoredData.getMessageInfo() is error !!! " + e);
                }
            }
            return this.notificationInfo;
        }

        @Override
        public RemoteNotificationContent getNotificationSettings()
        {
            return this.remoteContent;
        }

        @Override
        public boolean isShowBadge()
        {
            if (getNotificationInfo() != null) {
                // Having a catalog counts as showing a badge; getMedias and getExtra use the same
                // test.
                return getNotificationInfo().hasCatalog();
            }
            return false;
        }

        @Override
        public int getBadgeCount()
        {
            if (getMessageInfo() == null) {
                return -1;
            }
            // Returns the message channel, or -1 without info; isHidden and getChannelName compare
            // it with server lists.
            return getMessageInfo().getMessageChannel();
        }

        @Override
        public boolean hasDisplayStyle80()
        {
            return (getNotificationInfo() != null) && ((getNotificationInfo().getDisplayStyle() & 0x80) != 0);
        }

        @Override
        public List<NotificationButton> getButtons() {
            // Built once by PushEntry when notification info exists; without it the list stays
            // null.
            if ((this.buttons == null) && (getNotificationInfo() != null)) {
                this.buttons = new PushEntry().getNotificationButtons(this);
            }
            Logger2.debug(ArrivedMessageStore.TAG, "get buttons = " + this.buttons);

            return this.buttons;
        }

        /**
         * Dedupe key: catalog messages hash their sorted catalog entries, others hash package,
         * title, content and user. The result is kept in md5; a null or empty result is not
         * reused, and parse errors give null.
         */
        @Override
        public String getExtra() {
            if (!TextUtils.isEmpty(this.md5)) {
                return this.md5;
            }
            String md5Result = null;
            try
            {
                MqttPublishPayload.MessageInfo messageInfo = getMessageInfo();
                MqttPublishPayload.NotificationInfo notificationInfo = getNotificationInfo();
                if ((messageInfo != null) && (notificationInfo != null))
                {
                    if (notificationInfo.hasCatalog())
                    {
                        md5Result = genCatalogMd5(messageInfo);
                    }
                    else
                    {
                        md5Result = genMsgSha2562(messageInfo.getPackageName(), notificationInfo.getTitle(), notificationInfo.getContent(), getUserId());
                    }
                }
            }
            catch (Exception e)
            {
                Logger2.error(ArrivedMessageStore.TAG, "DbStoredData.getMd5() is error !!! " + e);
            }
            this.md5 = md5Result;
            return md5Result;
        }

        @Override
        public boolean isSticky()
        {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 1) != 0);
        }

        @Override
        public boolean hasDisplayStyle8Or200()
        {
            if (getNotificationInfo() != null) {
                int displayStyle = getNotificationInfo().getDisplayStyle();
                return ((displayStyle & 8) != 0) || ((displayStyle & 0x200) != 0);
            }
            return false;
        }

        @Override
        public String getSourceUrl()
        {
            // Returns the payload's night-time-range field only when bit 0x20000 is set, else "".
            return isEncrypted() ? getMessageInfo().getNightTimeRange() : "";
        }

        @Override
        public boolean hasExtendStatus2000()
        {
            if (getMessageInfo() == null) {
                return false;
            }
            return (getMessageInfo().getExtendStatus() & 0x2000) != 0;
        }

        /**
         * For app type other than 2, runs the skip check of each button in order. The first
         * failing button becomes defaultButton and its code is returned; 0 means all buttons
         * passed or there are none.
         */
        @Override
        public int getLevel()
        {
            if (isSpecialAppType()) {
                return 0;
            }
            List<NotificationButton> buttonList = getButtons();
            if (buttonList != null)
            {
                for (NotificationButton ques : buttonList)
                {
                    Logger2.debug(ArrivedMessageStore.TAG, "isAppStoreInstallMsg=" + isOffline());

                    int code = dispatchSkip(ques.getSkipType(), ques.getSkipContent(), ques.getMsgPkg(), PushCoreController.getInstance().getContext(), getUserId());

                    if (code != 0)
                    {
                        this.defaultButton = ques;
                        Logger2.debug(ArrivedMessageStore.TAG, "ques = " + this.defaultButton);
                        return code;
                    }
                }
            }
            return 0;
        }

        @Override
        public NotificationButton getDefaultButton()
        {
            Logger2.debug(ArrivedMessageStore.TAG, "get ques = " + this.defaultButton);
            return this.defaultButton;
        }

        @Override
        public boolean isSoundEnabled()
        {
            return this.soundEnabled;
        }

        @Override
        public long getShowTime() {
            if (getMessageInfo() == null) {
                return 0L;
            }
            // Wake time capped at 10 and multiplied by 1000: 25 gives 10000 and 3 gives 3000.
            return Math.min(getMessageInfo().getWakeSystemTime(), 10) * 1000;
        }

        @Override
        public float getScale()
        {
            return this.scale;
        }

        @Override
        public boolean isUpdatableOrGroup()
        {
            return isUpdatable() || isGroup();
        }

        /**
         * Uses the absolute difference, so a timestamp in the future by more than the timeout also
         * counts. Example: received 90000 ago with timeout 60000 gives true. Without info the
         * message counts as timed out.
         */
        @Override
        public boolean isTimeout()
        {
            if (getMessageInfo() == null) {
                return true;
            }
            return Math.abs(System.currentTimeMillis() - getTimeStamp()) > getMessageInfo().getTimeOut();
        }

        @Override
        public boolean isExpired()
        {
            return this.expired;
        }

        @Override
        public boolean isClicked()
        {
            // App type 1 means clicked; isBlocked builds on it.
            return getMessageInfo().getAppType() == 1;
        }

        @Override
        public boolean isLocal()
        {
            // Local unless bit 0x4 is set; a missing payload counts as local.
            if (getMessageInfo() == null) return true;
            return (getMessageInfo().getExtendStatus() & 0x4) == 0;
        }

        @Override
        public boolean isOffline()
        {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x80) != 0);
        }

        @Override
        public LazyLiveNotification getStyleInfo()
        {
            // Built once and only for messages with a live scene (isExpirable); otherwise null.
            if ((this.liveNotification == null) && (isExpirable())) {
                this.liveNotification = new LazyLiveNotification(getNotificationInfo().getLiveNotification(), this);
            }
            return this.liveNotification;
        }

        @Override
        public boolean isLightScreen()
        {
            // Without message info all three tests fail, and isLocked is false, so the result is
            // true.
            return (isDownload()) || (isEnabled()) || (!isLocked());
        }

        @Override
        public boolean hasGoFakeStyle()
        {
            if (getNotificationInfo() == null) {
                return false;
            }
            return (getNotificationInfo().getDisplayStyle() & 0x400) != 0;
        }

        @Override
        public boolean isGroupSummary()
        {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x40000) != 0);
        }

        @Override
        public long getCreateTime()
        {
            return this.createTime;
        }

        @Override
        public boolean isWindowed()
        {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x10) != 0);
        }

        @Override
        public void setCreateTime(long createTime)
        {
            // The value is ORed into createTime; from the initial 0 a single call stores it
            // unchanged.
            this.createTime |= createTime;
        }

        @Override
        public void setStyle(int style)
        {
            this.style = style;
        }

        @Override
        public boolean isAutoRead()
        {
            if (getMessageInfo() == null)
            {
                Logger2.error(ArrivedMessageStore.TAG, "isNoShowOnForeground: message info is null");

                return false;
            }
            return (getMessageInfo().getExtendStatus() & 0x40) != 0;
        }

        /**
         * The bit test is cached in openUrlCache after the first call that has message info.
         */
        @Override
        public boolean isOpenUrl()
        {
            if (getMessageInfo() == null) {
                return false;
            }
            if (this.openUrlCache != null)
            {
                return this.openUrlCache.booleanValue();
            }
            this.openUrlCache = Boolean.valueOf((getMessageInfo().getExtendStatus() & 0x8) != 0);
            return this.openUrlCache.booleanValue();
        }

        @Override
        public boolean isPlayed()
        {
            if (getNotificationInfo() == null) {
                return false;
            }
            return ((getNotificationInfo().getDisplayStyle() & 0x2000) != 0) || ((getNotificationInfo().getDisplayStyle() & 0x4000) != 0);
        }

        @Override
        public boolean isEnabled()
        {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x800) != 0);
        }

        @Override
        public Bitmap getIconBitmap() {
            // A developer-supplied image replaces the icon only for text-only messages (bit
            // 0x80000).
            if ((isTextOnly()) &&
                    (this.remoteContent != null) && (this.remoteContent.hasImage()))
            {
                Logger2.debug(ArrivedMessageStore.TAG, "developer has replace this extension msg's icon");
                return this.remoteContent.getImage();
            }
            return null;
        }

        @Override
        public boolean hasExtendStatus10000000()
        {
            if (getMessageInfo() == null) {
                return false;
            }
            return (getMessageInfo().getExtendStatus() & 0x10000000) != 0;
        }

        /**
         * Below OS 16 chat-style messages never present as a group; otherwise display bit 0x800
         * decides.
         */
        @Override
        public boolean isGroupPresentation()
        {
            if (getNotificationInfo() == null) {
                return false;
            }
            if (isChatStyleFlag() && DeviceFlags.isBelowOs16())
            {
                Logger2.infoParts(ArrivedMessageStore.TAG, " isGroupPresentation  OS version ", DeviceInfo.getOsVersion(), " isChatStyleFlag= ", isChatStyleFlag());
                Logger2.trace(PushCoreController.getInstance().getContext(), " isChatStyle  OS version Less than 16.0 is= " + DeviceInfo.getOsVersion() + " isChatStyleFlag= " + isChatStyleFlag());
                return false;
            }
            return (getNotificationInfo().getDisplayStyle() & 0x800) != 0;
        }

        @Override
        public int getVersion()
        {
            if (getMessageInfo() == null) {
                return -1;
            }
            // Returns the custom channel, or -1 without info; getChannelName prefers it when the
            // payload has one.
            return getMessageInfo().getCustomChannel();
        }

        @Override
        public long getClearTimeStamp()
        {
            if (getMessageInfo() == null) {
                return 0L;
            }
            return getMessageInfo().getClearTime();
        }

        /**
         * App type 2 skips the check with 0; others validate the main skip target, which the
         * remote settings may override.
         */
        @Override
        public int getSkipCheckCode()
        {
            if (isSpecialAppType()) {
                return 0;
            }
            return dispatchSkip(getSkipType(), getSkipContent(), getAppPackage(), PushCoreController.getInstance().getContext(), getUserId());
        }

        @Override
        public boolean isThirdPackageMsg()
        {
            if (getMessageInfo() == null) {
                return false;
            }
            return (getMessageInfo().getExtendStatus() & 0x100) != 0;
        }

        @Override
        public boolean isPaused()
        {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x10000) != 0);
        }

        @Override
        public boolean isDefaultAppType()
        {
            return getMessageInfo().getAppType() == 0;
        }

        @Override
        public void setNotificationSettings(RemoteNotificationContent settings)
        {
            this.remoteContent = settings;
        }

        /**
         * Only messages with display bit 0x20000 and skip type 3 or 4 can be true. A skip check of
         * 0, 2191, 2307 or 2306 gives false. Otherwise the answer is whether a launch intent
         * exists for getTag. The answer is cached after the first full check.
         */
        @Override
        public boolean isExternal()
        {
            if (getNotificationInfo() == null) {
                return false;
            }
            if (!hasUseMainActivityShowFlag()) {
                return false;
            }
            if (this.useMainActivityShow != null)
            {
                Logger2.debug(ArrivedMessageStore.TAG, "isUseMainActivityShowMsg mIsUseMainActivityShowMsg = " + this.useMainActivityShow);

                return this.useMainActivityShow.booleanValue();
            }
            if ((getSkipType() == 3) || (getSkipType() == 4))
            {
                int code = dispatchSkip(getSkipType(), getSkipContent(), getAppPackage(), PushCoreController.getInstance().getContext(), getUserId());

                Logger2.debug(ArrivedMessageStore.TAG, "isUseMainActivityShowMsg code = " + code);

                if (code == 0)
                {
                    this.useMainActivityShow = Boolean.FALSE;
                    return false;
                }
                // These codes are handled like a passing check and the main-activity route is
                // refused.
                if ((2191 == code) || (2307 == code) || (2306 == code))
                {
                    this.useMainActivityShow = Boolean.FALSE;
                    return false;
                }
                Intent intent = DependencyManager.getInstance().getCoreSettings().getLaunchIntent(getTag());

                Logger2.debug(ArrivedMessageStore.TAG, "isUseMainActivityShowMsg mainAct = " + (intent == null) + " msg= " + getMessageId());

                if (intent == null)
                {
                    this.useMainActivityShow = Boolean.FALSE;
                    return false;
                }
                this.useMainActivityShow = Boolean.TRUE;
                return true;
            }
            return false;
        }

        @Override
        public boolean isBlocked()
        {
            // App type 2 is never blocked; otherwise clicked, inner go-fake or open-URL messages
            // are.
            if (isSpecialAppType()) {
                return false;
            }
            return (isClicked()) || (isInnerGoFakeMsg()) || (isOpenUrl());
        }

        @Override
        public long getDisplayEndTime()
        {
            // End of the display range, 0 when absent.
            if ((getNotificationInfo() == null) || (getNotificationInfo().getDisplayTimeRange() == null)) {
                return 0L;
            }
            return getNotificationInfo().getDisplayTimeRange().getEndTime();
        }

        @Override
        public String getChannelName()
        {
            // The channel name comes from the custom channel when present, else from the message
            // channel.
            if (hasCustomChannel()) {
                return MessageUtil.getChannelName(getVersion());
            }
            return MessageUtil.getChannelName(getBadgeCount());
        }

        /**
         * Same class, same user and equal (or both null) message ids; hashCode uses the same two
         * fields.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if ((o != null) && (getClass() == o.getClass()))
            {
                DbStoredMessage other = (DbStoredMessage) o;
                boolean sameUser = this.userId == other.getUserId();
                String otherId = other.messageId;
                if ((this.messageId != null ? this.messageId.equals(otherId) : otherId == null) && sameUser) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getOrder()
        {
            // Returns 2349 when the message carries three-picture URLs, else 0.
            int order = 0;
            if (!CollectionUtils.isEmpty(getTags())) {
                order = 2349;
            }
            return order;
        }

        /**
         * Only go-fake messages with an inner switch id get a code. A known switch gives 2179 when
         * its status is 1. An unknown switch gives 2180 when the default status is 2. Anything
         * else gives 0.
         */
        @Override
        public int getFlags()
        {
            if ((hasGoFakeStyle()) && (hasInnerSwitch()))
            {
                MqttPublishPayload.InnerSwitch innerSwitch = getNotificationInfo().getInnerSwitch();

                AppSwitchSet switchCache = DependencyManager.getInstance().getSwitchesManager().getAppInfo(getAppPackage());

                if ((switchCache != null) && (switchCache.containsSwitchId(innerSwitch.getInnerSwitchId())))
                {
                    if (switchCache.findSwitchById(innerSwitch.getInnerSwitchId()).getStatus() == 1) {
                        return 2179;
                    }
                }
                else if (innerSwitch.getDefaultStatus() == 2) {
                    return 2180;
                }
            }
            return 0;
        }

        @Override
        public boolean isGroup()
        {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x100000) != 0);
        }

        @Override
        public boolean isSelected()
        {
            if (getMessageInfo() == null) {
                return false;
            }
            return (getMessageInfo().getExtendStatus() & 0x20) != 0;
        }

        @Override
        public IPushInterface.AppIdentity getAppIdentity() {
            if (this.appIdentity == null) {
                // Built once from the user-specific package name and user id.
                this.appIdentity = new IPushInterface.AppIdentity(getLargeIconUrl(), getUserId());
            }
            return this.appIdentity;
        }

        @Override
        public synchronized MessageIdentity getMessageRecord()
        {
            // Created once and returned as the store's cache key; synchronized so concurrent first
            // calls share one instance.
            if (this.messageIdentity == null) {
                this.messageIdentity = new MessageIdentity(getMessageId(), getUserId());
            }
            return this.messageIdentity;
        }

        @Override
        public int getAfterShowClearTime()
        {
            if (getNotificationInfo() == null) {
                return 0;
            }
            // Returns the after-show clear time; getClearTime multiplies a positive value by 1000.
            return getNotificationInfo().getAfterShowClearTime();
        }

        @Override
        public int getAppType()
        {
            if (getMessageInfo() == null) {
                return -1;
            }
            return getMessageInfo().getAppType();
        }

        @Override
        public String getAvatarUrl()
        {
            if (getNotificationInfo() != null) {
                return getNotificationInfo().getAvatarUrl();
            }
            return "";
        }

        /**
         * 0 unless the catalog sets a gap time.
         */
        @Override
        public int getCatalogGapTime()
        {
            if ((getNotificationInfo() != null) && (getNotificationInfo().hasCatalog()))
            {
                MqttPublishPayload.CatalogInfo catalog = getNotificationInfo().getCatalog();
                if (catalog.hasCatalogGapTime()) {
                    return catalog.getCatalogGapTime();
                }
            }
            return 0;
        }

        /**
         * 0 unless the catalog sets a multiple-show value.
         */
        @Override
        public int getCatalogMultipleShow()
        {
            if ((getNotificationInfo() != null) && (getNotificationInfo().hasCatalog()))
            {
                MqttPublishPayload.CatalogInfo catalog = getNotificationInfo().getCatalog();
                if (catalog.hasCatalogMultipleShow()) {
                    return catalog.getCatalogMultipleShow();
                }
            }
            return 0;
        }

        /**
         * Picks the auto-clear delay. A positive after-show time wins, multiplied by 1000. Without
         * an absolute clear time, light-screen messages, and transparent ones while the OMVP
         * switch is on, use the server OMVP time. Otherwise the time left until the clear stamp is
         * used, capped by the server maximum. Example: 5000000 left with a 3600000 cap gives
         * 3600000, and a past stamp gives 0.
         */
        @Override
        public long getClearTime()
        {
            if (getAfterShowClearTime() > 0)
            {
                Logger2.debug(ArrivedMessageStore.TAG, "getAfterShowClearTime:" + getAfterShowClearTime());
                return getAfterShowClearTime() * 1000L;
            }
            if (getClearTimeStamp() <= 0L)
            {
                if (isLightScreen()) {
                    return DependencyManager.getInstance().getServerConfig().getOMVPTime();
                }
                if (DependencyManager.getInstance().getServerConfig().isOMVPSwitchOn() && isTransparent()) {
                    return DependencyManager.getInstance().getServerConfig().getOMVPTime();
                }
            }
            else
            {
                Logger2.debug(ArrivedMessageStore.TAG, "clearTimeStamp:" + getClearTimeStamp());
                long clearTime = getClearTimeStamp() - System.currentTimeMillis();
                Logger2.debug(ArrivedMessageStore.TAG, "clearTime: " + clearTime);
                if (clearTime > 0L)
                {
                    long maxClearTime = DependencyManager.getInstance().getServerConfig().getMaxClearTime();
                    if (clearTime > maxClearTime) {
                        clearTime = maxClearTime;
                    }
                    Logger2.debug(ArrivedMessageStore.TAG, "clearTime can\u2019t not over maxData, clearTime: " + clearTime);
                    return clearTime;
                }
            }
            return 0L;
        }

        @Override
        public String getContent()
        {
            if (getNotificationInfo() == null) {
                return "";
            }
            // For text-only messages a developer-supplied body replaces the payload content.
            if ((isTextOnly()) && (this.remoteContent != null) && (this.remoteContent.hasBody()))
            {
                Logger2.debug(ArrivedMessageStore.TAG, "developer has replace this extension msg's body");
                return this.remoteContent.getBody();
            }
            return getNotificationInfo().getContent();
        }

        @Override
        public String getContext()
        {
            if ((getMessageInfo() != null) && (!TextUtils.isEmpty(getMessageInfo().getContext()))) {
                return getMessageInfo().getContext();
            }
            return "";
        }

        @Override
        public String getCoverUrl()
        {
            if (getNotificationInfo() != null) {
                return getNotificationInfo().getCoverUrl();
            }
            return "";
        }

        @Override
        public String getDyekey()
        {
            if ((getMessageInfo() != null) && (!TextUtils.isEmpty(getMessageInfo().getDyekey()))) {
                return getMessageInfo().getDyekey();
            }
            return "";
        }

        @Override
        public int getExtensionBanSwitch()
        {
            if (getMessageInfo() != null) {
                return getMessageInfo().getExtensionBanSwitch();
            }
            return 0;
        }

        @Override
        public int getExtensionTimeOut()
        {
            if (getMessageInfo() != null) {
                return getMessageInfo().getExtensionTimeOut();
            }
            return 0;
        }

        @Override
        public long getFreqInterval()
        {
            if (getMessageInfo() != null) {
                // The payload interval is multiplied by 1000.
                return getMessageInfo().getFreqInterval() * 1000;
            }
            return 0L;
        }

        @Override
        public String getGroupId()
        {
            if (getNotificationInfo() != null) {
                return getNotificationInfo().getGroupId();
            }
            return "";
        }

        @Override
        public String getIconUrl()
        {
            if (getNotificationInfo() == null) {
                return "";
            }
            return getNotificationInfo().getIconUrl();
        }

        @Override
        public int getInnerContextSwitch()
        {
            if (getMessageInfo() == null) {
                return -1;
            }
            return getMessageInfo().getInnerContextSwitch();
        }

        @Override
        public String getInnerDye()
        {
            if (getMessageInfo() == null) {
                return "";
            }
            return getMessageInfo().getInnerDye();
        }

        @Override
        public String getMessageId()
        {
            return this.messageId;
        }

        @Override
        public int getNoClearTime()
        {
            if (getNotificationInfo() == null) {
                return 0;
            }
            // Restricted ROMs below API 33 ignore the payload value and return 0.
            if (DeviceInfo.isRomNoClearRestricted() && Build.VERSION.SDK_INT < 33) {
                return 0;
            }
            return getNotificationInfo().getNoClearTime();
        }

        @Override
        public int getNotifyId()
        {
            if (getNotificationInfo() == null) {
                return -1;
            }
            return getNotificationInfo().getNotifyId();
        }

        @Override
        public String getPersonName()
        {
            if (getNotificationInfo() != null) {
                return getNotificationInfo().getPersonName();
            }
            return "";
        }

        /**
         * Starts from the payload pulling-up time × 1000 when isBanned, else 0. Values below the
         * server remainder time or above the wake-up process time are replaced by the wake-up
         * time. Example: remainder 1000 and wake-up 10000: a value of 5 gives 5000, and a value of
         * 0 gives 10000.
         */
        @Override
        public int getPullingUpTime()
        {
            Context context = PushCoreController.getInstance().getContext();
            int time;
            if (isBanned()) {
                time = getMessageInfo().getPullingUpTime() * 1000;
            } else {
                time = 0;
            }
            int wakeupProcessTime = ServerConfigManagerImpl.getInstance(context).getWakeupProcessTime();
            if ((time < ServerConfigManagerImpl.getInstance(context).getTransparentMsgControlRemainderTime()) || (time > wakeupProcessTime)) {
                time = wakeupProcessTime;
            }
            Logger2.debug(ArrivedMessageStore.TAG, "getPullingUpTime time = " + time);
            return time;
        }

        @Override
        public long getSendTime()
        {
            if (getNotificationInfo() != null) {
                return getNotificationInfo().getSendTime();
            }
            return 0L;
        }

        @Override
        public String getShieldModelBlackList()
        {
            if (getNotificationInfo() != null) {
                return getNotificationInfo().getShieldModelBlackList();
            }
            return "";
        }

        @Override
        public String getSkipContent()
        {
            // For text-only messages a developer-supplied click URL replaces the payload skip
            // content.
            if ((isTextOnly()) && (this.remoteContent != null) && (this.remoteContent.hasClickUrl()))
            {
                Logger2.debug(ArrivedMessageStore.TAG, "developer has replace this extension msg's skipContent");
                return this.remoteContent.getClickUrl();
            }
            if (getNotificationInfo() != null) {
                return getNotificationInfo().getSkipContent().toStringUtf8();
            }
            return "";
        }

        @Override
        public int getSkipType()
        {
            // For text-only messages a developer-supplied click type replaces the payload skip
            // type; with no notification info the result is -1.
            if ((isTextOnly()) && (this.remoteContent != null) && (this.remoteContent.hasClickType()))
            {
                Logger2.debug(ArrivedMessageStore.TAG, "developer has replace this extension msg's skipType");
                return this.remoteContent.getClickType();
            }
            if (getNotificationInfo() != null) {
                return getNotificationInfo().getSkipType().getNumber();
            }
            return -1;
        }

        @Override
        public String getSubtitle()
        {
            if (getNotificationInfo() == null) {
                return "";
            }
            return getNotificationInfo().getSubtitle();
        }

        @Override
        public String getTargetContent()
        {
            if (getMessageInfo() == null)
            {
                Logger2.debug(ArrivedMessageStore.TAG, "DbStoredData.getTargetContent() error mMessageInfo is null ");
                return "";
            }
            return getMessageInfo().getTargetContent();
        }

        @Override
        public int getTargetType()
        {
            if (getMessageInfo() == null)
            {
                Logger2.debug(ArrivedMessageStore.TAG, "DbStoredData.getTargetType() error mMessageInfo is null ");
                return 0;
            }
            if (getMessageInfo().getTargetType() == null)
            {
                Logger2.debug(ArrivedMessageStore.TAG, "DbStoredData.getTargetType() error getTargetType is null ");
                return 0;
            }
            return getMessageInfo().getTargetType().getNumber();
        }

        @Override
        public String getThirdPackageName()
        {
            if (getNotificationInfo() == null) {
                return null;
            }
            return getNotificationInfo().getThirdPackageName();
        }

        @Override
        public long getTimeStamp()
        {
            return this.timeStamp;
        }

        @Override
        public String getTitle()
        {
            if (getNotificationInfo() == null) {
                return "";
            }
            // For text-only messages a developer-supplied title replaces the payload title.
            if ((isTextOnly()) && (this.remoteContent != null) && (this.remoteContent.hasTitle()))
            {
                Logger2.debug(ArrivedMessageStore.TAG, "developer has replace this extension msg's title");
                return this.remoteContent.getTitle();
            }
            return getNotificationInfo().getTitle();
        }

        @Override
        public int getUserId()
        {
            return this.userId;
        }

        @Override
        public boolean hasDisplayStyle8000()
        {
            if (getNotificationInfo() == null) {
                return false;
            }
            return (getNotificationInfo().getDisplayStyle() & 0x8000) != 0;
        }

        @Override
        public String getLargeIconUrl()
        {
            if (getMessageInfo() == null) {
                Logger2.debug(ArrivedMessageStore.TAG, "DbStoredData.getMsgPackage() error mMessageInfo is null ");

                return "";
            }
            // Maps the payload package to the user-specific package name; getTag and
            // getAppIdentity use it.
            return UserPackageUtil.getUserPackageName(getMessageInfo().getPackageName(), getUserId());
        }

        @Override
        public boolean isStale()
        {
            // Stale when the message has a valid display range shorter than the server's
            // delay-report slot.
            return (isHtml()) && (getDisplayDuration() < DependencyManager.getInstance().getServerConfig().getReservationDelayReportTimeSlot());
        }

        @Override
        public boolean hasCustomChannel()
        {
            if (getMessageInfo() == null) {
                return false;
            }
            return getMessageInfo().hasCustomChannel();
        }

        @Override
        public boolean hasSubtitle()
        {
            if (getNotificationInfo() == null) {
                return false;
            }
            return getNotificationInfo().hasSubtitle();
        }

        @Override
        public int hashCode()
        {
            if (this.messageId != null) {
                // Consistent with equals: the id hash plus the user id, or the user id alone for a
                // null id.
                return this.messageId.hashCode() + this.userId;
            }
            return this.userId;
        }

        @Override
        public long getDelayTime()
        {
            if (getNotificationInfo() == null) {
                return 0L;
            }
            return getNotificationInfo().getDelayTime();
        }

        @Override
        public boolean isSupportRich()
        {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x8000) != 0);
        }

        @Override
        public boolean isSupportWidget()
        {
            if (getMessageInfo() == null) {
                return false;
            }
            return (getMessageInfo().getExtendStatus() & 0x2) != 0;
        }

        @Override
        public boolean isValid()
        {
            // Valid only when the raw message exists and both protobuf layers parsed.
            return (getPushParams() != null) && (getMessageInfo() != null) && (getNotificationInfo() != null);
        }

        @Override
        public MqttMessage getPushParams()
        {
            return this.message;
        }

        @Override
        public long getDuration()
        {
            if (getNotificationInfo() == null) {
                return 0L;
            }
            // Protection time from the payload multiplied by 1000.
            return getNotificationInfo().getProtectionTime() * 1000L;
        }

        @Override
        public String getSound()
        {
            return this.sound;
        }

        @Override
        public boolean isEncrypted()
        {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x20000) != 0);
        }

        @Override
        public boolean isTransparent()
        {
            // Classification 0 is transparent and 1 is foreground; getClearTime uses this.
            if (getMessageInfo() == null) {
                return false;
            }
            return getMessageInfo().getClassification() == 0;
        }

        @Override
        public boolean isRevoked() {
            if (getMessageInfo() == null) {
                return false;
            }
            // True for CUSTOMNOTIFICATION, CONTROLNOTIFICATION, NOTIFICATION and ACTIVATE_APP
            // messages.
            return (getMessageInfo().getMessageType() == MqttPublishPayload.MessageInfo.MessageType.CUSTOMNOTIFICATION) || (getMessageInfo().getMessageType() == MqttPublishPayload.MessageInfo.MessageType.CONTROLNOTIFICATION) || (getMessageInfo().getMessageType() == MqttPublishPayload.MessageInfo.MessageType.NOTIFICATION) || (getMessageInfo().getMessageType() == MqttPublishPayload.MessageInfo.MessageType.ACTIVATE_APP);
        }

        /**
         * True only for live notifications with a non-empty scene. Every live skip-code method and
         * getStyleInfo checks this before reaching into the live-notification fields.
         */
        @Override
        public boolean isExpirable()
        {
            if (getNotificationInfo() == null) {
                return false;
            }
            return (getNotificationInfo().hasLiveNotification()) && (!TextUtils.isEmpty(getNotificationInfo().getLiveNotification().getScene()));
        }

        @Override
        public void clearButtons()
        {
            // Only switches sound off; the cached buttons list is left untouched.
            this.soundEnabled = false;
        }

        @Override
        public List<String> getTags()
        {
            // Cached once notification info is available; stays null while it is not.
            if (this.threePictureUrls == null)
            {
                MqttPublishPayload.NotificationInfo info = getNotificationInfo();
                if (info != null) {
                    this.threePictureUrls = info.getThreePictureUrlsList();
                }
            }
            Logger2.debug(ArrivedMessageStore.TAG, "get ThreePictureUrls = " + this.threePictureUrls);

            return this.threePictureUrls;
        }

        @Override
        public List<MessageParams> getMedias()
        {
            // A new list is built on every call and is empty unless the message has a catalog.
            List<MessageParams> messageParams = new ArrayList<>();
            if (isShowBadge())
            {
                for (MqttPublishPayload.CatalogContent content : getNotificationInfo().getCatalog().getContentsList())
                {
                    messageParams.add(new MessageParams(content.getPrefix(), content.getText(), content.getSuffixStartColor(), content.getSuffixEndColor(), content.getSuffixColorChangeDirection(), content.getSuffixText(), content.getSuffixTextColor()));
                }
            }

            return messageParams;
        }

        @Override
        public boolean isAlarmable()
        {
            if (getNotificationInfo() == null) {
                return false;
            }
            return getNotificationInfo().getNetworkShow() == 1;
        }

        @Override
        public MqttPublishPayload.MessageInfo getMessageInfo()
        {
            // Parsed once from the raw payload; a failed parse leaves null and is retried on the
            // next call.
            if (this.messageInfo == null) {
                try {
                    this.messageInfo = MqttPublishPayload.MessageInfo.parseFrom(getPushParams().getPayload());
                }
                catch (Exception e) {
                    Logger2.error(ArrivedMessageStore.TAG, "DbStoredData.getMessageInfo() is error !!! " + e);
                }
            }
            return this.messageInfo;
        }

        @Override
        public String getTag()
        {
            // Bit 0x100 with a third-party package name routes the tag to that package; otherwise
            // the user-specific package name is used.
            String tag = "";
            if ((isThirdPackageMsg()) && (!TextUtils.isEmpty(getThirdPackageName())))
            {
                tag = getThirdPackageName();

                Logger2.debug(ArrivedMessageStore.TAG, "getThirdPackageName=" + tag);
            }
            else
            {
                tag = getLargeIconUrl();
            }
            return tag;
        }

        @Override
        public boolean isStyleActive()
        {
            // style is set through setStyle; the value 1 counts as active.
            return this.style == 1;
        }

        @Override
        public boolean isTextOnly()
        {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x80000) != 0);
        }

        @Override
        public boolean isHtml()
        {
            // A display range counts only when both ends are positive and start does not come
            // after end.
            long startTime = getReceiveTime();
            long endTime = getDisplayEndTime();
            return (startTime > 0L) && (endTime > 0L) && (startTime <= endTime);
        }

        @Override
        public boolean isTimeLimited()
        {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x2000000) != 0);
        }

        /**
         * True unless message info is missing or bit 0x200 is set.
         */
        @Override
        public boolean isPinned()
        {
            if (getMessageInfo() == null)
            {
                Logger2.debug(ArrivedMessageStore.TAG, "needCheckeSuPowerMsg error mMessageInfo is null ");

                return false;
            }
            if ((getMessageInfo().getExtendStatus() & 0x200) != 0)
            {
                Logger2.debug(ArrivedMessageStore.TAG, "needCheckeSuPowerMsg not checke this msg getExtendStatus " + getMessageInfo().getExtendStatus());

                return false;
            }
            return true;
        }

        @Override
        public boolean isAdult() {
            if (getMessageInfo() == null) {
                return false;
            }
            return getMessageInfo().getMessageType() == MqttPublishPayload.MessageInfo.MessageType.ACTIVATE_APP;
        }

        @Override
        public boolean isPreLoaded()
        {
            // Asks the helper holder whether the user-specific package and user are private.
            return DependencyManager.getInstance().getHelperHolder().isPrivate(getLargeIconUrl(), getUserId());
        }

        @Override
        public boolean isRequireAck()
        {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x1000000) != 0);
        }

        /**
         * Clears the expired flag that starts out true; isShown reports the inverse.
         */
        @Override
        public void markShown()
        {
            this.expired = false;
        }

        @Override
        public boolean isShown()
        {
            return !this.expired;
        }

        @Override
        public IPushInterface.AppIdentity getSenderIdentity()
        {
            // Same cached identity as getAppPackageIdentity.
            return getAppPackageIdentity();
        }

        @Override
        public void recycle()
        {
            // Recycling only marks the message expired again.
            markExpired();
        }

        @Override
        public long getTimeToLive()
        {
            return getClearTimeStamp();
        }

        @Override
        public long getReadTime()
        {
            return getDelayTime();
        }

        @Override
        public int getMsgType()
        {
            // Returns the live-notification skip check code.
            return getLiveSkipCheckCode();
        }

        @Override
        public int getRetryCount()
        {
            // Returns the main skip check code.
            return getSkipCheckCode();
        }

        @Override
        public int getStyle()
        {
            return this.style;
        }

        @Override
        public String getSourcePackage()
        {
            // Returns getAppId, which prefers an "app/" destination over the payload app id.
            return getAppId();
        }

        @Override
        public String getTargetUrl()
        {
            // Returns the channel name chosen by getChannelName.
            return getChannelName();
        }

        @Override
        public boolean isVisible()
        {
            return isInnerGoFakeMsg();
        }

        @Override
        public boolean isReceived()
        {
            return isThirdPackageMsg();
        }

        @Override
        public boolean isDismissible()
        {
            return isSpecialAppType();
        }

        @Override
        public boolean isNew()
        {
            return isDefaultAppType();
        }

        @Override
        public boolean isStarred()
        {
            return isUpdatableOrGroup();
        }

        @Override
        public boolean isHighPriority()
        {
            return hasGoFakeStyle();
        }

        @Override
        public boolean isPersistent()
        {
            return hasExtendStatus10000000();
        }

        @Override
        public boolean isCustomView()
        {
            return hasExtendStatus400000();
        }

        @Override
        public boolean isMuted()
        {
            return hasExtendStatus2000();
        }

        @Override
        public boolean isVibrate()
        {
            return hasDisplayStyle8000();
        }

        /**
         * The dispatcher logs this as "isDirectionalPush", which is display-style bit 0x80.
         */
        @Override
        public boolean isNeedAlert()
        {
            return hasDisplayStyle80();
        }

        /**
         * Callers read this as "out of its validity period" (the validity-only check and the cache
         * node answer 2144, the delay queues release timed-out messages), which isTimeout computes.
         */
        @Override
        public boolean isDisplayable()
        {
            return isTimeout();
        }

        @Override
        public boolean isWakeable()
        {
            return isChatStyleFlag();
        }

        @Override
        public boolean isFrozen()
        {
            return isStyleActive();
        }

        /**
         * Hybrid app types all map to one fixed host package; other types map to the user-specific
         * payload package.
         */
        @Override
        public String getAppPackage()
        {
            if (getMessageInfo() == null)
            {
                Logger2.debug(ArrivedMessageStore.TAG, "DbStoredData.getAppPackage() error mMessageInfo is null ");

                return "";
            }
            if (MessageUtil.isHybridAppType(getMessageInfo().getAppType())) {
                return "com.vivo.hybrid";
            }
            return UserPackageUtil.getUserPackageName(getMessageInfo().getPackageName(), getUserId());
        }

        /**
         * Returns the target content only for messages that isSilent accepts (target type 3), else
         * "".
         */
        @Override
        public String getSignature()
        {
            if (getMessageInfo() == null)
            {
                Logger2.debug(ArrivedMessageStore.TAG, "DbStoredData.getMessageAlias() error mMessageInfo is null ");

                return "";
            }
            if (!isSilent())
            {
                Logger2.debug(ArrivedMessageStore.TAG, "DbStoredData.getMessageAlias() not has alias ");

                return "";
            }
            return getMessageInfo().getTargetContent();
        }

        /**
         * True when the payload does not ask to pass the subscription check, and also when message
         * info is missing.
         */
        @Override
        public boolean isAlive()
        {
            if (getMessageInfo() == null)
            {
                Logger2.debug(ArrivedMessageStore.TAG, "needCheckSubscribeInfo() error mMessageInfo is null ");

                return true;
            }
            return !getMessageInfo().getPassCheckSub();
        }

        @Override
        public boolean isSpecial()
        {
            if (getMessageInfo() == null) {
                return false;
            }
            return (getMessageInfo().getExtendStatus() & 0x20000000) != 0;
        }

        @Override
        public boolean isCached()
        {
            // True when a middle-picture URL is present; getMiddlePicCheckCode relies on it.
            if (getNotificationInfo() == null) {
                return false;
            }
            return !TextUtils.isEmpty(getNotificationInfo().getMiddlePicUrl());
        }

        @Override
        public boolean isRefresh()
        {
            if (getMessageInfo() == null)
            {
                Logger2.debug(ArrivedMessageStore.TAG, "DbStoredData.isRegidPush() error mMessageInfo is null ");

                return false;
            }
            // True when the target type number is 5; getCustomLayout returns target content only
            // then.
            return getMessageInfo().getTargetType().getNumber() == 5;
        }

        @Override
        public synchronized IPushInterface.AppIdentity getAppPackageIdentity()
        {
            // Created once from getAppPackage and the user id; synchronized so concurrent first
            // calls share one identity.
            if (this.senderIdentity == null) {
                this.senderIdentity = new IPushInterface.AppIdentity(getAppPackage(), getUserId());
            }
            return this.senderIdentity;
        }

        @Override
        public boolean isQuiet()
        {
            // Below OS 16 the answer is always false; otherwise display bit 0x40000 decides.
            if (DeviceFlags.isBelowOs16())
            {
                Logger2.infoParts(ArrivedMessageStore.TAG, " isChatStyle  OS version ", DeviceInfo.getOsVersion());

                Logger2.trace(PushCoreController.getInstance().getContext(), " isChatStyle  OS version Less than 16.0 is= " + DeviceInfo.getOsVersion());

                return false;
            }
            return (getNotificationInfo() != null) && ((getNotificationInfo().getDisplayStyle() & 0x40000) != 0);
        }

        /**
         * Checks image skips in the big card's assist area. The custom assist type, when present,
         * overrides the enum type, and only type 4 is checked. Each image with skip info is
         * validated in order, and the first non-zero code is returned.
         */
        public int getBigCardAssistSkipCode()
        {
            if (!isExpirable()) {
                return 0;
            }

            MqttPublishPayload.AssistContent assistContent = getNotificationInfo().getLiveNotification().getBigCardContent().getAssistContent();
            int customAssistType = getNotificationInfo().getLiveNotification().getBigCardContent().getAssistContent().hasCustomAssistType() ? getNotificationInfo().getLiveNotification().getBigCardContent().getAssistContent().getCustomAssistType() : getNotificationInfo().getLiveNotification().getBigCardContent().getAssistContent().getType().getNumber();

            if (customAssistType != 4)
            {
                return 0;
            }

            if (!assistContent.getImgListList().isEmpty())
            {
                for (MqttPublishPayload.CustomImageSkipContent imageSkipContent : assistContent.getImgListList())
                {
                    if (imageSkipContent.hasSkipInfo())
                    {
                        Logger2.debug(ArrivedMessageStore.TAG, "check buttonList skipContent");
                        MqttPublishPayload.ClickSkipInfo skipInfo = imageSkipContent.getSkipInfo();
                        int returnCode = dispatchSkip(skipInfo.getSkipType().getNumber(), skipInfo.getSkipContent().toStringUtf8(), getAppPackage(), PushCoreController.getInstance().getContext(), getUserId());

                        if (returnCode != 0)
                        {
                            return returnCode;
                        }
                    }
                }
            }
            return 0;
        }

        @Override
        public boolean isDownload() {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x1000) != 0);
        }

        @Override
        public boolean isReadOnly()
        {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x4000000) != 0);
        }

        /**
         * Validates the big card assist area's single skip target; a skip type of 0 or below
         * passes with 0.
         */
        public int getAssistSkipCode()
        {
            MqttPublishPayload.SkipType skipType;
            String skipContent;
            if (!isExpirable()) {
                return 0;
            }
            skipType = getNotificationInfo().getLiveNotification().getBigCardContent().getAssistContent().getSkipInfo().getSkipType();

            skipContent = getNotificationInfo().getLiveNotification().getBigCardContent().getAssistContent().getSkipInfo().getSkipContent().toStringUtf8();
            if (skipType.getNumber() <= 0)
                return 0;
            return dispatchSkip(skipType.getNumber(), skipContent, getAppPackage(), PushCoreController.getInstance().getContext(), getUserId());
        }

        /**
         * A destination such as "app/123" gives "123"; otherwise the payload's app id, or ""
         * without message info.
         */
        @Override
        public String getAppId()
        {
            String destination = getSound();
            if ((!TextUtils.isEmpty(destination)) && (destination.startsWith("app/"))) {
                return destination.replace("app/", "");
            }
            if (getMessageInfo() != null) {
                return String.valueOf(getMessageInfo().getAppId());
            }
            return "";
        }

        @Override
        public boolean isSpecialAppType()
        {
            // App type 2 makes isRepeat, getLevel, getSkipCheckCode and isBlocked bail out early.
            return getMessageInfo().getAppType() == 2;
        }

        @Override
        public int getAppVersion()
        {
            // 1 when extendStatus bit 0x20 is set, otherwise 2.
            if (isSelected()) {
                return 1;
            }
            return 2;
        }

        /**
         * Runs the live-notification checks in a fixed order and returns the first non-zero code:
         * big-card priority, assist area, small card, assist images, island, then mapping
         * parameters. Non-live messages give 0.
         */
        @Override
        public int getLiveSkipCheckCode()
        {
            if (!isExpirable()) {
                return 0;
            }
            int priorityCode = getBigCardPrioritySkipCode();
            if (priorityCode != 0) {
                return priorityCode;
            }
            int assistCode = getAssistSkipCode();
            if (assistCode != 0) {
                return assistCode;
            }
            int smallCardCode = getSmallCardSkipCode();
            if (smallCardCode != 0) {
                return smallCardCode;
            }
            int assistImageCode = getBigCardAssistSkipCode();
            if (assistImageCode != 0) {
                return assistImageCode;
            }
            int islandCode = getIslandSkipCode();
            if (islandCode != 0) {
                return islandCode;
            }
            return checkMappingParameters(getNotificationInfo().getLiveNotification().getMappingParameterList());
        }

        /**
         * Checks the island's right-hand skip target only when every nested part is present; each
         * missing level gives 0.
         */
        public int getIslandSkipCode()
        {
            if (!isExpirable()) {
                return 0;
            }
            if (!getNotificationInfo().getLiveNotification().hasIslandContent()) {
                return 0;
            }
            if (!getNotificationInfo().getLiveNotification().getIslandContent().hasRightContent()) {
                return 0;
            }
            if (!getNotificationInfo().getLiveNotification().getIslandContent().getRightContent().hasSkipInfo()) {
                return 0;
            }
            MqttPublishPayload.ClickSkipInfo skipInfo = getNotificationInfo().getLiveNotification().getIslandContent().getRightContent().getSkipInfo();
            int returnCode = dispatchSkip(skipInfo.getSkipType().getNumber(),
                    skipInfo.getSkipContent().toStringUtf8(), getAppPackage(), PushCoreController.getInstance().getContext(), getUserId());

            return returnCode;
        }

        @Override
        public boolean isLocked()
        {
            // Locked when bit 0x400 is clear; a missing payload counts as not locked, which makes
            // isLightScreen true.
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x400) == 0);
        }

        /**
         * Bit 0x4000; isInnerGoFakeMsg applies extra app checks to these messages.
         */
        @Override
        public boolean isCollapsible()
        {
            return (getMessageInfo() != null) && ((getMessageInfo().getExtendStatus() & 0x4000) != 0);
        }

        /**
         * Validates the big card priority area's skip target; a skip type of 0 or below passes
         * with 0.
         */
        public int getBigCardPrioritySkipCode()
        {
            if (!isExpirable()) {
                return 0;
            }
            MqttPublishPayload.SkipType skipType = getNotificationInfo().getLiveNotification().getBigCardContent().getPriorityContent().getSkipInfo()
                    .getSkipType();
            String skipContent = getNotificationInfo().getLiveNotification().getBigCardContent().getPriorityContent().getSkipInfo()
                    .getSkipContent().toStringUtf8();
            if (skipType.getNumber() <= 0) {
                return 0;
            }
            return dispatchSkip(skipType.getNumber(), skipContent, getAppPackage(), PushCoreController.getInstance().getContext(), getUserId());
        }

        @Override
        public boolean isBanned()
        {
            if (getMessageInfo() == null) {
                return false;
            }
            // Needs a positive pulling-up time in the payload; getPullingUpTime then uses it
            // instead of 0.
            return (getMessageInfo().hasPullingUpTime()) && (getMessageInfo().getPullingUpTime() > 0);
        }

        @Override
        public String getLinkTitle()
        {
            return this.linkTitle;
        }

        /**
         * The payload carries no per-message permission, so only the server switch
         * (isSupportOpenNoExportAct) lets a non-exported activity open.
         */
        @Override
        public boolean canOpenNoExportActivity()
        {
            return false;
        }

        /**
         * Computed once and cached. It needs go-fake style and a core SDK version not blacklisted
         * by the server, then the app switch checks in isInnerAppGoFakeMsg. For collapsible
         * messages it also needs the app to support recent-message queries and not be in the
         * foreground; otherwise the result is false.
         */
        @Override
        public boolean isInnerGoFakeMsg()
        {
            MqttPublishPayload.NotificationInfo info = getNotificationInfo();
            if (info == null) {
                return false;
            }
            Boolean cached = this.innerGoFake;
            if (cached != null) {
                return cached;
            }
            boolean goFake = hasGoFakeStyle();
            boolean isBlackCore = DependencyManager.getInstance().getServerConfig().checkCoreSdkVersionInInnerAppGoFakeBlacklist();
            Logger2.debugParts(ArrivedMessageStore.TAG, "isInnerAppGoFakeMsg goFake = ", goFake, " isBlackCore = ", isBlackCore);
            this.innerGoFake = goFake && !isBlackCore;
            if (this.innerGoFake) {
                this.innerGoFake = isInnerAppGoFakeMsg();
            }
            if (this.innerGoFake && isCollapsible() && (!DependencyManager.getInstance().getTokenProvider().isQueryRecentMsgSupported(getAppPackageIdentity()) || AbeProcessObserver.getInstance().checkAppForeground(getAppPackageIdentity())))
            {
                this.innerGoFake = Boolean.FALSE;
                Logger2.debug(ArrivedMessageStore.TAG, "is inner app long save message, but inner client sdk not support, or app is in foreground, so not go fake");
            }
            Logger2.debug(ArrivedMessageStore.TAG, "isInnerAppGoFakeMsg finally mIsInnerGoFakeMsg = " + this.innerGoFake);
            return this.innerGoFake;
        }

        @Override
        public String getCustomLayout()
        {
            // Returns the target content only when isRefresh holds (target type 5), else "".
            if (getMessageInfo() == null)
            {
                Logger2.debug(ArrivedMessageStore.TAG, "DbStoredData.getMessageRegid() error mMessageInfo is null ");

                return "";
            }
            if (!isRefresh())
            {
                Logger2.debug(ArrivedMessageStore.TAG, "DbStoredData.getMessageRegid() not has regid ");

                return "";
            }
            return getMessageInfo().getTargetContent();
        }

        /**
         * Validates the small card's skip target; a skip type of 0 or below passes with 0.
         */
        public int getSmallCardSkipCode()
        {
            if (!isExpirable()) {
                return 0;
            }
            MqttPublishPayload.SkipType skipType = getNotificationInfo().getLiveNotification().getSmallCardContent().getSkipInfo()
                    .getSkipType();
            String skipContent = getNotificationInfo().getLiveNotification().getSmallCardContent().getSkipInfo().getSkipContent().toStringUtf8();

            if (skipType.getNumber() <= 0)
                return 0;
            return dispatchSkip(skipType.getNumber(), skipContent, getAppPackage(), PushCoreController.getInstance().getContext(), getUserId());
        }
    }
}
