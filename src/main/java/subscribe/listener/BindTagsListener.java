/*
 * Callback for tag subscribe results, reported as subscribe_tags. Each outcome first runs the base
 * handling, which reports failures and dispatches to the registered callbacks. Only then is the
 * outcome logged through the config holder, with the code on failure and the item's text or an
 * empty string.
 */
package subscribe.listener;

import app.connect.ResultCallback;
import app.push.DependencyManager;
import app.model.SubscribeItem;

public class BindTagsListener extends BaseBindListener implements ResultCallback<SubscribeItem> {
    public BindTagsListener(int quantity) {
        super(quantity);
    }

    @Override
    protected String getAction() {
        return "subscribe_tags";
    }

    @Override
    public void onFailure(final int errorNumber,final SubscribeItem item) {
        // super runs first, so a null item has already skipped the failure report but is still
        // passed to the dispatched callbacks.
        super.onFailure(errorNumber,item);
        DependencyManager.getInstance().getConfigHolder().logInfo("BindTagsListener", " onBindFail "
                + " code= " + errorNumber + " bindAppCommand " + (item != null ? item.toString() : ""));
        DependencyManager.getInstance().getConfigHolder().logInfo("BindTagsListener", " onBindFail "
                + " code= " + errorNumber + " bindAppCommand " + (item != null ? item.toString() : ""));
    }

    @Override
    public void onSuccess(final int num, final SubscribeItem item) {
        super.onSuccess(num,item);
        DependencyManager.getInstance().getConfigHolder().logInfo("BindTagsListener", " onBindSuccess "
                + " bindAppCommand " + (item != null ? item.toString() : ""));
        DependencyManager.getInstance().getConfigHolder().logInfo("BindTagsListener", " onBindSuccess "
                + " bindAppCommand " + (item != null ? item.toString() : ""));
    }
}
