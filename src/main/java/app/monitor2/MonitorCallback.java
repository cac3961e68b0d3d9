package app.monitor2;

import java.util.Map;

/**
 * 监控事件的回调
 */
public interface MonitorCallback {
    /**
     * 状态通道
     */
    void onState(int state);

    /**
     * 参数通道
     */
    void onParams(Map<String, String> params);
}
