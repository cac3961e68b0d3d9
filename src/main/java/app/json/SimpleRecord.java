/*
 * Holds a code, label, timestamp and tag list, and round-trips them through a JsonArrayCursor.
 * writeTo appends the four fields in a fixed order, and the cursor constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package app.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SimpleRecord implements JsonSerializable {
    public static final JsonCreator<SimpleRecord> CREATOR = new JsonCreator<SimpleRecord>() {
        @Override
        public SimpleRecord create(JsonArrayCursor cursor) {
            return new SimpleRecord(cursor);
        }
    };
    private int code;
    /**
     * 描述
     */
    private String label;
    /**
     * 时间戳
     */
    private long timestamp;
    /**
     * 标签
     */
    private List<String> tags = new ArrayList<>();


    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show through
     * getTags.
     */
    public SimpleRecord(int code, String label, long timestamp, List<String> tags) {
        this.code = code;
        this.label = label;
        this.timestamp = timestamp;
        this.tags = tags;
    }

    /**
     * The read order must match writeTo slot for slot, because the cursor is positional. If a
     * JSONException is thrown partway, reading stops and the remaining fields keep their defaults;
     * tags stays an empty list.
     */
    protected SimpleRecord(JsonArrayCursor cursor) {
        try {
            this.code = cursor.readInt();
            this.label = cursor.readString();
            this.timestamp = cursor.readLong();
            cursor.readList(tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeTo(JsonArrayCursor cursor) {
        cursor.writeInt(code);
        cursor.writeString(label);
        cursor.writeLong(timestamp);
        cursor.writeList(tags);
    }

    public int getCode() {
        return code;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

    public List<String> getTags() {
        return tags;
    }
}
