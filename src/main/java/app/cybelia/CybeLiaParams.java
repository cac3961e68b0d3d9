/*
 * Carries a guide-dialog request as a positional JSON array: caller timestamp, user id, operate
 * type and check-only flag. writeTo and the cursor constructor must keep the same order (long,
 * int, int, boolean), because fields are matched by position, not by name.
 */
package app.cybelia;

import app.json.JsonArrayCursor;
import app.json.JsonSerializable;

import org.json.JSONException;

public class CybeLiaParams implements JsonSerializable {

    public static final JsonCreator<CybeLiaParams> PARSER = new JsonCreator<CybeLiaParams>() {
        @Override
        public CybeLiaParams create(JsonArrayCursor cursor) {
            return new CybeLiaParams(cursor);
        }
    };

    private long timestamp;

    private int userId;

    private int operateType;
    private boolean checkOnly; // 是否仅仅检查，如果为true,则不做其他操作

    /**
     * Leaves every field zero or false; bind uses such an instance as the payload of its 6012 ack.
     */
    public CybeLiaParams() {}

    @Override
    public void writeTo(JsonArrayCursor cursor) {
        cursor.writeLong(timestamp);
        cursor.writeInt(userId);
        cursor.writeInt(operateType);
        cursor.writeBoolean(checkOnly);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getOperateType() {
        return operateType;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isCheckOnly() {
        return checkOnly;
    }

    public CybeLiaParams(JsonArrayCursor cursor) {
        try {
            timestamp = cursor.readLong();
            userId = cursor.readInt();
            operateType = cursor.readInt();
            checkOnly = cursor.readBoolean();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
