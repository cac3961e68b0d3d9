package report.monitor;

import org.json.JSONObject;

/**
 * A network-quality record that AlveTecReporter can put into a report.
 */
public interface Recordable {
    JSONObject toJson();
}
