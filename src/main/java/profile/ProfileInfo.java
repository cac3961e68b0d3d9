package profile;

import app.json.JsonArrayCursor;
import app.json.JsonConvertible;
import app.util2.AppLogger;

/**
 * One profile id an app keeps with the push service (content command 2020). It travels as a
 * one-slot positional array.
 */
public class ProfileInfo implements JsonConvertible {

    public static final JsonConvertible.Factory<ProfileInfo> CREATOR = new JsonConvertible.Factory<ProfileInfo>() {
        @Override
        public ProfileInfo createFromJsonStr(String jsonStr) {
            try {
                return new ProfileInfo(new JsonArrayCursor(jsonStr).readString());
            } catch (Exception e) {
                AppLogger.reportError(6012, e.getMessage());
                return null;
            }
        }
    };

    private final String profileId;

    public ProfileInfo(String profileId) {
        this.profileId = profileId;
    }

    public String getProfileId() {
        return profileId;
    }

    @Override
    public String writeToJsonStr() {
        JsonArrayCursor cursor = new JsonArrayCursor();
        cursor.writeString(profileId);
        return cursor.toJsonString();
    }
}
