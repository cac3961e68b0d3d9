/*
 * Holds a label and a count and writes them by position into a JsonArrayCursor, label first and
 * count second. The cursor constructor reads them back in that same order, so the two must change
 * together.
 */
package push.usecase;

import app.json.JsonArrayCursor;
import app.json.JsonSerializable;

import org.json.JSONException;

public class ReportConfig implements JsonSerializable {
    /**
     * Used by UseCaseReportTask.parse to read the config from a cursor.
     */
    public static final JsonSerializable.JsonCreator<ReportConfig> CREATOR = new JsonSerializable.JsonCreator<ReportConfig>() {
        @Override
        public ReportConfig create(JsonArrayCursor jsonArrayCursor) {
            return new ReportConfig(jsonArrayCursor);
        }
    };
    private int count;
    private String label;

    public ReportConfig() {
        this.label = "test";
        this.count = 0;
    }

    @Override
    public void writeTo(JsonArrayCursor jsonArrayCursor) {
        jsonArrayCursor.writeString(this.label);
        jsonArrayCursor.writeInt(this.count);
    }

    /**
     * If a read throws, the fields already read are kept and the rest stay at Java defaults; e.g.
     * a failure on the first read leaves label null and count 0.
     */
    protected ReportConfig(JsonArrayCursor jsonArrayCursor) {
        try {
            this.label = jsonArrayCursor.readString();
            this.count = jsonArrayCursor.readInt();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
