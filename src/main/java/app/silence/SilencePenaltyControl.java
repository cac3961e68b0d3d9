/*
 * Lowers and restores the importance of notification channels in response to stored messages that
 * are flagged hidden. handleSilenceEvent routes displayed messages to the silence path and
 * undisplayed ones to the unsilence path. silenceControl keeps a silence flag per package, user id
 * and channel id; recordStore keeps ChannelSilenceRecord objects holding the original importance
 * and reports each action. Silencing drops importance to 2 and records the old value; unsilencing
 * puts it back while the channel is still below it. Every path does nothing below API 30.
 */
package app.silence;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.os.Build;

import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.docking.MessageStore;

import app.push.DependencyManager;

import app.util2.Logger2;

public class SilencePenaltyControl {
    private final ChannelSilenceStorage silenceControl;
    private final ChannelSilenceCallback recordStore;
    private final PushInterfaceManager channelManager;

    public SilencePenaltyControl() {
        DependencyManager dependencyManager = DependencyManager.getInstance();
        this.silenceControl = dependencyManager.getCommandReceiver();
        this.recordStore = dependencyManager.getCommandSender();
        this.channelManager = PushInterfaceManager.getInstance();
    }

    /**
     * The flag is added even when setChannelSilence returns early, e.g. because the channel was
     * already at importance 2 or lower, so the channel counts as silenced without being changed.
     */
    private void applySilence(AppInfo appInfo, String str, int i, NotificationChannel notificationChannel, ChannelSilenceRecord channelSilenceRecord) {
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        setChannelSilence(appInfo, i, notificationChannel, channelSilenceRecord);
        addSilence(str, i, notificationChannel.getId());
    }

    /**
     * A record that fails isValid is treated the same as no record.
     */
    private SilenceRecord findSilenceRecord(String str, int i, String str2) {
        SilenceRecord channelChangeRecord = this.silenceControl.getChannelChangeRecord(str, i, str2);
        if (channelChangeRecord == null) {
            return null;
        }
        return !channelChangeRecord.isValid() ? null : channelChangeRecord;
    }

    private void handleMessageSilence(MessageStore.StoredMessage storedMessage) {
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        String appPackage = storedMessage.getAppPackage();
        int userId = storedMessage.getUserId();
        String targetUrl = storedMessage.getTargetUrl();
        Logger2.debugParts("SilencePenaltyControl", "it is msg silence ", targetUrl);
        // An already flagged channel is left alone, so repeated messages do not lower it again or
        // write new records.
        if (this.silenceControl.isChannelSilenced(appPackage, userId, targetUrl)) {
            Logger2.debug("SilencePenaltyControl", "is in SilenceControl");
            return;
        }
        AppInfo appInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(appPackage, userId);
        if (appInfo == null) {
            Logger2.warn("SilencePenaltyControl", "appInfo is null");
            return;
        }
        Object notificationChannel = this.channelManager.getNotificationChannel(appPackage, appInfo.getUid(), targetUrl);
        if (notificationChannel == null) {
            Logger2.debug("SilencePenaltyControl", "channel is null");
            return;
        }
        NotificationChannel notificationChannel2 = (NotificationChannel) notificationChannel;
        // A zero result means no user-locked fields are reported, so silence is applied right away
        // with a fresh record.
        if (this.channelManager.getUserLockedFields(notificationChannel2) == 0) {
            Logger2.debug("SilencePenaltyControl", "userLockedFields == 0");
            applySilence(appInfo, appPackage, userId, notificationChannel2, null);
            return;
        }
        Logger2.debug("SilencePenaltyControl", "channel is changed");
        SilenceRecord findSilenceRecord = findSilenceRecord(appPackage, userId, targetUrl);
        ChannelSilenceRecord silenceRecord = this.recordStore.getSilenceRecord(appPackage, userId, targetUrl);
        // Outcomes: no records means flag only plus channel action 1, with importance untouched;
        // only a change record means apply with a fresh record; a blocked silence record means
        // flag only plus action 1; otherwise apply, reusing the record. By the third test
        // silenceRecord is known to be non-null, because both null cases are handled first.
        if (findSilenceRecord == null && silenceRecord == null) {
            Logger2.debug("SilencePenaltyControl", "records are null");
            addSilence(appPackage, userId, targetUrl);
            this.recordStore.reportChannelAction(appPackage, userId, targetUrl, 1);
        } else if (findSilenceRecord != null && silenceRecord == null) {
            applySilence(appInfo, appPackage, userId, notificationChannel2, null);
        } else if (silenceRecord.isBlocked()) {
            Logger2.debugParts("SilencePenaltyControl", "channel is user modified ", silenceRecord);
            addSilence(appPackage, userId, targetUrl);
            this.recordStore.reportChannelAction(appPackage, userId, targetUrl, 1);
        } else {
            applySilence(appInfo, appPackage, userId, notificationChannel2, silenceRecord);
        }
    }

    private void handleUnsilenceEvent(MessageStore.StoredMessage storedMessage) {
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        String appPackage = storedMessage.getAppPackage();
        int userId = storedMessage.getUserId();
        String targetUrl2 = storedMessage.getTargetUrl();
        if (!this.silenceControl.isChannelSilenced(appPackage, userId, targetUrl2)) {
            Logger2.debug("SilencePenaltyControl", "it is not in SilenceControl");
            return;
        }
        ChannelSilenceRecord silenceRecord = this.recordStore.getSilenceRecord(appPackage, userId, targetUrl2);
        // With no record, or a blocked one, there is no original importance to restore, so only
        // the flag is cleared and action 3 is reported.
        if (silenceRecord == null || silenceRecord.isBlocked()) {
            removeSilence(appPackage, userId, targetUrl2);
            this.recordStore.reportChannelAction(appPackage, userId, targetUrl2, 3);
            Logger2.debug("SilencePenaltyControl", "channelSilenceRecord:" + silenceRecord);
            return;
        }
        AppInfo appInfo = DependencyManager.getInstance().getAppInfoManager().getAppInfo(appPackage, userId);
        if (appInfo == null) {
            Logger2.warn("SilencePenaltyControl", "appInfo is null");
            return;
        }
        Object notificationChannel = this.channelManager.getNotificationChannel(appPackage, appInfo.getUid(), targetUrl2);
        // The channel no longer exists, so the flag is cleared and action 5 is reported instead of
        // restoring anything.
        if (notificationChannel == null) {
            removeSilence(appPackage, userId, targetUrl2);
            this.recordStore.reportChannelAction(appPackage, userId, targetUrl2, 5);
            Logger2.debug("SilencePenaltyControl", "channel is deleted");
            return;
        }
        // The flag is removed afterwards even if setChannelUnSilence returns early without
        // restoring importance.
        setChannelUnSilence(storedMessage, appInfo, (NotificationChannel) notificationChannel, silenceRecord);
        removeSilence(appPackage, userId, targetUrl2);
    }

    /**
     * Each flag change is paired with a reportSilenceEvent: 2 when removed here, 1 when added
     * below.
     */
    private void removeSilence(String str, int i, String str2) {
        this.silenceControl.clearSilenceFlag(str, i, str2);
        this.recordStore.reportSilenceEvent(str, i, str2, 2);
    }

    private void addSilence(String str, int i, String str2) {
        this.silenceControl.saveSilenceFlag(str, i, str2);
        this.recordStore.reportSilenceEvent(str, i, str2, 1);
    }

    private void setChannelSilence(AppInfo appInfo, int i, NotificationChannel notificationChannel, ChannelSilenceRecord channelSilenceRecord) {
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        if (appInfo == null || notificationChannel == null) {
            Logger2.warn("SilencePenaltyControl", "setChannelSilence appInfo or channel is null");
            return;
        }
        // 2 is NotificationManager.IMPORTANCE_LOW; a channel already at or below it is neither
        // recorded nor changed.
        if (notificationChannel.getImportance() <= 2) {
            return;
        }
        // E.g. a channel at importance 4 gets a record with status 1, the current time and
        // original importance 4, then is lowered to 2.
        if (channelSilenceRecord == null) {
            channelSilenceRecord = new ChannelSilenceRecord(notificationChannel.getId(), 1, System.currentTimeMillis(), notificationChannel.getImportance());
        } else {
            channelSilenceRecord.setStatus(1);
            channelSilenceRecord.setTime(System.currentTimeMillis());
            channelSilenceRecord.setOriginalImp(notificationChannel.getImportance());
        }
        notificationChannel.setImportance(2);
        // The record is stored before the channel update, so the original importance is saved even
        // if the update has no effect.
        this.recordStore.updateSilenceRecord(appInfo.getPkgName(), i, channelSilenceRecord);
        this.channelManager.updateNotificationChannelForPackage(appInfo.getPkgName(), appInfo.getUid(), notificationChannel);
    }

    @SuppressLint({"WrongConstant"})
    private void setChannelUnSilence(MessageStore.StoredMessage storedMessage, AppInfo appInfo, NotificationChannel notificationChannel, ChannelSilenceRecord channelSilenceRecord) {
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        if (appInfo == null || notificationChannel == null) {
            Logger2.warn("SilencePenaltyControl", "setChannelUnSilence appInfo or channel is null");
            return;
        }
        // Restores only when the channel is still below the recorded value. E.g. original 4,
        // current 2 is restored to 4 with status 3, but if the user already raised it to 4 nothing
        // changes. The record must be non-null here.
        if (notificationChannel.getImportance() >= channelSilenceRecord.getOriginalImp()) {
            return;
        }
        if (!channelSilenceRecord.isInImpRange()) {
            return;
        }
        // The stored int is passed straight to setImportance, which is why the WrongConstant lint
        // check is suppressed on this method.
        notificationChannel.setImportance(channelSilenceRecord.getOriginalImp());
        channelSilenceRecord.setStatus(3);
        channelSilenceRecord.setTime(System.currentTimeMillis());
        this.recordStore.updateSilenceRecord(appInfo.getPkgName(), storedMessage.getUserId(), channelSilenceRecord);
        this.channelManager.updateNotificationChannelForPackage(appInfo.getPkgName(), appInfo.getUid(), notificationChannel);
    }

    /**
     * Messages not flagged hidden are ignored entirely.
     */
    public void handleSilenceEvent(MessageStore.StoredMessage storedMessage) {
        if (!storedMessage.isHidden()) {
            return;
        }
        if (!storedMessage.isDisplayed()) {
            handleUnsilenceEvent(storedMessage);
        } else {
            handleMessageSilence(storedMessage);
        }
    }
}
