/*
 * For each bound app status item whose package PackageSelector allows, runs the use cases
 * asynchronously and sends the results back to that package as a command. parse reads a
 * ReportConfig through its CREATOR, but bind does not use it.
 */
package push.usecase;

import android.content.Context;
import android.os.Bundle;

import app.content.BundleLoader;
import app.json.JsonArrayCursor;
import app.push.command2.ResultWrapper;
import app.util2.PackageSelector;
import com.vivo.core.VivoUseCaseManager;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.usecase.UseCaseExecuteListener;
import com.vivo.usecase.UseCaseResult;
import push.clientdata.AppStatusItem;
import push.clientdata.ToClientDataSet;
import sender.CommandSender;

import java.util.ArrayList;

public class UseCaseReportTask extends BundleLoader<ReportConfig> {
    public UseCaseReportTask(Bundle bundle, int i) {
        super(bundle, i);
    }

    @Override
    protected void bind(final AppStatusItem appStatusItem, ReportConfig reportConfig) {
        Context context = PushCoreController.getInstance().getContext();
        if (!PackageSelector.isAllowedPackage(context, appStatusItem.getPackageName())) {
            return;
        }
        // The manager is initialised with the core context on every bind, before each asynchronous
        // run.
        VivoUseCaseManager.getInstance().init(PushCoreController.getInstance().getContext());
        VivoUseCaseManager.getInstance().executeASync(new UseCaseExecuteListener() {
            @Override
            public void onComplete(ArrayList<UseCaseResult> arrayList) {
                // Results are sent only for items with type above 0; for other items the use cases
                // still run, but their results are dropped.
                if (appStatusItem.getType() > 0) {
                    UseCaseResultList useCaseResultList = new UseCaseResultList(arrayList);
                    // Pairs a ToClientDataSet built from the item with the results, addressed to
                    // the item's package and tagged with this task's index.
                    CommandSender.sendCommandToClient(PushCoreController.getInstance().getContext(), new ResultWrapper<>(new ToClientDataSet(0, appStatusItem), useCaseResultList), appStatusItem.getPackageName(), UseCaseReportTask.this.getIndex());
                }
            }
        });
    }

    @Override
    protected ReportConfig parse(JsonArrayCursor jsonArrayCursor) {
        return ReportConfig.CREATOR.create(jsonArrayCursor);
    }
}
