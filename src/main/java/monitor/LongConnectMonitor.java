/*
 * Records the lifetime of the long connection: its start time, network type and end time. The
 * connected span is handed to SurRateStatistics.reportNetTime, which stores it per day. onConnect
 * and onDisconnect post their work to SerialTaskRunner with no delay, so the fields change there
 * rather than on the caller. onConnect also seeds NetworkMonitor's start time, and onDisconnect
 * triggers NetworkMonitor.onReconnect. onNetworkChanged, driven by NetworkMonitor's alarm, cuts
 * off the part of a connection that began on an earlier day.
 */
package monitor;

import android.util.Pair;

import com.vivo.push.restructure.PushCoreController;

import app.thread.SerialTaskRunner;
import app.util2.DateUtils2;
import app.util2.Logger2;
import app.util2.NetUtils;

/**
 * 记录长连接的生命周期（连接时间，中断时间，网络类型），以统计在线率
 */
public class LongConnectMonitor {

    private static class InstanceHolder {
        private static final LongConnectMonitor instance = new LongConnectMonitor();
    }

    public static LongConnectMonitor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 长连接数据
     */
    private long connectStartTime; //连接开始时间
    /**
     * Set on disconnect and cleared by reset; only used for the report and logs.
     */
    private long disconnectTime; //连接结束时间
    private String networkType; //网络类型

    private LongConnectMonitor() {
    }

    /**
     * Returns to the idle state; a connectStartTime of zero marks "no connection being timed".
     */
    private void reset(){
        disconnectTime = 0;
        connectStartTime = 0;
        networkType = "noNet";
    }

    public void onDisconnect(){
        SerialTaskRunner.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A disconnect without a recorded connect reports nothing but still resets.
                if(connectStartTime>0){
                    disconnectTime = System.currentTimeMillis();
                    Logger2.writeToFile(PushCoreController.getInstance().getContext(),
                            "长连接断开：" + disconnectTime + ", " + networkType);
                    Logger2.debug("MonitorConnectState", "长连接断开：" + disconnectTime
                            + ", 网络类型：" + networkType
                            + " 长连接建立时间：" + connectStartTime);
                    // Reports the connected interval and then lets NetworkMonitor close its own
                    // network interval and possibly open a new one.
                    SurRateStatistics.reportNetTime(networkType, new Pair<Long, Long>(connectStartTime, disconnectTime));
                    NetworkMonitor.getInstance().onReconnect();
                }
                reset();
            }
        },0);
    }

    public void onConnect() {
        SerialTaskRunner.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                connectStartTime = System.currentTimeMillis();
                networkType = NetUtils.getNetWorkTypeName(PushCoreController.getInstance().getContext());
                // Gives NetworkMonitor this time as its network start, used only if NetworkMonitor
                // has no start of its own.
                NetworkMonitor.getInstance().onConnectionOpened(networkType, connectStartTime);
                Logger2.writeToFile(PushCoreController.getInstance().getContext(),
                        "长连接建立：" + connectStartTime + ", " + networkType);
                Logger2.debug("MonitorConnectState", "长连接建立：" + connectStartTime + ", 网络类型：" + networkType);
            }
        },0);
    }

    public void onNetworkChanged(){
        //长连接建立时间跨天时，先统计到现在为止的时长，再从现在重新计时
        SerialTaskRunner.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: connected at 23:00 yesterday and checked at 01:00 today. The interval
                // 23:00–01:00 is reported, and reportNetTime stores 1h for yesterday and 1h for
                // today. Timing then restarts at 01:00, so the later disconnect adds only the time
                // after 01:00.
                if(connectStartTime>0
                        && !DateUtils2.formatDate(connectStartTime).equals(DateUtils2.getToday())){

                    long now = System.currentTimeMillis();
                    SurRateStatistics.reportNetTime(networkType, new Pair<Long, Long>(connectStartTime, now));
                    connectStartTime = now;
                    Logger2.debug("MonitorConnectState", "跨天拆分tcpTime：mTcpStartTime 重置为 " + connectStartTime);
                }
            }
        },0);
    }


}
