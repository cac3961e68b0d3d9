/*
 * Shows push messages as system notifications on behalf of target apps and keeps a local record of
 * each shown message keyed by message id, user, package and notification id. showNotify checks the
 * message (support level, installed app, notification switch, channel) and then runs
 * showNotifyInternal on a worker thread, first downloading any images through BitmapLoadTask.
 * showNotifyInternal builds the Notification, records it with insertNewMessage, sets its internal
 * priority through setNotifyStyle and posts it, sometimes with a group summary from sendGroupHead.
 * All database access is serialized on the class lock, and a day-scoped list of picture hashes,
 * kept in memory and in PushInfoStore, is used to reject repeated pictures. init must run first;
 * alarm callbacks re-show "no clear" notifications and purge records older than 30 days at most
 * once per calendar day.
 */
package com.vivo.pushservice.core.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.pushcommon.model.NotificationButton;
import com.vivo.pushcommon.util.reflect.ReflectUtils;
import com.vivo.pushservice.core.internal.PushEngineProxy;
import com.vivo.pushservice.utils.alarm.AlarmCallbackAdapter;
import com.vivo.pushservice.utils.alarm.AlarmManagerHelper;
import com.vivo.pushservice.utils.alarm.PublicAlarm;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.alarm.AlarmCallback;
import app.alarm.NoClearAlarmManager;
import app.alive.AppAliveChecker;
import app.badge.AppBadgeUtils;
import app.config.AppUtils;
import app.config.DecodeUtils;
import app.config.DeviceUtils;
import app.config.PushContext;
import app.config.PushInfoStore;
import app.db.PushMessageDao;
import app.push.DependencyManager;
import app.crypto.FlowDataManager;
import app.flowanalysis.FlowAnalysisManager;
import image.BitmapLoadCallback;
import image.BitmapLoadTask;
import image.ImageLoader;
import app.info.AppInfoManager;
import ad.util.MessageIdentity;
import app.notification.NotificationManagerDelegate;
import app.observer.UserSetupCompleteObserver;
import app.report4.ReportManager;
import app.util2.DateUtils;
import app.util2.Logger2;
import app.util2.StringUtils;
import app.util2.ThreadPools;

/**
 * Single shared instance (see getInstance) that receives alarm callbacks through
 * noClearAlarmListener and user-setup changes through UserSetupCompleteObserver.
 */
public class FakeNotificationManager
        implements AlarmCallback, UserSetupCompleteObserver.UserSetupListener {
    private static final String TAG                  = "FakeNotificationManager";
    /**
     * PushInfoStore key under which the hashes in sha256Hashes are persisted as a string set.
     */
    private final static String SHA256CACHE          = "SHA256Cache";
    /**
     * PushInfoStore key holding lastBigPicTime, so the same-day test in isBitmapRepeat still works
     * after a restart.
     */
    private final static String LASTBIGPICTIMEMILLIS = "lastBigPicTimeMillis";

    /**
     * Hashes of pictures already shown today; init replaces this list with a copy of the persisted
     * set, and isBitmapRepeat clears it when the day changes.
     */
    private List<String> sha256Hashes;
    /**
     * Hashes of the current message's pictures, collected by isBitmapRepeat and moved into
     * sha256Hashes only after the notification has been posted, so a failed display does not block
     * the picture later.
     */
    private final List<String> pendingHashes = new ArrayList<>();
    /**
     * Wall-clock milliseconds of the last hash commit; only its day number (millis divided by
     * 86,400,000) is compared.
     */
    private long lastBigPicTime;

    private final Context                  context              =
            PushContext.getContext().getApplicationContext();
    /**
     * Access to the push-message table; every query, insert, update and delete in this class runs
     * inside synchronized (FakeNotificationManager.class).
     */
    private final PushMessageDao           messageDbHelper      =
            new PushMessageDao(context);
    /**
     * Read only on builds below API 26, where the ringer mode decides whether sound or vibration
     * defaults are applied.
     */
    private final AudioManager             audioManager         =
            (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Posts and cancels notifications for other packages and users, and answers whether an app's
     * notifications are enabled.
     */
    private final NotificationManagerDelegate notifier =
            NotificationManagerDelegate.getInstance();

    /**
     * Wraps this instance so that both alarm helpers registered in init can deliver their
     * callbacks to onTimeout and onAlarm.
     */
    private final AlarmCallbackAdapter noClearAlarmListener =
            new AlarmCallbackAdapter(this);

    /**
     * Set by init from DeviceUtils.isSupportVivoNotificationStyle and false until then; it enables
     * CHAT typing, group heads for grouped and no-clear messages, the alternate special-icon set
     * and unaltered group ids.
     */
    private boolean mIsSupportOriginOS6Func;

    /**
     * Content style chosen by getMessageType and handed to MultiStyleHelper; MIDDLE_PIC also
     * changes priority handling in setNotifyStyle.
     */
    public enum MessageType {
        RANKING_LIST,
        CHAT,
        NORMAL,
        MIDDLE_PIC,
    }

    /**
     * Private so that only SingletonHolder creates the instance; the hash list starts empty and
     * init replaces it with the persisted one.
     */
    private FakeNotificationManager() {
        sha256Hashes = new ArrayList<>();
    }

    /**
     * Checks run in a fixed order: chat (only when the style-support flag is on), ranking list
     * when catalog contents are non-empty, middle picture, then normal. For example, a chat-style
     * message that also has catalog entries becomes RANKING_LIST on a device without style
     * support.
     */
    private MessageType getMessageType(IPushInterface.Message message) {
        if (message.isChatStyle() && mIsSupportOriginOS6Func) return MessageType.CHAT;
        if (message.getCatalogContents() != null && !message.getCatalogContents().isEmpty()) {
            return MessageType.RANKING_LIST;
        }
        if (message.isMiddlePictureMsg()) {
            return MessageType.MIDDLE_PIC;
        }
        return MessageType.NORMAL;
    }

    /**
     * Posts a group-summary notification for the message's group. Without the only-alert-once flag
     * the group is the message's group id for grouped messages, otherwise the shared
     * less-important group. With the flag it is the message id as text, which matches the group
     * showNotifyInternal sets on no-clear notifications. For example, message id 123 gives group
     * "123" and notification id "123".hashCode(). Reflection and build errors are thrown to the
     * caller.
     */
    private void sendGroupHead(IPushInterface.Message message, boolean isOnlyAlertOnce, Icon resIcon)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        String pkgName = message.getPackageName();
        int userId = message.getUserId();
        long messageId = message.getMessageId();

        Notification.Builder builder;
        // On API 26+ the two-argument builder constructor is reached by reflection with the fixed
        // "GENERAL" channel; older builds use the context-only constructor.
        if (Build.VERSION.SDK_INT >= 26){
            builder = (Notification.Builder) ReflectUtils.newInstanceWithArgs(
                    "android.app.Notification$Builder", new Class[]{Context.class, String.class}, new Object[]{context, "GENERAL"});
        } else {
            builder = new Notification.Builder(context);
        }

        // With no icon from the caller, a small icon from this service's own resources is used, so
        // build() always has one.
        if (resIcon != null) {
            builder.setSmallIcon(resIcon);
        } else {
            builder.setSmallIcon(2131034115);
        }
        String group = "com.vivo.pushservice.notification.lessimportant";
        if ( message.isGroupPresentation() && !TextUtils.isEmpty(message.getGroupId())) {
            group = message.getGroupId();
        }
        if (isOnlyAlertOnce) {
            group = String.valueOf(messageId);
        }

        // The summary id comes from the group string's hash, so repeated calls for the same group
        // replace one summary instead of stacking new ones.
        int headNotifyId = group.hashCode();
        Logger2.debug(TAG, StringUtils.concat("sendHead:", group, " headNotifyId:", headNotifyId));
        builder.setGroup(group);
        builder.setGroupSummary(true);
        builder.setAutoCancel(true);
        builder.setOngoing(false);

        boolean showTime = message.isIsShowTime();
        Logger2.trace(TAG, "isShowTime:", showTime);
        builder.setShowWhen(showTime);
        if (showTime) {
            long sendTime = message.getSendTime();
            // A send time of 0 means "not provided" and is replaced by now; a show time persisted
            // for a no-clear message then takes precedence, so a re-posted summary keeps the first
            // display time.
            sendTime = sendTime == 0 ? System.currentTimeMillis() : sendTime;
            String compositeKey = NoClearAlarmManager.getInstance().buildCompositeKey(userId, messageId);
            long spSendTime = PushInfoStore.getInstance().getLong("notification_show_time" + compositeKey, 0L);
            Logger2.debugValue(TAG,"spSendTime:", spSendTime);
            sendTime = spSendTime != 0L ? spSendTime : sendTime;
            builder.setWhen(sendTime);
        }

        // Tapping the summary opens the target app's launch intent; if there is none, the summary
        // has no content intent.
        Intent defaultIntent = DependencyManager.getInstance().getCoreSettings().getLaunchIntent(pkgName);
        if (defaultIntent != null) {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, defaultIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
        }

        Bundle bd = new Bundle();
        // Uses the same override_pkgname extra as showNotifyInternal, so the summary carries the
        // target package like its children do.
        bd.putString("override_pkgname", pkgName);
        builder.setExtras(bd);

        Notification notification = builder.build();
        // The summary gets -10, the same internal priority setNotifyStyle gives the notifications
        // it pairs with a group head.
        setInternalPriority(notification, -10);

        // Posted with no tag for the message's user; a second call for the same group replaces the
        // earlier summary because the id repeats.
        notifier.notifyAsUser(null, headNotifyId, notification, userId);
    }

    /**
     * Writes the hidden internalPriority field of the notification by reflection; any failure is
     * only logged, and the notification is still posted without that value.
     */
    private void setInternalPriority(Notification notification, int priority) {
        try {
            ReflectUtils.setDeclaredFieldValue(notification, "internalPriority", priority);
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException
                | IllegalAccessException e) {
            Logger2.logException(TAG, e);
        }
    }

    /**
     * Picks the internal priority before posting and returns true unless an exception occurs. For
     * push version 4+: show-outside messages get 0; message-box messages get -10 plus a group head
     * only on API above 23, when the showed-outside state is not 2 and the message is ungrouped;
     * other messages get 0 if the app is alive, otherwise the same rule with middle-picture
     * messages also exempt. Example: app not running, API 30, state 1, ungrouped NORMAL gives -10
     * and a head. A throwing sendGroupHead makes this return false, and the caller then skips
     * posting.
     */
    private boolean setNotifyStyle(Notification notification, IPushInterface.Message message, Icon resIcon, MessageType type) {
        boolean isOK = false;
        if (notification != null && message != null) {
            try {
                // Below push version 4 there is no grouping logic, and every notification gets
                // priority 0.
                if (DeviceUtils.isPushVersion4OrAbove() ) {
                    boolean isGroupPresentation = message.isGroupPresentation();
                    if (message.isNoticeShowOutside()) {
                        setInternalPriority(notification, 0);
                    } else if (message.isNoticeShowInMsgBox()) {
                        if (Build.VERSION.SDK_INT > 23) {
                            if (DeviceUtils.getVivoPushShowedOutsideState() != 2
                                    && !isGroupPresentation) {
                                setInternalPriority(notification, -10);
                                sendGroupHead(message, false,resIcon);
                            } else {
                                setInternalPriority(notification, 0);
                            }
                        } else {
                            setInternalPriority(notification, 0);
                        }
                    } else {
                        if (AppAliveChecker.isAppAlive(message.getPackageName())) {
                            setInternalPriority(notification, 0);
                        } else {
                            if (Build.VERSION.SDK_INT > 23) {
                                if (DeviceUtils.getVivoPushShowedOutsideState() != 2
                                        && !isGroupPresentation && type != MessageType.MIDDLE_PIC) {
                                    setInternalPriority(notification, -10);
                                    sendGroupHead(message, false,resIcon);
                                } else {
                                    setInternalPriority(notification, 0);
                                }
                            } else {
                                setInternalPriority(notification, 0);
                            }
                        }
                    }
                } else {
                    setInternalPriority(notification, 0);
                }
                isOK = true;
            } catch (Exception e) {
                Logger2.logException(TAG, e);
            }
        }
        return isOK;
    }

    /**
     * Sets the builder's auto-dismiss timeout in milliseconds by reflection; a null builder or a
     * non-positive timeout only logs a warning, and a reflection failure is logged and ignored.
     */
    private void setNotifyTimeout(Notification.Builder builder, long timeoutAfter) {
        if (builder != null && timeoutAfter > 0) {
            try {
                ReflectUtils.invokeMethodByName(builder, "setTimeoutAfter", new Class[]{long.class}, timeoutAfter);
            } catch (NoSuchMethodException | SecurityException
                    | IllegalAccessException | IllegalArgumentException
                    | InvocationTargetException e) {
                Logger2.logException(TAG, e);
            }
        } else {
            Logger2.warn(TAG, "builder is null or timeoutAfter <= 0!!!");
        }
    }

    /**
     * Records a shown message and returns the value the caller reports as coverMsgId. A re-show
     * skips the database and returns 0. A messageId already stored for the user returns 0 for test
     * messages, or -1 after reporting 2185. Otherwise a row with the same package, user and
     * notification id is updated and its previous messageId is returned, or a new row is inserted
     * and 0 is returned. Invalid input (empty package, messageId -1, showbadge other than 0 or 1)
     * or any database failure gives -1 with report 2203.
     */
    private long insertNewMessage(String packageName, long messageId, int userId,
                                  int notifyId, int showbadge, boolean isTestMsg,
                                  IPushInterface.HandleResultListener resultListener, boolean isNoClearAlarmReshow) {
        if (isNoClearAlarmReshow) return 0;
        long rowId = -1;
        if (!TextUtils.isEmpty(packageName) && messageId != -1
                && (showbadge == 0 || showbadge == 1)) {
            Cursor cursor = null;
            Cursor mcursor = null;
            try {
                // The duplicate check and the write are under one lock, so two threads showing the
                // same message id cannot both pass the check.
                synchronized (FakeNotificationManager.class) {
                    String selection = StringUtils.concat("messageId", "=? AND ", "userId", "=?");
                    String[] selectionArgs = new String[]{String.valueOf(messageId), String.valueOf(userId)};
                    mcursor = messageDbHelper.queryPush(null, selection, selectionArgs, null);
                    if (mcursor != null && mcursor.getCount() > 0) {
                        Logger2.debug(TAG, "The messageId has been inserted into database!!!"
                                + " messageId:" + messageId);

                        // A duplicate test message returns 0, so the caller goes on to post it
                        // again; a duplicate normal message is rejected.
                        if (isTestMsg) {
                            Logger2.error(TAG, "Have the same messageId in db!!!"
                                    + " messageId:" + messageId
                                    + ". But this is test msg.");
                            return 0;
                        }
                        String strLog = StringUtils.concat("Have the same messageId in db!!! messageId:",messageId);
                        Logger2.error(TAG, strLog);
                        ReportManager.getInstance().postResult(resultListener, 2185, strLog, notifyId);
                        return -1;
                    }

                    ContentValues values = new ContentValues();
                    values.put("messageId", messageId);
                    values.put("showbadge", showbadge);
                    values.put("showTime", System.currentTimeMillis());

                    // A new message that reuses an existing notification id overwrites that row's
                    // messageId, showbadge and showTime instead of adding a row.
                    String selectionUserId = StringUtils.concat("pkg", "=? AND ", "userId", "=? AND ", "notificationId", "=?");
                    String[] selectionArgsUserId = new String[]{packageName, String.valueOf(userId), String.valueOf(notifyId)};

                    cursor = messageDbHelper.queryPush(null, selectionUserId, selectionArgsUserId, null);
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                        final int messageIdColumnIndex = cursor.getColumnIndex("messageId");
                        // Returns the messageId that was in the row before the update. For
                        // example, notifyId 7 held message 50 and message 60 arrives: the row now
                        // holds 60 and the method returns 50. A failed update gives -1.
                        rowId = messageIdColumnIndex >= 0 ? cursor.getLong(messageIdColumnIndex) : -1;
                        rowId = messageDbHelper.updatePush(values, selectionUserId, selectionArgsUserId) ? rowId : -1;

                    } else {
                        values.put("notificationId", notifyId);
                        values.put("pkg", packageName);
                        values.put("userId", userId);
                        // A fresh insert reports 0 rather than a row id; only an update gives the
                        // replaced message id.
                        rowId = messageDbHelper.insertPush(values) ? 0 : -1;
                    }
                }
            } catch (Exception e) {
                Logger2.logException(TAG, e);
                rowId = -1;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        Logger2.logException(TAG, e);
                        rowId = -1;
                    }
                }
                if (mcursor != null) {
                    try {
                        mcursor.close();
                    } catch (Exception e) {
                        Logger2.logException(TAG, e);
                        rowId = -1;
                    }
                }
            }
        }

        // Reached only by falling through; the early returns above skip this report, so a
        // duplicate gets 2185 alone, not 2203 as well.
        if (rowId == -1) {
            Logger2.error(TAG, "Database error!!!");
            ReportManager.getInstance().postResult(resultListener, 2203, "Database error!!!", notifyId);
        }

        return rowId;
    }


    @Override
    public void onSetupCompleteChanged(boolean isSetupComplete) {
        String strLog = StringUtils.concat("onUserSetupComplete:", isSetupComplete);
        Logger2.info(TAG, strLog);
        if (isSetupComplete) {
            UserSetupCompleteObserver.getInstance().removeListener(this);
            PushEngineProxy.getInstance().completedTheBootState();
        }
    }

    @Override
    public void onTimeout(long finalDelayTime) {
        String strLog = StringUtils.concat("onTimeUp finalDelayTime:", finalDelayTime);
        Logger2.info(TAG, strLog);
        long clearPushDate = PushInfoStore.getInstance().getLong("clearPushMessageDate", 0L);
        long todayStamp = DateUtils.getTodayStamp();
        if (clearPushDate == todayStamp) {
            //当天已经清除过
            return;
        }

        final long beforeDis = DateUtils.getTimeBeforeDays(30);
        if (beforeDis <= 0) {
            return;
        }
        PushInfoStore.getInstance().putLong("clearPushMessageDate", todayStamp);

        synchronized (FakeNotificationManager.class) {
            String selection = StringUtils.concat("showTime", "<?");
            String[] args = new String[]{String.valueOf(beforeDis)};
            messageDbHelper.deletePush(selection, args);
        }
    }

    @Override
    public void onAlarm(long messageId, int notifyUserId, int userId) {
        Logger2.trace(TAG,"onNoClearTimeCompleted messageId ",messageId," userId ",userId);
        IPushInterface.Message message = PushEngineProxy.getInstance().getNotifyMessage(String.valueOf(messageId), userId);
        if (message != null) {
            Logger2.trace(TAG,"onNoClearTimeCompleted notifyMessage notifyId",message.getNotifyId());
            // Both channel types are set to 0, so the re-show does not reuse the channel types
            // from the first display.
            message.setCustomChannelType(0);
            message.setChannelType(0);
            // The notification id from the alarm replaces the message's own, so the re-show
            // updates the notification the alarm was set for.
            message.setNotifyId(notifyUserId);
            showNotify(message, null);
        }
        // The rest only logs how long the no-clear period actually lasted, from the start time
        // saved under the composite key.
        String compositeKey = NoClearAlarmManager.getInstance().buildCompositeKey(userId, messageId);
        long startTime = PushInfoStore.getInstance().getLong("start_time" + compositeKey, 0L);
        long time = System.currentTimeMillis();
        Logger2.trace(TAG,"onNoClearTimeCompleted noClearTime ",PushInfoStore.getInstance().getLong("no_clear_time" + compositeKey, 0L)," realNoClearTime ",time - startTime);
    }

    /**
     * True when a record exists for this package, user and notification id, meaning a new message
     * with this id replaces one already shown; a query error counts as false. showNotifyInternal
     * uses it to choose between a fresh badge and the cover-message flag.
     */
    private boolean isNotifyIdExist(int userId, int notifyId, String packageName) {
        boolean result;
        synchronized (FakeNotificationManager.class) {
            Cursor cursor = null;
            try {
                String selection = StringUtils.concat("pkg", "=? AND ", "userId", "=? AND ", "notificationId", "=?");
                String[] selectionArgs = new String[]{packageName, String.valueOf(userId), String.valueOf(notifyId)};
                cursor = messageDbHelper.queryPush(null, selection, selectionArgs, null);
                // 有notifyId存在
                result = cursor != null && cursor.getCount() != 0;
            } catch (Exception e) {
                Logger2.logException(TAG, e);
                result = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        String strLog = StringUtils.concat("checkIsNotifyIdExist:", result);
        Logger2.info(TAG, strLog);
        return result;
    }

    /**
     * Hashes each bitmap and returns true at the first hash already shown today, clearing
     * pendingHashes. Otherwise it adds every hash to pendingHashes, to be committed after the
     * post. The day test divides both times by 86,400,000 ms (whole UTC days since epoch). For
     * example, lastBigPicTime 0 is day 0, which never equals today, so the cache is dropped in
     * memory and in PushInfoStore before comparing.
     */
    private boolean isBitmapRepeat(List<Bitmap> bitmaps) {
        boolean isSameDay = System.currentTimeMillis() / (1000 * 60 * 60 * 24) == lastBigPicTime / (1000 * 60 * 60 * 24);
        Logger2.info(TAG,StringUtils.concat("isSameDay:",isSameDay));
        if (!isSameDay) {
            sha256Hashes.clear();
            PushInfoStore.getInstance().remove(SHA256CACHE);
        }
        for (Bitmap bitmap: bitmaps) {
            String sha256 = DecodeUtils.hashBitmap(bitmap);
            if (sha256Hashes != null && sha256Hashes.contains(sha256)) {
                Logger2.info(TAG,"bitmap repeat");
                pendingHashes.clear();
                return true;
            }
            pendingHashes.add(sha256);
        }
        return false;
    }

    /**
     * Holder class loaded on the first getInstance call; JVM class initialization creates the
     * single instance lazily and once, even when several threads call at the same time.
     */
    private static class SingletonHolder {
        private static final FakeNotificationManager instance = new FakeNotificationManager();
    }

    public static FakeNotificationManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns false without calling the delegate for an empty package or the literal text "null";
     * true means only that the cancel call did not throw.
     */
    public boolean cancelNotify(String packageName, String tag, int notifyId, int userId) {
        boolean isOK = false;
        Logger2.info(TAG, StringUtils.concat("cancelNotify packageName:",packageName,", tag:",tag,", notifyId:",notifyId,", userId:",userId));
        if (TextUtils.isEmpty(packageName) || "null".equals(packageName)) {
            return isOK;
        }
        try {
            notifier.cancelNotificationWithTag(packageName, tag, notifyId, userId);
            isOK = true;
        } catch (Exception e) {
            Logger2.logException(TAG, e);
        }
        return isOK;
    }

    /**
     * Returns null for an empty URL and otherwise whatever the image loader returns for it;
     * showNotifyInternal falls back to other icon sources when the result is null.
     */
    public Bitmap loadReplaceIconBitmap(String replaceIconUrl) {
        if (!TextUtils.isEmpty(replaceIconUrl)) {
            Logger2.debug(TAG, StringUtils.concat("checkReplaceIconUrl imageUrl ", replaceIconUrl));
            return ImageLoader.getInstance().loadBitmap(replaceIconUrl, null);
        }
        return null;
    }

    /**
     * Forgets all picture hashes in memory and in PushInfoStore. Resetting lastBigPicTime to 0
     * makes the next isBitmapRepeat treat the current time as a new day.
     */
    public void clearSha256Cache() {
        if (sha256Hashes != null) {
            sha256Hashes.clear();
        }
        lastBigPicTime = 0L;
        PushInfoStore.getInstance().remove(SHA256CACHE);
        PushInfoStore.getInstance().remove(LASTBIGPICTIMEMILLIS);
    }

    /**
     * Deletes every record for this message id and user under the database lock, without touching
     * any posted notification.
     */
    public void deleteMessageById(long messageId, int userId) {
        synchronized (FakeNotificationManager.class) {
            String selection = StringUtils.concat("messageId", "=? AND ","userId", "=?");
            String[] args = new String[]{String.valueOf(messageId), String.valueOf(userId)};
            messageDbHelper.deletePush(selection, args);
        }
    }

    /**
     * Must run before messages are shown. It registers the alarm listeners, the locale receiver
     * and the statistics, and waits for user setup when needed. It restores the hash cache and
     * last-picture time, and reads the style-support flag; until then the flag stays false.
     */
    public void init() {
        PublicAlarm.getInstance().register(noClearAlarmListener, 28800000L, null);
        AlarmManagerHelper.getInstance().register("vivo.push.no_clear_alarm", noClearAlarmListener);

        FakeNotifyChannelManager.getInstance().registerLocaleReceiver();
        ReportManager.getInstance().initAbeStats(context);

        if (!DeviceUtils.isUserSetupComplete()) {
            UserSetupCompleteObserver.getInstance().addListener(this, null);
        }
        // The hashes are stored as a set, so the restored list has no duplicates and its order is
        // not kept.
        Set<String> set = PushInfoStore.getInstance().getStringSet(SHA256CACHE, new HashSet<>());
        sha256Hashes = new ArrayList<>(set);
        lastBigPicTime = PushInfoStore.getInstance().getLong(LASTBIGPICTIMEMILLIS, 0);

        mIsSupportOriginOS6Func = DeviceUtils.isSupportVivoNotificationStyle();
        Logger2.debugValue(TAG,"init: mIsSupportOriginOS6Func=", mIsSupportOriginOS6Func);
    }

    /**
     * Entry point for showing a message, and every outcome is reported through resultListener.
     * Null gives 2201 with notify id -1. A hybrid message reports success 0 and shows nothing.
     * Support level below 1 gives 2103, an app not installed for the user 2202, and a disabled app
     * switch 2200. Empty title and content give 2140 except for ranking lists. Messages that are
     * not app-fake messages give 2201. Passing messages go to showNotifyInternal on a worker
     * thread, after their images download when any URL is present.
     */
    public void showNotify(final IPushInterface.Message message, final IPushInterface.HandleResultListener resultListener) {
        if (message == null) {
            Logger2.error(TAG, "Message is null!!!");
            ReportManager.getInstance().postResult(resultListener, 2201, "Message is null!!!", -1);
            return;
        }

        final int notifyId = message.getNotifyId();
        if (message.isReactMsg()) {
            Logger2.debug(TAG, "This is hybrid message.So nothing to do.Return success");
            ReportManager.getInstance().postResult(resultListener, 0, "This is hybrid message.So nothing to do.Return success", notifyId);
            return;
        }
        Logger2.debug(TAG, StringUtils.concat("showNotify messageId:", message.getMessageId(), " notifyId:", notifyId));

        // 判断当前手机是否支持点睛
        if (DeviceUtils.getNotificationSupportLevel() < 1) {
            Logger2.error(TAG, "This software is not support fake notify!!!");
            ReportManager.getInstance().postResult(resultListener, 2103, "This software is not support fake notify!!!", notifyId);
            return;
        }

        final String packageName = message.getPackageName();
        final int userId = message.getUserId();
        AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(userId, packageName);
        if (appInfo == null) {
            String errorLog = StringUtils.concat("This app is not install!!! Package name:", packageName);
            Logger2.error(TAG, errorLog);
            ReportManager.getInstance().postResult(resultListener, 2202, errorLog, notifyId);
            return;
        }

        boolean isActiveApp = message.isActiveApp();
        boolean isAppActivated = message.isAppActivated();
        boolean isExpandDisplay = message.isExpandDisplay();
        boolean isPreNotification = DeviceUtils.isInNotificationWhitelist();
        Logger2.info(TAG, StringUtils.concat("isActiveApp:", isActiveApp, " isAppActivated:", isAppActivated, " isExpandDisplay:", isExpandDisplay, " isPreNotification:", isPreNotification));
        AppInfo areAppInfo;
        // App-recommendation path: for an active but not yet activated app on a whitelisted
        // device, the message is re-addressed to the substitute package. That package must be
        // installed (else 2254) and have notifications enabled (else 2255). Its title (only when
        // the title is shown) and content are replaced with the Ard values, while the local
        // packageName still holds the original target.
        if (isActiveApp && !isAppActivated && isPreNotification) {
            //用户未激活、并且预装APP白名单里面的，判断用户是否关闭了应用推荐
            String logMsg = StringUtils.concat("Is app recommendation msg.Target app is:", packageName);
            Logger2.trace(logMsg);
            areAppInfo = AppInfoManager.getInstance().getAppInfo(AppUtils.getMyUserId(), "com.vivo.are");
            if (areAppInfo == null) {
                String errorLog = StringUtils.concat("This are is not install!!! Target package name:", "com.vivo.are");
                Logger2.error(TAG, errorLog);
                ReportManager.getInstance().postResult(resultListener, 2254, errorLog, notifyId);
                return;
            } else {
                if (!notifier.areNotificationsEnabled("com.vivo.are", areAppInfo.getUid())) {
                    String errorLog = "The are statusBar switch is Close!!!";
                    Logger2.error(TAG, errorLog);
                    ReportManager.getInstance().postResult(resultListener, 2255, errorLog, notifyId);
                    return;
                }
            }

            message.setPackageName("com.vivo.are");
            if (message.isShowTitle()) {
                message.setNoticeTitile(message.getArdTitle());
            }
            message.setNoticeContent(message.getArdContent());
        } else {
            if (!notifier.areNotificationsEnabled(packageName, appInfo.getUid())) {
                String errorLog = "The app statusBar switch is Close!!!";
                Logger2.error(TAG, errorLog);
                ReportManager.getInstance().postResult(resultListener, 2200, errorLog, notifyId);
                return;
            }
            // Null here tells the channel manager this is not a recommendation message.
            areAppInfo = null;
        }

        // Typed after any rewrite, so the title and content check below sees the replacement text.
        MessageType type = getMessageType(message);
        Logger2.debugValue(TAG, "messageType = ", type);

        if (TextUtils.isEmpty(message.getNoticeTitile()) && TextUtils.isEmpty(message.getNoticeContent())) {
            if (type != MessageType.RANKING_LIST) {
                String errorLog = "NoticeTitle and NoticeContent is null!!!";
                Logger2.error(TAG, errorLog);
                ReportManager.getInstance().postResult(resultListener, 2140, errorLog, notifyId);
                return;
            }
        }

        if (message.isAppFakeMsg()) {
            String realChannelId = null;
            // Channels are resolved only on API 26+; below that channelId stays null,
            // getRealChannelId gives -1, and showNotifyInternal skips the badge logic.
            if (Build.VERSION.SDK_INT >= 26) {
                realChannelId = FakeNotifyChannelManager.getInstance()
                        .getChannelStandardId(appInfo, areAppInfo, message, resultListener);
                if (TextUtils.isEmpty(realChannelId)) {
                    // A null listener means an alarm re-show; with no one to report to, a failed
                    // channel lookup only clears that message's alarm state.
                    if (resultListener == null) {
                        Logger2.debug(TAG, "onNoClearTimeCompleted clearAlarmState-========");
                        NoClearAlarmManager.getInstance().clearAlarm(userId, message.getMessageId());
                    } else {
                        Logger2.error(TAG, "get channel failed!!!");
                        ReportManager.getInstance().postResult(resultListener, 2206, "get channel failed!!!", notifyId);
                    }
                    return;
                }
                // A closed channel returns here without any report from this method.
                if ("CHANNEL_CLOSED".equals(realChannelId)) {
                    return;
                }
            }

            // 有IconImageBitmap时不再下载图标
            final Bitmap fIconImageBitmap = message.getIconImageBitmap();
            String iconImageUrl = "";
            if (fIconImageBitmap == null) {
                iconImageUrl = message.getIconImageUrl();
            }
            final String channelId = realChannelId;
            String coverImageUrl = message.getCoverImageUrl();
            final String purePicUrl = message.getPurePicUrl();
            final String midPicUrl = message.getMidPictureUrl();
            final MessageType messageType = type;
            // With no image URL at all, the notification is built at once on the common pool, with
            // a null bitmap map.
            if (TextUtils.isEmpty(iconImageUrl) && TextUtils.isEmpty(coverImageUrl) && TextUtils.isEmpty(purePicUrl) && TextUtils.isEmpty(midPicUrl)) {
                ThreadPools.runOnCommonThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        showNotifyInternal(message, userId, resultListener, null, packageName, channelId, messageType, fIconImageBitmap);
                    }
                });
                return;
            }

            // 加载完图片后显示通知
            AsyncTask<String, Void, Map<Integer, Bitmap>> task = new BitmapLoadTask(new BitmapLoadCallback() {
                @Override
                public void onBitmapLoaded(final Map<Integer, Bitmap> bitmapMap,
                                           final long imageSize, final String imageUrl) {
                    ThreadPools.runOnCommonThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            boolean isBitmapExist = false;
                            // The repeat check runs only when the message asks for it and a
                            // listener exists, so an alarm re-show is never rejected. Only the
                            // bitmap under key 1 is hashed; a repeat reports 2217 and posts
                            // nothing.
                            if(message.isNeedCheckBitmapMd5() && resultListener != null){
                                List<Bitmap> bitmaps = new ArrayList<>();
                                bitmaps.add(bitmapMap.get(1));
                                isBitmapExist = isBitmapRepeat(bitmaps);
                            }
                            if (isBitmapExist) {
                                Logger2.info(TAG, "picture md5 exist");
                                ReportManager.getInstance().postResultWithExtras(resultListener,
                                        2217,
                                        "picture md5 exist", notifyId,
                                        message.getCustomChannelType(), getRealChannelId(channelId),message.hasCustomChannel());
                            } else {
                                showNotifyInternal(message, userId, resultListener, bitmapMap, packageName, channelId, messageType, fIconImageBitmap);
                            }
                        }
                    });

                    // The package is read when the callback runs, so a recommendation message is
                    // counted under the substitute package; nothing is counted for an empty
                    // package, a zero size or an empty URL.
                    final String localPkg = message.getPackageName();
                    if (!TextUtils.isEmpty(localPkg) && imageSize > 0
                            && !TextUtils.isEmpty(imageUrl)) {
                        // 独立子线程更新流量统计
                        ThreadPools.runOnPushEngineSingleThread(new Runnable() {
                            @Override
                            public void run() {
                                FlowAnalysisManager.getInstance().updateFlow(localPkg,
                                        userId, imageSize, FlowDataManager.getInstance().getNetworkType(context));
                            }
                        });
                    }
                }

            });
            // When the middle-picture URL equals the cover URL, the cover slot is blanked before
            // execution so the same image is not downloaded twice.
            if (!TextUtils.isEmpty(midPicUrl) && midPicUrl.equals(coverImageUrl)) {
                Logger2.debug(TAG, "midPicUrl equals coverUrl");
                coverImageUrl = "";
            }
            // The loader receives four URLs in a fixed order, and an empty string means that slot
            // is skipped.
            task.executeOnExecutor(ThreadPools.getDownloadExecutor(), iconImageUrl, coverImageUrl,
                    purePicUrl, midPicUrl);

        } else {
            String strLog2 = "Message error!!!";
            Logger2.error(TAG, strLog2);
            ReportManager.getInstance().postResult(resultListener, 2201, strLog2, notifyId);
        }
    }

    /**
     * Builds, records and posts one notification. A null resultListener marks an alarm re-show.
     * targetApp is the original target package, while the package read from the message may be the
     * substitute one. Success and each failure are reported with their own codes. For a re-show,
     * the finally block always clears the alarm state, whatever the outcome.
     */
    private void showNotifyInternal(final IPushInterface.Message message, final int userId,
                                    final IPushInterface.HandleResultListener resultListener,
                                    Map<Integer, Bitmap> bitmapMap, final String targetApp,
                                    final String channelId, MessageType type, Bitmap fIconImageBitmap) {
        final boolean isNoClearAlarmReshow = resultListener == null;
        // A positive no-clear time marks a notification that cannot be cleared for a while; it is
        // stored in extras multiplied by 1000, so for example 30 becomes 30000.
        int noClearTime = message.getNoClearTime();
        final boolean isNoClearNotify = noClearTime > 0;
        final long messageId = message.getMessageId();
        final int notifyId = message.getNotifyId();
        int messageChannel = message.getChannelType();
        final String packageName = message.getPackageName();

        String allLog = StringUtils.concat("showNotify packageName:", packageName, " targetUserId:", userId, " notifyId ", notifyId, " isNoClearNotify:", isNoClearNotify, " noClearTime:", noClearTime);
        Logger2.info(TAG, allLog);

        try {
            // The app is looked up again for the message's package and user, because the package
            // may have changed since showNotify; a missing app reports 2202 with targetApp.
            AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(userId, packageName);
            if (appInfo != null) {
                Bundle bd = new Bundle();
                bd.putString("channel_id", "GENERAL");
                final Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= 26) {
                    Logger2.info(TAG, StringUtils.concat("channelType:", messageChannel, " realChannelId:", channelId));
                    if (message.hasCustomChannel()) {
                        int customChannelType = message.getCustomChannelType();
                        Logger2.info(TAG, StringUtils.concat("channelType:",messageChannel," customChannelType:",customChannelType," realChannelId:",channelId));
                    }
                    // Apart from the built-in push channel, the resolved channel must still exist
                    // for the app; otherwise 2122 is reported and nothing is posted.
                    if (!"vivo_push_channel".equals(channelId) && FakeNotifyChannelManager.getInstance().findChannel(packageName, appInfo.getUid(), channelId) == null) {
                        String log = StringUtils.concat("can't find this channel:", channelId);
                        Logger2.error(TAG, log);
                        ReportManager.getInstance().postResultWithExtras(resultListener, 2122, log, notifyId,
                                message.getCustomChannelType(), getRealChannelId(channelId),message.hasCustomChannel());
                        return;
                    }

                    bd.putString("channel_id", channelId);
                    builder = (Notification.Builder) ReflectUtils.newInstanceWithArgs(
                            "android.app.Notification$Builder", new Class[]{Context.class, String.class}, new Object[]{context, channelId});

                    // Works out the auto-dismiss timeout. A re-show uses the saved clear_time
                    // minus the saved no_clear_time, for example 60000 minus 20000 gives 40000. A
                    // first show starts from the engine's time when its switch is on and the
                    // channel type is 0, lets a positive message clear time override that, and
                    // saves the result for no-clear messages so the re-show can compute the
                    // remainder.
                    String compositeKey = NoClearAlarmManager.getInstance().buildCompositeKey(userId, messageId);
                    long clearTime = 0;
                    Logger2.debug(TAG, StringUtils.concat("key:",compositeKey," clearTime:",clearTime));
                    if (isNoClearAlarmReshow) {
                        long time = PushInfoStore.getInstance().getLong("clear_time" + compositeKey, 0L);
                        long nocleartime = PushInfoStore.getInstance().getLong("no_clear_time" + compositeKey, 0L);
                        Logger2.debug(TAG, StringUtils.concat("noClearTime:",nocleartime," clearTime:",time));
                        clearTime = time - nocleartime;
                    } else {
                        if (PushEngineProxy.getInstance().isOMVPSwitchOn()) {
                            if (messageChannel == 0) {
                                clearTime = PushEngineProxy.getInstance().getOMVPTime();
                            }
                        }
                        if (message.getClearTime() > 0) {
                            clearTime = message.getClearTime();
                        }
                        if (isNoClearNotify) {
                            PushInfoStore.getInstance().putLong("clear_time" + compositeKey, clearTime);
                        }
                    }
                    Logger2.debug(TAG, StringUtils.concat("setTimeoutAfter clearTime:",clearTime));
                    if (clearTime > 0) {
                        setNotifyTimeout(builder, clearTime);
                    }
                } else {
                    // Below API 26 there are no channels, so the priority is set to max and the
                    // notice type picks the alert. Types 2, 3 and 4 apply sound, vibration, or
                    // both, but only in normal ringer mode; type 4 still vibrates in vibrate mode.
                    // The pattern waits 0 ms, vibrates 100, pauses 200 and vibrates 300.
                    builder = new Notification.Builder(context);
                    builder.setPriority(Notification.PRIORITY_MAX);

                    int ringerMode = audioManager.getRingerMode();
                    int noticeType = message.getNoticeType();
                    switch (noticeType) {
                        case 2: {
                            //铃声提示
                            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                builder.setDefaults(Notification.DEFAULT_SOUND);
                            }
                        }
                        break;
                        case 3: {
                            //震动提示
                            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                builder.setDefaults(Notification.DEFAULT_VIBRATE);
                                long[] pattern = {0, 100, 200, 300};
                                builder.setVibrate(pattern);
                            }
                        }
                        break;
                        case 4: {
                            //铃声加震动提示
                            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                                long[] pattern = {0, 100, 200, 300};
                                builder.setVibrate(pattern);
                            } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                                builder.setDefaults(Notification.DEFAULT_VIBRATE);
                                long[] pattern = {0, 100, 200, 300};
                                builder.setVibrate(pattern);
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }

                // 设置默认跳转的包名
                if (!"com.vivo.are".equals(packageName)) {
                    bd.putString("targetApp", targetApp);
                }

                bd.putString("override_pkgname", packageName);
                bd.putLong("pushId", messageId);
                bd.putInt("click_report", message.getClickReport());
                bd.putInt("sysUserId", userId);

                //真实icon的bitmap
                Bitmap bitmap = loadReplaceIconBitmap(message.getReplaceIconUrl());
                boolean useDefaultIcon = false;
                if (bitmap == null) {
                    bitmap = getSpecialIconBitmap(message);
                }
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), appInfo.getIconId());
                    //使用appIcon作为小图icon
                    useDefaultIcon = true;
                }

                // Small icon: the substitute package uses a drawable of this service found by
                // name. System apps use the message's small-icon resource from their own package.
                // Ranking lists from other apps use the chosen bitmap. Everything else uses the
                // app's icon from its own package.
                Icon icon;
                if ("com.vivo.are".equals(packageName)) {
                    int ic_apprecommendation = context.getResources().getIdentifier("ic_apprecommendation", "drawable", "com.vivo.pushservice");
                    builder.setSmallIcon(ic_apprecommendation);
                    icon = Icon.createWithResource(context, ic_apprecommendation);
                    bd.putInt("vivo.summaryIconRes", appInfo.getIconId());
                } else {
                    if (appInfo.isSystemFlag()) {
                        icon = Icon.createWithResource(packageName, message.getSmallIcon());
                        builder.setSmallIcon(icon);
                        if (Build.VERSION.SDK_INT >= 26) {
                            bd.putInt("vivo.summaryIconRes", message.getNotifyIcon());
                        }
                    } else {
                        if (type == MessageType.RANKING_LIST) {
                            if (bitmap != null) {
                                icon = Icon.createWithBitmap(bitmap);
                                builder.setSmallIcon(icon);
                            } else {
                                icon = Icon.createWithResource(packageName, appInfo.getIconId());
                                builder.setSmallIcon(icon);
                                bd.putInt("vivo.summaryIconRes", appInfo.getIconId());
                            }
                        } else {
                            icon = Icon.createWithResource(packageName, appInfo.getIconId());
                            builder.setSmallIcon(icon);
                        }
                    }
                }

                // Whichever bitmap was chosen is always attached in the extras, separate from the
                // small icon.
                if (bitmap != null) {
                    bd.putParcelable("vivo.summaryIconResBitmap", bitmap);
                }

                // Badge logic runs only when the channel maps to a known type. A fresh badge needs
                // badge type 1 or 2, support for the channel type, and no existing record for this
                // notification id. Type 2 also passes the count. For a replaced notification id
                // the cover-message flag is set instead. The result decides the showbadge value
                // passed to insertNewMessage.
                int badgeType = message.getBadgeType();
                boolean isBadgeType = badgeType == 1 || badgeType == 2;
                int channelType = getRealChannelId(channelId);

                boolean isShowBadge = false;
                if (channelType != -1) {
                    boolean isBadgeSupported = AppBadgeUtils.isBadgeSupported(channelType);
                    boolean isExist = isNotifyIdExist(userId, notifyId, packageName);
                    isShowBadge = isBadgeType && isBadgeSupported && !isExist;

                    Logger2.info(TAG, StringUtils.concat("realShowBadge:", isShowBadge));
                    if (isShowBadge) {
                        bd.putBoolean("isShowBadge", isShowBadge);
                        if (badgeType == 2) {
                            bd.putInt("showBadgeNum", message.getBadgeNum());
                        }
                    } else if (isBadgeType && isBadgeSupported) {
                        bd.putBoolean("isCoverMsg", true);
                    }
                }
                bd.putBoolean("custom_always_expand", message.isExpandDisplay());

                // With style support, the message group id is used as it is; without it, an empty
                // id becomes the default push group.
                boolean isGroupPresentation = message.isGroupPresentation();
                Logger2.trace(TAG, "isGroupPresentation:",isGroupPresentation);
                if (isGroupPresentation) {
                    if (mIsSupportOriginOS6Func) {
                        builder.setGroup(message.getGroupId());
                    } else {
                        String groupId = message.getGroupId();
                        Logger2.info(TAG, StringUtils.concat("groupId:", groupId));
                        if (TextUtils.isEmpty(groupId)) {
                            groupId = "com.vivo.pushservice.notification.push.group";
                        }
                        builder.setGroup(groupId);
                    }
                }
                // No-clear and re-shown notifications are put in a group named after the message
                // id, overriding any earlier group; this is the group sendGroupHead(…, true)
                // summarizes.
                if (isNoClearNotify || isNoClearAlarmReshow) {
                    // 不消失通知按messageId单独分组
                    builder.setGroup(String.valueOf(messageId));
                }

                // Display type in extras: 1 for show-outside. Message-box messages and messages
                // for apps not alive get 4 and the less-important group when the showed-outside
                // state is not 2 and the message is ungrouped, otherwise 1. This overrides the
                // groups set above.
                if (DeviceUtils.isPushVersion4OrAbove() ) {
                    boolean isAppAlive = AppAliveChecker.isAppAlive(packageName);
                    int notifyShowOutsideType = DeviceUtils.getVivoPushShowedOutsideState();
                    Logger2.info(TAG, StringUtils.concat(packageName, " isAlive:", isAppAlive, " notifyShowOutsideType:", notifyShowOutsideType));
                    if (message.isNoticeShowOutside()) {
                        //“显示通知”
                        bd.putInt("displayType", 1);
                    } else if (message.isNoticeShowInMsgBox()) {
                        if (notifyShowOutsideType != 2 && !isGroupPresentation) {
                            builder.setGroup("com.vivo.pushservice.notification.lessimportant");
                            bd.putInt("displayType", 4);
                        } else {
                            bd.putInt("displayType", 1);
                        }
                    } else {
                        if (!isAppAlive && notifyShowOutsideType != 2 && !isGroupPresentation) {
                            builder.setGroup("com.vivo.pushservice.notification.lessimportant");
                            bd.putInt("displayType", 4);
                        } else {
                            bd.putInt("displayType", 1);
                        }
                    }
                }
                builder.setAutoCancel(true);
                builder.setExtras(bd);

                String noticeTitile = message.getNoticeTitile();
                String noticeContent = message.getNoticeContent();
                // The ticker is always set to the content, while the title and content text are
                // set only when non-empty, since showNotify allowed ranking lists with both empty.
                builder.setTicker(noticeContent);
                if (!TextUtils.isEmpty(noticeTitile)) {
                    builder.setContentTitle(noticeTitile);
                }
                if (message.isHasSubtitle()) {
                    builder.setSubText(message.getSubtitle());
                }
                if (!TextUtils.isEmpty(noticeContent)) {
                    builder.setContentText(noticeContent);
                }

                builder.setOngoing(false);//允许被“全部清除”通知消除

                boolean isShowTime = message.isIsShowTime();
                Logger2.trace(TAG, "isShowTime:",isShowTime);
                builder.setShowWhen(isShowTime);

                // A send time of 0 becomes now. A re-show prefers the time saved under the
                // composite key, and a first no-clear show saves it. For example, a message first
                // shown with send time 0 stores now, and the re-show keeps that same time.
                if (isShowTime) {
                    long sendTime = message.getSendTime();
                    sendTime = sendTime == 0 ? System.currentTimeMillis() : sendTime;
                    String compositeKey = NoClearAlarmManager.getInstance().buildCompositeKey(userId, messageId);
                    if (isNoClearAlarmReshow) {
                        long spSendTime = PushInfoStore.getInstance().getLong("notification_show_time" + compositeKey, 0L);
                        Logger2.debugValue(TAG,"spShowTime:", spSendTime);
                        sendTime = spSendTime != 0L ? spSendTime : sendTime;
                    } else {
                        if (isNoClearNotify) {
                            PushInfoStore.getInstance().putLong("notification_show_time" + compositeKey, sendTime);
                        }
                    }
                    Logger2.trace(TAG, "sendTime:",sendTime);
                    builder.setWhen(sendTime);
                }

                // Only first shows of no-clear notifications on API 30+ get FLAG_NO_CLEAR and
                // alert-once. The re-show posted after the alarm lacks the flag, so it can be
                // cleared normally.
                if (Build.VERSION.SDK_INT >= 30 && isNoClearNotify && !isNoClearAlarmReshow) {
                    Logger2.info(TAG, "setFlag: FLAG_NO_CLEAR true");
                    builder.setOnlyAlertOnce(true);
                    builder.setFlag(Notification.FLAG_NO_CLEAR, true);
                    bd.putLong("noClearTime", noClearTime * 1000L);
                }

                PendingIntent pendingIntent = message.getContentIntent();
                builder.setContentIntent(pendingIntent);
                if (fIconImageBitmap != null) {
                    // 使用IconImageBitmap作为大图标
                    builder.setLargeIcon(fIconImageBitmap);
                }

                // MultiStyleHelper applies the style for the type; when it returns false, this
                // method neither posts nor reports anything more.
                if (MultiStyleHelper.getInstance().buildStyle(message, resultListener, bitmapMap, type, builder)) {

                    List<NotificationButton> actions = message.getButtons();
                    // Buttons are added only when there are at most three. Each needs a non-empty
                    // name and a pending intent, and all share the app icon; on API 23 and below
                    // that icon resource has an empty package name.
                    if (actions != null && actions.size() <= 3) {
                        Icon actionIcon = null;
                        if (Build.VERSION.SDK_INT <= 23) {
                            actionIcon = Icon.createWithResource("", appInfo.getIconId());
                        } else {
                            actionIcon = Icon.createWithResource(packageName, appInfo.getIconId());
                        }
                        if (actionIcon != null){
                            for (NotificationButton nb : actions) {
                                if (nb != null) {
                                    String btnName = nb.getBtnName();
                                    PendingIntent actionPendingIntent = nb.getPendingIntent();
                                    if (!TextUtils.isEmpty(btnName) && actionPendingIntent != null) {
                                        Notification.Action action = new Notification.Action.Builder(actionIcon, btnName, actionPendingIntent).build();
                                        builder.addAction(action);
                                        String strLog0 = StringUtils.concat("addAction btnName:", btnName);
                                        Logger2.info(TAG, strLog0);
                                    }
                                }
                            }
                        }
                    }

                    Notification notification = builder.build();
                    //判断小图标是否设置上了
                    if (notification.getSmallIcon() != null) {

                        // Recorded before posting; -1 (already reported inside insertNewMessage)
                        // stops the post, and a re-show always gets 0.
                        long coverMsgId = insertNewMessage(packageName, messageId, userId, notifyId, isShowBadge ? 1 : 0, message.isTestMsg(), resultListener, isNoClearAlarmReshow);
                        String strLog8 = StringUtils.concat("insertNewMessage coverMsgId:", Long.toString(coverMsgId), " isTestMsg ", message.isTestMsg());

                        Logger2.info(TAG, strLog8);

                        if (coverMsgId != -1) {
                            // setNotifyStyle may already have posted a group head; the message is
                            // then posted, and with style support no-clear and re-shown messages
                            // get an only-alert-once head on their message-id group, while grouped
                            // ones get a head on their own group.
                            if (setNotifyStyle(notification, message, icon, type)) {
                                notifier.notifyAsUser(null, notifyId, notification, userId);
                                if (mIsSupportOriginOS6Func) {
                                    if (isNoClearNotify || isNoClearAlarmReshow) {
                                        sendGroupHead(message, true, icon);
                                    } else {
                                        if (isGroupPresentation) {
                                            sendGroupHead(message, false, icon);
                                        }
                                    }
                                }
                                // Picture hashes from isBitmapRepeat become permanent only here,
                                // after a successful post; the cache and its timestamp are
                                // persisted together so the same-day test stays consistent after a
                                // restart.
                                if (pendingHashes != null) {
                                    if (pendingHashes.size() > 0) {
                                        sha256Hashes.addAll(pendingHashes);
                                        lastBigPicTime = System.currentTimeMillis();
                                        PushInfoStore.getInstance().putStringSet(SHA256CACHE, new HashSet<>(sha256Hashes));
                                        PushInfoStore.getInstance().putLong(LASTBIGPICTIMEMILLIS, lastBigPicTime);
                                        pendingHashes.clear();
                                    }
                                }

                                // Custom-channel messages report the requested and the actual
                                // channel type next to coverMsgId and useDefaultIcon; other
                                // messages report without the channel details.
                                if (message.hasCustomChannel()) {
                                    int customChannelType = message.getCustomChannelType();
                                    channelType = getRealChannelId(channelId);
                                    String strLog3 = StringUtils.concat("Show notify success messageId:", messageId, " packageName:", packageName, " notifyId:", notifyId, " targetChannel:", customChannelType, " realChannel:", channelType);
                                    Logger2.info(TAG, strLog3);
                                    ReportManager.getInstance().postResultFull(resultListener, 0, strLog3, notifyId, coverMsgId, customChannelType, channelType, useDefaultIcon);
                                } else {
                                    String strLog4 = StringUtils.concat("Show notify success messageId:", messageId, " packageName:", packageName, " notifyId:", notifyId);
                                    Logger2.info(TAG, strLog4);
                                    ReportManager.getInstance().postResultWithFlag(resultListener, 0, strLog4, notifyId, coverMsgId, useDefaultIcon);
                                }

                            } else {
                                String strLog5 = "setNotifyStyle error!!!";
                                Logger2.error(TAG, strLog5);
                                ReportManager.getInstance().postResultWithExtras(resultListener, 2203, strLog5, notifyId,
                                        message.getCustomChannelType(), getRealChannelId(channelId),message.hasCustomChannel());
                            }
                        }
                    } else {
                        String strLog6 = "The icon isn't set. Notify display failed!!!";
                        Logger2.error(TAG, strLog6);
                        ReportManager.getInstance().postResultWithExtras(resultListener, 2204, strLog6, notifyId,
                                message.getCustomChannelType(), getRealChannelId(channelId),message.hasCustomChannel());
                    }
                }
            } else {
                String strLog7 = StringUtils.concat("This app is not install!!! Package name:", targetApp);
                Logger2.error(TAG, strLog7);
                ReportManager.getInstance().postResultWithExtras(resultListener, 2202, strLog7, notifyId,
                        message.getCustomChannelType(), getRealChannelId(channelId),message.hasCustomChannel());
            }
        } catch (Exception e) {
            // Any exception from building or posting, including reflection failures, is reported
            // as 2122 "System error".
            Logger2.logException(TAG, e);
            String strLog = "System error!!!";
            ReportManager.getInstance().postResultWithExtras(resultListener, 2122, strLog, notifyId,
                    message.getCustomChannelType(), getRealChannelId(channelId),message.hasCustomChannel());
        } finally {
            // Every re-show clears its alarm state here, including after early returns and
            // exceptions, so an alarm leads to at most one re-show attempt.
            if (isNoClearAlarmReshow) {
                Logger2.info(TAG, "onNoClearTimeCompleted clearAlarmState-========");
                NoClearAlarmManager.getInstance().clearAlarm(userId, messageId);
            }
        }
    }


    /**
     * Returns the messageId of the first record for this notification id, user and package, or -1
     * when there is no record, the column is missing or the query fails.
     */
    public long findMessageIdByNotifyId(int notifyId, int userId, String packageName) {
        String selection = StringUtils.concat("notificationId", "=? AND ", "userId", "=? AND ", "pkg", "=?");
        String[] selectionArgs = new String[]{String.valueOf(notifyId), String.valueOf(userId), packageName};
        long messageId = -1;

        synchronized (FakeNotificationManager.class) {
            try (Cursor cursor = messageDbHelper.queryPush(null, selection, selectionArgs, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int messageIdColumnIndex = cursor.getColumnIndex("messageId");
                    if (messageIdColumnIndex >= 0) {
                        messageId = cursor.getLong(messageIdColumnIndex);
                    }
                }
            } catch (SQLException e) {
                Logger2.logError(TAG, "Database error in findMessageIdByNotifyId", e);
            } catch (Exception e) {
                Logger2.logError(TAG, "Unexpected error in findMessageIdByNotifyId", e);
            }
        }

        return messageId;
    }

    /**
     * Returns null unless NotificationListener reports the notification as currently showing;
     * otherwise it always returns an identity, whose message id is -1 when no record matches.
     */
    public MessageIdentity getMessageByNotifyId(int userId, int notifyId, String packageName) {
        if (!NotificationListener.getInstance().isMessageShowing(userId, notifyId, packageName)) {
            return null;
        }

        String selection = StringUtils.concat("notificationId", "=? AND ", "userId", "=? AND ", "pkg", "=?");
        String[] selectionArgs = new String[]{String.valueOf(notifyId), String.valueOf(userId), packageName};
        long messageId = -1;

        synchronized (FakeNotificationManager.class) {
            try (Cursor cursor = messageDbHelper.queryPush(null, selection, selectionArgs, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int messageIdColumnIndex = cursor.getColumnIndex("messageId");
                    if (messageIdColumnIndex >= 0) {
                        messageId = cursor.getLong(messageIdColumnIndex);
                    }
                }
            } catch (SQLException e) {
                Logger2.logError(TAG, "Database error in getMessageByNotifyId", e);
            } catch (Exception e) {
                Logger2.logError(TAG, "Unexpected error in getMessageByNotifyId", e);
            }
        }
        return new MessageIdentity(messageId, userId);
    }

    /**
     * Maps a channel id to a numeric type: "VPushChannel_N" gives N only when splitting on "_"
     * gives exactly two parts and N parses, so "VPushChannel_7" gives 7 but "VPushChannel_7_1"
     * gives -1. The built-in push channel gives 5, "GENERAL" gives 3, and empty or unknown ids
     * give -1.
     */
    public int getRealChannelId(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return -1;
        }

        if (channelId.startsWith("VPushChannel_")) {
            try {
                String[] split = channelId.split("_");
                if (split.length == 2) {
                    return Integer.parseInt(split[1]);
                }
            } catch (Exception e) {
                Logger2.logException(TAG, e);
            }
        } else if ("vivo_push_channel".equals(channelId)) {
            return 5;
        } else if ("GENERAL".equals(channelId)) {
            return 3;
        }

        return -1;
    }

    /**
     * Returns a special small-icon bitmap only when the message asks for icon replacement or has a
     * replace-icon URL. Three icon flags are checked in a fixed order, using one resource set with
     * style support and another without; with no flag set it returns null.
     */
    public Bitmap getSpecialIconBitmap(IPushInterface.Message message) {
        if (message.needReplaceIcon() || !TextUtils.isEmpty(message.getReplaceIconUrl())) {
            //小图标特殊处理

            Resources resources = context.getResources();
            if (mIsSupportOriginOS6Func) {
                if (message.isShowHongBaoIcon()) {
                    return ImageLoader.getInstance().loadResourceBitmap(context, 2131034123);
                } else if (message.isShowShoppingIcon()) {
                    return ImageLoader.getInstance().loadResourceBitmap(context, 2131034125);
                } else if (message.isShowAiTaoBaoIcon()) {
                    return BitmapFactory.decodeResource(resources, 2131034114);
                }
            } else {
                if (message.isShowHongBaoIcon()) {
                    return BitmapFactory.decodeResource(resources, 2131034122);
                } else if (message.isShowShoppingIcon()) {
                    return BitmapFactory.decodeResource(resources, 2131034124);
                } else if (message.isShowAiTaoBaoIcon()) {
                    return BitmapFactory.decodeResource(resources, 2131034113);
                }
            }
        }
        return null;
    }

    /**
     * Cancels the notification recorded for this message and user, and also the fixed-id
     * notification when it was the last push notification for that package. It then deletes every
     * record for the message and returns the result of the first cancel. Rows missing a needed
     * column are skipped; when no usable row exists it returns false and deletes nothing.
     */
    public boolean cancelNotifyByMessageId(long messageId, int userId) {
        Cursor cursor = null;
        try {
            synchronized (FakeNotificationManager.class) {
                String selection = StringUtils.concat("messageId", "=? AND ", "userId", "=?");
                String[] args = new String[]{String.valueOf(messageId), String.valueOf(userId)};
                cursor = messageDbHelper.queryPush(null, selection, args, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int notifyIdIndex = cursor.getColumnIndex("notificationId");
                        int pkgIndex = cursor.getColumnIndex("pkg");
                        int userIdIndex = cursor.getColumnIndex("userId");
                        if (notifyIdIndex < 0 || pkgIndex < 0 || userIdIndex < 0) {
                            continue;
                        }
                        String pkg = cursor.getString(pkgIndex);
                        int notifyUserId = cursor.getInt(userIdIndex);
                        boolean isOK = cancelNotify(pkg, null, cursor.getInt(notifyIdIndex), notifyUserId);
                        if (isOK && NotificationListener.getInstance().isLastPushNotify(notifyUserId, pkg)) {
                            // 同时取消固定ID的通知
                            cancelNotify(pkg, null, 154871022, notifyUserId);
                        }
                        // The delete removes all records matching the message id and user, and the
                        // method returns after the first usable row, so any other rows for the
                        // message are not cancelled here.
                        messageDbHelper.deletePush(selection, args);
                        return isOK;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            Logger2.logException(TAG, e);
            return false;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger2.logException(TAG, e);
                }
            }
        }
    }
}
