/*
 * Decides whether a package may be shown a notification-guide dialog and, on request, shows it and
 * reports the outcome. bind receives the parsed parameters and runs checkCondition against the
 * server-supplied per-package config and the stored show record. For operate type 1 it only
 * acknowledges the result code; for type 2 with code 0 it asks the push interface to show the
 * dialog. The dialog callback is handed to a thread pool and routed to handleDialogState, which
 * acknowledges, records and reports each outcome. startTime and showRecord are set during bind and
 * read later on that callback path.
 */
package app.cybelia;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.PushServer;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import guide.NotifyGuideConfig;
import app.model.TimestampRecord;
import app.crypto.CybeLiaDialogRecordManager;
import app.push.command2.GuideResultCommand;
import sender.CommandSender;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.ThreadPools;
import app.message.OfflineMessage;
import app.message.ReportMsgFactory;
import app.report.ReporterCenter;
import app.content.BundleLoader;
import push.clientdata.AppStatusItem;
import app.json.JsonArrayCursor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CybeLiaDialogTask extends BundleLoader<CybeLiaParams> {

    /**
     * Caller-supplied timestamp from the parameters. reportShowSuccess subtracts it from
     * SystemClock.elapsedRealtime, so the cost is only meaningful when the caller took it on that
     * clock.
     */
    private long startTime;
    /**
     * Show history for this package and user, loaded by checkCondition and appended to by
     * handleDialogState. It is loaded only after the config and time-window checks pass, which a
     * code of 0 always requires, so it is set before any dialog callback can run.
     */
    private TimestampRecord showRecord;

    public CybeLiaDialogTask(Bundle data, int sysUserId) {
        super(data, sysUserId);
    }

    @Override
    protected void bind(AppStatusItem appStatusItem, CybeLiaParams params) {
        String pkg = appStatusItem.getPackageName();
        Logger2.d("CybeLiaDialogTask", "callingPkg:" + pkg);
        // Absent parameters are acknowledged with 6012 and an empty params object, keyed by
        // getIndex() rather than a user id. Nothing is checked or reported in this case.
        if (params == null) {
            PushServer.getInstance().sendAck(6012, appStatusItem, new CybeLiaParams(), getIndex());
            return;
        }
        startTime = params.getTimestamp();
        int userId = params.getUserId();
        // Identity captured here for the asynchronous listener and for the report methods.
        IPushInterface.AppIdentity identity = new IPushInterface.AppIdentity(pkg, params.getUserId());
        int code = checkCondition(pkg, userId, params.isCheckOnly());
        Logger2.d("CybeLiaDialogTask", "callingTime:" + startTime + " userId:" + userId + " checkCode:" + code);
        // Type 1 only acknowledges the check result. Type 2 shows the dialog when the check
        // passes. Any other type sends no ack at all.
        if (params.getOperateType() == 1) {
            PushServer.getInstance().sendAck(code, appStatusItem, new TaskResult(code), userId);
        } else if (params.getOperateType() == 2) {
            if (code == 0) {
                // No ack is sent at this point; the ack for a shown dialog comes from
                // handleDialogState once the listener reports a state.
                PushInterfaceManager.getInstance().showCybeLiaDialog(pkg, userId, new IPushInterface.CybeLiaListener() {
                    @Override
                    public void onGuideResult(int state, String msg) {
                        // The result is processed on a pool thread instead of inside the listener
                        // callback.
                        ThreadPools.executeAsync(new Runnable() {
                            @Override
                            public void run() {
                                Logger2.d("CybeLiaDialogTask", "onDialogStateChanged:" + state);
                                handleDialogState(state, msg, identity, appStatusItem);
                            }
                        });
                    }
                });
            } else {
                // A failed check is both acknowledged and reported as a window error with an empty
                // message, which reportWinError leaves out of the event.
                PushServer.getInstance().sendAck(code, appStatusItem, new TaskResult(code), userId);
                reportWinError(identity, code, "");

            }
        }
    }

    /**
     * Returns 0 only when every gate passes; otherwise it returns the code of the first failing
     * check, in this order: 6034 no config for the package, 6035 outside the start/end window,
     * 6036 shown too recently, 6037 yearly cap reached, 6039 check-only request, 6038
     * open-app-notify switch not supported. An interval or max count of -1 disables that gate.
     */
    private int checkCondition(String pkg, int userId, boolean checkOnly) {
        Map<String, NotifyGuideConfig> configMap = ServerConfigManagerImpl
                .getInstance(PushCoreController.getInstance().getContext())
                .getCybeLiaDialogConfig();
        if (CollectionUtils.isEmpty(configMap) || !configMap.containsKey(pkg)) {
            return 6034;
        }
        NotifyGuideConfig config = configMap.get(pkg);
        if (null == config) {
            return 6034;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime < config.getStartTime() || currentTime > config.getEndTime()) {
            return 6035;
        }
        showRecord = CybeLiaDialogRecordManager.getInstance().getRecord(pkg, userId);
        // Example: with intervalDays 7 the window is 7 × 86400000 = 604800000 ms. A show 3 days
        // ago (259200000 ms) is later than now minus that window, so 6036 is returned. The L
        // suffix keeps the product in long arithmetic.
        if (config.getIntervalDays() != -1) {
            long lastHintTime = showRecord.getLatestTime();
            if (lastHintTime > currentTime - config.getIntervalDays() * 86400000L) {
                return 6036;
            }
        }
        if (config.getMaxCount() != -1) {
            int showedTimesInOneYear = showRecord.getCountInYear();
            if (showedTimesInOneYear >= config.getMaxCount()) {
                return 6037;
            }
        }
        // checkOnly is tested only after all limits pass, so 6039 means every limit was met; the
        // support check below is then never reached.
        if (checkOnly) {
            return 6039;
        }
        if (!PushInterfaceManager.getInstance().isSupportOpenAppNotifySwitch()) { //判断是否支持
            return 6038;
        }
        return 0;
    }

    /**
     * State 0 means the dialog was shown; the timestamp is recorded first so the returned count
     * includes this show. State -1 is acked and reported as an error with the listener's message.
     * Any other state is forwarded to the client app as a GuideResultCommand and reported as a
     * dismissal, with no ack.
     */
    private void handleDialogState(int state, String msg, IPushInterface.AppIdentity identity, AppStatusItem appStatusItem) {
        if (state == 0) {
            int showedTimes = showRecord.addTimestamp(System.currentTimeMillis());
            PushServer.getInstance().sendAck(0, appStatusItem, new TaskResult(0), identity.getUserId());
            reportShowSuccess(identity, showedTimes);
        } else if (state == -1) {
            PushServer.getInstance().sendAck(-1, appStatusItem, new TaskResult(state), identity.getUserId());
            reportWinError(identity, state, msg);
        } else {
            GuideResultCommand commandArg = new GuideResultCommand(state);
            CommandSender.sendCommandToClient(PushCoreController.getInstance().getContext(), commandArg, identity.getPackageName(), identity.getUserId());
            reportDismiss(identity, state);
        }
    }

    private void reportDismiss(IPushInterface.AppIdentity identity, int operate) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("package_name", identity.getPackageName());
        eventMap.put("sysUserId", String.valueOf(identity.getUserId()));
        eventMap.put("win_reason", String.valueOf(operate));
        Set<IPushInterface.AppIdentity> list = new HashSet<>();
        list.add(identity);
        // Looks up the notification switch status for this single identity. switch_status is added
        // only when the lookup returns a non-empty map.
        Map<IPushInterface.AppIdentity, Integer> switchStatusList = PushInterfaceManager.getInstance().getShieldInfos(list);
        if (!CollectionUtils.isEmpty(switchStatusList)) {
            eventMap.put("switch_status", String.valueOf(switchStatusList.get(identity)));
        }
        Logger2.d("CybeLiaDialogTask", "reportDismiss: operateStatus:" + operate + " switchStatus:" + switchStatusList.get(identity));
        OfflineMessage message = ReportMsgFactory.createEvent("00381|050", eventMap, false);
        ReporterCenter.getInstance().report(message);
    }

    private void reportWinError(IPushInterface.AppIdentity identity, int operate, String msg) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("package_name", identity.getPackageName());
        eventMap.put("sysUserId", String.valueOf(identity.getUserId()));
        eventMap.put("win_error_code", String.valueOf(operate));
        if (!TextUtils.isEmpty(msg)) {
            eventMap.put("win_error_msg", msg);
        }
        OfflineMessage message = ReportMsgFactory.createEvent("00380|050", eventMap, false);
        ReporterCenter.getInstance().report(message);
    }

    private void reportShowSuccess(IPushInterface.AppIdentity identity, int showedTimes) {
        long costTime = SystemClock.elapsedRealtime() - startTime;
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("package_name", identity.getPackageName());
        eventMap.put("sysUserId", String.valueOf(identity.getUserId()));
        eventMap.put("cost", String.valueOf(costTime));
        // times is the count returned by addTimestamp, taken after this show was added.
        eventMap.put("times", String.valueOf(showedTimes));
        OfflineMessage message = ReportMsgFactory.createEvent("00378|050", eventMap, false);
        ReporterCenter.getInstance().report(message);
        Logger2.d("CybeLiaDialogTask", "reportShowSuc: costTime:" + costTime + " show times:" + showedTimes);
    }

    @Override
    protected CybeLiaParams parse(JsonArrayCursor cursor) {
        // Reads the fields in the order CybeLiaParams writes them. A malformed cursor throws from
        // the constructor instead of yielding null.
        return CybeLiaParams.PARSER.create(cursor);
    }
}
