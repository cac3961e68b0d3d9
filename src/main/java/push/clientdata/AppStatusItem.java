/*
 * Carries one app's status record (package name, user id, a time and a type) and converts it to
 * and from a positional JSON array through JsonArrayCursor. CREATOR rebuilds an instance by
 * reading the four fields in the same order writeTo writes them, so both must change together.
 */
package push.clientdata;

import app.json.JsonArrayCursor;
import app.json.JsonSerializable;

import org.json.JSONException;

public class AppStatusItem implements JsonSerializable {
    public static final JsonCreator<AppStatusItem> CREATOR = new JsonCreator<AppStatusItem>() {

        @Override // app.json.JsonSerializable.JsonCreator
        public AppStatusItem create(JsonArrayCursor jsonArrayCursor) {
            return new AppStatusItem(jsonArrayCursor);
        }
    };
    private String packageName;
    private long time;
    private int type;
    private int userId;

    /**
     * A JSONException is only printed: fields read before the failure keep their values, the rest
     * stay null or zero, and no exception reaches the caller.
     */
    protected AppStatusItem(JsonArrayCursor jsonArrayCursor) {
        try {
            this.packageName = jsonArrayCursor.readString();
            this.userId = jsonArrayCursor.readInt();
            this.time = jsonArrayCursor.readLong();
            this.type = jsonArrayCursor.readInt();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override // app.json.JsonSerializable
    public void writeTo(JsonArrayCursor jsonArrayCursor) {
        jsonArrayCursor.writeString(this.packageName);
        jsonArrayCursor.writeInt(this.userId);
        jsonArrayCursor.writeLong(this.time);
        jsonArrayCursor.writeInt(this.type);
    }

    public int getUserId() {
        return this.userId;
    }

    public int getType() {
        return this.type;
    }

    public String getPackageName() {
        return this.packageName;
    }
}
