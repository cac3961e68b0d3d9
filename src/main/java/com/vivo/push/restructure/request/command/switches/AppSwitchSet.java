/*
 * Holds one package's user switches in a Vector, keyed by switch ID. Updates overwrite the status
 * of a switch whose ID is already present, or append it if the ID is new. Removals drop the stored
 * entry with the same ID, and every lookup scans the list in order. checkSwitchState combines a
 * metadata check on the package with an emptiness check.
 */
package com.vivo.push.restructure.request.command.switches;

import android.text.TextUtils;

import com.vivo.push.restructure.PushCoreController;

import java.util.List;
import java.util.Vector;

import app.util2.CollectionUtils;
import app.util2.Logger2;

public class AppSwitchSet {
    private List<UserSwitchDS> switches = new Vector();

    private String packageName;

    public AppSwitchSet(String packName, List<UserSwitchDS> userSwitches) {
        this.packageName = packName;
        // Copies the caller's list, so later changes to that list don't reach this set; a null
        // list makes the Vector constructor throw.
        this.switches = new Vector(userSwitches);
    }

    public void updateSwitches(List<UserSwitchDS> switches) {
        if (switches != null && !switches.isEmpty()) {
            for (UserSwitchDS switchDS : switches) {
                if (switchDS != null) {
                    // If the incoming list repeats an ID, the second item finds the entry appended
                    // by the first and only updates its status, so stored IDs stay unique.
                    UserSwitchDS oldSwitch = findMatchingSwitch(switchDS);
                    if (oldSwitch != null) {
                        oldSwitch.setStatus(switchDS.getStatus());
                    } else
                        this.switches.add(switchDS);
                }
            }
        }
    }

    public void removeSwitches(List<UserSwitchDS> switches) {
        if (switches != null && !switches.isEmpty()) {
            for (UserSwitchDS delSwitch : switches) {
                if (delSwitch != null) {
                    UserSwitchDS oldSwitch = findMatchingSwitch(delSwitch);
                    if (oldSwitch != null)
                        this.switches.remove(oldSwitch);
                }
            }
        }
    }

    // 6010: client does not support switch sync, 6011: no switches present
    public int checkSwitchState() {
        if (!isClientSyncSupported())
            return 6010;
        if (!hasSwitches())
            return 6011;
        return 0;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public UserSwitchDS findMatchingSwitch(UserSwitchDS other) {
        if (other == null)
            return null;
        return findSwitchById(other.getID());
    }

    public UserSwitchDS findSwitchById(String id) {
        if (TextUtils.isEmpty(id))
            return null;
        for (UserSwitchDS userSwitch : this.switches) {
            if (userSwitch != null && userSwitch.getID().equals(id))
                return userSwitch;
        }
        return null;
    }

    public List<UserSwitchDS> getSwitches() {
        // Returns the live list, so a caller's edits change this set directly.
        return this.switches;
    }

    public boolean containsSwitch(UserSwitchDS other) {
        if (other == null)
            return false;
        return containsSwitchId(other.getID());
    }

    public boolean containsSwitchId(String id) {
        if (TextUtils.isEmpty(id))
            return false;
        if (this.switches != null && !this.switches.isEmpty()) {
            for (UserSwitchDS userSwitch : this.switches) {
                if (userSwitch != null && userSwitch.getID().equals(id))
                    return true;
            }
            return false;
        }
        return false;
    }

    public boolean hasSwitches() {
        return (this.switches != null && this.switches.size() > 0);
    }

    public boolean isClientSyncSupported() {
        Object result = CollectionUtils.getMetaData(PushCoreController.getInstance().getContext(), getPackageName(), "com.vivo.push.client_switch");
        Logger2.e("DatabaseMessageStore", "isInnerAppGoFakeMsg  isClientSupportSyncSwitch= ", new Object[]{result});
        // Only presence counts: any non-null metadata value under that key means supported,
        // whatever it holds.
        return (result != null);
    }

    public boolean isSwitchEnabled(String id, int defaultStatus) {
        // If no stored switch matches, the default decides: defaultStatus 2 gives true, and 1
        // gives false. Only status 2 counts as enabled, both for stored switches and for the
        // default.
        for (UserSwitchDS userSwitch : this.switches) {
            if (userSwitch != null && userSwitch.getID().equals(id))
                return (userSwitch.getStatus() == 2);
        }
        boolean status = (defaultStatus == 2);
        return status;
    }
}
