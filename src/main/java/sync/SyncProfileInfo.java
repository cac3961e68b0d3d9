/*
 * A profile sync request or response written to and read from a JsonArrayCursor. It holds a
 * profile id, a sync flag and a list of profiles. writeTo writes the id, the flag and the list in
 * that order, and the cursor constructor reads them back in the same order, so both must change
 * together. CREATOR wraps that constructor and returns null if reading throws.
 */
package sync;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import app.json.JsonArrayCursor;
import app.json.JsonSerializable;

import app.util2.Logger2;

import profile.ProfileInfo;

public class SyncProfileInfo implements JsonSerializable{
    private String profileId;
    /**
     * Starts empty for the flag-only and cursor constructors; the three-argument constructor
     * replaces it with the caller's list, which may be null.
     */
    private List<ProfileInfo> items = new ArrayList<>();
    private int syncFlag;

    /**
     * @param flag sync_flag：1-插入，2-更新，3-删除，4-查询
     */
    public SyncProfileInfo(int flag) {
        syncFlag = flag;
    }

    public SyncProfileInfo(String profileId, List<ProfileInfo> items, int flag) {
        this.profileId = profileId;
        this.syncFlag = flag;
        this.items = items;
    }

    protected SyncProfileInfo(JsonArrayCursor cursor) throws JSONException {
        profileId = cursor.readString();
        syncFlag = cursor.readInt();
        // Profiles read from the cursor are appended to the initially empty list.
        cursor.readObjectList(ProfileInfo.CREATOR, items);
    }

    public ProfileInfo getFirstItem() {
        // Returns null for both a null and an empty list, so callers get one "no item" case.
        if (items == null || items.size() == 0) {
            return null;
        }
        return items.get(0);
    }

    public String getProfileId() {
        return this.profileId;
    }

    /**
     * sync_flag：1-插入，2-更新，3-删除，4-查询
     */
    public int getSyncFlag() {
        return this.syncFlag;
    }


    public static final JsonCreator<SyncProfileInfo> CREATOR = new JsonCreator<SyncProfileInfo>() {
        @Override
        public SyncProfileInfo create(JsonArrayCursor cursor) {
            SyncProfileInfo syncSwitchInputDS;
            try {
                syncSwitchInputDS = new SyncProfileInfo(cursor);
            } catch (Exception e) {
                Logger2.warning("SyncProfileInfoInputDS create error, " + e.getMessage());
                // A read failure yields null instead of an exception; SyncProfileInfoTask answers
                // a null request with 6012.
                return null;
            }
            return syncSwitchInputDS;
        }
    };

    @Override
    public void writeTo(JsonArrayCursor cursor) {
        cursor.writeString(profileId);
        cursor.writeInt(syncFlag);
        cursor.writeObjectList(items);
    }
}
