package app.recycle;

import android.service.notification.StatusBarNotification;

import ad.util.MessageIdentity;

/**
 * 撤回消息回调
 */
public interface RecycleMessageCallback {

	boolean isMessageRecycled(String packageName);

	/**
	 * The parameter named sbn is a MessageIdentity; only matchesNotification takes a platform
	 * StatusBarNotification.
	 */
	void undoMessage(String packageName, String instructionMsgId, MessageIdentity sbn);

	void cancelNotification(String packageName, int cancelNotifyId);

	boolean matchesNotification(StatusBarNotification notification, int revokeType, long messageId);

	/** The removed app's stored messages for that user are dropped; none is left to show or recycle. */
	void onPackageRemoved(String packageName, int userId);
}
