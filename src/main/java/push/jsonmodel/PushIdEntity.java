/*
 * Serialises a code and message pair to a JSON array string through JsonArrayCursor and rebuilds
 * it from such a string via JSON_CREATOR. Fields are written and read by position, code first and
 * then message, so writeToJsonStr and the cursor constructor must keep the same order.
 */
package push.jsonmodel;

import org.json.JSONException;

import app.json.JsonArrayCursor;
import app.json.JsonConvertible;
import app.util2.AppLogger;

public class PushIdEntity implements JsonConvertible {

    /**
     * Any failure while parsing is reported through AppLogger.reportError with the exception
     * message and yields null, so callers must handle a null result.
     */
    public static JsonConvertible.Factory<PushIdEntity> JSON_CREATOR = new Factory<PushIdEntity>() {
        @Override public PushIdEntity createFromJsonStr(String str) {
            try {
                JsonArrayCursor jsonStrCursor = new JsonArrayCursor(str);
                return new PushIdEntity(jsonStrCursor);
            } catch (Exception e) {
                AppLogger.reportError(6012, e.getMessage());
                return null;
            }
        }
    };

    private int code;
    private String message;

    public PushIdEntity(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String writeToJsonStr() {
        JsonArrayCursor jsonStrCursor = new JsonArrayCursor();
        jsonStrCursor.writeInt(code);
        jsonStrCursor.writeString(message);
        return jsonStrCursor.toJsonString();
    }

    protected PushIdEntity(JsonArrayCursor jsonStrCursor) throws JSONException {
        this.code = jsonStrCursor.readInt();
        this.message = jsonStrCursor.readString();
    }
}
