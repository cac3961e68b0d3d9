/*
 * Holds one error code with its last occurrence time and its occurrence count, and writes it as a
 * JSON object under the keys err_code, time and num, which InNetLogParser reads back.
 */
package app.innet;

import org.json.JSONObject;

import app.util2.AppLogger;

public class ErrorCodeRecord {
    private String errCode;
    private long time;
    private int num;

    public ErrorCodeRecord() {
    }

    /**
     * A new record is created with num 1 by AppInNetReporter and with num 0 for the placeholder.
     */
    public ErrorCodeRecord(String errCode, long time, int num) {
        this.errCode = errCode;
        this.time = time;
        this.num = num;
    }

    public String getErrCode() {
        return errCode;
    }

    public int getNum() {
        return num;
    }

    public void increaseNum() {
        num++;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // If building the object fails, the error is logged and the fields written so far are
        // returned.
        try {
            obj.put("err_code", errCode);
            obj.put("time", time);
            obj.put("num", num);
        } catch (Exception e) {
            AppLogger.error("InitErrorCodeItem", "toJsonObj" + e);
        }
        return obj;
    }
}
