/*
 * Contract for the per-package switch operations that SwitchManagerImpl provides: set, merge, add
 * and reset lists, read them, sync all to the server, and report their state.
 */
package com.vivo.push.restructure.request.command.switches;

import java.util.List;

public interface SwitchManager {
    int setSwitches(String packageName, List<UserSwitchDS> list);

    AppSwitchSet getAppInfo(String packageName);

    void syncAll();

    int mergeSwitches(String packageName, List<UserSwitchDS> list);

    void reportSwitchState(String packageName, String messageId);

    int addSwitches(String packageName, List<UserSwitchDS> list);

    int resetSwitches(String packageName);
}
