/*
 * Contract for whitelist membership checks, support and mode queries, and pushing the current
 * power-save state to the server with a result callback.
 */
package app.superpower;

import com.vivo.push.IPushInterface;

import app.connect.ResultCallback;

public interface SuPowerController {

    boolean isInWhiteList(IPushInterface.AppIdentity variableAppIdentity);

    boolean isSupportSuPower();

    void syncToService(ResultCallback<PowerUploadObj> callback);

    boolean isSuPowerState();
}
