/*
 * Tracks third-party ad monitoring URLs for push notifications and reports them over HTTP, keeping
 * failed or deferred reports for retry. Arrive and show reports build their URLs from notification
 * info. Click and expose reports instead look up messages that addAdMsg registered earlier in
 * clickMap or exposeMap, and each message is consumed by its first report. reportMonitorMessage
 * splits the URLs and then either sends each one or hands it to a single worker thread, which
 * persists the record and adds it to the in-memory retryQueue. retryRequest later fills in missing
 * IPs and resends queued records. init must run first: before it, placeholder replacement is
 * skipped and reports are only stored.
 */
package ad.memory;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.admonitor.AdStatusEnum;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.seckeysdk.SecurityKeyCipher;

import ad.model.AdMessageExt;
import ad.model.AdMonitorMessage;
import ad.model.PushTaskRecord;
import ad.store.AdInfoStore;
import ad.store.AdShowedStore;
import ad.util.MessageIdentity;
import app.callback3.TaskCallback;
import app.http.HttpRequest;
import app.http.NetworkUtils;
import app.message.OfflineMessage;
import app.report6.ReportManager;
import app.request.RequestParams;
import app.util.AdResponseParser;
import app.util.DeviceUtil;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import push.security.SecurityStrategyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdMonitor {
    private static final String TAG = "LogUtil_AD_AdMonitorSdk";
    private static final String HANDLER_THREAD_STR = "LogUtil_AD_AdMonitorSdk";
    /**
     * Placeholder in monitor URLs that replaceIp fills with the static ip; a URL that still holds
     * it is never picked up by retryRequests.
     */
    private static final String IP_PLACE_HOLDER = "__IP__";
    /**
     * Placeholder that signUrl replaces with a signature of the query string; its presence in a
     * record's payload also makes checkSignCode parse the server response.
     */
    private static final String SIGN_PLACE_HOLDER = "__SIGN__";
    /**
     * Separator between several monitor URLs packed into one AdMonitorMessage string.
     */
    private static final String SPLITSTR = ";";
    /**
     * Priority ceiling for requeueing: after a failed resend, retryAd abandons a record whose
     * priority has reached 20.
     */
    private static final int MAX_RETRY_TIME2 = 20;

    /**
     * What-codes for MonitorHandler: 2 to 4 act on PushTaskRecord rows in AdInfoStore, while 5 and
     * 6 act on AdMonitorMessage rows in AdShowedStore.
     */
    private static final int HANDLER_INSERT_MSG = 2;
    private static final int HANDLER_UPDATE_MSG = 3;
    private static final int HANDLER_DEL_MSG = 4;
    private static final int HANDLER_INSERT_AD_MSG = 5;
    private static final int HANDLER_DEL_AD_MSG = 6;

    /**
     * Type codes for arrive, display, expose and click reports, handed to the placeholder
     * replacers and to createAdMessage.
     */
    private static final String ARRIVE_IN_STR = "1";
    private static final String DISPLAY_IN_STR = "2";
    private static final String EXPOSE = "3";
    private static final String CLICK = "4";
    /**
     * adType values that addAdMsg uses to file a message under exposeMap or clickMap.
     */
    private static final String ADVERTISE_EXPOSURE_TYPE = "3";
    private static final String ADVERTISE_CLICK_TYPE = "4";

    /**
     * Parameter keys of the report event map built by fillReportParams.
     */
    private static final String OAID = "oaid";
    private static final String SDK_VERSION = "sdk_version";
    private static final String NET_TYPE = "nt";
    private static final String CLIENT_ID = "clientid";
    private static final String RESULT = "result";
    private static final String ERROR_CODE = "err_code";
    private static final String ERROR_REASON = "error_reason";
    private static final String MESSAGE_ID = "message_id";
    private static final String REQUEST_URL = "request_url";
    private static final String AD_REPORT_TYPE = "ad_report_type";
    private static final String SYS_USER_ID = "sysUserId";
    private static final String DEVICE_ID = "guid";
    private static final String DEVICE_ID_DEPRECATED = "gaid";
    private static final String SIGN_CHECK_CODE = "sign_check_code";

    private static AdMonitor instance;
    private Context context;

    /**
     * Passed to every HttpRequest get call; a first send failure sets a record's priority to
     * retryCount + 1 = 3, and each failed resend adds another 3.
     */
    private static int retryCount = 2;
    /**
     * retryAd skips a record whose priority has reached this value while the network type reads 0.
     */
    private static int maxRetries = 9;

    /**
     * Pending click messages keyed by message id and user; handleClick removes the entry when it
     * reports it, so only the first click on a message produces a report.
     */
    public static final HashMap<MessageIdentity, AdMonitorMessage> clickMap = new HashMap<MessageIdentity, AdMonitorMessage>();
    /**
     * Pending exposure messages, consumed once by handleExpose in the same way as clickMap.
     */
    public static final HashMap<MessageIdentity, AdMonitorMessage> exposeMap = new HashMap<MessageIdentity, AdMonitorMessage>();
    /**
     * Message identities of pending exposures per app and user. A key exists only while its list
     * is non-empty, which is exactly what isExposed tests. Compound updates lock on this map.
     */
    public static final ConcurrentHashMap<IPushInterface.AppIdentity, List<MessageIdentity>> pkgExposeMap = new ConcurrentHashMap<IPushInterface.AppIdentity, List<MessageIdentity>>();

    /**
     * Records awaiting resend; it holds at most 1000, and offering beyond that drops the oldest
     * record.
     */
    private static final BoundedQueue<PushTaskRecord> retryQueue = new BoundedQueue<PushTaskRecord>(1000);

    /**
     * Set once by init and never cleared; until then reports are only stored, and retryRequest
     * does nothing.
     */
    private static volatile boolean initialized = false;

    /**
     * IP substituted for the IP placeholder; while it is null or empty, URLs that need it are held
     * for retry instead of being sent.
     */
    private static volatile String ip = null;
    // 处理数据库读写的工作线程
    private static HandlerThread handlerThread = new HandlerThread(HANDLER_THREAD_STR);

    static {
        // The thread must be started before the handler below is built, because getLooper returns
        // null for a thread that is not yet alive. Static initializers run in text order, so this
        // block runs first.
        handlerThread.start();
    }

    /**
     * Single worker that serializes all store writes and queue insertions sent through sendMessage
     * and sendInsertMessage.
     */
    private static Handler handler = new MonitorHandler(handlerThread.getLooper());

    /**
     * True only for a non-empty URL with no IP placeholder left; null or empty gives false, so
     * retryRequests skips such records.
     */
    private boolean isIpReplaced(String url) {
        return !TextUtils.isEmpty(url) ? !url.contains(IP_PLACE_HOLDER) : false;
    }

    //从曝光map中删除对应消息
    private void removeExposeFromAppMap(String pkg,String msgId,int userId) {
        IPushInterface.AppIdentity identity = new IPushInterface.AppIdentity(pkg,userId);
        // Lookup, removal and dropping of the emptied key happen under one lock, so
        // addExposeDataToAppMap cannot append to a list that is being discarded.
        synchronized (pkgExposeMap) {
            if (pkgExposeMap.get(identity) != null) {
                List<MessageIdentity>  map =  pkgExposeMap.get(identity);
                MessageIdentity msgIdentity = new MessageIdentity(msgId,userId);
                // Only the first equal identity is removed; duplicates left by repeated
                // registrations stay in the list.
                for (int i = 0; i < map.size(); i++) {
                    if (msgIdentity.equals(map.get(i))) {
                        map.remove(i);
                        break;
                    }
                }
                // Removing the key once its list is empty makes isExposed return false for this
                // app and user.
                if (CollectionUtils.isEmpty(map)) {
                    Logger2.e(TAG, "removeExposeDataFromAppMap: " , identity);
                    pkgExposeMap.remove(identity);
                }
            }
        }
    }

    /**
     * 遍历所有未上报的监测数据，替换其中的ip占位符
     */
    private synchronized void retryIpReplace() {
        BoundedQueue<PushTaskRecord> queue = retryQueue;
        if (queue != null && queue.size() > 0) {
            for (PushTaskRecord pushTaskRecord : queue) {
                if (pushTaskRecord == null) {
                    continue;
                }
                String url = pushTaskRecord.getPayload();
                if (!TextUtils.isEmpty(url)) {
                    // Runs only for URLs that still hold the placeholder, and only once an IP is
                    // known. The record is changed in place, so retryRequests, which runs next,
                    // can send it.
                    if (!isIpReplaced(url) && !TextUtils.isEmpty(ip)) {
                        url = replaceIp(url);
                        pushTaskRecord.setPayload(url);
                        Logger2.d(TAG, "retry replaceIP ： " + url);
                    }
                }
            }
        }
    }

    private String replaceIp(String url) {
        if (isInitialized()) {
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(ip)) {
                return url.replaceAll(IP_PLACE_HOLDER, ip);
            }
        }
        return url;
    }

    /**
     * Fills click or expose placeholders from the caller's params through SecurityStrategyManager;
     * before init the URL is returned as is.
     */
    private String applyMacros(String url, HashMap<String, String> params, String type) {
        if (!isInitialized()) {
            return url;
        }
        return SecurityStrategyManager.getInstance().replaceAdPlaceholders(context, url, params, type);
    }

    /**
     * A null message, e.g. an unregistered click or an arrive without a URL, is logged and dropped
     * here.
     */
    private void reportMonitorMessage(final AdMonitorMessage monitorMessage) {
        if(monitorMessage==null){
            Logger2.d(TAG,"monitorMessage is null");
            return;
        }
       final String msgId = monitorMessage.getMsgId();
        final int userId = monitorMessage.getUserId();
        // Each ';'-separated URL becomes its own record, e.g. "u1;u2" yields two requests or two
        // stored records.
        final String[] strUrls = monitorMessage.getUrls().split(SPLITSTR);
        final String adType = monitorMessage.getAdType();
        Logger2.d(TAG, "reportTrdAd , msgId = " + msgId + ", type = " + adType);
        // Before init nothing is sent: every URL is stored with its placeholders intact and queued
        // by the worker thread.
        if (!isInitialized()) {
            for (int i = 0; i < strUrls.length; i++) {
                final PushTaskRecord newRecord = new PushTaskRecord(strUrls[i], msgId, adType,userId);
                sendInsertMessage(newRecord);
            }
            return;
        }
        // Connectivity is read once and applied to the whole batch.
        boolean netWorkConnected = NetworkUtils.isNetworkConnected(context);
        for (int i = 0; i < strUrls.length; i++) {
            boolean replace = true;
            if (!netWorkConnected) {
                replace = false;
            } else if (containsIpPlaceholder(strUrls[i]) && TextUtils.isEmpty(ip)) {
                replace = false;
            }
            if (replace) {
                // The record keeps the unsigned URL, so checkSignCode can still see the sign
                // placeholder; only the request itself gets the signed form.
                String url = replaceIp(strUrls[i]);
                final PushTaskRecord record = new PushTaskRecord(url, msgId, adType,userId);
                HttpRequest.create(signUrl(url), "", new TaskCallback() {
                    @Override
                    public void onMessage(String s) {
                        // Yields -1 unless the URL asked for a signature and the response parses.
                        int level = checkSignCode(record.getPayload(), s);
                        Logger2.e(TAG, "onResponSucceed:", record.getPackageName(),record.getRetryCount()," checkSignCode:",level, " url:",record.getPayload());
                        sendEvent(record, AdStatusEnum.SUCCEED.getValue(), 0, "",level);
                    }

                    @Override
                    public void onStatus(int i, String s) {
                        //上报失败，放入重试队列
                        Logger2.e(TAG, "onResponError:", record.getPackageName(),record.getRetryCount(),record.getPayload(),i,s);
                        // The first failure sets priority to 3, the starting point of retryAd's
                        // steps of 3 toward the ceiling of 20.
                        record.setPriority(retryCount + 1);
                        // The insert message both persists the record and adds it to retryQueue on
                        // the worker thread.
                        sendInsertMessage(record);
                        reportError(record, AdStatusEnum.FAILTOQUEUE.getValue(), i, s);
                    }
                }).get(retryCount);
            } else {
                PushTaskRecord newRecord = new PushTaskRecord(strUrls[i], msgId, adType,userId);
                sendInsertMessage(newRecord);
            }
        }
    }

    /**
     * Sends each queued record whose IP is already filled and removes it from the queue before the
     * request's outcome is known. A failed resend puts it back through retryAd's callback. Records
     * with an empty payload or a pending IP stay queued.
     */
    private synchronized void retryRequests() {
        BoundedQueue<PushTaskRecord> queue = retryQueue;
        if (queue != null && queue.size() > 0) {
            Iterator<PushTaskRecord> iterator = queue.iterator();
            while (iterator.hasNext()) {
                PushTaskRecord pushTaskRecord = iterator.next();
                if (pushTaskRecord == null) {
                    continue;
                }
                String url = pushTaskRecord.getPayload();
                if (!TextUtils.isEmpty(url)) {
                    if (isIpReplaced(url)) {
                        retryAd(pushTaskRecord);
                        iterator.remove();
                        Logger2.d(TAG, "retry request url ： " + url);
                    }
                }
            }
        }
    }

    private synchronized void retryAd(final PushTaskRecord record) {
        if (record == null) {
            return;
        }
        // Gives up without any event once priority has reached 9 while getNetworkType returns 0;
        // retryRequests has already taken the record out of the queue.
        if (record.getPriority() >= maxRetries && NetworkUtils.getNetworkType(context) == 0) {
            Logger2.warn(TAG, "retryFailAd() retry fail at least " + maxRetries + " times ！！！ url：" + record.getPayload());
            return;
        }
        // Device placeholders are filled using the record's category, and the result is written
        // back into the payload before sending.
        record.setPayload(replaceMacro(record.getPayload(), record.getCategory()));
        String retryUrl = record.getPayload();
        // A fixed marker text is stripped from the request URL only; the stored payload keeps it.
        if (retryUrl.contains("com.vivo.pushservice_adArrive")) {
            retryUrl = retryUrl.replace("com.vivo.pushservice_adArrive", "");
        }
        Logger2.d(TAG, "retryFailAd() the final replaceMarco url is :" + retryUrl);
        HttpRequest.create(signUrl(retryUrl), "", new TaskCallback() {
            @Override
            public void onMessage(String message) {
                // On success the worker deletes the stored row, and a success event with the
                // sign-check level is sent.
                Message message1 = Message.obtain();
                message1.what = HANDLER_DEL_MSG;
                message1.obj = record;
                handler.sendMessage(message1);
                int level = checkSignCode(record.getPayload(), message);
                Logger2.d(TAG, "retryFailAd() onResponSucceed:" + record.getPackageName() + ", checkSignCode:"+level+" url:"+record.getPayload());
                sendEvent(record, AdStatusEnum.SUCCEED.getValue(), 0, "",level);
            }

            @Override
            public void onStatus(int i, String s) {
                Logger2.d(TAG, "retryFailAd() onResponError:" + record.getPackageName() + "," + record.getPayload() + "," + i + ":" + s);
                // Each failure adds 3: starting from 3, the record is requeued at 6, 9, 12, 15 and
                // 18, and abandoned when it reaches 21, six failed resends later.
                record.setPriority(record.getPriority() + (retryCount + 1));
                // The update message persists the new priority to the store even when the record
                // is about to be abandoned.
                Message message1 = Message.obtain();
                message1.what = HANDLER_UPDATE_MSG;
                message1.obj = record;
                handler.sendMessage(message1);
                if (record.getPriority() < MAX_RETRY_TIME2) {
                    retryQueue.offer(record);
                    reportError(record, AdStatusEnum.FAILTOQUEUE.getValue(), i, s);
                } else {
                    reportError(record, AdStatusEnum.ABANDON.getValue(), i, s);
                }
            }
        }).get(retryCount);
    }

    /**
     * Synchronized on the class; getIp reads without locking and relies on the field being
     * volatile.
     */
    public static synchronized void setIp(String ip2) {
        ip = ip2;
    }

    /**
     * Fills the event map from the shared CommonParams, the current network name and the record's
     * fields.
     */
    private void fillReportParams(PushTaskRecord record, int result, long errCode, String errReason, int checkSignCode, Map<String, String> allParams) {
        allParams.put(OAID, CommonParams.oaid);
        allParams.put(SDK_VERSION, CommonParams.sdkVersion);
        allParams.put(NET_TYPE, NetworkUtils.getNetworkName(context));
        allParams.put(CLIENT_ID, CommonParams.clientId);
        allParams.put(RESULT, String.valueOf(result));
        allParams.put(ERROR_CODE, String.valueOf(errCode));
        allParams.put(ERROR_REASON, errReason);
        allParams.put(MESSAGE_ID, record.getPackageName());
        allParams.put(REQUEST_URL, record.getPayload());
        allParams.put(AD_REPORT_TYPE, record.getCategory());
        allParams.put(SYS_USER_ID,String.valueOf(record.getRetryCount()));
        // Device ids are added only when DeviceUtil reports an overseas device.
        if(DeviceUtil.isOverseas()){
            allParams.put(DEVICE_ID,DeviceUtil.getGuid());
            allParams.put(DEVICE_ID_DEPRECATED,DeviceUtil.getGaid());
        }
        // -1 means no signature check and leaves the key out; a level of 0 is sent as "1", and any
        // other level as its own value.
        if (checkSignCode!=-1) {
            allParams.put(SIGN_CHECK_CODE, checkSignCode == 0 ? "1" : String.valueOf(checkSignCode));
        }
    }

    /**
     * Appends even when the same message is already listed, so one identity can appear several
     * times.
     */
    public static void addExposeDataToAppMap(String pkg, String msgId, int userId) {
        if (TextUtils.isEmpty(pkg)) {
            Logger2.d(TAG, "addExposeDataToAppMap pkg is null");
            return;
        }
        IPushInterface.AppIdentity identity = new IPushInterface.AppIdentity(pkg,userId);
        synchronized (pkgExposeMap) {
            List<MessageIdentity> list = pkgExposeMap.get(identity);
            if (list == null) {
                List<MessageIdentity> newList = new ArrayList<MessageIdentity>();
                MessageIdentity messageIdentity = new MessageIdentity(msgId,userId);
                newList.add(messageIdentity);
                pkgExposeMap.put(identity, newList);
            } else {
                MessageIdentity messageIdentity = new MessageIdentity(msgId,userId);
                list.add(messageIdentity);
            }
        }
    }

    /**
     * Hands the record to the worker, which persists it in AdInfoStore and then offers it to
     * retryQueue even if the write failed.
     */
    private void sendInsertMessage(final PushTaskRecord newRecord) {
        Message message = Message.obtain();
        message.what = HANDLER_INSERT_MSG;
        message.obj = newRecord;
        handler.sendMessage(message);
    }

    /**
     * Failure events carry no sign-check code, so fillReportParams leaves that key out.
     */
    private void reportError(PushTaskRecord record, int result, long errCode, String errReason) {
        sendEvent(record, result, errCode, errReason,-1);
    }

    /**
     * Each event is a fresh map, wrapped in an OfflineMessage with a fixed event id and passed to
     * ReportManager.
     */
    private void sendEvent(PushTaskRecord record, int result, long errCode, String errReason,int checkSignCode) {
        Map<String, String> allParams = new HashMap<String, String>();
        fillReportParams(record, result, errCode, errReason,checkSignCode, allParams);
        OfflineMessage offlineMessage = new OfflineMessage("00044|050", allParams);
        ReportManager.getInstance().reportMessage(offlineMessage);
    }

    private AdMonitorMessage createAdMessage(String msgId, int userId, String urls, String pkg, String adType) {
        return new AdMonitorMessage( msgId,userId,  urls,  pkg,  adType);
    }

    public static String getIp() {
        return ip;
    }
    /**
     * Lazily creates the single instance under the class lock; its context stays null until init
     * or signUrl sets it.
     */
    public static synchronized AdMonitor getInstance() {
        if (instance == null) {
            instance = new AdMonitor();
        }
        return instance;
    }

    /**
     * Runs on handlerThread and handles store writes one at a time in posting order; any exception
     * is logged, so the thread keeps processing later messages.
     */
    public static class MonitorHandler extends Handler {

        public MonitorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            try {
                Logger2.d(TAG, "DbHandler:" + message.what);
                switch (message.what) {
                    case HANDLER_INSERT_MSG:
                        PushTaskRecord inserMsg = (PushTaskRecord) message.obj;
                        long insertDBResult = AdInfoStore.getInstance().addUrl(inserMsg);
                        // A failed insert is reported, yet the record is still queued, so it can
                        // be resent while this process lives.
                        if (insertDBResult <= 0) {
                            AdMonitor.getInstance().reportError(inserMsg, AdStatusEnum.CLICK_IN_DB_ERROR.getValue(), -1, "点击事件添加数据异常");
                        }
                        retryQueue.offer(inserMsg);
                        break;
                    case HANDLER_UPDATE_MSG:
                        PushTaskRecord updateMsg = (PushTaskRecord) message.obj;
                        long updateDBResult = AdInfoStore.getInstance().updateUrl(updateMsg);
                        if (updateDBResult <= 0) {
                            AdMonitor.getInstance().reportError(updateMsg, AdStatusEnum.CLICK_UPDATE_DB_ERROR.getValue(), -1, "点击事件更新数据异常");
                        }
                        break;
                    case HANDLER_DEL_MSG:
                        PushTaskRecord delMsg = (PushTaskRecord) message.obj;
                        long delDbResult = AdInfoStore.getInstance().deleteUrl(delMsg);
                        if (delDbResult <= 0) {
                            AdMonitor.getInstance().reportError(delMsg, AdStatusEnum.CLICK_OUT_DB_ERROR.getValue(), -1, "点击事件删除数据异常");
                        }
                        break;
                    case HANDLER_INSERT_AD_MSG:
                        AdMonitorMessage insertMessage = (AdMonitorMessage) message.obj;
                        // Null messages are ignored; a failed write is reported under a record
                        // built from the message's fields.
                        if (insertMessage != null) {
                            long longIn = AdShowedStore.getInstance().addMessage(insertMessage);
                            if (longIn <= 0) {
                                PushTaskRecord record = new PushTaskRecord( insertMessage.getMsgId(),insertMessage.getUrls(),insertMessage.getAdType(),insertMessage.getUserId());
                                AdMonitor.getInstance().reportError(record, AdStatusEnum.SHOW_IN_DB_ERROR.getValue(), longIn, "待上报数据库添加数据异常");
                            }
                        }
                        break;
                    case HANDLER_DEL_AD_MSG:
                        AdMonitorMessage delAdMessage = (AdMonitorMessage) message.obj;
                        if (delAdMessage != null) {
                            long longDe = AdShowedStore.getInstance().deleteMessage(delAdMessage);
                            if (longDe <= 0) {
                                PushTaskRecord record = new PushTaskRecord( delAdMessage.getMsgId(),delAdMessage.getUrls(),delAdMessage.getAdType(),delAdMessage.getUserId());
                                AdMonitor.getInstance().reportError(record, AdStatusEnum.SHOW_OUT_DB_ERROR.getValue(), longDe, "待上报数据库删除数据异常");
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                Logger2.logException(TAG, e);
            }
        }
    }

    /**
     * Sends an AdMonitorMessage to the worker with code 5 to store it or code 6 to delete it.
     */
    private void sendMessage(AdMonitorMessage adMonitorMessage, int msgType) {
        Message message = Message.obtain();
        message.what = msgType;
        message.obj = adMonitorMessage;
        handler.sendMessage(message);
    }

    /**
     * Returns null when there is no info or no arrive URL; reportMonitorMessage then logs and
     * ignores it.
     */
    private AdMonitorMessage createArriveMessage(String pkg, int userId, MqttPublishPayload.NotificationInfo notificationInfo, String type) {
        String url = "";
        if (notificationInfo != null) {
            url = notificationInfo.getThirdArriveMonitorUrl();
            if (!TextUtils.isEmpty(url)) {
                url = getInstance().replaceMacro(url, ARRIVE_IN_STR);
                return createAdMessage(pkg, userId, url, ARRIVE_IN_STR, type);
            }
        }
        return null;
    }

    /**
     * Same as createArriveMessage, using the show URL and the display type.
     */
    private AdMonitorMessage createShowMessage(String pkg, int userId, MqttPublishPayload.NotificationInfo notificationInfo, String type) {
        String url = "";
        if (notificationInfo != null) {
            url = notificationInfo.getThirdShowUrl();
            if (!TextUtils.isEmpty(url)) {
                url = getInstance().replaceMacro(url, DISPLAY_IN_STR);
                return createAdMessage(pkg, userId, url, DISPLAY_IN_STR, type);
            }
        }
        return null;
    }

    /**
     * Fills click placeholders into the registered message in place, deletes its stored row and
     * removes it from clickMap, so a second click on the same message returns null.
     */
    private AdMonitorMessage handleClick(String msg, int userId, HashMap<String, String> params) {
        if (TextUtils.isEmpty(msg)) {
            Logger2.d(TAG, "click, messageId is null");
            return null;
        }
        AdMonitorMessage message = clickMap.get(new MessageIdentity(msg,userId));
        Logger2.info(TAG, "monitorMessage=", message);
        if (message != null) {
            String clickUrl = message.getUrls();
            clickUrl = applyMacros(clickUrl, params, CLICK);
            message.setUrls(clickUrl);
            sendMessage(message, HANDLER_DEL_AD_MSG);
            clickMap.remove(new MessageIdentity(msg,userId));
            return message;
        }
        return null;
    }

    /**
     * Works like handleClick for exposures, and also drops the message from the per-app exposure
     * list so isExposed can turn false.
     */
    private AdMonitorMessage handleExpose(String msg, int userId, String pkg, HashMap<String, String> params) {
        if (TextUtils.isEmpty(msg)) {
            Logger2.d(TAG, "expose, messageId is null");
            return null;
        }
        AdMonitorMessage message = exposeMap.get(new MessageIdentity(msg,userId));
        if (message != null) {
            String exposeUrl = message.getUrls();
            exposeUrl = applyMacros(exposeUrl, params, EXPOSE);
            message.setUrls(exposeUrl);
            sendMessage(message, HANDLER_DEL_AD_MSG);
            exposeMap.remove(new MessageIdentity(msg,userId));
            removeExposeFromAppMap(pkg, msg,userId);
            return message;
        }
        return null;
    }

    /**
     * True while at least one exposure registered for this app and user has not yet been reported.
     */
    public static boolean isExposed(String pkg, int userId) {
        IPushInterface.AppIdentity identity = new IPushInterface.AppIdentity(pkg,userId);
        return pkgExposeMap.containsKey(identity);
    }

    private boolean containsIpPlaceholder(String url) {
        return !TextUtils.isEmpty(url) ? url.contains(IP_PLACE_HOLDER) : false;
    }

    public synchronized boolean isReady() {
        return true;
    }

    /**
     * Fills device placeholders for the given report type through SecurityStrategyManager; before
     * init the URL is returned unchanged.
     */
    public String replaceMacro(String url, String type) {
        if (!isInitialized()) {
            return url;
        }
        return SecurityStrategyManager.getInstance().replaceDevicePlaceholders(context, url, type);
    }

    public void reportArrive(String pkg, int userId, MqttPublishPayload.NotificationInfo infoBean, String adType) {
        Logger2.e(TAG, "reportTrdAdArrive:", pkg);
        AdMonitorMessage adMonitorMessage = createArriveMessage(pkg, userId, infoBean, adType);
        reportMonitorMessage(adMonitorMessage);
    }

    public void reportClick(String msgId, int userId, HashMap<String, String> params) {
        Logger2.e(TAG, "reportTrdAdClick: msg:" , msgId,"userId:",userId);
        // Click and expose reports require SecurityStrategyManager to allow ad reports; arrive and
        // show reports skip this check.
        if (!SecurityStrategyManager.getInstance().isAdReportAllowed()) {
            Logger2.d(TAG, "reportTrdAd not allow");
            return;
        }
        AdMonitorMessage adMonitorMessage = handleClick(msgId, userId, params);
        reportMonitorMessage(adMonitorMessage);
    }

    public void reportExpose(String msgId, int userId, String pkg, HashMap<String, String> params) {
        Logger2.e(TAG, "reportTrdAdExpose:", msgId, userId);
        if (!SecurityStrategyManager.getInstance().isAdReportAllowed()) {
            Logger2.d(TAG, "reportTrdAd not allow");
            return;
        }
        AdMonitorMessage adMonitorMessage = handleExpose(msgId, userId, pkg, params);
        reportMonitorMessage(adMonitorMessage);
    }

    public void reportShow(String pkg, int userId, MqttPublishPayload.NotificationInfo infoBean, String adType) {
        Logger2.e(TAG, "reportTrdAdShow:", pkg);
        AdMonitorMessage adMonitorMessage = createShowMessage(pkg, userId, infoBean, adType);
        reportMonitorMessage(adMonitorMessage);
    }

    /**
     * Order matters: IP placeholders are filled first, so the send pass can pick those records up
     * in the same call.
     */
    public synchronized void retryRequest() {
        if(!isInitialized()){
            return;
        }
        if (!SecurityStrategyManager.getInstance().isAdReportAllowed()) {
            Logger2.d(TAG, "retryRequest not allow");
            return;
        }
        retryIpReplace();
        retryRequests();
    }

    public String signUrl(String url) {
        // 对上报链接进行签名, 签名后的链接替换原来的链接
        if (!TextUtils.isEmpty(url) && (url.contains(SIGN_PLACE_HOLDER))) {
            String[] splitUrl = url.split("\\?", 2);
            // A URL with no '?' yields empty params and is returned unsigned.
            String params = splitUrl.length >= 2 ? splitUrl[1] : "";

            // When the server config asks for it, the query is URL-decoded before signing; an
            // empty decode result falls back to the raw query.
            if(ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isDeCodeAdParam()){
                String decode = RequestParams.decodeUtf(splitUrl.length >= 2 ? splitUrl[1] : "");
                Logger2.d(TAG,"decode params:"+decode);
                if(!TextUtils.isEmpty(decode)){
                    params = decode;
                }
            }

            if (!TextUtils.isEmpty(params)) {
                try {
                    if (context == null) {
                        // context can still be null here if init has not run, so it is taken from
                        // PushCoreController.
                        context = PushCoreController.getInstance().getContext();
                    }

                    String signedToken = PushInterfaceManager.getInstance().getSecuritySdkToken();
                    // The parameter bytes are signed as UTF-8 with the token from
                    // PushInterfaceManager.
                    String signedData = SecurityKeyCipher.getInstance(context, signedToken).signToString(params.getBytes("UTF-8"));
                    String signedUrl;
                    // An empty signature leaves the URL as is.
                    if (url.contains(SIGN_PLACE_HOLDER) && !TextUtils.isEmpty(signedData)) {
                        signedUrl = url.replaceAll(SIGN_PLACE_HOLDER, signedData);
                        Logger2.d(TAG, "after sign , url = " + signedUrl);
                    } else {
                        Logger2.d(TAG, "not need sign");
                        signedUrl = url;
                    }
                    // '#' is URL-encoded only on this path, so it is not read as a fragment
                    // marker; URLs returned earlier keep any raw '#'.
                    return signedUrl.replaceAll("#",RequestParams.encodeUtf("#"));
                } catch (Exception e) {
                    Logger2.warn(TAG, "sign err, " + e.getMessage());
                    // On any signing error the original URL is returned, placeholder included.
                    return url;
                }
            }
        }
        return url;
    }

    /**
     * Exposure types go to exposeMap and the per-app list, and click types go to clickMap. Any
     * other type is only logged, yet every message that passes the null checks is still persisted
     * through the worker.
     */
    public void addAdMsg(String pkg, String msgId, int userId, String urls, String adType) {
        if (TextUtils.isEmpty(msgId) || TextUtils.isEmpty(urls)) {
            Logger2.d(TAG, "msgId or urls null , urls = " + (TextUtils.isEmpty(urls) ? "null" : urls));
            return;
        }
        AdMonitorMessage message = new AdMonitorMessage(msgId,userId,urls,adType,pkg);
        Logger2.e(TAG, "add ad msg " + msgId + " , ad type = " + adType,"userId:",userId);
        if (ADVERTISE_EXPOSURE_TYPE.equals(adType)) {
            exposeMap.put(new MessageIdentity(msgId,userId), message);
            addExposeDataToAppMap(pkg, msgId, userId);
        } else if (ADVERTISE_CLICK_TYPE.equals(adType)) {
            clickMap.put(new MessageIdentity(msgId,userId), message);
        } else {
            Logger2.d(TAG, "msg " + msgId + " , ad type not right");
        }
        sendMessage(message, HANDLER_INSERT_AD_MSG);
    }

    /**
     * Queues a record from outside; the bounded queue drops its oldest entry when full.
     */
    public synchronized void offerRetry(PushTaskRecord record) {
        BoundedQueue<PushTaskRecord> queue =retryQueue;
        if (queue != null) {
            queue.offer(record);
        }
    }

    public synchronized void clearRetry() {
        BoundedQueue<PushTaskRecord> queue = retryQueue;
        if (queue != null) {
            queue.clear();
        }
    }

    /**
     * Only URLs that asked for a signature are checked; the level parsed from the response is
     * returned, or -1 when the parser yields nothing.
     */
    public int checkSignCode(String url, String message) {
        if (!TextUtils.isEmpty(url) && (url.contains(SIGN_PLACE_HOLDER))) {
            AdMessageExt ext = new AdResponseParser().parse(message);
            if (ext != null) {
                return ext.getLevel();
            }
        }
        return -1;
    }

    /**
     * Only the first call takes effect; later calls with other values are ignored.
     */
    public synchronized void init(final Context context, String appId, String oaid, String clientId, String sdkVersion) {
        if (!initialized) {
            Logger2.d(TAG, " AdMonitorSdk init");
            this.context = context;
            // Store initialization runs on the worker thread, after any messages already queued
            // there and before any posted later.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AdInfoStore.getInstance().init(context);
                    AdShowedStore.getInstance().init(context);
                }
            });
            CommonParams.clientId = clientId;
            CommonParams.appId = appId;
            CommonParams.oaid = oaid;
            CommonParams.sdkVersion = sdkVersion;
            // The flag is set last, after the shared parameters are in place.
            initialized = true;
        } else {
            Logger2.d(TAG, " AdMonitorSdk has already init!!!");
        }
    }

    public boolean isInitialized() {
        return initialized;
    }
}
