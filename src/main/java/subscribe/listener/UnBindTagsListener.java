/*
 * Callback for tag unsubscribe results, reported as unsubscribe_tags. Each outcome runs the base
 * handling first, which sends the failure report and schedules asynchronous dispatch. Then it logs
 * through the config holder with the code on failure and the item's text, or an empty string when
 * the item is null.
 */
package subscribe.listener;

import app.connect.ResultCallback;
import app.push.DependencyManager;
import app.model.SubscribeItem;

public class UnBindTagsListener extends BaseBindListener implements ResultCallback<SubscribeItem> {
    public UnBindTagsListener(int quantity) {
        super(quantity);
    }

    @Override
    protected String getAction() {
        return "unsubscribe_tags";
    }

    @Override
    public void onFailure(final int errorNumber,final SubscribeItem item) {
        super.onFailure(errorNumber,item);
        DependencyManager.getInstance().getConfigHolder().logInfo("UnBindTagsListener", " onBindFail "
                + " code= " + errorNumber + " bindAppCommand " + (item != null ? item.toString() : ""));
        DependencyManager.getInstance().getConfigHolder().logInfo("UnBindTagsListener", " onBindFail "
                + " code= " + errorNumber + " bindAppCommand " + (item != null ? item.toString() : ""));
    }

    @Override
    public void onSuccess(final int num, final SubscribeItem item) {
        // Dispatch is only scheduled by the base call, so these log lines may be written before
        // any registered callback runs.
        super.onSuccess(num,item);
        DependencyManager.getInstance().getConfigHolder().logInfo("UnBindTagsListener", " onBindSuccess "
                + " bindAppCommand " + (item != null ? item.toString() : ""));
        DependencyManager.getInstance().getConfigHolder().logInfo("UnBindTagsListener", " onBindSuccess "
                + " bindAppCommand " + (item != null ? item.toString() : ""));
    }
}
