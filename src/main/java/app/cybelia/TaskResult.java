/*
 * Wraps a single int result code that is sent back with task acks and serialized as one array
 * element. PARSER logs 6012 and returns null when reading fails, so its callers must check for
 * null rather than catch an exception.
 */
package app.cybelia;

import app.json.JsonArrayCursor;
import app.json.JsonSerializable;
import app.util2.Logger2;

import org.json.JSONException;

public class TaskResult implements JsonSerializable {

    public static final JsonCreator<TaskResult> PARSER = new JsonCreator<TaskResult>() {
        @Override
        public TaskResult create(JsonArrayCursor cursor) {
            try {
                return new TaskResult(cursor);
            } catch (Exception e) {
                Logger2.logErrorCode(6012, e.getMessage());
                return null;
            }
        }
    };
    private int code;

    public TaskResult(int code) {
        this.code = code;
    }

    @Override
    public void writeTo(JsonArrayCursor array) {
        array.writeInt(code);
    }

    public TaskResult(JsonArrayCursor cursor) throws JSONException {
        code = cursor.readInt();
    }
}
