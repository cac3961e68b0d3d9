/*
 * Combines two show-frequency checks into one interception decision for a message about to be
 * displayed, and passes show and clear events on to both checks. The constructor builds the
 * picture rule and the catalog rule from the same settings. It then registers this object with the
 * shared message status cache, so show and clear events reach it without the caller forwarding
 * them. checkIntercept asks the picture rule first and the general rule second, and the first
 * non-zero code decides. release resets the picture rule and releases the general rule.
 */
package push.showrule;

import ad.util.MessageIdentity;
import app.callback.MessageStatusListener;
import app.push.ListenerRegistry;
import app.push.PushSettings;
import app.util2.Logger2;
import com.vivo.push.docking.MessageStore.StoredMessage;
import island.live.CatalogController;

/**
 * 拦截消息展示
 */
public class MsgShowRuleControl implements MessageStatusListener {

    private PictureShowRuleControl pictureRule;
    private CatalogController generalRule;

    public MsgShowRuleControl(PushSettings storage) {
        pictureRule = new PictureShowRuleControl(storage);
        generalRule = CatalogController.getInstance(storage);
        ListenerRegistry.getInstance().getMessageStatusCache().register(this);
    }

    /**
     * Returns 0 to let the message show, otherwise the first non-zero code. For example, if the
     * picture rule returns 2327, that code comes back and generalRule is never consulted.
     */
    public int checkIntercept(StoredMessage msg) {
        // 先检测 图片频控
        int ruleCode = pictureRule.checkShowRule(msg);
        if (ruleCode != 0) {
            return ruleCode;
        }

        // 再检测 其他频控
        ruleCode = generalRule.checkShowResult(msg);
        if (ruleCode != 0) {
            return ruleCode;
        }

        return 0;
    }

    /**
     * pictureRule.reset also blanks the picture control key in PushSettings, so the persisted
     * picture history is lost after release, not only the in-memory state.
     */
    public void release() {
        if (pictureRule != null) {
            pictureRule.reset();
        }
        if (generalRule != null) {
            generalRule.release();
        }
    }

    @Override
    public void onMessageClear(MessageIdentity msg) {
        if (msg == null) {
            Logger2.warn("MsgShowRuleControlImpl", "onMessageClear msg is null。");
            return;
        }
        if (pictureRule != null) {
            pictureRule.onMessageClear(msg);
        }
        if (generalRule != null) {
            generalRule.onMessageClear(msg);
        }
    }

    /**
     * Delay, dispatch-success and interception events carry no state for either rule, so they are
     * ignored.
     */
    @Override
    public void onMessageDelayed(StoredMessage msg, int result) {

    }

    @Override
    public void onMessageDispatchSuccess(StoredMessage msg) {

    }

    @Override
    public void onMessageIntercepted(StoredMessage msg, int code) {

    }

    @Override
    public void onMessageShow(StoredMessage msg) {
        if (msg == null) {
            Logger2.warn("MsgShowRuleControlImpl", "onMessageShow msg is null。");
            return;
        }
        if (pictureRule != null) {
            pictureRule.onMessageShow(msg);
        }
        if (generalRule != null) {
            generalRule.onMessageShow(msg);
        }
    }
}
