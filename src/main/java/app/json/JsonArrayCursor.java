/*
 * Wraps an org.json JSONArray as a positional record format: writers append values in call order,
 * and readers consume them in that same order through one shared position index. Because of this,
 * a type must read its fields in exactly the order it wrote them. Lists are stored as a count
 * followed by that many elements, or as a single JSON null when the list is null. Scalar readers
 * return false, 0 or null once the position passes the end instead of failing, so a shorter array
 * can still be read by a longer sequence of reads.
 */
package app.json;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 游标序列化器
 */
public final class JsonArrayCursor {
    /**
     * Index of the next element to read; each read that consumes a slot advances it by one.
     */
    private int position = 0;
    private JSONArray array = null;
    /**
     * Element count taken when the array is parsed. The no-arg constructor leaves it at 0, so any
     * read on a cursor built for writing takes the end-of-data path.
     */
    private int length = 0;

    public JsonArrayCursor() {
        array = new JSONArray();
    }

    public JsonArrayCursor(String arrStr) throws JSONException {
        array = new JSONArray(arrStr);
        position = 0;
        length = array.length();
    }

    /**
     * True when the next slot is past the end or holds JSON null, which is the marker writeList
     * and writeObjectList store for a null list.
     */
    private boolean isNullOrEnd() {
        return position >= length || array.isNull(position);
    }

    public String toJsonString() {
        if (array != null) {
            return array.toString();
        }

        return "";
    }

    /**
     * Reads a count, then that many raw elements into the caller's list. For [2,"a","b"] at
     * position 0 it reads size 2, adds "a" and "b", and leaves position at 3. A null marker or end
     * of data is stepped over as one slot and the list is left unchanged.
     */
    public <T> void readList(List<T> list) throws JSONException {
        if (isNullOrEnd()) {
            position += 1;
            return;
        }
        int size = array.getInt(position++);
        for (int i = 0; i < size; i++) {
            list.add((T) array.get(position++));
        }
    }

    public boolean readBoolean() throws JSONException {
        if (position < length) {
            return array.getBoolean(position++);
        }

        return false;
    }

    /**
     * Past the end this returns 0 without moving the position; a slot that is present but not
     * numeric throws JSONException.
     */
    public int readInt() throws JSONException {
        if (position < length) {
            return array.getInt(position++);
        }

        return 0;
    }

    public long readLong() throws JSONException {
        if (position < length) {
            return array.getLong(position++);
        }

        return 0;
    }

    /**
     * Nested objects are stored as their own JSON string, so the factory rebuilds them from that
     * string. Past the end the result is null.
     */
    public <T extends JsonConvertible> T readObject(JsonConvertible.Factory<T> factory) throws JSONException {
        if (position < length) {
            return factory.createFromJsonStr(array.getString(position++));
        }

        return null;
    }

    /**
     * Each element goes through readObject, so a count larger than the remaining slots adds nulls
     * for the missing tail instead of throwing.
     */
    public <T extends JsonConvertible> void readObjectList(JsonConvertible.Factory<T> factory, List<T> list) throws JSONException {
        if (isNullOrEnd()) {
            position += 1;
            return;
        }
        int size = array.getInt(position++);
        for (int i = 0; i < size; i++) {
            list.add(readObject(factory));
        }
    }

    public String readString() throws JSONException {
        if (position < length) {
            if (array.isNull(position)) {
                // A null string is stored as JSON null; step over it and keep later fields aligned.
                position += 1;
                return null;
            }
            return array.getString(position++);
        }

        return null;
    }

    public <T extends JsonConvertible> void writeObject(T object) {
        array.put(object.writeToJsonStr());
    }

    /**
     * Mirrors readObjectList: the count comes first so the reader knows how many element strings
     * follow, and a null list becomes one JSON null slot.
     */
    public <T extends JsonConvertible> void writeObjectList(List<T> list) {
        if (list != null) {
            array.put(list.size());
            for (T object : list) {
                writeObject(object);
            }
            return;
        }
        array.put(null);
    }

    public <T> void writeList(List<T> list) {
        if (list != null) {
            array.put(list.size());
            for (T t : list) {
                array.put(t);
            }
            return;
        }
        array.put(null);
    }

    public void writeBoolean(boolean b) {
        array.put(b);
    }

    public void writeInt(int i) {
        array.put(i);
    }

    public void writeLong(long l) {
        array.put(l);
    }

    public void writeString(String s) {
        array.put(s);
    }
}
