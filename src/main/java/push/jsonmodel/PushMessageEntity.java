/*
 * Holds a push message's sequence, title, body, summary and url, and round-trips them as a
 * positional JSON array through JsonArrayCursor. Instances are built only through JSON_CREATOR or
 * the cursor constructor, and only title and sequence have getters.
 */
package push.jsonmodel;

import org.json.JSONException;

import app.json.JsonArrayCursor;
import app.json.JsonConvertible;
import app.util2.AppLogger;

public class PushMessageEntity implements JsonConvertible {

    /**
     * Returns null after reporting the exception message whenever creating the cursor or reading
     * any of the five values throws.
     */
    public static JsonConvertible.Factory<PushMessageEntity> JSON_CREATOR
            = new JsonConvertible.Factory<PushMessageEntity>(){ public PushMessageEntity createFromJsonStr(String str){
        try {
            JsonArrayCursor jsonStrCursor = new JsonArrayCursor(str);
            return new PushMessageEntity(jsonStrCursor);
        } catch (Exception e) {
            AppLogger.reportError(6012, e.getMessage());
            return null;
        }
    }};

    private int sequence;
    private String title;
    private String body;
    private String summary;
    private String url;

    /**
     * Reads in exactly the order writeToJsonStr writes; reordering either side would shift every
     * later field, for example putting body into title.
     */
    protected PushMessageEntity(JsonArrayCursor jsonStrCursor) throws JSONException {
        this.sequence = jsonStrCursor.readInt();
        this.title = jsonStrCursor.readString();
        this.body = jsonStrCursor.readString();
        this.summary = jsonStrCursor.readString();
        this.url = jsonStrCursor.readString();
    }

    public String getTitle() {
        return title;
    }

    public int getSequence() {
        return sequence;
    }

    @Override
    public String writeToJsonStr() {
        JsonArrayCursor jsonStrCursor = new JsonArrayCursor();
        jsonStrCursor.writeInt(sequence);
        jsonStrCursor.writeString(title);
        jsonStrCursor.writeString(body);
        jsonStrCursor.writeString(summary);
        jsonStrCursor.writeString(url);
        return jsonStrCursor.toJsonString();
    }

}
