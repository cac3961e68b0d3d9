/*
 * Builds test fixtures for push message handling: transparent (PENETRATE) messages for a fixed
 * open-client or inner-client package, each wrapped in a stored-message record bound to the
 * current channel client ID. It also offers a helper that marks an app as subscribed in the backup
 * subscribe table. Most message IDs come from one static counter shared by all instances and
 * subclasses.
 */
package com.vivo.push.restructure.usecase;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.ArrivedMessageStore;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.PushInterfaceManager;

import mqtt.ArrivedMessage;

import app.push.DependencyManager;

import app.model.SubscribeItem;

import app.push.command2.AppSubscribeCommand;

import app.util2.Logger2;
import app.util2.PackageSelector;
import com.vivo.push.restructure.PushCoreController;

public class BaseUseCase {
    protected static final MessageCreator MESSAGE_CREATOR = new MessageCreator();

    public static final String OPEN_PKG = "com.vivo.pushdemo.test";

    public static final String INNER_PKG = "com.vivo.sdk.test";

    private static final String TAG = "BaseUseCase";

    /**
     * Seeded one second before class load. Each counter-based factory pre-increments it, so if
     * loading happened at time T, the first such message gets ID T-999 and the next gets T-998.
     */
    private static long START_MESSAGE_ID = System.currentTimeMillis() - 1000L;

    /**
     * Takes the ID from the caller and leaves the shared counter untouched, so its IDs can collide
     * with counter-made ones. The user ID is fixed at 999 on both the message and the record.
     */
    protected MessageStore.StoredMessage createCloneOpenClientTransparentMessage(long messageId) {
        ArrivedMessage ma = new ArrivedMessage();
        ma.setMessageId(messageId);
        ma.setUserId(999);
        MqttPublishPayload.MessageInfo.Builder builder = MqttPublishPayload.MessageInfo.newBuilder().setMessageType(MqttPublishPayload.MessageInfo.MessageType.PENETRATE).setAppId(10000).setTargetContent("123").setPackageName("com.vivo.pushdemo.test").setPushMessage(ByteString.copyFrom("123".getBytes())).setTimeOut(86400000L).setLaunchApp(1).setAppType(1).setExtendStatus(1);
        ma.setPayload(builder.build().toByteArray());
        return new ArrivedMessageStore.DbStoredMessage(String.valueOf(messageId), DependencyManager.getInstance().getChannelManager().getClientId(), "app", System.currentTimeMillis(), 999, ma, 0, 0);
    }

    protected MessageStore.StoredMessage createInnerClientTransparentMessage() {
        // The new ID is written back before use, so the next call gets the following number.
        long currentId = START_MESSAGE_ID + 1L;
        START_MESSAGE_ID = currentId;
        ArrivedMessage ma = new ArrivedMessage();
        ma.setMessageId(currentId);
        MqttPublishPayload.MessageInfo.Builder builder = MqttPublishPayload.MessageInfo.newBuilder().setMessageType(MqttPublishPayload.MessageInfo.MessageType.PENETRATE).setPackageName("com.vivo.sdk.test").setAppId(444).setPushMessage(ByteString.copyFrom("123".getBytes())).setTimeOut(86400000L).setExtendStatus(1);
        ma.setPayload(builder.build().toByteArray());
        // Unlike the clone variant, the record's user is the current process user reported by
        // PushInterfaceManager.
        int myUserId = PushInterfaceManager.getInstance().getMyUserId();
        return new ArrivedMessageStore.DbStoredMessage(String.valueOf(currentId), DependencyManager.getInstance().getChannelManager().getClientId(), "app", System.currentTimeMillis(), myUserId, ma, 0, 0);
    }

    protected MqttPublishPayload.MessageInfo.Builder createOpenClientTranslateBuilder(boolean hasApn2) {
        // hasApn2 only switches the extend status from 1 to 33; callers can still change other
        // fields on the returned builder before building.
        int extendStatus = hasApn2 ? 33 : 1;
        return MqttPublishPayload.MessageInfo.newBuilder().
                setMessageType(MqttPublishPayload.MessageInfo.MessageType.PENETRATE).setAppId(10000).
                setAppType(1).
                setLaunchApp(2).
                setTargetContent("123").
                setPackageName("com.vivo.pushdemo.test").
                setPushMessage(ByteString.copyFrom("123".getBytes())).
                setTimeOut(86400000L).
                setExtendStatus(extendStatus);
    }

    protected void makeAppSubscribe(String pkgName, boolean innerApp) {
        makeAppSubscribe(pkgName, 0, innerApp);
    }

    protected void makeAppSubscribe(String pkgName, int userId, boolean innerApp) {
        SubscribeItem subscribeItem = DependencyManager.getInstance().getClientState().getSubscribeDao().getBackupAppSubscribeItem(pkgName, userId);
        // A backup entry that is already subscribed is left alone. Otherwise it is set to
        // subscribe status "3" and app type 0 for inner apps or 1 for open apps, gets token "333"
        // only when it has none, and is saved back.
        if (subscribeItem != null) {
            if (subscribeItem.isSubscribed()) {
                return;
            }
            Logger2.d(TAG, "app is subscribing " + pkgName);
            subscribeItem.setSubStatus("3");
            subscribeItem.setPushAppType(!innerApp ? 1 : 0);
            if (TextUtils.isEmpty(subscribeItem.getSubToken()))
                subscribeItem.setSubToken("333");
            DependencyManager.getInstance().getClientState().getSubscribeDao().addOrUpdateBackupApp(subscribeItem);
        } else if (PackageSelector.isPushApp(PushCoreController.getInstance().getContext(), pkgName)) {
            AppSubscribeCommand command = new AppSubscribeCommand(true, "Push.PatchUtils", pkgName, userId);
            SubscribeItem item = DependencyManager.getInstance().getClientState().getSubscribeDao().resolveSubscribeItem(pkgName, command, 1);
            if (!item.isSubscribed()) {
                Logger2.d(TAG, "app is subscribing" + pkgName);
                item.setSubStatus("3");
                item.setPushAppType(!innerApp ? 1 : 0);
                if (TextUtils.isEmpty(item.getSubToken()))
                    item.setSubToken("333");
                DependencyManager.getInstance().getClientState().getSubscribeDao().addOrUpdateBackupApp(item);
            }
        }
    }

    protected MessageStore.StoredMessage createOpenClientTransparentMessage(MqttPublishPayload.MessageInfo.Builder builder) {
        return createOpenClientTransparentMessage(
                START_MESSAGE_ID += 1L, PushInterfaceManager.getInstance().getMyUserId(), builder);
    }

    private MessageStore.StoredMessage createOpenClientTransparentMessage(long id, int userId, MqttPublishPayload.MessageInfo.Builder builder) {
        // A null builder falls back to the default open-client payload, built as with hasApn2
        // false.
        if (builder == null)
            builder = createOpenClientTranslateBuilder(false);
        ArrivedMessage ma = new ArrivedMessage();
        ma.setMessageId(id);
        ma.setUserId(userId);
        ma.setPayload(builder.build().toByteArray());
        // The same ID serves as the message ID and, as a string, as the record key.
        return new ArrivedMessageStore.DbStoredMessage(String.valueOf(id), DependencyManager.getInstance().getChannelManager().getClientId(), "app", System.currentTimeMillis(), userId, ma, 0, 0);
    }
}
