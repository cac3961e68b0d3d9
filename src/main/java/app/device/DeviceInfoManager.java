/*
 * Gives one shared access point to a device state bitmask and a support flag, both computed by
 * DeviceInfoUtil; the singleton takes its context from PushCoreController on first use and logs
 * whether that context was null.
 */
package app.device;

import android.content.Context;

import app.util2.Logger2;

import com.vivo.push.restructure.PushCoreController;

public class DeviceInfoManager {
  private Context context;
  private DeviceInfoUtil deviceInfoUtil;

    private DeviceInfoManager() {
        this.context = PushCoreController.getInstance().getContext();
        this.init();
    }
  
  /**
   * The holder class delays construction until getInstance is first called, and JVM class
   * initialisation ensures the instance is created once.
   */
  private static class InstanceHolder {
    private static DeviceInfoManager instance = new DeviceInfoManager();
  }
  
  public static DeviceInfoManager getInstance() {
    return InstanceHolder.instance;
  }
  
  private void init() {
    Logger2.debug("DeviceInfoManager" , "device info manager init , context is null ? " + (this.context == null));
    this.deviceInfoUtil = new DeviceInfoUtil();
  }
  
  public int getDeviceState(){
    int deviceState = this.deviceInfoUtil.getDeviceState();
    Logger2.debug("DeviceInfoManager" , "get all device state : " + deviceState);
    return deviceState;
  }

  public int isSupported(){
    return DeviceInfoUtil.isSupported();
  }

}
