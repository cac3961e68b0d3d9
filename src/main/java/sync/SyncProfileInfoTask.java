/*
 * Handles an incoming profile sync request from a bundle. parse reads it through
 * SyncProfileInfo.CREATOR, and bind dispatches on its flag to the push router's insert, update,
 * delete or query. The outcome is sent back with PushServer.sendAck as a code plus a
 * SyncProfileInfo carrying the profile id, the flag and any query results. A missing request is
 * answered with 6012 and an unknown flag with 6013.
 */
package sync;

import android.os.Bundle;

import com.vivo.push.PushServer;

import java.util.ArrayList;
import java.util.List;

import app.content.BundleLoader;
import app.json.JsonArrayCursor;
import app.push.DependencyManager;

import app.util2.Logger2;

import push.clientdata.AppStatusItem;

import profile.ProfileInfo;

public class SyncProfileInfoTask extends BundleLoader<SyncProfileInfo> {

    public SyncProfileInfoTask(Bundle bundle, int pbVersion) {
        super(bundle, pbVersion);
    }

    @Override
    protected void bind(AppStatusItem statusItem, SyncProfileInfo syncProfileInfo) {
        if (syncProfileInfo == null) {
            PushServer.getInstance().sendAck(6012,
                    statusItem, new SyncProfileInfo(0), getIndex());
            return;
        }

        String profileId = syncProfileInfo.getProfileId();
        int result = 0;
        // Null when the request has no profiles; it is passed as is to insert or update.
        ProfileInfo item = syncProfileInfo.getFirstItem();
        int syncFlag = syncProfileInfo.getSyncFlag();
        Logger2.debug("SyncProfileInfoTask", "SyncSwitchTask sync_flag: " + syncFlag);
        List<ProfileInfo> resultList = null;

        // Flags 1–3 take the router's return value as the ack code. Flag 4 keeps code 0 and
        // returns the queried list.
        switch (syncFlag) {
            case 1:
                result = DependencyManager.getInstance().getPushRouter().insertProfile(
                        profileId, getIndex(), item);
                break;
            case 2:
                result = DependencyManager.getInstance().getPushRouter().updateProfile(
                        profileId, getIndex(), item);
                break;
            case 3:
                result = DependencyManager.getInstance().getPushRouter().deleteProfile(
                        profileId, getIndex());
                break;
            case 4:
                resultList = DependencyManager.getInstance().getPushRouter().queryProfiles(
                        profileId, getIndex());
                break;
            default:
                // An unknown flag echoes the original request back with 6013, skipping the normal
                // reply below.
                PushServer.getInstance().sendAck(6013,
                        statusItem, syncProfileInfo, getIndex());
                return;
        }
        // Non-query flags, and a null query result, still send an empty list, so the reply always
        // has one.
        if (resultList == null) {
            resultList = new ArrayList<ProfileInfo>();
        }
        SyncProfileInfo outputDS = new SyncProfileInfo(profileId, resultList, syncFlag);
        PushServer.getInstance().sendAck(result, statusItem, outputDS, getIndex());
    }

    @Override
    protected SyncProfileInfo parse(JsonArrayCursor cursor) {
        // Yields null when reading fails, which bind then answers with 6012.
        return SyncProfileInfo.CREATOR.create(cursor);
    }
}
