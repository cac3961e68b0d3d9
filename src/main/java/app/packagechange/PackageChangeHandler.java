/*
 * Declares one callback per app package event, each turning the app's identity into the ReportItem
 * that describes that change.
 */
package app.packagechange;

import com.vivo.push.IPushInterface;

import report.ReportItem;

public interface PackageChangeHandler {

    ReportItem activate(IPushInterface.AppIdentity identity);

    ReportItem install(IPushInterface.AppIdentity identity);

    ReportItem unarchvieApp(IPushInterface.AppIdentity identity);

    ReportItem uninstall(IPushInterface.AppIdentity identity);

    ReportItem upgrade(IPushInterface.AppIdentity identity);

    ReportItem archivalApp(IPushInterface.AppIdentity identity);

    ReportItem replace(IPushInterface.AppIdentity identity);
}
