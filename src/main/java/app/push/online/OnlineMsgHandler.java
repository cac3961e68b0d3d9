package app.push.online;

import android.content.Context;

import app.message.BaseOnlineMessage;
import app.message.OfflineMessage;
import app.report.ReporterCenter;
import app.util2.Logger2;

import com.vivo.push.core.proto.MqttPayload;
import com.vivo.push.docking.MqttPushConnection;

import java.util.List;

import mqtt.MqttMessage;
import push.statmsg.StatMsgStore;

/**
 * Sends the online stat messages of ReportTaskWorker as MQTT subscribes whose topics are the ones
 * named in the message payload. The SubscribeListener answers through ReporterProxy: an ack
 * removes the message from the store (reportMsg), a failure counts it in the store and sends it
 * again (onSendFail); the code sets no limit, so only expiry (HSDT, ReportTaskWorker code 7)
 * downgrades a kept message to offline reports.
 */
public class OnlineMsgHandler {
    private StatMsgStore store;

    public void setCallback(StatMsgStore store) {
        this.store = store;
    }

    /** Keeps a new message in the store until it is acknowledged or downgraded. */
    public void notifyCallback(BaseOnlineMessage msg) {
        if (store != null) {
            store.addMsg(msg);
        }
    }

    /**
     * Returns true when a subscribe was handed to the connection; its result comes back later
     * (codes 3 and 4 of ReportTaskWorker).
     */
    public boolean onSend(Context context, BaseOnlineMessage msg) {
        if (context == null || msg == null || msg.payload == null) {
            return false;
        }
        try {
            List<MqttPayload.SubscribeTopic> topicList = MqttPayload.SubscribePayload.parseFrom(msg.payload).getTopicsList();
            if (topicList.isEmpty()) {
                downgradeMsg(msg, context);
                return false;
            }
            String[] topics = new String[topicList.size()];
            int[] qos = new int[topics.length];
            for (int i = 0; i < topics.length; i++) {
                topics[i] = topicList.get(i).getTopicName();
                qos[i] = 1;
            }
            Logger2.d("OnlineMsgHandler", "send " + msg);
            MqttPushConnection.getInstance(context).subscribeWithDefaultListener(topics, qos, null,
                    new Object[]{msg}, new MqttMessage(msg.payload));
            return true;
        } catch (Exception e) {
            Logger2.error("OnlineMsgHandler", "onSend", e);
            downgradeMsg(msg, context);
            return false;
        }
    }

    /**
     * Counts a failed send (code is the server's or the connection's failure code) and returns
     * true when the message should be sent again.
     */
    public boolean onSendFail(Context context, BaseOnlineMessage msg, int code) {
        if (msg == null) {
            return false;
        }
        msg.msgStatus++;
        Logger2.d("OnlineMsgHandler", "send fail " + code + " count " + msg.msgStatus + " " + msg);
        if (store != null) {
            store.updateMsg(msg);
        }
        return true;
    }

    /** Drops the message from the store and reports its events offline instead. */
    public void downgradeMsg(BaseOnlineMessage msg, Context context) {
        if (msg == null) {
            return;
        }
        if (store != null) {
            store.removeMsg(msg);
        }
        List<OfflineMessage> messages = msg.createMessages();
        if (messages != null) {
            for (OfflineMessage offline : messages) {
                ReporterCenter.getInstance().report(offline);
            }
        }
    }

    /** The server acknowledged the message: it leaves the store. */
    public void reportMsg(BaseOnlineMessage msg) {
        if (store != null) {
            store.removeMsg(msg);
        }
    }
}
