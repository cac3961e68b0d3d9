/*
 * Callback for alias subscribe results, reported as subscribe_alias. After the base class has
 * reported any failure and scheduled dispatch, it logs the outcome through the config holder with
 * the error code on failure. The item's text is printed, or an empty string when the item is null.
 */
package subscribe.listener;

import app.connect.ResultCallback;
import app.push.DependencyManager;
import app.model.SubscribeItem;

public class BindAliasListener extends BaseBindListener implements ResultCallback<SubscribeItem> {

    public BindAliasListener(int quantity) {
        super(quantity);
    }

    @Override
    protected String getAction() {
        return "subscribe_alias";
    }

    @Override
    public void onFailure(final int errorNumber, final SubscribeItem item) {
        super.onFailure(errorNumber,item);
        DependencyManager.getInstance().getConfigHolder().logInfo("BindAliasListener", " onBindFail "
                + " code= " + errorNumber + " bindAppCommand " + (item != null ? item.toString() : ""));
    }

    @Override
    public void onSuccess(final int num, final SubscribeItem item) {
        super.onSuccess(num,item);
        DependencyManager.getInstance().getConfigHolder().logInfo("BindAliasListener", " onBindSuccess "
                + " bindAppCommand " + (item != null ? item.toString() : ""));
    }
}
