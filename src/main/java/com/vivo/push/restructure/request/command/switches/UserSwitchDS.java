/*
 * Value type for one switch, an ID string and an int status. It round-trips through JSON as a
 * two-element array, ID first, then status.
 */
package com.vivo.push.restructure.request.command.switches;

import com.vivo.vivoannotations.NoPorGuard;

import org.json.JSONException;

import app.json.JsonArrayCursor;
import app.json.JsonConvertible;

import app.util2.Logger2;

@NoPorGuard
public class UserSwitchDS implements JsonConvertible {
    /**
     * Parses through JsonArrayCursor. Any failure is logged with code 6012 and yields null, so
     * callers must check the result.
     */
    public static JsonConvertible.Factory<UserSwitchDS> CREATER = new JsonConvertible.Factory<UserSwitchDS>() {

        @Override
        public UserSwitchDS createFromJsonStr(String jsonStr) {
            try {
                JsonArrayCursor cursor = new JsonArrayCursor(jsonStr);
                return new UserSwitchDS(cursor);
            } catch (Exception e) {
                Logger2.logErrorCode(6012, e.getMessage());
            }
            return null;
        }
    };

    private String mID;
    private int mStatus;

    /**
     * Two switches are equal only when both the null-safe ID and the status match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        UserSwitchDS other = (UserSwitchDS) obj;
        if (mID == null && other.getID() != null) {
            return false;
        }

        if (mID != null && !mID.equals(other.getID())) {
            return false;
        }

        if (mStatus != other.mStatus) {
            return false;
        }

        return true;
    }

    public String getID() {
        return mID;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Hashes the ID alone, which stays consistent with equals, since equal switches share an ID.
     * ("a",1) and ("a",0) collide but compare unequal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((mID == null) ? 0 : mID.hashCode());
        return result;
    }

    public void setID(String id) {
        this.mID = id;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    @Override
    public String writeToJsonStr() {
        JsonArrayCursor cursor = new JsonArrayCursor();
        // The write order must match the reading constructor below, which reads the string before
        // the int.
        cursor.writeString(mID);
        cursor.writeInt(mStatus);
        return cursor.toJsonString();
    }

    protected UserSwitchDS(JsonArrayCursor cursor) throws JSONException {
        mID = cursor.readString();
        mStatus = cursor.readInt();
    }

    public UserSwitchDS(String id, int status) {
        this.mID = id;
        this.mStatus = status;
    }
}
