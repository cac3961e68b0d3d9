/*
 * Handles a switch sync command for one app after BundleLoader parses its payload into
 * SwitchSyncData. bind picks an action from the sync flag and runs it on the switches manager for
 * the app's package. It then acks with the result code and the flag. Only flag 3 returns the app's
 * switches in the ack, and every other flag acks an empty list.
 */
package app.switchsync;

import android.os.Bundle;

import com.vivo.push.PushServer;
import com.vivo.push.restructure.request.command.switches.AppSwitchSet;
import com.vivo.push.restructure.request.command.switches.UserSwitchDS;

import java.util.ArrayList;
import java.util.List;

import app.content.BundleLoader;
import app.json.JsonArrayCursor;
import app.push.DependencyManager;
import app.util2.Logger2;
import push.clientdata.AppStatusItem;

public class SyncSwitchTask extends BundleLoader<SwitchSyncData> {

    public SyncSwitchTask(Bundle b, int msgId) {
        super(b, msgId);
    }

    @Override
    protected void bind(AppStatusItem appStatusItem, SwitchSyncData data) {
        Logger2.d("SyncSwitchTask", "SyncSwitchTask start");
        if (data == null) {
            // A payload that failed to parse gets an ack with code 6012 and an empty flag-0 body,
            // and nothing else runs.
            PushServer.getInstance().sendAck(6012, appStatusItem, new SwitchSyncData(0), getIndex());
            return;
        }
        final int flag = data.getSyncFlag();

        Logger2.d("SyncSwitchTask", "SyncSwitchTask sync_flag: " + flag);
        // Flag 3 and unknown flags keep code 0, because only the add, set and merge calls produce
        // a code.
        int code = 0;
        AppSwitchSet appSwitchSet = null;
        switch (flag) {
            case 1:
                code = DependencyManager.getInstance().getSwitchesManager().addSwitches(appStatusItem.getPackageName(), data.getSwitches());
                break;
            case 2:
                code = DependencyManager.getInstance().getSwitchesManager().setSwitches(appStatusItem.getPackageName(), data.getSwitches());
                break;
            case 3:
                appSwitchSet = DependencyManager.getInstance().getSwitchesManager().getAppInfo(appStatusItem.getPackageName());
                break;
            case 4:
                code = DependencyManager.getInstance().getSwitchesManager().mergeSwitches(appStatusItem.getPackageName(), data.getSwitches());
                break;
            default:
                // unknown flag: acknowledged with an error code, then the regular ack follows
                PushServer.getInstance().sendAck(6013, appStatusItem, data, getIndex());
                break;
        }

        // The ack body echoes the received flag. For example, flag 3 sends the app's stored
        // switches, or an empty list if the manager found no app record.
        List<UserSwitchDS> localSwitches = appSwitchSet == null ? new ArrayList<UserSwitchDS>() : appSwitchSet.getSwitches();
        SwitchSyncData sendData = new SwitchSyncData(localSwitches, flag);
        PushServer.getInstance().sendAck(code, appStatusItem, sendData, getIndex());
    }

    @Override
    protected SwitchSyncData parse(JsonArrayCursor reader) {
        return SwitchSyncData.CREATOR.create(reader);
    }


}
