/*
 * Sorts the current state into a first run, a factory reset or wiped engine data, using the
 * register controller's credentials, the boot-guard state from PushInterfaceManager and the flag
 * kept in DataClearStore. checkEngineDataIsCleared tests the three cases in a fixed order. A reset
 * or a wipe is reported through the listener, and any matching case then sets the flag to 1. All
 * three cases need the flag at 0, so while it stays 1 nothing is reported again.
 */
package app.dataclear;

import com.vivo.push.PushInterfaceManager;

import app.register.RegisterController;
import app.util2.Logger2;

/**
 * 设备状态检测
 */
public class DeviceStateChecker implements DeviceCheck {

    private static final String TAG = "PushDevicesCheck";

    private RegisterController registerStore;
    private DataClearStore clearStore;
    private DataClearListener reportCallback;

    public DeviceStateChecker(RegisterController registerStore, DataClearStore clearStore, DataClearListener reportCallback) {
        this.registerStore = registerStore;
        this.clearStore = clearStore;
        this.reportCallback = reportCallback;
    }

    @Override
    public void checkEngineDataIsCleared() {
        // If any dependency is missing, the whole check does nothing and the flag is left
        // untouched.
        if (registerStore == null
                || clearStore == null
                || reportCallback == null) {
            Logger2.warn(TAG, "params error!!!");
            return;
        }
        //如果是首次使用，设置清除数据标识
        if (isFirstRun2()) {
            Logger2.debug(TAG, "checkEngineDataIsCleared  isFirstRun()");
            clearStore.setDataCleared(1);
            return;
        }

        //如果设备是首次恢复出厂设置，上报SDK异常类型为1
        if (isDeviceReset2()) {
            Logger2.debug(TAG, "checkEngineDataIsCleared  isDeviceReset()");
            reportCallback.onDeviceReset();
            clearStore.setDataCleared(1);
            return;
        }


        //如果引擎数据被清除了（配置文件），上报SDK异常类型为2
        if (isEngineDataCleared2()) {
            Logger2.debug(TAG, "checkEngineDataIsCleared  isEngineDataCleared()");
            reportCallback.onEngineDataCleared();
            clearStore.setDataCleared(1);
            return;
        }
    }

    /**
     * 设备是否是首次恢复出厂设置了，如果是首次恢复出厂设置，返回true
     * 首次恢复出厂设置时应满足以下条件：
     * 1、未注册标识。
     * 2、处于开机保护状态。
     * 3、清除数据标识未设置；
     */

    private boolean isDeviceReset2() {
        boolean isRegister = registerStore.hasValidCredentials();
        Logger2.debugValues(TAG, "isDeviceReset  isRegister = ", isRegister);
        return !isRegister && isInBootGard() && isSpDataCleared();
    }

    /**
     * 本地数据是否被清除
     * 1、未注册标识
     * 2、清除数据标识未设置；
     */

    private boolean isEngineDataCleared2() {
        boolean isRegister = registerStore.hasValidCredentials();
        Logger2.debugValues(TAG, "isEngineDataCleared  isRegister = ", isRegister);
        return !isRegister && isSpDataCleared();
    }


    /**
     * 该设备是否第一次运行sdk
     * pushSdk首次运行时应满足以下条件：
     * 1、已注册标识
     * 2、未处于开机保护
     * 3、清除数据标识未设置；
     */
    private boolean isFirstRun2() {
        boolean isRegister = registerStore.hasValidCredentials();
        Logger2.debugValues(TAG, "isFirstRun  isRegister = ", isRegister);
        // Being registered, in boot guard and with the flag unset matches none of the three cases,
        // so the flag stays 0 and the check is repeated next time.
        return isRegister && !isInBootGard() && isSpDataCleared();
    }


    /**
     * 是否处于开机保护状态
     */
    private boolean isInBootGard() {
        boolean state = PushInterfaceManager.getInstance().isInBootGard();
        Logger2.debugValues(TAG, "isInBootGard = ", state);
        return state;
    }

    /**
     * 判断sp文件的清除数据标识是否未设置
     *
     * @return true-清除数据标识未设置
     */
    private boolean isSpDataCleared() {
        // True means the stored state is exactly 0, meaning the flag has not been set; any other
        // stored value counts as set.
        boolean isCleared = clearStore.getDataClearedState() == 0;
        Logger2.debugValues(TAG, "isSpDataCleared  isDataCleared = ", isCleared);
        return isCleared;
    }
}
