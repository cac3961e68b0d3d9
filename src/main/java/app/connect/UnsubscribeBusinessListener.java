/*
 * Handles the broker's answer to an unsubscribe request. Each topic in the token is matched to the
 * caller-supplied argument at the same index, and the code acts on the topic's prefix. On success
 * it parses the protobuf unsubscribe ack, fires per-app callbacks for "app/" topics and removes
 * cached accounts for "oid/" topics. It groups "ali/" and "tag/" topics by their SubscribeItem
 * into success and fail maps, which go to PushServer in one call. Non-zero codes and transport
 * failures go through onCoolingEvent, which may tell the task hub to hold off further
 * unsubscribes; verifyArgs and findAppItem type-check args before any cast on both paths.
 */
package app.connect;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.vivo.push.PushServer;
import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.proto.MqttPayload;

import mqtt.MqttActionListener;
import mqtt.MqttMessage;
import mqtt.MqttToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mqtt.MqttAckMessage;

import app.push.DependencyManager;
import app.push.settings.AccountCacheManager;
import app.push.settings.IpsCacheManager;
import app.model.AccountItem;
import app.model.SubscribeItem;

import app.util2.Logger2;

public class UnsubscribeBusinessListener implements MqttActionListener {
    private Context context;
    /**
     * Positional arguments: "app/" and "oid/" topics use the entry at the topic's own index, while
     * "ali/" and "tag/" topics always use args[0]; entries may be of mixed types, so every cast
     * goes through verifyArgs or findAppItem first.
     */
    private Object[] args;

    public UnsubscribeBusinessListener(Context context, Object... args) {
        this.context = context;
        this.args = args;
    }

    @Override
    public void onSuccess(MqttToken token) {
        if (token == null) {
            Logger2.info("UnsubscribeBusinessListener", "unsub success : token is null");
            Logger2.reportError(context, "unsub success : token is null");
            return;
        }
        // The request id is taken from the token's user context only when it is a String;
        // otherwise null is set as sub token and passed on to PushServer.
        String reqId;
        if (token.getUserContext() instanceof String) {
            reqId = (String) token.getUserContext();
        } else {
            Logger2.warn("UnsubscribeBusinessListener", "req id is null");
            reqId = null;
        }
        String[] topics = token.getTopics();
        // Without an ack message there is no per-topic result code to read, so no callback fires
        // and nothing is reported for any topic.
        if (!(token.getResponse() instanceof MqttAckMessage)) {
            Logger2.error("UnsubscribeBusinessListener", "unidentifiable response type");
            return;
        }

        MqttMessage mqttMessage = ((MqttAckMessage) token.getResponse()).getMessage();
        List<MqttPayload.UnSubAckBody> unsubackBodyList;
        Map<SubscribeItem, ArrayList<String>> successTopics = null; // 取消订阅成功的topic列表
        Map<SubscribeItem, ArrayList<String>> failTopics = null; // 取消订阅失败的topic列表
        try {
            // A parse failure returns before the loop, so no topic of this request gets a callback
            // or a PushServer report.
            MqttPayload.UnSubAckPayload mqttUnSubAckPayload = MqttPayload.UnSubAckPayload.parseFrom(mqttMessage.getPayload());
            unsubackBodyList = mqttUnSubAckPayload.getUnsubackBodyList();
            successTopics = new HashMap<>();
            failTopics = new HashMap<>();
            if(unsubackBodyList == null){
                Logger2.reportError(context, "unsuback bodys is null");
                Logger2.info("UnsubscribeBusinessListener", "unsuback bodys is null by " + Arrays.toString(args));
                return;
            }
        } catch (InvalidProtocolBufferException e) {
            Logger2.exception("UnsubscribeBusinessListener", "onSuccess parsing failed.", e);
            return;
        }
        // Ends up as the code of the last failed "ali/" or "tag/" topic; "app/" failures go to
        // their own callback and skip the update via continue.
        int callbackCode = 0;
        // Ack bodies are matched to topics by position, so body i belongs to topics[i]; the loop
        // stops at the shorter of the two, and topics beyond the body count get no outcome at all.
        for (int i = 0; i < unsubackBodyList.size(); i++) {
            MqttPayload.UnSubAckBody unSubAckBody = unsubackBodyList.get(i);
            if (topics == null || i >= topics.length) {
                break;
            }
            String topic = topics[i];

            // Skipping here guarantees that the casts of args[i] or args[0] further down cannot
            // throw for this topic.
            if (!verifyArgs(topic, i, this.args)) {
                Logger2.info("UnsubscribeBusinessListener", "vertiry fail by args = " + this.args + " ; topic = " + topic + " ; i = " + i);
                Logger2.reportWarning(context, "vertiry fail by args = " + this.args + " ; topic = " + topic + " ; i = " + i);
                continue;
            }

            int code = unSubAckBody.getCode();
            logUnsubscribeResult(i, topic, code);
            if (code == 0) {
                // For a successful "app/" topic the item at args[i] gets the request id as its sub
                // token before its callback runs with code 0; an item without a callback is
                // silently passed over.
                if (topic.startsWith("app/")) {
                    //app注销
                    SubscribeItem appSubscribeItem = (SubscribeItem) args[i];
                    if (appSubscribeItem != null && appSubscribeItem.getCallback() != null) {
                        appSubscribeItem.setSubToken(reqId);
                        appSubscribeItem.getCallback().onSuccess(code, appSubscribeItem);
                    }
                } else if (topic.startsWith("oid/")) {
                    //oid注销
                    AccountCacheManager.getInstance(context).removeAccount((AccountItem) args[i]);
                } else if (topic.startsWith("ali/")) {
                    // All "ali/" topics of a request share args[0]; an item with an empty extra is
                    // only logged and its alias left untouched, yet the topic still counts as a
                    // success below.
                    SubscribeItem subscribeItem = (SubscribeItem) args[0];
                    //取消别名
                    if (TextUtils.isEmpty(subscribeItem.getExtra())) {
                        Logger2.info("UnsubscribeBusinessListener", "unsub alias error : pkgname is null");
                        Logger2.reportWarning(context, "unsub alias error : pkgname is null");
                    } else {
                        // The cleared alias is written back through the subscribe DAO so the
                        // stored app item matches the server.
                        subscribeItem.setAlias("");
                        DependencyManager.getInstance().getClientState().getSubscribeDao().updateAppSubscribeItem(subscribeItem);
                    }
                    // Since "ali/" and "tag/" both key on args[0], successful topics "ali/x" then
                    // "tag/y" end up as one entry: {item: ["ali/x", "tag/y"]}.
                    ArrayList<String> topicItems = successTopics.get(subscribeItem);

                    if (topicItems == null) {
                        topicItems = new ArrayList<>();
                        successTopics.put(subscribeItem, topicItems);
                    }
                    topicItems.add(topic);
                    continue;
                } else if (topic.startsWith("tag/")) {
                    SubscribeItem subscribeItem = (SubscribeItem) args[0];
                    ArrayList<String> topicItems = successTopics.get(subscribeItem);

                    if (topicItems == null) {
                        topicItems = new ArrayList<>();
                        successTopics.put(subscribeItem, topicItems);
                    }
                    topicItems.add(topic);
                    continue;
                }
            } else {
                // Returns null instead of throwing when args hold no matching SubscribeItem, so
                // cooling still runs and logs the missing package.
                SubscribeItem appSubscribeItem = findAppItem(topic, i, this.args);
                //冷却回调
                try {
                    // Wrapped so that a failure while cooling does not stop the remaining topics
                    // from being handled.
                    onCoolingEvent(topic, code, unSubAckBody.getUnsubCoolingTime(), appSubscribeItem);
                } catch (Exception e) {
                    Logger2.exception("UnsubscribeBusinessListener", " onSuccess onCoolingEvent error ", e);
                }
                // The fail map is keyed by item, so a failed "ali/" or "tag/" topic with no item
                // cannot be recorded and is dropped.
                if (topic.startsWith("ali/")) {
                    if (appSubscribeItem == null) {
                        continue;
                    }
                    ArrayList<String> topicItemsFail = failTopics.get(appSubscribeItem);

                    if (topicItemsFail == null) {
                        topicItemsFail = new ArrayList<>();
                        failTopics.put(appSubscribeItem, topicItemsFail);
                    }
                    topicItemsFail.add(topic);
                } else if (topic.startsWith("tag/")) {
                    if (appSubscribeItem == null) {
                        continue;
                    }
                    ArrayList<String> topicItems = failTopics.get(appSubscribeItem);

                    if (topicItems == null) {
                        topicItems = new ArrayList<>();
                        failTopics.put(appSubscribeItem, topicItems);
                    }
                    topicItems.add(topic);
                } else {
                    // An "app/" failure is reported only to that app's callback with the server
                    // code; "oid/" and unknown prefixes get just the log line, and continue keeps
                    // all of them out of callbackCode.
                    if (topic.startsWith("app/")) {
                        if (appSubscribeItem != null && appSubscribeItem.getCallback() != null) {
                            appSubscribeItem.setSubToken(reqId);
                            appSubscribeItem.getCallback().onFailure(code, appSubscribeItem);
                        }
                    }
                    continue;
                }

                callbackCode = code;
            }
        }
        // A request holding only "app/" or "oid/" topics ends here, since their outcomes were
        // already handled inside the loop.
        if (successTopics.isEmpty() && failTopics.isEmpty()) {
            return;
        }
        // Any success wins: with codes 0 for "tag/a" and 5 for "tag/b", callbackCode becomes 5 in
        // the loop and is reset to 0 here, while "tag/b" still appears in the fail map.
        if (!successTopics.isEmpty()) {
            callbackCode = 0;
        }
        Logger2.info("UnsubscribeBusinessListener", "unsub alias or topic suucees : successTopics=" + successTopics + " failTopics= " + failTopics + " callbackCode= " + callbackCode);
        PushServer.getInstance().onTagDeleteResult(false, reqId, successTopics, failTopics, callbackCode);
    }


    /**
     * The package name from the item's extra is added, and the debug log written, only when
     * args[i] is a SubscribeItem; the report to the context is sent for every topic. onFailure
     * passes 10000, so its lines always read as "fail".
     */
    private void logUnsubscribeResult(int i, String topic, int code) {
        String logStr;
        if (args != null && args.length > i && args[i] instanceof SubscribeItem) {
            SubscribeItem item = (SubscribeItem) args[i];
            logStr = "topic: " + topic + " (" + item.getExtra() + ") " + " unsubscribe " + (code == 0 ? "success" : "fail (" + code + ")");
            Logger2.debug("UnsubscribeBusinessListener", logStr);
        } else {
            logStr = "topic: " + topic + " unsubscribe " + (code == 0 ? "success" : "fail (" + code + ")");
        }
        Logger2.report(context, logStr);
    }

    /**
     * Code 10083 cools market-wide unsubscribes for coolingTime and needs no item; code 10084
     * cools the item's package for "ali/", "tag/" or "app/" topics and needs a non-null item. Any
     * other code only produces the log line.
     */
    private void onCoolingEvent(String topic, int reasonCode, long coolingTime, SubscribeItem appItem) {
        Logger2.info("UnsubscribeBusinessListener", "onCoolingEvent topic = " + topic + " ; errorCode = " + reasonCode + " coolingTime= " + coolingTime + " pkg = " + (appItem == null ? " appSubscribeItem is null " : appItem.getExtra()));
        if (reasonCode == 10083) {
            DependencyManager.getInstance().getTaskHub().coolMarketUnsub(coolingTime);
        } else if (reasonCode == 10084) {
            if (appItem == null) {
                Logger2.info("UnsubscribeBusinessListener", "onCoolingEvent appSubscribeItem is empty ");
                return;
            }
            if (topic.startsWith("ali/")) {
                DependencyManager.getInstance().getTaskHub().coolAliasUnsub(appItem.getExtra(), coolingTime);
            } else if (topic.startsWith("tag/")) {
                DependencyManager.getInstance().getTaskHub().coolTagUnsub(appItem.getExtra(), coolingTime);
            } else if (topic.startsWith("app/")) {
                DependencyManager.getInstance().getTaskHub().coolAppUnsub(appItem.getExtra(), coolingTime);
            }
        }
    }

    /**
     * Uses the same index rules as verifyArgs but returns the item itself; "oid/" and unknown
     * prefixes always yield null.
     */
    private SubscribeItem findAppItem(String topic, int i, Object[] args) {
        if (topic.startsWith("app/")) {
            if (args != null && args.length > i && args[i] instanceof SubscribeItem) {
                return (SubscribeItem) args[i];
            }
        } else if (topic.startsWith("tag/") || topic.startsWith("ali/")) {
            if (args != null && args.length > 0 && args[0] instanceof SubscribeItem) {
                return (SubscribeItem) args[0];
            }
        }
        return null;
    }

    /**
     * Topics with other prefixes pass because no args entry is read for them later.
     */
    private boolean verifyArgs(String topic, int i, Object[] args) {
        if (topic.startsWith("app/")) {
            return args != null && args.length > i && args[i] instanceof SubscribeItem;
        } else if (topic.startsWith("oid/")) {
            return args != null && args.length > i && args[i] instanceof AccountItem;
        } else if (topic.startsWith("tag/") || topic.startsWith("ali/")) {
            return args != null && args.length > 0 && args[0] instanceof SubscribeItem;
        } else {
            return true;
        }
    }


    @Override
    public void onFailure(MqttToken token, Throwable throwable) {
        if (token == null) {
            Logger2.info("UnsubscribeBusinessListener", "unsub fail : token is null");
            Logger2.reportError(context, "unsub fail : token is null");
            return;
        }
        Logger2.info("UnsubscribeBusinessListener", "unsub failure   ips :" + IpsCacheManager.getInstance(context).getIpList() + "  ; " + (throwable == null ? "" : "Throwable :" + Logger2.getStackTraceString(throwable)));
        String[] topics = token.getTopics();
        String reqId;
        if (token.getUserContext() instanceof String) {
            reqId = (String) token.getUserContext();
        } else {
            reqId = null;
        }
        List<MqttPayload.UnSubAckBody> unsubackBodyList = null;
        try {
            // On failure the token may carry no ack; the cast and the parse sit inside
            // catch(Exception), so any problem leaves the list null, which only skips cooling
            // while failure reporting below still runs.
            MqttPayload.UnSubAckPayload mqttUnSubAckPayload = MqttPayload.UnSubAckPayload.parseFrom(((MqttAckMessage) token.getResponse()).getMessage().getPayload());
            unsubackBodyList = mqttUnSubAckPayload.getUnsubackBodyList();
            Logger2.info("UnsubscribeBusinessListener", "doUnSubscribeCallBackonFailure = " + unsubackBodyList);
        } catch (Exception e) {
            Logger2.info("UnsubscribeBusinessListener", "unsub failure  " + e);

        }
        // Default failure code, kept when the throwable is not an MqttException; the last "ali/"
        // or "tag/" topic's code replaces it.
        int callbackError = 10000; // 取消订阅失败回调码
        Map<SubscribeItem, ArrayList<String>> failTopics = new HashMap<>();
        if (topics != null && topics.length > 0) {
            for (int i = 0; i < topics.length; i++) {
                String topic = topics[i];
                if (!verifyArgs(topic, i, this.args)) {
                    Logger2.info("UnsubscribeBusinessListener", "vertiry fail by args = " + this.args + " ; topic = " + topic + " ; i = " + i);
                    Logger2.reportWarning(context, "vertiry fail by args = " + this.args + " ; topic = " + topic + " ; i = " + i);
                    continue;
                }
                //提取错误码
                logUnsubscribeResult(i, topic, 10000);
                // Every topic here shares the same code taken from the throwable, unlike
                // onSuccess, where each topic has its own ack code.
                int errorCode = 10000;
                if (throwable instanceof MqttException) {
                    errorCode = ((MqttException) throwable).getReasonCode();
                }

                SubscribeItem appSubscribeItem = findAppItem(topic, i, this.args);
                try {
                    MqttPayload.UnSubAckBody unSubAckBody = null;
                    if (unsubackBodyList != null) {
                        // get(i) throws when the ack has fewer bodies than topics; the catch below
                        // logs it, and the topic is still reported as failed.
                        unSubAckBody = unsubackBodyList.get(i);
                    }
                    if (unSubAckBody != null) {
                        onCoolingEvent(topic, errorCode, unSubAckBody.getUnsubCoolingTime(), appSubscribeItem);
                    }
                } catch (Exception e) {
                    Logger2.exception("UnsubscribeBusinessListener", " onFailure onCoolingEvent error ", e);
                }

                if (topic.startsWith("ali/")) {
                    if (appSubscribeItem == null) continue;
                    ArrayList<String> tempList = failTopics.get(appSubscribeItem);
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                        failTopics.put(appSubscribeItem, tempList);
                    }
                    tempList.add(topic);

                } else if (topic.startsWith("tag/")) {
                    if (appSubscribeItem == null) continue;
                    ArrayList<String> tempList = failTopics.get(appSubscribeItem);
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                        failTopics.put(appSubscribeItem, tempList);
                    }
                    tempList.add(topic);
                } else {
                    if (topic.startsWith("app/")) {
                        if (appSubscribeItem != null && appSubscribeItem.getCallback() != null) {
                            appSubscribeItem.setSubToken(reqId);
                            appSubscribeItem.getCallback().onFailure(errorCode, appSubscribeItem);
                        }
                    }
                    continue;
                }

                callbackError = errorCode;

            }
        }

        // Only a fail map is sent, with null for successes; a request without "ali/" or "tag/"
        // topics reports nothing to PushServer.
        if (!failTopics.isEmpty()) {
            PushServer.getInstance().onTagDeleteResult(false, reqId, null, failTopics, callbackError);
        }
    }
}
