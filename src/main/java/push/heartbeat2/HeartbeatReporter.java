/*
 * Implements the heartbeat listener in two ways. Heartbeat records go out as offline report
 * messages. When server config allows, the stable interval is sent to the server as a subscribe
 * payload on the dev_sync/dev_sync topic. Interval change notices are ignored.
 */
package push.heartbeat2;

import com.vivo.push.core.proto.MqttPayload;
import com.vivo.push.restructure.PushCoreController;

import mqtt.MqttMessage;

import java.util.HashMap;

import net.selrilin.HeartbeatInfo;

import app.push.DependencyManager;
import app.util2.ThreadPools;
import app.util2.AppLogger;
import app.message.OfflineMessage;
import app.report6.ReportManager;

import ad.util.MqttAction;

public class HeartbeatReporter implements HeartbeatListener {

    @Override
    public void onHbIntervalChanged(long hbInterval) {
    }

    @Override
    public void reportRecord(HeartbeatInfo info, int status) {
        // A null record, or a null map from toReportMap, is logged and dropped, so nothing is
        // sent.
        if (info == null) {
            AppLogger.log("data is null, cancel report");
            return;
        }
        HashMap<String, String> map = info.toReportMap(status);
        if (map == null) {
            AppLogger.log("map is null, cancel report");
            return;
        }
        OfflineMessage Message = new OfflineMessage("00023|050", map);
        ReportManager.getInstance().reportMessage(Message);
    }

    //上报稳定心跳间隔至服务器
    @Override
    public void reportStableToServer(long interval) {
        AppLogger.log("reportStableToServer");
        // The config check and the send run on a pool thread, so the caller returns right after
        // posting the task.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                boolean needReport = DependencyManager.getInstance().getServerConfig().isNeedReportHbStableToServer();
                if (needReport) {
                    AppLogger.log("report stable to Server : " + interval);
                    MqttAction.getInstance(PushCoreController.getInstance().getContext()).
                            subscribeWith("dev_sync/dev_sync", new MqttMessage(buildSubscribePayload(interval)), null);
                } else {
                    AppLogger.log("not need report stable to Server");
                }
            }
        });
    }

    private byte[] buildSubscribePayload(long stableValue) {
        MqttPayload.SubscribePayload.Builder payload = MqttPayload.SubscribePayload.newBuilder();
        MqttPayload.SubscribeTopic.Builder topic = MqttPayload.SubscribeTopic.newBuilder();
        topic.setTopicName("dev_sync/dev_sync");
        // The (int) cast keeps only the low 32 bits, so the interval must fit in an int to arrive
        // unchanged.
        topic.setStableHbInterval((int) stableValue);

        payload.addTopics(topic.build());
        return payload.build().toByteArray();
    }

}
