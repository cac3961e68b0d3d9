/*
 * Reports a power-save time flag as a FlagSource, reading the server config again on each call.
 */
package ad.util;

import android.content.Context;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import app.mqtt.util.FlagSource;
import app.util2.DeviceInfo;

/**
 * Checks the save-power mode bit 0x20 from the server config.
 */
public class PowerModeChecker implements FlagSource {

    @Override
    public boolean isEnabled() {
        Context context = PushCoreController.getInstance().getContext();
        int savePowerMode = ServerConfigManagerImpl.getInstance(context).getSavePowerMode();
        boolean powerSaveTimeMode = (savePowerMode & 32) != 0;
        // Even with the bit set, the result is false while DeviceInfo.isPowerSaveBlocked is true.
        return powerSaveTimeMode && !DeviceInfo.isPowerSaveBlocked(context);
    }
}
