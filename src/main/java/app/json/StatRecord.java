/*
 * Holds a level, label, timestamp and tags, followed by flags, source, duration and notes, and
 * round-trips them through a JsonArrayCursor. writeTo fixes the slot order and the cursor
 * constructor, reached through CREATOR, reads the same order back. The first four slots use the
 * same kinds and order as SimpleRecord's four fields.
 */
package app.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class StatRecord implements JsonSerializable {
    public static final JsonCreator<StatRecord> CREATOR = new JsonCreator<StatRecord>() {
        @Override
        public StatRecord create(JsonArrayCursor cursor) {
            return new StatRecord(cursor);
        }
    };
    /**
     * 来源
     */
    private String source;
    /**
     * 耗时
     */
    private long duration;
    /**
     * 记录等级
     */
    private int level;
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
     * Written and read in the fifth slot, directly after the tag list.
     */
    private int flags;
    private List<String> notes = new ArrayList<>();

    /**
     * The parameter order is not the serialized order. writeTo defines the slot order, so match
     * that, not this signature, when you change fields.
     */
    public StatRecord(int level, String label, long timestamp, List<String> tags, int flags, String source, long duration, List<String> notes) {
        this.level = level;
        this.label = label;
        this.timestamp = timestamp;
        this.tags = tags;
        this.flags = flags;
        this.source = source;
        this.duration = duration;
        this.notes = notes;
    }

    /**
     * Eight reads that must mirror writeTo one for one. Inserting a field in only one of the two
     * methods shifts every later slot, for example making source read the duration value.
     */
    protected StatRecord(JsonArrayCursor cursor) {
        try {
            this.level = cursor.readInt();
            this.label = cursor.readString();
            this.timestamp = cursor.readLong();
            cursor.readList(tags);
            this.flags = cursor.readInt();
            this.source = cursor.readString();
            this.duration = cursor.readLong();
            // A JSONException at any read leaves that field and all later ones at their defaults;
            // notes keeps its empty list.
            cursor.readList(notes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeTo(JsonArrayCursor cursor) {
        cursor.writeInt(level);
        cursor.writeString(label);
        cursor.writeLong(timestamp);
        cursor.writeList(tags);
        cursor.writeInt(flags);
        cursor.writeString(source);
        cursor.writeLong(duration);
        cursor.writeList(notes);
    }

    public int getFlags() {
        return flags;
    }

    public long getDuration() {
        return duration;
    }

    public String getSource() {
        return source;
    }

    public List<String> getNotes() {
        return notes;
    }

    public int getLevel() {
        return level;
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
