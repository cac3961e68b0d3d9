package dispatch;

import com.vivo.push.IPushInterface;

/**
 * ClientCallback - 客户端状态变化回调
 */
public interface ClientCallback {
    /**
     * 客户端状态变化回调
     *
     * @param identity 发生变化的目标应用标识
     */
    public void onForegroundActivitiesChange(IPushInterface.AppIdentity identity);
}
