/*
 * Turns a stored message's guide buttons into NotificationButton objects, each carrying a
 * PendingIntent. createButtons first applies a lock-screen rule that can suppress all buttons. It
 * then numbers the buttons from 1 and resolves each one's skip content, either its own or one
 * borrowed through a content index from the message or an earlier button, and attaches a
 * PendingIntent. The buttons field is replaced on every createButtons call and read by
 * resolveSkipContent during the loop, so an index can only reach buttons already added for the
 * same message. When button-click reporting is supported, the PendingIntent opens the target
 * activity directly. Otherwise it starts the push service's click service with the "btn_info" and
 * "intent_userId" extras that NotificationButtonClick reads.
 */
package app.notification4;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.model.NotificationButton;

import app.push.DependencyManager;
import app.util2.DeviceInfo;
import app.util2.Logger2;

import push.fakenotice.MessageFactory;
import push.manager.DeviceKeyguardManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知栏按钮管理器<br>
 */

class NotificationButtonCreator {
    // 缓存按钮
    private List<NotificationButton> buttons = new ArrayList<NotificationButton>();

    /**
     * Chooses between the activity path and the service path. On the service path any exception is
     * logged and null is returned, so a button can end up with no PendingIntent.
     */
    private PendingIntent createPendingIntent(NotificationButton btnInfo, int userId, int position) {
        if (PushInterfaceManager.getInstance().isSupportReportButtonClick()) {
            return createActivityPendingIntent(btnInfo, userId);
        }
        try {
            Logger2.debug("NotificationBtnCreater","create button pendingIntent");

            Intent intent = new Intent();
            intent.setPackage("com.vivo.pushservice");
            intent.setClassName("com.vivo.pushservice", "com.vivo.push.sdk.service.PushClickService");
            // 经过服务
            intent.putExtra("btn_jump", 1);
            // 按钮信息
            intent.putExtra("btn_info", btnInfo);
            intent.putExtra("intent_userId", userId);
            // 创建待定意图
            return PendingIntent.getService(PushCoreController.getInstance().getContext(),
                    (int) SystemClock.uptimeMillis() + position,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        } catch (Exception e) {
            Logger2.warn("NotificationBtnCreater","create pendingIntent err, " + e.getMessage());
        }
        return null;
    }

    /**
     * Builds the target intent up front through ButtonIntentManager, so the skip content is
     * resolved when the notification is made, not at tap time. A null button or a null target
     * intent gives null.
     */
    private PendingIntent createActivityPendingIntent(NotificationButton btnInfo, int userId) {
        if (btnInfo == null) {
            Logger2.debug("NotificationBtnCreater","create pendingIntent by activity error , btn is null");
            return null;
        }
        Context context = PushCoreController.getInstance().getContext();
        Intent intent = new ButtonIntentManager().createButtonIntent(btnInfo, userId);
        if (intent == null) {
            Logger2.debug("NotificationBtnCreater","getClickIntent , intent is null");
            return null;
        } else {
            intent.putExtra("intent_userId", userId);
            // The request code here is the uptime alone, without the position used on the service
            // path.
            return MessageFactory.getContentPendingIntent(context, btnInfo.getSkipType(), userId,
                    (int) SystemClock.uptimeMillis(), intent);
        }
    }

    /**
     * contentIndex -1 takes the message's skip content, and 1 to 3 take an earlier button's.
     * position is already one past the current button. 0, any index at or above the current
     * button's position, and any other value give null.
     */
    private String resolveSkipContent(int contentIndex, int position, String defaultSkipContent) {
        // Worked cases: the first button arrives with position 2, so index 1 gives 1 >= 1 and
        // returns null. The second button arrives with position 3, so index 1 reads buttons.get(0)
        // and index 2 gives null. Index -1 always passes this check, because position is at least
        // 2.
        if (contentIndex >= position - 1 || contentIndex == 0) {
            return null;
        }
        Logger2.debug("NotificationBtnCreater","content index = " + contentIndex);
        if (contentIndex == -1) {
            return defaultSkipContent;
        } else if (contentIndex == 1 || contentIndex == 2 || contentIndex == 3) {
            // buttons holds the current message's buttons in creation order, so index n reads its
            // n-th button.
            NotificationButton refButton = buttons.get(contentIndex - 1);
            if (refButton != null) {
                return refButton.getSkipContent();
            }
        }
        return null;
    }

     List<NotificationButton> createButtons(
             MessageStore.StoredMessage storedMessage) {
         if (storedMessage == null) {
             return null;
         }
         // 获取
         List<MqttPublishPayload.GuideButton> buttonList = storedMessage.getNotificationInfo().getGuideButtonList();
         // The message's own skip content, decoded as UTF-8, is what index -1 resolves to.
         String skipContent = storedMessage.getNotificationInfo().getSkipContent().toStringUtf8();
         String msgId = storedMessage.getMessageId();
         // The message tag serves as the package that buttons open and report.
         String pkg = storedMessage.getTag();
         int channelType = storedMessage.getMessageInfo().getMessageChannel();
         // 按钮为空
         if (buttonList == null || buttonList.size() == 0) {
             Logger2.debug("NotificationBtnCreater","parse button err, buttons not contains button");
             return null;
         }
         //不支持上报，锁屏不展示
         if (!PushInterfaceManager.getInstance().isSupportReportButtonClick() &&
                 ServerConfigManagerImpl.getInstance(
                         PushCoreController.getInstance().getContext()).notShowButtonOnLockedScreen()) {
             // The lock-screen rule applies only when click reporting is unsupported and the
             // server switch is on. On an unlocked device the buttons are built anyway.
             Logger2.debug("NotificationBtnCreater","not show button on locked screen switch on");
             //锁屏，不展示按钮
             if (DeviceKeyguardManager.getInstance().isKeyguardLocked()) {
                 //rom低于os2，不展示按钮
                 if (!DeviceInfo.isOs2OrAbove()) {
                     Logger2.debug("NotificationBtnCreater","can not show buttons because rom is not over os2.0");
                     return null;
                 }
                 // On OS 2 or later, buttons are hidden while the message's notification channel
                 // for this user reports enabled.
                 int sysUserId = storedMessage.getUserId();
                 //os2.0上通知渠道重要性为优先级，不展示按钮
                 boolean isNotificationOn = DependencyManager.getInstance().getCoreSettings()
                         .isNotificationChannelEnabled(pkg, sysUserId, channelType);
                 if (isNotificationOn) {
                     Logger2.debug("NotificationBtnCreater",
                             "can not show buttons because channel importance priority on os2.0");
                     return null;
                 }
             }
         }
         // 解析按钮
         Logger2.debug("NotificationBtnCreater","parse buttons");
         int position = 1;
         // A fresh list is built on each call, so a list returned earlier isn't changed by later
         // calls.
         buttons = new ArrayList<NotificationButton>();
         for (MqttPublishPayload.GuideButton button : buttonList) {
             // 创建通知按钮
             Logger2.debug("NotificationBtnCreater","parse button " + position);
             NotificationButton btnInfo = new NotificationButton();
             btnInfo.setBtnName(button.getName());
             btnInfo.setSkipType(button.getSkipType().getNumber());
             // Post-increment gives this button its number and leaves position one past it.
             // resolveSkipContent and the request code both use that advanced value.
             btnInfo.setPosition(position++);
             btnInfo.setMsgId(msgId);
             btnInfo.setMsgPkg(pkg);
             int contentIndex = button.getContentIndex();
             // Index 0 means the button uses its own content. Any other index goes through
             // resolution and may leave the content null.
             if (contentIndex != 0) {
                 String resolveSkipContent = resolveSkipContent(contentIndex, position, skipContent);
                 btnInfo.setSkipContent(resolveSkipContent);
             } else {
                 btnInfo.setSkipContent(button.getSkipContent().toStringUtf8());
             }
             Logger2.debug("NotificationBtnCreater","skip content = " + btnInfo.getSkipContent());
             // The raw index is kept even when resolution produced null.
             btnInfo.setContentIndex(contentIndex);
             // 存放待定意图
             btnInfo.setPendingIntent(createPendingIntent(btnInfo, storedMessage.getUserId(), position));
             // A button is added only after its content is resolved, so it can never refer to
             // itself.
             buttons.add(btnInfo);
         }
         // Returns a new list holding only this message's buttons.
         return buttons;
     }
}
