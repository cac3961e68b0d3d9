/*
 * Combines several independent device conditions into one integer bitmask, and reports whether
 * secondary inquiry is supported as 1 or 0.
 */
package app.device;

import app.push.DependencyManager;
import app.sleepmode.SleepModeManager;
import app.util2.Logger2;

import com.vivo.push.PushInterfaceManager;

class DeviceInfoUtil {

  public static int isSupported(){
    int supported = PushInterfaceManager.getInstance().isSecondlyInquirySupported() ? 1 : 0;
    Logger2.debugValue("DeviceInfoUtil" , "is support ? " , supported);
    return supported;
  }

  /**
   * Bit 0x01 is support, 0x02 is the store manager's power state and 0x04 is sleep mode; for
   * example, support plus sleep mode gives 5.
   */
  public int getDeviceState(){
    int state = 0;
    if(isSupported() == 1){
      state |= 0x01;
    }

    if(DependencyManager.getInstance().getStoreManager().isSuPowerState()){
      state |= 0x02;
    }

    if(SleepModeManager.getInstance().isInSleepMode()){
      state |= 0x04;
    }

    Logger2.debugValue("DeviceInfoUtil" , "device state = " , state);
    return state;
  }

}
