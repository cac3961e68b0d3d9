/*
 * Handles the outcome of an MQTT subscribe request and routes each topic's result back to whoever
 * asked for it. The listener is built with a context and the caller's arguments. onSuccess parses
 * the SUBACK protobuf payload and walks the token's topics alongside the per-topic ack bodies,
 * while onFailure walks the topics with one code taken from the exception. The topic prefix picks
 * the handler: app/ topics call the SubscribeItem callback, oid/ topics refresh the account cache,
 * and ali/ and tag/ topics are grouped per SubscribeItem and delivered in one onTagSetResult call.
 * Shield-style topics feed online-message reporting, and any other topic goes to a RequestHolder
 * callback. Server cooling codes pause later subscribes through the task hub.
 */
package app.connect;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.vivo.push.PushServer;
import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.proto.MqttPayload;

import mqtt.MqttActionListener;
import mqtt.MqttToken;
import mqtt.MqttMessage;

import ad.memory.AdMonitor;
import ad.util.RequestHolder;
import app.crypto.PushStartHelper;
import app.http.NetworkUtils;
import app.model.AccountItem;
import app.model.SubscribeItem;
import app.message.BaseOnlineMessage;
import app.message.BatchReportShieldInfoMsg;
import app.message.OfflineMessage;
import app.push.DependencyManager;
import app.push.settings.AccountCacheManager;
import app.push.settings.IpsCacheManager;
import app.report.ReporterCenter;
import app.report6.ReportManager;
import app.util2.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mqtt.MqttAckResponse;

public class SubscribeListener implements MqttActionListener {
    /**
     * Used for both log recording and cache or report managers that need a context.
     */
    private Context context;
    /**
     * Constructor arguments: for app/ and oid/ topics the element at a topic's index belongs to
     * that topic, while ali/, tag/, shield-style and other topics read only element 0.
     */
    private Object[] callbackArgs;

    public SubscribeListener(Context context, Object... args) {
        this.context = context;
        this.callbackArgs = args;
    }

    /**
     * For app/ topics the item sits at the topic's own index; for tag/ and ali/ it is always slot
     * 0, because one item stands for all alias or tag topics of a request. Any other prefix or a
     * wrong type gives null. Example: topics ["app/a","app/b"] with args [itemA,itemB] gives itemB
     * for index 1.
     */
    private SubscribeItem getSubscribeItem(String topic, int index, Object[] args) {
        if (topic.startsWith("app/")) {
            if (args != null && args.length > index && (args[index] instanceof SubscribeItem)) {
                return (SubscribeItem) args[index];
            }
        } else if ((topic.startsWith("tag/") || topic.startsWith("ali/")) && args != null && args.length > 0 && (args[0] instanceof SubscribeItem)) {
            return (SubscribeItem) args[0];
        }
        return null;
    }

    /**
     * Does nothing unless slot 0 holds a BaseOnlineMessage, so callers may pass any argument set
     * without checking first.
     */
    private void reportFail(Object[] args, int failCode) {
        if (hasOnlineMessage(args)) {
            ReporterCenter.getInstance().getProxy().reportOnlineMsgWithType((BaseOnlineMessage) args[0], failCode);
            logResult("fail:" + args[0] + " failCode = " + failCode);
        }
    }

    /**
     * Same guard as reportFail; only the plain success report is sent.
     */
    private void reportSuccess(Object[] args) {
        if (hasOnlineMessage(args)) {
            ReporterCenter.getInstance().getProxy().reportOnlineMsg((BaseOnlineMessage) args[0]);
            logResult("success:" + args[0]);
        }
    }

    private boolean hasOnlineMessage(Object[] args) {
        return args != null && args.length > 0 && (args[0] instanceof BaseOnlineMessage);
    }

    /** The token's first callback argument, or null when the listener was built without any. */
    private Object firstCallbackArg() {
        return this.callbackArgs != null && this.callbackArgs.length > 0 ? this.callbackArgs[0] : null;
    }

    /**
     * Writes the message both to the context-backed record and to the info log under the
     * listener's tag.
     */
    private void logResult(String message) {
        Logger2.record(this.context, message);
        Logger2.info("SubscribeBusinessListener", message);
    }

    /**
     * Returns false for empty topics and the three online-report prefixes, so their failures are
     * not sent as offline reports here; those go through reportFail instead.
     */
    private boolean isReportableTopic(String topic) {
        return (TextUtils.isEmpty(topic) || topic.startsWith("msg_evt/") || topic.startsWith("shield/shield") || topic.startsWith("opt/opt")) ? false : true;
    }

    /**
     * Code 10083 cools market subscriptions whatever the topic or item; code 10084 cools the
     * subscription of the item's extra for ali/, tag/ or app/ topics; every other code is ignored.
     */
    private void onCoolingEvent(String topic, int errorCode, long coolingTime, SubscribeItem subscribeItem) {
        Logger2.info("SubscribeBusinessListener", "onCoolingEvent topic = " + topic + " ; errorCode = " + errorCode + " coolingTime= " + coolingTime + " pkg = " + (subscribeItem == null ? " appSubscribeItem is null " : subscribeItem.getExtra()));
        // Checked before the null-item test because market cooling needs no item.
        if (errorCode == 10083) {
            DependencyManager.getInstance().getTaskHub().coolMarketSub(coolingTime);
            return;
        }
        if (errorCode != 10084) {
            return;
        }
        // For 10084 without an item nothing is cooled; only a log line is written.
        if (subscribeItem == null) {
            Logger2.info("SubscribeBusinessListener", "onCoolingEvent appSubscribeItem is empty ");
            return;
        }
        if (topic.startsWith("ali/")) {
            DependencyManager.getInstance().getTaskHub().coolAliasSub(subscribeItem.getExtra(), coolingTime);
        } else if (topic.startsWith("tag/")) {
            DependencyManager.getInstance().getTaskHub().coolTagSub(subscribeItem.getExtra(), coolingTime);
        } else if (topic.startsWith("app/")) {
            DependencyManager.getInstance().getTaskHub().coolAppSub(subscribeItem.getExtra(), coolingTime);
        }
    }

    /**
     * Code 0 logs success, any other code logs failure with the code. The item's extra is included
     * only when the slot at this topic's own index holds a SubscribeItem, even for tag/ and ali/
     * topics whose item getSubscribeItem reads from slot 0.
     */
    private void logSubscribeResult(int index, String topic, int code, Throwable throwable) {
        Object[] args = this.callbackArgs;
        if (args == null || args.length <= index || !(args[index] instanceof SubscribeItem)) {
            String result = "topic: " + topic + " subscribe " + (code != 0 ? "fail (" + code + ")" : "success");
            Logger2.info("SubscribeBusinessListener", result);
            Logger2.recordResult(this.context, result);
        } else {
            SubscribeItem subscribeItem = (SubscribeItem) args[index];
            String result = "topic: " + topic + " (" + subscribeItem.getExtra() + ")  subscribe " + (code != 0 ? "fail (" + code + ")" : "success");
            Logger2.info("SubscribeBusinessListener", result);
            Logger2.recordResult(this.context, result);
        }
        // Successes and the online-report topics stop after logging; only reportable failures go
        // on to the offline report.
        if (code == 0 || !isReportableTopic(topic)) {
            return;
        }
        // The offline report carries error_code and topic, plus the throwable's message when one
        // was given.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("error_code", String.valueOf(code));
        hashMap.put("topic", topic);
        if (throwable != null) {
            hashMap.put("exception", throwable.getMessage());
        }
        ReportManager.getInstance().reportOffline(this.context, new OfflineMessage("00011|050", hashMap));
    }

    /**
     * app/ needs a SubscribeItem at the topic's index, oid/ an AccountItem at that index, and tag/
     * and ali/ a SubscribeItem at slot 0; other prefixes pass unchecked. The casts in onSuccess's
     * success branch depend on this check having passed.
     */
    private boolean verifyArgs(String topic, int index, Object[] args) {
        if (topic.startsWith("app/")) {
            return args != null && args.length > index && (args[index] instanceof SubscribeItem);
        }
        if (topic.startsWith("oid/")) {
            return args != null && args.length > index && (args[index] instanceof AccountItem);
        }
        if (topic.startsWith("tag/") || topic.startsWith("ali/")) {
            return args != null && args.length > 0 && (args[0] instanceof SubscribeItem);
        }
        return true;
    }

    /**
     * Treats every verified topic as failed with one shared code: the MqttException reason code,
     * or 10000 for any other throwable. An ack payload, if the token still carries one, is read
     * only for cooling times.
     */
    @Override
    public void onFailure(MqttToken mqttToken, Throwable throwable) {
        Logger2.record(this.context, "shield subscribe fail" + throwable);
        // Without a token there are no topics, so no callback or report fires.
        if (mqttToken == null) {
            Logger2.recordError(this.context, "sub fail : token is null");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("sub failure   ips :");
        sb.append(IpsCacheManager.getInstance(this.context).getIpList());
        sb.append("  ; ");
        sb.append(throwable == null ? "" : "Throwable :" + Logger2.stackTrace(throwable));
        Logger2.info("SubscribeBusinessListener", sb.toString());
        String[] topics = mqttToken.getTopics();
        // A non-String user context becomes null for both app items and onTagSetResult.
        String userContext = mqttToken.getUserContext() instanceof String ? (String) mqttToken.getUserContext() : null;
        List<MqttPayload.SubAckBody> subackBodyList = null;
        // Any cast or parse failure here, such as a response that is not an ack or that has no
        // message, is caught and leaves subackBodyList null, which skips cooling below.
        try {
            MqttAckResponse mqttAckResponse = (MqttAckResponse) mqttToken.getResponse();
            subackBodyList = MqttPayload.SubAckPayload.parseFrom(mqttAckResponse.getMessage().getPayload()).getSubackBodyList();
            Logger2.info("SubscribeBusinessListener", "doSubscribeCallBackonFailure = " + subackBodyList);
        } catch (Exception e) {
            Logger2.info("SubscribeBusinessListener", "sub failure  " + e);
        }
        HashMap<SubscribeItem, ArrayList<String>> failTopics = new HashMap<>();
        // last failure code of a shield report, and whether one of them hit code 10016
        int shieldCode = 10000;
        // Once any batch shield topic fails with 10016 this stays true, and the batch report uses
        // 10016 over the last code.
        boolean shieldCooling = false;
        // Ends up as the code of the last alias or tag topic added to failTopics, and is sent with
        // them.
        int callbackCode = 10000;
        if (topics != null && topics.length > 0) {
            for (int index = 0; index < topics.length; index++) {
                String topic = topics[index];
                // Topics whose arguments fail verifyArgs are only logged; they get no callback and
                // no report.
                if (!verifyArgs(topic, index, this.callbackArgs)) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("vertiry fail by args = ");
                    sb2.append(this.callbackArgs);
                    sb2.append(" ; topic = ");
                    sb2.append(topic);
                    sb2.append(" ; i = ");
                    sb2.append(index);
                    Logger2.info("SubscribeBusinessListener", sb2.toString());
                    Logger2.record(this.context, "vertiry fail by args = " + this.callbackArgs + " ; topic = " + topic + " ; i = " + index);
                } else {
                    // Example: an MqttException with reason code 10084 gives 10084 to every
                    // topic's callback and cooling check.
                    int code = throwable instanceof MqttException ? ((MqttException) throwable).getReasonCode() : 10000;
                    // The log and offline report use the fixed code 10000 here, with the
                    // exception's message, while callbacks below receive code.
                    logSubscribeResult(index, topic, 10000, throwable);
                    SubscribeItem subscribeItem = getSubscribeItem(topic, index, this.callbackArgs);
                    try {
                        // An ack list shorter than the topics throws on get; the catch below skips
                        // cooling for that topic and the loop goes on.
                        MqttPayload.SubAckBody subAckBody = subackBodyList != null ? subackBodyList.get(index) : null;
                        if (subAckBody != null) {
                            onCoolingEvent(topic, code, subAckBody.getSubCoolingTime(), subscribeItem);
                        }
                    } catch (Exception e) {
                        Logger2.logThrowable("SubscribeBusinessListener", "onFailure onCoolingEvent failed.", e);
                    }
                    // Alias and tag failures are collected per item and delivered together after
                    // the loop instead of one callback per topic.
                    if (topic.startsWith("ali/")) {
                        if (subscribeItem != null) {
                            ArrayList<String> topicList = failTopics.get(subscribeItem);
                            if (topicList == null) {
                                topicList = new ArrayList<>();
                                failTopics.put(subscribeItem, topicList);
                            }
                            topicList.add(topic);
                            callbackCode = code;
                        }
                    } else if (topic.startsWith("tag/")) {
                        if (subscribeItem != null) {
                            ArrayList<String> topicList = failTopics.get(subscribeItem);
                            if (topicList == null) {
                                topicList = new ArrayList<>();
                                failTopics.put(subscribeItem, topicList);
                            }
                            topicList.add(topic);
                            callbackCode = code;
                        }
                    } else if (topic.startsWith("app/")) {
                        // app/ topics notify their own item at once, carrying the user context in
                        // the item.
                        if (subscribeItem != null && subscribeItem.getCallback() != null) {
                            subscribeItem.setAppExt(userContext);
                            subscribeItem.getCallback().onFailure(code, subscribeItem);
                        }
                    } else if (topic.startsWith("msg_evt/") || topic.startsWith("shield/shield") || topic.startsWith("opt/opt")) {
                        // A batch shield message is reported once after the loop, so its codes are
                        // only gathered here; any other online message is reported per topic.
                        if (hasOnlineMessage(this.callbackArgs) && (this.callbackArgs[0] instanceof BatchReportShieldInfoMsg)) {
                            if (!shieldCooling && 10016 == code) {
                                shieldCooling = true;
                            }
                            shieldCode = code;
                        } else {
                            reportFail(this.callbackArgs, code);
                        }
                    } else {
                        // Other prefixes only notify a RequestHolder in slot 0, and always with -1
                        // rather than code.
                        Object obj = firstCallbackArg();
                        if (obj instanceof RequestHolder) {
                            RequestHolder requestHolder = (RequestHolder) obj;
                            if (requestHolder != null) {
                                ResultCallback callback = requestHolder.getCallback();
                                if (callback != null) {
                                    callback.onFailure(-1, requestHolder.getPayload());
                                }
                            }
                        }
                    }
                }
            }
        }
        // One batch report for all shield topics: 10016 if any hit it, else the last shield code,
        // or the initial 10000 if no shield topic was handled. Example: codes 10016 then 500 give
        // 10016.
        if (hasOnlineMessage(this.callbackArgs)) {
            Object[] args = this.callbackArgs;
            if (args[0] instanceof BatchReportShieldInfoMsg) {
                reportFail(args, shieldCooling ? 10016 : shieldCode);
            }
        }
        // onTagSetResult fires only when some alias or tag failed, and always with null for the
        // success map.
        if (hashMapIsEmpty(failTopics)) {
            return;
        }
        PushServer.getInstance().onTagSetResult(true, userContext, null, failTopics, callbackCode);
    }

    private boolean hashMapIsEmpty(HashMap<SubscribeItem, ArrayList<String>> topicsByItem) {
        return topicsByItem.isEmpty();
    }

    @Override
    public void onSuccess(MqttToken mqttToken) {
        // Without a token there are no topics or ack payload to read, so nothing is dispatched.
        if (mqttToken == null) {
            Logger2.error("SubscribeBusinessListener", "sub token is null");
            Logger2.recordError(this.context, "sub token is null");
            return;
        }
        String userContext = mqttToken.getUserContext() instanceof String ? (String) mqttToken.getUserContext() : null;
        // A delivered subscribe can still fail per topic; each ack body carries its own code, 0
        // meaning success. Responses that are not acks dispatch nothing.
        if (mqttToken.getResponse() instanceof MqttAckResponse) {
            MqttMessage message = ((MqttAckResponse) mqttToken.getResponse()).getMessage();
            try {
                MqttPayload.SubAckPayload payload = MqttPayload.SubAckPayload.parseFrom(message.getPayload());
                String[] topics = mqttToken.getTopics();
                List<MqttPayload.SubAckBody> subackBodyList = payload.getSubackBodyList();
                Logger2.info("SubscribeBusinessListener", "doSubscribeCallBackSuccess = " + subackBodyList);
                HashMap<SubscribeItem, ArrayList<String>> successTopics = new HashMap<>();
                HashMap<SubscribeItem, ArrayList<String>> failTopics = new HashMap<>();
                // With no ack bodies no topic can be matched, so no callback fires.
                if (subackBodyList == null) {
                    Logger2.recordError(this.context, "suback bodys is null");
                    Logger2.error("SubscribeBusinessListener", "suback bodys is null by " + Arrays.toString(this.callbackArgs));
                    return;
                }
                Logger2.debug("SubscribeBusinessListener", "conAck.getWanIpv4:" + payload.getWanIpv4());
                // A nonzero WAN address is stored in dotted form and pending ad requests are
                // retried with it.
                if (payload.getWanIpv4() != 0L) {
                    AdMonitor.getInstance().setIp(NetworkUtils.intToIp(payload.getWanIpv4()));
                    Logger2.debug("SubscribeBusinessListener", "sIP.getWanIpv4:" + AdMonitor.getInstance().getIp());
                    AdMonitor.getInstance().retryRequest();
                }
                // last failure code of a shield report, and whether one of them hit code 10016
                int shieldCode = 0;
                // Same sticky 10016 flag as in onFailure.
                boolean shieldCooling = false;
                // Stays 0 unless an alias or tag topic fails; then it holds the last such code.
                int callbackCode = 0;
                // Stops at the shorter of the ack list and the topic array. Example: three topics
                // with two bodies handles indexes 0 and 1 only; the third topic gets no callback.
                for (int index = 0; index < subackBodyList.size() && topics != null && index < topics.length; index++) {
                    MqttPayload.SubAckBody subAckBody = subackBodyList.get(index);
                    String topic = topics[index];
                    if (!verifyArgs(topic, index, this.callbackArgs)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("vertiry fail by args = ");
                        sb.append(this.callbackArgs);
                        sb.append(" ; topic = ");
                        sb.append(topic);
                        sb.append(" ; i = ");
                        sb.append(index);
                        Logger2.info("SubscribeBusinessListener", sb.toString());
                        Logger2.record(this.context, "vertiry fail by args = " + this.callbackArgs + " ; topic = " + topic + " ; i = " + index);
                    } else {
                        // Same value as subAckBody.getCode(); the ack at this index is matched to
                        // the topic at this index.
                        int code = subackBodyList.get(index).getCode();
                        logSubscribeResult(index, topic, code, null);
                        if (code == 0) {
                            // The build version is saved only after the sver/ topic is confirmed.
                            if (topic.startsWith("sver/")) {
                                PushStartHelper.saveBuildVersion(this.context);
                            } else if (topic.startsWith("app/")) {
                                // verifyArgs has already confirmed a SubscribeItem at this index,
                                // so the cast holds.
                                SubscribeItem subscribeItem = (SubscribeItem) this.callbackArgs[index];
                                if (subscribeItem != null && subscribeItem.getCallback() != null) {
                                    String regId = subAckBody.getRegId();
                                    subscribeItem.setRegId(regId);
                                    subscribeItem.setAppExt(userContext);
                                    // An item that needs a registration id but receives none is
                                    // failed with 6029 even though the server code was 0.
                                    if (subscribeItem.isRegIdRequired() && TextUtils.isEmpty(regId)) {
                                        Logger2.debug("SubscribeBusinessListener", "onSuccess subAckBody regId isempty " + topic + " app pkg= " + subscribeItem.getExtra());
                                        subscribeItem.getCallback().onFailure(6029, subscribeItem);
                                    } else {
                                        subscribeItem.getCallback().onSuccess(code, subscribeItem);
                                    }
                                }
                            } else if (topic.startsWith("oid/")) {
                                // Clearing first leaves exactly the just-subscribed account in the
                                // cache.
                                AccountCacheManager.getInstance(this.context).clear();
                                AccountCacheManager.getInstance(this.context).addAccount((AccountItem) this.callbackArgs[index]);
                            } else if (topic.startsWith("ali/")) {
                                // The alias topic is counted as a success even when the item has
                                // no extra; only the stored alias update is skipped then.
                                SubscribeItem aliasItem = (SubscribeItem) this.callbackArgs[0];
                                ArrayList<String> aliasTopics = successTopics.get(aliasItem);
                                if (aliasTopics == null) {
                                    aliasTopics = new ArrayList<>();
                                    successTopics.put(aliasItem, aliasTopics);
                                }
                                aliasTopics.add(topic);
                                if (TextUtils.isEmpty(aliasItem.getExtra())) {
                                    Logger2.info("SubscribeBusinessListener", "sub alias error : pkgname is null");
                                    Logger2.record(this.context, "sub alias error : pkgname is null");
                                } else {
                                    // Example: "ali/abc" gives alias "abc", which is set on the
                                    // item and saved through the subscribe DAO.
                                    String alias = topic.replace("ali/", "");
                                    if (!TextUtils.isEmpty(alias)) {
                                        aliasItem.setAlias(alias);
                                        DependencyManager.getInstance().getClientState().getSubscribeDao().updateAppSubscribeItem(aliasItem);
                                    }
                                }
                            } else if (topic.startsWith("tag/")) {
                                // Tag successes are only grouped for onTagSetResult; nothing is
                                // stored here.
                                SubscribeItem tagItem = (SubscribeItem) this.callbackArgs[0];
                                ArrayList<String> tagTopics = successTopics.get(tagItem);
                                if (tagTopics == null) {
                                    tagTopics = new ArrayList<>();
                                    successTopics.put(tagItem, tagTopics);
                                }
                                tagTopics.add(topic);
                            } else if (topic.startsWith("msg_evt/") || topic.startsWith("shield/shield") || topic.startsWith("opt/opt")) {
                                // Batch shield successes are only logged here; the single report
                                // is sent after the loop.
                                if (hasOnlineMessage(this.callbackArgs) && (this.callbackArgs[0] instanceof BatchReportShieldInfoMsg)) {
                                    Logger2.debug("SubscribeBusinessListener", "ShieldInfoReportOnlineMsg code = " + code);
                                } else {
                                    reportSuccess(this.callbackArgs);
                                }
                            } else {
                                // Other prefixes pass the server code and payload to a
                                // RequestHolder in slot 0.
                                Object obj = firstCallbackArg();
                                if (obj instanceof RequestHolder) {
                                    RequestHolder requestHolder = (RequestHolder) obj;
                                    if (requestHolder != null) {
                                        ResultCallback callback = requestHolder.getCallback();
                                        if (callback != null) {
                                            callback.onSuccess(code, requestHolder.getPayload());
                                        }
                                    }
                                }
                            }
                        } else {
                            // Failure path: cooling uses this topic's own ack cooling time, and a
                            // cooling error must not stop the callbacks below.
                            SubscribeItem subscribeItem = getSubscribeItem(topic, index, this.callbackArgs);
                            try {
                                onCoolingEvent(topic, code, subAckBody.getSubCoolingTime(), subscribeItem);
                            } catch (Exception e) {
                                Logger2.logThrowable("SubscribeBusinessListener", "onSuccess onCoolingEvent failed.", e);
                            }
                            if (topic.startsWith("ali/")) {
                                if (subscribeItem != null) {
                                    ArrayList<String> aliasTopics = failTopics.get(subscribeItem);
                                    if (aliasTopics == null) {
                                        aliasTopics = new ArrayList<>();
                                        failTopics.put(subscribeItem, aliasTopics);
                                    }
                                    aliasTopics.add(topic);
                                    // The last failing alias or tag code wins for the grouped
                                    // callback.
                                    callbackCode = code;
                                }
                            } else if (topic.startsWith("tag/")) {
                                if (subscribeItem != null) {
                                    ArrayList<String> tagTopics = failTopics.get(subscribeItem);
                                    if (tagTopics == null) {
                                        tagTopics = new ArrayList<>();
                                        failTopics.put(subscribeItem, tagTopics);
                                    }
                                    tagTopics.add(topic);
                                    callbackCode = code;
                                }
                            } else if (topic.startsWith("app/")) {
                                if (subscribeItem != null && subscribeItem.getCallback() != null) {
                                    subscribeItem.setAppExt(userContext);
                                    subscribeItem.getCallback().onFailure(code, subscribeItem);
                                }
                            } else if (topic.startsWith("msg_evt/") || topic.startsWith("shield/shield") || topic.startsWith("opt/opt")) {
                                if (hasOnlineMessage(this.callbackArgs) && (this.callbackArgs[0] instanceof BatchReportShieldInfoMsg)) {
                                    if (!shieldCooling && 10016 == code) {
                                        shieldCooling = true;
                                    }
                                    shieldCode = code;
                                } else {
                                    reportFail(this.callbackArgs, code);
                                }
                            } else {
                                // Unlike onFailure, the real server code reaches the RequestHolder
                                // callback here.
                                Object obj2 = firstCallbackArg();
                                if (obj2 instanceof RequestHolder) {
                                    RequestHolder requestHolder2 = (RequestHolder) obj2;
                                    if (requestHolder2 != null) {
                                        ResultCallback callback2 = requestHolder2.getCallback();
                                        if (callback2 != null) {
                                            callback2.onFailure(code, requestHolder2.getPayload());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A shieldCode of 0 means no shield topic failed, so the batch gets a success
                // report. Example: codes 0, 10016, 500 give shieldCooling true and shieldCode 500,
                // so the report uses 10016.
                if (hasOnlineMessage(this.callbackArgs)) {
                    Object[] args = this.callbackArgs;
                    if (args[0] instanceof BatchReportShieldInfoMsg) {
                        if (shieldCode == 0) {
                            reportSuccess(args);
                        } else {
                            reportFail(args, shieldCooling ? 10016 : shieldCode);
                        }
                    }
                }
                // Any alias or tag success forces callbackCode to 0 even when others failed.
                // Example: ali/x succeeds and tag/y fails with 10084, so both maps are sent with
                // code 0.
                if (!successTopics.isEmpty() || !failTopics.isEmpty()) {
                    if (!successTopics.isEmpty()) {
                        callbackCode = 0;
                    }
                    Logger2.info("SubscribeBusinessListener", "sub alias or topic suucees : successTopics=" + successTopics + " failTopics= " + failTopics + " callbackCode= " + callbackCode);
                    PushServer.getInstance().onTagSetResult(true, userContext, successTopics, failTopics, callbackCode);
                }
            } catch (InvalidProtocolBufferException e) {
                Logger2.logThrowable("SubscribeBusinessListener", "onSuccess parsing failed.", e);
            }
        }
    }
}
