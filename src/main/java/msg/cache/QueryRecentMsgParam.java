package msg.cache;

import json.JsonParcel;
import json.JsonParcelable;

import org.json.JSONException;

public class QueryRecentMsgParam implements JsonParcelable {
    public static final JsonParcelable.Creator<QueryRecentMsgParam> CREATOR =
            new JsonParcelable.Creator<QueryRecentMsgParam>() {
        @Override
        public QueryRecentMsgParam createFrom(JsonParcel parcel) {
            return new QueryRecentMsgParam(parcel);
        }
    };
    private String packageName;
    private int userId;

    public QueryRecentMsgParam(JsonParcel parcel) {
        try {
            packageName = parcel.readString();
            userId = parcel.readInt();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void writeTo(JsonParcel parcel) {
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
