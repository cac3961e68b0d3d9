/*
 * Turns notification events described by Bundles into calls on the ReportListener that
 * PushEngineProxy holds, and hands handling results back to HandleResultListener callbacks. Most
 * report methods post their work to the common thread pool and fetch the listener only when the
 * task runs. When the listener is null they log a warning or stay silent and send nothing, and
 * most of them swallow any exception. Many methods accept either one message described by the
 * bundle itself or a list of per-message bundles under "bundle_list_for_vpush", and build one map
 * per message with the same keys. Separately, a static per-package map counts clicks and exposures
 * in three-day windows, is saved to AbeNotifyDao after every change and is pushed once a day to a
 * content provider; initAbeStats must run first, because it enables counting, opens the DAO and
 * registers the four-hourly alarm whose ticks drive that daily sync.
 */
package app.report4;

import app.behavior.UserBehaviorFeatureCollector;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.vivo.external.common.SerializableMap;
import com.vivo.push.IPushInterface;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.pushservice.core.internal.PushEngineProxy;
import com.vivo.pushservice.core.notification.FakeNotifyChannelManager;
import com.vivo.pushservice.core.notification.LiveNotificationManager;
import com.vivo.pushservice.utils.alarm.PublicAlarm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.notify2.AbeNotifyBean;

import app.db.AbeNotifyDao;

import app.push.DependencyManager;

import push.dialog.PushDialog;

import app.config.AppUtils;
import app.config.DeviceUtils;
import app.config.PushContext;

import image.ImageLoader;

import app.util2.ThreadPools;
import app.util2.DateUtils;
import app.util2.StringUtils;
import app.util2.Logger2;

import app.info.AppInfoManager;
import app.notification.NotificationChannelDelegate;
import app.notification.NotificationManagerDelegate;
import push.flow.PushEngineFlowMeter;
import app.report5.FuncReporter;
import push.inquiry.ObmeRixManager;

/**
 * Implements the alarm tick callback so that the periodic alarm registered in initAbeStats can
 * re-run the daily counter sync in updateAbeDb.
 */
public class ReportManager implements PublicAlarm.TickListener {
    private static final String TAG = "ReportManager";
    /**
     * Starts false and is set only by initAbeStats when the metadata check passes; while it is
     * false, recordClick and recordExposure return at once without queuing work, so no counters
     * are kept or saved.
     */
    private boolean abeEnabled;
    /**
     * 3 * 24 * 3600 * 1000 = 259,200,000 ms. It is always compared with differences between
     * start-of-day timestamps, so a window counts as full once a day start lies three whole days
     * after the window's showTime, e.g. showTime at the start of day 0 and an event at the start
     * of day 3.
     */
    private final long windowMillis = 3 * 24 * 3600 * 1000L; // 三天的时长
    /**
     * Start-of-day time of the last daily sync in updateAbeDb; 0 means no sync has run yet, or
     * that a window reset asked for the next call to sync again.
     */
    private long lastUpdateTime;
    /**
     * Per-package counters keyed by package name and shared by every caller because the field is
     * static; the map object itself is the lock for every read and write. Insertion order matters:
     * updateAbeDb takes the showTime of the first entry as the age of the whole set.
     */
    private static final LinkedHashMap<String, AbeNotifyBean> appStats = new LinkedHashMap<>();
    /**
     * Assigned only in initAbeStats; saveStats and the window reset in updateAbeDb read it, so
     * they depend on that initialisation having run.
     */
    private AbeNotifyDao statsDb;
    /**
     * Read once when the singleton is built and unboxed on each use; it chooses which bundle keys
     * feed "ap" and "ci" in several reports and whether display reports carry
     * "default_expandstatus".
     */
    private final Boolean useSystemPackage = DeviceUtils.isOverseas();

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed instance.
     */
    private static volatile ReportManager instance;

    /**
     * Private so getInstance is the only way to obtain the shared instance, which keeps one set of
     * fields for the counting state.
     */
    private ReportManager() {
        lastUpdateTime = 0L;
    }

    /**
     * Double-checked locking: the first null test avoids locking on the common path, and the
     * second one inside the lock stops two threads that both saw null from building two instances.
     */
    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }


    /**
     * With a non-empty list, the whole list goes out once as bundle type 8, then each item with a
     * pushId gets its own event. Otherwise only the outer bundle is reported. Items without a
     * pushId (-1) get no event.
     */
    public void reportBatchBlock(final int eventType, final Bundle reportBundle) {
        // Queued on the common pool, so the caller returns at once; the listener is fetched when
        // the task runs, not when the method is called.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        ArrayList<Bundle> arrayList = reportBundle.getParcelableArrayList("bundle_list_for_vpush");
                        if (arrayList != null && arrayList.size() > 0) {
                            Bundle batchBundle = new Bundle();
                            // The outgoing batch carries the original list, so items without a
                            // pushId are still part of it even though they get no event below.
                            batchBundle.putParcelableArrayList("arr", arrayList);
                            batchBundle.putInt("act_id", eventType);
                            reportListener.onReportBundle(8, batchBundle);

                            for (Bundle bundle : arrayList) {
                                long pushMessageId = bundle.getLong("pushId", -1L);
                                Logger2.info(TAG, StringUtils.concat("reportMsgBatchBlock finalEventType:", eventType, " messageId:", pushMessageId));
                                if (pushMessageId != -1L) {
                                    reportListener.onReportEvent(pushMessageId, eventType, String.valueOf(System.currentTimeMillis()), bundle.getString("package", ""));
                                }
                            }
                        } else {
                            // Empty or missing list: the outer bundle stands for one message; with
                            // no pushId nothing at all is sent on this path.
                            long pushMessageId = reportBundle.getLong("pushId", -1L);
                            Logger2.info(TAG, StringUtils.concat("reportMsgBatchBlock finalEventType:", eventType, " messageId:", pushMessageId));
                            if (pushMessageId != -1L) {
                                reportListener.onReportEvent(pushMessageId, eventType, String.valueOf(System.currentTimeMillis()), reportBundle.getString("package", ""));
                            }
                        }
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportMsgBatchBlock finalEventType:", eventType, " onReportListener is null!!!"));
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Reports one displayed notification as a type 1 map plus an event; for a live-style "original
     * message" it also answers the waiting HandleResultListener with code 0 and frees its
     * resources.
     */
    public void reportDisplay(final int eventType, final Bundle reportBundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        // Unlike reportBatchBlock, a missing pushId is not filtered: the map and
                        // the event are sent with message id -1.
                        long pushMessageId = reportBundle.getLong("pushId", -1L);
                        Logger2.info(TAG, StringUtils.concat("reportMsgDisplay finalEventType:", eventType, " messageId:", pushMessageId));
                        // package name
                        String packageName = reportBundle.getString("targetApp", "");
                        if (!TextUtils.isEmpty(packageName)) {
                            packageName = reportBundle.getString("override_pkgname", "");
                        }
                        // user id
                        int sysUserId = reportBundle.getInt("sysUserId", DeviceUtils.getCurrentUserId());
                        // notify id
                        int notifyId = reportBundle.getInt("notify_id", -1);

                        Map<String, Object> finalMap = new ArrayMap<>();
                        finalMap.put("ci", reportBundle.getString("channel", ""));
                        finalMap.put("s", 1);
                        // Defaults to true here, whereas the other reports in this class default
                        // "isVPush" to false.
                        finalMap.put("iv", reportBundle.getBoolean("isVPush", true));
                        // getInt without a default yields 0 when "showed_where" is absent.
                        finalMap.put("dtp", reportBundle.getInt("showed_where"));
                        // Falls back to "package" only when the resolved name is empty, e.g.
                        // targetApp "" gives packageName "" and "ap" becomes the "package" value.
                        finalMap.put("ap", TextUtils.isEmpty(packageName)
                                ? reportBundle.getString("package", "") : packageName);
                        finalMap.put("sysUserId", sysUserId);
                        // The Boolean is unboxed here; the key is left out entirely instead of
                        // being sent as -1 when useSystemPackage is true.
                        if (!useSystemPackage) {
                            finalMap.put("default_expandstatus", reportBundle.getInt("default_expandstatus", -1));
                        }
                        finalMap.put("expand_status", reportBundle.getInt("expand_status", -1));
                        finalMap.put("app_package", reportBundle.getString("app", ""));
                        finalMap.put("style", reportBundle.getString("style", ""));
                        finalMap.put("isMedia", reportBundle.getBoolean("isMedia", false));
                        finalMap.put("noti_style", reportBundle.getString("noti_style", ""));
                        finalMap.put("act_id", eventType);
                        finalMap.put("message_id", pushMessageId);
                        finalMap.put("notify_id", notifyId);

                        // original message display
                        final boolean is_originalmessage = reportBundle.getBoolean("is_originalmessage", false);
                        finalMap.put("is_originalmessage", is_originalmessage);
                        // The extra keys are only added when the message is flagged as an original
                        // message; otherwise the map only says false for it.
                        if (is_originalmessage) {
                            final int originalMessageShowLoaction = reportBundle.getInt("show_loaction", -1);
                            final int originalMessageScene = reportBundle.getInt("scene", -1);
                            final int originalMessageTemplate = reportBundle.getInt("originalmessage_template", -1);
                            final String originalMessageType = reportBundle.getString("originalmessage_type", "");
                            final boolean originalMessageIsArchive = reportBundle.getBoolean("is_archive", false);
                            final int originalMessageArchiveDuration = reportBundle.getInt("archive_duration", -1);
                            final int originalMessageOperation = reportBundle.getInt("notification.superx.operation", -1);
                            ArrayList<String> errorResult = reportBundle.getStringArrayList("remote_image_error");
                            Bundle infos = reportBundle.getBundle("notification.superx.infos");
                            finalMap.put("show_loaction", originalMessageShowLoaction);
                            finalMap.put("scene", originalMessageScene);
                            finalMap.put("originalmessage_operation", originalMessageOperation);
                            finalMap.put("originalmessage_template", originalMessageTemplate);
                            finalMap.put("originalmessage_type", originalMessageType);
                            finalMap.put("is_archive", originalMessageIsArchive);
                            finalMap.put("archive_duration", originalMessageArchiveDuration);
                            // "isSubReverseSuccess" is copied only when the bundle has that key
                            // and the "notification.superx.infos" bundle exists with its
                            // subReverse flag true; otherwise the key is absent from the map.
                            if (reportBundle.containsKey("isSubReverseSuccess") && infos != null) {
                                if (infos.getBoolean("notification.superx.infos.subReverse", false)) {
                                    finalMap.put("isSubReverseSuccess", reportBundle.getBoolean("isSubReverseSuccess"));
                                }
                            }
                            // The handler was stored under the message id and user id, so both
                            // must match what the sender used or no callback is found and
                            // dispatchResult does nothing.
                            final IPushInterface.HandleResultListener resultListener = LiveNotificationManager.getInstance().getMsgHandlerListener(pushMessageId, sysUserId);
                            final String msg = StringUtils.concat(
                                    "Show Live Notification success messageId:", pushMessageId,
                                    " notifyId:", notifyId,
                                    " errorResult:", errorResult == null ? "null" : errorResult.size());
                            Logger2.info(TAG, msg);
                            // Code 0 with the log text as the unionid; any "remote_image_error"
                            // entries are turned into RemoteImageResults inside dispatchResult on
                            // another pool task.
                            dispatchResult(resultListener, 0, msg, notifyId, errorResult);
                            // The listener reference has already been captured for the queued
                            // callback, so removing the handler now does not stop that callback.
                            LiveNotificationManager.getInstance().removeMsgHandler(pushMessageId, sysUserId);
                            ImageLoader.getInstance().release();
                        }

                        // The map goes out before the event; the event uses packageName, which can
                        // be empty even when the map's "ap" fell back to "package".
                        reportListener.onReportWithMap(pushMessageId, 1, finalMap);
                        reportListener.onReportEvent(pushMessageId, eventType, String.valueOf(System.currentTimeMillis()), packageName);
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportMsgDisplay finalEventType:", eventType, " onReportListener is null!!!"));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Builds a SendFakeMessageResult on the common pool and passes it to the listener; a null
     * listener means nothing is queued.
     */
    private void dispatchResult(final IPushInterface.HandleResultListener listener, final int code, final String unionid, final int notifyId, final ArrayList<String> errorResult) {
        if (listener == null) {
            return;
        }
        ThreadPools.runOnCommonThreadPool(new Runnable() {

            @Override
            public void run() {
                try {
                    // The result is built before parsing so that, without error entries, it
                    // reaches the listener with no image results attached.
                    IPushInterface.SendFakeMessageResult result = new IPushInterface.SendFakeMessageResult(code, unionid, notifyId);
                    if (errorResult != null && errorResult.size() > 0) {
                        List<IPushInterface.RemoteImageResult> remoteImageResults = new ArrayList<>();
                        // each entry is "errorCode|originalUrl|imageSize"
                        for (String s : errorResult) {
                            // Example: "3|u|2048" splits into error code 3, URL "u" and image size
                            // 2048.
                            String[] split = s.split("\\|");
                            int errorCode = Integer.parseInt(split[0]);
                            String originalUrl = split[1];
                            long imageSize = Long.parseLong(split[2]);
                            remoteImageResults.add(new IPushInterface.RemoteImageResult(errorCode, originalUrl, imageSize));
                        }
                        result.setRemoteImageResults(remoteImageResults);
                    }
                    // Reached only when every entry parsed; an entry with too few fields or a
                    // non-numeric code throws, the exception is logged and the listener is never
                    // called.
                    listener.onHandleResult(result);
                } catch (Exception e) {
                    Logger2.printException(TAG, e);
                }
            }
        });
    }

    /**
     * Reports a removal of several messages: one event per item, then a single type 2 bundle
     * carrying all items; without a list, one event for the outer bundle.
     */
    public void reportRemoveAll(final int eventType, final Bundle reportBundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        ArrayList<Bundle> arrayList = reportBundle.getParcelableArrayList("bundle_list_for_vpush");
                        if (arrayList != null && arrayList.size() > 0) {
                            Bundle outbundle = new Bundle();
                            outbundle.putInt("act_id", eventType);
                            // Read once per task, so every item lacking a user id gets the same
                            // value.
                            int sysUserId = DeviceUtils.getCurrentUserId();
                            outbundle.putInt("sysUserId", sysUserId);
                            ArrayList<Bundle> bundleList = new ArrayList<>();
                            for (Bundle bundle : arrayList) {
                                long pushMessageId = bundle.getLong("pushId", -1L);
                                // Writes into the caller's own bundle objects: items without
                                // "sysUserId" are changed in place before being forwarded.
                                if (bundle.getInt("sysUserId", -1) == -1) {
                                    bundle.putInt("sysUserId", sysUserId);
                                }
                                Logger2.info(TAG, StringUtils.concat("reportMsgRemoveAll finalEventType:", eventType, " messageId:", pushMessageId));
                                // No pushId filtering here, so items without an id produce events
                                // with -1; the package sent is "override_pkgname", empty when
                                // unset.
                                reportListener.onReportEvent(pushMessageId, eventType, String.valueOf(System.currentTimeMillis()), bundle.getString("override_pkgname", ""));

                                bundleList.add(bundle);
                            }
                            // The outgoing list holds the same bundles as the input, now with user
                            // ids filled in, in input order.
                            outbundle.putParcelableArrayList("arr", bundleList);
                            reportListener.onReportBundle(2, outbundle);
                        } else {
                            // Without a list the outer bundle is the single message; its event is
                            // sent even when pushId is missing.
                            long pushMessageId = reportBundle.getLong("pushId", -1L);
                            Logger2.info(TAG, StringUtils.concat("reportMsgRemoveAll finalEventType:", eventType, " messageId:", pushMessageId));
                            reportListener.onReportEvent(pushMessageId, eventType, String.valueOf(System.currentTimeMillis()), reportBundle.getString("override_pkgname", ""));
                        }
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportMsgRemoveAll finalEventType:", eventType, " onReportListener is null!!!"));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Report snooze status by PushEngineProxy
     *
     * @param eventType    Event type
     * @param reportBundle Report data
     */
    public void reportSnooze(final int eventType, final Bundle reportBundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        ArrayList<Bundle> arrayList = reportBundle.getParcelableArrayList("bundle_list_for_vpush");
                        // Empty or missing list: the outer bundle is the only message; otherwise
                        // each list item is reported and the outer bundle's own fields are
                        // ignored.
                        if ((arrayList == null) || arrayList.size() <= 0) {
                            long pushMessageId = reportBundle.getLong("pushId", -1);
                            Logger2.info(TAG, StringUtils.concat("reportMsgSnooze finalEventType:", eventType, " messageId:", pushMessageId));
                            String packageName;
                            // Defaults to false, so without "isVPush" the package comes from
                            // "package".
                            boolean isVPush1 = reportBundle.getBoolean("isVPush", false);
                            // For flagged messages a non-empty "targetApp" is replaced by
                            // "override_pkgname"; an empty "targetApp" leaves the name empty, with
                            // no fallback to "package" on this path.
                            if (isVPush1) {
                                packageName = reportBundle.getString("targetApp", "");
                                if (!TextUtils.isEmpty(packageName)) {
                                    packageName = reportBundle.getString("override_pkgname", "");
                                }
                            } else {
                                packageName = reportBundle.getString("package", "");
                            }
                            Map<String, Object> finalMap1 = new ArrayMap();
                            finalMap1.put("s", 1);
                            finalMap1.put("iv", isVPush1);
                            finalMap1.put("ap", packageName);
                            // "dtm" carries the snooze length from "snooze_time", -1 when absent.
                            finalMap1.put("dtm", reportBundle.getInt("snooze_time", -1));
                            finalMap1.put("scene", reportBundle.getInt("scene", -1));
                            finalMap1.put("ing", reportBundle.getBoolean("in_group", false));
                            finalMap1.put("sysUserId", reportBundle.getInt("sysUserId", DeviceUtils.getCurrentUserId()));
                            finalMap1.put("act_id", eventType);
                            // Type 6 map first, then the event, each under the same message id.
                            reportListener.onReportWithMap(pushMessageId, 6, finalMap1);
                            reportListener.onReportEvent(pushMessageId, eventType, String.valueOf(System.currentTimeMillis()), packageName);
                        } else {
                            // Every item gets its own map and event, so n items give 2n listener
                            // calls and no combined batch call.
                            for (Bundle b2 : arrayList) {
                                long pushMessageId = b2.getLong("pushId", -1);
                                Logger2.info(TAG, StringUtils.concat("reportMsgSnooze finalEventType:", eventType, " messageId:", pushMessageId));
                                String packageName;
                                boolean isVPush1 = b2.getBoolean("isVPush", false);
                                if (isVPush1) {
                                    packageName = b2.getString("targetApp", "");
                                    if (!TextUtils.isEmpty(packageName)) {
                                        packageName = b2.getString("override_pkgname", "");
                                    }
                                } else {
                                    packageName = b2.getString("package", "");
                                }
                                Map<String, Object> finalMap = new ArrayMap();
                                finalMap.put("s", 1);
                                finalMap.put("iv", isVPush1);
                                finalMap.put("ap", packageName);
                                finalMap.put("dtm", b2.getInt("snooze_time", -1));
                                finalMap.put("scene", b2.getInt("scene", -1));
                                finalMap.put("ing", b2.getBoolean("in_group", false));
                                finalMap.put("sysUserId", b2.getInt("sysUserId", DeviceUtils.getCurrentUserId()));
                                finalMap.put("act_id", eventType);
                                reportListener.onReportWithMap(pushMessageId, 6, finalMap);
                                reportListener.onReportEvent(pushMessageId, eventType, String.valueOf(System.currentTimeMillis()), packageName);
                            }
                        }
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportMsgSnooze finalEventType:", eventType, " onReportListener is null!!!"));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * in all push flow, report remove action
     *
     * @param eventType    Event type
     * @param reportBundle Report data
     */
    public void reportSwipeRemove(final int eventType, final Bundle reportBundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        // Holds the "ap" of the first message only; it feeds the single behavior
                        // record after the branches.
                        Object pkgName = null;
                        ArrayList<Bundle> arrayList = reportBundle.getParcelableArrayList("bundle_list_for_vpush");
                        if (arrayList != null && arrayList.size() > 0) {
                            List<Map<String, Object>> finalMapList = new ArrayList<>();
                            for (Bundle b2 : arrayList) {
                                long pushMessageId = b2.getLong("pushId", -1);
                                Logger2.info(TAG, StringUtils.concat("reportMsgSwipeRemove finalEventType:", eventType, " messageId:", pushMessageId));
                                String packageName;
                                // The same override rule as elsewhere: a non-empty "targetApp" is
                                // swapped for "override_pkgname".
                                packageName = b2.getString("targetApp", "");
                                if (!TextUtils.isEmpty(packageName)) {
                                    packageName = b2.getString("override_pkgname", "");
                                }
                                Logger2.info(TAG, StringUtils.concat("reportMsgSwipeRemove: ", b2));
                                Map<String, Object> finalMap = new ArrayMap<>();
                                // With useSystemPackage set, "ap" is always the raw "package"
                                // value and the resolved name is used only for the event.
                                if (useSystemPackage) {
                                    finalMap.put("iv", b2.getBoolean("isVPush", false));
                                    finalMap.put("ap", b2.getString("package", ""));
                                } else {
                                    finalMap.put("iv", b2.getBoolean("isVPush", false));
                                    finalMap.put("ap", TextUtils.isEmpty(packageName)
                                            ? b2.getString("package", "") : packageName);
                                }
                                finalMap.put("ci", b2.getString("channel", ""));
                                finalMap.put("s", 1);
                                // getInt without a default yields 0 when "showed_where" is absent.
                                finalMap.put("dtp", b2.getInt("showed_where"));
                                finalMap.put("cm", 1);
                                finalMap.put("sd", b2.getLong("show_duration", -1));
                                finalMap.put("scene", b2.getInt("scene", -1));
                                finalMap.put("ing", b2.getBoolean("in_group", false));
                                // Unset integers are sent as -1 and unset strings as empty, so the
                                // receiving side always gets every key.
                                finalMap.put("clear_type", b2.getInt("clear_type", -1));
                                finalMap.put("is_smart", b2.getInt("is_smart", -1));
                                finalMap.put("in_loc", b2.getString("in_loc", ""));
                                finalMap.put("sysUserId", b2.getInt("sysUserId", DeviceUtils.getCurrentUserId()));
                                finalMap.put("default_expandstatus", b2.getInt("default_expandstatus", -1));
                                finalMap.put("expand_status", b2.getInt("expand_status", -1));
                                finalMap.put("specialVLocal", b2.getString("specialVLocal", ""));
                                finalMap.put("ig", b2.getBoolean("group", false));
                                finalMap.put("message_id", pushMessageId);
                                finalMap.put("act_id", eventType);
                                finalMap.put("notify_id", b2.getInt("notify_id", -1));
                                boolean is_originalmessage = b2.getBoolean("is_originalmessage", false);
                                finalMap.put("is_originalmessage", is_originalmessage);
                                if (is_originalmessage) {
                                    // Writes "scene" again with the same value read above, so the
                                    // result is unchanged.
                                    finalMap.put("scene", b2.getInt("scene", -1));
                                    finalMap.put("originalmessage_template", b2.getInt("originalmessage_template", -1));
                                    finalMap.put("originalmessage_type", b2.getString("originalmessage_type", ""));
                                    finalMap.put("is_archive", b2.getBoolean("is_archive", false));
                                    finalMap.put("archive_duration", b2.getInt("archive_duration", -1));
                                }
                                // Only the first item sets it; later items never replace it.
                                if (pkgName == null) {
                                    pkgName = finalMap.get("ap");
                                }
                                finalMapList.add(finalMap);
                                // The event goes out per item right away, before the combined map
                                // report after the loop.
                                reportListener.onReportEvent(pushMessageId, eventType, String.valueOf(System.currentTimeMillis()), packageName);
                            }
                            // Two or more maps go out in one list call of type 5, e.g. three items
                            // give one onReportMessageList call; exactly one map goes out alone
                            // with its message id read back from the map.
                            if (!finalMapList.isEmpty()) {
                                if (finalMapList.size() > 1) {
                                    reportListener.onReportMessageList(5, finalMapList);
                                } else {
                                    Map<String, Object> map = finalMapList.get(0);
                                    // The cast unboxes the Long stored under "message_id" above,
                                    // which is always present for items built in the loop.
                                    reportListener.onReportWithMap((Long) map.get("message_id"),
                                            5, map);
                                }
                            }
                        } else {
                            // Without a list, the outer bundle is the only message and reports its
                            // map and event directly.
                            long pushMessageId = reportBundle.getLong("pushId", -1L);
                            Logger2.info(TAG, StringUtils.concat("reportMsgSwipeRemove finalEventType:", eventType, " messageId:", pushMessageId));
                            String packageName = reportBundle.getString("targetApp", "");
                            if (!TextUtils.isEmpty(packageName)) {
                                packageName = reportBundle.getString("override_pkgname", "");
                            }
                            Logger2.info(TAG, StringUtils.concat("reportMsgSwipeRemove" , reportBundle));
                            Map<String, Object> finalMap = new ArrayMap<>();
                            if (useSystemPackage) {
                                finalMap.put("iv", reportBundle.getBoolean("isVPush", false));
                                finalMap.put("ap", reportBundle.getString("package", ""));
                            } else {
                                finalMap.put("iv", reportBundle.getBoolean("isVPush", false));
                                finalMap.put("ap", TextUtils.isEmpty(packageName)
                                        ? reportBundle.getString("package", "") : packageName);
                            }
                            finalMap.put("ci", reportBundle.getString("channel", ""));
                            finalMap.put("s", 1);
                            finalMap.put("dtp", reportBundle.getInt("showed_where"));
                            finalMap.put("cm", 1);
                            finalMap.put("sd", reportBundle.getLong("show_duration", -1));
                            finalMap.put("scene", reportBundle.getInt("scene", -1));
                            finalMap.put("ing", reportBundle.getBoolean("in_group", false));
                            finalMap.put("clear_type", reportBundle.getInt("clear_type", -1));
                            finalMap.put("is_smart", reportBundle.getInt("is_smart", -1));
                            finalMap.put("in_loc", reportBundle.getString("in_loc", ""));
                            finalMap.put("sysUserId", reportBundle.getInt("sysUserId", DeviceUtils.getCurrentUserId()));
                            finalMap.put("default_expandstatus", reportBundle.getInt("default_expandstatus", -1));
                            finalMap.put("expand_status", reportBundle.getInt("expand_status", -1));
                            finalMap.put("specialVLocal", reportBundle.getString("specialVLocal", ""));
                            finalMap.put("ig", reportBundle.getBoolean("group", false));
                            finalMap.put("notify_id", reportBundle.getInt("notify_id", -1));
                            finalMap.put("message_id", pushMessageId);
                            finalMap.put("act_id", eventType);
                            boolean is_originalmessage = reportBundle.getBoolean("is_originalmessage", false);
                            finalMap.put("is_originalmessage", is_originalmessage);
                            if (is_originalmessage) {
                                finalMap.put("scene", reportBundle.getInt("scene", -1));
                                finalMap.put("originalmessage_template", reportBundle.getInt("originalmessage_template", -1));
                                finalMap.put("originalmessage_type", reportBundle.getString("originalmessage_type", ""));
                                finalMap.put("is_archive", reportBundle.getBoolean("is_archive", false));
                                finalMap.put("archive_duration", reportBundle.getInt("archive_duration", -1));
                            }
                            // Set unconditionally here, so the behavior record below always runs
                            // on this path with this message's "ap".
                            pkgName = finalMap.get("ap");
                            reportListener.onReportWithMap(pushMessageId, 5, finalMap);
                            reportListener.onReportEvent(pushMessageId, eventType, String.valueOf(System.currentTimeMillis()), packageName);
                        }
                        // One behavior record per call, even when many messages were removed,
                        // using the first message's package.
                        if (pkgName != null) {
                            // 上报清除通知行为
                            UserBehaviorFeatureCollector.recordSwipeRemoveEvent(pkgName.toString());
                        }
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportMsgSwipeRemove finalEventType:", eventType, " onReportListener is null!!!"));
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Turns a bit mask into a digit string: bit 1 gives "1", bit 2 gives "2", bit 4 gives "3", in
     * that order. Example: 5 gives "13", 6 gives "23", 7 gives "123"; 8 has none of the three bits
     * and gives "", as does any value of 0 or below.
     */
    private String buildTriggerString(int TRIG) {
        if (TRIG <= 0) {
            return "";
        }
        StringBuilder trigString = new StringBuilder();
        if ((TRIG & 1) != 0) {
            trigString.append("1");
        }
        if ((TRIG & 2) != 0) {
            trigString.append("2");
        }
        if ((TRIG & 4) != 0) {
            trigString.append("3");
        }
        return trigString.toString();
    }

    /**
     * Reports a press on a notification button as a type 13 map; no separate event is sent.
     */
    public void reportButtonClick(final int eventType, final Bundle bundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        final long messageId = bundle.getLong("pushId", -1L);
                        final Map<String, Object> finalMap = new ArrayMap<>();
                        finalMap.put("scene", bundle.getInt("scene", -1));
                        finalMap.put("ap", bundle.getString("app", ""));
                        finalMap.put("notify_id", bundle.getInt("notify_id", -1));
                        finalMap.put("button", bundle.getInt("button", -1));
                        finalMap.put("message_id", messageId);  // 增加消息ID
                        // 增加真实的样式
                        int realStyle = bundle.getInt("real_style", -1);
                        // Only non-negative styles are sent, so a missing "real_style" (read as
                        // -1) leaves the key out.
                        if (realStyle >= 0) {
                            finalMap.put("real_style", realStyle);
                        }
                        finalMap.put("act_id", eventType);
                        Logger2.info(TAG, StringUtils.concat(
                                "reportNotificationButtonClick finalEventType: ", eventType,
                                " messageId: ", messageId));
                        reportListener.onReportWithMap(messageId, 13, finalMap);
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportNotificationButtonClick finalEventType:", eventType, " onReportListener is null!!!"));
                    }
                } catch (Exception e) {
                    // Unlike most reports here, failures are logged instead of swallowed.
                    Logger2.printException(TAG, e);
                }
            }
        });
    }

    /**
     * Reports a dialog action as a type 4 bundle holding three copied strings and the event type;
     * the message id is only logged.
     */
    public void reportDialog(final int eventType, final Bundle bundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        final long messageId = bundle.getLong("pushId", -1L);
                        Logger2.info(TAG, StringUtils.concat("reportNotificationDialog finalEventType:", eventType, " messageId:", messageId));
                        Bundle inBundle = new Bundle();
                        inBundle.putString("occa", bundle.getString("occa"));
                        inBundle.putString("app_id", bundle.getString("app_id"));
                        // The key is read as "pkgname" and written as "pkgName"; a missing value
                        // is copied as null.
                        inBundle.putString("pkgName", bundle.getString("pkgname"));
                        inBundle.putInt("act_id", eventType);
                        reportListener.onReportBundle(4, inBundle);
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportNotificationDialog finalEventType:", eventType, " onReportListener is null!!!"));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Reports exposed notifications: one type 9 map and one event per message, then one batch call
     * with all maps and a scene value.
     */
    public void reportExposed(final int eventType, final Bundle b) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        ArrayList<Bundle> arrayList = b.getParcelableArrayList("bundle_list_for_vpush");
                        ArrayList<Map<String, Object>> mapList = new ArrayList<>();
                        // Carries a scene to the final batch call: with a list it ends up holding
                        // the last item's scene, without one the outer bundle's scene.
                        int scene = -1;
                        if ((arrayList == null) || arrayList.size() <= 0) {
                            final long pushMessageId = b.getLong("pushId", -1);
                            // Default -1; only the value 1 triggers the reason lookup below, but
                            // the raw value is always sent as "is_silent_inquiry".
                            final int trigFromReportBundle = b.getInt("is_silent_inquiry", -1);
                            Logger2.info(TAG, StringUtils.concat("reportNotificationExposed finalEventType:", eventType, " messageId:", pushMessageId));
                            final Map<String, Object> finalMap = new ArrayMap<>();
                            String app = b.getString("app", "");
                            int userId = b.getInt("sysUserId", DeviceUtils.getCurrentUserId());

                            if (app != null && trigFromReportBundle == 1) {
                                // The reason is looked up per package and user, so the same
                                // package can give different "trigger" strings for different
                                // users.
                                int TRIG = ObmeRixManager.getInstance().getReason(app, userId);
                                String trigString = buildTriggerString(TRIG);
                                // An empty string, from a reason of 0 or below or with none of the
                                // known bits, leaves "trigger" out of the map.
                                if (!TextUtils.isEmpty(trigString)) {
                                    // 静默询问埋点字段
                                    finalMap.put("trigger", trigString);
                                }
                            }

                            finalMap.put("ci", b.getString("channel", ""));
                            scene = b.getInt("scene", -1);
                            finalMap.put("scene", scene);
                            finalMap.put("sd", b.getLong("show_duration", -1));
                            finalMap.put("ig", b.getBoolean("group", false));
                            finalMap.put("is_smart", b.getInt("is_smart", -1));
                            finalMap.put("in_loc", b.getString("in_loc", ""));
                            finalMap.put("total_num", b.getInt("total_num", -1));
                            finalMap.put("s", 1);
                            finalMap.put("iv", b.getBoolean("isVPush", false));
                            finalMap.put("ap", app);
                            finalMap.put("sysUserId", userId);
                            finalMap.put("default_expandstatus", b.getInt("default_expandstatus", -1));
                            finalMap.put("expand_status", b.getInt("expand_status", -1));
                            finalMap.put("specialVLocal", b.getString("specialVLocal", ""));
                            finalMap.put("notify_id", b.getInt("notify_id", -1));
                            // "generate_end_time" is only added when "duration" is present and not
                            // -1.
                            long duration = b.getLong("duration", -1);
                            if (duration != -1) {
                                finalMap.put("generate_end_time", duration);
                            }
                            finalMap.put("message_id", pushMessageId);
                            finalMap.put("act_id", eventType);
                            finalMap.put("is_silent_inquiry", trigFromReportBundle);
                            // original message expose
                            final boolean is_originalmessage = b.getBoolean("is_originalmessage", false);
                            finalMap.put("is_originalmessage", is_originalmessage);
                            if (is_originalmessage) {
                                finalMap.put("scene", b.getInt("scene", -1));
                                finalMap.put("originalmessage_template", b.getInt("originalmessage_template", -1));
                                finalMap.put("originalmessage_type", b.getString("originalmessage_type", ""));
                                finalMap.put("is_archive", b.getBoolean("is_archive", false));
                                finalMap.put("archive_duration", b.getInt("archive_duration", -1));
                            }
                            mapList.add(finalMap);
                            Logger2.info(TAG, StringUtils.concat("reportNotificationExposed finalEventType:", eventType, " messageId:", pushMessageId, " map: ", finalMap.toString()));
                            // Each map is sent on its own before the batch call, so the listener
                            // sees every message twice, once alone and once inside mapList.
                            reportListener.onReportWithMap(pushMessageId, 9, finalMap);
                            reportListener.onReportEvent(pushMessageId, eventType, String.valueOf(System.currentTimeMillis()), app);
                        } else {
                            for (Bundle b2 : arrayList) {
                                final long pushMessageId = b2.getLong("pushId", -1);
                                final int trigFromReportBundle = b2.getInt("is_silent_inquiry", -1);
                                Logger2.info(TAG, StringUtils.concat("reportNotificationExposed finalEventType:", eventType, " messageId:", pushMessageId));
                                final Map<String, Object> finalMap = new ArrayMap<>();
                                String pkg = b2.getString("app", "");
                                int userId = b2.getInt("sysUserId", DeviceUtils.getCurrentUserId());

                                // Same rule as the single-message path: only is_silent_inquiry ==
                                // 1 leads to a reason lookup for this item's package and user.
                                if (pkg != null && trigFromReportBundle == 1) {
                                    int TRIG = ObmeRixManager.getInstance().getReason(pkg, userId);
                                    String trigString = buildTriggerString(TRIG);
                                    if (!TextUtils.isEmpty(trigString)) {
                                        finalMap.put("trigger", trigString);
                                    }
                                }

                                finalMap.put("ci", b2.getString("channel", ""));
                                scene = b2.getInt("scene", -1);
                                finalMap.put("scene", scene);
                                finalMap.put("sd", b2.getLong("show_duration", -1));
                                finalMap.put("ig", b2.getBoolean("group", false));
                                finalMap.put("is_smart", b2.getInt("is_smart", -1));
                                finalMap.put("in_loc", b2.getString("in_loc", ""));
                                finalMap.put("total_num", b2.getInt("total_num", -1));
                                finalMap.put("s", 1);
                                finalMap.put("iv", b2.getBoolean("isVPush", false));
                                finalMap.put("ap", pkg);
                                finalMap.put("sysUserId", userId);
                                finalMap.put("default_expandstatus", b2.getInt("default_expandstatus", -1));
                                finalMap.put("expand_status", b2.getInt("expand_status", -1));
                                finalMap.put("specialVLocal", b2.getString("specialVLocal", ""));
                                finalMap.put("notify_id", b2.getInt("notify_id", -1));
                                long duration = b2.getLong("duration", -1);
                                if (duration != -1) {
                                    finalMap.put("generate_end_time", duration);
                                }
                                finalMap.put("message_id", pushMessageId);
                                finalMap.put("act_id", eventType);
                                finalMap.put("is_silent_inquiry", trigFromReportBundle);
                                // original message expose
                                final boolean is_originalmessage = b2.getBoolean("is_originalmessage", false);
                                finalMap.put("is_originalmessage", is_originalmessage);
                                if (is_originalmessage) {
                                    finalMap.put("scene", b2.getInt("scene", -1));
                                    finalMap.put("originalmessage_template", b2.getInt("originalmessage_template", -1));
                                    finalMap.put("originalmessage_type", b2.getString("originalmessage_type", ""));
                                    finalMap.put("is_archive", b2.getBoolean("is_archive", false));
                                    finalMap.put("archive_duration", b2.getInt("archive_duration", -1));
                                }
                                mapList.add(finalMap);
                                Logger2.info(TAG, StringUtils.concat("reportNotificationExposed finalEventType:", eventType, " messageId:", pushMessageId, " map: ", finalMap.toString()));
                                reportListener.onReportWithMap(pushMessageId, 9, finalMap);
                                reportListener.onReportEvent(pushMessageId, eventType, String.valueOf(System.currentTimeMillis()), pkg);
                            }
                        }
                        // batch report
                        reportListener.onReportMessages(scene, mapList);
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportNotificationExposed finalEventType:", eventType, " onReportListener is null!!!"));
                    }
                } catch (Exception e) {
                    // Failures are logged, and the batch call is skipped when an exception
                    // happened earlier in the task.
                    Logger2.error(TAG, "reportNotificationExposed error:", e);
                }
            }
        });
    }

    /**
     * Reports a removal seen by the monitor as a type 5 map; a null bundle queues nothing, and a
     * null listener sends nothing without any log.
     */
    public void reportRemoved(final Bundle bundle, final String pkgName) {
        if (bundle != null) {
            ThreadPools.runOnCommonThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                        if (reportListener != null) {
                            long pushMessageId = bundle.getLong("pushId", -1L);
                            String overridePkgName = bundle.getString("override_pkgname", "");
                            Logger2.info(TAG, StringUtils.concat("reportNotificationRemoved overridePkgName:", overridePkgName, " finalPkgName:", pkgName, " messageId:", pushMessageId));
                            Map<String, Object> finalMap = new HashMap<>();
                            finalMap.put("message_id", pushMessageId);
                            finalMap.put("phone_time", System.currentTimeMillis());
                            // A non-empty "override_pkgname" wins over the pkgName argument.
                            finalMap.put("ap", TextUtils.isEmpty(overridePkgName) ? pkgName : overridePkgName);
                            finalMap.put("s", 1);
                            finalMap.put("iv", bundle.getBoolean("isVPush", false));
                            // getInt without a default yields 0 when "displayType" is absent,
                            // unlike reportRemovedWithReason, which uses -1.
                            finalMap.put("dtp", bundle.getInt("displayType"));
                            finalMap.put("monitorSource", 1);
                            finalMap.put("sysUserId", bundle.getInt("sysUserId", DeviceUtils.getCurrentUserId()));
                            finalMap.put("specialVLocal", bundle.getString("specialVLocal", ""));
                            // Only the map is sent here; no onReportEvent follows.
                            reportListener.onReportWithMap(pushMessageId, 5, finalMap);
                        }
                    } catch (Exception e) {
                        Logger2.printException(TAG, e);
                    }
                }
            });
        }
    }

    /**
     * Same map as reportRemoved plus the clear reason, sent as type 12 instead of type 5.
     */
    public void reportRemovedWithReason(final Bundle bundle, final String pkgName) {
        if (bundle != null) {
            ThreadPools.runOnCommonThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                        if (reportListener != null) {
                            long pushMessageId = bundle.getLong("pushId", -1L);
                            String overridePkgName = bundle.getString("override_pkgname", "");
                            Logger2.info(TAG, StringUtils.concat("reportNotificationRemoved overridePkgName:", overridePkgName, " finalPkgName:", pkgName, " messageId:", pushMessageId));
                            Map<String, Object> finalMap = new HashMap<>();
                            finalMap.put("message_id", pushMessageId);
                            finalMap.put("phone_time", System.currentTimeMillis());
                            finalMap.put("ap", TextUtils.isEmpty(overridePkgName) ? pkgName : overridePkgName);
                            finalMap.put("s", 1);
                            finalMap.put("iv", bundle.getBoolean("isVPush", false));
                            finalMap.put("dtp", bundle.getInt("displayType", -1));
                            finalMap.put("monitorSource", 1);
                            finalMap.put("sysUserId", bundle.getInt("sysUserId", DeviceUtils.getCurrentUserId()));
                            // The reason comes from "notify_clear_reason", -1 when absent.
                            finalMap.put("clear_reason", bundle.getInt("notify_clear_reason", -1));
                            finalMap.put("specialVLocal", bundle.getString("specialVLocal", ""));
                            reportListener.onReportWithMap(pushMessageId, 12, finalMap);
                        }
                    } catch (Exception e) {
                        Logger2.printException(TAG, e);
                    }
                }
            });
        }
    }

    /**
     * Reports a switch change as a type 3 bundle carrying "sw_st" and the event type; the message
     * id is only logged.
     */
    public void reportSwitch(final int eventType, final Bundle bundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        Logger2.info(TAG, StringUtils.concat("reportNotificationSwitch finalEventType:", eventType, " messageId:", bundle.getLong("pushId", -1L)));
                        Bundle inBundle = new Bundle();
                        inBundle.putString("sw_st", bundle.getString("sw_st", ""));
                        inBundle.putInt("act_id", eventType);
                        reportListener.onReportBundle(3, inBundle);
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportNotificationSwitch finalEventType:", eventType, " onReportListener is null!!!"));
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Runs on the calling thread, not the pool, and sends a type 10 bundle with the app's enabled
     * flag and its channel list.
     */
    public void reportNotifyInfo(String packageName, int userID, boolean enable, ArrayList<Parcelable> channelInfos) {
        try {
            IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
            Bundle reportBundle = new Bundle();
            reportBundle.putString("app_package", packageName);
            reportBundle.putInt("sysUserId", userID);
            reportBundle.putBoolean("value", enable);
            reportBundle.putParcelableArrayList("ci_value", channelInfos);
            // The bundle is built and logged before the listener check, so the log appears even
            // when nothing is sent.
            Logger2.logJoined(TAG, "reportNotifyInfo: ", reportBundle);
            if (reportListener != null) {
                reportListener.onReportBundle(10, reportBundle);
            } else {
                Logger2.warn(TAG, "onReportListener is null");
            }
        } catch (Exception e) {
            Logger2.printException(TAG, e);
        }
    }

    /**
     * Reports an app-level block or unblock from settings, unless PushDialog marked the same
     * package in shieldingPkg.
     */
    public void reportSettingBlock(final int eventType, final Bundle bundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        long pushMessageId = bundle.getLong("pushId", -1);
                        Logger2.info(TAG, StringUtils.concat("reportSettingBlock finalEventType:", eventType, " messageId:", pushMessageId));
                        String packageName = bundle.getString("package", "");
                        // shieldingPkg suppresses exactly one report for its package: when it
                        // matches, the marker is cleared and nothing is sent; when it differs, it
                        // is cleared and the report goes out.
                        if (!TextUtils.equals(PushDialog.shieldingPkg, packageName)) {
                            PushDialog.shieldingPkg = null;
                            Map<String, Object> finalMap1 = new ArrayMap<>();
                            finalMap1.put("fw", bundle.getString("fromwhere", ""));
                            finalMap1.put("sysUserId", bundle.getInt("sysUserId", DeviceUtils.getCurrentUserId()));
                            finalMap1.put("messageId", pushMessageId);
                            finalMap1.put("act_id", eventType);
                            // Only when an AppInfo exists for the first argument 999 are both
                            // block flags added, built from the notification-enabled state under
                            // the uids of the 999 and 0 entries.
                            AppInfo appInfo999 = AppInfoManager.getInstance().getAppInfo(999, packageName);
                            if (appInfo999 != null) {
                                AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(0, packageName);
                                boolean isShowNoti = NotificationManagerDelegate.getInstance().areNotificationsEnabled(packageName, appInfo999.getUid());
                                finalMap1.put("main_app_is_block", !NotificationManagerDelegate.getInstance().areNotificationsEnabled(packageName, appInfo.getUid()));
                                finalMap1.put("separated_app_is_block", !isShowNoti);
                            }
                            boolean value = bundle.getBoolean("value", false);
                            // A false or missing "value" gives 1, true gives 2; the third argument
                            // 1 is what reportChannelBlock sends as 2.
                            reportListener.onReport(packageName, !value ? 1 : 2, 1, finalMap1);
                            // The event carries message id 0, not the bundle's pushId.
                            reportListener.onReportEvent(0L, eventType, String.valueOf(System.currentTimeMillis()), packageName);
                        } else {
                            PushDialog.shieldingPkg = null;
                        }
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportSettingBlock finalEventType:", eventType, " onReportListener is null!!!"));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Reports a channel-level block or unblock from settings through onReport with level 2, plus
     * an event with message id 0.
     */
    public void reportChannelBlock(final int eventType, final Bundle bundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        long pushMessageId = bundle.getLong("pushId", -1L);
                        Logger2.info(TAG, StringUtils.concat("reportSettingChannelBlock finalEventType:", eventType, " messageId:", pushMessageId));
                        String packageName = bundle.getString("package", "");
                        // Same mapping as reportSettingBlock: true gives 2, false or missing gives
                        // 1.
                        int timeType = bundle.getBoolean("value", false) ? 2 : 1;
                        Map<String, Object> finalMap1 = new ArrayMap<>();
                        finalMap1.put("value", timeType);
                        finalMap1.put("ci", bundle.getString("channel_id", ""));
                        finalMap1.put("cn", bundle.getString("channelName", ""));
                        finalMap1.put("message_id", pushMessageId);
                        finalMap1.put("s", 1);
                        finalMap1.put("iv", true);
                        finalMap1.put("ap", packageName);
                        finalMap1.put("sysUserId", bundle.getInt("sysUserId", DeviceUtils.getCurrentUserId()));
                        finalMap1.put("act_id", eventType);
                        // The per-channel block flags are only added when an AppInfo exists for
                        // the first argument 999; both channels are looked up by the same channel
                        // id.
                        AppInfo appInfo999 = AppInfoManager.getInstance().getAppInfo(999, packageName);
                        if (appInfo999 != null) {
                            AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(0, packageName);
                            String channelId = bundle.getString("channel_id", "");
                            Object mChannelGroupSeparated = FakeNotifyChannelManager.getInstance().findChannel(packageName, appInfo999.getUid(), channelId);
                            Object mChannelGroup = FakeNotifyChannelManager.getInstance().findChannel(packageName, appInfo.getUid(), channelId);
                            int mSeparatedNotificationImportance = NotificationChannelDelegate.getInstance().getImportance(mChannelGroupSeparated);
                            int mNotificationImportance = NotificationChannelDelegate.getInstance().getImportance(mChannelGroup);
                            // An importance of 0 counts as blocked for both flags.
                            finalMap1.put("separated_app_channel_is_block", mSeparatedNotificationImportance == 0);
                            finalMap1.put("main_app_channel_is_block", mNotificationImportance == 0);
                        }
                        reportListener.onReport(packageName, timeType, 2, finalMap1);
                        reportListener.onReportEvent(0L, eventType, String.valueOf(System.currentTimeMillis()), packageName);
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportSettingChannelBlock finalEventType:", eventType, " onReportListener is null!!!"));
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Reports a jump to settings from a notification as a type 14 map; no event follows.
     */
    public void reportSkipToSettings(final int eventType, final Bundle bundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        final long pushMessageId = bundle.getLong("pushId", -1L);
                        final Map<String, Object> finalMap = new ArrayMap<>();
                        finalMap.put("ap", bundle.getString("app", ""));
                        finalMap.put("notify_id", bundle.getInt("notify_id", -1));
                        finalMap.put("message_id", pushMessageId);  // 增加消息ID
                        finalMap.put("act_id", eventType);
                        Logger2.info(TAG, StringUtils.concat("reportSkipToSettings finalEventType: ", eventType, " messageId: ", pushMessageId));
                        reportListener.onReportWithMap(pushMessageId, 14, finalMap);
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportSkipToSettings finalEventType:", eventType, " onReportListener is null!!!"));
                    }
                } catch (Exception e) {
                    Logger2.printException(TAG, e);
                }
            }
        });
    }

    /**
     * Copies four integers, -1 for any that is missing, into a new type 6 bundle.
     */
    public void reportSystemUiPullDown(final int eventType, final Bundle bundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        Bundle finalBundle = new Bundle();
                        finalBundle.putInt("screen_direction", bundle.getInt("screen_direction", -1));
                        finalBundle.putInt("scene", bundle.getInt("scene", -1));
                        finalBundle.putInt("down_direction", bundle.getInt("down_direction", -1));
                        finalBundle.putInt("notification_center", bundle.getInt("notification_center", -1));
                        finalBundle.putInt("act_id", eventType);
                        Logger2.info(TAG, StringUtils.concat("reportSystemUIPullDown finalEventType: ", finalBundle));
                        reportListener.onReportBundle(6, finalBundle);
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportSystemUIPullDown finalEventType:", eventType, " onReportListener is null!!!"));
                    }
                } catch (Exception e) {
                    Logger2.printException(TAG, e);
                }
            }
        });
    }

    /**
     * Copies the duration and two integers, -1 when missing, into a new type 7 bundle.
     */
    public void reportSystemUiPullUp(final int eventType, final Bundle bundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        Bundle finalBundle = new Bundle();
                        finalBundle.putLong("duration", bundle.getLong("duration", -1L));
                        finalBundle.putInt("act_id", eventType);
                        finalBundle.putInt("collapse_direction", bundle.getInt("collapse_direction", -1));
                        finalBundle.putInt("notification_center", bundle.getInt("notification_center", -1));
                        Logger2.info(TAG, StringUtils.concat("reportSystemUIPullUp finalEventType: ", finalBundle));
                        reportListener.onReportBundle(7, finalBundle);
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportSystemUIPullUp finalEventType:", eventType, " onReportListener is null!!!"));
                    }
                } catch (Exception e) {
                    Logger2.printException(TAG, e);
                }
            }
        });
    }

    /**
     * Runs on the calling thread, not the pool, and does nothing when no listener is set.
     */
    public void reportUncaughtException(Thread thread, Throwable throwable) {
        IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
        if (reportListener != null) {
            Logger2.debug(TAG, "reportUncaughtException");
            try {
                reportListener.onUncaughtException(thread, throwable);
            } catch (Exception e) {
                Logger2.printException(TAG, e);
            }
        }
    }

    /**
     * Runs on the calling thread; the ids arrive as strings and are sent as strings under
     * "messages_id" and "sysUserId" in a type 4 map.
     */
    public void reportTrigger(final String userId, final String pkgName, final String messageId, final int TRIG) {
        IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
        if (reportListener != null) {
            Map<String, Object> finalMap = new HashMap<>();
            finalMap.put("ap", pkgName);
            finalMap.put("messages_id", messageId);
            finalMap.put("sysUserId", userId);
            // A TRIG of 0 or below, or one with none of the known bits, still sends the key with
            // an empty string.
            finalMap.put("trigger", buildTriggerString(TRIG));
            reportListener.onReportMap(4, finalMap);
        }
    }

    /**
     * Queues the plain three-field result for a non-null listener; a null listener queues nothing
     * and failures are swallowed.
     */
    public void postResult(final IPushInterface.HandleResultListener listener, final int code, final String unionid, final int notifyId) {
        if (listener != null) {
            ThreadPools.runOnCommonThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onHandleResult(new IPushInterface.SendFakeMessageResult(code, unionid, notifyId));
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Without channel-avatar support this is exactly postResult; with it, the six-field result
     * carries msgId 0 and the two size values.
     */
    public void postResultWithExtras(final IPushInterface.HandleResultListener listener, final int code, final String unionid, final int notifyId, final int widthKey, final int heightKey, boolean isSupportChannelAvatar) {
        if (!isSupportChannelAvatar) {
            postResult(listener, code, unionid, notifyId);
        }else {
            if (listener != null) {
                ThreadPools.runOnCommonThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onHandleResult(new IPushInterface.SendFakeMessageResult(code, unionid, notifyId, 0L, widthKey, heightKey));
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

    }

    /**
     * Same as postResult but stores the time argument as the result's message id through setMsgId;
     * failures are logged.
     */
    public void postResultWithTime(final IPushInterface.HandleResultListener b2, final int i, final String unionid, final int notifyId, final long time) {
        if (b2 == null) {
            return;
        }
        ThreadPools.runOnCommonThreadPool(() -> {
            try {
                IPushInterface.SendFakeMessageResult result = new IPushInterface.SendFakeMessageResult(i, unionid, notifyId);
                result.setMsgId(time);
                b2.onHandleResult(result);
            } catch (Exception e) {
                Logger2.printException(TAG, e);
            }
        });
    }

    /**
     * Carries message id, both size values and the app-icon flag; the flag is set after
     * construction because the constructor takes no such argument.
     */
    public void postResultFull(final IPushInterface.HandleResultListener listener, final int code, final String unionid, final int notifyId, long msgId, final int widthKey, final int heightKey,final boolean useAppIconReplace) {
        if (listener != null) {
            ThreadPools.runOnCommonThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        IPushInterface.SendFakeMessageResult result = new IPushInterface.SendFakeMessageResult(code, unionid, notifyId, msgId, widthKey, heightKey);
                        result.setUseAppIconReplace(useAppIconReplace);
                        listener.onHandleResult(result);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Like postResultFull without the size values: the four-field constructor plus the app-icon
     * flag.
     */
    public void postResultWithFlag(final IPushInterface.HandleResultListener listener, final int code, final String unionid, final int notifyId, long msgId, final boolean useAppIconReplace) {
        if (listener != null) {
            ThreadPools.runOnCommonThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        IPushInterface.SendFakeMessageResult result = new IPushInterface.SendFakeMessageResult(code, unionid, notifyId, msgId);
                        result.setUseAppIconReplace(useAppIconReplace);
                        listener.onHandleResult(result);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }


    /**
     * Daily sync of the counters: pushes each package's current-window counts to a content
     * provider, rolls full pending windows forward, and resets the store once the oldest window is
     * three days old.
     */
    public void updateAbeDb() {
        try {
            // Base URI of the provider; the row path is built below by appending "8".
            Uri uri = Uri.parse("content://com.vivo.abe.highpower.provider/appCenter");
            long zeroPointTime = DateUtils.getTodayStartTime();
            // At most one full run per day: once lastUpdateTime holds today's start, later calls
            // the same day stop here unless a reset set it back to 0.
            if (lastUpdateTime != zeroPointTime) {
                long showTime = 0;
                synchronized (appStats) {
                    if (appStats != null && (appStats.size() > 0)) {
                        // Reads only the first entry's showTime; because re-putting an existing
                        // key keeps its place in a LinkedHashMap, that is the oldest package still
                        // stored.
                        for (AbeNotifyBean abeNotifyBean : appStats.values()) {
                            showTime = abeNotifyBean.getShowTime();
                            break;
                        }
                    }
                }
                // Nothing happens when the map is empty (showTime stays 0) or when the oldest
                // window started today.
                if (showTime > 0 && showTime < zeroPointTime) {
                    // Set before the provider writes, so a failure further down still counts as
                    // today's sync.
                    lastUpdateTime = zeroPointTime;
                    LinkedHashMap<String, AbeNotifyBean> finalAbeNotify = new LinkedHashMap<>();
                    ContentResolver contentResolver = PushContext.getContext().getContentResolver();
                    Logger2.info(TAG, StringUtils.concat("upDateAbeDb showTime", " zeroPointTime: ", showTime, "zeroPointTime: ", zeroPointTime, "lastTime: ", lastUpdateTime));
                    if (contentResolver != null) {
                        synchronized (appStats) {
                            if (appStats != null && (appStats.size() > 0)) {
                                for (AbeNotifyBean abeNotifyBean : appStats.values()) {
                                    try {
                                        if (abeNotifyBean != null) {
                                            // The provider is matched on its "package" column,
                                            // while saveStats matches the local DAO on "pkg".
                                            String selection = StringUtils.concat("package", "=?");
                                            String packageName = abeNotifyBean.getPkg();
                                            try {
                                                if (!TextUtils.isEmpty(packageName)) {
                                                    String[] selectionArgs = new String[]{packageName};
                                                    try {
                                                        ContentValues contentValues = new ContentValues();
                                                        contentValues.put("clickNotify", abeNotifyBean.getClickNotify());
                                                        contentValues.put("exposed", abeNotifyBean.getExposed());
                                                        Uri dataUri = Uri.withAppendedPath(uri, String.valueOf(8));
                                                        // Sends only the current-window counters; pending
                                                        // counters never reach the provider until they are
                                                        // rolled forward.
                                                        Integer row = contentResolver.update(dataUri, contentValues, selection, selectionArgs);
                                                        try {
                                                            Logger2.info(TAG, StringUtils.concat("upDateAbeDb update: ", "pkg: ", packageName, "row: ", row));
                                                            long newShowTime = abeNotifyBean.getNewShowTime();
                                                            if (newShowTime > 0) {
                                                                // Rolls forward when the pending window began at
                                                                // least 259,200,000 ms after the current one, e.g.
                                                                // showTime day 0 and newShowTime day 3; the pending
                                                                // counts become current and the pending fields are
                                                                // zeroed.
                                                                if (newShowTime - abeNotifyBean.getShowTime() >= windowMillis) {
                                                                    // roll the pending window's counters into the current window
                                                                    abeNotifyBean.setShowTime(abeNotifyBean.getNewShowTime());
                                                                    abeNotifyBean.setExposed(abeNotifyBean.getNewExposed());
                                                                    abeNotifyBean.setClickNotify(abeNotifyBean.getNewClickNotify());
                                                                    abeNotifyBean.setNewShowTime(0L);
                                                                    abeNotifyBean.setNewExposed(0);
                                                                    abeNotifyBean.setNewClickNotify(0);
                                                                    // Only rolled beans are collected; they are the ones
                                                                    // kept if the whole map is reset below.
                                                                    finalAbeNotify.put(packageName, abeNotifyBean);
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // Reset when the oldest window is at least three days old, e.g.
                                // showTime day 0 and today day 3: the map keeps only rolled beans,
                                // every DAO row is deleted, and lastUpdateTime goes back to 0.
                                if (showTime > 0 && (zeroPointTime - showTime >= windowMillis)) {
                                    appStats.clear();
                                    appStats.putAll(finalAbeNotify);
                                    statsDb.deleteAbe(null, null);
                                    // Zero lets the next call the same day run again, so the
                                    // saveStats that follows can write the surviving beans as
                                    // fresh rows.
                                    lastUpdateTime = 0L;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Ticks arrive from the alarm registered in initAbeStats; the delay value is only logged.
     */
    @Override
    public void onTick(long finalDelayTime) {
        Logger2.debug(TAG, "finalDelayTime :" + finalDelayTime);
        updateAbeDb();
    }

    /**
     * Counts one click for the bundle's "app" package; does nothing unless initAbeStats enabled
     * counting.
     */
    public void recordClick(final Bundle bundle) {
        if (abeEnabled) {
            ThreadPools.runOnCommonThreadPool(new Runnable() {
                @Override
                public void run() {
                    Logger2.debug(TAG, "abeClickNotify");
                    try {
                        if (bundle != null) {
                            // The start of today, not the exact click time, so every click on one
                            // day shares one timestamp and window tests move in whole days.
                            long clickTime = DateUtils.getTodayStartTime();
                            String app = bundle.getString("app");
                            if (!TextUtils.isEmpty(app)) {
                                synchronized (appStats) {
                                    AbeNotifyBean abeNotifyBean = appStats.get(app);
                                    if (abeNotifyBean != null) {
                                        // Once today's start is three or more days after the
                                        // window start, clicks go to the pending counters instead
                                        // of the current ones.
                                        if (clickTime - abeNotifyBean.getShowTime() >= windowMillis) {
                                            // A pending window that started today keeps counting;
                                            // any other pending start, such as one from an earlier
                                            // day, restarts the pending count at 1 under today's
                                            // start.
                                            if (abeNotifyBean.getNewShowTime() == clickTime) {
                                                abeNotifyBean.setNewClickNotify(abeNotifyBean.getNewClickNotify() + 1);
                                            } else {
                                                abeNotifyBean.setNewClickNotify(1);
                                                abeNotifyBean.setNewShowTime(clickTime);
                                            }
                                        } else {
                                            abeNotifyBean.setClickNotify(abeNotifyBean.getClickNotify() + 1);
                                        }
                                    } else {
                                        // The first click for a package opens its window at
                                        // today's start with one click and no exposures.
                                        abeNotifyBean = new AbeNotifyBean();
                                        abeNotifyBean.setPkg(app);
                                        abeNotifyBean.setClickNotify(1);
                                        abeNotifyBean.setShowTime(clickTime);
                                    }
                                    // Re-putting an existing key leaves its position unchanged, so
                                    // the first entry stays the oldest package.
                                    appStats.put(app, abeNotifyBean);
                                }
                            }
                        }
                        // Runs even when the bundle was null or had no app, which still lets the
                        // daily sync inside saveStats run.
                        saveStats();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Counts one exposure per package entry, from the list items when a list is present or from
     * the outer bundle otherwise; does nothing unless counting is enabled.
     */
    public void recordExposure(final Bundle bundle) {
        if (abeEnabled) {
            ThreadPools.runOnCommonThreadPool(new Runnable() {
                @Override
                public void run() {
                    Logger2.debug(TAG, "abeExposedNotify");
                    try {
                        if (bundle != null) {
                            // Start of today, so all exposures of one day share a timestamp, as in
                            // recordClick.
                            long showTime = DateUtils.getTodayStartTime();
                            ArrayList<Bundle> arrayList = bundle.getParcelableArrayList("bundle_list_for_vpush");
                            if (arrayList != null && arrayList.size() > 0) {
                                for (Bundle b2 : arrayList) {
                                    if (b2 != null) {
                                        // Items with an empty or missing "app" are skipped; null
                                        // items in the list are skipped too.
                                        String app = b2.getString("app", "");
                                        if (!TextUtils.isEmpty(app)) {
                                            synchronized (appStats) {
                                                AbeNotifyBean abeNotifyBean = appStats.get(app);
                                                if (abeNotifyBean != null) {
                                                    // Same window rule as recordClick: three or more
                                                    // days after showTime, counts go to the pending
                                                    // window.
                                                    if (showTime - abeNotifyBean.getShowTime() >= windowMillis) {
                                                        // Same-day pending windows keep counting; otherwise
                                                        // the pending count restarts at 1 under today's
                                                        // start.
                                                        if (abeNotifyBean.getNewShowTime() == showTime) {
                                                            abeNotifyBean.setNewExposed(abeNotifyBean.getNewExposed() + 1);
                                                        } else {
                                                            abeNotifyBean.setNewExposed(1);
                                                            abeNotifyBean.setNewShowTime(showTime);
                                                        }
                                                    } else {
                                                        abeNotifyBean.setExposed(abeNotifyBean.getExposed() + 1);
                                                    }
                                                } else {
                                                    abeNotifyBean = new AbeNotifyBean();
                                                    abeNotifyBean.setPkg(app);
                                                    abeNotifyBean.setExposed(1);
                                                    abeNotifyBean.setShowTime(showTime);
                                                }
                                                appStats.put(app, abeNotifyBean);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Without a list, only the outer bundle's "app" is counted, once.
                                String app = bundle.getString("app", "");
                                if (!TextUtils.isEmpty(app)) {
                                    synchronized (appStats) {
                                        AbeNotifyBean abeNotifyBean = appStats.get(app);
                                        if (abeNotifyBean != null) {
                                            if (showTime - abeNotifyBean.getShowTime() >= windowMillis) {
                                                if (abeNotifyBean.getNewShowTime() == showTime) {
                                                    abeNotifyBean.setNewExposed(abeNotifyBean.getNewExposed() + 1);
                                                } else {
                                                    abeNotifyBean.setNewExposed(1);
                                                    abeNotifyBean.setNewShowTime(showTime);
                                                }
                                            } else {
                                                abeNotifyBean.setExposed(abeNotifyBean.getExposed() + 1);
                                            }
                                        } else {
                                            abeNotifyBean = new AbeNotifyBean();
                                            abeNotifyBean.setPkg(app);
                                            abeNotifyBean.setExposed(1);
                                            abeNotifyBean.setShowTime(showTime);
                                        }
                                        appStats.put(app, abeNotifyBean);
                                    }
                                }
                            }
                        }
                        // One save per call, after all items are counted, rather than one per
                        // item.
                        saveStats();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Writes every in-memory bean to the local DAO, updating rows that exist for the package and
     * inserting the rest.
     */
    public void saveStats() {
        Logger2.info(TAG, "abeNotifyInsert");
        try {
            // Runs the daily sync first, so rolled windows and a possible reset are applied before
            // the counters are written.
            updateAbeDb();
            synchronized (appStats) {
                String selection = StringUtils.concat("pkg", "=?");
                // Reads all stored rows on each save; a null result means no bean is written this
                // time.
                HashMap<String, AbeNotifyBean> stringAbeNotifyBeanHashMap = statsDb.queryAbeMap(null, null, null, null);
                for (AbeNotifyBean abeNotifyBean : appStats.values()) {
                    if (abeNotifyBean != null && stringAbeNotifyBeanHashMap != null) {
                        AbeNotifyBean result = stringAbeNotifyBeanHashMap.get(abeNotifyBean.getPkg());
                        if (result != null) {
                            String pkgName = result.getPkg();
                            String[] selectionArgs = new String[]{pkgName};
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("clickNotify", abeNotifyBean.getClickNotify());
                            contentValues.put("exposed", abeNotifyBean.getExposed());
                            // Updates only the two counters; the stored showTime of an existing
                            // row is left as it was first inserted.
                            statsDb.updateAbe(contentValues, selection, selectionArgs);
                        } else {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("clickNotify", abeNotifyBean.getClickNotify());
                            contentValues.put("exposed", abeNotifyBean.getExposed());
                            contentValues.put("pkg", abeNotifyBean.getPkg());
                            contentValues.put("showTime", abeNotifyBean.getShowTime());
                            // New rows also record showTime, which initAbeStats later loads back
                            // as the window start.
                            statsDb.insertAbe(contentValues);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.printException(TAG, e);
        }
    }

    /**
     * Turns counting on only when the metadata value read by AppUtils equals 2; the default -1, or
     * any other value, leaves counting off and nothing registered.
     */
    public void initAbeStats(Context context) {
        try {
            int nameCenterVersion = AppUtils.getMetaDataInt("com.vivo.abe", "name_center_version", -1);
            if (nameCenterVersion == 2) {
                // Set before the DAO is created, so a record task started in between finds
                // counting on before statsDb is assigned.
                abeEnabled = true;
                Logger2.debug(TAG, "abeNotifyQuery nameCenterVersion: " + nameCenterVersion);
                // 4 * 3600 * 1000 = 14,400,000 ms, so the sync is attempted every four hours; the
                // once-a-day gate in updateAbeDb stops repeat work.
                PublicAlarm.getInstance().register(this, 4 * 3600 * 1000L, null);
                statsDb = new AbeNotifyDao(context);
                synchronized (appStats) {
                    LinkedHashMap<String, AbeNotifyBean> stringAbeNotifyBeanLinkedHashMap = statsDb.queryAbeMap(null, null, null, null);
                    if (stringAbeNotifyBeanLinkedHashMap != null) {
                        // putAll overwrites in-memory entries for packages that also have rows,
                        // and adds the rest after existing entries.
                        appStats.putAll(stringAbeNotifyBeanLinkedHashMap);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports a call state change as a map whose event type is derived from the bundle's call
     * event and phone state; a null bundle queues nothing.
     */
    public void reportCallState(Bundle bundle) {
        if (bundle == null) {
            return; // 空参数检查
        }
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener =  PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener == null) {
                        Logger2.warn(TAG, StringUtils.concat("reportCallState finalEventType:", " onReportListener is null!!!"));
                        return; // 空监听器检查
                    }

                    String callId = bundle.getString("callId");
                    String packageName = bundle.getString("packageName");
                    // Both callId and packageName are required; without either, nothing is sent.
                    if (TextUtils.isEmpty(callId) || TextUtils.isEmpty(packageName)) {
                        Logger2.logJoined(TAG, "reportCallState ", " callId or packageName is empty!");
                        return; // 空参数检查
                    }
                    Logger2.info(TAG, StringUtils.concat("reportCallState ", " callId:", callId));
                    int voipCallType = bundle.getInt("voipCallType", -1);
                    Map<String, Object> finalMap = new ArrayMap<>();
                    finalMap.put("callId", callId);
                    finalMap.put("ap", packageName);
                    finalMap.put("voipCallType", voipCallType);
                    int callEventType = bundle.getInt("eventType", -1);
                    int callPhoneState = bundle.getInt("phoneState", -1);
                    Logger2.info(TAG, StringUtils.concat("reportCallState ",
                            " callEventType:", callEventType,
                            " phoneState:", callPhoneState,
                            " voipCallType:", voipCallType));
                    // Example: eventType 0 with phoneState 7 maps to 18; eventType 2 maps to 19
                    // whatever the phone state.
                    int finalEventType = mapCallEventType(callEventType, callPhoneState);
                    long pushMessageId = -1;
                    try {
                        String messageId = bundle.getString("messageId");
                        if (TextUtils.isEmpty(messageId)) {
                            Logger2.logJoined(TAG, "reportCallState ", " messageId is empty!");
                        } else {
                            // A non-numeric messageId throws NumberFormatException, which is
                            // logged below and leaves the id at -1.
                            pushMessageId = Long.parseLong(messageId);
                        }
                    } catch (NumberFormatException e) {
                        Logger2.info(TAG, StringUtils.concat("reportCallState ", " NumberFormatException:", e.getMessage()));
                    }
                    // With id -1, "message_id" is left out of the map, but the report is still
                    // sent under id -1.
                    if (pushMessageId != -1L) {
                        finalMap.put("message_id", pushMessageId);
                    }
                    // Unmapped combinations, where mapCallEventType returns -1, are logged and not
                    // sent.
                    if (finalEventType != -1) {
                        reportListener.onReportWithMap(pushMessageId, finalEventType, finalMap);
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportCallState ", " eventType is not valid"));
                    }
                } catch (Exception e) {
                    Logger2.error(TAG, "Error in reportCallState", e);
                }
            }
        });
    }

    /**
     * Call event 1 gives 16 and 2 gives 19; any other event defers to the phone state.
     */
    private int mapCallEventType(int callEventType, int callPhoneState) {
        if (callEventType == 1) {
            return 16;
        }
        if (callEventType == 2) {
            return 19;
        }
        return mapPhoneState(callPhoneState);
    }

    /**
     * Phone state 5 gives 17, 7 gives 18, anything else -1, which reportCallState treats as not
     * reportable.
     */
    private int mapPhoneState(int callPhoneState) {
        if (callPhoneState != 5) {
            if (callPhoneState != 7) {
                return -1;
            }
            return 18;
        }
        return 17;
    }

    /**
     * Runs on the calling thread and sends all values as strings; the channel id is only added on
     * API level 26 and above.
     */
    public void reportChannelFixResult2(String pkgName, int userId, String channelId) {
        Map<String, String> finalMap = new ArrayMap<>();
        finalMap.put("ap", pkgName);
        finalMap.put("sysUserId", String.valueOf(userId));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            finalMap.put("ci", channelId);
        }
        PushEngineProxy.getInstance().reportChannelFixResult(finalMap);
    }

    public void reportClickGroup(final int eventType, final Bundle bundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        Logger2.info(TAG, StringUtils.concat(
                                "reportClickGroup finalEventType:", eventType,
                                " messageId:", bundle.getLong("pushId", -1L)));
                        // Writes act_id into the caller's bundle, plus the current user when none
                        // is set, then forwards the whole bundle as type 9.
                        bundle.putInt("act_id", eventType);
                        if (bundle.getInt("sysUserId", -1) == -1) {
                            bundle.putInt("sysUserId", DeviceUtils.getCurrentUserId());
                        }
                        reportListener.onReportBundle(9, bundle);
                        // The event is sent with message id 0 and the "app" package, after the
                        // bundle itself has gone out.
                        reportListener.onReportEvent(0L, eventType, String.valueOf(System.currentTimeMillis()), bundle.getString("app", ""));

                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportClickGroup finalEventType:", eventType, " onReportListener is null!!!"));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Reports a notification click as a type 8 map followed by an event under the same message id.
     */
    public void reportClickNotification(final int eventType, final Bundle bundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        long pushMessageId = bundle.getLong("pushId", -1L);
                        Logger2.info(TAG, StringUtils.concat("reportClickNotification finalEventType:", eventType, " messageId:", pushMessageId));
                        String packageName = bundle.getString("app", "");
                        Map<String, Object> finalMap = new ArrayMap<>();
                        finalMap.put("ci", bundle.getString("channel", ""));
                        // Without "click_time" the time when the task runs is used instead.
                        finalMap.put("ct", bundle.getLong("click_time", System.currentTimeMillis()));
                        finalMap.put("dur", bundle.getLong("duration", -1L));
                        finalMap.put("scene", bundle.getInt("scene", -1));
                        finalMap.put("sd", bundle.getLong("show_duration", -1));
                        finalMap.put("s", 1);
                        finalMap.put("iv", bundle.getBoolean("isVPush", false));
                        finalMap.put("ap", packageName);
                        finalMap.put("click_report", bundle.getInt("click_report", -1));
                        finalMap.put("sysUserId", bundle.getInt("sysUserId", DeviceUtils.getCurrentUserId()));
                        finalMap.put("click_source", bundle.getInt("click_source", -1));
                        finalMap.put("btn_name", bundle.getString("btn_name", ""));
                        finalMap.put("default_expandstatus", bundle.getInt("default_expandstatus", -1));
                        finalMap.put("expand_status", bundle.getInt("expand_status", -1));
                        finalMap.put("notify_id", bundle.getInt("notify_id", -1));
                        finalMap.put("ig", bundle.getBoolean("group", false));
                        finalMap.put("in_loc", bundle.getString("in_loc", ""));
                        finalMap.put("message_id", pushMessageId);
                        finalMap.put("act_id", eventType);
                        // original message click
                        final boolean is_originalmessage = bundle.getBoolean("is_originalmessage", false);
                        finalMap.put("is_originalmessage", is_originalmessage);
                        // Original-message clicks also carry their click region; "scene" is
                        // written again with the same value.
                        if (is_originalmessage) {
                            final int originalMessageClickRegion = bundle.getInt("click_region", -1);
                            finalMap.put("scene", bundle.getInt("scene", -1));
                            finalMap.put("originalmessage_template", bundle.getInt("originalmessage_template", -1));
                            finalMap.put("originalmessage_type", bundle.getString("originalmessage_type", ""));
                            finalMap.put("is_archive", bundle.getBoolean("is_archive", false));
                            finalMap.put("archive_duration", bundle.getInt("archive_duration", -1));
                            finalMap.put("click_region", originalMessageClickRegion);
                        }

                        reportListener.onReportWithMap(pushMessageId, 8, finalMap);
                        reportListener.onReportEvent(pushMessageId, eventType, String.valueOf(System.currentTimeMillis()), packageName);
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportClickNotification finalEventType:", eventType, " onReportListener is null!!!"));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public void reportClickPushRow(final int eventType, final Bundle bundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        Logger2.info(TAG, StringUtils.concat("reportClickPushRow finalEventType:", eventType, " messageId:", bundle.getLong("pushId", -1L)));
                        // Writes act_id into the caller's bundle, which is then forwarded whole as
                        // type 1.
                        bundle.putInt("act_id", eventType);
                        reportListener.onReportBundle(1, bundle);
                        // The event uses message id 0 and a null package name.
                        reportListener.onReportEvent(0L, eventType, String.valueOf(System.currentTimeMillis()), null);
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportClickPushRow finalEventType:", eventType, " onReportListener is null!!!"));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Handles events forwarded from the system UI: one event id only updates the per-app enabled
     * state, and other ids carry a map that is enriched with device fields and sent by event id.
     */
    public void reportFromSystemUi(final int eventType, final Bundle bundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    String app = bundle.getString("ap");
                    int userId = bundle.getInt("sysUserId", DeviceUtils.getCurrentUserId());
                    String  eventId = bundle.getString("eventId", "");
                    int mSwitch = bundle.getInt("switch", -1);
                    // The special path needs a non-empty "ap" and exactly this event id; any other
                    // case falls through to the map path.
                    if (!TextUtils.isEmpty(app) && !TextUtils.isEmpty(eventId) && "00258|050".equals(eventId)) {
                        // 一种是静默询问开关被设置埋点
                        Logger2.warn(TAG, StringUtils.concat("reportFromSystemUI finalEventType:", eventType, " eventId:", eventId, " ap: ", app, " mSwitch: ", mSwitch));
                        // The enabled state becomes true only when "switch" is 0; a missing switch
                        // (-1) sets it false, and only 1 also records a silent-open behavior
                        // event.
                        ObmeRixManager.getInstance().updateEnabled(app, userId, mSwitch == 0);
                        if (mSwitch == 1) {
                            UserBehaviorFeatureCollector.recordSilentOpenEvent(app);
                        }
                    } else {
                        // "params" must hold a SerializableMap; any other type throws, and the
                        // exception is swallowed with nothing sent.
                        SerializableMap myMap = (SerializableMap) bundle.getSerializable("params");
                        if (myMap != null) {
                            Map<String, Object> finalMap = myMap.getMap();
                            // An empty event id, a null map or an empty map is logged as a
                            // parameter error and not sent.
                            if (!TextUtils.isEmpty(eventId) && finalMap != null && !finalMap.isEmpty()) {
                                // 如果系统没有包上来的，取APP里的
                                if(TextUtils.isEmpty(app)) {
                                    // The system value wins; the map's "ap" is used only when the
                                    // bundle had none.
                                    app = (String) finalMap.get("ap");
                                }
                                int TRIG = ObmeRixManager.getInstance().getReason(app, userId);
                                String trigString = buildTriggerString(TRIG);
                                if (!TextUtils.isEmpty(trigString)) {
                                    // 静默询问埋点字段
                                    finalMap.put("trigger", trigString);
                                }
                                // act_id is first stored as an int and later replaced by its
                                // string form when a listener exists.
                                finalMap.put("act_id", eventType);
                                finalMap.put("phone_time", System.currentTimeMillis());
                                finalMap.put("an", Build.VERSION.SDK_INT);
                                finalMap.put("sysUserId", userId);
                                finalMap.put("deviceType", DeviceUtils.getDeviceName());
                                finalMap.put("nt", "" + (PushEngineFlowMeter.getInstance().getState()));
                                finalMap.put("os_version", DeviceUtils.getProductVersion());
                                finalMap.put("rom_ver", DeviceUtils.getRomVersion());
                                IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                                if (reportListener != null) {
                                    finalMap.put("act_id", String.valueOf(eventType));
                                    Logger2.warn(TAG, StringUtils.concat("reportFromSystemUI finalEventType:", eventType, " eventId:", eventId));
                                    // Only three event ids are forwarded, as map types 1, 2 and 3;
                                    // any other id builds the map but sends nothing.
                                    switch (eventId) {
                                        case "00222|050":
                                            reportListener.onReportMap(1, finalMap);
                                            break;
                                        case "00223|050":
                                            String silentButton = (String) finalMap.get("silent_button");
                                            // A silent_button of "2" sets the app's enabled state
                                            // to false and records a silent-open event before the
                                            // map goes out.
                                            if (!TextUtils.isEmpty(silentButton) && TextUtils.equals("2", silentButton)) {
                                                ObmeRixManager.getInstance().updateEnabled(app, userId, false);
                                                UserBehaviorFeatureCollector.recordSilentOpenEvent(app);
                                            }
                                            reportListener.onReportMap(2, finalMap);
                                            break;
                                        case "00224|050":
                                            reportListener.onReportMap(3, finalMap);
                                            break;
                                    }
                                } else {
                                    Logger2.warn(TAG, StringUtils.concat("reportFromSystemUI finalEventType:", eventType, " eventId:", eventId, " onReportListener is null!!!"));
                                }
                            } else {
                                Logger2.warn(TAG, StringUtils.concat("reportFromSystemUI finalEventType:", eventType, " eventId:", eventId, " params err!!!"));
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Forwards the arguments unchanged to FuncReporter on the common pool; failures are swallowed.
     */
    public void reportStatistic(final int eventType, final String eventId, final int type, final int count, final HashMap<String, String> extras) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    FuncReporter.report(eventType, eventId, type, count, extras);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Reports a block from the notification guts as one type 3 map and one event per message, then
     * records a single shield event for the first message's package and user.
     */
    public void reportGutsBlock(final int eventType, final Bundle bundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        ArrayList<Bundle> arrayList = bundle.getParcelableArrayList("bundle_list_for_vpush");
                        Object pkgName = null;
                        Object sysUserId = null;
                        if (arrayList != null && arrayList.size() > 0) {
                            for (Bundle b2 : arrayList) {
                                long pushMessageId = b2.getLong("pushId", -1L);
                                Logger2.info(TAG, StringUtils.concat("reportGutsBlock finalEventType:", eventType, " messageId:", pushMessageId));
                                String packageName = "";
                                boolean isVPush = b2.getBoolean("isVPush", false);
                                // A non-empty "targetApp" is swapped for "override_pkgname";
                                // whenever the result is empty, "package" is used instead.
                                if (isVPush) {
                                    packageName = b2.getString("targetApp", "");
                                    if (!TextUtils.isEmpty(packageName)) {
                                        packageName = b2.getString("override_pkgname", "");
                                    }
                                }
                                if (TextUtils.isEmpty(packageName)) {
                                    packageName = b2.getString("package", "");
                                }
                                Map<String, Object> finalMap1 = new ArrayMap<>();
                                finalMap1.put("s", 1);
                                finalMap1.put("iv", isVPush);
                                finalMap1.put("ap", packageName);
                                finalMap1.put("st", 1);
                                finalMap1.put("sd", b2.getLong("show_duration", -1));
                                finalMap1.put("scene", b2.getInt("scene", -1));
                                finalMap1.put("ing", b2.getBoolean("in_group", false));
                                finalMap1.put("sysUserId", b2.getInt("sysUserId", DeviceUtils.getCurrentUserId()));
                                // "ig" and "ing" are both read from "in_group", so they always
                                // carry the same value.
                                finalMap1.put("ig", b2.getBoolean("in_group", false));
                                finalMap1.put("notify_id", b2.getInt("notify_id", -1));
                                finalMap1.put("default_expandstatus", b2.getInt("default_expandstatus", -1));
                                finalMap1.put("expand_status", b2.getInt("expand_status", -1));
                                finalMap1.put("value", b2.getBoolean("value", false));
                                finalMap1.put("is_channel", b2.getBoolean("is_c", false));
                                // The channel id comes from "ci" when useSystemPackage is set and
                                // from "channel" otherwise.
                                if (useSystemPackage) {
                                    finalMap1.put("ci", b2.getString("ci", ""));
                                } else {
                                    finalMap1.put("ci", b2.getString("channel", ""));
                                }
                                finalMap1.put("cn", b2.getString("cn", ""));
                                finalMap1.put("message_id", pushMessageId);
                                finalMap1.put("act_id", eventType);
                                // 增加是否收到通道关闭通知的项目
                                if(b2.containsKey("isNotificationClose")) {
                                    finalMap1.put("isNotificationClose", b2.getBoolean("isNotificationClose"));
                                }

                                // Only the first message sets the package and user used for the
                                // shield record.
                                if (pkgName == null) {
                                    pkgName = finalMap1.get("ap");
                                }
                                if (sysUserId == null) {
                                    sysUserId = finalMap1.get("sysUserId");
                                }
                                reportListener.onReportWithMap(pushMessageId, 3, finalMap1);
                                reportListener.onReportEvent(pushMessageId, eventType, String.valueOf(System.currentTimeMillis()), packageName);
                            }
                        } else {
                            long pushMessageId = bundle.getLong("pushId", -1L);
                            Logger2.info(TAG, StringUtils.concat("reportGutsBlock finalEventType:", eventType, " messageId:", pushMessageId));
                            String packageName = "";
                            boolean isVPush = bundle.getBoolean("isVPush", false);
                            if (isVPush) {
                                packageName = bundle.getString("targetApp", "");
                                if (!TextUtils.isEmpty(packageName)) {
                                    packageName = bundle.getString("override_pkgname", "");
                                }
                            }
                            if (TextUtils.isEmpty(packageName)) {
                                packageName = bundle.getString("package", "");
                            }
                            Map<String, Object> finalMap = new ArrayMap<>();
                            finalMap.put("s", 1);
                            finalMap.put("iv", isVPush);
                            finalMap.put("ap", packageName);
                            finalMap.put("st", 1);
                            finalMap.put("sd", bundle.getLong("show_duration", -1));
                            finalMap.put("scene", bundle.getInt("scene", -1));
                            finalMap.put("ing", bundle.getBoolean("in_group", false));
                            finalMap.put("sysUserId", bundle.getInt("sysUserId", DeviceUtils.getCurrentUserId()));
                            finalMap.put("ig", bundle.getBoolean("in_group", false));
                            finalMap.put("notify_id", bundle.getInt("notify_id", -1));
                            finalMap.put("default_expandstatus", bundle.getInt("default_expandstatus", -1));
                            finalMap.put("expand_status", bundle.getInt("expand_status", -1));
                            finalMap.put("value", bundle.getBoolean("value", false));
                            finalMap.put("is_channel", bundle.getBoolean("is_c", false));
                            if (useSystemPackage) {
                                finalMap.put("ci", bundle.getString("ci", ""));
                            } else {
                                finalMap.put("ci", bundle.getString("channel", ""));
                            }
                            finalMap.put("cn", bundle.getString("cn", ""));
                            finalMap.put("message_id", pushMessageId);
                            finalMap.put("act_id", eventType);
                            // 增加是否收到通道关闭通知的项目
                            if(bundle.containsKey("isNotificationClose")) {
                                finalMap.put("isNotificationClose", bundle.getBoolean("isNotificationClose"));
                            }

                            pkgName = finalMap.get("ap");
                            sysUserId = finalMap.get("sysUserId");
                            reportListener.onReportWithMap(pushMessageId, 3, finalMap);
                            reportListener.onReportEvent(pushMessageId, eventType, String.valueOf(System.currentTimeMillis()), packageName);
                        }
                        // One shield record per call with type 1, made only after all messages
                        // were reported.
                        if (pkgName != null && sysUserId != null) {
                            DependencyManager.getInstance().getMainController().recordShieldEvent(pkgName.toString(), 1, sysUserId.toString());
                        }
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportGutsBlock finalEventType:", eventType, " onReportListener is null!!!"));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Reports opening more settings from the guts as a type 7 map and an event, both keyed by the
     * bundle's pushId.
     */
    public void reportGutsMoreSettings(final int eventType, final Bundle bundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if (reportListener != null) {
                        long pushMessageId = bundle.getLong("pushId", -1L);
                        Logger2.info(TAG, StringUtils.concat("reportGutsMoreSettings finalEventType:", eventType, " messageId:", pushMessageId));
                        String packageName = bundle.getString("app", "");
                        Map<String, Object> finalMap = new ArrayMap<>();
                        finalMap.put("scene", bundle.getInt("scene", -1));
                        finalMap.put("ig", bundle.getBoolean("group", false));
                        finalMap.put("s", 1);
                        finalMap.put("iv", bundle.getBoolean("isVPush", false));
                        finalMap.put("ap", packageName);
                        finalMap.put("sysUserId", bundle.getInt("sysUserId", DeviceUtils.getCurrentUserId()));
                        finalMap.put("act_id", eventType);
                        reportListener.onReportWithMap(pushMessageId, 7, finalMap);
                        reportListener.onReportEvent(pushMessageId, eventType, String.valueOf(System.currentTimeMillis()), packageName);
                    } else {
                        Logger2.warn(TAG, StringUtils.concat("reportGutsMoreSettings finalEventType:", eventType, " onReportListener is null!!!"));
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Answers the live-notification handler for a failed display with the failure code and image
     * errors, then removes the handler and releases the image loader.
     */
    public void reportLiveNotificationFailed(final Bundle bundle) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    long pushMessageId = bundle.getLong("pushId", -1L);
                    // getInt without a default yields 0 when "notify_id" is absent.
                    int notifyId = bundle.getInt("notify_id");
                    int sysUserId = bundle.getInt("sysUserId", DeviceUtils.getCurrentUserId());
                    final IPushInterface.HandleResultListener resultListener = LiveNotificationManager.getInstance().getMsgHandlerListener(pushMessageId, sysUserId);
                    // "fail_reason" becomes the result code, -1 when absent; the success path in
                    // reportDisplay sends 0.
                    int errCode = bundle.getInt("fail_reason", -1);

                    ArrayList<String> errorResult = bundle.getStringArrayList("remote_image_error");
                    final String msg = StringUtils.concat("Show Live Notification failed messageId:", pushMessageId,
                            "notifyId", notifyId,
                            " errCode:", errCode,
                            " errorResult:", errorResult == null ? "null" : errorResult.size());
                    Logger2.warn(TAG, msg);
                    // A null handler means nothing is dispatched, but the removal and release
                    // below still run.
                    dispatchResult(resultListener, errCode, msg, notifyId, errorResult);
                    LiveNotificationManager.getInstance().removeMsgHandler(pushMessageId, sysUserId);
                    ImageLoader.getInstance().release();
                } catch (Exception e) {
                    Logger2.printException(TAG, e);
                }
            }
        });
    }


    /**
     * Forwards the global flag and both per-app switch maps unchanged to the listener on the
     * common pool.
     */
    public void reportLiveNotificationSwitchChange(final boolean isAllEnabled, final Map<String, Boolean> appSwitches,
                                                   final Map<String, Boolean> appWidgetSwitches) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    IPushInterface.ReportListener reportListener = PushEngineProxy.getInstance().getOnReportListener();
                    if(reportListener != null) {
                        reportListener.onAppSwitchesChanged(isAllEnabled, appSwitches, appWidgetSwitches);
                    } else {
                        Logger2.warn(TAG, "reportLiveNotificationSwitchChange onReportListener is null!!!");
                    }
                } catch (Exception e) {
                    Logger2.printException(TAG, e);
                }
            }
        });
    }

}
