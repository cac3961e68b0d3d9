/*
 * Builds a fixed-order record of this host's package name, a version, a constant SDK number, an
 * app status type, a user id and a sequence, serialised through JsonArrayCursor. An instance is
 * either made from an AppStatusItem, which supplies only the type and user id, or rebuilt by
 * CREATOR from a cursor. writeTo and the cursor constructor must keep the same six-field order.
 */
package push.clientdata;

import app.json.JsonArrayCursor;
import app.json.JsonSerializable;
import app.util2.Logger2;
import com.vivo.push.restructure.PushCoreController;

import org.json.JSONException;

public class ToClientDataSet implements JsonSerializable {
    public static final JsonCreator<ToClientDataSet> CREATOR = new JsonCreator<ToClientDataSet>() {

        @Override // app.json.JsonSerializable.JsonCreator
        public ToClientDataSet create(JsonArrayCursor jsonArrayCursor) {
            return new ToClientDataSet(jsonArrayCursor);
        }
    };
    private String packageName;
    private int sequence;
    private long sdkVersion;
    private int type;
    private int userId;
    private int version;

    /**
     * The int given here becomes the sequence, not the version: for example (7, item) delegates as
     * version 2018, sequence 7.
     */
    public ToClientDataSet(int i, AppStatusItem appStatusItem) {
        this(2018, i, appStatusItem);
    }

    @Override // app.json.JsonSerializable
    public void writeTo(JsonArrayCursor jsonArrayCursor) {
        jsonArrayCursor.writeString(this.packageName);
        jsonArrayCursor.writeInt(this.version);
        jsonArrayCursor.writeLong(this.sdkVersion);
        jsonArrayCursor.writeInt(this.type);
        jsonArrayCursor.writeInt(this.userId);
        jsonArrayCursor.writeInt(this.sequence);
    }

    public ToClientDataSet(int i, int i2, AppStatusItem appStatusItem) {
        this.version = i;
        // With a null item, type and user id stay 0.
        if (appStatusItem != null) {
            this.type = appStatusItem.getType();
            this.userId = appStatusItem.getUserId();
        }
        // The PushCoreController context must already be set, since its package name is read on
        // every call.
        this.packageName = PushCoreController.getInstance().getContext().getPackageName();
        this.sdkVersion = ((long) 6800);
        this.sequence = i2;
    }

    protected ToClientDataSet(JsonArrayCursor jsonArrayCursor) {
        try {
            this.packageName = jsonArrayCursor.readString();
            this.version = jsonArrayCursor.readInt();
            this.sdkVersion = jsonArrayCursor.readLong();
            this.type = jsonArrayCursor.readInt();
            this.userId = jsonArrayCursor.readInt();
            this.sequence = jsonArrayCursor.readInt();
        } catch (JSONException e) {
            Logger2.logException("CFToClientDS", e);
        }
    }
}
