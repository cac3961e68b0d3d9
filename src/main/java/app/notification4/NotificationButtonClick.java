/*
 * Handles a tap on a notification button delivered as an Intent carrying the "btn_info" and
 * "intent_userId" extras. onButtonClick collapses the status bar and resolves the user. It records
 * the click with the click monitor and the notify manager, then builds the target through
 * ButtonIntentManager and starts it as that user. After that it undoes the message, sends a stat
 * command and an exposure record, clears the message from dispatch, signals a scene from the
 * cached message and records a behavior event. A failed activity start is caught and logged, so
 * the steps after it still run.
 */
package app.notification4;

import app.behavior.UserBehaviorFeatureCollector;

import android.content.Context;
import android.content.Intent;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.model.NotificationButton;

import app.notification3.FixExposeManager;
import app.push.DependencyManager;
import app.push.command2.StatEvent;
import registrar.PushRegistrar;
import app.util2.Logger2;

import dispatch.DispatchManager;

import push.noticeclick.NoticeClickMonitor;
import push.scene.SceneSignalManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 当点击按钮事件： 主要逻辑
 */
class NotificationButtonClick {

    //撤销消息
    private void undoMessage(final long messageId, int sysUserId) {
        // The listener only logs: a null result, code 0 as success, or any other code together
        // with its description. Nothing else in the click flow waits on or uses the result.
        com.vivo.push.IPushInterface.HandleResultListener listener = new com.vivo.push.IPushInterface.HandleResultListener() {
            // 服务器返回处理结果码
            @Override
            public void onHandleResult(IPushInterface.SendFakeMessageResult result) {
                if (result == null) {
                    Logger2.debug("NotificationButtonClick","push engine control error, result is null");
                    return;
                } else if (result.getCode() == 0) {
                    Logger2.debug("NotificationButtonClick","Action click and cancel message , message id: " + messageId);
                } else {
                    Logger2.warn("NotificationButtonClick","Action click , cancel fake message " + messageId + " failed, code = "
                            + result.getCode() + ", desc = " + result.getDescription());
                }
            }
        };
        PushInterfaceManager.getInstance().undoMessage(messageId, sysUserId, listener);
    }

    /**
     * Fills the map FixExposeManager expects, with the fixed type value 9, the message id, the
     * user and the package under "ap".
     */
    private void reportButtonClick(long messageId, int userId, String packageName) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", 9);
        map.put("message_id", messageId);
        map.put("userid", userId);
        map.put("ap", packageName);
        FixExposeManager.getInstance().onNotificationClicked(map);
    }

    private void collapseStatusBar(Context context) {
        try {
            // The service returned under "statusbar" is called reflectively. Any failure,
            // including a NullPointerException from a null service, is logged and the click
            // handling goes on.
            Object service = context.getSystemService("statusbar");
            service.getClass().getMethod("collapsePanels").invoke(service);
        } catch (Exception e) {
            Logger2.warn("NotificationButtonClick", "collapse err, " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends a StatEvent with id 1030 through PushRegistrar, addressed to this app's own package.
     * click_source carries the button's position, which NotificationButtonCreator numbers from 1.
     */
    private void reportClickEvent(Context context, long messageId, int userId, String btnName,
                                  String packageName, int btnPosition) {
        // 统计数据
        StatEvent openEvent = new StatEvent(1030L);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("messageID", String.valueOf(messageId));
        params.put("ap", packageName);
        params.put("click_source", String.valueOf(btnPosition));
        params.put("btn_name", btnName);
        params.put("sysUserId", String.valueOf(userId));
        openEvent.setUserId(userId);
        openEvent.setParams(params);
        openEvent.setPackageName(packageName);
        PushRegistrar.sendCommand(context, context.getPackageName(), openEvent);
    }

     void onButtonClick(Intent intent) {
         // A null intent is logged and ignored, so no status bar collapse and no reporting happen.
         if (intent == null) {
             Logger2.debug("NotificationButtonClick","on button click , intent is null");
             return;
         }
         // The time is captured once and passed as a string to both click monitors, so both record
         // the same moment.
         long clickTime = System.currentTimeMillis(); //接受时间
         Context context = PushCoreController.getInstance().getContext();

         // 收起状态栏
         collapseStatusBar(context);

         // -1 means the extra is missing; the caller then falls back to this process's own user
         // id.
         int userId = intent.getIntExtra("intent_userId", -1);
         userId = userId == -1 ? PushInterfaceManager.getInstance().getMyUserId() : userId;
         Logger2.debug("NotificationButtonClick","userId=" + userId);

         // NotificationButtonCreator stores this button under "btn_info"; without it, only the
         // status bar collapse has happened.
         NotificationButton btnInfo = intent.getParcelableExtra("btn_info");

         if (btnInfo != null) {
             String openContent = btnInfo.getSkipContent();
             int openType = btnInfo.getSkipType();
             int btnPosition = btnInfo.getPosition();
             Logger2.debug("NotificationButtonClick","skip content = " + openContent);
             // A non-numeric id throws here, before any monitor, undo or report runs. The
             // exception isn't caught in this method.
             long messageId = Long.parseLong(btnInfo.getMsgId());
             String packageName = btnInfo.getMsgPkg();
             String btnName = btnInfo.getBtnName();

             // 点击消息监控
             NoticeClickMonitor.getInstance().onNoticeClick(messageId, userId, String.valueOf(clickTime), packageName);
             DependencyManager.getInstance().getNotifyManager().onMsgClick(messageId, userId,
                     String.valueOf(clickTime), packageName);

             // The intent is rebuilt from the button on each click and can be null, for example
             // for a type 2 button whose content isn't http. In that case no activity starts, but
             // the reporting below still runs.
             Intent skipIntent = new ButtonIntentManager().createButtonIntent(btnInfo, userId);

             if (skipIntent != null) {
                 try {
                     // For skip type 2 with user 999, the browser intent is started as user 0;
                     // every other case starts as the resolved user.
                     if (openType == 2 && userId == 999) {
                         PushInterfaceManager.getInstance().startActivityAsUser(context, skipIntent, 0);
                     } else {
                         PushInterfaceManager.getInstance().startActivityAsUser(context, skipIntent, userId);
                     }
                 } catch (Exception e) {
                     Logger2.warn("NotificationButtonClick","start activity err : " + e);
                 }
             }

             // 撤销消息
             undoMessage(messageId, userId);

             reportClickEvent(context, messageId, userId, btnName, packageName, btnPosition);

             reportButtonClick(messageId, userId, packageName);

             DispatchManager.getInstance().clearMessage(String.valueOf(messageId), userId);

             // 情景感知信号管理
             MessageStore messageCache = MqttPushConnection.getInstance(context).getMessageCache();
             if (messageCache != null) {
                 MessageStore.StoredMessage storedMessage = messageCache.getMessage(String.valueOf(messageId), userId);
                 if (storedMessage != null) {
                     // The scene signal takes 2 for a transparent message and 1 otherwise, and is
                     // sent only when the message is still cached.
                     SceneSignalManager.getInstance().dispatchScene103(
                             packageName, storedMessage.isTransparent() ? 2 : 1);
                 }
             }

             UserBehaviorFeatureCollector.recordVpushClickEvent();
         } else {
             Logger2.debug("NotificationButtonClick","not contains button info");
         }
     }
}
