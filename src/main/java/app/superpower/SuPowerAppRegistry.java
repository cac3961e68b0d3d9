/*
 * Contract for adding or removing app identities in the power-save whitelist and for entering or
 * leaving power-save mode.
 */
package app.superpower;

import com.vivo.push.IPushInterface;

public interface SuPowerAppRegistry {

    void addAppIdentity(IPushInterface.AppIdentity variableAppIdentity);

    void removeAppIdentity(IPushInterface.AppIdentity variableAppIdentity);

    void enterSuperPowerMode();

    void exitSuperPowerMode();
}
