/*
 * Holds the package name and user id of a recent-message query, read from and written to a JSON
 * array cursor in that order. CREATOR builds an instance from a cursor.
 */
package msg.cache;

import app.json.JsonArrayCursor;
import app.json.JsonSerializable;

import org.json.JSONException;

public class QueryRecentMsgParam implements JsonSerializable {
    public static final JsonSerializable.JsonCreator<QueryRecentMsgParam> CREATOR =
            new JsonSerializable.JsonCreator<QueryRecentMsgParam>() {
        @Override
        public QueryRecentMsgParam create(JsonArrayCursor parcel) {
            return new QueryRecentMsgParam(parcel);
        }
    };
    private String packageName;
    private int userId;

    public QueryRecentMsgParam(JsonArrayCursor parcel) {
        // A JSON read failure is rethrown unchecked, so a malformed payload aborts parsing instead
        // of leaving the fields at their defaults.
        try {
            packageName = parcel.readString();
            userId = parcel.readInt();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void writeTo(JsonArrayCursor parcel) {
        parcel.writeString(packageName);
        parcel.writeInt(userId);
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUserId() {
        return userId;
    }
}
