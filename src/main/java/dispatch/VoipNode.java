/*
 * Times one step and reports it: start() records the elapsed-realtime clock, finish(code) stores
 * the code and the milliseconds since start, and toJsonString gives name, code and cost as JSON.
 */
package dispatch;

import android.os.SystemClock;

import app.util2.Logger2;

import org.json.JSONObject;

public class VoipNode {
    private long startTime;
    private long cost;
    private int code;

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", "VOIPNode");
            json.put("code", code);
            json.put("cost", cost);
        } catch (Exception e) {
            Logger2.logException("VOIPNode", "getJsonString error:", e);
        }
        return json.toString();
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void finish(int code) {
        this.code = code;
        // Without a prior start, startTime is 0 and cost is the time since boot.
        this.cost = SystemClock.elapsedRealtime() - startTime;
    }
}
