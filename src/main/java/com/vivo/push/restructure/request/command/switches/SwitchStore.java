/*
 * Persistence contract behind SwitchCache, which treats 0 from applyChanges and saveSwitches as
 * success and only then updates its in-memory copy.
 */
package com.vivo.push.restructure.request.command.switches;

import java.util.List;

public interface SwitchStore {
    int applyChanges(String packageName, List<UserSwitchDS> changes, List<UserSwitchDS> addedSwitches);

    int syncInfos(List<AppSwitchSet> infos);

    List<String> getAllPackages();

    List<UserSwitchDS> getSwitches(String packageName);

    int saveSwitches(String packageName, List<UserSwitchDS> switches);
}
