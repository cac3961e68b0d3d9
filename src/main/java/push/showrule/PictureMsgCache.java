/*
 * Remembers the one picture message most recently shown: its identity, sending app, notify id,
 * show timestamp, auto-clear duration and whether it still counts as showing.
 * PictureShowRuleControl persists it with toString and rebuilds it through the string constructor.
 * An empty or malformed string gives a blank record. recordShow fills the record when a message is
 * displayed. clearMsg, removeIfSameNotify and stopShowing drop the showing state but keep
 * showTime, so interval checks still measure from the last display.
 */
package push.showrule;

import ad.util.MessageIdentity;
import android.text.TextUtils;
import app.util2.Logger2;
import com.vivo.push.IPushInterface;
import com.vivo.push.docking.MessageStore.StoredMessage;
import org.json.JSONObject;

/**
 * Record data of push messages that has show.
 */
class PictureMsgCache {
    /**
     * A null key means nothing is recorded; isSameMsg then reports no match and toString returns
     * an empty string.
     */
    private MessageIdentity msgKey = null;
    private long showTime;
    /**
     * This is a duration in milliseconds, compared against the time elapsed since showTime, not an
     * absolute time.
     */
    private long autoClearTime;
    private boolean showing = false;

    private IPushInterface.AppIdentity pkgInfo;
    private int notifyId;

    /**
     * Construct object with jsonStr
     */
    PictureMsgCache(String jsonStr) {
        // Any missing key or wrongly typed value makes a JSONObject getter throw. The catch then
        // blanks the record instead of keeping a half-filled one.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jo = new JSONObject(jsonStr);
                showTime = jo.getLong("showTime");
                autoClearTime = jo.getLong("autoClearTime");
                showing = jo.getBoolean("isShowing");
                String msgId = jo.getString("msgId");
                int userid = jo.getInt("userid");
                String pkg = jo.getString("pkg");
                notifyId = jo.getInt("notifyId");
                msgKey = new MessageIdentity(msgId, userid);
                pkgInfo = new IPushInterface.AppIdentity(pkg, userid);
            } catch (Exception e) {
                Logger2.error("PictureMsgCache", e);
                clearFields();
            }
        } else {
            clearFields();
        }
    }

    /**
     * pkgInfo and notifyId are left untouched here; toString still yields an empty string because
     * msgKey becomes null.
     */
    private void clearFields() {
        msgKey = null;
        showTime = 0;
        autoClearTime = 0;
        showing = false;
    }

    /**
     * 收到同一应用notifyId一样的消息时，移除记录的图片消息
     *
     * @return true 如果收到了同一应用notifyId一样的消息
     */
    public boolean removeIfSameNotify(StoredMessage msg) {
        if (msg == null)
            return false;

        // Requires a positive recorded notify id, so after clearMsg has set notifyId to 0 no later
        // message can match.
        if (this.pkgInfo != null && this.pkgInfo.equals(msg.getSenderIdentity()) && this.notifyId > 0
                && msg.getNotifyId() == this.notifyId) {
            Logger2.debug("PictureMsgCache", "received the  same notify id msg, so has showed picture will be removed");
            clearMsg(msgKey);
            return true;
        }
        return false;
    }

    /**
     * Reset object to initialize state
     */
    public void reset() {
        clearFields();
    }

    /**
     * Get show time, TIME from 1970 to showing time
     */
    public long getShowTime() {
        return showTime;
    }

    /**
     * Check whether msg is same as the msg recorded
     */
    public boolean isSameMsg(MessageIdentity msg) {
        // Both identities must be non-null and valid, so two null or invalid keys never count as
        // the same message.
        if (msgKey == null || !msgKey.isValid()) {
            return false;
        }
        if (msg == null || !msg.isValid()) {
            return false;
        }
        return msg.equals(msgKey);
    }

    /**
     * If showing MSG has timeout
     *
     * @return true 如果已经超时
     */
    public boolean isTimeout() {
        // Example: showTime 1,000,000 and autoClearTime 30,000 give true at 1,030,001, where
        // elapsed 30,001 exceeds 30,000. A showTime of 0 (never shown) always gives false. After
        // stopShowing sets autoClearTime to 0, any positive elapsed time gives true.
        return showTime > 0 && (System.currentTimeMillis() - showTime) > autoClearTime;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * 清除图片消息的展示状态，只有是同一条消息，才做清除。
     */
    public void clearMsg(MessageIdentity msg) {
        // Only the recorded message can clear the state. msgKey and showTime stay, so later
        // frequency checks still count from that display.
        if (msg == null || !msg.isValid() || !msg.equals(msgKey)) {
            return;
        }
        showing = false;
        autoClearTime = 0;
        notifyId = 0;
    }

    public void recordShow(StoredMessage msg) {
        // A message without a valid record identity leaves the previous record as it was.
        if (msg == null || msg.getMessageRecord() == null || !msg.getMessageRecord().isValid()) {
            return;
        }
        msgKey = msg.getMessageRecord();
        showTime = System.currentTimeMillis();
        autoClearTime = msg.getClearTime();
        pkgInfo = msg.getSenderIdentity();
        notifyId = msg.getNotifyId();
        showing = true;
    }

    /**
     * 自动清除时间置0并标记为未展示，有展示时间时isTimeout()即为true
     */
    public void stopShowing() {
        autoClearTime = 0;
        showing = false;
    }

    /**
     * Serialize to json string, empty if nothing recorded.
     */
    @Override
    public String toString() {
        // The empty string returned here is what the constructor treats as a blank record, so a
        // blank cache survives a save and load unchanged.
        if (msgKey == null || pkgInfo == null) {
            return "";
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("showTime", showTime);
            jo.put("autoClearTime", autoClearTime);
            jo.put("isShowing", showing);
            jo.put("msgId", msgKey.getMessageId());
            jo.put("userid", msgKey.getUserId());
            jo.put("pkg", pkgInfo.getPackageName());
            jo.put("notifyId", notifyId);
            return jo.toString();
        } catch (Exception e) {
            Logger2.error("PictureMsgCache", e);
        }
        return "";
    }
}
