/*
 * Enriches a report's parameter map with details of the stored push message that the map's
 * message_id names. initFromParams first runs the base initialization, reads the user id and type
 * from the map, and then looks the message up in the connection's message cache. It searches by id
 * and user, or takes the single match by id when no user id is known. From the stored message and
 * its info it writes dye, classification, priority, visibility, registration, privacy, icon and
 * shield entries back into the same map. It also keeps the message's context and inner-context
 * switch for subclasses. commonKeys is a static key set that subclasses fold into their own key
 * lists.
 */
package app.message;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.IPushInterface.AppIdentity;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.model.SubscribeItem;
import app.push.DependencyManager;
import app.push.settings.ClientSubscribeManager;
import app.database.DefaultDbOperator;
import app.settings.HideSystemSettings;
import app.stat.OnlineMsgUtil;
import app.util2.CollectionUtils;
import app.util2.Logger2;

public abstract class CommonOnlineMessage extends BaseOnlineMessage {
    protected String context = "";
    protected int innerContextSwitch;
    protected int userId;
    /**
     * Static and filled once when the class loads, so every instance and subclass shares it. Many
     * entries match keys that initFromParams writes into the map.
     */
    protected static Set<String> commonKeys = new HashSet<>();

    static {
        commonKeys.add("dye");
        commonKeys.add("cf");
        commonKeys.add("bt");
        commonKeys.add("aasv");
        commonKeys.add("client_id");
        commonKeys.add("csv");
        commonKeys.add("clientsdkver");
        commonKeys.add("rom_ver");
        commonKeys.add("an");
        commonKeys.add("os_version");
        commonKeys.add("regid");
        commonKeys.add("isGoMainAct ");
        commonKeys.add("targetc");
        commonKeys.add("deviceType");
        commonKeys.add("sysUserId");
        commonKeys.add("support_si");
        commonKeys.add("gofake");
        commonKeys.add("quesBtn");
        commonKeys.add("msg_gp");
        commonKeys.add("msg_ed");
        commonKeys.add("app_private");
        commonKeys.add("vaid");
        commonKeys.add("replace_icon");
        commonKeys.add("default_expandstatus");
        commonKeys.add("expand_status");
        commonKeys.add("tc");
        commonKeys.add("rc");
        commonKeys.add("trigger");
        commonKeys.add("act_id");
        commonKeys.add("is_silent_inquiry");
        commonKeys.add("guid");
        commonKeys.add("gaid");
        commonKeys.add("imei");
        commonKeys.add("app_shield");
        commonKeys.add("core_ver");
        commonKeys.add("traceId");
    }

    /**
     * Parsed from the type param. Only types 1 and 9 trigger the random delay for stale messages,
     * and only type 1 records privateMsgStatus.
     */
    private int msgType;

    public CommonOnlineMessage() {
        super();
    }

    public CommonOnlineMessage(int type, HashMap<String, String> defaultParams) {
        super(type, defaultParams);
    }

    private boolean isTypeOne() {
        return this.msgType == 1;
    }

    private boolean isTypeNine() {
        return this.msgType == 9;
    }

    /**
     * Every write below goes into the caller's map, so the caller and subclasses see the added
     * keys after this returns.
     */
    @Override
    public void initFromParams(Map<String, String> params) {
        super.initFromParams(params);
        // Without a map there is nothing to look up, but the base fields have already been set.
        if (params == null)
            return;
        String msgId = params.get("message_id");
        Context context = PushCoreController.getInstance().getContext();
        userId = OnlineMsgUtil.parseIntSafe(params.get("sysUserId"));
        msgType = OnlineMsgUtil.parseIntSafe(params.get("type"));
        Logger2.d("OnlineMsgCommon", "mUserId=" + this.userId);
        if (!TextUtils.isEmpty(msgId) && context != null) {
            MessageStore store = MqttPushConnection.getInstance(context).getMessageCache();
            if (store == null) {
                return;
            }
            StoredMessage message;
            // A user id of zero or above looks the message up by id and user. A negative id falls
            // back to a search by id alone.
            if (userId >= 0) {
                message = store.getMessage(msgId, userId);
            } else {
                Logger2.d("OnlineMsgCommon", "not find userId, current msgId = " + msgId);
                List<StoredMessage> messages = store.getMessagesByPackage(msgId);
                // Zero matches or several matches are treated as no message, so no enrichment
                // happens.
                if (messages.size() == 1) {
                    message = messages.get(0);
                } else {
                    message = null;
                }
            }
            if (message != null) {
                try {
                    MqttPublishPayload.MessageInfo info = message.getMessageInfo();
                    if (info != null) {
                        if (!TextUtils.isEmpty(info.getDyekey())) {
                            params.put("dye", info.getDyekey());
                        }
                        params.put("cf", String.valueOf(info.getClassification()));
                        int priority = message.getPriority();
                        // A priority of 0 leaves bt unset.
                        if (priority != 0) {
                            params.put("bt", String.valueOf(priority));
                        }
                        // Only a message type number of 6 adds aasv.
                        if (info.getMessageType().getNumber() == 6) {
                            params.put("aasv", String.valueOf(PushInterfaceManager.getInstance().getArdAppStatus()));
                        }
                        params.put("gofake", message.isVisible() ? "1" : "0");
                        // csv is always set to the constant 6800 whenever the message has info.
                        params.put("csv", String.valueOf(6800L));
                        // targetc takes precedence. regid is set only when the target content is
                        // empty: from the custom layout for refresh messages, or else from the
                        // subscription found by the large icon url and the message's user.
                        if (!TextUtils.isEmpty(message.getTargetContent())) {
                            params.put("targetc", message.getTargetContent());
                        } else {
                            if (message.isRefresh()) {
                                params.put("regid", message.getCustomLayout());
                            } else {
                                SubscribeItem subscribeItem = ClientSubscribeManager.getInstance(context).getClientByPackageAndUser(message.getLargeIconUrl(), message.getUserId());
                                if (subscribeItem != null) {
                                    params.put("regid", subscribeItem.getRegId());
                                }
                            }
                        }

                        // Only for types 1 and 9, and only when the stored message is stale.
                        if ((isTypeOne() || isTypeNine()) && message.isStale()) {
                            super.scheduleRandomDelay();
                        }
                        // Stored on the object, not in the map, so subclasses can put them into
                        // the payload they build.
                        this.context = info.getContext();
                        this.innerContextSwitch = info.getInnerContextSwitch();

                        if (!TextUtils.isEmpty(message.getInnerDye())) {
                            params.put("innerDye", message.getInnerDye());
                        }
                    }

                    // msg_gp and msg_ed are written only when notification info exists. Otherwise
                    // both stay absent.
                    if (message.getNotificationInfo() != null) {
                        params.put("msg_gp", message.isStarred() ? "1" : "0");
                        params.put("msg_ed", message.isTop() ? "1" : "0");
                    }

                    if (message.isPreLoaded()) {
                        params.put("app_private", "1");
                        // Example: a non-private system launch with the switch open gives 1 | 0x02
                        // = 3. A private launch with the switch closed gives 0.
                        if (isTypeOne()) {
                            // bit 0x02 is added while the hide-notify switch is open
                            int status = DependencyManager.getInstance().getHelperHolder().isPrivateSystemLaunch() ? 0 : 1;
                            params.put("privateMsgStatus", String.valueOf(HideSystemSettings.isHideNotifySwitchOpen() ? status | 0x02 : status));
                        }
                    } else {
                        params.put("app_private", "0");
                    }
                    if (message.isPlayed()) {
                        params.put("replace_icon", PushInterfaceManager.getInstance().isSupportReplaceIcon() ? "1" : "0");
                    }
                    if (message.isRequireAck()) {
                        Set<AppIdentity> appIdentities = new HashSet<>();
                        appIdentities.add(message.getSenderIdentity());
                        Map<AppIdentity, Integer> shieldInfoMap = PushInterfaceManager.getInstance().getShieldInfos(appIdentities);
                        if (!CollectionUtils.isEmpty(shieldInfoMap)) {
                            Integer shieldStatus = shieldInfoMap.get(message.getSenderIdentity());
                            int shieldValue = shieldStatus;
                            Logger2.e("OnlineMsgCommon", "shieldStatus = ", shieldStatus,
                                    " msg = ", message.getMessageRecord());
                            params.put("app_shield", String.valueOf(shieldValue));
                            DependencyManager.getInstance().getReportManager().updateShieldStatus(shieldInfoMap);
                        }
                        Logger2.e("OnlineMsgCommon", "appShieldInfo = ", DefaultDbOperator.getInstance().queryAppShieldInfoItem(message.getAppPackage(), userId));
                    }
                    // Replaces the input sysUserId with the stored message's user. When the input
                    // id was negative and a single match was found, the map ends up with the real
                    // user.
                    params.put("sysUserId", String.valueOf(message.getUserId()));
                } catch (Exception e) {
                    // Any failure while enriching is only logged. Keys written before the failure
                    // stay in the map.
                    Logger2.printException("OnlineMsgCommon", e);
                }
            }
        }
    }
}
