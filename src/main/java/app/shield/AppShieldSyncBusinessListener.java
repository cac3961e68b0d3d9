/*
 * Handles the server's answer to a shield subscribe sent for a list of entries, pairing each ack
 * body, each topic and each entry of shieldInfos by position. In onSuccess, code 0 entries are
 * checked against the current shield status and stored in the database. A fully confirmed report
 * of type 1 replaces the whole table; otherwise entries are added or updated. Failed entries are
 * resubmitted through the report manager. Code 10017 changes that: type 1 resubmits once, and
 * other types report a sync failure instead. onFailure runs the same failure path with one code
 * taken from the exception.
 */
package app.shield;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.proto.MqttPayload;
import com.vivo.push.restructure.PushCoreController;

import mqtt.MqttActionListener;
import mqtt.MqttMessage;
import mqtt.MqttToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mqtt.MqttAckResponse;

import app.push.DependencyManager;

import app.database.DefaultDbOperator;

import app.message.ExceptionMsgReporter;

import app.util2.CollectionUtils;
import app.util2.Logger2;

public class AppShieldSyncBusinessListener implements MqttActionListener {
    /**
     * Taken from PushCoreController when the listener is created; used only for toasts and device
     * logs.
     */
    private Context context = PushCoreController.getInstance().getContext();
    private int reportCount;
    private int reportType;
    /**
     * Held by reference, not copied; index i here must refer to the same entry as topic i and ack
     * body i.
     */
    private List<AppShieldInfo> shieldInfos;

    public AppShieldSyncBusinessListener(List<AppShieldInfo> shieldInfos, int reportType, int reportCount) {
        this.shieldInfos = shieldInfos;
        this.reportType = reportType;
        this.reportCount = reportCount;
    }

    /**
     * Returns an empty string for null so the error message built in onSuccess still has a value
     * for that index.
     */
    private String describeShieldInfo(AppShieldInfo appShieldInfo) {
        if (appShieldInfo == null) {
            return "";
        }
        return "pkg:" + appShieldInfo.getPackageName() + " appid:" + appShieldInfo.getAppId() + " userid:" + appShieldInfo.getUserId() + " switch:" + appShieldInfo.getNotifySwitchStatus() + " shieldSource:" + appShieldInfo.getShieldSource();
    }

    /**
     * reasonCode is only logged. The live status for this package and user is read back. If it
     * differs from the status that was uploaded, the newer value is saved with source 26 and the
     * entry is not counted as synced. Otherwise, or when no status comes back, the entry gets sync
     * status 2 and the current time and is added to reportSuccessList.
     */
    private void handleUploadSuccess(int reasonCode, AppShieldInfo appShieldInfo, List<AppShieldInfo> reportSuccessList) {
        Logger2.debug("AppShieldSyncBusinessListener", " onUploadSuccess code= ", Integer.valueOf(reasonCode), " appShieldInfo= ", appShieldInfo);
        if (appShieldInfo != null && appShieldInfo.toAppShieldKey() != null) {
            Set<IPushInterface.AppIdentity> mFilterShieldIdentities = new HashSet<>();
            mFilterShieldIdentities.add(appShieldInfo.toAppShieldKey());
            Map<IPushInterface.AppIdentity, Integer> statusMap = PushInterfaceManager.getInstance().getShieldInfos(mFilterShieldIdentities);
            if (!CollectionUtils.isMapEmpty(statusMap)) {
                Integer shieldStatus = statusMap.get(appShieldInfo.toAppShieldKey());
                int shieldStatusValue = shieldStatus.intValue();
                Logger2.debug("AppShieldSyncBusinessListener", " onUploadSuccess shieldStatus = ", shieldStatus, " localstatus = ", Integer.valueOf(appShieldInfo.getNotifySwitchStatus()));
                // Example: the entry was uploaded with status 1 but the system now reports 0, so 0
                // is saved and the method returns before marking the entry synced.
                if (shieldStatusValue != appShieldInfo.getNotifySwitchStatus()) {
                    DependencyManager.getInstance().getReportManager().saveShieldStatus(appShieldInfo.getPackageName(), appShieldInfo.getUserId(), shieldStatusValue, 26);
                    return;
                }
            }
            appShieldInfo.setSyncStatus(2);
            appShieldInfo.setSyncSuccessTime(System.currentTimeMillis());
            reportSuccessList.add(appShieldInfo);
        }
    }

    private void reportTopicResult(String topic, int reasonCode, Throwable cause) {
        // Example: code 10017 with no cause on topic t gives "topic: t shield result fail
        // (10017)"; a cause's message is appended with no separator.
        String logMsg = "topic: " + topic + " shield result " + (reasonCode == 0 ? "success" : "fail (" + reasonCode + ")");
        if (cause != null) {
            logMsg = logMsg + cause.getMessage();
        }
        Logger2.verbose("AppShieldSyncBusinessListener", logMsg);
        Logger2.showToast(this.context, logMsg);
    }

    @Override
    public void onSuccess(MqttToken asyncActionToken) {
        // A null token is only logged; nothing is stored or retried.
        if (asyncActionToken == null) {
            Logger2.warn("AppShieldSyncBusinessListener", "sub token is null");
            Logger2.logToDevice(this.context, "sub token is null");
        } else if (asyncActionToken.getResponse() instanceof MqttAckResponse) {
            // This branch is reached only for an MqttAckResponse; any other response is ignored
            // without a log.
            MqttMessage response = ((MqttAckResponse) asyncActionToken.getResponse()).getMessage();
            try {
                MqttPayload.SubAckPayload payload = MqttPayload.SubAckPayload.parseFrom(response.getPayload());
                String[] topics = asyncActionToken.getTopics();
                List<MqttPayload.SubAckBody> subackBodys = payload.getSubackBodyList();
                // A missing ack list is reported as error 6 with the report type, count and full
                // entry list, and nothing is stored or retried.
                if (subackBodys == null) {
                    Logger2.logToDevice(this.context, "suback bodys is null");
                    Logger2.warn("AppShieldSyncBusinessListener", "suback bodys is null by ");
                    ExceptionMsgReporter.reportError(6, "subackBodys= " + subackBodys + " mReportType= " + this.reportType + ", mReportCount= " + this.reportCount + " mAppShieldList= " + this.shieldInfos);
                } else if (topics == null || topics.length == 0) {
                    Logger2.warn("AppShieldSyncBusinessListener", "topics verify failure");
                } else {
                    Logger2.debug("AppShieldSyncBusinessListener", "topics size= :", Integer.valueOf(topics.length), " topics= ", topics, " mReportType= ", Integer.valueOf(this.reportType), " mReportCount= ", Integer.valueOf(this.reportCount));
                    Logger2.info("AppShieldSyncBusinessListener", "subackBodys size:" + subackBodys.size() + " subackBodys=  " + subackBodys);
                    List<AppShieldInfo> reportSyncErrList = new ArrayList<>();
                    List<AppShieldInfo> reportSuccessList = new ArrayList<>();
                    boolean mIsServiceStatusNotMatch = false;
                    int errorCode = 0;
                    String errorMsg = "";
                    // Stops at the shorter of the two lists: with 3 ack bodies and 2 topics, only
                    // indices 0 and 1 are handled.
                    for (int i = 0; i < subackBodys.size() && i < topics.length; i++) {
                        String topic = topics[i];
                        int reasonCode = subackBodys.get(i).getCode();
                        reportTopicResult(topic, reasonCode, (Throwable) null);
                        if (reasonCode == 0) {
                            Logger2.info("AppShieldSyncBusinessListener", "success sync app status " + topic);
                            if (!CollectionUtils.isEmpty(this.shieldInfos)) {
                                AppShieldInfo syncedShieldInfo = this.shieldInfos.get(i);
                                if (syncedShieldInfo != null) {
                                    handleUploadSuccess(reasonCode, syncedShieldInfo, reportSuccessList);
                                }
                            }
                        } else {
                            if (!CollectionUtils.isEmpty(this.shieldInfos)) {
                                AppShieldInfo failedShieldInfo = this.shieldInfos.get(i);
                                if (failedShieldInfo != null) {
                                    Logger2.debug("AppShieldSyncBusinessListener", "retry sync app status code = ", Integer.valueOf(reasonCode), " appShieldInfo= ", failedShieldInfo);
                                    errorMsg = errorMsg + " index= " + i + " errorCode= " + reasonCode + " appShieldInfo= " + describeShieldInfo(failedShieldInfo);
                                    reportSyncErrList.add(failedShieldInfo);
                                }
                            }
                            // Keeps the last non-zero code, which is only used in the final log
                            // line.
                            errorCode = reasonCode;
                            if (errorCode == 10017) {
                                mIsServiceStatusNotMatch = true;
                            }
                        }
                    }
                    // The full replace runs only for report type 1 when every entry in shieldInfos
                    // was confirmed; for example, 3 entries with 2 confirmed fall through to
                    // addOrUpdateShieldInfos for those 2.
                    if (this.reportType == 1 && !CollectionUtils.isEmpty(reportSuccessList) && !CollectionUtils.isEmpty(this.shieldInfos) && reportSuccessList.size() == this.shieldInfos.size()) {
                        Logger2.debug("AppShieldSyncBusinessListener", " onUploadSuccess replaceAllShieldInfo= ", reportSuccessList);
                        DefaultDbOperator.getInstance().replaceAllShieldInfo(reportSuccessList);
                    } else if (!CollectionUtils.isEmpty(reportSuccessList)) {
                        Logger2.debug("AppShieldSyncBusinessListener", " onUploadSuccess reportSuccessList= ", reportSuccessList);
                        DefaultDbOperator.getInstance().addOrUpdateShieldInfos(reportSuccessList);
                    }
                    // Clearing the list after this branch keeps the block below from resubmitting
                    // the same failed entries a second time.
                    if (mIsServiceStatusNotMatch) {
                        if (this.reportType == 1) {
                            DependencyManager.getInstance().getReportManager().syncShieldInfos(reportSyncErrList, this.reportType, this.reportCount);
                        } else {
                            DependencyManager.getInstance().getReportManager().reportSyncFailure(false, 1, 28);
                        }
                        reportSyncErrList.clear();
                    }
                    if (!CollectionUtils.isEmpty(reportSyncErrList)) {
                        DependencyManager.getInstance().getReportManager().syncShieldInfos(reportSyncErrList, this.reportType, this.reportCount);
                    }
                    // errorMsg is only non-empty when a failing index had a non-null entry, so
                    // failures without entries produce no error report here.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        int shieldListSize;
                        StringBuilder sb = new StringBuilder();
                        sb.append("subackBodys= ").append(subackBodys).append(" mReportType= ").append(this.reportType).append(", mReportCount= ").append(this.reportCount);
                        if (CollectionUtils.isEmpty(this.shieldInfos)) {
                            shieldListSize = 0;
                        } else {
                            shieldListSize = this.shieldInfos.size();
                        }
                        ExceptionMsgReporter.reportError(7, sb.append(" mAppShieldList size= ").append(shieldListSize).append(" errorMsg= ").append(errorMsg).toString());
                    }
                    Logger2.info("AppShieldSyncBusinessListener", "onSuccess isServiceStatusNotMatch= " + mIsServiceStatusNotMatch + " errorCode = " + errorCode);
                }
            } catch (Exception e) {
                // Parse errors and any exception thrown while storing or resubmitting end here and
                // are only logged.
                Logger2.error("AppShieldSyncBusinessListener", "onSuccess parsing failed.", e);
            }
        }
    }

    @Override
    public void onFailure(MqttToken asyncActionToken, Throwable exception) {
        boolean mIsServiceStatusNotMatch;
        if (asyncActionToken == null) {
            Logger2.warn("AppShieldSyncBusinessListener", "failure token is null");
            return;
        }
        String[] topics = asyncActionToken.getTopics();
        try {
            // Debug only: a response that is not an MqttAckResponse or can't be parsed throws, is
            // caught and logged, and processing continues.
            Logger2.debug("AppShieldSyncBusinessListener", "AppShieldSyncBusinessListener = ", MqttPayload.SubAckPayload.parseFrom(((MqttAckResponse) asyncActionToken.getResponse()).getMessage().getPayload()).getSubackBodyList());
        } catch (Exception e) {
            Logger2.error("AppShieldSyncBusinessListener", "AppShieldSyncBusinessListener failure  ", e);
        }
        List<AppShieldInfo> reportSyncErrList = new ArrayList<>();
        // Without topics, the method returns before any resubmission or failure report.
        if (topics != null && topics.length > 0) {
            mIsServiceStatusNotMatch = false;
            for (int i = 0; i < topics.length; i++) {
                String topic = topics[i];
                Logger2.debug("AppShieldSyncBusinessListener", "AppShieldSyncBusinessListener failure topic = ", topic);
                // An empty topic is skipped, so its entry is not resubmitted.
                if (!TextUtils.isEmpty(topic)) {
                    // 10000 is used when the exception is not an MqttException, including when it
                    // is null; the same code then applies to every topic.
                    int errorCode = 10000;
                    if (exception instanceof MqttException) {
                        errorCode = ((MqttException) exception).getReasonCode();
                    }
                    if (errorCode == 10017) {
                        mIsServiceStatusNotMatch = true;
                    }
                    reportTopicResult(topic, errorCode, (Throwable) null);
                    Logger2.verbose("AppShieldSyncBusinessListener", "failure retry ");
                    List<AppShieldInfo> list = this.shieldInfos;
                    if (list != null) {
                        // Entries are taken by topic position, so the list must have at least as
                        // many elements as there are topics.
                        AppShieldInfo appShieldInfo = list.get(i);
                        if (appShieldInfo != null) {
                            Logger2.debug("AppShieldSyncBusinessListener", "failure code = ", Integer.valueOf(errorCode), " appShieldInfo= ", appShieldInfo);
                            reportSyncErrList.add(appShieldInfo);
                        }
                    }
                    Logger2.info("AppShieldSyncBusinessListener", "onFailure  errorCode = " + errorCode);
                }
            }
            Logger2.info("AppShieldSyncBusinessListener", "onFailure  isServiceStatusNotMatch = " + mIsServiceStatusNotMatch);
        } else {
            return;
        }
        // Same 10017 handling as in onSuccess: one resubmission for type 1, otherwise a sync
        // failure report with source 28, and the list is then cleared.
        if (mIsServiceStatusNotMatch) {
            if (this.reportType == 1) {
                DependencyManager.getInstance().getReportManager().syncShieldInfos(reportSyncErrList, this.reportType, this.reportCount);
            } else {
                DependencyManager.getInstance().getReportManager().reportSyncFailure(false, 1, 28);
            }
            reportSyncErrList.clear();
        }
        if (!CollectionUtils.isEmpty(reportSyncErrList)) {
            DependencyManager.getInstance().getReportManager().syncShieldInfos(reportSyncErrList, this.reportType, this.reportCount);
        }
    }
}
