/*
 * Carries a switch sync flag and a list of user switch records, serialized as a JSON array in a
 * fixed order: the flag as an int, then the switch list. The reading constructor reads in that
 * same order. CREATOR returns null and logs code 6012 if reading fails.
 */
package app.switchsync;

import com.vivo.push.restructure.request.command.switches.UserSwitchDS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import app.json.JsonArrayCursor;
import app.json.JsonSerializable;
import app.util2.Logger2;

public class SwitchSyncData implements JsonSerializable {

    public static final JsonCreator<SwitchSyncData> CREATOR = new JsonCreator<SwitchSyncData>() {
        @Override
        public SwitchSyncData create(JsonArrayCursor reader) {
            try {
                return new SwitchSyncData(reader);
            } catch (Exception e) {
                Logger2.logCode(6012, e.getMessage());
                return null;
            }
        }
    };

    private int syncFlag;
    private List<UserSwitchDS> switches = new ArrayList<>();


    public SwitchSyncData(int retCode) {
        this.syncFlag = retCode;
    }

    @Override
    public void writeTo(JsonArrayCursor writer) {
        writer.writeInt(syncFlag);
        writer.writeObjectList(switches);
    }

    public int getSyncFlag() {
        return syncFlag;
    }

    public List<UserSwitchDS> getSwitches() {
        return switches;
    }

    public SwitchSyncData(List<UserSwitchDS> switches, int syncFlag) {
        // The given list reference is stored as is, so later changes by the caller show up in the
        // ack body.
        this.switches = switches;
        this.syncFlag = syncFlag;
    }

    protected SwitchSyncData(JsonArrayCursor reader) throws JSONException {
        syncFlag = reader.readInt();
        reader.readObjectList(UserSwitchDS.CREATER, switches);
    }


}
