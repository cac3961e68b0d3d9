/*
 * Routes numeric event codes to concrete track event objects, reports each one, then hands it to
 * every visitor in the track event cache of ListenerRegistry. Four entry points feed one
 * dispatcher with a report category: 1 for message track events, 2 for operations, 3 for message
 * events and 4 for notify batches. The dispatcher switches on that category and then on the same
 * code again to pick the typed visit overload. A code with no case creates nothing, so nothing is
 * reported or dispatched. The factory is a stateless singleton reached through getInstance.
 */
package app.notifytrack;

import android.os.Bundle;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.restructure.PushCoreController;

import app.push.ListenerRegistry;

import app.push.notify.LocalNotificationClearTrackEvent;
import app.push.notify.LocalNotificationClickTrackEvent;
import app.push.notify.LocalNotificationExposedTrackEvent;
import app.push.notify.LocalNotificationStyleTrackEvent;

import app.util2.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 埋点事件统一管理
 */
public class TrackEventFactory {

    private static final String TAG = "TrackEventFactory";

    /**
     * Lazy holder: the single instance is built the first time getInstance touches this class,
     * relying on the JVM's thread-safe class initialization.
     */
    private static class InstanceHolder {
        private static TrackEventFactory instance = new TrackEventFactory();
    }

    public static TrackEventFactory getInstance() {
        return InstanceHolder.instance;
    }

    private TrackEventFactory() {
    }

    /**
     * 构造埋点参数
     *
     * @param msgId         消息ID
     * @param notifyId      类型
     * @param ap       包名
     * @return 构造之后接下来可以上报
     */
    public Map<String, Object> buildEventParams(String msgId, int notifyId, String ap) {
        // Builds the minimal parameter map that reportMessageTrack reads; message_id is stored as
        // a boxed Long, the type that method's (long) cast needs, so "123" becomes 123L. A null or
        // non-numeric msgId makes Long.parseLong throw NumberFormatException before anything is
        // stored.
        Map<String, Object> params = new HashMap<>();
        params.put("message_id", Long.parseLong(msgId));
        params.put("type", notifyId);
        params.put("ap", ap);
        return params;
    }

    /**
     * 上报消息相关
     *
     * @param msgType 消息相关类型
     * @param params  参数
     */
    public void reportMessageEvent(int msgType, Map<String, Object> params) {
        BaseNotificationTrackEvent trackEvent = null;
        // Codes 1 to 4 each map to one message event class; any other code leaves trackEvent null
        // and the call returns without reporting. Dispatch uses category 3.
        switch (msgType) {
            case 1:
                trackEvent = new TriggerEvent(params);
                break;
            case 2:
                trackEvent = new SilentButtonEvent(params);
                break;
            case 3:
                trackEvent = new OffTriggerEvent(params);
                break;
            case 4:
                trackEvent = new MessagesEvent(params);
                break;
        }
        // The event is reported first and then passed to visitors; an exception thrown from
        // report() skips the dispatch.
        if (trackEvent != null) {
            trackEvent.report();
            dispatchToListeners(3, msgType, trackEvent);
        }
    }

    /**
     * 上报通知流统计
     *
     * @param type   逻辑事件type
     * @param msgArr 消息列表
     */
    public void reportNotifyEvent(int type, List<Map<String, Object>> msgArr) {
        TrackHandler trackEvent = null;
        // Only code 5 builds an event, a single batch over the whole message list; other codes do
        // nothing.
        switch (type) {
            case 5:
                trackEvent = new TrackEventBatch(msgArr);
                break;
        }
        if (trackEvent != null) {
            trackEvent.report();
            dispatchToListeners(4, type, trackEvent);
        }
    }

    /**
     * 消息事件上报
     *
     * @param trackEventType 轨迹事件逻辑类型
     * @param params         参数
     */
    public void reportMessageTrack(int trackEventType, Map<String, Object> params) {
        // Without a core context nothing is reported; the Throwable is logged only to record the
        // calling stack.
        Object context = PushCoreController.getInstance().getContext();
        if (context == null) {
            Logger2.errorWithThrowable(TAG, "context is null", new Throwable());
            return;
        }
        // message_id must be present and hold a Long: a missing key throws NullPointerException on
        // unboxing, and an Integer fails the cast with ClassCastException.
        long msgId = (long) params.get("message_id");
        // A message id of 0 or -1 marks a locally created notification. For example, message_id 0
        // with code 8 builds LocalNotificationClickTrackEvent, while 42 with is_originalmessage
        // true builds OriginalClickTrackEvent.
        boolean isLocalMsg = msgId == 0 || msgId == -1;
        boolean isOriginalMsg = isOriginalMessage(params);

        BaseNotificationTrackEvent trackEvent = null;
        switch (trackEventType) {
            // Code 1 is the only code here that drops an ordinary server message: if the message
            // is neither local nor original, the method returns before any report or dispatch.
            case 1:
                if (isLocalMsg) {
                    trackEvent = new LocalNotificationStyleTrackEvent(params);
                } else if (isOriginalMsg) {
                    trackEvent = new OriginalShowTrackEvent(params);
                } else {
                    return;
                }
                break;
            case 3:
                trackEvent = new NotificationChannelEvent(params);
                break;
            case 6:
                trackEvent = new NotificationShowEvent(params);
                break;
            // Codes 9, 5 and 8 choose among three classes with the same precedence: a local id
            // first, then the original flag, otherwise the regular server-message class.
            case 9:
                if (isLocalMsg) {
                    trackEvent = new LocalNotificationExposedTrackEvent(params);
                } else if (isOriginalMsg) {
                    trackEvent = new OriginalExposedTrackEvent(params);
                } else {
                    trackEvent = new NotificationExposeTrackEvent(params);
                }
                break;
            case 5:
                if (isLocalMsg) {
                    trackEvent = new LocalNotificationClearTrackEvent(params);
                } else if (isOriginalMsg) {
                    trackEvent = new OriginalClearTrackEvent(params);
                } else {
                    trackEvent = new SwipeRemoveTrackEvent(params);
                }
                break;
            case 8:
                if (isLocalMsg) {
                    trackEvent = new LocalNotificationClickTrackEvent(params);
                } else if (isOriginalMsg) {
                    trackEvent = new OriginalClickTrackEvent(params);
                } else {
                    trackEvent = new NotificationClickTrackEvent(params);
                }
                break;
            case 7:
                trackEvent = new ClearReasonTrackEvent(params);
                break;
            case 12:
                trackEvent = new NotificationButtonEvent(params);
                break;
            case 13:
                trackEvent = new NotificationIgnoreEvent(params);
                break;
            case 14:
                trackEvent = new NotificationCancelEvent(params);
                break;
            // Codes 16 to 22 share one class, which receives the code itself as its event type.
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                trackEvent = new VoipNotificationTrackEvent(trackEventType, params);
                break;
            // Unknown codes, including 2, 4, 10, 11 and 15, are only logged, and nothing is
            // reported.
            default:
                Logger2.error(TAG, "onMessageTrackEventArrive is not valid type：" + trackEventType);
                break;
        }
        if (trackEvent != null) {
            trackEvent.report();
            dispatchToListeners(1, trackEventType, trackEvent);
        }
    }

    /**
     * 操作事件上报
     *
     * @param type   上报事件逻辑类型
     * @param bundle bundle参数
     */
    public void reportOperation(int type, Bundle bundle) {
        // bundle must be non-null, and the keys written below land in the caller's own Bundle
        // object, so the caller sees them after return.
        Object context = PushCoreController.getInstance().getContext();
        if (context == null) {
            Logger2.error(TAG, "context is null");
            return;
        }
        // When the caller gave no sysUserId, the current user's id from PushInterfaceManager is
        // filled in. When it did, the int value is rewritten as a string and userIdIsNotCoreSdkAdd
        // is set, which is the flag AppPackageTrackEvent requires before it reports.
        if (!bundle.containsKey("sysUserId")) {
            bundle.putString("sysUserId", String.valueOf(PushInterfaceManager.getInstance().getMyUserId()));
        } else {
            bundle.putString("sysUserId", String.valueOf(bundle.getInt("sysUserId")));
            bundle.putBoolean("userIdIsNotCoreSdkAdd", true);
        }
        bundle.putInt("type", type);
        BaseNotificationTrackEvent baseOperationEvent = null;
        // Codes 1 to 4 and 6 to 10 each create one operation event; 5 and any other code fall to
        // the default and are only logged. Dispatch uses category 2, which has no case for 10, so
        // AppPackageTrackEvent is reported but reaches no visitor.
        switch (type) {
            case 1:
                baseOperationEvent = new CountEvent(bundle);
                break;
            case 2:
                baseOperationEvent = new RemoveAllTrackEvent(bundle);
                break;
            case 3:
                baseOperationEvent = new PushSwitchEvent(bundle);
                break;
            case 4:
                baseOperationEvent = new AppInfoEvent(bundle);
                break;
            case 6:
                baseOperationEvent = new PullDownEvent(bundle);
                break;
            case 7:
                baseOperationEvent = new PullUpEvent(bundle);
                break;
            case 10:
                baseOperationEvent = new AppPackageTrackEvent(bundle);
                break;
            case 8:
                baseOperationEvent = new BatchBlockTrackEvent(bundle);
                break;
            case 9:
                baseOperationEvent = new ClickResultTrackEvent(bundle);
                break;
            default:
                Logger2.error(TAG, "onOperationReport is not valid type " + type);
                break;
        }
        if (baseOperationEvent != null) {
            baseOperationEvent.report();
            dispatchToListeners(2, type, baseOperationEvent);
        }
    }

    /**
     * 读取参数中是否为原始消息的标记，读取失败时视为否
     */
    private boolean isOriginalMessage(Map<String, Object> messageParams) {
        // Only a Boolean value counts; for example, the string "true" fails the cast, is logged,
        // and leaves the result false.
        boolean isOriginalMsg = false;
        if (messageParams.get("is_originalmessage") != null) {
            try {
                isOriginalMsg = (boolean) messageParams.get("is_originalmessage");
            } catch (Exception e) {
                Logger2.error(TAG, "get isOriginalMsg error " + e.getMessage());
            }
        }
        return isOriginalMsg;
    }

    /**
     * Calls each visitor's visit overload, chosen by casting the event to the class that the
     * matching report method built for that category and code. A cast that does not match the
     * actual class throws ClassCastException, which is not caught here, so a new or changed code
     * must be edited in both switches together. Codes with no case here, such as the VOIP codes 16
     * to 22, are reported but visit no one.
     */
    private void dispatchToListeners(int reportType, int eventType, TrackHandler baseTrackEvent) {
        List<TrackEventVisitor> visitors = ListenerRegistry.getInstance().getTrackEventCache().getItems();
        if (visitors != null) {
            for (TrackEventVisitor visitor : visitors) {
                // Null visitors are skipped without stopping the loop.
                if (visitor == null || baseTrackEvent == null) {
                    continue;
                } else {
                    if (reportType == 1) {
                        switch (eventType) {
                            case 1:
                                // The else branch also receives the Original* objects built for
                                // the same code and sends them through the same cast.
                                if (baseTrackEvent instanceof LocalNotificationStyleTrackEvent) {    //本地通知对象不一样
                                    visitor.visit((LocalNotificationStyleTrackEvent) baseTrackEvent);
                                } else {
                                    visitor.visit((NotifyShowTrackEvent) baseTrackEvent);
                                }
                                break;
                            case 3:
                                visitor.visit((NotificationChannelEvent) baseTrackEvent);
                                break;
                            case 5:
                                if (baseTrackEvent instanceof LocalNotificationClearTrackEvent) {    //本地通知对象不一样
                                    visitor.visit((LocalNotificationClearTrackEvent) baseTrackEvent);
                                } else {
                                    visitor.visit((SwipeRemoveTrackEvent) baseTrackEvent);
                                }
                                break;
                            case 8:
                                if (baseTrackEvent instanceof LocalNotificationClickTrackEvent) {    //本地通知对象不一样
                                    visitor.visit((LocalNotificationClickTrackEvent) baseTrackEvent);
                                } else {
                                    visitor.visit((NotificationClickTrackEvent) baseTrackEvent);
                                }
                                break;
                            case 9:
                                if (baseTrackEvent instanceof LocalNotificationExposedTrackEvent) {    //本地通知对象不一样
                                    visitor.visit((LocalNotificationExposedTrackEvent) baseTrackEvent);
                                } else {
                                    visitor.visit((NotificationExposeTrackEvent) baseTrackEvent);
                                }
                                break;
                            case 6:
                                visitor.visit((NotificationShowEvent) baseTrackEvent);
                                break;
                            case 7:
                                visitor.visit((ClearReasonTrackEvent) baseTrackEvent);
                                break;
                            case 12:
                                visitor.visit((NotificationButtonEvent) baseTrackEvent);
                                break;
                            case 13:
                                visitor.visit((NotificationIgnoreEvent) baseTrackEvent);
                                break;
                            case 14:
                                visitor.visit((NotificationCancelEvent) baseTrackEvent);
                                break;
                        }
                    } else if (reportType == 2) {
                        switch (eventType) {
                            case 4:
                                visitor.visit((AppInfoEvent) baseTrackEvent);
                                break;
                            case 8:
                                visitor.visit((BatchBlockTrackEvent) baseTrackEvent);
                                break;
                            case 1:
                                visitor.visit((CountEvent) baseTrackEvent);
                                break;
                            case 6:
                                visitor.visit((PullDownEvent) baseTrackEvent);
                                break;
                            case 7:
                                visitor.visit((PullUpEvent) baseTrackEvent);
                                break;
                            case 2:
                                visitor.visit((RemoveAllTrackEvent) baseTrackEvent);
                                break;
                            case 3:
                                visitor.visit((PushSwitchEvent) baseTrackEvent);
                                break;
                            case 9:
                                visitor.visit((ClickResultTrackEvent) baseTrackEvent);
                                break;
                        }
                    } else if (reportType == 3) {
                        switch (eventType) {
                            case 2:
                                visitor.visit((SilentButtonEvent) baseTrackEvent);
                                break;
                            case 3:
                                visitor.visit((OffTriggerEvent) baseTrackEvent);
                                break;
                            case 1:
                                visitor.visit((TriggerEvent) baseTrackEvent);
                                break;
                            case 4:
                                visitor.visit((MessagesEvent) baseTrackEvent);
                                break;
                        }
                    } else if (reportType == 4) {
                        switch (eventType) {
                            case 5:
                                visitor.visit((TrackEventBatch) baseTrackEvent);
                                break;
                        }
                    }
                }
            }
        }
    }
}
