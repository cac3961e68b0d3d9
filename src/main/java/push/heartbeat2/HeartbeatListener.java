/*
 * Callback contract for heartbeat handling: report one record with a status, learn of a new
 * interval, and send a stable interval to the server.
 */
package push.heartbeat2;

import net.selrilin.HeartbeatInfo;

public interface HeartbeatListener {

    /**
     * 上报心跳数据
     */
    public void reportRecord(HeartbeatInfo heartbeatInfo, int status);

    /**
     * 通知心跳时间间隔改变
     */
    public void onHbIntervalChanged(long hbInterval);

    /**
     * 上报心跳结果至服务器
     */
    public void reportStableToServer(long stableHb);
}
