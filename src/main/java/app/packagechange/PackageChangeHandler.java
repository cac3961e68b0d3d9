package app.packagechange;

import com.vivo.push.IPushInterface;

import report.ReportItem;

/**
 * One method per package event. Each returns the report item it built, or null when the identity
 * is invalid or nothing was reported.
 */
public interface PackageChangeHandler {

    ReportItem activate(IPushInterface.PushAppIdentity identity);

    ReportItem install(IPushInterface.PushAppIdentity identity);

    ReportItem unarchvieApp(IPushInterface.PushAppIdentity identity);

    ReportItem uninstall(IPushInterface.PushAppIdentity identity);

    ReportItem upgrade(IPushInterface.PushAppIdentity identity);

    ReportItem archivalApp(IPushInterface.PushAppIdentity identity);

    ReportItem replace(IPushInterface.PushAppIdentity identity);
}
